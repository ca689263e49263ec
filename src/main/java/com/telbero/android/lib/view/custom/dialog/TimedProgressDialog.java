/*
 * A progress dialog with two modes chosen by timerMode. With 0 it behaves as a normal dialog,
 * except that show and dismiss are skipped while the activity is finishing. Any other value drives
 * a countdown timer instead: show starts it, dismiss cancels it and then closes any visible
 * window, and isShowing reports the running flag. The activity is kept only to check whether it is
 * finishing.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.util.Log;

public class TimedProgressDialog
extends ProgressDialog {

    private static final String TAG = TimedProgressDialog.class.getSimpleName();

    protected TimedProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private int timerMode;
    private boolean timerRunning;

    private Activity activity;

    private CountDownTimer timer;

    @Override
    public void dismiss() {
        // Skips the dismiss when the activity is gone or finishing, or when the dialog is not on
        // screen.
        if (timerMode == 0) {
            if (activity != null
                    && (activity != null
                    && !activity.isFinishing())
                    && super.isShowing()) {

                super.dismiss();
            }

        } else {
            // The timer is cancelled before anything else, even when the window cannot be
            // dismissed.
            timer.cancel();

            Log.v(TAG, this.toString() + " call dismiss()");

            if (activity != null
                    && (activity != null
                    && !activity.isFinishing())
                    && super.isShowing()) {

                Log.v(TAG, this.toString() + " dismiss progressdialog.");
                super.dismiss();
            } else {
                Log.d(TAG, this.toString() + " activity is finished.");
            }
            // Cleared in every timer-mode case, so isShowing turns false whether or not a window
            // was closed.
            timerRunning = false;
        }
    }

    @Override
    public boolean isShowing() {
        // In timer mode the answer is whether the countdown is running, not whether a window is
        // visible.
        return timerMode == 0 ? super.isShowing() : timerRunning;
    }

    @Override
    public void show() {
        if (timerMode == 0) {
            // In timer mode only the countdown starts and no window is shown.
            if (!activity.isFinishing()) {
                super.show();
            }

        } else {
            // Set before the timer starts, so isShowing is already true once it runs.
            timerRunning = true;
            timer.start();
            Log.v(TAG, this.toString() + " timer started.");
        }
    }
}
