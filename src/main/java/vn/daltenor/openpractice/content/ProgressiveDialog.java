/*
 * Shows a spinner-style progress dialog while an AbstractProgressiveJob runs off the UI thread
 * through Invoker. invoke registers the dialog as the job's progress monitor; the watcher then
 * shows it when the task begins and dismisses it when the task ends, while onProgress updates the
 * message and percentage on the UI thread. The job must be set before invoke, which otherwise does
 * nothing, and the context must be an Activity because onProgress casts it.
 */
package vn.daltenor.openpractice.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;
import vn.daltenor.storage.AbstractProgressiveJob;

public class ProgressiveDialog extends ProgressDialog implements IProgressMonitor {

	private Context context;

	public void setAbstractProgressiveJob(
			AbstractProgressiveJob abstractProgressiveJob) {
		this.abstractProgressiveJob = abstractProgressiveJob;
	}

	AbstractProgressiveJob abstractProgressiveJob;

	public ProgressiveDialog(Context context) {
		super(context, 0);
		this.context = context;
		this.setProgressStyle(STYLE_SPINNER);
	}

	public void invoke() {
		if (abstractProgressiveJob != null) {
			this.abstractProgressiveJob.addProgressMonitor(this);
		} else {
			return;
		}
		this.setTitle(abstractProgressiveJob.getJobName());
		this.setMessage(abstractProgressiveJob.getJobDescription());

		// The Task only runs the job; UI updates arrive through the monitor callbacks and the
		// watcher.
		Invoker.invoke(new Task<Void, Void>() {

			@Override
			public void updateUI(Void output) {

			}

			@Override
			public Void operate(Void... inputs) throws Exception {
				abstractProgressiveJob.run();
				return null;
			}
		},

		new IProgressWatcher() {

			@Override
			public void onTaskEnds() {
				ProgressiveDialog.this.setProgress(100);
				ProgressiveDialog.this
						.setMessage(abstractProgressiveJob.getFinalStatusText());
				ProgressiveDialog.this.dismiss();

			}

			@Override
			public void onTaskBegins() {

				ProgressiveDialog.this.show();
				// Calls onStarted directly to reset progress to 0 of 100 and show the initial
				// status text.
				ProgressiveDialog.this.onStarted(null);

			}

			@Override
			public void onInfo(String text) {
			}
		}, new Void[]{null});
	}

	@Override
	public void onError(String message, Exception cause) {

	}

	@Override
	public void onStarted(ProgressEvent event) {
		this.setProgress(0);
		this.setMax(100);
		this.setMessage(abstractProgressiveJob.getInitialStatusText());

	}

	@Override
	public void onProgress(final ProgressEvent event) {
		// Float division, so 3 of 4 gives 0.75, shown as 75; a zero workload gives NaN, shown as
		// 0, or infinity, clamped to 99.
		final float percent = (float) (event.getCompleted())
				/ event.getWorkLoad();
		System.out.println("Sending " + event.getCompleted() + ", workload: "
				+ event.getWorkLoad() + ", Percent: " + percent);
		this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Keep below 100 until the task actually ends
				int p = (int) (percent * 100);
				if (p >= 100)
					p = 99;
				ProgressiveDialog.this.setProgress(p);
				ProgressiveDialog.this.setMessage(event.getMessage());
			}
		});

	}

	@Override
	public void onPaused(ProgressEvent event) {

	}

	@Override
	public void onFinished(ProgressEvent event) {

	}

	@Override
	public void onCanceled(ProgressEvent event) {

	}

	private Activity getActivity() {
		return (Activity) context;
	}
}
