/*
 * Shows one product's detail page. INICIALIZE builds the header and back arrow, loads the
 * DataProduto whose Codigo arrives in the arguments, and hands it to set. set fills the title,
 * price, description and main image, then wires the description tabs, the share menu, the
 * related-products strip and the favourite heart. The loaded row is kept in data, and every click
 * handler reads it later; the favourite toggle also changes that row and saves it back. Related
 * items and the back arrow push and pop screens through Main.INSTANCE.nav, the navigation list the
 * catalogue list also uses.
 */
package catalogoInterna;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import catalogoLista.CatalogoLista;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.facebook.widget.FacebookDialog;
import com.racco.catalogo.App;
import com.racco.catalogo.R;

import utils.Dialogs;
import utils.Fonts;
import utils.FragmentCustom;
import utils.NavegationFragmentsList;
import utils.NetworkUtils;
import utils.ToastGC;
import utils.Zap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.Main;
import main.Topo;

import model.DataProduto;

/**
 * Product detail screen. It expects the arguments "title" for the header and "data" holding the
 * product's Codigo. It loads that row and wires the price, description tabs, favourite toggle,
 * sharing and related items.
 */
public class CatalogoInterna extends FragmentCustom
{
	/**
	 * Query helper bound to rootView. Every view lookup on this screen goes through it, so it has
	 * to be created before any other setup step.
	 */
	AQuery aq;
	/**
	 * The product on screen. It is assigned once in INICIALIZE and then read by set, the tabs,
	 * sharing and the favourite handler, which also changes and saves it.
	 */
	DataProduto data;
	/**
	 * Related-items strip. It is assigned in initSlide and read only by the two arrow clicks.
	 */
	HorizontalScrollView scroll;
	Topo topo;

	public CatalogoInterna()
	{
		// Passes the detail layout to FragmentCustom through setId.
		setId(R.layout.catalogo_interna);
	}

	@Override
	public void INICIALIZE(Bundle savedInstanceState)
	{
		aq = new AQuery(rootView);
		topo = new Topo(aq);
		topo.initBack();
		topo.setTitle(getArguments().getString("title"));
		topo.removeDir();
		initEvents();
		addFonts();
		// bundle is not declared in this class, so it is inherited from FragmentCustom. Here it
		// just keeps the same arguments object.
		bundle = getArguments();

		// executeSingle yields null when no row matches Codigo. set() dereferences data without a
		// check, so the "data" argument must name an existing product.
		data = new Select().from(DataProduto.class).where("Codigo = ?", getArguments().getString("data"))
		        .executeSingle();
		set();
		// initSlide swallows its own exceptions, so a layout without the strip or arrows still
		// finishes loading.
		initSlide();
		
		// Analytics failures are swallowed so they never stop the screen from loading.
		try
		{
			App.APP.addGoogleAnEvent("Navegação", "Load", "Detalhe", "Detalhe");
			App.APP.addGoogleAnEvent("Produtos", "View", data.NomeBR, "Detalhe");

		}
		catch (Exception e)
		{
		}

		// The superclass hook runs last, after every view has been filled and wired.
		super.INICIALIZE(savedInstanceState);
	}

	private void initSlide()
	{
		try
		{
			// The arrows jump straight to either end of the strip rather than stepping one item.
			scroll = (HorizontalScrollView) aq.id(R.id.scrollSlide).getView();
			aq.id(R.id.slide_dir).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
			aq.id(R.id.slide_esq).clicked(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					scroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fills the related-products strip from data.Tags. Tags holds product codes separated by
	 * semicolons, and each code is matched against Codigo in the Produto table.
	 */
	private void initList()
	{
		try
		{
			// An empty Tags hides the related list without running the query.
			if (data.Tags.length() <= 0)
			{
				aq.id(R.id.internaContainerLista).visibility(View.GONE);
			}
			else
			{

				// getSql supplies the IN list. For example, Tags "A1;B2" gives WHERE Codigo
				// IN('A1','B2'), which returns every product with one of those codes in SQLite's
				// own order. A tag with no matching product is simply absent from the result.
				Cursor c = ActiveAndroid.getDatabase().rawQuery(
				        "SELECT * FROM Produto WHERE Codigo IN(" + getSql() + ") ", null);
				List<DataProduto> dados = SQLiteUtils.processCursor(DataProduto.class, c);
				// The cursor is closed as soon as processCursor has turned its rows into objects.
				c.close();

				if (dados.size() <= 0)
				{
					aq.id(R.id.internaContainerLista).visibility(View.GONE);
				}
				else
				{

					// The order of imgs is the display order. The first result goes to interna_i1,
					// the second to interna_i2, and so on.
					List<ImageView> imgs = new ArrayList<ImageView>();
					imgs.add(aq.id(R.id.interna_i1).getImageView());
					imgs.add(aq.id(R.id.interna_i2).getImageView());
					imgs.add(aq.id(R.id.interna_i3).getImageView());
					imgs.add(aq.id(R.id.interna_i4).getImageView());
					imgs.add(aq.id(R.id.interna_i5).getImageView());
					imgs.add(aq.id(R.id.interna_i6).getImageView());
					imgs.add(aq.id(R.id.interna_i7).getImageView());
					imgs.add(aq.id(R.id.interna_i8).getImageView());
					imgs.add(aq.id(R.id.interna_i9).getImageView());
					imgs.add(aq.id(R.id.interna_i10).getImageView());

					int current = 0;

					// There are exactly ten slots. An eleventh result makes imgs.get throw, which
					// the outer catch swallows, so the first ten stay bound.
					for (DataProduto dataProduto : dados)
					{
						imgs.get(current).setVisibility(View.GONE);
						aq.id(imgs.get(current)).image(dataProduto.ImagemUrlPrincipal, false, true);

						// Each slot gets its own listener, bound to the product that slot is
						// showing.
						addClickItem(dataProduto, imgs.get(current));
						current++;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The parameter data shadows the field, so the listener opens the related product and not the
	 * one already on screen.
	 */
	private void addClickItem(final DataProduto data, ImageView i)
	{
		i.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					Bundle params = new Bundle();
					CatalogoInterna c = new CatalogoInterna();

					params.putString("data", data.Codigo);
					params.putString("title", getArguments().getString("title"));
					c.setArguments(params);
					// A fresh UUID tag each time lets the same product be opened again as a
					// separate entry. The header title is kept.
					Main.INSTANCE.nav.change(UUID.randomUUID().toString(), c, getFragmentManager(),
					        R.id.containerCatalogoInterna);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	private String getSql()
	{
		// Builds the IN list for initList. For Tags "A1;B'2" the loop gives "'A1','B''2',", and
		// the trailing comma is cut to give "'A1','B''2'". An empty piece between two semicolons
		// becomes ''. Callers must make sure Tags is non-empty first, or substring gets -1 and
		// throws.
		String[] separated = data.Tags.split(";");

		String sql = "";

		for (String string : separated)
		{
			// quotes inside a tag are doubled so the SQL literal stays intact
			sql += "'" + string.replace("'", "''") + "',";
		}

		return sql.replace(";", ",").substring(0, (sql.length() - 1));
	}

	/**
	 * Fills the fixed texts first, then wires the handlers that read data. initList catches its
	 * own errors, so an odd Tags value cannot stop initFavoritos from running after it.
	 */
	private void set()
	{
		// The name is followed by the code in brackets. For example, NomeBR "Creme" and Codigo
		// "123" give "Creme (123)".
		aq.id(R.id.interna_titulo).text(data.NomeBR + " (" + data.Codigo + ")");

		// formatDecimal pads its result to width 10, and trim removes that padding. A Valor of
		// 49.9 shows "R$49.90", and 50.0 shows "R$50".
		aq.id(R.id.interna_valor).text("R$" + formatDecimal(data.Valor).trim());

		// The description text starts out as the first tab's content. The tab colours stay as the
		// layout defines them until a tab is tapped.
		aq.id(R.id.interna_descricao).text(data.DescricaoBR);
		aq.id(R.id.interna_imagem).image(data.ImagemUrlPrincipal, false, true);

		eventsSlide();
		addCompartilhar();
		initList();
		initFavoritos();
	}

	/**
	 * The heart first reflects data.Favorito. Each tap flips that flag in memory, swaps the icon,
	 * refreshes the favourites list if it exists and saves the row, so the choice lasts after
	 * leaving the screen.
	 */
	private void initFavoritos()
	{
		if (data.Favorito)
		{
			aq.id(R.id.fav).image(R.drawable.catalogo_coracao_laranja);
		}
		else
		{
			aq.id(R.id.fav).image(R.drawable.catalogo_coracao_branco);
		}

		aq.id(R.id.fav).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (data.Favorito)
				{
					data.Favorito = false;
					aq.id(R.id.fav).image(R.drawable.catalogo_coracao_branco);
					ToastGC.makeText(getActivity(), "Removido ❤");
				}
				else
				{
					try
					{
						// Only adding a favourite sends an analytics event. Removing one sends
						// none.
						App.APP.addGoogleAnEvent("Favoritos", "Click", data.NomeBR + " adicionado ao favoritos", "Datalhe");

					}
					catch (Exception e)
					{
					}

					data.Favorito = true;
					aq.id(R.id.fav).image(R.drawable.catalogo_coracao_laranja);
					ToastGC.makeText(getActivity(), "Adicionado ❤");
				}

				// The favourites list is refreshed only if it has been created. The save comes
				// last so the stored flag matches the icon just shown.
				if (NavegationFragmentsList.favoritos != null)
					NavegationFragmentsList.favoritos.changeFiltro();

				data.save();
			}
		});
	}

	public String formatDecimal(Double number)
	{
		float epsilon = 0.004f;
		// 49.998 rounds to 50 and differs by 0.002 < 0.004, so it prints "50". 49.9 prints
		// "49.90". Both are padded to width 10, hence the trim in set(). The default locale
		// decides the decimal separator. A null Valor throws on unboxing.
		if (Math.abs(Math.round(number) - number) < epsilon)
		{
			return String.format("%10.0f", number); // sem casas decimais
		}
		else
		{
			return String.format("%10.2f", number); // 2 casas decimais
		}
	}

	/**
	 * Applies the book.ttf typeface to the price, title, description, the three tab labels and
	 * interna_t1, using Main.INSTANCE as the context.
	 */
	private void addFonts()
	{
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_valor).getTextView(), Typeface.NORMAL);

		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_titulo).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_descricao).getTextView(), Typeface.NORMAL);

		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_b1_t).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_b2_t).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_b3_t).getTextView(), Typeface.NORMAL);
		Fonts.addFont(Main.INSTANCE, "book.ttf", aq.id(R.id.interna_t1).getTextView(), Typeface.NORMAL);

	}

	private void initEvents()
	{
		aq.id(R.id.topoClickEsquerda).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The fragment back stack and the nav list are popped together to keep them in
				// step.
				getFragmentManager().popBackStack();
				Main.INSTANCE.nav.removeItemBack();
			}
		});

	}

	/**
	 * Connectivity is checked before the menu opens, so with no network the user never sees the
	 * share choices. Each choice runs in its own try, so an error in one branch never reaches the
	 * others.
	 */
	private void addCompartilhar()
	{
		aq.id(R.id.interna_compartilhar).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (NetworkUtils.isNetworkConnected(getActivity()) == false)
				{
					ToastGC.makeText(getActivity(), "Sem conexão com a internet!");
				}
				else
				{
					String[] title = { "Facebook", "Instagram", "Twitter", "Whatsapp" };

					Dialogs.addList("Compartilhar", getActivity(), title, new Dialogs.CALL()
					{
						@Override
						public void call(String value, int p)
						{
							// p is the index into title: 0 Facebook, 1 Instagram, 2 Twitter, 3
							// Whatsapp.
							if (p == 1)
							{

								try
								{
									// The image is taken from the main image view as it is shown
									// now. getLocalBitmapUri writes it to a PNG, and the file is
									// attached as the stream.
									Intent shareIntent = new Intent();
									shareIntent.setAction(Intent.ACTION_SEND);
									shareIntent.setType("image/*");
									shareIntent.putExtra(Intent.EXTRA_STREAM,
									        getLocalBitmapUri(aq.id(R.id.interna_imagem).getImageView()));
									// Restricting to the Instagram package makes startActivity
									// throw when it is not installed. That lands in the catch and
									// shows the install toast.
									shareIntent.setPackage("com.instagram.android");
									getActivity().startActivity(shareIntent);
								}
								catch (Exception e)
								{
									ToastGC.makeText(getActivity(), "Instale o Instagram");

								}
							}

							if (p == 0)
							{

								try
								{
									// Without the Facebook app, the web feed dialog opens in a
									// browser. With the app but no share dialog support, nothing
									// is shown.
									if (!isAppInstalled(getActivity(), "com.facebook.katana"))
									{
										ToastGC.makeText(getActivity(), "Instale o Facebook");
										String url;
										url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&link=http://loja-br.example&picture="
										        + data.ImagemUrlPrincipal + "Dialogs&" + "caption=" + "LOJA"
										        + "&description=" + data.DescricaoBR + "&message=" + data.DescricaoBR
										        + "&redirect_uri=https://www.facebook.com/";
										// The feed URL is sent with ACTION_VIEW, so whatever app
										// handles web links on the device opens it.
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
									}
									else
									{
										if (FacebookDialog.canPresentShareDialog(Main.INSTANCE,
										        FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
										{
											// Publish the post using the Share
											// Dialog
											FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
											        Main.INSTANCE).setName("LOJA").setLink("http://loja.example")
											        .setDescription(data.NomeBR).setPicture(data.ImagemUrlPrincipal)
											        .build();
											// The pending call is tracked so the dialog's result
											// is delivered through that helper.
											CatalogoLista.uiHelper.trackPendingDialogCall(shareDialog.present());

										}
									}

								}
								catch (Exception e)
								{
									ToastGC.makeText(getActivity(), "Instale o Facebook");
								}
							}

							if (p == 2)
							{
								try
								{
									// The Twitter app receives only the product name, as plain
									// text.
									Intent tweetIntent = new Intent(Intent.ACTION_SEND);
									tweetIntent.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
									tweetIntent.setType("text/plain");
									tweetIntent.setPackage("com.twitter.android");

									startActivity(tweetIntent);
								}
								catch (Exception e)
								{
									// Fallback when the Twitter app cannot take the intent: the
									// web tweet page, with the name URL-encoded. For example,
									// "Creme Facial" becomes text=Creme+Facial.
									Intent i = new Intent();
									i.putExtra(Intent.EXTRA_TEXT, data.NomeBR);
									i.setAction(Intent.ACTION_VIEW);
									i.setData(Uri.parse("https://twitter.com/intent/tweet?text="
									        + urlEncode(data.NomeBR)));
									getActivity().startActivity(i);

								}
							}

							if (p == 3)
							{
								try
								{
									// Whatsapp gets the name and description joined by " - ",
									// together with the saved image file. Any failure is ignored
									// without a message.
									Zap.share(Main.INSTANCE, data.NomeBR + " - " + data.DescricaoBR,
									        getLocalBitmapUri(aq.id(R.id.interna_imagem).getImageView()));
								}
								catch (Exception e)
								{
								}
							}

						}
					});
				}
			}
		});
	}

	public Uri getLocalBitmapUri(ImageView imageView)
	{

		// Returns null when the view holds no BitmapDrawable, for example before the image has
		// loaded. Callers pass that null on as the stream.
		Drawable drawable = imageView.getDrawable();

		Bitmap bmp = null;

		if (drawable instanceof BitmapDrawable)
		{
			bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		}
		else
		{
			return null;
		}

		Uri bmpUri = null;
		try
		{
			// Each call writes a new file named with the current time into the public Downloads
			// folder. Nothing here deletes these files.
			File file = new File(
			        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
			        "share_image_" + System.currentTimeMillis() + ".png");
			// mkdirs makes sure the Downloads folder exists before the output stream is opened.
			file.getParentFile().mkdirs();

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			// The Uri is set only after close succeeds, so a non-null result always points to a
			// fully written PNG.
			bmpUri = Uri.fromFile(file);
		}
		catch (IOException e)
		{
			// An IOException is only printed, so the caller receives null with no message to the
			// user.
			e.printStackTrace();
		}
		return bmpUri;
	}

	private String urlEncode(String s)
	{

		try
		{
			// UTF-8 is always supported, so the empty-string branch is not expected to run.
			return URLEncoder.encode(s, "UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}

	/**
	 * Returns true when the package manager knows packageName. The share menu uses it to choose
	 * between the Facebook app and the web dialog.
	 */
	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			// NameNotFoundException here means the package is not installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Wires the three description tabs: b1 shows data.DescricaoBR, b2 the Informacoes description
	 * and b3 the Linha description. Every tap repaints all three labels, so exactly one label, the
	 * one tapped last, is highlighted.
	 */
	private void eventsSlide()
	{
		aq.id(R.id.interna_b1).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selected tab gets a laranja background with white text. The other tabs get
				// cremeMenu with laranja text.
				aq.id(R.id.interna_b2_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b2_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));
				aq.id(R.id.interna_b3_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b3_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));

				aq.id(R.id.interna_b1_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.laranja));
				aq.id(R.id.interna_b1_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.white));

				aq.id(R.id.interna_descricao).text(data.DescricaoBR);

			}
		});

		aq.id(R.id.interna_b2).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(R.id.interna_b1_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b1_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));
				aq.id(R.id.interna_b3_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b3_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));

				aq.id(R.id.interna_b2_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.laranja));
				aq.id(R.id.interna_b2_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.white));

				// This tab reads through data.Informacoes, so it needs that related row to be
				// present.
				aq.id(R.id.interna_descricao).text(data.Informacoes.DescricaoBR);
			}
		});

		aq.id(R.id.interna_b3).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aq.id(R.id.interna_b3_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.laranja));
				aq.id(R.id.interna_b3_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.white));

				aq.id(R.id.interna_b1_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b1_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));

				aq.id(R.id.interna_b2_t).getTextView().setBackgroundColor(getActivity().getResources().getColor(R.color.cremeMenu));
				aq.id(R.id.interna_b2_t).getTextView().setTextColor(getActivity().getResources().getColor(R.color.laranja));

				aq.id(R.id.interna_descricao).text(data.Linha.DescricaoBR);
			}
		});
	}
}
