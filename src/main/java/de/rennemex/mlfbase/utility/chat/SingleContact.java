/*
 * Holds one chat contact: the feature it came from, its user id and its display name. Equality,
 * hashing and compareTo all use only userId, so two contacts with the same id from different
 * features are equal.
 */
package de.rennemex.mlfbase.utility.chat;

public class SingleContact {

    private String featureName;
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getUserName() {
        return userName;
    }

    public SingleContact(String featureName,String userId,String userName) {
        this.featureName = featureName;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public String toString() {
        return String.format("userId: %s, userName: %s",userId,userName);
    }

    /**
     * Not an override of Comparable; a non-SingleContact argument makes the cast throw
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        return this.userId.compareTo(((SingleContact)obj).getUserId());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SingleContact)) {
            return false;
        }
        return this.userId.equals(((SingleContact) obj).getUserId());
    }

    @Override
    public int hashCode() {
        return this.userId.hashCode();
    }


}
