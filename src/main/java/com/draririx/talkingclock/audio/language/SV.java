/*
 * Builds spoken Swedish phrases for clock time and for elapsed or remaining spans, as tokens for
 * an AudioSpokenEntity and as text for a TtsStringBuilder. Plural words come from two-form Plurals
 * tables through getQuantityString. The audio tokens are written with underscores and without
 * diacritics, while the _TTS tables keep the written spelling. Each audio method has a TTS twin
 * with the same word order.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;
import com.draririx.talkingclock.audio.language.plurals.PluralRules_One;
import com.draririx.talkingclock.audio.language.plurals.Plurals;
import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class SV extends LanguageLogic {
  
  private static final Plurals HOURS = PluralRules_One.createPlurals("timme", "timmar");
  private static final Plurals HOURS_TTS = PluralRules_One.createPlurals("timme", "timmar");
  private static final Plurals MINUTES = PluralRules_One.createPlurals("minut", "minuter");
  private static final Plurals MINUTES_TTS = PluralRules_One.createPlurals("minut", "minuter");

  /**
   * Both forms of ELAPSED and LEFT are the same, so the count passed for them never changes the
   * word.
   */
  private static final Plurals ELAPSED = PluralRules_One.createPlurals("har_gatt", "har_gatt");
  private static final Plurals ELAPSED_TTS = PluralRules_One.createPlurals("har gått", "har gått");
  private static final Plurals LEFT = PluralRules_One.createPlurals("aterstar", "aterstar");
  private static final Plurals LEFT_TTS = PluralRules_One.createPlurals("återstår", "återstår");

  @Override
  public int getLanguageNameResId() {
    return R.string.settings_language_sv;
  }

  @Override
  public Locale getLanguageLocale() {
    return new Locale("sv", "SE");
  }

  @Override
  protected void speakTime(int hour, int minute, AudioSpokenEntity spokenEntity, int hoursMode, boolean amPmFormat) {
    // Hour 0 becomes 24, and no unit words are spoken: only the hour and, if nonzero, 'och' and
    // the minute, e.g. 9:15 gives 9, 'och', 15.
    if (hour == 0) {
      hour = 24;
    }
    spokenEntity.add(hour);
    if (minute != 0) {
      spokenEntity.add("och");
      spokenEntity.add(minute);
    }
  }

  @Override
  protected void speakTimeTTS(int hour, int minute, TtsStringBuilder spokenEntity, int hoursMode, boolean amPmFormat) {
    if (hour == 0) {
      hour = 24;
    }
    spokenEntity.add(hour);
    // addTimeMinutes receives every minute value, 0 included; this method adds no connector or
    // unit word itself.
    spokenEntity.addTimeMinutes(minute);
  }

  @Override
  protected void speakTimeElapsed(int hrElapsed, int mnElapsed, AudioSpokenEntity spokenEntity) {
    // With no minutes the hour part is spoken even for 0 hours, and the ELAPSED word follows the
    // hour count.
    if (mnElapsed == 0) {
      spokenEntity.add(hrElapsed);
      spokenEntity.add(getQuantityString(HOURS, hrElapsed));
      spokenEntity.add(getQuantityString(ELAPSED, hrElapsed));
    } else {
      // Zero hours are skipped when minutes exist, and 'och' joins hours and minutes, e.g. 2 h 10
      // m gives 2, the HOURS form for 2, 'och', 10, the MINUTES form for 10, then ELAPSED.
      if (hrElapsed != 0) {
        spokenEntity.add(hrElapsed);
        spokenEntity.add(getQuantityString(HOURS, hrElapsed));
        spokenEntity.add("och");
      }
      spokenEntity.add(mnElapsed);
      spokenEntity.add(getQuantityString(MINUTES, mnElapsed));
      spokenEntity.add(getQuantityString(ELAPSED, mnElapsed));
    }
  }

  @Override
  protected void speakTimeElapsedTTS(int hrElapsed, int mnElapsed, TtsStringBuilder spokenEntity) {
    // TTS twin of speakTimeElapsed, reading the _TTS tables so the spoken text keeps spaces and
    // diacritics.
    if (mnElapsed == 0) {
      spokenEntity.add(hrElapsed);
      spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
      spokenEntity.add(getQuantityString(ELAPSED_TTS, hrElapsed));
    } else {
      if (hrElapsed != 0) {
        spokenEntity.add(hrElapsed);
        spokenEntity.add(getQuantityString(HOURS_TTS, hrElapsed));
        spokenEntity.add("och");
      }
      spokenEntity.add(mnElapsed);
      spokenEntity.add(getQuantityString(MINUTES_TTS, mnElapsed));
      spokenEntity.add(getQuantityString(ELAPSED_TTS, mnElapsed));
    }
  }

  @Override
  protected void speakTimeLeft(int hrLeft, int mnLeft, AudioSpokenEntity spokenEntity) {
    // Same layout as speakTimeElapsed with LEFT in place of ELAPSED.
    if (mnLeft == 0) {
      spokenEntity.add(hrLeft);
      spokenEntity.add(getQuantityString(HOURS, hrLeft));
      spokenEntity.add(getQuantityString(LEFT, hrLeft));
    } else {
      if (hrLeft != 0) {
        spokenEntity.add(hrLeft);
        spokenEntity.add(getQuantityString(HOURS, hrLeft));
        spokenEntity.add("och");
      }
      spokenEntity.add(mnLeft);
      spokenEntity.add(getQuantityString(MINUTES, mnLeft));
      spokenEntity.add(getQuantityString(LEFT, mnLeft));
    }
  }

  @Override
  protected void speakTimeLeftTTS(int hrLeft, int mnLeft, TtsStringBuilder spokenEntity) {
    // TTS twin of speakTimeLeft, reading the _TTS tables.
    if (mnLeft == 0) {
      spokenEntity.add(hrLeft);
      spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
      spokenEntity.add(getQuantityString(LEFT_TTS, hrLeft));
    } else {
      if (hrLeft != 0) {
        spokenEntity.add(hrLeft);
        spokenEntity.add(getQuantityString(HOURS_TTS, hrLeft));
        spokenEntity.add("och");
      }
      spokenEntity.add(mnLeft);
      spokenEntity.add(getQuantityString(MINUTES_TTS, mnLeft));
      spokenEntity.add(getQuantityString(LEFT_TTS, mnLeft));
    }
  }

  @Override
  public String getLanguagePrefix() {
    return "sv";
  }
}
