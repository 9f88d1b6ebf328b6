/*
 * Event carrying one ImageLoadTypeEvent value, set in the constructor, telling receivers which
 * kind of batch finished loading.
 */
package de.rennemex.mlfbase.bus.events;

public class ImagesBatchLoadCompleteEvent {

    ImageLoadTypeEvent event;
    public ImagesBatchLoadCompleteEvent(ImageLoadTypeEvent event) {
        this.event = event;
    }
    public ImageLoadTypeEvent getEvent(){
        return this.event;
    }

    public enum ImageLoadTypeEvent{
        None,
        TreasureHunt,
    }
}
