// Stand-in for the Google Play Licensing library's LicenseChecker
// (com.google.android.vending.licensing), which is not available as a build dependency. There is
// no licence server here, so every check is refused: the callback always gets
// dontAllow(Policy.NOT_LICENSED), posted to the main looper as a server answer would arrive later.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Licence checker that always refuses.
 */
public class LicenseChecker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores its arguments, whereas the library throws on an undecodable key.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Answers asynchronously on the main thread with dontAllow(Policy.NOT_LICENSED).
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
