/*
 * Immutable holder for one page's content, built once with every value and read by the pager
 * adapter. The int fields are resource ids for the images and the description text, and the
 * strings are shown as given. Each NotInstalled flag decides whether that app's store button
 * appears on the page.
 */
package com.draririx.timeinthedark.model;

/**
 * One page of the other-apps dialog: a pro and a free app, each flagged when not installed.
 */
public class Pager {
    public final int mainImageDrawable;
    public final int descriptionString;
    public final int proIcon;
    public final int freeIcon;
    /**
     * True keeps the pro store button visible; false hides it.
     */
    public final boolean proNotInstalled;
    public final boolean freeNotInstalled;
    public final String freeTitle;
    public final String proTitle;
    public final String proPrice;
    public final String freePackage;
    public final String proPackage;

    public Pager(int mainImageDrawable, int descriptionString, int proIcon, int freeIcon, boolean proNotInstalled,
            boolean freeNotInstalled, String freeTitle, String proTitle, String proPrice, String freePackage,
            String proPackage) {
        this.mainImageDrawable = mainImageDrawable;
        this.descriptionString = descriptionString;
        this.proIcon = proIcon;
        this.freeIcon = freeIcon;
        this.proNotInstalled = proNotInstalled;
        this.freeNotInstalled = freeNotInstalled;
        this.freeTitle = freeTitle;
        this.proTitle = proTitle;
        this.proPrice = proPrice;
        this.freePackage = freePackage;
        this.proPackage = proPackage;
    }
}
