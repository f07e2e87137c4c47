/*
 * Base for background jobs that report to a list of IProgressMonitor listeners. Subclasses
 * implement run() and call the fire methods. Each fire method builds one event and passes it to
 * every registered monitor in order. start() runs the job on a new thread, so monitors are called
 * from that thread. The capability methods give defaults that subclasses override.
 */
package vn.daltenor.storage;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.IProgressiveJob;
import vn.daltenor.common.progress.ProgressEvent;

public abstract class AbstractProgressiveJob implements IProgressiveJob, Runnable {
	/**
	 * Plain ArrayList with no locking, so add or remove monitors before start() rather than while
	 * events fire.
	 */
	private List<IProgressMonitor> progressMonitors = new ArrayList<IProgressMonitor>();


	public void addProgressMonitor(IProgressMonitor monitor) {
		this.progressMonitors.add(monitor);
	}

	public void removeProgressMonitor(IProgressMonitor monitor) {
		this.progressMonitors.remove(monitor);
	}

	public List<IProgressMonitor> getProgressMonitors() {
		return progressMonitors;
	}

	protected void fireStartedEvent() {
		ProgressEvent event = new ProgressEvent(this, ProgressEvent.EventType.Started);
		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onStarted(event);
		}
	}

	protected void fireFinishedEvent() {
		ProgressEvent event = new ProgressEvent(this, ProgressEvent.EventType.Finished);

		// The event's value comes from getResult(), so a subclass must have its result ready
		// before firing Finished.
		event.setValue(getResult());

		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onFinished(event);
		}
	}

	protected void firePausedEvent() {
		ProgressEvent event = new ProgressEvent(this, ProgressEvent.EventType.Paused);
		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onPaused(event);
		}
	}

	protected void fireCanceledEvent() {
		ProgressEvent event = new ProgressEvent(this, ProgressEvent.EventType.Canceled);
		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onCanceled(event);
		}
	}

	protected void fireProgressedEvent(int completed, int workLoad, String message) {
		// The constructor takes workLoad before completed, the reverse of this method's
		// parameters. Keep the order when editing.
		ProgressEvent event = new ProgressEvent(this, workLoad, completed, message);
		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onProgress(event);
		}
	}

	/**
	 * Errors bypass ProgressEvent and hand the message and cause straight to each monitor.
	 */
	protected void fireErrorEvent(String message, Exception cause) {
		for (IProgressMonitor monitor : progressMonitors) {
			monitor.onError(message, cause);
		}
	}

	/**
	 * Each call starts a new thread running run(); nothing prevents starting the same job twice.
	 */
	public  void start() {
		Thread thread = new Thread(this);

		thread.start();
	}

	public String getIconPath() {
		return null;
	}
	public boolean isPausingSupported() {
		return false;
	}

	/**
	 * The default says cancelling is supported even though cancel() does nothing here. Subclasses
	 * decide both.
	 */
	public boolean isCancellingSupported() {
		return true;
	}

	public void pause() {
	}

	public void cancel() {
	}

	public Object getResult() {
		return null;
	}

	public boolean captureLoggedActivities() {
		return false;
	}

	public boolean isProgressInformationAvailable() {
		return true;
	}
}
