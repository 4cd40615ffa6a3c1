/*
 * Base fragment whose subclasses call setId with a layout resource and override INICIALIZE to set
 * up the inflated rootView.
 */
package utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates the layout given to setId and then calls INICIALIZE.
 */
public class FragmentCustom extends Fragment {

	public View rootView;
	public Bundle bundle;
	private int layout;

	public void setId(int layout) {
		this.layout = layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setId must be called before the view is created, because layout is 0 until then.
		rootView = inflater.inflate(layout, container, false);
		INICIALIZE(savedInstanceState);
		return rootView;
	}

	/**
	 * Runs once the layout is inflated into rootView.
	 */
	public void INICIALIZE(Bundle savedInstanceState) {
	}
}
