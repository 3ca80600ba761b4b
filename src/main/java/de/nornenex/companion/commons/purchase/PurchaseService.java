package de.nornenex.companion.commons.purchase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.purchase.PurchaseConstants.PurchaseState;
import de.nornenex.companion.commons.purchase.PurchaseConstants.ResponseCode;
import de.nornenex.companion.commons.purchase.PurchaseHelper.Purchase;
import de.nornenex.companion.commons.purchase.PurchaseHelper.PurchaseError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseService extends Service {

    private static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

    private static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";

    private static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    private static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";

    private static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";

    private static boolean isMarketServiceBound = false;

    private static boolean isMarketServiceConnected = false;

    private static boolean isInAppBillingSupported = true;

    private static PurchaseCallback callback = null;

    private static IMarketBillingService marketService;

    private final IBinder binder = new PurchaseBinder();

    private static Queue<Runnable> pendingRequests = new LinkedList<Runnable>();

    private static Map<Long, String> requestIds = new HashMap<Long, String>();

    private static NotificationManager notificationManager;

    private static Notification notification;

    private static PendingIntent contentIntent;

    private static boolean errorOccured = false;

    public static final String ACTION_INAPP_RESTORED_SUCCESSFUL = "de.nornenex.intent.action.INAPP_PURCHASE_CHANGED";

    public PurchaseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder;
        // Returns null when the market billing service cannot be bound, so clients get no binder
        // instead of a service with no backend.
        if (isMarketServiceBound) {
            binder = this.binder;
        } else {
            bindMarketService();
            if (isMarketServiceBound) {
                binder = this.binder;
            } else {
                binder = null;
            }
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (isMarketServiceBound) {
            // Unbinding from the market drops the billing connection for all callers, because the
            // connection state is held in static fields.
            unbindService(billingServiceConnection);
            isMarketServiceBound = false;
        }
        return false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * Sets the callback object for interaction with the client.
     * 
     * @param newCallback
     *            an object that implements the PurchaseCallback interface
     */
    public void setCallback(PurchaseCallback newCallback) {
        callback = newCallback;
        // A client that attaches after an error is still told about it, because errorOccured stays
        // true once set.
        if (errorOccured && callback != null) {
            callback.onError();
        }
    }

    /**
     * Checks whether in-app billing is supported.
     * 
     * @return whether in-app billing is supported
     */
    public boolean isInAppBillingSupported() {
        boolean isSupported = false;
        String errorMessage = getString(R.string.purchase_error_request_checkbilling);
        if (marketService == null) {
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(CHECK_BILLING_SUPPORTED, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                    errorMessage);
        } else {
            Bundle request = makeRequestBundle(CHECK_BILLING_SUPPORTED);
            try {
                Bundle response = marketService.sendBillingRequest(request);
                // check for an error
                if (response.getInt("RESPONSE_CODE") == 0) {
                    isSupported = true;
                }
            } catch (RemoteException e) {
                Log.e(getClass().getSimpleName(), errorMessage);
                onError(CHECK_BILLING_SUPPORTED, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                        errorMessage);
            }
        }
        return isSupported;
    }

    /**
     * Private method for handling a "is in-app billing supported" request differently, when the
     * service is not connected to Android Market yet.
     */
    private void handleIsInAppBillingSupported() {
        if (isMarketServiceConnected) {
            isInAppBillingSupported = isInAppBillingSupported();
        } else {
            pendingRequests.add(new Runnable() {

                @Override
                public void run() {
                    isInAppBillingSupported = isInAppBillingSupported();
                }
            });
        }
    }

    /**
     * Sends a purchase request to Android Market to buy an item with a given product id.
     * 
     * @param productId
     *            the product id of the product to purchase
     */
    public void requestPurchase(String productId) {
        sendPurchaseNotification();
        String errorMessage = getString(R.string.purchase_error_request_purchase);
        if (marketService == null) {
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(REQUEST_PURCHASE, ResponseCode.RESULT_SERVICE_UNAVAILABLE, productId,
                    errorMessage);
        } else {
            Bundle request = makeRequestBundle(REQUEST_PURCHASE);
            request.putString("ITEM_ID", productId);

            try {
                Bundle response = marketService.sendBillingRequest(request);
                handleSynchronousResponse(REQUEST_PURCHASE, response);
                // The market activity is launched only for an OK reply. handleSynchronousResponse
                // above has already recorded the request id or reported the error.
                if (response.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK
                        .ordinal()) {
                    handleStartOfMarketActivity(response);
                }
            } catch (RemoteException e) {
                Log.e(getClass().getSimpleName(), errorMessage);
                onError(REQUEST_PURCHASE, ResponseCode.RESULT_SERVICE_UNAVAILABLE, productId,
                        errorMessage);
            } catch (NullPointerException e) {
                // shouldn't occur normally, reported as unavailable billing
                String npeMessage = getString(R.string.purchase_error_request_npe);
                Log.e(getClass().getSimpleName(), errorMessage);
                onError(REQUEST_PURCHASE, ResponseCode.RESULT_BILLING_UNAVAILABLE, productId,
                        npeMessage);
            }
        }
    }

    /**
     * Sends an request to android market to get purchase information.
     * 
     * @param notificationIds
     *            list of notification ids to get information for
     */
    public void getPurchaseInformation(String[] notificationIds) {
        String errorMessage = getString(R.string.purchase_error_request_getinfo);
        if (marketService == null) {
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(GET_PURCHASE_INFORMATION, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                    errorMessage);
        } else {
            long nonce = PurchaseHelper.getInstance(this).generateNonce();
            Bundle request = makeRequestBundle(GET_PURCHASE_INFORMATION);
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS", notificationIds);
            try {
                Bundle response = marketService.sendBillingRequest(request);
                handleSynchronousResponse(GET_PURCHASE_INFORMATION, response);
            } catch (RemoteException e) {
                // The nonce is removed when the request never reached the market, so it does not
                // stay pending in PurchaseHelper.
                PurchaseHelper.getInstance(this).removeNonce(nonce);
                Log.e(getClass().getSimpleName(), errorMessage, e);
                onError(GET_PURCHASE_INFORMATION, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                        errorMessage);
            }
        }
    }

    /**
     * Confirms a special notification from android market that informs of changes in the state of
     * in app purchases.
     * 
     * @param notificationIds
     *            list of notification ids to confirm
     */
    private void confirmNotifications(String[] notificationIds) {
        String errorMessage = getString(R.string.purchase_error_request_confirminfo);
        if (marketService == null) {
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(CONFIRM_NOTIFICATIONS, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                    errorMessage);
        } else {
            Bundle request = makeRequestBundle(CONFIRM_NOTIFICATIONS);
            request.putStringArray("NOTIFY_IDS", notificationIds);
            try {
                Bundle response = marketService.sendBillingRequest(request);
                handleSynchronousResponse(CONFIRM_NOTIFICATIONS, response);
            } catch (RemoteException e) {
                Log.e(getClass().getSimpleName(), errorMessage, e);
                onError(CONFIRM_NOTIFICATIONS, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                        errorMessage);
            }
        }
    }

    /**
     * Connects to the android market billing service.
     */
    private void bindMarketService() {
        Intent bindIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        isMarketServiceBound = bindService(bindIntent, billingServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Private method to create the basic structure of a request the will be send to android market.
     * 
     * @param method
     *            the method to send (e.g. purchase)
     * @return a bundle object for the request, already containing the method, the API version and
     *         the package name.
     */
    private Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        // Every request uses version 1 of the billing API.
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

    /**
     * Private method to make the callback executing the starting of the Market Activity.
     * 
     * @param bundle
     *            a bundle object to extract the PendingIntent object to start the Activity from.
     */
    private void handleStartOfMarketActivity(Bundle bundle) {
        PendingIntent purchaseIntent = bundle.getParcelable("PURCHASE_INTENT");
        if (callback != null && purchaseIntent != null) {
            callback.startMarketActivity(purchaseIntent);
        }
    }

    /**
     * All purchase notifications share id 0, so each new message replaces the one shown before.
     */
    private void sendPurchaseNotification() {
        if(notification == null) {
            initializeNotification();
        }
        PurchaseService.notification.setLatestEventInfo(getApplicationContext(),
                getApplicationContext().getString(R.string.purchase_inappextension), getApplicationContext().getString(R.string.purchasing),
                contentIntent);
        PurchaseService.notificationManager.notify(0,
                PurchaseService.notification);
    }

    private void sendRestoreNotification() {
        if(notification == null) {
            initializeNotification();
        }
        PurchaseService.notification.setLatestEventInfo(getApplicationContext(),
                getApplicationContext().getString(R.string.purchase_inappextension), getApplicationContext().getString(R.string.restoring),
                contentIntent);
        PurchaseService.notificationManager.notify(0,
                PurchaseService.notification);
    }

    /**
     * Private method for handling a synchronous answer from android market.
     * 
     * @param request
     *            the original request send to android market
     * @param bundle
     *            the bundle received from android market
     */
    private void handleSynchronousResponse(String request, Bundle bundle) {
        int responseCode = bundle.getInt("RESPONSE_CODE");
        if(responseCode == ResponseCode.RESULT_OK.ordinal()) {
            // everything fine - store request id for the asynchronous message from
            // android market
            long nonce = bundle.getLong("REQUEST_ID", -1);
            // The market sends a REQUEST_ID with an OK reply. Storing it maps the later
            // RESPONSE_CODE broadcast back to the method that was sent, so a failed restore can
            // reset the restored flag.
            if (nonce != -1) {
                requestIds.put(nonce, request);
            }
        } else {
            // something went wrong, report the error
            String errorMessage = getString(R.string.purchase_error_unexpectedresponse);
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(request, ResponseCode.RESULT_UNKNOWN, null, errorMessage);
            // A restore that fails at once must clear the restored flag here, because no
            // asynchronous reply will arrive to do it.
            if(request.equals(RESTORE_TRANSACTIONS)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
            }
        }
    }
    
    /**
     * Every error is recorded with a timestamp in PurchaseHelper, shown in the shared
     * notification, and sets the sticky errorOccured flag before the callback is told.
     */
    private void onError(String request, ResponseCode responseCode, String productId,
            String errorMessage) {
        if(notification == null) {
            initializeNotification();
        }
        PurchaseHelper.getInstance(this).addError(
                new PurchaseError(request, responseCode, productId, errorMessage, 
                        new Date().getTime()));
        PurchaseService.notification.setLatestEventInfo(getApplicationContext(),
                getApplicationContext().getString(R.string.purchase_inappextension), errorMessage,
                contentIntent);
        PurchaseService.notificationManager.notify(0,
                PurchaseService.notification);
        errorOccured = true;
        if (callback != null) {
            callback.onError();
        }    
    }

    /**
     * Private method for handling received intents.
     * 
     * @param intent
     *            the intent to handle
     */
    private void handleIntent(Intent intent) {
        // Incoming intents may start the service before anything binds to it, so binding happens
        // here too. Requests wait in pendingRequests until the connection arrives.
        if (!isMarketServiceBound) {
            bindMarketService();
        }

        String action = intent.getAction();
        if ("de.nornenex.purchase.GET_PURCHASE_INFORMATION".equals(action)) {
            String notificationId = intent.getStringExtra("notification_id");
            handleGetPurchaseInformationRequest(new String[] {
                notificationId
            });
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // -1 matches the sentinel that handleSynchronousResponse never stores, so a missing id
            // finds no request name.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal());
            // An intent without response_code defaults to RESULT_ERROR, so a malformed broadcast
            // is treated as a failure, not as success.
            ResponseCode responseCode = ResponseCode.valueOf(responseCodeIndex);
            handleAsynchronousResponse(requestId, responseCode);
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(signedData, signature);
        } else if ("de.nornenex.purchase.RESTORE_TRANSACTIONS".equals(action)) {
            handleRestoreTransactions();
        }
    }

    /**
     * Private method for handling a request for getting information about transactions from
     * android market, which is queued when no connection to market service is available, yet.
     * 
     * @param notificationIds
     *            the notification ids to get information for
     */
    private void handleGetPurchaseInformationRequest(final String[] notificationIds) {
        // While not connected, the request is queued and the notification ids are captured by the
        // runnable.
        if (isMarketServiceConnected) {
            getPurchaseInformation(notificationIds);
        } else {
            pendingRequests.add(new Runnable() {

                @Override
                public void run() {
                    getPurchaseInformation(notificationIds);

                }
            });
        }
    }

    /**
     * Private method to handle an asynchronous message from android market.
     * 
     * @param requestId
     *            the id of the request this answer belongs to
     * @param responseCode
     *            the response code transmitted by android market
     */
    private void handleAsynchronousResponse(long requestId, ResponseCode responseCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (responseCode.equals(ResponseCode.RESULT_USER_CANCELED)) {
            // purchase was canceled by the user
            handleCanceledPurchase(getApplicationContext());
        } else if (!responseCode.equals(ResponseCode.RESULT_OK)) {
            // something went wrong
            String errorMessage = getString(R.string.purchase_error_badresponse);
            Log.e(getClass().getSimpleName(), errorMessage);
            // requestIds.get may be null if the id was never stored or already removed. The error
            // is then recorded with a null request name.
            onError(requestIds.get(requestId), responseCode, null, errorMessage);
            if(requestIds.get(requestId) != null && requestIds.get(requestId).equals(RESTORE_TRANSACTIONS)) {
                prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
            }
        } else {
            // everything in order, update prefs if necessary
            if(RESTORE_TRANSACTIONS.equals(requestIds.get(requestId))) {
                prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", true).commit();
                sendBroadcast(new Intent(ACTION_INAPP_RESTORED_SUCCESSFUL));
            }
            // Ids are removed only on RESULT_OK. Ids for failed or cancelled requests stay in the
            // map.
            requestIds.remove(requestId);
        }
    }

    /**
     * Private method to handle an intent sent by android market after a purchase action is
     * finished.
     * 
     * @param signedData
     *            signed data to extract infos from
     * @param signature
     *            the corresponding signature for the signed data
     */
    private void handlePurchaseStateChanged(final String signedData, final String signature) {
        // The purchase broadcast is kept until the market connects, because verified purchases
        // have to be confirmed through marketService.
        if (isMarketServiceConnected) {
            purchaseStateChanged(signedData, signature);
        } else {
            pendingRequests.add(new Runnable() {
                @Override
                public void run() {
                    purchaseStateChanged(signedData, signature);
                }
            });
        }
    }

    /**
     * Method to delegate actions after the market's answer regarding a purchase action and which
     * will confirm to the notificaton sent from android market.
     * 
     * @param signedData
     *            signed data to extract infos from
     * @param signature
     *            the corresponding signature for the signed data
     */
    private void purchaseStateChanged(String signedData, String signature) {

        List<Purchase> purchases = PurchaseHelper.getInstance(this).verifyPurchase(signedData,
                signature);
        // A null result means verification failed. Nothing is stored, and the notifications are
        // not confirmed.
        if (purchases == null) {
            String errorMessage = getString(R.string.purchase_error_verify);
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(REQUEST_PURCHASE, ResponseCode.RESULT_DEVELOPER_ERROR, null,
                    errorMessage);
            return;
        }

        List<String> notificationList = new ArrayList<String>();
        for (Purchase purchase : purchases) {
            // Only purchases that carry a notification id are confirmed. Each purchase is still
            // stored and handled.
            if (purchase.getNotificationId() != null) {
                notificationList.add(purchase.getNotificationId());
            }
            handlePurchaseResult(getApplicationContext(), purchase);
        }
        // The confirm request is skipped when there are no ids, so an empty NOTIFY_IDS array is
        // never sent.
        if (!notificationList.isEmpty()) {
            String[] notificationIds = notificationList.toArray(new String[notificationList.size()]);
            confirmNotifications(notificationIds);
        }
    }

    /**
     * Private method to handle request to restore transactions in market.
     */
    private void handleRestoreTransactions() {
        // The support check is queued before the restore, so when both wait for a connection the
        // check runs first and sets isInAppBillingSupported before restoreTransactions reads it.
        handleIsInAppBillingSupported();
        if (isMarketServiceConnected) {
            restoreTransactions();
        } else {
            pendingRequests.add(new Runnable() {
                @Override
                public void run() {
                    restoreTransactions();
                }
            });
        }
    }

    private void restoreTransactions() {
        sendRestoreNotification();
        long nonce;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String errorMessage = getString(R.string.purchase_error_restore);
        // isInAppBillingSupported starts as true, so a restore is attempted unless a check has
        // already reported no support.
        if (marketService == null || !isInAppBillingSupported) {
            Log.e(getClass().getSimpleName(), errorMessage);
            onError(RESTORE_TRANSACTIONS, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                    errorMessage);
            prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
        } else {
            nonce = PurchaseHelper.getInstance(this).generateNonce();
            Bundle request = makeRequestBundle(RESTORE_TRANSACTIONS);
            request.putLong("NONCE", nonce);
            try {
                Bundle response = marketService.sendBillingRequest(request);
                handleSynchronousResponse(RESTORE_TRANSACTIONS, response);
            } catch (RemoteException e) {
                // Same as for purchase information: drop the nonce because no reply can carry it
                // back.
                PurchaseHelper.getInstance(this).removeNonce(nonce);
                Log.e(getClass().getSimpleName(), errorMessage, e);
                onError(RESTORE_TRANSACTIONS, ResponseCode.RESULT_SERVICE_UNAVAILABLE, null,
                        errorMessage);
                prefs.edit().putBoolean("de.nornenex.prefs.pruchaserestored", false).commit();
            }
        }
    }

    /**
     * Private method to handle a Purchase object for a finished buying transaction. Stores the
     * purchase and delegates the distinction of the purchase state. (purchased, canceled, refunded)
     * 
     * @param context
     *            the context to access anything related to application
     * @param purchase
     *            the new purchase object containing information of the finished purchase process
     */
    private void handlePurchaseResult(Context context, Purchase purchase) {
        if(notification == null) {
            initializeNotification();
        }
        PurchaseHelper.getInstance(context).storePurchase(purchase);
        if (callback != null) {
            callback.onPurchasedStateChanged();
        }

        if (purchase.getPurchaseState().equals(PurchaseState.PURCHASED)) {
            handleSuccessfulPurchase(context, purchase);
        } else if (purchase.getPurchaseState().equals(PurchaseState.REFUNDED)) {
            // This branch updates the notification text but does not post it. The refund message
            // appears only with the next notify call.
            PurchaseService.notification.setLatestEventInfo(context, getApplicationContext()
                    .getString(R.string.purchase_inappextension),
                    getApplicationContext().getString(R.string.purchase_refunded), contentIntent);
        } else if (purchase.getPurchaseState().equals(PurchaseState.CANCELED)) {
            handleCanceledPurchase(context);
        }
    }

    /**
     * Handles the canceled purchase.
     * 
     * @param context
     *            the context to access anything related to application
     */
    private void handleCanceledPurchase(Context context) {
        // Assumes the notification already exists. handlePurchaseResult creates it first, but a
        // cancel reached from handleAsynchronousResponse depends on an earlier purchase, restore
        // or error having created it.
        PurchaseService.notification.setLatestEventInfo(context, getApplicationContext()
                .getString(R.string.purchase_inappextension),
                getApplicationContext().getString(R.string.purchase_canceled), contentIntent);
        PurchaseService.notificationManager.notify(0, PurchaseService.notification);
    }

    /**
     * Handles the successful purchase.
     * 
     * @param context
     *            the context to access anything related to application
     * @param purchase
     *            the new purchase object containing information of the finished purchase process
     */
    private void handleSuccessfulPurchase(Context context, Purchase purchase) {
        PurchaseService.notification.setLatestEventInfo(context, getApplicationContext()
                .getString(R.string.purchase_inappextension),
                getApplicationContext().getString(R.string.purchase_successful), contentIntent);
        PurchaseService.notificationManager.notify(0, PurchaseService.notification);
    }

    /**
     * The activity to open is named by the purchase_class string resource. If that class is
     * missing, a blank intent is used, so tapping the notification opens nothing in particular.
     */
    private void initializeNotification() {
        PurchaseService.notificationManager = (NotificationManager) 
                this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        try {
            Class<?> notificationClass = this.getClass().getClassLoader().loadClass(
                    this.getString(R.string.purchase_class));
            notificationIntent = new Intent(this, notificationClass);
            notificationIntent.putExtra("de.nornenex.purchase.SHOW_ERROR_DIALOG", true);
        } catch (ClassNotFoundException e) {
            Log.e(getClass().getSimpleName(), 
                    "could not find class to call for notifications. " + 
                    "make sure you override the string value 'purchase_class'", e);
        }
        PurchaseService.contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                notificationIntent, 0);
        long when = System.currentTimeMillis();
        PurchaseService.notification = new Notification(R.drawable.ic_stat_notify,
                getApplicationContext().getString(R.string.purchase_inappextension),
                when);
        // Auto-cancel dismisses the notification when it is tapped.
        PurchaseService.notification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private static ServiceConnection billingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            marketService = IMarketBillingService.Stub.asInterface(service);
            if (callback != null) {
                callback.onMarketServiceConnected();
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            String errorMessage = "Executing pending requests to Google Market failed.";
            // Runs on the main thread, and each queued request is waited for with get() before the
            // next starts, so requests run one at a time in the order they were queued.
            // isMarketServiceConnected is still false here, so the queued runnables call the
            // request methods directly rather than queuing again. The queue is never cleared, so a
            // later reconnect runs every request again.
            for (Runnable r : pendingRequests) {
                try {
                    executor.submit(r).get();
                } catch (InterruptedException e) {
                    Log.e(getClass().getSimpleName(), errorMessage, e);
                } catch (ExecutionException e) {
                    Log.e(getClass().getSimpleName(), errorMessage, e);
                }
            }
            // Set only after the queue has been drained. A request arriving while the queue is
            // being drained is still queued, not sent at once.
            isMarketServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing marketService makes every request method report RESULT_SERVICE_UNAVAILABLE
            // until the service connects again.
            marketService = null;
            if (callback != null) {
                callback.onMarketServiceDisconnected();
            }
            isMarketServiceConnected = false;
        }
    };

    public class PurchaseBinder extends Binder {
        public PurchaseService getService() {
            return PurchaseService.this;
        }
    }
}
