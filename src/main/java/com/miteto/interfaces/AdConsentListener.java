/*
 * Called by AdConsent.checkForConsent once the consent state has been updated.
 */
package com.miteto.interfaces;

public interface AdConsentListener {
    void onConsentUpdate();
}
