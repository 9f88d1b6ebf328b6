/*
 * Tag names for items, where Default doubles as the fallback: fromString returns it for null or
 * unmatched text, and equalsName, unlike Action's, ignores case.
 */
package de.rennemex.mlfbase.utility.ask_the_expert.enums;

public enum Tag {

    Default (""),
    Marked ("marked"),
    Archived ("archived");

    private final String name;

    Tag(String text) {
        this.name = text;
    }

    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : name.equalsIgnoreCase(otherName);
    }

    public static Tag fromString(String text) {
        for (Tag b : Tag.values()) {
            if (b.name.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return Tag.Default;
    }

    public String toString() {
        return this.name;
    }
}
