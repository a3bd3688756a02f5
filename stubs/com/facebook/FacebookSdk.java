// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (sign-in can't run here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Nothing to set up: the stand-in signs in as the account that the signin.* system properties name. */
    public static void sdkInitialize(Context context) {
    }
}
