/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.prilefen.ludo.club;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prilefen.ludo.club.permission.C2D_MESSAGE";
    }
}
