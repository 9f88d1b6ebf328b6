package de.rennemex.mlfbase.utility.ask_the_expert.interfaces;

public interface SwipeInterface {
    // Method(s) called when a swipe left is detected
    void onSwipeLeft();

    /**
     * Counterpart of onSwipeLeft for a swipe in the other direction.
     */
    void onSwipeRight();

    void onSwipeLongPress();
}
