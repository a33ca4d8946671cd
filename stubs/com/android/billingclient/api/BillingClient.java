// Stand-in for Google Play's in-app billing: no registry here serves it, and no store is reached.
// A purchase always ends unpaid; only a test's own call to setPurchased() marks an item owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    private final Set<String> owned = new HashSet<>();

    public BillingClient(Context context) {
    }

    public boolean isPurchased(String sku) {
        return owned.contains(sku);
    }

    /**
     * Starts the purchase of sku and returns whether it is owned afterwards.
     */
    public boolean launchPurchase(Activity activity, String sku) {
        // No purchase screen opens here, unlike Play Billing's launchBillingFlow; the answer is
        // just isPurchased(sku).
        return isPurchased(sku);
    }

    /**
     * For tests only.
     */
    public void setPurchased(String sku) {
        owned.add(sku);
    }
}
