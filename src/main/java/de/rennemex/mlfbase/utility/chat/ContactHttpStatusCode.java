/*
 * Names the contact service response codes. Several names share one value, so a code alone cannot
 * tell them apart; for example, 200 means IsAvailable, Exists, Refreshed and Dismissed alike.
 */
package de.rennemex.mlfbase.utility.chat;

public class ContactHttpStatusCode extends ChatHttpStatusCode {
    public static final int IsAvailable = 200;
    public static final int Created = 201;
    public static final int Relocated = 201;
    public static final int Exists = 200;
    public static final int Refreshed = 200;
    public static final int Dismissed = 200;
    /**
     * 920, 921, 922 and 930 fall in isError's 920 to 930 range and make ChatServiceUtils.update
     * log the user out; 900 to 903 and 999 are in neither range.
     */
    public static final int UserLocked = 920;
    public static final int NotAvailable = 920;
    public static final int UpdatedUserLoggedOut = 920;
    public static final int UpdatedUserLocked = 921;
    public static final int UserHasOtherDeviceId = 922;
    public static final int UserIdAndAppNotExists = 930;

    public static final int AppNameInvalid = 900;
    public static final int UserIdInvalid = 901;
    public static final int DeviceIdInvalid = 902;
    public static final int DeviceTokenInvalid = 903;
    public static final int Others = 999;

}
