/*
 * Tests drive CountDownTimerTask under Robolectric by advancing the fake clock and draining the
 * main looper. Each callback appends an event to a shared list, and the event is tagged when it
 * arrives off the main thread, so the tests check both the order of events and which thread sent
 * them.
 */
package com.fenrotor.prison.life.map2018mcpe.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTaskTest {
    /**
     * Vector is synchronized, so events can come in from the worker thread while the test thread
     * reads the list.
     */
    private final List<String> events = new Vector<>();
    private final CountDownTimerTask task = new CountDownTimerTask(new CountDownTimerTask.Callback() {
        public void onStart() { add("start"); }
        public void onProgress(String message) { add(message); }
        public void onCountDownFinished() { add("finish"); }
        public void onError() { add("error"); }
    });

    private void add(String event) {
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + "@worker");
    }

    /**
     * Gives up after 500 rounds of 300 ms, which is 150 s of fake time. The 10 ms real sleep lets
     * the worker thread run between rounds.
     */
    private void driveUntil(String event) throws Exception {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void countsDownGivenTime() throws Exception {
        task.execute(3000L);
        driveUntil("finish");
        // With 3000 ms, the first progress message is "3" and the last is "1".
        assertEquals(List.of("start", "3"), events.subList(0, 2));
        assertEquals(List.of("1", "finish"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void countsDownFifteenSecondsByDefault() throws Exception {
        task.execute();
        driveUntil("finish");
        assertEquals(List.of("start", "15"), events.subList(0, 2));
    }

    private void cancelAfterFirstProgress(boolean interrupt) throws Exception {
        task.execute(300000L);
        // Waits only for the first progress event, "300", before cancelling.
        driveUntil("300");
        task.cancel(interrupt);
        driveUntil("finish");
    }

    @Test
    public void cancelStopsProgressAndStillFinishes() throws Exception {
        cancelAfterFirstProgress(false);
        assertEquals(List.of("start", "300", "finish"), events);
    }

    @Test
    public void interruptIsReportedOnWorkerAndCountStops() throws Exception {
        cancelAfterFirstProgress(true);
        assertEquals(List.of("start", "300", "error@worker", "finish"), events);
    }
}
