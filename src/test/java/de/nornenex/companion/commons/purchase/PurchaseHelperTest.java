/*
 * Tests how PurchaseHelper keeps purchases in the default shared preferences and how it checks
 * order data from the store. setUp clears the static purchase state and sets the restored flag.
 * PurchaseTestSupport.store notes that without this flag the helper clears its purchases and
 * restores again, which would interfere with these tests. The preference keys are repeated here as
 * literals, so they must stay in step with the keys the helper uses.
 */
package de.nornenex.companion.commons.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.nornenex.companion.commons.purchase.PurchaseConstants.PurchaseState;
import de.nornenex.companion.commons.purchase.PurchaseHelper.Purchase;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    private static final String RESTORED = "de.nornenex.prefs.pruchaserestored";

    /**
     * Key under which the test expects the whole purchase map to be kept as one encrypted string.
     */
    private static final String STORE = "de.nornenex.commonscompanion.purchases";

    private Application app;

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PurchaseTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(RESTORED, true).commit();
    }

    @After
    public void tearDown() throws Exception {
        PurchaseTestSupport.reset();
    }

    @Test
    public void aStoredPurchaseComesBackFromTheEncryptedStore() {
        PurchaseHelper.getInstance(app).storePurchase(new Purchase(PurchaseState.PURCHASED, null, "eximport", 1234L));

        // The product id must not appear in plain text in the stored value; after that, reading
        // the purchase back must return its state and time unchanged.
        assertFalse(prefs.getString(STORE, "").contains("eximport"));
        Purchase purchase = PurchaseHelper.getInstance(app).getPurchase("eximport");
        assertEquals(PurchaseState.PURCHASED, purchase.getPurchaseState());
        assertEquals(1234L, purchase.getPurchaseTime());
        assertTrue(PurchaseHelper.getInstance(app).isPurchased("eximport"));
    }

    @Test
    public void aStoreThatCannotBeDecryptedIsRestoredAgain() {
        // A value that cannot be decrypted must give an empty map, clear the restored flag and
        // queue a restore-transactions service start.
        prefs.edit().putString(STORE, "not encrypted").commit();

        Map<String, Purchase> purchases = PurchaseHelper.getInstance(app).getPurchases();

        assertTrue(purchases.isEmpty());
        assertFalse(prefs.getBoolean(RESTORED, true));
        assertEquals(PurchaseConstants.ACTION_RESTORE_TRANSACTIONS,
                org.robolectric.Shadows.shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void unsignedOrdersAreTakenOnlyWhenNotPurchasedAndOnlyForAKnownNonce() {
        PurchaseHelper helper = PurchaseHelper.getInstance(app);
        String orders = ",\"orders\":[{\"purchaseState\":0,\"productId\":\"eximport\",\"purchaseTime\":1},"
                + "{\"purchaseState\":1,\"productId\":\"other\",\"purchaseTime\":2}]}";

        // A nonce the helper never generated yields null. Only the second call, with a freshly
        // generated nonce, has its orders considered. Without a signature, the purchased-state
        // order (0, eximport) is dropped, and only the state-1 order comes back, as CANCELED.
        assertNull(helper.verifyPurchase("{\"nonce\":42" + orders, null));
        List<Purchase> taken = helper.verifyPurchase("{\"nonce\":" + helper.generateNonce() + orders, null);

        assertEquals(1, taken.size());
        assertEquals("other", taken.get(0).getProductId());
        assertEquals(PurchaseState.CANCELED, taken.get(0).getPurchaseState());
    }
}
