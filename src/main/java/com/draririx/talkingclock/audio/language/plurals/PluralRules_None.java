/*
 * Plural rules for languages with a single form: every count maps to quantity 0, so only the other
 * text is ever registered.
 */
package com.draririx.talkingclock.audio.language.plurals;

public class PluralRules_None extends PluralRules {

    public static final PluralRules_None pluralRules_None = new PluralRules_None();

    public static Plurals createPlurals(final String other) {
        final Plurals plurals = new Plurals(pluralRules_None);
        plurals.addRule(0, other);
        return plurals;
    }

    @Override
    public int quantityForNumber(int n) {
        return 0;
    }
}
