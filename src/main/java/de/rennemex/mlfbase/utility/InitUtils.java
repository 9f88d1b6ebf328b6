/*
 * After app start, tells CacheUtil that all modules have loaded. Then, only while the device is
 * online, it refreshes chat contacts and the dashboard and slide-in menu configurations.
 */
package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.chat.ChatServiceUtils;
import de.rennemex.mlfbase.utility.config.DashboardConfig;
import de.rennemex.mlfbase.utility.config.SlideInMenuConfig;

public class InitUtils {

    private ChatServiceUtils chatContactsServiceUtils;

    public InitUtils() {
        chatContactsServiceUtils = new ChatServiceUtils();
    }

    public void initAfterAppStart(){
        CacheUtil.onAllModulesLoadedComplete();

        // Offline, none of the refreshes run, and nothing retries them here.
        if (NetworkStateUtil.isOnline(App.getInstance().getApplicationContext())) {
            chatContactsServiceUtils.refreshContacts();
            DashboardConfig.refresh();
            SlideInMenuConfig.refresh();
        }
    }
}
