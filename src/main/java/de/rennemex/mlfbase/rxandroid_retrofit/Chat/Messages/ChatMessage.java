/*
 * Client-side model of one chat message, built from several server response shapes by static
 * mappers. mapOther marks a message as received and unread, with the sender as partner. mapMy
 * marks it as sent and read, with the receiver as partner. mapGet fills only id, text, observer,
 * date and tag. Server timestamps go through mapDate and the shared SDF pattern, and
 * getDateFormatted turns the creation date into a display string.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import android.text.TextUtils;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.utility.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessage {

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    protected String  partnerId;
    protected boolean isMe;
    /**
     * Starts at INIT_DATE rather than null, so a message built without a date still formats.
     */
    protected Date    created = INIT_DATE;
    protected int     iD;
    protected String  message;
    protected String  observerId;
    protected String  tag;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    protected boolean isUnread;

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getID() {
        return iD;
    }

    /**
     * Takes an Integer that is unboxed on assignment, so a null id throws a NullPointerException.
     */
    public void setID(Integer ID) {
        iD = ID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObserverId() {
        return observerId;
    }

    public void setObserverId(String observerId) {
        this.observerId = observerId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    /**
     * Built with the deprecated year-month-day constructor, whose year counts from 1900 and month
     * from 0. mapDate returns this shared instance for empty timestamps, so it marks a message
     * that had no server date.
     */
    public final static Date INIT_DATE = new Date(0,0,1);
    /**
     * Parses server timestamps as date, a literal T, time with milliseconds, then a time-zone
     * designator. Input that does not match makes mapDate throw a ParseException.
     */
    public final static  SimpleDateFormat SDF        = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
    public final static  SimpleDateFormat sdfDate    = new SimpleDateFormat("dd.MM.yyyy");
    public final static  SimpleDateFormat sdfTime    = new SimpleDateFormat("HH:mm");


    public String getDateFormatted(){
        if(created == null){
            return "";
        }
        // The same calendar day is detected by comparing both dates as dd.MM.yyyy strings in the
        // default time zone. A message from today at 09:30 shows 09:30, while one from any earlier
        // day shows its date.
        SimpleDateFormat sdf = (sdfDate.format(created).equals(sdfDate.format(new Date()))) ? sdfTime : sdfDate;
        return sdf.format(created);
    }

    /**
     * Throws a ParseException when the created string is non-empty but does not match SDF.
     */
    public static ChatMessage mapOther(Message value) throws ParseException {
        ChatMessage msg = new ChatMessage();
        msg.setMe(false);
        msg.setID(value.getId());
        msg.setMessage(value.getMessage());
        msg.setCreated(mapDate(value.getCreated()));

        msg.setPartnerId(value.getSenderId());
        msg.setTag(StringUtils.emptyIfNull(value.getTag()));
        msg.setUnread(true);
        return msg;
    }

    /**
     * isMe and isUnread keep their default of false and partnerId stays null; the receiver id goes
     * into observerId instead.
     */
    public static ChatMessage mapGet(GetMessage value) throws ParseException {
        ChatMessage msg = new ChatMessage();

        msg.setID(value.getId());
        msg.setMessage(value.getMessage());
        msg.setObserverId(value.getReceiverId());
        msg.setCreated(mapDate(value.getCreated()));
        msg.setTag(StringUtils.emptyIfNull(value.getTag()));
        return msg;
    }

    /**
     * A null list gives an empty list. Because the try surrounds the whole loop, the first message
     * that fails to map ends it, and the result keeps only the messages mapped before. For
     * example, a parse failure on the third of five items returns two.
     */
    public static List<ChatMessage> mapOthers(List<Message> values){
        List<ChatMessage> list = new ArrayList<>();
        Message msg;
        if(values != null){
            try {
                for(int i =0; i<values.size();i++){
                    msg = values.get(i);
                    list.add(mapOther(msg));
                }
            } catch(Exception ex){}
        }
return  list;
    }

    /**
     * No tag is mapped for sent messages, so tag stays null, while mapOther and mapGet pass the
     * tag through StringUtils.emptyIfNull.
     */
    public static ChatMessage mapMy(de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message value) throws ParseException {
        ChatMessage msg = new ChatMessage();
        msg.setMe(true);
        msg.setID(value.getId());
        msg.setMessage(value.getMessage());
        msg.setCreated(mapDate(value.getCreated()));

        msg.setPartnerId(value.getReceiverId());

        msg.setPartnerId(value.getReceiverId());
        msg.setUnread(false);
        return msg;
    }

    /**
     * Same stopping rule as mapOthers: a null list yields an empty list, and the first failing
     * item ends the loop.
     */
    public static List<ChatMessage> mapMy(List<de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message> values){
        List<ChatMessage> list = new ArrayList<>();
        de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message msg;
        if(values != null){
            try {
                for(int i =0; i<values.size();i++){
                    msg = values.get(i);
                    list.add(mapMy(msg));
                }
            } catch(Exception ex) {}
        }
        return  list;
    }

    /**
     * Builds a message from local values without parsing, leaving observerId and tag unset.
     * created is stored as given, so a null date makes getDateFormatted return an empty string.
     */
    public static ChatMessage create(boolean isMe, int id, String message, Date created, String partnerId,
                                     boolean isUnread){
        ChatMessage msg = new ChatMessage();

        msg.setMe(isMe);
        msg.setID(id);
        msg.setMessage(message);
        msg.setCreated(created);
        msg.setPartnerId(partnerId);
        msg.setUnread(isUnread);
        return msg;
    }

    public static Date mapDate(String date) throws ParseException {
        // TextUtils.isEmpty treats null and the empty string alike, so both yield INIT_DATE.
        return TextUtils.isEmpty(date) ? INIT_DATE : SDF.parse(date);
    }
}
