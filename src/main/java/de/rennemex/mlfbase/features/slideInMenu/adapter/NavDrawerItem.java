package de.rennemex.mlfbase.features.slideInMenu.adapter;

/**
 * One row of the slide-in menu: the module's config name, which is opened, and its title, which is
 * shown.
 */
public class NavDrawerItem {

    private String name;
    private String title;

    public NavDrawerItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
