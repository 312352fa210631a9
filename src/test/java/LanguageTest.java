/*
 * Checks that every language file gives a non-empty text for each id the program reads, and that
 * TextResource.save reports a failed write. English is restored after the class so later tests see
 * English texts.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

public class LanguageTest {
	/** Ranges (first, last) of the text ids that the program reads. */
	static final int[][] IDS = {
		{1000, 1006}, {1100, 1122}, {1152, 1152}, {1154, 1158}, {1179, 1195}, {1400, 1405},
		{1600, 1602}, {2200, 2204}, {2300, 2316}, {2800, 2802}, {2900, 2921}, {4000, 4029}
	};

	@AfterClass
	public static void restoreEnglish() {
		Global.languageResource.setLanguage(LanguageResource.ENGLISH);
		Global.languageResource.load();
	}

	@Test
	public void eachLanguageFileGivesEveryText() {
		for (String language : new String[] {LanguageResource.ENGLISH, LanguageResource.RUSSIAN}) {
			Global.languageResource.setLanguage(language);
			assertTrue(language, Global.languageResource.load());
			// Both ends of each range are included.
			for (int[] range : IDS) {
				for (int id = range[0]; id <= range[1]; id++) {
					assertFalse(language + " " + id, Global.getResourceText(id).isEmpty());
				}
			}
		}
	}

	@Test
	public void saveReportsAWriteError() {
		// Every write to /dev/full fails, so saving there must return false.
		TextResource resource = new TextResource("/dev/full");
		for (int i = 0; i < 1000; i++) {
			resource.add("key" + i, "value" + i);
		}
		assertFalse(resource.save());
	}
}
