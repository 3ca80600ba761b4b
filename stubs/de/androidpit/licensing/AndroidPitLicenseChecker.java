// Stand-in for the AndroidPIT licensing library's AndroidPitLicenseChecker (de.androidpit.licensing),
// which is not available as a build dependency. There is no licence server here, so every check is
// refused: the callback always gets dontAllow(), posted to the main looper as a server answer would
// arrive later.
package de.androidpit.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.Policy;

/**
 * Licence checker that always refuses.
 */
public class AndroidPitLicenseChecker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidPitLicenseChecker(Context context, String packageName, String androidPitPublicKey,
            Policy googlePlayPolicy, String googlePlayPublicKey) {
    }

    /**
     * Answers asynchronously on the main thread with dontAllow().
     */
    public void checkAccess(final IAndroidPitLicenseCheckerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        });
    }
}
