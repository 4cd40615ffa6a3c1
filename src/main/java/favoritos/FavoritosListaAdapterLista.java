/*
 * Binds favourite products to single-column list rows and adds a share button to each row. Rows
 * reuse their child views through a holder in the view tag. Each row shows the badge, name, size,
 * product line and image, and opens the product detail screen on tap. The share button offers
 * three targets in a dialog: an image handed to Instagram after the row's bitmap is written to a
 * PNG in the public Downloads folder, a Facebook share dialog tracked by Favoritos.uiHelper, or a
 * tweet with the product name. The tweet falls back to the web page when the Twitter app cannot
 * receive it. setMain must run before any tap.
 */
package favoritos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalogoInterna.CatalogoInterna;

import com.androidquery.AQuery;
import com.facebook.widget.FacebookDialog;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Dialogs;
import utils.Fonts;
import utils.ToastGC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import main.Main;

import model.DataProduto;

public class FavoritosListaAdapterLista extends ArrayAdapter<DataProduto> {
	private LayoutInflater inflater = null;
	private Favoritos mainFragment;
	
	public FavoritosListaAdapterLista(Context context, int resource, List<DataProduto> allLinks) {
		super(context, resource, allLinks);
		inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final DataProduto data = this.getItem(position);
		final HolderView holder;
		// Views are looked up once for each new row; a recycled row takes its holder from the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.catalogo_lista_item_list, null);
			holder = new HolderView();
			holder.titulo = (TextView) vi.findViewById(R.id.titulo);
			holder.ml = (TextView) vi.findViewById(R.id.ml);
			holder.lista = (TextView) vi.findViewById(R.id.lista);
			holder.imagem = (ImageView) vi.findViewById(R.id.imagesss);
			holder.c1 = (ImageView) vi.findViewById(R.id.c1);
			holder.c2 = (ImageView) vi.findViewById(R.id.c2);
			holder.c3 = (ImageView) vi.findViewById(R.id.c3);
			holder.c4 = (ImageView) vi.findViewById(R.id.c4);
			holder.c5 = (ImageView) vi.findViewById(R.id.c5);
			holder.promo = (ImageView) vi.findViewById(R.id.promo);
			holder.compartilhe = (ImageButton) vi.findViewById(R.id.compartilhe);
			holder.click = (LinearLayout) vi.findViewById(R.id.click);
			holder.coracao = (ImageButton) vi.findViewById(R.id.coracao);
			vi.setTag(holder);
		} else {
			holder = (HolderView) vi.getTag();
		}
		
		try {
			// promo is hidden first because a recycled row may still show the badge from its
			// previous product.
			holder.promo.setVisibility(View.GONE);
			if(data.Promocao){
				holder.promo.setVisibility(View.VISIBLE);
			}
			
			holder.coracao.setVisibility(View.VISIBLE);
			holder.titulo.setText(data.NomeBR);
			
			holder.ml.setVisibility(View.VISIBLE);
			// Follows the grid's size rule: zero or less hides the text, otherwise the number and
			// unit are joined without a space.
			if(data.PesoBR <=0){
				holder.ml.setText("");
				holder.ml.setVisibility(View.GONE);
			}else{
				holder.ml.setText(data.PesoBR + data.UnidadeBR);
				holder.ml.setVisibility(View.VISIBLE);
			}
			
			// If Linha is null this line throws and the outer catch swallows the exception. The
			// image, fonts, share button and tap handler for this row are then not set up.
			holder.lista.setText(data.Linha.DescricaoBR);
			
			if (App.aq.getCachedImage(data.ImagemUrlPrincipal) == null) {
				// Uncached images load with the memory cache off and the file cache on.
				App.aq.id(holder.imagem).image(data.ImagemUrlPrincipal, false, true,0,AQuery.GONE);
			}else{
				App.aq.id(holder.imagem).image(App.aq.getCachedImage(data.ImagemUrlPrincipal), -2.0F);
			}
			Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.ml, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.lista, Typeface.NORMAL);
			addCompartilhe(data,holder);
			holder.click.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						//FRAGMENT
						Bundle params = new Bundle();
						CatalogoInterna c = new CatalogoInterna();
						
						//PASSAR VALORES
						params.putString("data", data.Codigo);
						params.putString("title", "FAVORITOS");
						c.setArguments(params);
						Main.INSTANCE.nav.change("INTERNA_PESQUISA_LISTA_FAV", c, mainFragment.getFragmentManager(), R.id.containerFavorito);
					} catch (Exception e) {
					}
				}

			});
		
		} catch (Exception e) {
		
		}
		return vi;
	}
	
	public class HolderView {
		TextView titulo;
		TextView ml;
		TextView lista;
		public LinearLayout click;
		ImageView imagem;
		ImageButton compartilhe;
		ImageView c1; 
		ImageView c2; 
		ImageView c3;
		ImageView c4;
		ImageView c5;
		public ImageButton coracao;
		public ImageView promo;
	}
	
	private void addCompartilhe(final DataProduto data,final HolderView holder){
		holder.compartilhe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog rows map to p by position: 0 is Facebook, 1 is Instagram and 2 is
				// Twitter. Each branch below tests one index.
				String title[] = new String[3];
    			title[0] = "Facebook";
    			title[1] = "Instagram";
    			title[2] = "Twitter";
    			Dialogs.addList("Compartilhar", getContext(), title,new Dialogs.CALL() {
    				@Override
    				public void call(String value, int p) {
    					if(p==1){//instagram
    						try {
    							Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	    					shareIntent.setType("image/*");
    	    					// getLocalBitmapUri returns null when the row image is not a
    	    					// bitmap or the file cannot be written. The intent is still sent,
    	    					// with that null stream.
    	    					shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(holder.imagem));
    	    					shareIntent.setPackage("com.instagram.android");
    	    					// If the app is absent, startActivity throws and the catch shows
    	    					// the install toast.
    	    					getContext().startActivity(shareIntent);
    						} catch (Exception e) {
    							ToastGC.makeText(getContext(), "Instale o Instagram");
    						}
    					}
    					if(p==0){
    						try {
	    						// The package check runs first. If the share dialog cannot be
	    						// presented nothing happens, and any exception shows the same
	    						// install toast.
	    						if(!isAppInstalled(getContext(), "com.facebook.katana")){
	    							ToastGC.makeText(getContext(), "Instale o Facebook");
	    						}else{
	    							if (FacebookDialog.canPresentShareDialog(Main.INSTANCE, 
	    		    		                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	    		    		            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(Main.INSTANCE)
	    		    		                    .setName("MARCA")
	    		    		                    .setLink("http://marca.example")
	    		    		                    .setDescription(data.NomeBR)
	    		    		                    .setPicture(data.ImagemUrlPrincipal)
	    		    		                    .build();
	    		    		            // present() returns the pending call, which uiHelper
	    		    		            // tracks so the dialog's result can be handled when the
	    		    		            // activity receives it.
	    		    		            Favoritos.uiHelper.trackPendingDialogCall(shareDialog.present());
	    		    		        }
	    						}
    						} catch (Exception e) {
								ToastGC.makeText(getContext(), "Instale o Facebook");
							}
    					}
    					
    					if(p==2){//tuitter
    						 try {
    		                     Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
    		                      tweetIntent.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
    		                     tweetIntent.setType("text/plain");
    		                     tweetIntent.setPackage("com.twitter.android");
    		                     // Sends the product name as plain text to the Twitter app only.
    		                     getContext().startActivity(tweetIntent);
    		                 } catch (Exception e) {
    		                     // When that app cannot take the intent, the browser opens the web
    		                     // tweet page with the name URL-encoded; for example, "Rosa & Mel"
    		                     // becomes text=Rosa+%26+Mel.
    		                     Intent i = new Intent();
    		                     i.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
    		                     i.setAction(Intent.ACTION_VIEW);
    		                     i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(data.NomeBR)));
    		                     getContext().startActivity(i);
    		                 }
    					}
    				}
    			});
			}
		});
	}
	
	/**
	 * Reports a package as installed when the package manager returns its application info, and as
	 * absent when it throws NameNotFoundException.
	 */
	public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	
	/**
	 * Every Java platform must support UTF-8, so the empty-string return is reached only if that
	 * exception were thrown.
	 */
	private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }
	
	  /**
	   * Only a BitmapDrawable can be exported; any other drawable makes the method return null.
	   */
	  public Uri getLocalBitmapUri(ImageView imageView) {
          Drawable drawable = imageView.getDrawable();
          Bitmap bmp = null;
          if (drawable instanceof BitmapDrawable){
              bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
          } else {
              return null;
          }
          Uri bmpUri = null;
          try {
              // Each call writes a new file named with the current time in milliseconds, so shares
              // made at different milliseconds get separate files. mkdirs creates the Downloads
              // folder if it is missing.
              File file =  new File(Environment.getExternalStoragePublicDirectory(
                      Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
              file.getParentFile().mkdirs();
              FileOutputStream out = new FileOutputStream(file);
              // PNG is lossless, so the quality value of 90 has no effect.
              bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
              out.close();
              bmpUri = Uri.fromFile(file);
          } catch (IOException e) {
              e.printStackTrace();
          }
          return bmpUri;
      }
	
	/**
	 * Must be set before a row is tapped, because the tap handler uses this fragment's fragment
	 * manager.
	 */
	public void setMain(Favoritos main2) {
		this.mainFragment = main2;
	}
	
	
}
