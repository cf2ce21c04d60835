package com.custom.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One screen of a tab: it inflates its layout when made and lives on its tab root's stack.
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutId) {
		this.tabRootManager = tabRootManager;
		this.view = LayoutInflater.from(tabRootManager.getActivity()).inflate(layoutId, null);
	}

	public Activity getActivity() {
		return tabRootManager.getActivity();
	}

	public View getView() {
		return view;
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	/**
	 * Returns true when back was handled here. By default it leaves this screen, unless it is the
	 * root of its tab.
	 */
	public boolean onBackPressed() {
		return tabRootManager.popViewController();
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void broadcastMessageReceived(String info, String data) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
