package de.nornenex.companion.commons.purchase;

import android.app.PendingIntent;

/**
 * Activities calling the Market Billing Service need to implement this interface for callbacks.
 */
public interface PurchaseCallback {
    
    /**
     * Called when service connected.
     */
    void onMarketServiceConnected();

    /**
     * Called when service disconnected.
     */
    void onMarketServiceDisconnected();

    /**
     * Called when purchase state changed.
     */
    void onPurchasedStateChanged();

    /**
     * Called when an error occurred.
     */
    void onError();

    /**
     * Called when market activity need to be started.
     * 
     * @param pendingIntent
     *            The pendingIntent.
     */
    void startMarketActivity(PendingIntent pendingIntent);
}
