package de.rennemex.mlfbase;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.rennemex.konsumdresden";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "konsumdresden";
  public static final int VERSION_CODE = 1805041304;
  public static final String VERSION_NAME = "18.11.1";
}
