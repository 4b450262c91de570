/*
 * Checks AsyncTaskNew's callback order, the threads its callbacks run on, and its cancel behaviour
 * under Robolectric. Each callback appends a string to the shared calls list, recording whether it
 * ran on the test's main thread. idleUntil then runs the main looper until an expected string
 * appears. The final list is compared as a whole, which fixes both the order and the count of
 * calls.
 */
package com.ixdetro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskNewTest {

    /**
     * The background thread and the main thread both append, and CopyOnWriteArrayList keeps each
     * add intact across threads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /** Waits for the main thread to have run onPostExecute. */
    private void idleUntil(String call) throws InterruptedException {
        // The test thread is the main looper's thread, so anything the task posts there runs only
        // while this loop idles it; after 500 rounds of 10 ms the loop stops without failing, and
        // the caller's assertEquals reports what did arrive.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void callbacksComeInOrderOnTheirThreads() throws Exception {
        // The test thread is saved so that each callback can tell whether it runs on it.
        final Thread main = Thread.currentThread();
        new AsyncTaskNew<Void, Integer, String>() {
            @Override
            protected void onPreExecute() {
                calls.add("pre:" + (Thread.currentThread() == main));
            }

            @Override
            protected String doInBackground(Void... params) {
                calls.add("bg:" + (Thread.currentThread() == main));
                publishProgress(50);
                return "done";
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                calls.add("progress:" + values[0] + ":" + (Thread.currentThread() == main));
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("post:" + result + ":" + (Thread.currentThread() == main));
            }
        }.execute();
        // onPreExecute must have run on the calling thread before execute returns, since nothing
        // has idled the looper yet.
        assertEquals("pre:true", calls.get(0));
        idleUntil("post:done:true");
        // The whole list fixes the sequence: pre on the main thread, the background step
        // elsewhere, then progress 50 and the result back on the main thread.
        assertEquals("[pre:true, bg:false, progress:50:true, post:done:true]", calls.toString());
    }

    /** A cancelled download stops its loop, publishes no more progress and still reports how it ended. */
    @Test
    public void cancelInterruptsStopsProgressAndStillPostsTheResult() throws Exception {
        // The latch makes sure cancel is called only after doInBackground has started its sleep,
        // so the interrupt lands inside it.
        final CountDownLatch started = new CountDownLatch(1);
        AsyncTaskNew<Void, Integer, String> task = new AsyncTaskNew<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    // The sleep is far longer than the wait, so it ends only through the interrupt
                    // from cancel(true).
                    Thread.sleep(10000);
                    return "slept";
                } catch (InterruptedException e) {
                    // Progress is published after the interrupt on purpose, and the expected list
                    // shows it must not reach onProgressUpdate.
                    publishProgress(1);
                    return isCancelled() ? "cancelled" : "interrupted";
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                calls.add("progress");
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add(result);
            }
        };
        task.execute();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The first cancel succeeds and the second returns false, because the task is already
        // cancelled.
        assertTrue(task.cancel(true));
        assertFalse(task.cancel(true));
        idleUntil("cancelled");
        // Only the cancelled result is listed: no progress entry, yet onPostExecute still ran with
        // the value returned after the cancel.
        assertEquals("[cancelled]", calls.toString());
    }
}
