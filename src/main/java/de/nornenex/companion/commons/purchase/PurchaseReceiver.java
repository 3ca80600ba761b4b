/*
 * Relays billing broadcasts to PurchaseService: a notify broadcast becomes a request for purchase
 * information that carries its notification id, and any other broadcast is copied with its action
 * and extras.
 */
package de.nornenex.companion.commons.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's billing broadcasts on to PurchaseService.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        if (PurchaseConstants.ACTION_NOTIFY.equals(intent.getAction())) {
            serviceIntent = new Intent(PurchaseConstants.ACTION_GET_PURCHASE_INFORMATION).putExtra(
                    PurchaseConstants.NOTIFICATION_ID, intent.getStringExtra(PurchaseConstants.NOTIFICATION_ID));
        }
        // setClass makes the intent explicit for PurchaseService, whatever component the copied
        // broadcast named.
        context.startService(serviceIntent.setClass(context, PurchaseService.class));
    }
}
