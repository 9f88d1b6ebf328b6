package de.rennemex.mlfbase.utility.config;

/**
 * Fixed settings of the app.
 */
public class Settings {

    /**
     * Edge length in pixels of the square list thumbnails requested from the image service.
     */
    public static int THUMBNAIL_SIZE = 150;
}
