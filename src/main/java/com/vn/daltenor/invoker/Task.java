/*
 * Base for work run by Invoker: operate runs off the UI thread, and updateUI or handleErrorInUI
 * gets its outcome on it. Cancelling is opt-in, so the flag is set only when supportCancel returns
 * true.
 */
package com.vn.daltenor.invoker;

public abstract class Task<Input, Output> {
    /**
     * Volatile, because it is set on the UI thread and read on the worker thread.
     */
    private volatile boolean cancel = false;

    public abstract Output operate(Input... inputs) throws Exception;

    public abstract void updateUI(Output output);

    public boolean handleErrorInUI(Throwable t) {
        return false;
    }

    protected void onTaskCanceled() {
        if (this.supportCancel()) {
            this.cancel = true;
        }
    }

    public boolean isCancelled() {
        return this.cancel;
    }

    public String getDescription() {

        return null;
    }

    protected boolean supportCancel() {
        return false;
    }

}
