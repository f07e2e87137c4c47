/*
 * Registers a connectivity broadcast receiver once, when the process starts. It also holds one
 * static list of weak references to base activities, shared by all code in the process.
 */
package vn.daltenor.openpractice;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import vn.daltenor.openpractice.broadcast.NetworkStatusBroadcastReceiver;

public class OpenPracticeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// From Android 7, apps get the connectivity broadcast only through a receiver registered
		// in code.
		registerReceiver(new NetworkStatusBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Weak references let finished activities be collected even while they remain in the list.
	 */
	private static List<WeakReference<BaseFragmentActivity>> activities = new ArrayList<WeakReference<BaseFragmentActivity>>();
	
	public static List<WeakReference<BaseFragmentActivity>> getActivities() {
		// Returns the live list itself, so callers' changes are seen everywhere.
		return activities;
	}
	
	
}
