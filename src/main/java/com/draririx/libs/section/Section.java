package com.draririx.libs.section;

import java.util.ArrayList;

/**
 * A section is its own item list, plus a header and a footer that may stay null.
 */
public class Section<SHeader, SItem, SFooter> extends ArrayList<SItem> {

    private static final long serialVersionUID = 4609454737980755824L;

    private SHeader sHeader;
    private SFooter sFooter;

    public Section() {
        super();
    }

    /**
     * The implicit super() call leaves the item list empty.
     */
    public Section(SHeader sHeader) {
        setHeader(sHeader);
    }

    public Section(SHeader sHeader, SFooter sFooter) {
        this(sHeader);
        setFooter(sFooter);
    }

    /**
     * @param sHeader the sHeader to set
     */
    public void setHeader(SHeader sHeader) {
        this.sHeader = sHeader;
    }

    /**
     * @param footer the sFooter to set
     */
    public void setFooter(SFooter footer) {
        this.sFooter = footer;
    }

    /**
     * @return the sHeader
     */
    public SHeader getHeader() {
        return sHeader;
    }

    /**
     * @return the sFooter
     */
    public SFooter getFooter() {
        return sFooter;
    }

}
