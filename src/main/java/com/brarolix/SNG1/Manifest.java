/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.brarolix.SNG1;

/**
 * Manifest
 *
 */
public final class Manifest {
    /**
     * Permissions
     */
    public static final class permission {
        public static final String C2D_MESSAGE= "com.brarolix.SNG1.permission.C2D_MESSAGE";
    }
}
