package de.nornenex.companion.commons.purchase;

import java.lang.reflect.Field;

import android.content.Context;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.Constants;

/**
 * Test support: a test's own purchase, stored through PurchaseHelper, and a fresh PurchaseHelper
 * per test (its singleton keeps the preferences of the test that created it).
 */
public final class PurchasesForTests {

    private PurchasesForTests() {
    }

    /** Drops PurchaseHelper's singleton and its cached purchases. */
    public static void forget() throws Exception {
        for (String name : new String[] {"instance", "purchases", "prefs", "context"}) {
            Field field = PurchaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Stores the product as purchased. The restored flag is what PurchaseService writes once a
     * restore has run (with the store stand-in it finds nothing); without it PurchaseHelper clears
     * the stored purchases and restores again.
     */
    public static void store(Context context, String productId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREFS_KEY_PURCHASE_RESTORED, true).commit();
        PurchaseHelper.getInstance(context).storePurchase(new PurchaseHelper.Purchase(
                PurchaseConstants.PurchaseState.PURCHASED, null, productId, System.currentTimeMillis()));
    }
}
