package com.ixdetro.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work with results on the main thread, like android.os.AsyncTask but with tasks
 * running side by side on a shared pool (a long download does not hold up the others).
 * execute() runs onPreExecute on the calling thread, doInBackground on the pool, then
 * onProgressUpdate (for each publishProgress while not cancelled) and onPostExecute on the main
 * thread. onPostExecute runs after a cancel too, with whatever doInBackground returned, so a task
 * can report how it stopped.
 */
public abstract class AsyncTaskNew<Params, Progress, Result> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mCancelled;

    /** The pool thread running doInBackground, while it runs. */
    private Thread mThread;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTaskNew<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncTaskNew.this) {
                    mThread = Thread.currentThread();
                }
                final Result result;
                try {
                    result = doInBackground(params);
                } finally {
                    synchronized (AsyncTaskNew.this) {
                        mThread = null;
                    }
                    // A late interrupt must not reach the pool's next task.
                    Thread.interrupted();
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled (doInBackground should check isCancelled and stop) and, with
     * mayInterruptIfRunning, interrupts its thread. False when it was cancelled already.
     */
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (mCancelled) {
            return false;
        }
        mCancelled = true;
        if (mayInterruptIfRunning && mThread != null) {
            mThread.interrupt();
        }
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /**
     * From doInBackground: hands values to onProgressUpdate on the main thread, unless cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (mCancelled) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
