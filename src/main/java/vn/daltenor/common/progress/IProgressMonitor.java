/*
 * Callbacks a job makes for each lifecycle event; errors arrive as a description and an exception
 * instead of an event.
 */
package vn.daltenor.common.progress;

public interface IProgressMonitor {
	void onStarted(ProgressEvent e);
	void onProgress(ProgressEvent e);
	void onCanceled(ProgressEvent e);
	void onPaused(ProgressEvent e);
	void onFinished(ProgressEvent e);
	
	void onError(String description, Exception ex);
}
