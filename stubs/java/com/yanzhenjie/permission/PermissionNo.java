/*
 * Stand-in for the yanzhenjie AndPermission library: marks the method AndPermission calls, with
 * the denied list, when a permission of the request code in value() was denied.
 */
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNo {
    int value();
}
