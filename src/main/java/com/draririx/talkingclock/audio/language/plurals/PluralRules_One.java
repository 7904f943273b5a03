/*
 * Plural rules with two forms, where only the count 1 selects the one text and every other count
 * selects other.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_One extends PluralRules {

    private static final PluralRules_One pluralRules_One = new PluralRules_One();

    public static Plurals createPlurals(final String one, final String other) {
        final Plurals plurals = new Plurals(pluralRules_One);
        plurals.addRule(2, one);
        plurals.addRule(0, other);
        return plurals;
    }

    /**
     * English Night Plurals
     * one - i = 1 and v = 0 @integer 1
     * other - others
     */
    @Override
    public int quantityForNumber(final int n) {
        // For example, n=1 returns 2 (the one text), while n=0 and n=21 both return 0.
        return n == 1 ? 2 : 0;
    }
}
