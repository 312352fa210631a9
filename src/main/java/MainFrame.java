/*
 * Main window holding one data panel and a menu bar. It routes each menu action to a handler that
 * works on state shared through Global: the current data, its file name, and flags telling whether
 * that name is usable, whether a file is open and whether the data is edited. Opening and saving
 * go through openData and saveData, which both end in fileUsed to update the name, the flags and
 * the recent list. New, Open, a recent file and Exit first call askSave. Window size and recent
 * files are read from Global at start and written back and saved on exit.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

// main window of the program
class MainFrame extends JFrame {
	private static final long serialVersionUID = 2871346409658123467L;

	/**
	 * Menus and items are created without text; useLanguage fills in all of their texts.
	 */
	private JMenuBar menuBar = new JMenuBar();
	private JMenu fileMenu = new JMenu();
	private JMenuItem newMenuItem = new JMenuItem();
	private JMenuItem openMenuItem = new JMenuItem();
	private JMenuItem saveMenuItem = new JMenuItem();
	private JMenuItem saveAsMenuItem = new JMenuItem();
	private JMenu mruMenu = new JMenu();
	private JMenuItem printPreviewMenuItem = new JMenuItem();
	private JMenuItem exportMenuItem = new JMenuItem();
	private JMenuItem exitMenuItem = new JMenuItem();
	private JMenu deviceMenu = new JMenu();
	private JMenuItem readMenuItem = new JMenuItem();
	private JMenuItem writeMenuItem = new JMenuItem();
	private JMenu optionsMenu = new JMenu();
	private JMenuItem languageMenuItem = new JMenuItem();
	private JMenu helpMenu = new JMenu();
	private JMenuItem aboutMenuItem = new JMenuItem();

	private DataPanel dataPanel = new DataPanel();
	/**
	 * Recent-files list whose item texts are full paths; exitMenuItem_actionPerformed copies them
	 * back into Global.mru.
	 */
	private Mru mru = new Mru();

	public static void main(String[] args) {
		// Settings are loaded on the main thread before the frame is built, since the constructor
		// reads the window size and recent files from Global. startup runs only once the frame is
		// visible.
		Global.load();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame frame = new MainFrame();
				frame.setVisible(true);
				frame.startup();
			}
		});
	}

	public MainFrame() {
		// Closing the window goes through the Exit handler, so a Cancel in the save prompt keeps
		// the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setJMenuBar(menuBar);
		setContentPane(dataPanel);

		createMenuBar();
		createMru();

		dataPanel.setOnChange(new Changeable() {
			public void changed() {
				dataPanel_changed();
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitMenuItem_actionPerformed(null);
			}
		});

		newData();
		// useLanguage must follow createMenuBar and createMru, because it writes texts into those
		// menus and into the recent list's empty item.
		useLanguage();

		setSize(Global.mainFrameWidth, Global.mainFrameHeight);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centred on the screen; half of an odd difference is rounded down.
		setLocation((int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getHeight()) / 2);
	}

	private void createMenuBar() {
		menuBar.add(fileMenu);
		menuBar.add(deviceMenu);
		menuBar.add(optionsMenu);
		menuBar.add(helpMenu);

		// The order fixes the item indices, because separators count as items: in the File menu
		// the recent list is item 5, Export is item 8 and Exit is item 10.
		createMenuItem(fileMenu, newMenuItem);
		createMenuItem(fileMenu, openMenuItem);
		createMenuItem(fileMenu, saveMenuItem);
		createMenuItem(fileMenu, saveAsMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(mruMenu);
		fileMenu.addSeparator();
		createMenuItem(fileMenu, printPreviewMenuItem);
		createMenuItem(fileMenu, exportMenuItem);
		fileMenu.addSeparator();
		createMenuItem(fileMenu, exitMenuItem);

		createMenuItem(deviceMenu, readMenuItem);
		createMenuItem(deviceMenu, writeMenuItem);

		createMenuItem(optionsMenu, languageMenuItem);

		createMenuItem(helpMenu, aboutMenuItem);
	}

	private void createMenuItem(JMenu menu, JMenuItem item) {
		menu.add(item);
		// Every item shares one listener, which dispatches by source.
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuItem_actionPerformed(e);
			}
		});
	}

	// the recent files list, filled from the settings
	private void createMru() {
		mru.setMaxCount(Global.MRU_COUNT);
		mru.setMenu(mruMenu);

		for (int i = 0; i < Global.MRU_COUNT; i++) {
			// Empty strings mark unused slots and are skipped.
			if (!Global.mru[i].equals("")) {
				mru.add(Global.mru[i]);
			}
		}

		mru.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mruMenuItem_actionPerformed(e);
			}
		});
	}

	private void menuItem_actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Each source is a different item, so at most one handler runs. Recent-file items are
		// handled by their own listener.
		if (source == newMenuItem) newMenuItem_actionPerformed(e);
		if (source == openMenuItem) openMenuItem_actionPerformed(e);
		if (source == saveMenuItem) saveMenuItem_actionPerformed(e);
		if (source == saveAsMenuItem) saveAsMenuItem_actionPerformed(e);
		if (source == printPreviewMenuItem) printPreviewMenuItem_actionPerformed(e);
		if (source == exportMenuItem) exportMenuItem_actionPerformed(e);
		if (source == exitMenuItem) exitMenuItem_actionPerformed(e);
		if (source == readMenuItem) readMenuItem_actionPerformed(e);
		if (source == writeMenuItem) writeMenuItem_actionPerformed(e);
		if (source == languageMenuItem) languageMenuItem_actionPerformed(e);
		if (source == aboutMenuItem) aboutMenuItem_actionPerformed(e);
	}

	// asks what to do at start: open a file, open the last one, or begin a new data set
	private void startup() {
		if (!Global.startupDialogEnabled) {
			return;
		}

		StartupDialog dialog = new StartupDialog(this);
		if (Global.mru[0].equals("")) {
			dialog.disableOpenLastRadioButton();
		}
		dialog.setVisible(true);
		dialog.dispose();

		// Choice 0 goes through Open, 1 opens the most recent file, and any other value keeps the
		// new data set up by the constructor.
		switch (dialog.getChoice()) {
		case 0:
			openMenuItem_actionPerformed(null);
			break;
		case 1:
			openData(Global.mru[0]);
			break;
		}
	}

	//------------------------------- File menu --------------------------------//

	private void newMenuItem_actionPerformed(ActionEvent e) {
		if (askSave()) {
			newData();
		}
	}

	private void openMenuItem_actionPerformed(ActionEvent e) {
		// A Cancel in the save prompt stops here, before the chooser appears.
		if (!askSave()) {
			return;
		}

		JFileChooser chooser = createFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			openData(chooser.getSelectedFile().getPath());
		}
	}

	private void saveMenuItem_actionPerformed(ActionEvent e) {
		saveFile();
	}

	private void saveAsMenuItem_actionPerformed(ActionEvent e) {
		saveFileAs();
	}

	private void mruMenuItem_actionPerformed(ActionEvent e) {
		if (askSave()) {
			// The item text is the full path stored by fileUsed.
			openData(((JMenuItem) e.getSource()).getText());
		}
	}

	private void printPreviewMenuItem_actionPerformed(ActionEvent e) {
		// commitData runs first so that values still being edited in the panel reach Global.data
		// before the report reads it. The export, read, write and save paths do the same.
		dataPanel.commitData();

		ReportPreviewDialog dialog = new ReportPreviewDialog(this);
		dialog.setWhat(dataPanel.getActivePanel());
		dialog.setVisible(true);
		dialog.dispose();
	}

	private void exportMenuItem_actionPerformed(ActionEvent e) {
		dataPanel.commitData();

		ExportToExcelDialog dialog = new ExportToExcelDialog(this);
		dialog.setWhat(dataPanel.getActivePanel());
		dialog.setVisible(true);
		dialog.dispose();
	}

	private void exitMenuItem_actionPerformed(ActionEvent e) {
		if (!askSave()) {
			return;
		}

		Global.mainFrameWidth = getWidth();
		Global.mainFrameHeight = getHeight();
		for (int i = 0; i < Global.MRU_COUNT; i++) {
			// Slots beyond the list's count are stored as empty strings, which createMru skips at
			// the next start.
			Global.mru[i] = (i < mru.getCount()) ? mru.getItem(i).getText() : "";
		}
		Global.save();

		// Reached only after a save or discard answer, since the frame's default close operation
		// does nothing.
		dispose();
	}

	//------------------------------ Device menu -------------------------------//

	private void readMenuItem_actionPerformed(ActionEvent e) {
		dataPanel.commitData();

		ReadDialog dialog = new ReadDialog(this);
		// The dialog's callback marks the data edited. Afterwards the panel reloads from
		// Global.data and the title gets the edited mark.
		dialog.setOnChange(new Changeable() {
			public void changed() {
				Global.dataFileEdited = true;
			}
		});
		dialog.setVisible(true);
		dialog.dispose();

		dataPanel.dataChanged();
		updateTitle();
	}

	private void writeMenuItem_actionPerformed(ActionEvent e) {
		dataPanel.commitData();

		WriteDialog dialog = new WriteDialog(this);
		dialog.setVisible(true);
		dialog.dispose();
	}

	//------------------------- Options and Help menus -------------------------//

	private void languageMenuItem_actionPerformed(ActionEvent e) {
		LanguageDialog dialog = new LanguageDialog(this);
		dialog.setVisible(true);
		dialog.dispose();

		// Reloads the texts for the chosen language and applies them again.
		languageChanged();
	}

	private void aboutMenuItem_actionPerformed(ActionEvent e) {
		AboutDialog dialog = new AboutDialog(this);
		dialog.setVisible(true);
		dialog.dispose();
	}

	//--------------------------------- Data -----------------------------------//

	private void dataPanel_changed() {
		Global.dataFileEdited = true;
		updateTitle();
	}

	void newData() {
		// Clears the data in place. The generated name is only shown: while dataFileNameEnabled is
		// false, Save goes to Save As.
		Global.data.clear();
		dataPanel.dataChanged();
		dataPanel.gotoFirstRecord();

		Global.dataFileName = Global.generateNewDataFileName();
		Global.dataFileNameEnabled = false;
		Global.dataFileOpened = false;
		Global.dataFileEdited = false;
		updateTitle();
	}

	// a file that is refused leaves the current data as it was
	boolean openData(String fileName) {
		Data data = new Data();

		if (!data.load(fileName)) {
			showError(1119, fileName);
			return false;
		}

		// The loaded object replaces Global.data as a whole, so the panel is told through
		// dataChanged before it reads again.
		Global.data = data;
		dataPanel.dataChanged();
		dataPanel.gotoFirstRecord();

		fileUsed(fileName);
		return true;
	}

	boolean saveData(String fileName) {
		dataPanel.commitData();

		// On failure the name, the flags and the recent list stay as they were.
		if (!Global.data.save(fileName)) {
			showError(1120, fileName);
			return false;
		}

		fileUsed(fileName);
		return true;
	}

	private boolean saveFile() {
		// Until a file has been opened or saved, Save acts as Save As.
		if (!Global.dataFileNameEnabled) {
			return saveFileAs();
		}

		return saveData(Global.dataFileName);
	}

	private boolean saveFileAs() {
		JFileChooser chooser = createFileChooser();
		// The chooser opens in the last folder used, with the current file name preselected, such
		// as the generated name of new data.
		chooser.setSelectedFile(new File(Global.currentPath, new File(Global.dataFileName).getName()));

		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		String fileName = chooser.getSelectedFile().getPath();
		// The test ignores case, so "a.XML" stays as it is while "a" becomes "a.xml".
		if (!fileName.toLowerCase().endsWith(".xml")) {
			fileName += ".xml";
		}

		return saveData(fileName);
	}

	// the file opened or saved becomes the current one and goes to the top of the recent list
	private void fileUsed(String fileName) {
		// Stored paths are absolute, so the title, the recent list and the settings hold full
		// paths, and currentPath gets the parent folder.
		File file = new File(fileName).getAbsoluteFile();

		Global.dataFileName = file.getPath();
		Global.dataFileNameEnabled = true;
		Global.dataFileOpened = true;
		Global.dataFileEdited = false;
		Global.currentPath = file.getParent();

		// Removing from the end keeps the lower indices valid. Every copy of the path is dropped
		// before it goes on top.
		for (int i = mru.getCount() - 1; i >= 0; i--) {
			if (mru.getItem(i).getText().equals(Global.dataFileName)) {
				mru.remove(i);
			}
		}
		mru.addToTop(Global.dataFileName);

		updateTitle();
	}

	// asks whether edited data is to be saved; false when the user cancels
	private boolean askSave() {
		if (!Global.dataFileEdited) {
			return true;
		}

		Object[] buttons = {Global.getResourceText(1003), Global.getResourceText(1004), Global.getResourceText(1001)};
		int answer = JOptionPane.showOptionDialog(this, Global.getResourceText(1117), Global.getResourceText(1118),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

		// Yes proceeds only if the save succeeds, and a cancelled Save As counts as failure. No
		// discards the changes. Cancel, or closing the prompt (CLOSED_OPTION), refuses.
		switch (answer) {
		case JOptionPane.YES_OPTION:
			return saveFile();
		case JOptionPane.NO_OPTION:
			return true;
		default:
			return false;
		}
	}

	private JFileChooser createFileChooser() {
		JFileChooser chooser = new JFileChooser(Global.currentPath);
		// The chooser shows .xml files by default.
		chooser.setFileFilter(new FileNameExtensionFilter(Global.getResourceText(1121), "xml"));
		return chooser;
	}

	private void showError(int id, String fileName) {
		JOptionPane.showMessageDialog(this, Global.getResourceText(id) + "\n" + fileName,
				Global.getResourceText(1005), JOptionPane.ERROR_MESSAGE);
	}

	//-------------------------------- Language --------------------------------//

	void languageChanged() {
		Global.languageResource.load();
		useLanguage();
	}

	private void useLanguage() {
		fileMenu.setText(Global.getResourceText(1100));
		newMenuItem.setText(Global.getResourceText(1101));
		openMenuItem.setText(Global.getResourceText(1102));
		saveMenuItem.setText(Global.getResourceText(1103));
		saveAsMenuItem.setText(Global.getResourceText(1104));
		mruMenu.setText(Global.getResourceText(1105));
		mru.setEmptyMenuItemText(Global.getResourceText(1106));
		printPreviewMenuItem.setText(Global.getResourceText(1107));
		exportMenuItem.setText(Global.getResourceText(1108));
		exitMenuItem.setText(Global.getResourceText(1109));
		deviceMenu.setText(Global.getResourceText(1110));
		readMenuItem.setText(Global.getResourceText(1111));
		writeMenuItem.setText(Global.getResourceText(1112));
		optionsMenu.setText(Global.getResourceText(1113));
		languageMenuItem.setText(Global.getResourceText(1114));
		helpMenu.setText(Global.getResourceText(1115));
		aboutMenuItem.setText(Global.getResourceText(1116));

		// The data panel updates its own texts.
		dataPanel.languageChanged();
		updateTitle();
	}

	// the data file's name, marked while the data is edited
	private void updateTitle() {
		// Example: edited data in /tmp/data.xml gives "data.xml * - " followed by text 1122.
		String title = new File(Global.dataFileName).getName() + (Global.dataFileEdited ? " *" : "");
		setTitle(title + " - " + Global.getResourceText(1122));
	}
}
