/*
 * Stand-in for the yanzhenjie AndPermission library: asked to explain a request before the system
 * asks again for permissions the user has denied before.
 */
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
