// Stand-in for XXPermissions' OnPermissionCallback: the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * onDenied is abstract here; XXPermissions gives it an empty default.
 */
public interface OnPermissionCallback {
    /** all: every permission asked for is granted. */
    void onGranted(List<String> granted, boolean all);

    /** never: the system would not ask again for one of them. */
    void onDenied(List<String> denied, boolean never);
}
