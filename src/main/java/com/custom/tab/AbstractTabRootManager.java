package com.custom.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Holds the stack of view controllers of one tab and shows the top one in its container. The
 * subclass names the root controller, which is shown when the tab is made.
 */
public abstract class AbstractTabRootManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final Activity activity;
	private final ViewGroup container;
	private final Stack<AbstractViewController> viewControllers = new Stack<AbstractViewController>();

	public AbstractTabRootManager(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
		// The preferences keep listeners weakly; this manager is held by its activity.
		PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		pushViewController(createRootViewController());
	}

	protected abstract AbstractViewController createRootViewController();

	public Activity getActivity() {
		return activity;
	}

	public AbstractViewController getCurrentViewController() {
		return viewControllers.peek();
	}

	public void pushViewController(AbstractViewController viewController) {
		viewControllers.push(viewController);
		show(viewController);
	}

	/**
	 * Leaves the top controller and shows the one below; false when the top is the root.
	 */
	public boolean popViewController() {
		if (viewControllers.size() <= 1) {
			return false;
		}
		viewControllers.pop();
		show(viewControllers.peek());
		return true;
	}

	private void show(AbstractViewController viewController) {
		container.removeAllViews();
		container.addView(viewController.getView());
		viewController.onResume();
	}

	public boolean onBackPressed() {
		return getCurrentViewController().onBackPressed();
	}

	public void onResume() {
		getCurrentViewController().onResume();
	}

	/**
	 * Hands a message to every controller of the tab. A copy is walked, since a receiver may push.
	 */
	public void sendBroadcastMessage(String info, String data) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(viewControllers)) {
			viewController.broadcastMessageReceived(info, data);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(viewControllers)) {
			viewController.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}

	public void destroy() {
		PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
	}
}
