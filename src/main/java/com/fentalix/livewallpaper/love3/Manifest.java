/*
 * Holds one permission name as a compile-time string constant for other code.
 */
package com.fentalix.livewallpaper.love3;

public final class Manifest {
    public static final class permission {
        /**  获取二维码信息 
    */
        public static final String GET_QRCODE_INFO="com.tencent.mm.permission.GET_QRCODE_INFO";
    }
}
