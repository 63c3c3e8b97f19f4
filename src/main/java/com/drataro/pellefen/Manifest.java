/*
 * Holds the app's custom MAPS_RECEIVE permission name as a constant usable from code.
 */
package com.drataro.pellefen;

public final class Manifest {
    public static final class permission {

        public static final String MAPS_RECEIVE = "com.drataro.pellefen.permission.MAPS_RECEIVE";
    }
}
