package de.nornenex.companion.commons.purchase;

/**
 * Constants for the Market Billing service.
 */
public final class PurchaseConstants {
    
    /** Action to show the purchase error dialog. */
    public static final String ACTION_SHOW_ERROR_DIALOG = "de.nornenex.purchase.SHOW_ERROR_DIALOG";
    
    /** Action to restore purchases. */
    public static final String ACTION_RESTORE_TRANSACTIONS = "de.nornenex.purchase.RESTORE_TRANSACTIONS";
    
    /** Request key value for the billing request method. */
    protected static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    
    /** Action string for purchase state changes. */
    protected static final String ACTION_PURCHASE_STATE_CHANGED =
            "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    
    /** Action string for in-app notifications. */
    protected static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    
    /** Action string for intent to receive the market response code. */
    protected static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    
    /** Action string for requesting purchase information. */
    protected static final String ACTION_GET_PURCHASE_INFORMATION =
            "de.nornenex.purchase.GET_PURCHASE_INFORMATION";
    
    /** Request key value for notification ids. */
    protected static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    
    /** Request key value for Google service API version. */
    protected static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    
    /** Request key value for Google service package name. */
    protected static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    
    /** Request key value for Google service item id. */
    protected static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    
    /** Request key value for Google service nonce. */
    protected static final String BILLING_REQUEST_NONCE = "NONCE";
    
    /** Response key value for Google service request id. */
    protected static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    
    /** Response key value for Google service response code. */
    protected static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    
    /** Response key value for Google service intent. */
    protected static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    
    /** Invalid constant for Google request IDs. */
    protected static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
    
    /** Notification ID value. */
    protected static final String NOTIFICATION_ID = "notification_id";
    
    /** INApp request id value. */
    protected static final String INAPP_REQUEST_ID = "request_id";
    
    /** INApp signature value. */
    protected static final String INAPP_SIGNATURE = "inapp_signature";
    
    /** INApp signed data value. */
    protected static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    
    /** INApp responde code value. */
    protected static final String INAPP_RESPONSE_CODE = "response_code";
    
    /**
     * The Enum PurchaseState.
     */
    protected enum PurchaseState {
        
        /** Purchase state purchased. */
        PURCHASED,
        /** Purchase state cancelled. */
        CANCELED,
        /** Purchase state refunded. */
        REFUNDED;
        
        /**
         * Returns the purchase state of a position.
         * 
         * @param position
         *            The position.
         * 
         * @return The Purchase State.
         */
        public static PurchaseState valueOf(final int position) {
            // Maps an out-of-range ordinal to CANCELED instead of throwing, so an unknown state is
            // never treated as purchased. Example: 0 gives PURCHASED, 2 gives REFUNDED, 5 or -1
            // give CANCELED.
            final PurchaseState[] purchaseStates = PurchaseState.values();
            return position >= 0 && position < purchaseStates.length ? purchaseStates[position]
                    : PurchaseState.CANCELED;
        }
    }
    
    /**
     * The Enum ResponseCode.
     */
    protected enum ResponseCode {
        
        /**
         * Response codes, identified by their ordinal.
         */
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_UNKNOWN;
        
        /**
         * Returns the response code of a position.
         * 
         * @param position
         *            The position.
         * 
         * @return The response code.
         */
        public static ResponseCode valueOf(final int position) {
            // The enum order must follow the numeric codes, since the lookup is by ordinal.
            // Example: 1 gives RESULT_USER_CANCELED, and any value outside 0 to 7 gives
            // RESULT_ERROR.
            final ResponseCode[] responseCodes = ResponseCode.values();
            return position >= 0 && position < responseCodes.length ? responseCodes[position]
                    : ResponseCode.RESULT_ERROR;
        }
    }
    
    /**
     * Private so this constants holder is never instantiated.
     */
    private PurchaseConstants() {
    }
    
}
