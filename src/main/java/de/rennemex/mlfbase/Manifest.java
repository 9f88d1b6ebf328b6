/*
 * Holds two custom permission names as string constants, grouped in a nested class.
 */
package de.rennemex.mlfbase;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "de.rennemex.konsumdresden.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "de.rennemex.konsumdresden.permission.MAPS_RECEIVE";
  }
}
