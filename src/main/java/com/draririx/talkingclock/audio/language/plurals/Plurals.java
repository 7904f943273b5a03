/*
 * Holds one text per plural quantity code, together with the PluralRules that maps a number to one
 * of those codes.
 */
package com.draririx.talkingclock.audio.language.plurals;

import android.util.SparseArray;

public class Plurals {
    private final SparseArray<String> pluralsMap = new SparseArray<String>();
    private final PluralRules pluralRules;

    public Plurals(PluralRules pluralRules) {
        this.pluralRules = pluralRules;
    }

    public PluralRules getPluralRules() {
        return pluralRules;
    }

    public void addRule(final int quantity, final String text) {
        pluralsMap.put(quantity, text);
    }

    public String getStringForQuantity(final int quantity) {
        // A repeated addRule for the same code replaces the earlier text, and SparseArray.get
        // returns null for a code that was never added.
        return pluralsMap.get(quantity);
    }
}
