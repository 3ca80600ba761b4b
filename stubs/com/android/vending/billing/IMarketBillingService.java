// Stand-in for the store app's AIDL interface com.android.vending.billing.IMarketBillingService
// (in-app billing v1), whose generated code is not available as a build dependency. It has only the
// members the app calls; Stub works for a local (same-process) binder only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Billing service interface of the store app.
 */
public interface IMarketBillingService extends IInterface {

    /**
     * Sends a billing request and returns the store's synchronous reply.
     */
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /**
     * Local binder implementation of the interface.
     */
    abstract class Stub extends Binder implements IMarketBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface held by a local binder, or null when there is none.
         */
        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A remote binder gives null here, whereas AIDL-generated code wraps it in a Proxy.
            return (IMarketBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
