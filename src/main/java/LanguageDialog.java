/*
 * Shows a modal, fixed-size dialog listing the available languages and applies the chosen one. The
 * constructor builds the panel tree, then useLanguage fills the languages array with localized
 * names, sorts it by the current locale's collation and copies the texts into the list. Only
 * afterwards is the row whose id matches the active language selected, so list rows and array
 * entries share the sorted order. OK writes the selected id to Global.languageResource and calls
 * Global.save(); both buttons hide the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// language selection dialog
class LanguageDialog extends JDialog {
	private static final long serialVersionUID = -2999831480581395322L;

	// language item
	private static class Item implements Comparable<Item> {
		String id = "";
		String text = "";

		public Item() {
		}

		public Item(String _id, String _text) {
			id = _id;
			text = _text;
		}

		@Override
		public int compareTo(Item o) {
			// A new Collator is obtained on every comparison from the locale of the currently
			// active language, so the order follows that language's alphabet rather than plain
			// character codes.
			Locale locale = Global.languageResource.getLocale();
			Collator collator = Collator.getInstance(locale);
			return collator.compare(this.text, o.text);
		}

	};

	private JPanel mainPanel = new JPanel();

	private JPanel languagePanel0 = new JPanel();
	private JList languageList = new JList();
	private JPanel buttonsPanel0 = new JPanel();
	private JButton  okButton = new JButton();
	private JButton  cancelButton = new JButton();

	/**
	 * Holds LANGUAGE_COUNT items; useLanguage fills indices 0 and 1, and Arrays.sort needs every
	 * entry to be non-null.
	 */
	private Item[] languages = new Item[LanguageResource.LANGUAGE_COUNT];


	public LanguageDialog(Frame owner) {
		super(owner);
		setModal(true);
		setResizable(false);

		setContentPane(mainPanel);

		createMainPanel();
		getRootPane().setDefaultButton(okButton);

		useLanguage();

		// Runs after useLanguage has sorted the array, so index i here is the same row as in the
		// list; if no id matches, nothing is selected.
		for (int i=0; i<LanguageResource.LANGUAGE_COUNT; i++) {
			if (Global.languageResource.getLanguage().equals(languages[i].id)) {
				languageList.setSelectedIndex(i);
				break;
			}
		}

		pack();

		// Centers the dialog after pack has fixed its size; for example, a 1920x1080 screen and a
		// 300x200 dialog give the position (810, 440).
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(size.getWidth() - getWidth())/2, (int)(size.getHeight() - getHeight())/2);
	}

	private void createMainPanel() {
		final JPanel panel = mainPanel;
			panel.setLayout(new BorderLayout());
				panel.add(languagePanel0, BorderLayout.CENTER);
				panel.add(buttonsPanel0, BorderLayout.EAST);

		// post creation
		createLanguagePanel0();
		createButtonsPanel0();
	}

	private void createLanguagePanel0() {
		final JPanel panel = languagePanel0;
			panel.setBorder(new EmptyBorder(8, 8, 8, 8));
			panel.setLayout(new BorderLayout());
				panel.add(languageList, BorderLayout.CENTER);

		// post creation
		createLanguageList();
	}

	private void createLanguageList() {
		final JList list = languageList;
			final Dimension size = new Dimension(100, 120);
			list.setPreferredSize(size);
			final BzBorder border = new BzBorder();
				border.setOuterBevelType(2);
				border.setInnerBorderWidth(1);
			list.setBorder(border);

			// One empty entry per language is added up front because useLanguage later replaces
			// entries with model.set, which needs each index to exist already.
			final DefaultListModel model = new DefaultListModel();
				for (int i=0; i<LanguageResource.LANGUAGE_COUNT; i++) {
					model.addElement("");
				}

			list.setModel(model);
	}

	private void createButtonsPanel0() {
		final JPanel panel = buttonsPanel0;
			final BzBorder border1 = new BzBorder();
				border1.setOuterBevelType(2);
			// The large bottom inset and the glue added below keep the two buttons grouped at the
			// top of the vertical box.
			final EmptyBorder border2 = new EmptyBorder(8, 8, 40, 8);
			panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

				panel.add(okButton);
					panel.add(Box.createVerticalStrut(8));
				panel.add(cancelButton);
					panel.add(Box.createGlue());

		// post creation
		createButton(okButton, 1000);
		createButton(cancelButton, 1001);
	}

	// creates the button with corresponding resource id
	private void createButton(JButton button, int resource_id) {
		button.setText(Global.getResourceText(resource_id));
		final Dimension size = button.getMaximumSize();
		// An unbounded maximum width lets BoxLayout stretch the button to the panel's width, so OK
		// and Cancel share the same width.
		size.width = Integer.MAX_VALUE;
		button.setMaximumSize(size);

		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}
		});
	}

	private void button_actionPerformed(ActionEvent e)  {
		final Object source = e.getSource();

		if (source == okButton) {
			okButton_actionPerformed(e);
		}

		if (source == cancelButton) {
			cancelButton_actionPerformed(e);
		}
	}

	/**
	 * The index matches languages after sorting; with no selection it is -1 and the language stays.
	 */
	private void okButton_actionPerformed(ActionEvent e) {
		// save selected language
		int index = languageList.getSelectedIndex();
		if (index >= 0)
			Global.languageResource.setLanguage(languages[index].id);
		// Settings are saved even when nothing was selected and the language stays unchanged.
		Global.save();

		setVisible(false);
	}

	private void cancelButton_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	private void useLanguage() {
		setTitle(Global.getResourceText(1600));

		// The leading space added to each display text is also part of what compareTo collates.
		languages[0] = new Item(LanguageResource.ENGLISH, " " + Global.getResourceText(1601));
		languages[1] = new Item(LanguageResource.RUSSIAN, " " + Global.getResourceText(1602));

		Arrays.sort(languages);

		final DefaultListModel model = (DefaultListModel)languageList.getModel();
		for (int i=0; i<LanguageResource.LANGUAGE_COUNT; i++) {
			model.set(i, languages[i].text);
		}
	}
}
