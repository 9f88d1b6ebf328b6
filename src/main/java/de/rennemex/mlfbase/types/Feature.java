/*
 * Lists the feature keys. AppRouter switches on these values to pick an activity. CacheUtil
 * matches cached rows against them as the feature type.
 */
package de.rennemex.mlfbase.types;

public enum Feature {

    //common
    App, Settings, FilteredList_Article, Offers, Honestly, SubMenu, Lens ,

    //customize
    GroupedTable_App, Branches, Events, MealOfTheDay, Recipes, ShoppingList, Barcode_Poster, Flyer,IndexedList_Poster, IndexedList_Details, GroupedTable_Recipe, GroupedTable_Details, Beacons,
    WebApp, GroupedTable_Web, GoogleAnalytics, Kiosk, ArticleDetail, User, Branch, Dashboard, LegalNotice, Email, TreasureHunt, Chat, Contacts, IndoorNavigation, SlideInMenu, AskTheExpert, AskTheExpertDashboard
}
