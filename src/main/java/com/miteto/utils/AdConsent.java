package com.miteto.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.miteto.interfaces.AdConsentListener;

/**
 * There is no consent service here, as the ads are a stand-in. The check reports an update on the
 * main thread once the caller's current work is done, never from within checkForConsent itself.
 */
public class AdConsent {

    private final AdConsentListener adConsentListener;

    public AdConsent(Activity activity, AdConsentListener adConsentListener) {
        this.adConsentListener = adConsentListener;
    }

    public void checkForConsent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adConsentListener.onConsentUpdate();
            }
        });
    }
}
