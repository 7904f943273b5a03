package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_Balkan extends PluralRules {

    public static final PluralRules_Balkan pluralRules_Balkan = new PluralRules_Balkan();

    /**
     * The keys 2, 8, 16 and 0 are the codes quantityForNumber returns for one, few, many and
     * other.
     */
    public static Plurals createPlurals(final String one, final String few, final String many, final String other) {
        final Plurals plurals = new Plurals(pluralRules_Balkan);
        plurals.addRule(2, one);
        plurals.addRule(8, few);
        plurals.addRule(16, many);
        plurals.addRule(0, other);
        return plurals;
    }

    /**
     * Bulgarian, Serbian, Croatian, Bosnian Night Plurals
     * one	→	n mod 10 = 1 and n mod 100 != 11
     * few	→	n mod 10 = 2..4 and n mod 100 != 12..14
     * many	→	n mod 10 = 0 or n mod 10 = 5..9 or n mod 100 = 11..14
     * other	→	everything else
     *
     * @param n e.g. number of day/hours/min etc.
     * @return quantity
     */
    @Override
    public int quantityForNumber(int n) {
        // Java's % keeps the sign of n, so a negative n matches no branch and falls to other (0).
        int module100 = n % 100;
        int module10 = n % 10;
        // The order matters. 21 gives one (2), 11 gives many (16), 23 gives few (8) and 13 gives
        // many.
        if (module10 == 1 && module100 != 11) return 2;
        else if (module10 >= 2 && module10 <= 4 && (module100 < 12 || module100 > 14)) return 8;
        else if (module10 == 0 || (module10 >= 5 && module10 <= 9) || (module100 >= 11 && module100 <= 14)) return 16;
        return 0;
    }
}
