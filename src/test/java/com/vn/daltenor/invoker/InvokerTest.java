/*
 * Robolectric tests of Invoker, which runs a Task's operate off the main thread behind a
 * ProgressDialog and delivers the result or the error back on the main thread. The tests check
 * which thread each step runs on and the dialog's text. They also check the order of error
 * handling: the task's handleErrorInUI first, then the static handler set with setErrorHandle.
 * Finally they check how cancelling the dialog or the returned ICancelableTask affects tasks that
 * do or do not support cancel. A shared AtomicReference records whatever reached the UI side.
 */
package com.vn.daltenor.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.testing.UiWait;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InvokerTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AtomicReference<Object> delivered = new AtomicReference<Object>();

	@After
	public void noGlobalHandler() {
		// The error handler is static, so it is cleared after each test to keep one test's handler
		// out of the next.
		Invoker.setErrorHandle(null);
	}

	@Test
	public void operateRunsBehindTheDialogAndUpdateUIGetsTheResultOnTheUIThread() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicReference<Thread> worker = new AtomicReference<Thread>();
		Invoker.invoke(new Task<String, String>() {
			@Override
			public String operate(String... inputs) throws Exception {
				// Records the worker thread so it can be compared with the main thread after the
				// run.
				worker.set(Thread.currentThread());
				// Blocks until the test has inspected the dialog, so the dialog is still showing
				// when it is checked.
				release.await(10, TimeUnit.SECONDS);
				// inputs[0] is the trailing "Tải" argument passed to invoke, so the result reads
				// "Tải xong".
				return inputs[0] + " xong";
			}

			@Override
			public void updateUI(String output) {
				// Fails the run if the result is delivered on any thread other than the main
				// looper's.
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				delivered.set(output);
			}

			@Override
			public String getDescription() {
				return "Đang tải dữ liệu...";
			}
		}, activity, "Tải");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		// The dialog's message is the task's getDescription.
		assertEquals("Đang tải dữ liệu...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		release.countDown();
		UiWait.until(() -> delivered.get() != null);

		assertEquals("Tải xong", delivered.get());
		assertNotSame(Looper.getMainLooper().getThread(), worker.get());
		// The dialog is dismissed once the result has been delivered.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void errorsGoToTheTaskFirstThenToTheGlobalHandler() throws Exception {
		Invoker.setErrorHandle(t -> delivered.set("global: " + t.getMessage()));

		// This task handles the error itself and returns true, so the global handler is not called
		// and delivered holds the task's text.
		Invoker.invoke(new FailingTask(true), activity);
		UiWait.until(() -> delivered.get() != null);
		// getAndSet clears the slot, so the next wait sees only the second run's value.
		assertEquals("task: hỏng", delivered.getAndSet(null));

		// This task returns false, so the error falls through to the global handler.
		Invoker.invoke(new FailingTask(false), activity);
		UiWait.until(() -> delivered.get() != null);
		assertEquals("global: hỏng", delivered.get());
	}

	@Test
	public void cancellingTheDialogStopsOnlyTasksThatSupportIt() throws Exception {
		CountDownLatch running = new CountDownLatch(1);
		// The running latch confirms that operate has started before the cancel, and the task's
		// 300 ms sleep keeps it running while the cancel arrives.
		ICancelableTask cancelable = Invoker.invoke(new SlowTask(true, running), activity);
		assertTrue(running.await(10, TimeUnit.SECONDS));
		// Cancelling the dialog of a cancelable task stops it: the task finishes as cancelled, and
		// updateUI never sets delivered.
		ShadowDialog.getLatestDialog().cancel();
		UiWait.until(() -> cancelable.finish());
		assertTrue(cancelable.isCancelled());
		assertNull(delivered.get());

		running = new CountDownLatch(1);
		ICancelableTask byHandle = Invoker.invoke(new SlowTask(true, running), activity);
		assertTrue(running.await(10, TimeUnit.SECONDS));
		// Cancelling through the returned handle also dismisses the dialog.
		byHandle.cancel();
		UiWait.until(() -> byHandle.finish());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		running = new CountDownLatch(1);
		ICancelableTask fixed = Invoker.invoke(new SlowTask(false, running), activity);
		assertTrue(running.await(10, TimeUnit.SECONDS));
		// For a task whose supportCancel is false, the dialog cancel is ignored: the task runs on,
		// is not cancelled and delivers done.
		ShadowDialog.getLatestDialog().cancel();
		UiWait.until(() -> delivered.get() != null);
		assertFalse(fixed.isCancelled());
		assertEquals("done", delivered.get());
	}

	private class FailingTask extends Task<Void, Void> {
		private final boolean handles;

		FailingTask(boolean handles) {
			this.handles = handles;
		}

		@Override
		public Void operate(Void... inputs) throws Exception {
			// Always throws, so every run of this task takes the error path.
			throw new IllegalStateException("hỏng");
		}

		@Override
		public void updateUI(Void output) {
			delivered.set("updateUI");
		}

		@Override
		public boolean handleErrorInUI(Throwable t) {
			if (handles) {
				delivered.set("task: " + t.getMessage());
			}
			// The return value tells Invoker whether the error was dealt with; false sends it on
			// to the global handler.
			return handles;
		}
	}

	private class SlowTask extends Task<Void, String> {
		private final boolean cancelable;
		private final CountDownLatch running;

		SlowTask(boolean cancelable, CountDownLatch running) {
			this.cancelable = cancelable;
			this.running = running;
		}

		@Override
		public String operate(Void... inputs) throws Exception {
			running.countDown();
			// 300 ms gives the test time to cancel while operate is still in progress.
			Thread.sleep(300);
			return "done";
		}

		@Override
		public void updateUI(String output) {
			delivered.set(output);
		}

		@Override
		protected boolean supportCancel() {
			// Decides whether a cancel stops this task; the third case of the cancel test relies
			// on false.
			return cancelable;
		}
	}
}
