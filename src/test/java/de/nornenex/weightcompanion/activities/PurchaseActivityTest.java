/*
 * Tests the purchase screen against a test billing service that PurchaseTestSupport binds. The
 * list holds one product whose title and description come from resource arrays, and the purchase
 * button is enabled only once that row is selected. After the click, deliverStarted answers the
 * started request, and the product must still be unpurchased with a "canceled" notification shown.
 */
package de.nornenex.weightcompanion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.nornenex.companion.commons.purchase.PurchaseHelper;
import de.nornenex.companion.commons.purchase.PurchaseService;
import de.nornenex.companion.commons.purchase.PurchaseTestSupport;
import de.nornenex.weightcompanion.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /**
     * Running reset both before and after keeps purchase state from carrying into other tests.
     */
    @Before
    @After
    public void reset() throws Exception {
        PurchaseTestSupport.reset();
    }

    @Test
    public void listsTheProductsAndAPurchaseFromTheStoreStaysUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, so the activity finds the flag already true when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("de.nornenex.prefs.pruchaserestored", true).commit();
        // The returned service is later passed to deliverStarted to answer the request the click
        // starts.
        PurchaseService service = PurchaseTestSupport.bindServices(app);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Idling lets the list fill and lay out, so child 0 exists below.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.listView_purchase);
        View row = list.getChildAt(0);
        assertEquals(1, list.getCount());
        assertEquals(app.getResources().getStringArray(R.array.inappproduct_title)[0],
                ((TextView) row.findViewById(R.id.checkedtextview_purchase)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.inappproduct_descs)[0],
                ((TextView) row.findViewById(R.id.textview_purchase_desc)).getText().toString());
        Button purchase = activity.findViewById(R.id.button_purchase);
        assertFalse(purchase.isEnabled());

        // Selecting the only row enables the purchase button.
        shadowOf(list).performItemClick(0);
        assertTrue(purchase.isEnabled());
        purchase.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null result shows the click started a request that could be answered; the string
        // is the response-code extra key.
        assertNotNull(PurchaseTestSupport.deliverStarted(app, service, "com.android.vending.billing.RESPONSE_CODE"));

        // After this response the product stays unpurchased and notification 0 shows the
        // purchase_canceled text.
        assertFalse(PurchaseHelper.getInstance(app).isPurchased(app.getString(R.string.inapp_eximport)));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(app.getString(R.string.purchase_canceled),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
