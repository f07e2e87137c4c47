package vn.daltenor.openpractice;

import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OpenPracticeApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Weak references let listed activities be garbage collected. Cleared entries stay in the
	 * list.
	 */
	private static List<WeakReference<BaseFragmentActivity>> activities = new ArrayList<WeakReference<BaseFragmentActivity>>();
	
	public static List<WeakReference<BaseFragmentActivity>> getActivities() {
		return activities;
	}
	
	
}
