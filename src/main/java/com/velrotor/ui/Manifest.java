/*
 * Holds two custom permission name strings for use from code.
 */
package com.velrotor.ui;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.latinocrush.ui.permission.C2D_MESSAGE";
    public static final String UA_DATA = "com.latinocrush.ui.permission.UA_DATA";
  }
}
