/*
 * Shared base for the list-style settings screens: it inflates the common settings layout, keeps a
 * title bar and routes each chosen option through navigateWithAd so an interstitial may be shown
 * first. One static InterstitialAdHelper serves all screens, and each onCreate registers the new
 * screen as its close listener. When an ad is ready, navigateWithAd hides the content for 1.5 s,
 * hideLoadingRunnable then shows the ad, and onAdDismissed hands the remembered option to the
 * subclass's onOptionSelected; without a ready ad the option is delivered at once.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.InterstitialAdHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.os.locker.R;

public abstract class BaseSettingsActivity extends Activity
        implements InterstitialAdHelper.AdCloseListener {
    // One helper for all settings screens; its close listener is the screen in front.
    private static final InterstitialAdHelper adHelper = new InterstitialAdHelper();
    /**
     * Receives the chosen option text, either straight from navigateWithAd or after the
     * interstitial closes; the back target string also arrives here.
     */
    public abstract void onOptionSelected(String option);

    /**
     * Option remembered by navigateWithAd until the ad closes and onAdDismissed replays it.
     */
    private String pendingOption;
    private View loadingView;
    private View contentView;
    private TextView titleView;
    public Handler handler = new Handler();
    private boolean showAdOnLoad = false;
    private String titleText;
    private String backTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        loadingView = findViewById(R.id.loading);
        contentView = findViewById(R.id.view_content);
        titleView = ((TextView) findViewById(R.id.title));

        // Subclasses call setBackTarget before super.onCreate; otherwise backTarget is still null
        // here and the title tap is not wired.
        if (backTarget != null) {
            final BaseSettingsActivity self = this;
            findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    self.navigateWithAd(self.backTarget);
                }
            });
        }
        adHelper.setCloseListener(this);
        // Loads only when more than 600,000 ms (10 minutes) have passed since the stamp written by
        // hideLoadingRunnable; with no stamp the default 0 makes the gap huge, so a first run
        // loads if online.
        if (System.currentTimeMillis()
                - LockSettings.getLong2(this, "key_last_update_time",
                0L) > 10 * 60 * 1000) {
            if (LockSettings.hasNetworkConnection(this)) {
                if (showAdOnLoad) {
                    adHelper.loadAd(
                            getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
                } else {
                    adHelper.loadAdIfRetry(
                            getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
                }
            }
        }
    }

    public final void openActivity(final Class<?> target) {
        final BaseSettingsActivity self = this;
        handler.postDelayed(new Runnable() {

            public void run() {
                LockSettings.openActivity(self, target, true);
            }
        }, 100);
    }

    public final void setTitleText(String value) {
        titleText = value;
        titleView.setText(titleText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navigateWithAd replaces the title with the option text, so the saved title is put back
        // on return.
        if (titleText != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onBackPressed() {
        if (backTarget != null) {
            this.navigateWithAd(backTarget);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener stops a destroyed activity from receiving onAdDismissed; a
        // screen opened since then has set itself as the listener and keeps it.
        if (adHelper.getCloseListener() == this) {
            adHelper.setCloseListener(null);
        }
        // Drops a pending hide step so it cannot touch this screen's views or show an ad after
        // destruction.
        handler.removeCallbacks(hideLoadingRunnable);
        super.onDestroy();
    }

    @Override
    public final void onAdDismissed() {
        if (pendingOption != null) {
            onOptionSelected(pendingOption);
        }
    }

    /**
     * Runs 1.5 s after navigateWithAd: shows the ad, restores the list and restamps the time,
     * which restarts the 10-minute wait before the next load.
     */
    private Runnable hideLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            adHelper.showAd();
            loadingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);
            LockSettings.putLong(BaseSettingsActivity.this,
                    "key_last_update_time", System.currentTimeMillis());
        }
    };

    public final void enableAd(boolean value) {
        showAdOnLoad = true;
    }

    public final void setBackTarget(String value) {
        backTarget = value;
    }

    public final void navigateWithAd(String option) {
        pendingOption = option;
        if (adHelper.isAdReady()) {
            titleView.setText(option);
            contentView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            // Removing first keeps a single pending run, so repeated taps restart the 1.5 s delay
            // instead of stacking ads.
            handler.removeCallbacks(hideLoadingRunnable);
            handler.postDelayed(hideLoadingRunnable, 1500);
        } else {
            onOptionSelected(option);
        }
    }
}
