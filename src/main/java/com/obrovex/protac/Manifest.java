/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.obrovex.protac;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.obrovex.protac.permission.C2D_MESSAGE";
    }
}
