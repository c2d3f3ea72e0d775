/*
 * Defines this package's cloud-to-device message permission name as a string constant.
 */
package com.rallavel.stainz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.rallavel.stainz.permission.C2D_MESSAGE";
  }
}
