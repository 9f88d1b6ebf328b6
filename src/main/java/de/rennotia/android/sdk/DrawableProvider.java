package de.rennotia.android.sdk;

import android.graphics.drawable.Drawable;

/**
 * Base class for all classes that provide drawable resources for views or other
 * parts of the UI.
 * 
 */
public abstract class DrawableProvider {

	boolean ready = false;

	abstract public Drawable getDrawable(int id);
	
	abstract public void setDrawable(Drawable drawable, int index);
	
}
