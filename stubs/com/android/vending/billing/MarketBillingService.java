// Stand-in for the store app's in-app billing service (com.android.vending, action
// "com.android.vending.billing.MarketBillingService.BIND"), which is not available outside a device.
// It answers every request as an unpaid store would: billing is supported, each purchase ends with
// RESULT_USER_CANCELED and a restore finds no purchases. It never sends PURCHASE_STATE_CHANGED, so
// nothing it does can mark an item purchased. Bound only by tests and the start command, through
// Robolectric; it is not registered in the app manifest.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Billing service of the store app that never takes a payment.
 */
public class MarketBillingService extends Service {

    private static final int RESULT_OK = 0;

    private static final int RESULT_USER_CANCELED = 1;

    private static final int RESULT_DEVELOPER_ERROR = 5;

    private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return handleRequest(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds the synchronous reply and, for purchases and restores, posts the later RESPONSE_CODE
     * broadcast to the calling package.
     */
    private Bundle handleRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle reply = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            reply.putInt("RESPONSE_CODE", RESULT_OK);
        } else if ("REQUEST_PURCHASE".equals(method)) {
            // No PURCHASE_INTENT: there is no checkout screen, the purchase is cancelled at once.
            long requestId = NEXT_REQUEST_ID.getAndIncrement();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putLong("REQUEST_ID", requestId);
            postResponseCode(packageName, requestId, RESULT_USER_CANCELED);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            // No purchases are found, so only the response code follows.
            long requestId = NEXT_REQUEST_ID.getAndIncrement();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putLong("REQUEST_ID", requestId);
            postResponseCode(packageName, requestId, RESULT_OK);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)
                || "CONFIRM_NOTIFICATIONS".equals(method)) {
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putLong("REQUEST_ID", NEXT_REQUEST_ID.getAndIncrement());
        } else {
            reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return reply;
    }

    /**
     * Sends the "com.android.vending.billing.RESPONSE_CODE" broadcast later on the main looper.
     */
    private void postResponseCode(final String packageName, final long requestId, final int responseCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
                intent.setPackage(packageName);
                intent.putExtra("request_id", requestId);
                intent.putExtra("response_code", responseCode);
                sendBroadcast(intent);
            }
        });
    }
}
