// Stand-in for the Google Play Licensing library's ServerManagedPolicy
// (com.google.android.vending.licensing), which is not available as a build dependency. It caches
// nothing and grants nothing; only its constructor is used.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Policy passed to the licence checkers.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
