/*
 * Holds the same C2D_MESSAGE permission name constant in the unityres package.
 */
package com.callalin.npaccount.unityres;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.obrovex.protac.permission.C2D_MESSAGE";
    }

}
