package com.norlavik.model;

/**
 * A row of the edge table.
 */
public class Edge {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
