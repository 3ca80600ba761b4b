/*
 * Drives PurchaseService under Robolectric, where started services are only recorded.
 * PurchaseTestSupport binds the services, and each queued start is handed to the running service
 * by hand, in the order the flow produces it.
 */
package de.nornenex.companion.commons.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest {

    /**
     * One method carries both annotations, so the static purchase state is reset before and after
     * every test and does not leak into other test classes.
     */
    @Before
    @After
    public void reset() throws Exception {
        PurchaseTestSupport.reset();
    }

    @Test
    public void theStoresAnswerToARestoreMarksPurchasesRestored() {
        Application app = RuntimeEnvironment.getApplication();
        PurchaseService service = PurchaseTestSupport.bindServices(app);
        assertTrue(PurchaseHelper.getInstance(app).getPurchases().isEmpty());
        // The restore start queued by this point is handed to the service; the test requires that
        // one exists.
        assertNotNull(PurchaseTestSupport.deliverStarted(app, service, PurchaseConstants.ACTION_RESTORE_TRANSACTIONS));

        // the store connects, takes the restore and broadcasts RESPONSE_CODE, which PurchaseReceiver hands on
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(PurchaseTestSupport.deliverStarted(app, service, PurchaseConstants.ACTION_RESPONSE_CODE));

        // A handled response after a restore must set the same restored key that
        // PurchaseHelperTest sets by hand.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("de.nornenex.prefs.pruchaserestored", false));
    }

    @Test
    public void anInAppNotifyAsksForThePurchaseInformation() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent as a real broadcast rather than by calling onReceive, so delivery to
        // PurchaseReceiver is covered too; idling the looper delivers it.
        app.sendBroadcast(new Intent(PurchaseConstants.ACTION_NOTIFY).putExtra(PurchaseConstants.NOTIFICATION_ID, "n1"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PurchaseConstants.ACTION_GET_PURCHASE_INFORMATION, started.getAction());
        assertEquals("n1", started.getStringExtra(PurchaseConstants.NOTIFICATION_ID));
        assertEquals(PurchaseService.class.getName(), started.getComponent().getClassName());
    }
}
