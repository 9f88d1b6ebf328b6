/*
 * Typed getters over the Chat config module. Each one reads a single key through the ConfigReader
 * base: switches, service address and key, contact sources, colours, and the texts of sending,
 * login and dismiss dialogs.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

/**
 * Reads the Chat module. Without one, chat is not enabled and every text is null.
 */
public class ChatConfig extends ConfigReader {

    /**
     * Reads the module registered under the Chat feature type, so only one chat setup is read.
     */
    public ChatConfig() {
        super(PEConfigReader.getModule(Feature.Chat));
    }

    /**
     * The main switch for chat, read from the Enabled key with getBool.
     */
    public boolean isEnabled() {
        return getBool("Enabled");
    }

    /**
     * A list of feature names read from the ContactsFeatures key, unlike the single
     * MainContactsFeature.
     */
    public List<String> getContactsFeatures() {
        return getStringList("ContactsFeatures");
    }

    public String getMainContactsFeature() {
        return getString("MainContactsFeature");
    }

    /**
     * The key and the URL together address the chat service.
     */
    public String getChatServiceAppKey() {
        return getString("ChatServiceAppKey");
    }

    public String getChatServiceUrl() {
        return getString("ChatServiceUrl");
    }

    public String getTitle() {
        return getString("Title");
    }

    public String getTitleAnalytics() {
        return getString("TitleAnalytics");
    }

    public String getUnknownContactname() {
        return getString("UnknownContactname");
    }

    public String getContactsTitle() {
        return getString("ContactsTitle");
    }

    public boolean isListSearchEnabled() {
        return getBool("ListSearchEnabled");
    }

    /**
     * Reads whether chat may start without a logged-in user.
     */
    public boolean allowChatWithNotLoggedInUser() {
        return getBool("AllowChatWithNotLoggedInUser");
    }

    /**
     * Colours come back as int colour values. The error pair colours the error state.
     */
    public int getBackColor() {
        return getColor("BackColor");
    }

    public int getBackColorError() {
        return getColor("BackColorError");
    }

    public int getFontColorError() {
        return getColor("FontColorError");
    }

    /**
     * The text shown when a contact is not available.
     */
    public String getErrorContactNotAvailable() {
        return getString("ErrorContactNotAvailable");
    }

    /**
     * The texts for sending a message and for retrying or continuing after a send error.
     */
    public String getSendButton() {
        return getString("SendButton");
    }

    public String getSendTitle() {
        return getString("SendTitle");
    }

    public String getSendErrorBody() {
        return getString("SendErrorBody");
    }

    public String getSendingMessage() {
        return getString("SendingMessage");
    }

    public String getRepeatButton() {
        return getString("RepeatButton");
    }

    public String getContinueButton() {
        return getString("ContinueButton");
    }

    public String getChooseButton() {
        return getString("ChooseButton");
    }

    /**
     * The login dialog texts, one for each outcome: wrong password, no server, success and double
     * login.
     */
    public String getLoginTitle() {
        return getString("LoginTitle");
    }

    public String getLoginButton() {
        return getString("LoginButton");
    }

    public String getLoginExplainBody() {
        return getString("LoginExplainBody");
    }

    public String getLoginPwdBody() {
        return getString("LoginPwdBody");
    }

    public String getLoginPwdWrongBody() {
        return getString("LoginPwdWrongBody");
    }

    public String getLoginNoServerBody() {
        return getString("LoginNoServerBody");
    }

    public String getLoginSuccessBody() {
        return getString("LoginSuccessBody");
    }

    public String getLoginDoubleBody() {
        return getString("LoginDoubleBody");
    }

    /**
     * Progress texts, e.g. for a ProgressBarWithTextHandler while a login or logout runs.
     */
    public String getLoggingInMessage() {
        return getString("LoggingInMessage");
    }

    public String getLoggingOutMessage() {
        return getString("LoggingOutMessage");
    }

    /**
     * The dismiss dialog's title and body, then its success and error texts.
     */
    public String getDismissTitle() {
        return getString("DismissTitle");
    }

    public String getDismissBody() {
        return getString("DismissBody");
    }

    public String getDismissSuccessBody() {
        return getString("DismissSuccessBody");
    }

    public String getDismissErrorBody() {
        return getString("DismissErrorBody");
    }
}
