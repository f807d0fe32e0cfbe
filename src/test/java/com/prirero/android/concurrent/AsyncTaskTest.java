/*
 * Runs anonymous SimpleTask subclasses and records each hook call in a list, tagged with whether
 * it ran on the main looper. Under Robolectric the main looper only runs posted work when it is
 * idled. For that reason awaitSize idles it and sleeps in turns until enough calls are recorded or
 * about five seconds pass, and only then are the contents asserted.
 */
package com.prirero.android.concurrent;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    @Test
    public void hooksRunInOrderWithWorkOffTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        new SimpleTask() {
            @Override
            protected void onPreExecute() {
                // The expected results are true here and in onSuccess, and false in
                // doInBackground.
                calls.add("pre:" + isMain());
            }

            @Override
            protected void doInBackground() {
                calls.add("background:" + isMain());
            }

            @Override
            protected void onSuccess() {
                calls.add("success:" + isMain());
            }
        }.execute();

        awaitSize(calls, 3);
        // The string form pins both the order of the hooks and the thread each one ran on.
        assertEquals("[pre:true, background:false, success:true]", calls.toString());
    }

    @Test
    public void failureGoesToOnErrorOnly() throws Exception {
        IllegalStateException failure = new IllegalStateException("boom");
        List<Object> calls = new ArrayList<>();
        new SimpleTask() {
            @Override
            protected void doInBackground() {
                // The same instance is thrown, so the test below can check for identity and not
                // just for type.
                throw failure;
            }

            @Override
            protected void onSuccess() {
                calls.add("success");
            }

            @Override
            protected void onError(Throwable t) {
                calls.add(t);
            }
        }.executeSerial();

        awaitSize(calls, 1);
        // awaitSize stops as soon as one call is recorded, and its last idle lets a stray
        // onSuccess land, so a size of exactly 1 shows that onSuccess never ran.
        assertEquals(1, calls.size());
        // assertSame shows that onError received the thrown exception itself, not a wrapper.
        assertSame(failure, calls.get(0));
    }

    private static boolean isMain() {
        // True only when the calling thread's looper is the main one; a worker thread without a
        // looper gets null, so it reads as false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void awaitSize(List<?> calls, int size) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; the loop ends early once the list
        // reaches the size.
        for (int i = 0; i < 500 && calls.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs anything posted after the last check, so late calls are in the list
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }
}
