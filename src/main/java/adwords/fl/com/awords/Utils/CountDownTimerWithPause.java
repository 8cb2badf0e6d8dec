/*
 * Runs a countdown on a background thread that can be paused and resumed, and reports each tick
 * and the end on the Activity's UI thread. startCountDown launches a thread that, every dt ms
 * while running, subtracts dt from the remaining time and posts onTick. pause and resume only flip
 * isRunning, while stop clears isStarted so the loop exits without calling onFinish. The flags are
 * volatile because the caller and the worker thread both read and write them.
 */
package adwords.fl.com.awords.Utils;

import android.app.Activity;
import android.os.SystemClock;

public abstract class CountDownTimerWithPause {
    public volatile boolean isStarted = false;
    public volatile boolean isRunning = false;
    private volatile int timeLeft;
    /**
     * Serves both as the sleep interval and as the amount subtracted per tick.
     */
    int dt; // ms
    private Activity context;

    public CountDownTimerWithPause(final Activity context, int milliseconds, int dt) {
        this.context = context;
        timeLeft = milliseconds; // milliseconds
        this.dt = dt; // milliseconds
    }

    public void resume() {
        if (!isStarted) {
            return;
        }
        if (!isRunning) {
            isRunning = true;
        }
    }

    public void pause() {
        if (!isStarted) {
            return;
        }
        if (isRunning) {
            isRunning = false;
        }
    }

    public CountDownTimerWithPause startCountDown() {
        try {
            if (isStarted) {
                // A second start returns null instead of this and launches no thread; after stop,
                // isStarted is false again, so a new start is allowed.
                return null;
            }
            isStarted = true;
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The remaining time can overshoot below zero. For example, 1000 ms with a dt
                    // of 300 ticks at 700, 400, 100 and -200, then finishes. While paused, the
                    // thread still sleeps dt on each turn but subtracts nothing.
                    while (timeLeft > 0 && isStarted) {
                        if (isRunning) {
                            addTime(dt);
                            context.runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // Reads timeLeft when the posted task runs, so the
                                                          // value may already include a later subtraction.
                                                          onTick(timeLeft);
                                                      }
                                                  }

                            );
                        }
                        SystemClock.sleep(dt);
                    }
                    // Skips onFinish when stop is what ended the loop.
                    if (isStarted) {
                        context.runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      onFinish();
                                                  }
                                              }

                        );
                    }
                }}).start();
        }
        catch (Exception ex) {

        }

        return this;
    }

    public void stop() {
        isStarted = false;
        isRunning = false;
    }

    public int getTimeLeft(){ return timeLeft;}

    /**
     * Synchronized so the worker's subtraction and outside calls cannot interleave; passing a
     * negative ms adds time.
     */
    public synchronized void addTime(int ms){
        timeLeft -= ms;
    }

    public abstract void onTick(int millisUntilFinished);
    public abstract void onFinish();
}
