// Robolectric quirk of the example host and tests: LocalActivityManager asks SdkSandboxActivityAuthority, which
// has no system context under Robolectric (SDK 35); no activity of this host is an SDK sandbox activity.
package com.fentezo.uniapp.example;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Applies from SDK 34 up; isInAndroidSdk = false tells Robolectric that the class is not in the
 * public SDK.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Answers false for every intent, so each activity is started as an ordinary one.
        return false;
    }
}
