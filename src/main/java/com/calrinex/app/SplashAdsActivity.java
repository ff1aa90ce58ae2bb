/*
 * Splash screen that runs a content sync alongside fetching a list of ads, and may show one ad
 * before closing. It closes only when done() sees the sync finished (progress bar not visible) and
 * showEnabled false. showEnabled starts true and is cleared when no ad can be shown, when a shown
 * ad's timer runs out, or when the ad is tapped. An ad is picked at random and its image is loaded
 * into the ad view; only after the image loads does the flipper slide to it. Location permission
 * is requested if it is missing.
 */
package com.calrinex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrinex.R;
import com.calrinex.api.AdsClient;
import com.calrinex.content.Ad;
import com.calrinex.content.Syncer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import egle.android.util.ResultAsyncTask;
import egle.android.util.Timer;

import java.util.List;
import java.util.Random;

public class SplashAdsActivity extends AppCompatActivity {

    private ImageView adImageView;
    private ProgressBar progressBar;
    private ViewFlipper viewFlipper;

    boolean showEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ads);

        adImageView = findViewById(R.id.ad);
        progressBar = findViewById(R.id.progress);
        viewFlipper = findViewById(R.id.flipper);

        // Holds the splash open while the ad request and the image load are pending; a sync that
        // finishes first then waits for them.
        showEnabled = true;

        sync();

        AdsClient.execute(this, new ResultAsyncTask.OnResultListener<List<Ad>>() {
            @Override
            public void onResult(ResultAsyncTask<List<Ad>> sender, List<Ad> result) {
                // Each asynchronous callback first checks isFinishing, so a late result cannot
                // change views or call done() on a closing screen.
                if (isFinishing()) {
                    return;
                }
                // A null result, an empty list or an ad without an image each end the ad phase at
                // once, so the splash closes as soon as the sync is done.
                if (result == null) {
                    showEnabled = false;
                    done();
                    return;
                }
                int adCount = result.size();
                if (adCount == 0) {
                    showEnabled = false;
                    done();
                    return;
                }
                Random random = new Random();
                // Uniform pick: nextInt(adCount) returns 0 to adCount - 1, for example 0, 1 or 2
                // for three ads.
                final Ad ad = result.get(random.nextInt(adCount));
                if (TextUtils.isEmpty(ad.getImage())) {
                    showEnabled = false;
                    done();
                } else {
                    // The image is scaled to fit inside the view's measured size. The ad is shown
                    // only once the image has loaded, and a load error ends the ad phase instead.
                    Picasso.get().load(ad.getImage()).resize(adImageView.getMeasuredWidth(), adImageView.getMeasuredHeight()).centerInside().into(adImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (isFinishing()) {
                                return;
                            }
                            showAd(ad);
                        }

                        @Override
                        public void onError(Exception e) {
                            if (isFinishing()) {
                                return;
                            }
                            showEnabled = false;
                            done();
                        }
                    });
                }
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    private void sync() {
        progressBar.setVisibility(View.VISIBLE);

        Syncer.sync(this, new Syncer.Completion() {
            @Override
            public void onCompleted(boolean success, String version) {
                if (isFinishing()) {
                    return;
                }
                // A failed sync with no version leaves the bar visible and offers close or retry;
                // any other result hides the bar and lets done() finish if the ad phase is over.
                if (!success && version == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashAdsActivity.this);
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
                    progressBar.setVisibility(View.GONE);
                    done();
                }
            }
        });
    }

    private void showAd(final Ad ad) {
        // Keeps the splash open while the ad is on screen; from here only the tap or the timer
        // below clear it.
        showEnabled = true;
        // Animations are set just before the single showNext call, so the move to the next child
        // slides left.
        viewFlipper.setOutAnimation(this, R.anim.slide_left_exit);
        viewFlipper.setInAnimation(this, R.anim.slide_left_enter);
        viewFlipper.showNext();
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or unparsable link leaves the ad on screen until its timer ends.
                // Otherwise the viewer is started and the ad phase ends, even if starting it
                // failed, closing the splash once the sync is done.
                String url = ad.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                try {
                    startActivity(i);
                } catch (Exception ex) {
                }
                showEnabled = false;
                done();
            }
        });
        Timer timer = new Timer(new Timer.OnTimeoutListener() {
            @Override
            public void onTimeout(Timer sender) {
                showEnabled = false;
                done();
            }
        });
        timer.setSingleShot(true);
        // Display time is the ad's seconds times 1000 with a 3-second floor: 2 s becomes 3000 ms,
        // and 5 s stays 5000 ms.
        int showMilliseconds = ad.getShowSeconds() * 1000;
        if (showMilliseconds < 3000) {
            showMilliseconds = 3000;
        }
        timer.start(showMilliseconds);
    }

    private void done() {
        // The timer, the tap and the sync callback can all reach done(); once the activity is
        // finishing, later calls do nothing.
        if (isFinishing()) {
            return;
        }
        if (!showEnabled && progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }
}
