/*
 * Counts down a millisecond duration on an AsyncTask worker thread, calling the Callback with
 * onStart first, a seconds string about every 300 ms, and onCountDownFinished on completion or
 * cancellation.
 */
package com.fenrotor.prison.life.map2018mcpe.async;

import android.os.AsyncTask;
import android.os.SystemClock;

public class CountDownTimerTask extends AsyncTask<Long, Long, Void> {

    private static final String TEMPLATE = "%1$s%%";
    /**
     * Fifteen seconds, used when execute gets no argument.
     */
    private static final long DEFAULT_TIMER_VALUE = 15 * 1000;
    private static final long TIMER_STEP = 300;

    private final Callback listener;
    private long timerValue = DEFAULT_TIMER_VALUE;


    public CountDownTimerTask(Callback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Long... values) {
        long uptime = SystemClock.uptimeMillis();
        if (values != null && values.length > 0) {
            this.timerValue = values[0];
        }

        // Published before the first sleep so the display updates at once; a value of 1 or less
        // skips the loop.
        long timeLeft = timerValue - 1;
        publishProgress(timeLeft);

        while (timeLeft > 0 && !isCancelled()) {
            try {
                Thread.sleep(TIMER_STEP);
                // Measured from the uptime clock rather than counted steps, so late wakeups add no
                // drift: 310 ms into 15000 leaves 14690.
                timeLeft =  timerValue - (SystemClock.uptimeMillis() - uptime);
                timeLeft = Math.max(0, timeLeft);
                publishProgress(timeLeft);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Runs on the worker thread, not the UI thread; the loop then ends.
                listener.onError();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // remaining milliseconds shown as whole seconds, rounded up
        String timeLeft = String.valueOf((values[0] + 1000) / 1000);
        listener.onProgress(timeLeft);
    }

    @Override
    protected void onPostExecute(Void unused) {
        listener.onCountDownFinished();
    }

    @Override
    protected void onCancelled() {
        listener.onCountDownFinished();
    }

    public interface Callback {
        void onStart();
        void onProgress(final String message);
        void onCountDownFinished();
        void onError();
    }

}
