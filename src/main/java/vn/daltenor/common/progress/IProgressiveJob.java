/*
 * Contract for a long-running job: monitors attach and detach, callers ask which controls and
 * texts to show, drive the job with start, pause and cancel, and read a result object.
 */
package vn.daltenor.common.progress;

public interface IProgressiveJob {
	void addProgressMonitor(IProgressMonitor monitor);
	void removeProgressMonitor(IProgressMonitor monitor);
	
	boolean isProgressInformationAvailable();
	boolean isPausingSupported();
	boolean isCancellingSupported();
	boolean shouldConfirmOnCancel();
	
	String getJobName();
	String getJobDescription();
	String getInitialStatusText();
	
	String getFinalStatusText();
	
	String getIconPath();
	void cancel();
	void pause();
	void start();
	boolean captureLoggedActivities();
	
	Object getResult();
}
