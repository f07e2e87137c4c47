/*
 * Base activity that keeps a weak-reference registry of live activities in the application, by
 * default finishing older instances of the same class when a new one is created. Its lifecycle
 * methods toggle an active flag, hold a reference-counted Wi-Fi multicast lock, and subscribe to
 * connection events when a subclass asks to close on network loss. It can open a background event
 * channel to the server, run work through Invoker, and post delayed runnables on a Handler made in
 * onCreate. Subclasses tune behaviour by overriding the boolean hook methods.
 */
package vn.daltenor.openpractice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.imageloader.SuperImageLoader;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.data.event.ClientEventChannel;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.openpractice.util.Log;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.rio.service.model.Session;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	private SuperImageLoader imageLoader;
	
	/**
	 * Builds the loader on the first call, with the launcher icon as its default image, and
	 * returns that same instance on every later call.
	 */
	public IImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new SuperImageLoader(this);
			imageLoader.setDefaultImage(getResources().getDrawable(R.drawable.ic_launcher));
		}
		
		return imageLoader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The registry may be null, so each use below checks it before touching it.
		List<WeakReference<BaseFragmentActivity>> activities = OpenPracticeApplication.getActivities();
		
		// With the default hook this finishes every live activity whose class name matches this
		// one exactly; for example, opening a second ImagePreviewerActivity finishes the first.
		if (shouldKeepJustOneInstance() && activities != null) {
			List<WeakReference<BaseFragmentActivity>> removedItems = new ArrayList<WeakReference<BaseFragmentActivity>>();
			
            for (WeakReference<BaseFragmentActivity> ref : activities) {
                BaseFragmentActivity activity = ref.get();
                if (activity != null) {
                    String name = activity.getClass().getName();
                    if (name.equals(this.getClass().getName())) {
                        try {
                        	Log.d("Force kill " + name);
                            activity.finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        
                        removedItems.add(ref);
                    }
                }
            }
            
            // Matches are removed after the loop, because removing them inside the for-each would
            // throw ConcurrentModificationException.
            activities.removeAll(removedItems);
		}
		
		super.onCreate(savedInstanceState);
		
		if (activities != null) {
			// This activity is registered only after the pruning loop, so the loop can never match
			// and finish it.
			activities.add(new WeakReference<BaseFragmentActivity>(this));
		}
		
        // postDelay and getHandler rely on this Handler, so they must not be called before
        // onCreate has run.
        handler = new Handler();
        
        // If acquire throws, the failure is ignored and the lock field stays set, so onDestroy
        // still calls release.
        if (this.supportWifiLock()) {
    		this.multicastLock= ((WifiManager) getCurrentActivity().getSystemService(Context.WIFI_SERVICE))
    				.createMulticastLock("OPAndroidMulticastLock");
    		multicastLock.setReferenceCounted(true);
    		
    		try {
    			multicastLock.acquire();
    		} catch (Exception ex) {
    			
    		}
        }
        
        if (this.finishWhenNoNetwork()) {
        	// Expects the event data to be a Boolean connection flag and finishes this activity
        	// only when it is false.
        	noNetworkHandler = new IEventHandler() {
				
				@Override
				public void handleEvent(String eventName, Object data) {
					Boolean connected = (Boolean)data;
					if (!connected) {
						BaseFragmentActivity.this.finish();
					}
				}
			};
        	SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_CONNECTION, noNetworkHandler);
        }
        
        // isActive is true from onCreate or onResume until onPause.
        this.isActive = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.isActive = false;
	}
	
	protected boolean shouldKeepJustOneInstance() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.isActive = true;
		// Errors of background tasks that no task handles show on the screen in front.
		Invoker.setErrorHandle(new ErrorHandle(this));
	}

	ClientEventChannel clientEventChannel;
	private WifiManager.MulticastLock multicastLock;
	/**
	 * Finishes this activity when the network is lost; it leaves the hub at destroy.
	 */
	private IEventHandler noNetworkHandler;
	
	@Override
	protected void onDestroy() {
		// The lock is released, the event channel stopped and the hub subscription dropped before
		// super.onDestroy runs.
		if (multicastLock != null) {
			multicastLock.release();
		}
		markInvalid();
		SecurityManager.EVENT_HUB.unsubscribe(SecurityManager.EVENT_CONNECTION, noNetworkHandler);
		
		super.onDestroy();
	}
	
	/**
	 * A null serverInfo only stops the current channel. Otherwise the old channel is stopped
	 * first, and a new one connects to the current host on the server's event port on its own
	 * thread. Session ids are read from SecurityManager at each call, so they follow later logins,
	 * and UI callbacks run on this activity's UI thread.
	 */
	public void createEventChannelFor(ServerInfo serverInfo) {
		if (serverInfo == null) {
			markInvalid();
			return;
		}
		
		markInvalid();
		
		clientEventChannel = new ClientEventChannel(
				ServiceFactory.getCurrentHost(), 
				serverInfo.getEventPort()) {
			
			@Override
			public String getCurrentSessionId() {
				Session session = SecurityManager.getSession();
				return session == null ? null : session.getSessionId();
			}
			
			@Override
			public IPatientService getPatientService() {
				return ServiceFactory.get(IPatientService.class);
			}
			
			@Override
			public void runOnUiThread(Runnable runnable) {
				BaseFragmentActivity.this.runOnUiThread(runnable);
			}
		};
		
		new Thread(clientEventChannel).start();
	}
	
	/**
	 * Does nothing when no channel has been created yet.
	 */
	public void markInvalid() {
		if (this.clientEventChannel != null) {
			this.clientEventChannel.markInvalid();
		}
	}
	
	/**
	 * Finishes each live activity in the registry, this one included; their references stay in the
	 * list.
	 */
	public void killAllActivities() {
		List<WeakReference<BaseFragmentActivity>> activities = OpenPracticeApplication.getActivities();
		
        for (WeakReference<BaseFragmentActivity> ref : activities) {
            BaseFragmentActivity activity = ref.get();
            if (activity != null) {
            	activity.finish();
            }
        }
	}
	
	private Handler handler;
	private boolean isActive = false;
	
	public void postDelay(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * execute runs as the task's operate step and done as its updateUI step; done may be null. The
	 * description string is the progress text shown for the task.
	 */
	public void runOnBackground(final Runnable execute, final Runnable done) {
		Invoker.invoke(new Task<Void, Void>() {

			@Override
			public Void operate(Void... inputs) {
				execute.run();
				
				return null;
			}
			
			@Override
			public void updateUI(Void output) {
				if (done != null) {
					done.run();
				}
			}
			
			@Override
			public String getDescription() {
				return "Vui lòng đợi...";
			}
		}, getCurrentActivity(), new Void[] { null });
	}
	
	/**
	 * Final and always returns this; the code in this class uses it wherever an Activity or
	 * Context is needed.
	 */
	protected final Activity getCurrentActivity() {
		return this;
	}
	
	protected boolean supportWifiLock() {
		return true;
	}

	public boolean isActive() {
		return this.isActive;
	}
	
	/**
	 * Returns true as soon as any live registered activity reports isActive, and false when the
	 * registry is null or empty.
	 */
	public boolean isAnyActivityActived() {
		List<WeakReference<BaseFragmentActivity>> activities = OpenPracticeApplication.getActivities();
		
		if (activities != null) {
			for (WeakReference<BaseFragmentActivity> ref : activities) {
				BaseFragmentActivity activity = ref.get();
				if (activity != null) {
					if (activity.isActive()) return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Off by default; a subclass returns true to subscribe noNetworkHandler in onCreate.
	 */
	protected boolean finishWhenNoNetwork() {
		return false;
	}
	
	/**
	 * Builds an explicit intent for the given activity class, with this activity as the context.
	 */
	public void startActivity(Class<?> clazz) {
		Log.d("Start activity " + clazz);
		Intent intent = new Intent(getCurrentActivity(), clazz);
		this.startActivity(intent);
	}
}
