/*
 * Exposes one permission name string, built from the app package, as
 * Manifest.permission.MAPS_RECEIVE.
 */
package com.sydetro.yopropongo;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.sydetro.yopropongo.permission.MAPS_RECEIVE";
    }
}
