/*
 * Static registry and selector for storage backends. Handlers are registered by their type at
 * class load. selectStorageHandler picks one and initializes it with parameters, and getHandler
 * returns the current one. ProgressiveSender wraps a store call as a background job. Its Monitor
 * forwards the handler's callbacks to the job's own listeners and keeps the returned id as the
 * result.
 */
package vn.daltenor.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;
import vn.daltenor.openpractice.parameter.Parameter;

public class StorageManager {
	
	/**
	 * Keyed by getType(). Registering a second handler with the same type replaces the first.
	 */
	private static Map<String, IStorageHandler> storageHandlerMap = new HashMap<String, IStorageHandler>();
	
	private static IStorageHandler handler;
	
	static {
		// Only "http.chunked" is registered, so it is the only id selectStorageHandler can
		// resolve.
		register(new ChunkedHttpStorage());
		
		// Stays null until a handler is selected, so getHandler returns null before that.
		handler = null;
	}
	
	public static void selectStorageHandler(String id, Parameter... parameters) {
		// An unknown id makes get return null, and the init call below then throws
		// NullPointerException. The shared instance is re-initialized on each call.
		handler = storageHandlerMap.get(id);
		handler.init(parameters);
		
		
	}
	private static void register(IStorageHandler handler) {
		storageHandlerMap.put(handler.getType(), handler);
	}

	public static IStorageHandler getHandler() {
		return handler;
	}
	
	/**
	 * Sends one file in the background. start() runs run() on a new thread, which calls store on
	 * the current handler.
	 */
	public static class ProgressiveSender extends AbstractProgressiveJob {
		File file = null;
		String id = null;
		Object[] classifications = null;
		
		public ProgressiveSender(File file, Object[] classifications) {
			this.file = file;
			this.classifications = classifications;
		}
		
		public String getFinalStatusText() {
			return "";
		}
		
		public String getInitialStatusText() {
			return "Chu\u1ea9n b\u1ecb truy\u1ec1n file";
		}
		
		public String getJobDescription() {
			return "G\u1eedi file l\u00ean m\u00e1y ch\u1ee7 \u0111\u1ec3 l\u01b0u tr\u1eef";
		}
		
		public String getJobName() {
			return "G\u1eedi file l\u00ean m\u00e1y ch\u1ee7";
		}
		
		class Monitor implements IProgressMonitor {
			public void onCanceled(ProgressEvent event) {
			}
			
			/**
			 * The cause is printed directly, so it must not be null. The sender always supplies
			 * one.
			 */
			public void onError(String message, Exception cause) {
				fireErrorEvent(message, cause);
				
				cause.printStackTrace();
			}
			
			public void onFinished(ProgressEvent event) {
				// The finished event's value is the stored id, which is kept before
				// fireFinishedEvent so getResult returns it.
				id = (String) event.getValue();
				fireFinishedEvent();
			}
			
			public void onPaused(ProgressEvent event) {
			}
			
			public void onProgress(ProgressEvent event) {
				// The handler's counts are forwarded, but its message is replaced by a fixed
				// status text.
				fireProgressedEvent(
					event.getCompleted(),
					event.getWorkLoad(),
					"\u0110ang g\u1eedi file l\u00ean m\u00e1y ch\u1ee7"
				);
			}
			
			public void onStarted(ProgressEvent event) {
				fireStartedEvent();
			}
			
		}
		
		public void run() {
			// Reads the handler at run time, so a handler must be selected before the job starts.
			IStorageHandler handler = getHandler();
			
			handler.store(file, classifications, new Monitor());
		}
		
		public boolean isCancellingSupported() {
			return false;
		}
		
		public boolean isPausingSupported() {
			return false;
		}
		
		public Object getResult() {
			return id;
		}
		
		@Override
		public boolean shouldConfirmOnCancel() {
			return false;
		}
		
	}
}
