/*
 * Event holding one URL, set in the constructor and read back via getUrl.
 */
package de.rennemex.mlfbase.bus.events;

public class ImageLoadCompleteEvent {

    private String url;
    public ImageLoadCompleteEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
