/*
 * Checks a round trip through the device. It fills every factor, writes them with the Write
 * dialog, swaps in empty data, reads them back with the Read dialog, then compares the values and
 * one table cell. runDeviceDialog clicks a menu item on the event thread, polls the open windows
 * from the test thread until the dialog reports done, and closes it with a window-closing event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DeviceTest {
	/** Clicks a Device menu item, waits for its dialog to end the job, and closes the dialog. */
	static <T extends JDialog> T runDeviceDialog(MainFrame frame, int item, Class<T> type, Predicate<T> done) throws Exception {
		// Device is menu 1, where item 0 is Read and item 1 is Write.
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(1).getItem(item).doClick());
		T dialog = null;
		// Polls every 50 ms for at most 600 rounds, about 30 seconds. Each round takes the showing
		// window of the type, and the loop ends once the done predicate holds.
		for (int i = 0; i < 600 && (dialog == null || !done.test(dialog)); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					dialog = type.cast(w);
				}
			}
		}
		Thread.sleep(200);
		T shown = dialog;
		SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		// An empty task queued behind the close lets the event thread finish the close first, so
		// state is checked only after that.
		SwingUtilities.invokeAndWait(() -> {});
		return dialog;
	}

	@Test
	public void writtenFactorsAreReadBack() throws Exception {
		MainFrame frame = MainFrameTest.start();
		try {
			for (int i = 0; i < Global.MATERIALS_COUNT; i++) {
				for (int j = 0; j < 4; j++) {
					((Data.RItem) Global.data.rList.getItem(i)).a[j] = ((i + 1) * 10 + j) * (float) Math.pow(10, j * 2 - 3);
				}
				for (int j = 0; j < 3; j++) {
					((Data.RoItem) Global.data.roList.getItem(i)).b[j] = -((i + 1) * 10 + j) * 0.001f;
				}
				((Data.EItem) Global.data.eList.getItem(i)).phi = i * 0.25f;
				((Data.EItem) Global.data.eList.getItem(i)).gamma = i * 0.05f;
				((Data.CItem) Global.data.cList.getItem(i)).k = (100 + i % 21) / 100f;
			}
			// The written object is kept while Global.data gets a new Data, so the values compared
			// can only come from the read.
			Data written = Global.data;

			WriteDialog writeDialog = runDeviceDialog(frame, 1, WriteDialog.class, WriteDialog::isJobDone);
			assertTrue(writeDialog.isJobDone());
			assertEquals(0, writeDialog.getError());

			Global.data = new Data();
			ReadDialog readDialog = runDeviceDialog(frame, 0, ReadDialog.class, ReadDialog::isJobDone);
			assertTrue(readDialog.isJobDone());
			assertEquals(0, readDialog.getError());
			assertTrue(Global.dataFileEdited);

			JTabbedPane tabs = MainFrameTest.find(frame.getContentPane(), JTabbedPane.class);
			JTable rTable = MainFrameTest.find((Container) tabs.getComponentAt(1), JTable.class);
			for (int i = 0; i < Global.MATERIALS_COUNT; i++) {
				for (int j = 0; j < 4; j++) {
					float expected = ((Data.RItem) written.rList.getItem(i)).a[j];
					// Factors allow a relative error of 1e-5; angles and k allow an absolute
					// 0.001. Exact equality is not required after the device.
					assertEquals(expected, ((Data.RItem) Global.data.rList.getItem(i)).a[j], Math.abs(expected) * 1e-5);
				}
				for (int j = 0; j < 3; j++) {
					float expected = ((Data.RoItem) written.roList.getItem(i)).b[j];
					assertEquals(expected, ((Data.RoItem) Global.data.roList.getItem(i)).b[j], Math.abs(expected) * 1e-5);
				}
				assertEquals(((Data.EItem) written.eList.getItem(i)).phi, ((Data.EItem) Global.data.eList.getItem(i)).phi, 0.001);
				assertEquals(((Data.EItem) written.eList.getItem(i)).gamma, ((Data.EItem) Global.data.eList.getItem(i)).gamma, 0.001);
				assertEquals(((Data.CItem) written.cList.getItem(i)).k, ((Data.CItem) Global.data.cList.getItem(i)).k, 0.001);
			}
			// Column 3 of the R table shows a1 as rAtoStr formats it, so the panel reflects the
			// data just read.
			assertEquals(Global.rAtoStr(((Data.RItem) written.rList.getItem(0)).a[1]), rTable.getValueAt(0, 3));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
