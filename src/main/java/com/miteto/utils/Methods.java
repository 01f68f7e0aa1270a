/*
 * Groups helpers that need a Context: ads through the Google Mobile Ads SDK, a connectivity check,
 * snackbars, compact number text and window tweaks. The constructor requests an interstitial at
 * once so that showInter, called later on item taps, can show it if it has loaded. showInter then
 * passes the tap on to the InterAdListener.
 */
package com.miteto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.miteto.animewallpaper4k.R;
import com.miteto.interfaces.InterAdListener;

import java.text.DecimalFormat;

public class Methods {

    private final Context context;
    private final InterAdListener interAdListener;
    private final InterstitialAd interstitialAd;

    public Methods(Context context, InterAdListener interAdListener) {
        this.context = context;
        this.interAdListener = interAdListener;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_intertestial_id));
        // Until this first request completes, isLoaded stays false, so taps in the meantime go
        // straight to the listener.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * With adStatus "free" a loaded interstitial is shown first (and another one requested); in
     * every case the action then goes to the listener.
     */
    public void showInter(int pos, String type, String adStatus) {
        if (adStatus.equals("free") && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // A shown interstitial can't be shown again, so a fresh request is made at once for
            // the next free tap.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        interAdListener.onClick(pos, type);
    }

    public void showBannerAd(LinearLayout linearLayout) {
        // Each call adds a new AdView, so calling it twice on one layout adds two banners.
        AdView adView = new AdView(context);
        adView.loadAd(new AdRequest.Builder().build());
        linearLayout.addView(adView);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network at all, and that counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showSnackBar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    // A compact count: 950 gives "950", 1500 "1.5K", 2300000 "2.3M".
    public String format(double number) {
        // The pattern "0.#" keeps at most one decimal and rounds half-even, so 1250 becomes 1.25
        // and then "1.2K". Numbers below 1000, negatives included, are formatted as they are.
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        if (number >= 1000000) {
            return decimalFormat.format(number / 1000000) + "M";
        } else if (number >= 1000) {
            return decimalFormat.format(number / 1000) + "K";
        }
        return decimalFormat.format(number);
    }

    // Lays the window out right to left when the current locale reads that way.
    public void forceRTLIfSupported(Window window) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    // Lets the window draw the status bar in the colour the screen gives it.
    public void setStatusColor(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
