/*
 * Manages local chat data: a lazily built chat config, an in-memory contact map built from cached
 * contact features, and a table of chat messages reached through a static DAO. The contact helpers
 * are static. The message methods are instance methods that use the DAO, which only the
 * constructor sets up, so construct a ChatUtil before calling them. Messages are stored as
 * ChatModel rows and turned back into ChatMessage objects. Unread queries look only at incoming
 * rows (IsMe false).
 */
package de.rennemex.mlfbase.utility.chat;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ChatModel;
import de.rennemex.mlfbase.ChatModelDao;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatUtil {

    /**
     * Shared by all instances; null until the first ChatUtil is constructed.
     */
    private static ChatModelDao chatModelDao;
    /**
     * Values are lowercased before the lookup, so "True", "JA" or "1" all count as active.
     */
    public static final List<String> CHAT_ACTIVE_LIST = Arrays.asList("true", "ja", "1");

    /**
     * 90 days, i.e. 7,776,000,000 ms.
     */
    private static final long _LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(90);

    private static ChatConfig chatConfig;
    /**
     * Creates a default ChatConfig when none is set; after setChatConfig(null) the next call
     * creates a new default.
     */
    public static synchronized ChatConfig getChatConfig() {
        if(chatConfig == null) {
            chatConfig = new ChatConfig();
        }
        return chatConfig;
    }
    public static synchronized void setChatConfig(ChatConfig chtConfig) {
        chatConfig = chtConfig;
    }

    public static HashMap<String,SingleContact> contacts = new HashMap<>();
    public static  synchronized HashMap<String,SingleContact> getContacts() {
        // An empty map triggers a reload from the feature cache, so after removeAllCache resets it
        // the next call rebuilds it; with no cached contacts the reload repeats on every call.
        if(contacts.isEmpty()) loadChatContactsFromCache();
        return contacts;
    }
    public static synchronized void setContacts(HashMap<String,SingleContact> contacts) {
        ChatUtil.contacts = contacts;
    }


    public ChatUtil() {
        intChatModelDao();
    }

    private static void intChatModelDao() {
        if (chatModelDao == null)
            chatModelDao = App.getInstance().daoSession.getChatModelDao();
    }

    /**
     * Concatenates the contacts of every configured contacts feature. Returns null only when the
     * config lists no features, because the per-feature overload never returns null; the first
     * array is reused and the rest are appended to it.
     */
    public static JsonArray getChatContacts(boolean onlyActive) {
        JsonArray items = null;
        for(String thisfeatureName : getChatConfig().getContactsFeatures()) {
            JsonArray temp = getChatContacts(thisfeatureName,onlyActive);
            if(temp != null) {
                if(items == null) {
                    items = temp; // first items
                } else {
                    items.addAll(temp);
                }
            }
        }
        return items;
    }

    /**
     * With onlyActive, keeps only objects whose chat-enabled field, named by ContactsConfig, is in
     * CHAT_ACTIVE_LIST, and drops objects without that field. A missing feature gives an empty
     * array; an error logs and returns what was collected so far.
     */
    public static JsonArray getChatContacts(String contactFeatureName, boolean onlyActive) {
        JsonArray items = new JsonArray();

        try {
            JsonArray array = CacheUtil.getFeatureOrNull(Feature.Contacts, contactFeatureName);
            if (array != null) {
                ContactsConfig conf = new ContactsConfig(contactFeatureName);
                String enabledField =conf.getChatEnabledField();
                for (JsonElement element : array) {
                    JsonObject item = element.getAsJsonObject();

                    if (!onlyActive) {
                        items.add(item);
                    } else {
                        if (item.has(enabledField)) {
                            if (CHAT_ACTIVE_LIST.contains(item.get(enabledField).getAsString().toLowerCase()))
                                items.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }

        return items;
    }

    public static boolean isChatExpired() {
        // A modified date of 0 means it was never set and is never expired; one set 91 days ago is
        // past the 90-day lifetime and counts as expired.
        long modifiedDate = ChatPrefs.getInstance().getModifiedDate();
        return modifiedDate != 0 && System.currentTimeMillis()-modifiedDate > _LIFETIME_MILLIS;
    }

    /**
     * Rebuilds the contact map from every configured contacts feature, but only when chat is
     * enabled; otherwise the current map is kept.
     */
    public static void loadChatContactsFromCache() {

        ChatConfig chat = getChatConfig();
        if (chat.isEnabled()) {
            HashMap<String,SingleContact> allContacts = new HashMap<>();
            try {
                for (String contactsFeature : chat.getContactsFeatures()) {
                    JsonArray array = CacheUtil.getFeatureOrNull(Feature.Contacts, contactsFeature);
                    if (array != null) {
                        ContactsConfig conf = new ContactsConfig(contactsFeature);
                        for (JsonElement element : array) {
                            JsonObject item = element.getAsJsonObject();
                            // Keyed by ArticleNumber, which also becomes the userId; the first
                            // feature listing a number wins and later duplicates are skipped.
                            if (!allContacts.containsKey(item.get("ArticleNumber").getAsString())) {
                                String name = item.get(conf.getItemTextField()).getAsString();
                                // An empty display name falls back to the configured
                                // unknown-contact name.
                                if(TextUtils.isEmpty(name)) name = chat.getUnknownContactname();
                                allContacts.put(item.get("ArticleNumber").getAsString()
                                        ,new SingleContact(contactsFeature,item.get("ArticleNumber").getAsString(),
                                                name));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.LogError(e.getMessage());
            }
            // Runs even after an exception, so a failure midway publishes the contacts read up to
            // that point.
            ChatUtil.setContacts(allContacts);
        }
    }

    /**
     * Keeps the newest message per partner: rows come newest first, so the first seen for each
     * partner wins. Example: A 10:05, B 10:03, A 10:01 gives A 10:05 and B 10:03.
     */
    public List<ChatMessage> getGroupedMessages() {
        List<ChatMessage> filteredValues = new ArrayList<>();
        List<String> filteredSenderIDs = new ArrayList<>();

        List<ChatMessage> messages = getAllFromCache(false,"");
        for (ChatMessage val : messages) {

            if (!filteredSenderIDs.contains(val.getPartnerId())) {
                filteredValues.add(val);
                filteredSenderIDs.add(val.getPartnerId());
            }
        }

        return filteredValues;
    }

    /**
     * Loads all incoming unread rows and returns the list size; 0 on error.
     */
    public int getUnreadMessagesCount() {
        int i = 0;
        try {
            i = chatModelDao.queryBuilder().
                    where(ChatModelDao.Properties.IsMe.eq(false)).
                    where(ChatModelDao.Properties.IsUnread.eq(true)).
                    list().size();
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
        return i;
    }

    /**
     * Maps each partnerId to its count of incoming unread messages; partners with none get no
     * entry.
     */
    public HashMap<String, Integer> getUnreadMessages() {
        HashMap<String, Integer> hashMap = new HashMap<>();
        try {
            List<ChatModel> models =  chatModelDao.queryBuilder().
                    where(ChatModelDao.Properties.IsMe.eq(false)).
                    where(ChatModelDao.Properties.IsUnread.eq(true)).
                    list();
            for(ChatModel m : models) {
                if (hashMap.containsKey(m.getPartnerId())) {
                    hashMap.put(m.getPartnerId(), hashMap.get(m.getPartnerId()) + 1);
                } else {
                    hashMap.put(m.getPartnerId(), 1);
                }
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
        return hashMap;
    }

    /**
     * Marks every incoming unread message from one partner as read, writing each row back one by
     * one.
     */
    public void updateUnreadMessages(String partnerId) {
        try {
            List<ChatModel> models =  chatModelDao.queryBuilder().
                    where(ChatModelDao.Properties.PartnerId.eq(partnerId)).
                    where(ChatModelDao.Properties.IsMe.eq(false)).
                    where(ChatModelDao.Properties.IsUnread.eq(true)).
                    list();
            for(ChatModel m : models) {
                m.setIsUnread(false);
                chatModelDao.update(m);
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Same as updateUnreadMessages, but selects by message id instead of partner.
     */
    public void updateUnreadMessage(int messageId) {
        try {
            List<ChatModel> models =  chatModelDao.queryBuilder().
                    where(ChatModelDao.Properties.MessageId.eq(messageId)).
                    where(ChatModelDao.Properties.IsMe.eq(false)).
                    where(ChatModelDao.Properties.IsUnread.eq(true)).
                    list();
            for(ChatModel m : models) {
                m.setIsUnread(false);
                chatModelDao.update(m);
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Deletes every stored message row and empties the contact map; the next getContacts call
     * reloads contacts from the feature cache.
     */
    public void removeAllCache() {
        try {
            chatModelDao.loadAll().clear();
            chatModelDao.deleteAll();
            contacts = new HashMap<>();
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Inserts only messages whose id is not among those stored before the loop. Returns false for
     * null or empty input or when an insert fails, and inserts made earlier in the call stay.
     * Returns true once the loop ends, even if nothing was new.
     */
    public boolean addToCache(List<ChatMessage> messages) {
        boolean r = false;
        if(messages == null || messages.isEmpty()) return r;
        List<ChatModel> models = chatModelDao.queryBuilder().list();
        List<Integer> messageIds = new ArrayList<>();
        try {
            for(ChatModel m : models) {
                messageIds.add(m.getMessageId());
            }
        } catch (Exception e) {
        }
        try {
            for(ChatMessage msg : messages) {
                if(!messageIds.contains(msg.getID())) {
                    ChatModel chatModel = getChatModel(msg);
                    chatModelDao.insert(chatModel);
                }
            }
            r = true;
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
        return r;
    }

    /**
     * Inserts with no duplicate check; a null message or one with id 0 is ignored.
     */
    public  void addToCache(ChatMessage message) {
        if(message == null || message.getID() == 0) return;
        try {
            ChatModel chatModel = getChatModel(message);
            chatModelDao.insert(chatModel);
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    @NonNull
    private static ChatModel getChatModel(ChatMessage msg) {
        ChatModel chatModel = new ChatModel();

        chatModel.setIsMe(msg.isMe());
        chatModel.setMessageId(msg.getID());
        chatModel.setMessage(msg.getMessage());
        chatModel.setPartnerId(msg.getPartnerId());
        chatModel.setIsUnread(msg.isUnread());
        // Stored as epoch milliseconds; getAllFromCache maps 0 back to ChatMessage.INIT_DATE.
        chatModel.setCreated(msg.getCreated().getTime());
        return chatModel;
    }

    /**
     * Orders messages by creation time, ascending or descending. An empty partnerId returns every
     * partner's messages; otherwise all rows are loaded and other partners are filtered out in
     * memory.
     */
    public List<ChatMessage> getAllFromCache(boolean isAsc, String partnerId) {
        boolean shouldCheck = !TextUtils.isEmpty(partnerId);
        List<ChatMessage> list = new ArrayList<>();
        try {
            List<ChatModel> models;
            if (isAsc)
                models =  chatModelDao.queryBuilder().
                        orderAsc(ChatModelDao.Properties.Created).
                        list();
            else {
                models =  chatModelDao.queryBuilder().
                        orderDesc(ChatModelDao.Properties.Created).
                        list();
            }
            for(ChatModel m : models) {
                if(shouldCheck && !m.getPartnerId().equals(partnerId)) continue;
                Date date = m.getCreated() == 0 ? ChatMessage.INIT_DATE : new Date(m.getCreated());
                list.add(ChatMessage.create(m.getIsMe(),m.getMessageId(), m.getMessage(), date, m.getPartnerId(), m.getIsUnread()));
            }

        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
        return list;
    }

}
