/*
 * Checks, one language at a time, which parts the language classes put into an AudioSpokenEntity
 * for a time, a time elapsed or a time left. Most parts are clip names; the Japanese
 * text-to-speech case yields text. Each case passes one speak call to the clips helper, which
 * builds a fresh entity and reads back every part's content in order. So each assertion compares
 * the whole ordered sequence of parts, not just one of them.
 */
package com.draririx.talkingclock.audio.language;

import static org.junit.Assert.assertEquals;

import com.draririx.talkingclock.audio.AudioSpokenEntity;
import com.draririx.talkingclock.audio.AudioSpokenEntityPart;
import com.draririx.talkingclock.audio.language.generic.LanguageLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The clip names the languages pick for times and durations.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageFormsTest {

	@Test
	public void englishSpeaksTheHourIn24hOr12hForm() {
		EN en = new EN();
		// At 14:05 the fifth argument false gives en_14, and true gives en_2 (14 − 12). Midnight
		// with true collapses to the single clip en_12o, with no minute clip for minute 0.
		assertEquals(Arrays.asList("en_14", "en_05"), clips(en, e -> en.speakTime(14, 5, e, 0, false, false)));
		assertEquals(Arrays.asList("en_2", "en_05"), clips(en, e -> en.speakTime(14, 5, e, 0, true, false)));
		assertEquals(Arrays.asList("en_12o"), clips(en, e -> en.speakTime(0, 0, e, 0, true, false)));
		// One hour and zero minutes left gives gb_1, gb_hour, gb_remaining, with no clip for the
		// minutes.
		assertEquals(Arrays.asList("gb_1", "gb_hour", "gb_remaining"), clips(new EN_GB(), e -> new EN_GB().speakTimeLeft(1, 0, e, false)));
	}

	@Test
	public void polishTakesOneFewOrManyFormsAndItsOwnMinuteClips() {
		PL pl = new PL();
		// 1 takes pl_minuta after pl_minela. 22 and 24 take the forms pl_godziny and pl_minuty. 12
		// and 25 take pl_minut and pl_godzin instead, and 25 h 24 min opens with pl_minelo.
		assertEquals(Arrays.asList("pl_minela", "pl_1", "pl_minuta"), clips(pl, e -> pl.speakTimeElapsed(0, 1, e, false)));
		assertEquals(Arrays.asList("pl_pozostaly", "pl_22", "pl_godziny", "pl_12", "pl_minut"), clips(pl, e -> pl.speakTimeLeft(22, 12, e, false)));
		assertEquals(Arrays.asList("pl_minelo", "pl_25", "pl_godzin", "pl_24", "pl_minuty"), clips(pl, e -> pl.speakTimeElapsed(25, 24, e, false)));
		// At 0:22 with index 3 the hour is spoken as pl_24h and the minute as pl_22p, a clip apart
		// from the duration ones.
		assertEquals(Arrays.asList("pl_jest_godzina", "pl_24h", "pl_22p"), clips(pl, e -> pl.speakTime(0, 22, e, 3, false, false)));
	}

	@Test
	public void russianFollowsTheBalkanPluralsAndSaysExactOnTheHour() {
		RU ru = new RU();
		// 21 takes ru_czas with hours, and ru_21o plus ru_minuta with minutes. 3 takes ru_czasa,
		// 11 ru_minut and 5 ru_czasow. On the hour, index 0 adds ru_rowna and index 1 leaves it
		// out.
		assertEquals(Arrays.asList("ru_21", "ru_czas", "ru_21o", "ru_minuta"), clips(ru, e -> ru.speakTime(21, 21, e, 0, false, false)));
		assertEquals(Arrays.asList("ru_3", "ru_czasa", "ru_11", "ru_minut"), clips(ru, e -> ru.speakTime(3, 11, e, 0, false, false)));
		assertEquals(Arrays.asList("ru_5", "ru_czasow", "ru_rowna"), clips(ru, e -> ru.speakTime(5, 0, e, 0, false, false)));
		assertEquals(Arrays.asList("ru_5", "ru_czasow"), clips(ru, e -> ru.speakTime(5, 0, e, 1, false, false)));
	}

	@Test
	public void frenchTreatsZeroAndOneAsSingularAndMidnightAs24() {
		FR fr = new FR();
		// 1:00 takes the singular fr_heure. 0:30 is spoken as fr_24 with fr_heures, and a zero
		// duration also takes the singular fr_heure before fr_passee.
		assertEquals(Arrays.asList("fr_il_est", "fr_1", "fr_heure"), clips(fr, e -> fr.speakTime(1, 0, e, 0, false, false)));
		assertEquals(Arrays.asList("fr_il_est", "fr_24", "fr_heures", "fr_30"), clips(fr, e -> fr.speakTime(0, 30, e, 0, false, false)));
		assertEquals(Arrays.asList("fr_0", "fr_heure", "fr_passee"), clips(fr, e -> fr.speakTimeElapsed(0, 0, e, false)));
	}

	@Test
	public void koreanJoinsHoursAndMinutesWithKanInBothDurations() {
		KO ko = new KO();
		// 2 h 5 min, elapsed or left, is joined by ko_kan and differs only in its closing clip.
		// 13:00 in 12-hour form is just ko_1h.
		assertEquals(Arrays.asList("ko_2h", "ko_kan", "ko_5m", "ko_elapsed"), clips(ko, e -> ko.speakTimeElapsed(2, 5, e, false)));
		assertEquals(Arrays.asList("ko_2h", "ko_kan", "ko_5m", "ko_nam_assseubnida"), clips(ko, e -> ko.speakTimeLeft(2, 5, e, false)));
		assertEquals(Arrays.asList("ko_1h"), clips(ko, e -> ko.speakTime(13, 0, e, 0, true, false)));
	}

	@Test
	public void japaneseTtsNamesTheMinutesLeftUnderAnHour() {
		JA ja = new JA();
		// With the last argument true, zero hours add no part, and the minutes left come back as
		// one text part instead of clip names.
		assertEquals(Arrays.asList("残り5分"), clips(ja, e -> ja.speakTimeLeft(0, 5, e, true)));
	}

	/**
	 * Builds an entity for the given language with arguments 1 and -1, runs speak on it and
	 * returns each part's getContent in order. For a text-to-speech part the content is its text.
	 */
	private static List<String> clips(LanguageLogic logic, Consumer<AudioSpokenEntity> speak) {
		AudioSpokenEntity entity = new AudioSpokenEntity(logic, 1, -1);
		speak.accept(entity);
		List<String> names = new ArrayList<>();
		for (AudioSpokenEntityPart part : entity.getSpokenEntityParts()) {
			names.add(part.getContent());
		}
		return names;
	}
}
