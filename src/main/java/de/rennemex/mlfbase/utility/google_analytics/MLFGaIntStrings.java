/*
 * Holds the German display texts that the app sends to analytics as event categories, actions and
 * labels, screen names and screen-name suffixes; GA.trackTime reads
 * MainMenuTimer_MainMenuVisibleCategory directly. Every field is public static and not final, so
 * any code can replace a value at runtime, and the next hit that reads it sends the new text. Many
 * fields share the same text: "Hauptmenü", "Öffnen", "Hinzufügen", " (Übersicht)" and " (Detail)"
 * each appear under several names. Changing one field therefore does not change the others, and
 * reports cannot tell those fields apart by text alone.
 */
package de.rennemex.mlfbase.utility.google_analytics;

/**
 * A class that includes static Strings for tracking interaction in the app.
 */
public class MLFGaIntStrings {

    /**
     * Feature type and screen name for the main menu. DashboardMenu_Category and
     * MainMenuTimer_MainMenuTimingVar below use the same text "Hauptmenü".
     */
    public static String MainMenuFeatureType =  "Hauptmenü";
    public static String MainMenuScreenName =  "Hauptmenü";
    /**
     * Category, action and title for opening the side menu ("Seitenmenü", "Öffnen").
     * Branches_Events_Menu_* repeats these three values.
     */
    public static String MainMenuEvent_MenuButtonPressed_Category = "Seitenmenü";
    public static String MainMenuEvent_MenuButtonPressed_Action = "Öffnen";
    public static String MainMenuEvent_MenuButtonPressed_Title = "Seitenmenü";
    /**
     * Access-control outcomes: accepted, rejected and wrong password, all under the category
     * "Zugangskontrolle".
     */
    public static String MainMenuEvent_AccessControl_Category = "Zugangskontrolle";
    public static String MainMenuEvent_AccessControl_Action_Yes = "Akzeptiert";
    public static String MainMenuEvent_AccessControl_Action_No = "Abgelehnt";
    public static String MainMenuEvent_AccessControl_Wrong_Password = "Falsches Passwort";
    public static String DashboardMenu_Category = "Hauptmenü";
    public static String DashboardMenu_Open_Action = "Öffnen";
    /**
     * Banner touch event. The flipper suffix that follows begins with a space and a bracket, like
     * every suffix in this class.
     */
    public static String MainMenuEvent_BannerPressed_Category = "Banner";
    public static String MainMenuEvent_BannerPressed_Action = "Touch";
    /**
     * Suffix fields begin with a space so they can be appended straight to a name. For example,
     * MainMenuScreenName + OverviewSuffix gives "Hauptmenü (Übersicht)".
     */
    public static String ViewFlipperBannerSuffix = " (Flipper)";
    /**
     * Splash-screen category, with the action for choosing "do not show again".
     */
    public static String MainMenuEvent_Splash_Category = "Splash";
    public static String MainMenuEvent_Splash_DoNotShowAction = "Nicht mehr anzeigen";
    /**
     * Passed by GA.trackTime as the category of every timing hit, whatever timing variable the
     * caller supplies.
     */
    public static String MainMenuTimer_MainMenuVisibleCategory = "Bildschirm";
    public static String MainMenuTimer_MainMenuTimingVar = "Hauptmenü";
    /**
     * Suffixes that mark PIN-code screens and protected advanced settings, plus the PIN entry
     * action and the invalid-value label.
     */
    public static String PasscodeSuffix = " (PIN-Code)";
    public static String SettingsAdvancedModeSuffix = " (Geschützt)";
    public static String PasscodeEntryAction =  "Eingeben";
    public static String PasscodeEntryInvalidValue = "Ungültiger Wert";
    /**
     * Category, actions and labels for switching analytics on or off in the settings.
     */
    public static String Settings_GoogleAnalyticsOnOffCategory = "Google Analytics";
    public static String Settings_GoogleAnalyticsOnOffSetOn = "Aktivieren";
    public static String Settings_GoogleAnalyticsOnOffSetOff =  "Deaktivieren";
    public static String Settings_GoogleAnalyticsOnLabel = "Google Analytics aktiviert";
    public static String Settings_GoogleAnalyticsOffLabel = "Google Analytics deaktiviert";
    /**
     * Kiosk labels begin with a space, so they read as a suffix after a name, for example a name
     * followed by " aktiviert".
     */
    public static String Settings_KioskModeOnLabel = " aktiviert";
    public static String Settings_KioskModeOffLabel = " deaktiviert";
    /**
     * Feature type and screen name of the legal-notice screen. Both have the same text.
     */
    public static String ImpressumFeatureType = "Impressum";
    public static String ImpressumScreenName = "Impressum";
    /**
     * Branch screen suffixes for the overview, detail, e-mail, feedback, phone, navigation and
     * homepage views.
     */
    public static String Branches_Events_ScreenSuffix = " (Übersicht)";
    public static String Branches_Details_ScreenSuffix = " (Detail)";
    public static String Branches_Email_ScreenSuffix = " (E-Mail)";
    public static String Branches_Feedback_ScreenSuffix = " (Honestly)";
    public static String Branches_CallPhone_ScreenSuffix = " (Telefon)";
    public static String Branches_Directions_ScreenSuffix = " (Navigation)";
    public static String Branches_Homepage_ScreenSuffix = " (Homepage)";
    /**
     * Branch events for opening the map, the store photo and the side menu. Every action here is
     * "Öffnen".
     */
    public static String Branches_Events_Map_Category =  "Karte";
    public static String Branches_Events_Map_Action = "Öffnen";
    public static String Branches_Events_Photo_Map_Category = "Marktfoto";
    public static String Branches_Events_Photo_Map_Action = "Öffnen";
    public static String Branches_Events_Menu_Category = "Seitenmenü";
    public static String Branches_Events_Menu_Action = "Öffnen";
    public static String Branches_Events_Menu_Label = "Seitenmenü";
    /**
     * Flyer overview and detail suffixes, with the same texts as the other overview and detail
     * suffixes.
     */
    public static String Flyer_Overview_ScreenSuffix = " (Übersicht)";
    public static String Flyer_Detail_ScreenSuffix = " (Detail)";
    /**
     * Article filter toggled on or off, article search category, and the article list's screen
     * suffixes.
     */
    public static String FilteredListArticle_Filter_Category = "Filter";
    public static String FilteredListArticle_Filter_Action_Activated = "Aktiviert";
    public static String FilteredListArticle_Filter_Action_Deactivated = "Deaktiviert";
    public static String FilteredListArticle_Search_Category = "Suche";
    public static String FilteredListArticle_Overview_ScreenSuffix = " (Übersicht)";
    public static String FilteredListArticle_Detail_ScreenSuffix = " (Detail)";
    /**
     * Network loading, and connection errors when there is no connection.
     */
    public static String NetworkCategory = "Netzwerk";
    public static String NetworkActionLoad = "Laden";
    public static String ErrorCategory = "Fehler";
    public static String ErrorActionConnect = "Verbinden";
    public static String ErrorNoConnection = "Keine Verbindung";
    /**
     * Remote notification category, with actions for registration success or failure, a received
     * message and a shown dialog.
     */
    public static String RemoteNotification_Event_Category = "Remote Notification";
    public static String RemoteNotification_Event_Action_RegistrationSucceeded = "Registrierung erfolgreich";
    public static String RemoteNotification_Event_Action_RegistrationFailed = "Registrierung fehlgeschlagen";
    public static String RemoteNotification_Event_Action_MessageRecieved = "Empfangen";
    public static String RemoteNotification_Event_Action_DialogShown = "Dialog";
    /**
     * Barcode scan event for poster screens, and suffixes for the overview, scan, browser and
     * detail views.
     */
    public static String BarcodePoster_Event_Scan_Category = "Barcode";
    public static String BarcodePoster_Event_Scan_Action = "Scannen";
    public static String BarcodePoster_ScreenSuffix = " (Übersicht)";
    public static String BarcodePoster_ScanSuffix = " (Scan)";
    public static String BarcodePoster_UrlScanSuffix = " (Browser)";
    public static String BarcodePosterDetail_ScreenSuffix = " (Detail)";
    /**
     * Suffixes for the indexed-list, grouped-table and indoor-navigation screens. The texts repeat
     * across screen types, so the base screen name is what tells the hits apart.
     */
    public static String IndexedListPosterScreenSuffix = " (Übersicht)";
    public static String IndexedListPosterDetailScreenSuffix = " (Detail)";
    public static String IndexedListDetailsScreenSuffix = " (Übersicht)";
    public static String GroupedTableDetailsScreenSuffix = " (Übersicht)";
    public static String IndexedListDetailsDetailScreenSuffix = " (Detail)";
    public static String GroupedTableDetailsDetailScreenSuffix = " (Detail)";
    public static String GroupedTableAppScreenSuffix = " (Übersicht)";
    public static String GroupedTableAppItemSuffix = " (App)";
    public static String GroupedTableWebScreenSuffix = " (Übersicht)";
    public static String GroupedTableWebItemSuffix = " (Web-App)";
    public static String IndoorNavigationListScreenSuffix = " (Übersicht)";
    public static String IndoorNavigationMapScreenSuffix = " (Karte)";
    public static String IndoorNavigationNaviScreenSuffix = " (Navigation)";
    public static String BranchesListScreenSuffix = " (Übersicht)";
    public static String BranchesMapScreenSuffix = " (Karte)";
    /**
     * Recipe texts for the grouped-table variant. RecipesEventsIngredients* and Recipes*Suffix
     * below repeat the same values for the plain recipe screens.
     */
    public static String GroupedTableRecipesEventsIngredientsAddAllAction = "Hinzufügen";
    public static String GroupedTableRecipesEventsIngredientsAddAllCategory = "Zutaten";
    public static String GroupedTableRecipesEventsIngredientsAddAllValue = "Alle";
    public static String GroupedTableRecipesSuffixShare =  " (E-Mail)";
    public static String GroupedTableRecipesEventsIngredientsAddIngredientCategory = "Zutaten";
    public static String GroupedTableRecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
    public static String GroupedTableRecipesScreenSuffix = " (Übersicht)";
    public static String GroupedTableRecipesPreparationSuffix = " (Zubereitung)";
    public static String GroupedTableRecipesIngredientsSuffix = " (Zutaten)";
    public static String RecipesScreenSuffix = " (Übersicht)";
    public static String RecipesPreparationSuffix = " (Zubereitung)";
    public static String RecipesIngredientsSuffix = " (Zutaten)";
    public static String RecipesEventsIngredientsAddAllAction = "Hinzufügen";
    public static String RecipesEventsIngredientsAddAllCategory = "Zutaten";
    public static String RecipesEventsIngredientsAddAllValue = "Alle";
    public static String RecipesSuffixShare =  " (E-Mail)";
    public static String RecipesEventsIngredientsAddIngredientCategory = "Zutaten";
    public static String RecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
    /**
     * Shopping-list actions: delete all or one, strike through, reactivate and change amount. It
     * also holds the loaded-items suffix " Einträge", which starts with a space so a count can
     * come before it, and the share, organize, scan and manual-edit screen suffixes.
     */
    public static String ShoppingListEventsDeleteAllAction = "Löschen";
    public static String ShoppingListEventsItemsLoadedSuffix = " Einträge";
    public static String ShoppingListEventsDeleteAllLabel = "Alle Einträge";
    public static String ShoppingListEventsStrikeThroughAction = "Durchstreichen";
    public static String ShoppingListEventsReactivateAction = "Reaktivieren";
    public static String ShoppingListEventsDeleteItemAction = "Löschen";
    public static String ShoppingListScreenShareEmailSuffix = " (E-Mail)";
    public static String ShoppingListScreenOrganizeSuffix = " (Organisieren)";
    public static String ShoppingListEventsItemIncreaseAmountAction = "Anzahl erhöhen";
    public static String ShoppingListEventsItemDecreaseAmountAction = "Anzahl verringern";
    public static String ShoppingListEventsScanBarcodeAddAction = "Hinzufügen";
    public static String ShoppingListScreenScanSuffix = " (Scan)";
    public static String ShoppingListScreenManualEditSuffix = " (Manuell)";
    public static String ShoppingListEventsManualEditEditAction = "Ändern";
    public static String ShoppingListEventsManualEditCreateAction = "Hinzufügen";
    public static String ShoppingListEventsScanBarcodeCategory = "Barcode";
    public static String ShoppingListEventsScanBarcodeAction = "Scannen";
    /**
     * Event-list screen suffixes and the calendar action. " eingetragen" starts with a space so it
     * can follow an item name. The MOTD fields below repeat these values one for one.
     */
    public static String EventsScreenSuffix = " (Übersicht)";
    public static String EventsScreenDetailSuffix = " (Detail)";
    public static String EventsScreenDetailTitleSuffix = " (Details)";
    public static String EventsScreenEmailSuffix = " (E-Mail)";
    public static String EventsScreenDetailEmailSuffix = " (E-Mail)";
    public static String EventsScreenDetailHomepageSuffix =  " (Homepage)";
    public static String EventsScreenDetailEventsCalendarAction = "Eintragen";
    public static String EventsScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";
    public static String MOTDScreenSuffix = " (Übersicht)";
    public static String MOTDScreenDetailSuffix = " (Detail)";
    public static String MOTDScreenDetailTitleSuffix = " (Details)";
    public static String MOTDScreenEmailSuffix =  " (E-Mail)";
    public static String MOTDScreenDetailEmailSuffix = " (E-Mail)";
    public static String MOTDScreenDetailHomepageSuffix = " (Homepage)";
    public static String MOTDScreenDetailEventsCalendarAction = "Eintragen";
    public static String MOTDScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";
    /**
     * Offer overview suffix and add/remove actions, followed by the article detail suffixes and
     * the add, remove and print actions with print success or failure.
     */
    public static String Offers_Events_ScreenSuffix = " (Übersicht)";
    public static String Offers_Events_Add = "Hinzufügen";
    public static String Offers_Events_Remove = "Entfernen";
    public static String RecipesEmailSuffix = " (E-Mail)";
    public static String OffersScreenSuffix = " (Übersicht)";
    public static String ArticleDetail_Detail_ScreenSuffix =  " (Detail)";
    public static String ArticleDetail_Email_ScreenSuffix = " (E-Mail)";
    public static String FilteredListArticle_Event_Action_Add = "Hinzufügen";
    public static String FilteredListArticle_Event_Action_Remove = "Entfernen";
    public static String FilteredListArticle_Event_Action_Print = "Drucken";
    public static String FilteredListArticle_Event_Action_Print_Succeeded = "Erfolgreich";
    public static String FilteredListArticle_Event_Action_Print_Failed =  "Fehlgeschlagen";
    public static String Settings_KioskModeOnOffCategory = "";
    /**
     * Name of the shopping list as sent to analytics.
     */
    public static String ShoppingListName = "Einkaufszettel";
    /**
     * Treasure-hunt labels for a missing prerequisite (no BLE, Bluetooth off, location off, no
     * articles) and actions for initializing, loading and finding items.
     */
    public static String TreasureHunt_Ble_Not_Supported_Label = "Kein BLE";
    public static String TreasureHunt_Bluetooth_Off_Label = "Bluetooth ausgeschaltet";
    public static String TreasureHunt_Location_Off_Label = "Standorterkennung ausgeschaltet";
    public static String TreasureHunt_NoArticles_Label = "Keine Artikel";
    public static String TreasureHunt_Initialize_Action = "Initialisieren";
    public static String TreasureHunt_AllFound_Action = "Alle gefunden";
    public static String TreasureHunt_Found_Action = "Gefunden";
    public static String TreasureHunt_Load_Action = "Laden";
    public static String ModuleOpen_Action = "Öffnen";

    /**
     * Beacon category, with actions for a received message, approach at immediate, near and far
     * range, and entering or leaving a region.
     */
    public static String BeaconNotification_Event_Category = "Beacons";
    public static String BeaconNotification_Event_Action_MessageRecieved = "Nachricht empfangen";
    public static String BeaconNotification_Event_Action_Immediately = "Beacon angenähert (Unmittelbar)";
    public static String BeaconNotification_Event_Action_Near = "Beacon angenähert (Nah)";
    public static String BeaconNotification_Event_Action_Far = "Beacon angenähert (Fern)";
    public static String BeaconNotification_Event_Action_Region_In = "Region betreten";
    public static String BeaconNotification_Event_Action_Region_Out = "Region verlassen";


    /**
     * Local notification category and its received action.
     */
    public static String LocalNotification_Event_Category_LocalNotification = "Local Notification";
    public static String LocalNotification_Event_Action_Received = "Empfangen";


    /**
     * Feature type and screen name of the licenses screen. Both have the same text.
     */
    public static String LicenseFeatureType =  "Lizenzen";
    public static String LicenseScreenName = "Lizenzen";
    
    /**
     * Chat screen suffixes, login and logout and message actions, and the result labels attached
     * to those actions.
     */
    public static String ChatOverviewScreenSuffix = " (Übersicht)";
    public static String ChatContactsScreenSuffix = " (Kontakte)";
    public static String ChatDetailScreenSuffix = " (Detail)";

    public static String ChatLogInAction = "Anmeldung";
    public static String ChatLogOutAction = "Abmeldung";
    public static String ChatSendMessageAction = "Nachricht senden";
    public static String ChatReceiveMessageAction = "Nachricht empfangen";

    public static String ChatErrorLabel = "Fehlgeschlagen";
    public static String ChatSuccessLabel = "Erfolgreich";
    public static String ChatExplationLabel = "Erklärung";
    public static String ChatInputPasswordLabel = "Passworteingabe";
    public static String ChatSendMessageNotPossibleLabel = "Nicht möglich";
    public static String ChatSendMessageAgainLabel = "Wiederholen";
    public static String ChatWrongPassLabel = "Falsches Passwort";
    public static String ChatHasOtherDeviceLabel = "Auf merheren Geräten";
	public static String ChatWrongMessageLabel = "Ungültige Nachricht";
    
    /**
     * General labels and suffixes, plus the send action and not-possible label for asking an
     * expert. AgainLabel and AskTheExpertNotPossibleLabel have the same values as the chat labels
     * above.
     */
    public static String SuccessfulLabel = "Erfolgreich";
    public static String OverviewSuffix = " (Übersicht)";
    public static String DetailsSuffix = " (Details)";
    public static String AgainLabel = "Wiederholen";
    public static String AskTheExpertSendMessageAction = "Nachricht senden";
    public static String AskTheExpertNotPossibleLabel = "Nicht möglich";
	/**
	 * Action text "Suche", the same as FilteredListArticle_Search_Category, which is a category
	 * field.
	 */
	public static String SearchTermAction = "Suche";
}
