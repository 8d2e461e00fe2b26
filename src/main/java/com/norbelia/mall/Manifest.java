/*
 * Exposes the app's custom push-receive permission name as a compile-time constant.
 */
package com.norbelia.mall;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norbelia.mall.permission.MIPUSH_RECEIVE";
    }
}
