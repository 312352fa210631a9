/*
 * Exports the selected table through the File menu and checks the tab-separated sheet: its line
 * count, first cell, header line and one line per material, then the header of a second table.
 * export starts the menu action on the event thread and polls until the dialog is gone and the
 * file exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

public class ExportTest {
	static boolean exportDialogShowing() {
		for (Window w : Window.getWindows()) {
			if (w instanceof ExportToExcelDialog && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Exports the active table through File > Export to Excel... and gives the sheet's lines. */
	static List<String> export(MainFrame frame, File sheet) throws Exception {
		sheet.delete();
		// Item 8 of the File menu is Export, counting separators.
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(8).doClick());
		// The half-second pause gives the dialog time to appear, so its absence is not taken as
		// done too early. After that the loop waits at most 200 rounds of 50 ms.
		Thread.sleep(500);
		for (int i = 0; i < 200 && (exportDialogShowing() || !sheet.exists()); i++) {
			Thread.sleep(50);
		}
		assertTrue(sheet.exists());
		return Files.readAllLines(sheet.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void activeTableIsExportedToTheSheet() throws Exception {
		MainFrame frame = MainFrameTest.start();
		// The export writes the sheet to this file in the working directory.
		File sheet = new File("excel-sheet.txt");
		try {
			DataTest.fill(Global.data);
			JTabbedPane tabs = MainFrameTest.find(frame.getContentPane(), JTabbedPane.class);
			SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(DataPanel.R));

			List<String> lines = export(frame, sheet);
			// a dialog whose progress timer still runs is kept alive by it and keeps the program running
			Field timer = ExportToExcelDialog.class.getDeclaredField("timer");
			timer.setAccessible(true);
			for (Window w : Window.getWindows()) {
				assertFalse(w instanceof ExportToExcelDialog && ((Timer) timer.get(w)).isRunning());
			}

			// Three lines precede the materials: a title line, a second line that is not checked,
			// and the column header.
			assertEquals(3 + Global.MATERIALS_COUNT, lines.size());
			assertEquals(Global.getResourceText(1183), lines.get(0).split("\t")[0]);
			assertEquals(String.join("\t", Global.getResourceText(1181), Global.getResourceText(1180), "a0", "a1", "a2", "a3"),
					lines.get(2));
			for (int i = 0; i < Global.MATERIALS_COUNT; i++) {
				Data.RItem item = (Data.RItem) Global.data.rList.getItem(i);
				// A material that is not tuned leaves its four value cells empty, which leaves
				// three tabs.
				String values = Global.isMaterialTuned(i)
						? String.join("\t", Global.rAtoStr(item.a[0]), Global.rAtoStr(item.a[1]), Global.rAtoStr(item.a[2]), Global.rAtoStr(item.a[3]))
						: "\t\t\t";
				assertEquals((i + 1) + "\t" + Global.getResourceText(4000 + i) + "\t" + values, lines.get(3 + i));
			}

			SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(DataPanel.RO));
			assertEquals(String.join("\t", Global.getResourceText(1181), Global.getResourceText(1180), "b0", "b1", "b2"),
					export(frame, sheet).get(2));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
