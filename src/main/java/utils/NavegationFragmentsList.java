/*
 * Switches fragments in R.id.container and keeps its own undo history. Fragment instances and tags
 * are static, so every instance shares them. changeNew hides and shows fragments by tag, while
 * change replaces the container through the back stack. Both record an onBackData entry that
 * onBack later undoes. The Call listener hears each selection from changeNew and learns when the
 * history runs out.
 */
package utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import catalogo.Catalogo;

import com.racco.catalogo.R;

import favoritos.Favoritos;

import java.util.ArrayList;
import java.util.List;

import localizacao.Localizacao;

public class NavegationFragmentsList {

	public static Catalogo catalogo = new Catalogo();
	public static Favoritos favoritos = new Favoritos();
	public static Localizacao localicacao = new Localizacao();
	public static String TAG_CATALOGO = "CATALOGO",
			TAG_CATALOGO_PESQUISA = "CATALOGO_PESQUISA",
			TAG_CATALOGO_LISTA = "CATALOGO_LISTA", TAG_FAVORITOS = "FAVORITOS",
			TAG_LOCALIZACAO = "LOCALIZACAO";

	/**
	 * TAG_CURRENT is set only by changeNew and the constructor, so change records it as the tag
	 * being left even after earlier change navigations.
	 */
	public static String TAG_CURRENT = TAG_CATALOGO,
			TAG_CURRENT_THIS = TAG_CATALOGO,
			TAG_CURRENT_THIS_HOLDER = TAG_CATALOGO;

	public Call call;
	FragmentActivity context;
	
	private boolean isBack = true;
	
	public NavegationFragmentsList(FragmentActivity c, Call c2) {
		call = c2;
		context = c;
		FragmentTransaction fragmentTransaction = context
				.getSupportFragmentManager().beginTransaction();
		// Clears the whole back stack, then shows the shared catalogo as its only entry; the pop
		// is enqueued before the commit, so it runs first.
		fragmentTransaction.replace(R.id.container, catalogo, TAG_CURRENT);
		context.getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentTransaction.addToBackStack(TAG_CURRENT);
		fragmentTransaction.commit();

	}

	public void changeNew(String tagShowFragment, String tagHideFragment,FragmentCustom fragment) {
		TAG_CURRENT_THIS = tagShowFragment;
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fm.findFragmentByTag(tagHideFragment));

		if (fm.findFragmentByTag(tagShowFragment) != null) {

			ft.show(fm.findFragmentByTag(tagShowFragment));
		} else {
			ft.add(R.id.container, fragment, tagShowFragment);

		}
		TAG_CURRENT = tagShowFragment;
		call.onSelectFragment(TAG_CURRENT);
		ft.commit();
		
		

		// isBack is false while onBack replays changeNew, so undoing a step does not record a new
		// one.
		if(isBack){
			onBackData backData = new onBackData();
			backData.fragment = fragment;
			backData.isChangeNew = true;
			backData.tagHideFragment = tagHideFragment;
			backData.tagShowFragment = tagShowFragment;
			calls.add(backData);
		}
	}

	public void change(final String tagShowFragment,final FragmentCustom fragment,final FragmentManager fm, int container) {

		TAG_CURRENT_THIS = tagShowFragment;
		FragmentTransaction ft = fm.beginTransaction();

		// Pops back through any earlier entry with this tag, so revisiting a screen leaves a
		// single entry for it.
		fm.popBackStack(tagShowFragment,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		ft.replace(container, fragment);

		ft.addToBackStack(tagShowFragment);

		ft.commit();
		
		if(isBack){
			onBackData backData = new onBackData();
			backData.fragment = fragment;
			backData.ischange = true;
			backData.tagHideFragment = TAG_CURRENT;
			backData.tagShowFragment = tagShowFragment;
			calls.add(backData);
		}
	}

	List<onBackData> calls = new ArrayList<NavegationFragmentsList.onBackData>();

	public class onBackData {
		public String tagHideFragment, tagShowFragment;
		public boolean isDestroy = false;
		public boolean isChangeNew = false;
		public boolean ischange = false;
		public FragmentCustom fragment;
	}
	
	public void removeItemBack() {
		try{
			// On an empty list remove(-1) throws and the catch resets the list.
			calls.remove(calls.size() - 1);
		}catch(Exception e){
			calls = new ArrayList<NavegationFragmentsList.onBackData>();
		}
		
	}

	public void onBack() {

		if (calls.size() <= 0) {
			call.onBackEnd();
			calls = new ArrayList<NavegationFragmentsList.onBackData>();

		} else {
			
			isBack = false;

			onBackData data = calls.get(calls.size() - 1);
			// E.g. with records A→B then B→C, the previous record's shown tag B becomes current;
			// with a single record, its hidden tag does.
			TAG_CURRENT_THIS = calls.size() > 1 ? calls.get(calls.size() - 2).tagShowFragment : data.tagHideFragment;

			if (data.ischange) {
				try {
					data.fragment.getFragmentManager().popBackStack();
				} catch (Exception e) {
					call.onBackEnd();
					calls = new ArrayList<NavegationFragmentsList.onBackData>();

				}
			}

			if (data.isChangeNew) {
				// The tags are swapped, so the fragment that was hidden is shown again.
				changeNew(data.tagHideFragment, data.tagShowFragment, data.fragment);
			}
			
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Guarded because the catch above may have replaced calls with an empty list.
					if(calls.size() > 0){
						calls.remove(calls.size() - 1);
					}
				}
			});
			
			isBack = true;

		}
	}

	public interface Call {
		public void onSelectFragment(String tag);
		public void onBackEnd();
	}

}
