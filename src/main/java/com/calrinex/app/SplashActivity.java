/*
 * Splash screen that stays up until two things have happened: 6 seconds of display time have
 * passed, and a content sync has finished. The showEnabled flag tracks the display time and the
 * progress bar's visibility tracks the sync. Both the timer and the sync callback call done(),
 * which finishes the activity only when both conditions hold, so whichever ends last closes it.
 * Meanwhile a view flipper slides once from its first child to the next, two of three banner
 * images are picked at random, and location permission is requested if it is missing.
 */
package com.calrinex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrinex.R;
import com.calrinex.content.Syncer;

import egle.android.util.Timer;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    private static final String PREFERENCE_LAST_SHOW_TIMESTAMP = "lastShowTimestamp";

    private ProgressBar progressBar;
    boolean showEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progress);

        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        prefs.getLong(PREFERENCE_LAST_SHOW_TIMESTAMP, 0);
        long now = System.currentTimeMillis();

        // Set before the timer starts, so a sync that finishes first cannot close the splash
        // early.
        showEnabled = true;
        {
            // Records this launch's time in the activity's own preferences file; commit writes it
            // before returning.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(PREFERENCE_LAST_SHOW_TIMESTAMP, now);
            editor.commit();
        }
        final ViewFlipper viewFlipper = findViewById(R.id.flipper);
        viewFlipper.setOutAnimation(this, R.anim.slide_left_exit);
        viewFlipper.setInAnimation(this, R.anim.slide_left_enter);
        // With auto start, the first slide comes 3 seconds after the flipper is shown.
        viewFlipper.setFlipInterval(3000);
        viewFlipper.setAutoStart(true);
        viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            // Counts out-animation starts. When the first slide ends (count 1), flipping stops, so
            // the screen moves from the first child to the second and stays there.
            int count = 0;

            @Override
            public void onAnimationStart(Animation animation) {
                count++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (count == 1) {
                    viewFlipper.setAutoStart(false);
                    viewFlipper.stopFlipping();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setupBanners();

        // Single-shot timer that ends the display time after 6 seconds. For example, a sync
        // finishing at 2 s closes the splash at 6 s, and one finishing at 9 s closes it at 9 s.
        Timer timer = new Timer(new Timer.OnTimeoutListener() {
            @Override
            public void onTimeout(Timer sender) {
                showEnabled = false;
                done();
            }
        });
        timer.setSingleShot(true);
        timer.start(6000);

        sync();

        // Requested after the timer and the sync have started, so the prompt runs alongside them;
        // request code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    private void sync() {
        // Shown before each sync attempt; done() reads it as the sync still running. A retry calls
        // this method again, so the bar stays visible across attempts.
        progressBar.setVisibility(View.VISIBLE);

        Syncer.sync(this, new Syncer.Completion() {
            @Override
            public void onCompleted(boolean success, String version) {
                // A result arriving after the activity has begun finishing is dropped, so no
                // dialog or finish call hits a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Only a failed sync with no version held locally asks to retry. A failure with a
                // stored version goes on with the stored data.
                if (!success && version == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(R.string.error_generic);
                    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sync();
                        }
                    });
                    builder.create().show();
                } else {
                    // Hidden only here: while the retry dialog is open, the visible bar keeps the
                    // timer from finishing the splash.
                    progressBar.setVisibility(View.GONE);
                    done();
                }
            }
        });
    }

    private void done() {
        // Both must hold: the display time is over (showEnabled false) and the sync is finished
        // (bar not visible).
        if (!showEnabled && progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    private void setupBanners() {

        // Picks two different banners out of three: rand1 chooses the first and rand2 one of the
        // two left, so each of the six ordered pairs has a 1/6 chance. For example, rand1 = 2 and
        // rand2 = 0 give bl3 then bl1.
        Random random = new Random();

        int rand1 = random.nextInt(3);
        int rand2 = random.nextInt(2);

        int bl1;
        int bl2;
        switch (rand1) {
            case 1:
                bl1 = R.drawable.bl2;
                bl2 = rand2 == 1 ? R.drawable.bl3 : R.drawable.bl1;
                break;
            case 2:
                bl1 = R.drawable.bl3;
                bl2 = rand2 == 1 ? R.drawable.bl2 : R.drawable.bl1;
                break;
            default:
                bl1 = R.drawable.bl1;
                bl2 = rand2 == 1 ? R.drawable.bl3 : R.drawable.bl2;
                break;
        }

        ImageView image = findViewById(R.id.bl1);
        image.setImageResource(bl1);
        image = findViewById(R.id.bl2);
        image.setImageResource(bl2);
    }
}
