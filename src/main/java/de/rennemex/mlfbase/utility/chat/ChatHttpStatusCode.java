/*
 * Classifies chat server response codes: 200 or 201 is success, 920 through 930 inclusive is
 * error, and anything else is neither.
 */
package de.rennemex.mlfbase.utility.chat;

public class ChatHttpStatusCode {

    public static boolean isSuccess(int code) {
        return  code == 200 || code == 201;
    }

    public static boolean isError(int code) {
        return (code >= 920 && code <= 930);
    }

}
