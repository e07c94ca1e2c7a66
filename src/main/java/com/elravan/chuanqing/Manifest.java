/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.elravan.chuanqing;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.elravan.chuanqing.permission.MIPUSH_RECEIVE";
    }
}
