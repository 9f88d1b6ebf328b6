/*
 * Holds one device registration: a numeric id plus registration id, OS version and app version
 * strings.
 */
package de.rennemex.mlfbase.types;

public class DevicesGoogle {
    public int Id;

    public String RegistrationID;
    public String OsVersion;
    public String AppVersion;
}
