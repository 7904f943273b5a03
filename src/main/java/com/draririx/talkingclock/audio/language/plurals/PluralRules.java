package com.draririx.talkingclock.audio.language.plurals;

/**
 * Picks the quantity code (0, 2, 8, 16) of a number, whose text the Plurals hold.
 */
public abstract class PluralRules {

    public abstract int quantityForNumber(int n);

    public String getString(final Plurals plurals, final int number) {
        return plurals.getStringForQuantity(quantityForNumber(number));
    }
}
