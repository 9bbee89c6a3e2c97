package app.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer wrapper that schedules tasks and notifies a Handler
 * when the timer fires or on each repeat interval.
 * Provides single-shot, repeating, and cancel operations.
 */
public class TimerHelper {

    /** Handler to notify when the timer fires */
    private Handler handler;

    /**
     * Constructs a TimerHelper with the specified handler.
     *
     * @param handler the Handler to receive callback messages on timer ticks
     */
    public TimerHelper(Handler handler) {
        this.handler = handler;
    }

    /** Backing Timer instance (lazily created) */
    private Timer timer = null;
    /** Backing TimerTask instance (lazily created) */
    private TimerTask timerTask = null;

    /**
     * Sends an empty message of type 1 to the handler.
     * Called internally when the timer task fires.
     */
    private void notifyHandler() {
        if (handler!=null) {
            // Message code 1 is the only message sent, for both single and repeating schedules.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Schedules a single-shot timer that fires once after the given delay.
     * Lazily initializes the Timer and TimerTask if they are null.
     *
     * @param delay delay in milliseconds before the timer fires
     */
    public void schedule(long delay) {
        // One TimerTask cannot be scheduled twice, so calling schedule again before the task has
        // fired or been cancelled makes Timer throw IllegalStateException. A fired task clears
        // itself, so the next call makes a new one.
        if (timer==null) {
            timer = new Timer();
        }
        if (timerTask==null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    timerTask = null;
                    notifyHandler();
                }
            };
        }
        // Both fields are always non-null at this point, so this check never skips the call.
        if (timer!=null&&timerTask!=null) {
            timer.schedule(timerTask, delay);
        }
    }

    /**
     * Schedules a repeating timer with fixed-delay execution.
     * The initial delay and subsequent repeat interval are both specified.
     *
     * @param delay  initial delay in milliseconds before first execution
     * @param period repeat interval in milliseconds between executions
     */
    public void scheduleRepeating(long delay, long period) {
        if (timer==null) {
            timer = new Timer();
        }
        if (timerTask==null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    notifyHandler();
                }
            };
        }
        if (timer!=null&&timerTask!=null) {
            // Timer.schedule with a period uses fixed-delay timing, so the ticks drift when runs
            // are late.
            timer.schedule(timerTask, delay, period);
        }
    }

    /**
     * Cancels the timer and the timer task, releasing all associated resources.
     * After cancellation the timer and timerTask fields are set to null.
     */
    public void cancel() {
        // A cancelled Timer cannot be reused, so the fields are set to null and the next schedule
        // creates new ones.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
