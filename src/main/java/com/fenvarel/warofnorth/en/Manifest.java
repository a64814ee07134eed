/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.fenvarel.warofnorth.en;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.alsalin.superwar.google.permission.JPUSH_MESSAGE";
    }
}
