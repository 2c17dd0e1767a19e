/*
 * Lets subclasses implement parameterless hooks in place of AsyncTask's generic ones. Each execute
 * call builds a new AsyncTask that forwards its pre, background, post and cancel steps to this
 * object. The same call also keeps status current.
 */
package com.wellaren.util;

import android.os.AsyncTask;

/**
 * A background job with main-thread steps before and after it. All tasks run one after another,
 * in the order they are started; status is FINISHED once onPostExecute or onCancelled has run.
 */
public abstract class ApiTask {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Kept volatile so a read on any thread sees the latest value written by execute or by the
     * main-thread callbacks.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute(Void... params) {
        // Set before the AsyncTask exists, so status reads RUNNING even while the task waits
        // behind earlier ones.
        status = TaskStatus.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                ApiTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... unused) {
                // The background result goes unchanged to onPostExecute on the main thread.
                return ApiTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                // The finally sets FINISHED even when the subclass's onPostExecute throws.
                try {
                    ApiTask.this.onPostExecute(result);
                } finally {
                    status = TaskStatus.FINISHED;
                }
            }

            @Override
            protected void onCancelled() {
                // A cancelled task gets only this callback, not onPostExecute, and still ends
                // FINISHED.
                try {
                    ApiTask.this.onCancelled();
                } finally {
                    status = TaskStatus.FINISHED;
                }
            }
        }.execute(params);
    }
}
