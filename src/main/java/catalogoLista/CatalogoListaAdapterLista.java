/*
 * Binds DataProduto rows to one-column list rows for CatalogoLista, adding the product line name
 * and a share button on each row. getView reuses rows through HolderView, rebinds every field and
 * replaces the tap and share listeners so they capture the current product. The share button opens
 * a four-choice menu; the chosen index selects Facebook, Instagram, Twitter or Whatsapp, each in
 * its own try so a failure ends in a toast or a web page. Images for sharing come from the row's
 * own image view through getLocalBitmapUri, which writes them to the Downloads folder first.
 */
package catalogoLista;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import utils.NetworkUtils;
import utils.ToastGC;
import utils.Zap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import main.Main;

import model.DataProduto;

/**
 * List-mode adapter. It is like the grid one but also shows the product line and a share button on
 * each row.
 */
public class CatalogoListaAdapterLista extends ArrayAdapter<DataProduto> {

	private LayoutInflater inflater = null;
	/**
	 * The owning list, set by setMain. The row tap reads its header title and fragment manager.
	 */
	private CatalogoLista catalogo;

	public CatalogoListaAdapterLista(Context context, int textViewResourceId, List<DataProduto> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DataProduto data = getItem(position);

		final HolderView holder;

		if (convertView == null) {
			// Same recycling scheme as the grid adapter: inflate once, then keep the children in
			// HolderView on the tag.
			convertView = inflater.inflate(R.layout.catalogo_lista_item_list, null);
			holder = new HolderView();
			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.ml = (TextView) convertView.findViewById(R.id.ml);
			holder.lista = (TextView) convertView.findViewById(R.id.lista);
			holder.imagem = (ImageView) convertView.findViewById(R.id.imagesss);
			holder.c1 = (ImageView) convertView.findViewById(R.id.c1);
			holder.c2 = (ImageView) convertView.findViewById(R.id.c2);
			holder.c3 = (ImageView) convertView.findViewById(R.id.c3);
			holder.c4 = (ImageView) convertView.findViewById(R.id.c4);
			holder.c5 = (ImageView) convertView.findViewById(R.id.c5);
			holder.promo = (ImageView) convertView.findViewById(R.id.promo);
			holder.compartilhe = (ImageButton) convertView.findViewById(R.id.compartilhe);
			holder.click = (LinearLayout) convertView.findViewById(R.id.click);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		try {

			// Reset first, because a recycled row may still show the badge.
			holder.promo.setVisibility(View.GONE);
			// --- PROMOCAO
			if (data.Promocao)
				holder.promo.setVisibility(View.VISIBLE);

			// --- TITULO
			holder.titulo.setText(data.NomeBR);

			// --- ML
			holder.ml.setVisibility(View.VISIBLE);
			// Same size rule as the grid: zero or less hides it, otherwise the number is joined
			// directly to the unit.
			if (data.PesoBR <= 0) {
				holder.ml.setText("");
				holder.ml.setVisibility(View.GONE);
			} else {
				holder.ml.setText("" + data.PesoBR + data.UnidadeBR);
				holder.ml.setVisibility(View.VISIBLE);
			}

			// --- Lista
			holder.lista.setText(data.Linha.DescricaoBR);

			// --- IMAGE
			if (App.aq.getCachedImage(data.ImagemUrlPrincipal) == null)
				App.aq.id(holder.imagem).image(data.ImagemUrlPrincipal, false, true, 0, AQuery.GONE);
			else
				App.aq.id(holder.imagem).image(App.aq.getCachedImage(data.ImagemUrlPrincipal), -2.0F);

			Fonts.addFont(getContext(), "book.ttf", holder.titulo, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.ml, Typeface.NORMAL);
			Fonts.addFont(getContext(), "book.ttf", holder.lista, Typeface.NORMAL);

			// The share listener is replaced on each bind so it captures this row's product and
			// image view.
			addCompartilhe(data, holder);

			holder.click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Bundle params = new Bundle();
						CatalogoInterna c = new CatalogoInterna();
						params.putString("data", data.Codigo);
						params.putString("title", catalogo.topo.getTile());
						c.setArguments(params);
						// List rows use their own navigation tag, separate from the grid's, and
						// open the detail in the list's container.
						Main.INSTANCE.nav.change("INTERNA_PESQUISA_LISTA", c, catalogo.getFragmentManager(), R.id.containerCatalogoLISTAAA);
					} catch (Exception e) {
					}
				}
			});

		} catch (Exception e) {

		}
		return convertView;
	}

	/**
	 * pos is the index into title, so the order of that array must match the pos checks below.
	 */
	private void addCompartilhe(final DataProduto data, final HolderView holder) {
		holder.compartilhe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] title = { "Facebook", "Instagram", "Twitter", "Whatsapp" };
				// The menu opens even without a connection. The network check happens only after a
				// choice is made.
				Dialogs.addList("Compartilhar", getContext(), title, new Dialogs.CALL() {

					@Override
					public void call(String value, int pos) {
						// --- SEM INTERNET
						if (!NetworkUtils.isNetworkConnected(getContext())) {
							// With no connection, none of the four targets is tried.
							ToastGC.makeText(getContext(), "Sem conexão com a internet!");
						} else {
							// Instagram gets the image currently shown in the row, written to a
							// file. If that image is not a bitmap yet, the stream extra is null.
							if (pos == 1) {
								try {
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("image/*");
									shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, getLocalBitmapUri(holder.imagem));
									shareIntent.setPackage("com.instagram.android");
									getContext().startActivity(shareIntent);
								} catch (Exception e) {
									// startActivity throws when no activity handles the package,
									// which leads here.
									ToastGC.makeText(getContext(), "Instale o Instagram");
								}
							}

							if (pos == 0) {
								try {
									// Without the Facebook app, a toast is shown and the web feed
									// dialog then opens in a browser.
									if (!isAppInstalled(getContext(), "com.facebook.katana")) {
										ToastGC.makeText(getContext(), "Instale o Facebook");
										String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&link=http://marca-br.example&picture=" + data.ImagemUrlPrincipal
												+ "Dialogs&caption=MARCA&description=" + data.DescricaoBR + "&message=" + data.DescricaoBR + "&redirect_uri=https://www.facebook.com/";
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										// getContext is the adapter's context, which changeLista
										// passes in as the activity.
										getContext().startActivity(i);
									} else {
										// With the app, the native dialog is used only if the
										// installed version supports it. Otherwise the tap does
										// nothing.
										if (FacebookDialog.canPresentShareDialog(Main.INSTANCE, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
											FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(Main.INSTANCE).setName("MARCA").setLink("http://marca.example")
													.setDescription(data.NomeBR).setPicture(data.ImagemUrlPrincipal).build();
											// The result is tracked through the static uiHelper on
											// CatalogoLista.
											CatalogoLista.uiHelper.trackPendingDialogCall(shareDialog.present());
										}
									}
								} catch (Exception e) {
									ToastGC.makeText(getContext(), "Instale o Facebook");
								}
							}

							if (pos == 2) {
								try {
									// Tries the Twitter app first. If it is missing, startActivity
									// throws and the catch opens the web tweet page with the
									// URL-encoded name.
									Intent tweetIntent = new Intent(Intent.ACTION_SEND);
									tweetIntent.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
									tweetIntent.setType("text/plain");
									tweetIntent.setPackage("com.twitter.android");
									getContext().startActivity(tweetIntent);
								} catch (Exception e) {
									Intent i = new Intent();
									i.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
									i.setAction(Intent.ACTION_VIEW);
									// For example, a NomeBR of "Creme Facial" is sent as
									// text=Creme+Facial.
									i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(data.NomeBR)));
									getContext().startActivity(i);
								}
							}

							if (pos == 3) {
								try {
									// Shares name, description and the row's image file. Any
									// failure is ignored without a message.
									Zap.share(getContext(), data.NomeBR + " - " + data.DescricaoBR, getLocalBitmapUri(holder.imagem));
								} catch (Exception e) {
								}
							}
						}
					}
				});
			}
		});
	}

	/**
	 * True only when the package manager finds the package; a missing package gives false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns an empty string if encoding fails. UTF-8 is always supported in Java, so in practice
	 * the encoded text is returned.
	 */
	private String urlEncode(String message) {
		String encoded = "";
		try {
			encoded = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return encoded;
	}

	/**
	 * Saves the image view's bitmap as a PNG in the public Downloads folder under a timestamped
	 * name and returns its file Uri. Returns null when the drawable is not a BitmapDrawable or
	 * writing fails. Each call creates a new file.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
		Uri bmpUri = null;
		// The drawable's type is checked before the cast, so any other kind of drawable returns
		// null without touching storage.
		if (imageView.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
			Bitmap bmp = bmpDrawable.getBitmap();
			try {
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
				// Creates the Downloads folder if needed, before the stream is opened.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				// Set only after the stream is closed, so a non-null Uri means the PNG was fully
				// written.
				bmpUri = Uri.fromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmpUri;
	}

	/**
	 * Holds one row's child views so that rebinding does not search the layout again.
	 */
	public class HolderView {
		TextView titulo;
		TextView ml;
		TextView lista;
		ImageView c1;
		ImageView c2;
		ImageView c3;
		ImageView c4;
		ImageView c5;
		ImageView imagem;
		public ImageView promo;
		ImageButton compartilhe;
		LinearLayout click;
	}

	/**
	 * Must be called before any row can be tapped, because the click handler reads catalogo.
	 */
	public void setMain(CatalogoLista catalogoLista) {
		catalogo = catalogoLista;
	}

}
