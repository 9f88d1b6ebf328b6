/*
 * Plain holder for one cached configuration record as text fields: the record id and bookkeeping
 * fields including a deleted flag, app name, version and OS, plus hash, value, last-read, modified
 * and failed-update fields.
 */
package de.rennemex.mlfbase.types;

public class ConfigCache {

    public String id;

    public String __createtAt;
    public String __updatedAt;
    public String __version;
    public String __deleted;

    public String AppName;
    public String AppVersion;

    public String Os;
    public String AppStartModified;

    public String LastRead;
    public String FailedUpdates;
    public String Hash;
    public String Value;

    public String Modified;
}
