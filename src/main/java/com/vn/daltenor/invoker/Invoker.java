/*
 * Runs Task objects on AsyncTask and reports their progress to an IProgressWatcher. The generic
 * invoke builds an AsyncTask that calls operate in the background, then updateUI or error handling
 * on the UI thread. It also wraps the AsyncTask in an ICancelableTask and starts it, in parallel
 * on the thread pool from Honeycomb on. The Context overload adds a watcher that shows a blocking
 * ProgressDialog. Only one dialog is tracked, in a static field shared by all invocations, so a
 * new task's dialog replaces an older one and any task's end closes the current one.
 */
package com.vn.daltenor.invoker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class Invoker {

    /**
     * At most one dialog at a time: it is dismissed before a new one is shown, and set to null
     * whenever it is dismissed.
     */
    private static ProgressDialog currentProgressDialog;

    /**
     * Global fallback for errors that a task's handleErrorInUI does not take.
     */
    private static IErrorHandle errorHandle;

    public static void setErrorHandle(IErrorHandle handle) {
        errorHandle = handle;
    }

    /**
     * Changes the message text of the current dialog through runOnUiThread, so it can be called
     * from inside operate; it does nothing when no dialog is showing.
     */
    public static void publishMessage(final String mes, final Activity context) {
        if (currentProgressDialog != null) {
            final TextView message = (TextView) currentProgressDialog
                    .findViewById(android.R.id.message);
            if (message != null) {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        message.setText(mes);

                    }
                });
            }

        }
    }

    public static <Input, Output> ICancelableTask invoke(
            final Task<Input, Output> task, final Context context,
            Input... inputs) {

        // context must be an Activity, otherwise this cast throws ClassCastException.
        final Activity activity = (Activity) context;

        ProgressWatcher progressWatcher = new ProgressWatcher(task, activity);

        final ICancelableTask cancelableTask = invoke(task, progressWatcher,
                inputs);
        // Set only after invoke returns, but onPreExecute has already shown the dialog by then, so
        // the cancel listener checks for null and then only dismisses.
        progressWatcher.setCancelableTask(cancelableTask);

        return cancelableTask;
    }

    static class ProgressWatcher implements IProgressWatcher {
        ICancelableTask cancelableTask;
        Task<?, ?> task;
        Activity activity;

        public ProgressWatcher(Task<?, ?> task, Activity activity) {
            super();
            this.task = task;
            this.activity = activity;
        }

        public void setCancelableTask(ICancelableTask cancelableTask) {
            this.cancelableTask = cancelableTask;
        }

        @Override
        public void onInfo(String msg) {

        }

        @Override
        public void onTaskBegins() {
            // Any earlier dialog is closed first so the static field holds only the new one.
            dissmisDialog();
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog stops the task only if it supports cancelling and its
                    // AsyncTask has not reached FINISHED.
                    if (task.supportCancel() && cancelableTask != null) {
                        if (!cancelableTask.finish()) {
                            cancelableTask.cancel();
                        }

                    }

                    dissmisDialog();

                }
            };
            String description;
            if (task.getDescription() == null) {
                // Fixed default text used when the task gives no description.
                description = "Đang tải...";
            } else {
                description = task.getDescription();
            }
            // No dialog is shown for an activity that is finishing; the field then stays null, as
            // dissmisDialog just set it.
            if (!activity.isFinishing()) {
                // The dialog is indeterminate, and the user can cancel it only when the task
                // supports cancelling.
                currentProgressDialog = ProgressDialog.show(activity, null,
                        description, true, task.supportCancel(),
                        onCancelListener);
            }

        }

        @Override
        public void onTaskEnds() {
            dissmisDialog();
        }

    }

    static void dissmisDialog() {
        if (currentProgressDialog != null) {
            currentProgressDialog.dismiss();
            currentProgressDialog = null;
        }
    }

    public static <Input, Output> ICancelableTask invoke(
            final Task<Input, Output> task,
            final IProgressWatcher progressWatcher, Input... inputs) {
        AsyncTask<Input, Void, Output> asyncTask = new AsyncTask<Input, Void, Output>() {
            // Carries a failure from the background thread to onPostExecute on the UI thread.
            private Throwable error = null;

            @Override
            protected void onPreExecute() {
                if (progressWatcher != null) {
                    progressWatcher.onTaskBegins();
                }

            }

            @Override
            protected Output doInBackground(Input... input) {
                Output output = null;
                try {
                    // A task already flagged as cancelled is not run, and null is returned as its
                    // output.
                    if (!task.isCancelled()) {
                        output = task.operate(input);
                    }

                } catch (Throwable t) {
                    // Any Throwable is caught here, so a failure shows up only through this.error
                    // in onPostExecute.
                    this.error = t;
                }
                return output;
            }

            @Override
            protected void onPostExecute(Output result) {
                // After AsyncTask.cancel, onCancelled runs instead of this method and ends the
                // watcher there.
                if (progressWatcher != null) {
                    progressWatcher.onTaskEnds();
                }

                if (!task.isCancelled()) {
                    if (this.error != null) {
                        // The task is asked first; if it returns false, the global handler gets
                        // the error, and when that is null the error is dropped.
                        if (!task.handleErrorInUI(this.error)) {
                            if (errorHandle != null) {
                                errorHandle.handle(this.error);
                            }
                        }
                    } else {

                        task.updateUI(result);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // Sets the task's flag, but only for tasks that support cancelling, so later
                // isCancelled checks see it. The watcher ends here, as onPostExecute does not run.
                task.onTaskCanceled();
                if (progressWatcher != null) {
                    progressWatcher.onTaskEnds();
                }
            }

        };
        ICancelableTask cancelableTask = new ICancelableTask() {

            @Override
            public boolean finish() {
                // True only once the AsyncTask status is FINISHED, after onPostExecute or
                // onCancelled has run.
                return asyncTask.getStatus() == AsyncTask.Status.FINISHED;
            }

            @Override
            public void cancel() {
                // Passes true, so the worker thread is interrupted if running.
                asyncTask.cancel(true);

            }

            @Override
            public boolean isCancelled() {
                return asyncTask.isCancelled();
            }
        };
        // The task starts at once; onPreExecute, and with it onTaskBegins, runs on the calling
        // thread before this returns, so invoke belongs on the UI thread.
        execute(asyncTask, inputs);
        return cancelableTask;

    }

    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    private static <Input> void execute(AsyncTask<Input, ?, ?> task,
            Input... params) {
        // From Honeycomb on, execute runs tasks one after another, so executeOnExecutor with
        // THREAD_POOL_EXECUTOR is called through reflection to let tasks run side by side. Each
        // reflection failure is rethrown as RuntimeException, including InvocationTargetException
        // wrapping an exception from executeOnExecutor itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(params);
        } else {
            try {
                Method method = AsyncTask.class.getMethod("executeOnExecutor",
                        Executor.class, Object[].class);
                Object executor = AsyncTask.class.getField(
                        "THREAD_POOL_EXECUTOR").get(null);
                method.invoke(task, executor, params);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Unexpected NoSuchMethodException",
                        e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException("Unexpected NoSuchFieldException", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(
                        "Unexpected IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(
                        "Unexpected InvocationTargetException", e);
            }
        }
    }

    public interface IErrorHandle {
        void handle(Throwable t);
    }
}
