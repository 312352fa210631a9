/*
 * Checks that Global's settings survive a save and load through the config file, including a page
 * format that was stored but not reapplied before the next run saves again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void settingsSurviveSaveAndLoad() {
		Global.mainFrameWidth = 777;
		Global.mainFrameHeight = 555;
		Global.languageResource.setLanguage(LanguageResource.RUSSIAN);
		Global.startupDialogEnabled = false;
		// Only the first three recent-file slots are filled, so the load must also keep an empty
		// slot empty.
		for (int i = 0; i < Global.MRU_COUNT; i++) {
			Global.mru[i] = (i < 3) ? "file" + i + ".xml" : "";
		}
		Global.save();

		// Each value is changed before loading, so the assertions prove that load restored it.
		Global.mainFrameWidth = 1;
		Global.mainFrameHeight = 1;
		Global.languageResource.setLanguage(LanguageResource.ENGLISH);
		Global.startupDialogEnabled = true;
		Global.mru[0] = "other.xml";
		Global.load();

		assertEquals(777, Global.mainFrameWidth);
		assertEquals(555, Global.mainFrameHeight);
		assertEquals(LanguageResource.RUSSIAN, Global.languageResource.getLanguage());
		assertFalse(Global.startupDialogEnabled);
		assertEquals("file0.xml", Global.mru[0]);
		assertEquals("file2.xml", Global.mru[2]);
		assertEquals("", Global.mru[3]);
	}

	@Test
	public void pageFormatSurvivesAStartWithoutPreview() {
		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.LANDSCAPE);
		Paper paper = pf.getPaper();
		paper.setImageableArea(72, 36, paper.getWidth() - 144, paper.getHeight() - 108);
		pf.setPaper(paper);
		Global.setPageFormat(pf);
		Global.save();

		// the next start saves its settings before any report is previewed
		Global.setPageFormat(null);
		Global.load();
		Global.save();

		// Reads the stored file directly, so the check covers what was written rather than
		// Global's in-memory state.
		ConfigFile config = new ConfigFile(Global.CONFIG_FILE_NAME);
		config.load();
		assertEquals("landscape", config.read("pageOrientation", ""));
		// The values are read back as floats, so the expected coordinates are cast to float and
		// compared exactly.
		assertEquals((float) pf.getImageableX(), config.read("pageImageableX", 0f), 0f);
		assertEquals((float) pf.getImageableY(), config.read("pageImageableY", 0f), 0f);
		Global.setPageFormat(null);
	}
}
