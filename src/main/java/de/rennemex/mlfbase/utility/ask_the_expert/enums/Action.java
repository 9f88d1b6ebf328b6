/*
 * Maps action names to constants: fromString matches case-insensitively and falls back to None for
 * null or unknown text, while equalsName compares case-sensitively and rejects null.
 */
package de.rennemex.mlfbase.utility.ask_the_expert.enums;

public enum Action {

    None ("none"),
    Insert ("insert"),
    Delete ("delete"),
    Tag ("tag");

    private final String name;

    Action(String text) {
        this.name = text;
    }

    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }

    public static Action fromString(String text) {
        for (Action b : Action.values()) {
            if (b.name.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return Action.None;
    }
}
