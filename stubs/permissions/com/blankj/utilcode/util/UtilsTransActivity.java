// Stand-in for utilcode's UtilsTransActivity, the page a permission rationale is shown on. No page of
// its own is started: it wraps the current activity, so a dialog built on it shows there.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.ContextWrapper;

/**
 * Not an Activity, unlike utilcode's.
 */
public class UtilsTransActivity extends ContextWrapper {
    UtilsTransActivity(Activity activity) {
        super(activity);
    }
}
