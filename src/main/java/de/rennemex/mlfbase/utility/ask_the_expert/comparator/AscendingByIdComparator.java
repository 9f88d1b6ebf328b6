/*
 * Sorts chat messages by their numeric id in ascending order.
 */
package de.rennemex.mlfbase.utility.ask_the_expert.comparator;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;

import java.util.Comparator;

/**
 * Orders messages by id, lowest (oldest) first.
 */
public class AscendingByIdComparator implements Comparator<ChatMessage> {

    @Override
    public int compare(ChatMessage first, ChatMessage second) {
        // Integer.compare avoids the overflow that subtracting ids far apart in sign could cause,
        // e.g. a very large id minus a very negative one.
        return Integer.compare(first.getID(), second.getID());
    }
}
