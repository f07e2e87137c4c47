/*
 * Reacts to network status broadcasts by logging the intent extras and publishing, as the
 * connection event on the remoting security manager's event hub, whether any network is currently
 * connected.
 */
package vn.daltenor.openpractice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vn.daltenor.openpractice.util.Log;

public class NetworkStatusBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Network status changed " + intent.getExtras());
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.publish(vn.daltenor.remoting.SecurityManager.EVENT_CONNECTION, isNetworkAvailable(context));
	}
	/**
	 * Walks every network the connectivity manager reports and stops at the first connected one;
	 * the result is false when none is connected or the array is empty.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean connected = false;
		for (NetworkInfo info : netInfo) {
			if (info.isConnected()) {
				connected = true;
				break;
			}
		}
		return connected;
	}
}
