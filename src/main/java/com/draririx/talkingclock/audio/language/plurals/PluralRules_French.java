package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_French extends PluralRules {

    public static final PluralRules_French pluralRules_French = new PluralRules_French();

    public static Plurals createPlurals(final String one, final String other) {
        final Plurals plurals = new Plurals(pluralRules_French);
        plurals.addRule(2, one);
        plurals.addRule(0, other);
        return plurals;
    }

    /**
     * French Night Plurals
     * one → i = 0,1
     * other → everything else
     *
     * @param n e.g. number of day/hours/min etc.
     * @return quantity
     */
    @Override
    public int quantityForNumber(final int n) {
        // Both 0 and 1 take the one text (2). Every other number, negatives included, gets other
        // (0).
        if (n == 0 || n == 1) return 2;
        return 0;
    }
}
