package de.rennemex.mlfbase.bus.events;

/**
 * Event for shopping_list item change
 */
public class ShoppingListChangeEvent {
    /**
     * Carries no data; the event type alone signals the change.
     */
    public ShoppingListChangeEvent() {

    }
}
