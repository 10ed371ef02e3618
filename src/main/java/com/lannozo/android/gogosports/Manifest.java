/*
 * Nested permission class holding one permission-name string constant, MAPS_RECEIVE.
 */
package com.lannozo.android.gogosports;

/**
 * AndroidManifest.permission container
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
