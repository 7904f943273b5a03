package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_Polish extends PluralRules {

    public static final PluralRules_Polish pluralRules_Polish = new PluralRules_Polish();

    /**
     * Key 2 is one, 8 is few and 0 is other. Polish has no separate many key here.
     */
    public static Plurals createPlurals(final String one, final String few, final String other) {
        final Plurals plurals = new Plurals(pluralRules_Polish);
        plurals.addRule(2, one);
        plurals.addRule(8, few);
        plurals.addRule(0, other);
        return plurals;
    }

    /**
     * Polish Night Plurals
     * one → i = 1 and v = 0 ; @integer 1
     * few → v = 0 and i % 10 = 2..4 and i % 100 != 12..14 ; @integer 2~4, 22~24, 32~34, ...
     * other → everything else
     *
     * @param n e.g. number of day/hours/min etc.
     * @return quantity
     */
    @Override
    public int quantityForNumber(int n) {
        int module100 = n % 100;
        int module10 = n % 10;
        // Unlike the Balkan rules, one is only n == 1. 21 and 25 give other (0), 22 gives few (8),
        // and 12 gives other.
        if (n == 1) return 2;
        else if (module10 >= 2 && module10 <= 4 && (module100 < 12 || module100 > 14)) return 8;
        return 0;
    }
}
