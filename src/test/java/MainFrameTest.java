/*
 * Drives the real main window to check opening, saving, New, language switching and typed cell
 * values against the state in Global. start resets the settings and data, runs main and returns
 * the showing frame. Each test gets a fresh frame that is disposed afterwards, with English
 * restored. Calls into the frame run on the event thread through onEdt. closeNextDialog hides a
 * modal dialog from another thread, so a call that shows one can return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainFrameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MainFrame frame;

	/** Starts the program as its users do, with the start-up dialog turned off. */
	static MainFrame start() throws Exception {
		Global.languageResource.setLanguage(LanguageResource.ENGLISH);
		Global.startupDialogEnabled = false;
		for (int i = 0; i < Global.MRU_COUNT; i++) {
			Global.mru[i] = "";
		}
		// The reset values are saved because main begins with Global.load.
		Global.save();
		Global.data = new Data();

		MainFrame.main(new String[0]);
		// Waits until the queued frame creation, including startup, has run.
		SwingUtilities.invokeAndWait(() -> {});
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame && f.isShowing()) {
				return (MainFrame) f;
			}
		}
		throw new AssertionError("no main window");
	}

	/** Hides the next dialog that shows up, as a user pressing its button would. */
	static void closeNextDialog() {
		// Polls at most 100 rounds of 50 ms. As a daemon, the thread does not keep the program
		// alive if no dialog appears.
		Thread thread = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// Hiding a modal dialog ends its setVisible(true) call, so the blocked
						// caller on the event thread can go on.
						SwingUtilities.invokeLater(() -> w.setVisible(false));
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Depth-first search that returns the first match in child order, or null. The root itself is
	 * not tested.
	 */
	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Before
	public void setUp() throws Exception {
		frame = start();
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> frame.dispose());
		Global.languageResource.setLanguage(LanguageResource.ENGLISH);
		Global.languageResource.load();
	}

	@Test
	public void openedFileIsSavedUnderAnotherName() throws Exception {
		Data data = new Data();
		DataTest.fill(data);
		String first = new File(folder.getRoot(), "first.xml").getPath();
		String second = new File(folder.getRoot(), "second.xml").getPath();
		data.save(first);

		onEdt(() -> assertTrue(frame.openData(first)));
		// The folder's paths are already absolute, so they equal the absolute path that fileUsed
		// stores.
		assertEquals(first, Global.dataFileName);
		onEdt(() -> assertTrue(frame.saveData(second)));

		Data saved = new Data();
		assertTrue(saved.load(second));
		DataTest.assertSameData(data, saved);
		assertEquals(second, Global.dataFileName);
		assertFalse(Global.dataFileEdited);
		// Item 5 of File is the recent list, with the newest file first.
		JMenu recent = (JMenu) frame.getJMenuBar().getMenu(0).getItem(5);
		assertEquals(second, recent.getItem(0).getText());
		assertEquals(first, recent.getItem(1).getText());
	}

	@Test
	public void refusedFileLeavesDataAndName() throws Exception {
		File bad = folder.newFile("bad.xml");
		// Well-formed XML whose root is refused.
		Files.write(bad.toPath(), "<OTHER/>".getBytes("UTF-8"));
		Data before = Global.data;
		String name = Global.dataFileName;

		// The error message is modal, so it must be closed from another thread before openData
		// returns.
		closeNextDialog();
		onEdt(() -> assertFalse(frame.openData(bad.getPath())));
		assertSame(before, Global.data);
		assertEquals(name, Global.dataFileName);
	}

	@Test
	public void newGivesClearedDataNamedFromResource() throws Exception {
		DataTest.fill(Global.data);
		// With the edited flag cleared, New does not ask to save.
		Global.dataFileEdited = false;

		onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());

		assertEquals("", Global.data.description.text);
		assertEquals("", Global.data.rList.comments + Global.data.roList.comments + Global.data.eList.comments + Global.data.cList.comments);
		assertEquals(Data.RItem.A_DEFAULT, ((Data.RItem) Global.data.rList.getItem(0)).a[0], 0f);
		assertEquals(Data.CItem.K_DEFAULT, ((Data.CItem) Global.data.cList.getItem(29)).k, 0f);
		assertTrue(Global.dataFileName.startsWith(Global.getResourceText(1152)));
		assertTrue(Global.dataFileName.endsWith(".xml"));
		assertFalse(Global.dataFileNameEnabled);
		assertFalse(Global.dataFileEdited);
	}

	@Test
	public void languageSwitchChangesMenuAndTabTexts() throws Exception {
		String fileText = frame.getJMenuBar().getMenu(0).getText();
		JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class);
		String tabText = tabs.getTitleAt(0);

		Global.languageResource.setLanguage(LanguageResource.RUSSIAN);
		onEdt(() -> frame.languageChanged());

		assertEquals(Global.getResourceText(1100), frame.getJMenuBar().getMenu(0).getText());
		assertNotEquals(fileText, frame.getJMenuBar().getMenu(0).getText());
		assertEquals(Global.getResourceText(1154), tabs.getTitleAt(0));
		assertNotEquals(tabText, tabs.getTitleAt(0));
	}

	@Test
	public void typedCellValuesAreStoredClampedAndMarkTheDataEdited() throws Exception {
		JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class);
		JTable rTable = find((Container) tabs.getComponentAt(1), JTable.class);
		JTable cTable = find((Container) tabs.getComponentAt(4), JTable.class);
		assertFalse(Global.dataFileEdited);

		// Column 2 is a0. An unreadable entry leaves the value at 0 and does not mark the data
		// edited.
		onEdt(() -> rTable.setValueAt("abc", 0, 2));
		assertEquals(0f, ((Data.RItem) Global.data.rList.getItem(0)).a[0], 0f);
		assertFalse(Global.dataFileEdited);

		// 2E10 is stored as 9.99E09, the largest value the cell takes, and k = 2 in row 3 of the C
		// table is stored as K_MAX.
		onEdt(() -> rTable.setValueAt("2E10", 0, 2));
		onEdt(() -> rTable.setValueAt("125", 0, 3));
		onEdt(() -> cTable.setValueAt("2", 3, 2));
		assertEquals(9.99E09f, ((Data.RItem) Global.data.rList.getItem(0)).a[0], 0f);
		assertEquals(125f, ((Data.RItem) Global.data.rList.getItem(0)).a[1], 0f);
		assertEquals(Data.CItem.K_MAX, ((Data.CItem) Global.data.cList.getItem(3)).k, 0f);
		assertTrue(Global.dataFileEdited);
		// The " *" edited mark reaches the title through the panel's change callback.
		assertTrue(frame.getTitle().contains("*"));
	}
}
