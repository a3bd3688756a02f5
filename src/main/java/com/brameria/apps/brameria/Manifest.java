/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.brameria.apps.brameria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brameria.apps.brameria.permission.C2D_MESSAGE";
    }
}
