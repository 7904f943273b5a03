/*
 * Reuses every phrase rule of PT and changes only the language name resource, the pt-BR locale and
 * the prefix, which is 'br' rather than 'pt'.
 */
package com.draririx.talkingclock.audio.language;

import com.draririx.talkingclock.lib.R;

import java.util.Locale;

public class PT_BR extends PT {

  @Override
  public int getLanguageNameResId() {
    return R.string.settings_language_pt_br;
  }

  @Override
  public Locale getLanguageLocale() {
    return new Locale("pt", "BR");
  }

  @Override
  public String getLanguagePrefix() {
    return "br";
  }
}
