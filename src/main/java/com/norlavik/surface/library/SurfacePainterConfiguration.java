/*
 * Stores the paint settings and bitmaps that a surface painter reads when drawing: eleven
 * PaintConfiguration slots and six Bitmap slots, each filled through its own setter and read back
 * through a matching getter. Fields start out null and stay null until set, so readers must cope
 * with missing entries. PaintConfiguration keeps each Paint attribute as a boxed value where null
 * means "not configured", and applyTo copies only the configured attributes onto a given Paint. No
 * value is checked or copied on the way in or out.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class SurfacePainterConfiguration {

	/**
	 * Package-private, so code in this package can read these fields directly as well as through
	 * the getters; every one is null until its setter runs.
	 */
	PaintConfiguration routingPathPaintConfiguration;
	PaintConfiguration solidRedFillPaintConfiguration;
	PaintConfiguration solidFillPaintConfiguration;
	PaintConfiguration userPositionCircleInlinePaintConfiguration;
	PaintConfiguration largeCircleOutlinePaintConfiguration;
	PaintConfiguration blackFillPaintConfiguration;
    PaintConfiguration noTilePaintConfiguration;
	PaintConfiguration debugTextPaintConfiguration;
	PaintConfiguration zonePaintInnerPaintConfiguration;
	PaintConfiguration zonePaintFramePaintConfiguration;
	PaintConfiguration zoneNamePaintConfiguration;
	/**
	 * The setters keep the reference they are given, so a Bitmap recycled or changed elsewhere is
	 * what this configuration hands out later.
	 */
	Bitmap navigationArrow;
	Bitmap navigationPoint;
	Bitmap routingStart;
	Bitmap routingEnd;
	Bitmap routingDown;
	Bitmap routingUp;

    /**
     * Null is accepted and simply clears the slot again.
     */
    public void setNavigationArrow(Bitmap navigationArrow) {
        this.navigationArrow = navigationArrow;
    }

    public void setNavigationPoint(Bitmap navigationPoint) {
        this.navigationPoint = navigationPoint;
    }

    public void setRoutingPathPaintConfiguration(PaintConfiguration routingPathPaintConfiguration) {
        this.routingPathPaintConfiguration = routingPathPaintConfiguration;
    }

    public void setSolidRedFillPaintConfiguration(PaintConfiguration solidRedFillPaintConfiguration) {
        this.solidRedFillPaintConfiguration = solidRedFillPaintConfiguration;
    }

    public void setSolidFillPaintConfiguration(PaintConfiguration solidFillPaintConfiguration) {
        this.solidFillPaintConfiguration = solidFillPaintConfiguration;
    }

    public void setUserPositionCircleInlinePaintConfiguration(PaintConfiguration userPositionCircleInlinePaintConfiguration) {
        this.userPositionCircleInlinePaintConfiguration = userPositionCircleInlinePaintConfiguration;
    }

    public void setLargeCircleOutlinePaintConfiguration(PaintConfiguration largeCircleOutlinePaintConfiguration) {
        this.largeCircleOutlinePaintConfiguration = largeCircleOutlinePaintConfiguration;
    }

    public void setBlackFillPaintConfiguration(PaintConfiguration blackFillPaintConfiguration) {
        this.blackFillPaintConfiguration = blackFillPaintConfiguration;
    }

    public void setNoTilePaintConfiguration(PaintConfiguration noTilePaintConfiguration) {
        this.noTilePaintConfiguration = noTilePaintConfiguration;
    }

    public void setDebugTextPaintConfiguration(PaintConfiguration debugTextPaintConfiguration) {
        this.debugTextPaintConfiguration = debugTextPaintConfiguration;
    }

    public void setZonePaintInnerPaintConfiguration(PaintConfiguration zonePaintInnerPaintConfiguration) {
        this.zonePaintInnerPaintConfiguration = zonePaintInnerPaintConfiguration;
    }

    public void setZonePaintFramePaintConfiguration(PaintConfiguration zonePaintFramePaintConfiguration) {
        this.zonePaintFramePaintConfiguration = zonePaintFramePaintConfiguration;
    }

    public void setZoneNamePaintConfiguration(PaintConfiguration zoneNamePaintConfiguration) {
        this.zoneNamePaintConfiguration = zoneNamePaintConfiguration;
    }

    /**
     * Getters return the held PaintConfiguration itself, so changing the returned object changes
     * what every later reader of this configuration sees.
     */
    public PaintConfiguration getRoutingPathPaintConfiguration() {
        return routingPathPaintConfiguration;
    }

    public PaintConfiguration getSolidRedFillPaintConfiguration() {
        return solidRedFillPaintConfiguration;
    }

    public PaintConfiguration getSolidFillPaintConfiguration() {
        return solidFillPaintConfiguration;
    }

    public PaintConfiguration getUserPositionCircleInlinePaintConfiguration() {
        return userPositionCircleInlinePaintConfiguration;
    }

    public PaintConfiguration getLargeCircleOutlinePaintConfiguration() {
        return largeCircleOutlinePaintConfiguration;
    }

    public PaintConfiguration getBlackFillPaintConfiguration() {
        return blackFillPaintConfiguration;
    }

    public PaintConfiguration getNoTilePaintConfiguration() {
        return noTilePaintConfiguration;
    }

    public PaintConfiguration getDebugTextPaintConfiguration() {
        return debugTextPaintConfiguration;
    }

    public PaintConfiguration getZonePaintInnerPaintConfiguration() {
        return zonePaintInnerPaintConfiguration;
    }

    public PaintConfiguration getZonePaintFramePaintConfiguration() {
        return zonePaintFramePaintConfiguration;
    }

    public PaintConfiguration getZoneNamePaintConfiguration() {
        return zoneNamePaintConfiguration;
    }

    public Bitmap getNavigationArrow() {
        return navigationArrow;
    }

    public Bitmap getNavigationPoint() {
        return navigationPoint;
    }

    /**
     * The routing bitmaps follow the same rule as the others: null until set, and stored and
     * returned by reference.
     */
    public Bitmap getRoutingStart() {
		return routingStart;
	}

	public void setRoutingStart(Bitmap routingStart) {
		this.routingStart = routingStart;
	}

	public Bitmap getRoutingEnd() {
		return routingEnd;
	}

	public void setRoutingEnd(Bitmap routingEnd) {
		this.routingEnd = routingEnd;
	}

	public Bitmap getRoutingDown() {
		return routingDown;
	}

	public void setRoutingDown(Bitmap routingDown) {
		this.routingDown = routingDown;
	}

	public Bitmap getRoutingUp() {
		return routingUp;
	}

	public void setRoutingUp(Bitmap routingUp) {
		this.routingUp = routingUp;
	}

	/**
	 * One optional set of Paint attributes; any subset may be configured, and only that subset is
	 * written by applyTo.
	 */
	public static class PaintConfiguration {
        /**
         * Boxed types rather than primitives so that null can mark an attribute as unset, which a
         * primitive default such as 0 or false could not.
         */
        Integer color;
        Paint.Style style;
        Boolean antiAlias;
        Float strokeWidth;
        Float textSize;
        Paint.Cap strokeCap;
        Paint.Join strokeJoin;
        /**
         * Not written by applyTo; it is only reachable through getDimensionPixelSize.
         */
        Integer dimensionPixelSize;

        /**
         * Writes each non-null attribute onto the Paint and leaves every other attribute of that
         * Paint as it was, so configurations can be layered. For example, a configuration with
         * only color set turns a stroked paint red but keeps its stroke style and width. If
         * nothing is set, no Paint method is called at all, so even a null paint passes without
         * error; with any attribute set, a null paint throws NullPointerException.
         */
        public void applyTo(Paint paint) {
            if (color != null) {
                // The Integer is auto-unboxed to the int the Paint setter takes; the null check
                // before it is what keeps the unboxing from throwing.
                paint.setColor(color);
            }
            if (style != null) {
                paint.setStyle(style);
            }
            if (antiAlias != null) {
                paint.setAntiAlias(antiAlias);
            }
            // The same unboxing applies to the Float here and to textSize below.
            if (strokeWidth != null) {
                paint.setStrokeWidth(strokeWidth);
            }
            if (textSize != null) {
                paint.setTextSize(textSize);
            }
            if (strokeCap != null) {
                paint.setStrokeCap(strokeCap);
            }
            if (strokeJoin != null) {
                paint.setStrokeJoin(strokeJoin);
            }
        }

        /**
         * Passing null turns the attribute back to unset, and applyTo then skips it.
         */
        public void setColor(Integer color) {
            this.color = color;
        }

        public void setStyle(Paint.Style style) {
            this.style = style;
        }

        public void setAntiAlias(Boolean antiAlias) {
            this.antiAlias = antiAlias;
        }

        public void setStrokeWidth(Float strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public void setTextSize(Float textSize) {
            this.textSize = textSize;
        }

        public void setStrokeCap(Paint.Cap strokeCap) {
            this.strokeCap = strokeCap;
        }

        public void setStrokeJoin(Paint.Join strokeJoin) {
            this.strokeJoin = strokeJoin;
        }

        /**
         * Stored for callers that size things themselves; applyTo does not use it.
         */
        public void setDimensionPixelSize(Integer dimensionPixelSize) {
            this.dimensionPixelSize = dimensionPixelSize;
        }

        /**
         * Getters return the boxed value, null when unset, so a caller assigning one to a
         * primitive such as int or float gets a NullPointerException for an unset attribute.
         */
        public Integer getColor() {
            return color;
        }

        public Paint.Style getStyle() {
            return style;
        }

        public Boolean getAntiAlias() {
            return antiAlias;
        }

        public Float getStrokeWidth() {
            return strokeWidth;
        }

        public Float getTextSize() {
            return textSize;
        }

        public Paint.Cap getStrokeCap() {
            return strokeCap;
        }

        public Paint.Join getStrokeJoin() {
            return strokeJoin;
        }

        public Integer getDimensionPixelSize() {
            return dimensionPixelSize;
        }
    }
}
