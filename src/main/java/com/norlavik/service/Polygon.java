package com.norlavik.service;

/**
 * Integer polygon stored as parallel vertex arrays. Only the first npoints entries are vertices;
 * later array slots are ignored.
 */
public class Polygon {
	public int[] xs;
	public int[] ys;
	public int npoints;
	
	/**
	 * Room for four vertices, but npoints stays 0, so contains returns false until npoints is set.
	 */
	public Polygon(){
		xs = new int[4];
		ys = new int[4]; 
	}
	
	public Polygon(int[] xpoints, int[] ypoints, int npoints) {
        if (npoints > xpoints.length || npoints > ypoints.length) {
            throw new IndexOutOfBoundsException(
                        "npoints > xpoints.length || "+
                        "npoints > ypoints.length");
        }
        if (npoints < 0) {
            throw new NegativeArraySizeException("npoints < 0");
        }
        this.npoints = npoints;
        // Arrays are sized exactly npoints and copied, so later changes to the caller's arrays do
        // not affect this polygon.
        this.xs = new int[npoints];
        this.ys = new int[npoints];
        System.arraycopy(xpoints, 0, this.xs, 0, npoints);
        System.arraycopy(ypoints, 0, this.ys, 0, npoints);
    }
	
	public boolean contains(int x, int y) {
		return contains((double)x, (double)y);
	}	
	   
	public boolean contains(double x, double y) {
		int hits = 0;

        int[] xpoints = xs;
        int[] ypoints = ys;
        int npoints = this.npoints;
        int last = npoints - 1;

        // Return false for areas with less than 3 sides
        if (npoints <= 2) {
            return false;
        }

        int curx;
        int leftx;

        // Count the edges that cross the extended horizontal line at
        // the specified point
        int y0 = ypoints[last];
        int x0 = xpoints[last];
        int y1;
        double dy, dx;
        // Even-odd test counting edges that lie right of the point. Horizontal edges are skipped.
        // Each edge covers y in a half-open range, so a vertex shared by two edges is counted
        // once.
        for (int i = 0; i < npoints; i++, y0 = y1, x0 = curx) {
            curx = xpoints[i];
            y1 = ypoints[i];
            if (y1 == y0) continue;
            if (curx < x0) {
                if (x >= x0) continue;
                leftx = curx;
            } else {
                if (x >= curx) continue;
                leftx = x0;
            }
            
            if (y1 < y0) {
                // downward edge
                if (y < y1) continue;
                if (y >= y0) continue;
                // Count a jogging crossing at y0 or y1, but
                // only as a crossing from the right
                if (x < leftx) {
                    hits++;
                    continue;
                }
                dx = x - curx;
                dy = y - y1;
            } else { // y1 > y0
                // upward edge
                if (y < y0) continue;
                if (y >= y1) continue;
                // Count a jogging crossing at y0 or y1, but
                // only as a crossing from the right
                if (x < leftx) {
                    hits++;
                    continue;
                }
                dx = x - x0;
                dy = y - y0;
            }
            // Compares the point's x offset with the edge's x offset at height y, measured from
            // the edge's lower end.
            if (dx < dy / (y0 - y1) * (x0 - curx)) {
                hits++;
            }
        }

        // Count even vs. odd total number of crossings
        return ((hits & 1) != 0);
    }
}
