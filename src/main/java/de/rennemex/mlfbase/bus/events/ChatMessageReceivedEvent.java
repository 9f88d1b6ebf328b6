package de.rennemex.mlfbase.bus.events;

/**
 * Event for received chat messages
 */
public class ChatMessageReceivedEvent {
}
