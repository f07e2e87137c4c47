/*
 * Shows a screen for a lost connection, with a button that opens the wireless settings. It listens
 * on the hub's connection event and closes itself once the event reports a connection. Pressing
 * back closes every activity.
 */
package vn.daltenor.openpractice;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.openpractice.util.Log;

public class NoConnectionActivity  extends BaseFragmentActivity {
	Button configButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_no_connection);
		
		configButton = (Button) findViewById(R.id.settingNetwork);
		
		configButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// If no activity can take this intent, the exception is caught and the click
					// does nothing.
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				    startActivity(intent);
			    } catch (Exception e) {}
				
				
			}
		});
		// Subscribed here and unsubscribed in onDestroy with the same handler instance.
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.subscribe(vn.daltenor.remoting.SecurityManager.EVENT_CONNECTION, eventHandler);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so every screen closes, not just this one.
		killAllActivities();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		vn.daltenor.remoting.SecurityManager.EVENT_HUB.unsubscribe(vn.daltenor.remoting.SecurityManager.EVENT_CONNECTION, eventHandler);
	}
	
	IEventHandler eventHandler = new IEventHandler() {
		
		@Override
		public void handleEvent(String type, Object data) {
			// The event data must be a Boolean. Only true closes the screen, and false just logs.
			boolean connected = (Boolean)data;
			Log.d("Connection " + connected);
			
			if (connected) {
				NoConnectionActivity.this.finish();
			}
		}
	};
}
