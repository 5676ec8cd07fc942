/*
 * Shows a splash layout, then opens LoginActivity and closes itself after 3 seconds. Although the
 * timer is scheduled to repeat every 5 seconds, the task cancels the timer and itself on its first
 * run. onDestroy cancels the timer, so leaving the splash early does not open the login screen.
 */
package com.lanratro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private SplashTask splashTask;
    private Timer splasTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // as we manage the action bar view ourself, we make the window usual title invisible
        // this is useful to make the activity fullscreen for example
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splashscreen);
        startTimer();
    }

    @Override
    protected void onDestroy() {
        if (splasTimer != null)
            splasTimer.cancel();
        super.onDestroy();
    }

    private void startTimer() {
        splasTimer = new Timer();
        splashTask = new SplashTask();
        splasTimer.schedule(splashTask, 3000, 5000);
    }

    class SplashTask extends TimerTask {


        @Override
        public void run() {
            // The task runs on the Timer's thread; cancelling here stops any repeat before the
            // next activity starts.
            if (splasTimer != null)
                splasTimer.cancel();
            if (splashTask != null)
                splashTask.cancel();
            Intent splashIntent = new Intent(
                    SplashActivity.this,
                    LoginActivity.class);
            startActivity(splashIntent);
            finish();
        }

    }

}
