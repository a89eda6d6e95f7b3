/*
 * Shows a full-screen interstitial ad over the splash layout and then moves on to HomeActivity.
 * The ad starts loading at the end of onCreate, and the listener shows it once it has loaded. A
 * load failure goes down the same path as closing the ad, so the user reaches the home screen in
 * every case.
 */
package com.eltevan.premium.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eltevan.premium.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdActivity extends Activity {

    private final static String TAG=AdActivity.class.getSimpleName();


    private InterstitialAd interstitial;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG,"Add Displayed Successfully");
                // The ad is shown only from this callback, because an interstitial can't be
                // displayed before its content has loaded.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG,"Ads Loading Failed with error code "+errorCode);
                // Calls the close handler directly, so a failed load still opens HomeActivity
                // instead of leaving the user on the splash layout.
                onAdClosed();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(AdActivity.this,HomeActivity.class));
                // Finishing removes this screen from the back stack, so Back from HomeActivity
                // won't return to the ad.
                finish();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

    }
}
