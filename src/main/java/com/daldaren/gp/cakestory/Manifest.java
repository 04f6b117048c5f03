/*
 * Holds the app's permission name string as a nested constant.
 */
package com.daldaren.gp.cakestory;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.daldaren.gp.cakestory.permission.C2D_MESSAGE";
    }
}
