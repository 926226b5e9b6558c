/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.quasavex.quasavex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.quasavex.quasavex.permission.C2D_MESSAGE";
  }
}
