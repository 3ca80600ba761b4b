package de.nornenex.companion.commons.purchase;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;

import com.android.vending.billing.MarketBillingService;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.Constants;

/**
 * Test support: binds the store stand-in and PurchaseService as Android would, hands started-service
 * intents to the running service, and clears the purchase classes' static state between tests.
 */
public final class PurchaseTestSupport {

    private PurchaseTestSupport() {
    }

    /** Installs the store stand-in and makes PurchaseService bindable. */
    public static PurchaseService bindServices(Application app) {
        MarketBillingService store = Robolectric.setupService(MarketBillingService.class);
        // Robolectric hands this binder only to a bindService call with an equal intent, so the
        // action and package must match the ones bound to.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", MarketBillingService.class.getName()), store.onBind(bind));
        PurchaseService service = Robolectric.setupService(PurchaseService.class);
        Intent own = new Intent(app, PurchaseService.class);
        // This registers PurchaseService's own binder for an explicit intent to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(own, own.getComponent(), service.onBind(own));
        return service;
    }

    /** Hands the next started-service intent with this action to the running service, as Android would. */
    public static Intent deliverStarted(Application app, PurchaseService service, String action) {
        // Started intents with other actions are taken off the queue and dropped. The method
        // returns null when none matches.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                // Every delivery uses flags 0 and startId 1.
                service.onStartCommand(intent, 0, 1);
                return intent;
            }
        }
        return null;
    }

    /**
     * The purchase classes keep their state in static fields, which outlive a Robolectric test: puts
     * them back to their initial values.
     */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] { PurchaseHelper.class, PurchaseService.class }) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static finals and synthetic fields are left alone, and so are ServiceConnection
                // fields.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                        || field.getType() == ServiceConnection.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Only PurchaseService's collections are emptied in place. Those of PurchaseHelper
                // fall through to the null branch.
                if (value instanceof Collection && type == PurchaseService.class) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map && type == PurchaseService.class) {
                    ((Map<?, ?>) value).clear();
                } else if (field.getType() == boolean.class) {
                    // Booleans go back to false, except isInAppBillingSupported, which starts
                    // true.
                    field.setBoolean(null, field.getName().equals("isInAppBillingSupported"));
                } else {
                    // Every other field goes back to null.
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Stores the product as purchased: a test's own purchase. The restored flag is what
     * PurchaseService writes once a restore has run (with the store stand-in it finds nothing);
     * without it PurchaseHelper clears the stored purchases and restores again.
     */
    public static void store(Context context, String productId) {
        // The flag is written first, so storePurchase finds the store already marked restored.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Constants.PREFS_KEY_PURCHASE_RESTORED, true).commit();
        PurchaseHelper.getInstance(context).storePurchase(new PurchaseHelper.Purchase(
                PurchaseConstants.PurchaseState.PURCHASED, null, productId, System.currentTimeMillis()));
    }
}
