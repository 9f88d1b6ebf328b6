/*
 * Plain holder for one cached article record as text fields: the record id and bookkeeping fields,
 * app, hash, value, query, last-read and modified fields, and a failed-update count.
 */
package de.rennemex.mlfbase.types;

public class ArticleCache {

    public String id;

    public String __createtAt;
    public String __updatedAt;
    public String __version;

    public String App;

    public String Hash;
    public String Value;
    public String LastRead;
    public String Modified;

    public String Query;
    public String FailedUpdates;
}
