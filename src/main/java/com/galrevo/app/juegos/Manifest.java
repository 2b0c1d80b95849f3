/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galrevo.app.juegos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galrevo.app.juegos.permission.C2D_MESSAGE";
  }
}
