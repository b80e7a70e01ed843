/*
 * Stand-in for the yanzhenjie AndPermission library: handed to a RationaleListener while a
 * request waits for the user; resume() goes on to ask the system, cancel() ends the request as
 * denied.
 */
package com.yanzhenjie.permission;

public interface Rationale {
    void resume();

    void cancel();
}
