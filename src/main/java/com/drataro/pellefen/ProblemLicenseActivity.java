/*
 * Runs a countdown screen for a suspended license. The remaining seconds come from shared
 * preferences and show in a text view, and a Timer started in onResume lowers them once a second
 * on the UI thread. Back and home navigation stay blocked while the count is above zero. At zero
 * the home button is enabled and the counter turns green. Each tick commits the count to
 * preferences, so reopening the screen resumes from the stored value instead of restarting.
 */
package com.drataro.pellefen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.util.Timer;
import java.util.TimerTask;

public class ProblemLicenseActivity extends Activity {
    protected PelleFenApplication app;
    TextView counter;
    SharedPreferences settings;
    ActionBar actionBar;
    SharedPreferences.Editor editor;
    Timer T;
    /**
     * Seconds left before navigation is allowed, or -1 when neither preference key exists.
     */
    private int counterVal = 0;

    boolean timerIsRunning = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getActionBar();

        settings = DrataroLibrary.getSharedPreferences(getApplicationContext());
        this.editor = settings.edit();

        // The saved count wins over the configured delay. With no saved count and a delay of 30,
        // counting starts at 30.
        counterVal = settings.getInt("suspendedLicenseMessageCounterVal", settings.getInt("suspendedLicenseMessageDelay", -1));

        if (counterVal > 0) {
            actionBar.setHomeButtonEnabled(false);
        } else {
            actionBar.setHomeButtonEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        app = (PelleFenApplication) getApplication();

        PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.problemlicense, getString(R.string.license_problem));

        counter = (TextView) findViewById(R.id.problemLicenseCounter);
        counter.setText("" + counterVal);
    }

    @Override
    public void onBackPressed() {
        // While counting, the back press is swallowed by not calling the superclass.
        if (counterVal <= 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.editor.putInt("suspendedLicenseMessageCounterVal", counterVal);
        T.cancel();
        T.purge();
        onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.editor.putInt("suspendedLicenseMessageCounterVal", counterVal);
        T.cancel();
        T.purge();
        onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.editor.putInt("suspendedLicenseMessageCounterVal", counterVal);
        T.cancel();
        T.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the count committed by the ticks and clears the running flag so refresh
        // schedules a fresh Timer.
        counterVal = settings.getInt("suspendedLicenseMessageCounterVal", settings.getInt("suspendedLicenseMessageDelay", -1));
        timerIsRunning = false;
        refresh();
    }


    public void refresh() {
        if (!timerIsRunning) {
            T = new Timer();
            // The first tick fires one second after scheduling, and later ticks follow every
            // second.
            T.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only positive values decrement, so a starting value of -1 jumps
                            // straight to 0 on the first tick.
                            if (counterVal > 0) {
                                counterVal--;
                            }

                            if (counterVal <= 0) {
                                counterVal = 0;
                                actionBar.setHomeButtonEnabled(true);
                                // stops the enclosing timer task
                                cancel();
                                counter.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.circlefillgreen));
                            }

                            counter.setText("" + counterVal);
                            // Committing on every tick keeps the stored count current even if the
                            // activity is killed mid-countdown.
                            editor.putInt("suspendedLicenseMessageCounterVal", counterVal).commit();
                        }
                    });
                }
            }, 1000, 1000); // execute every second
            timerIsRunning = true;
        }
    }


}
