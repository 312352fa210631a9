/*
 * Shows the five editors of one factors set as tabs along the left side, and passes whole-set
 * operations (commit, clear, refresh from data, language change, go to first record) to each of
 * them in a fixed order. Every child reports its edits to one shared Changeable, which relays them
 * to the listener set through setOnChange.
 */
import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//! Panel for data info.
class DataPanel extends JPanel {
private static final long serialVersionUID = 7435760508696435163L;

/**
 * These constants are tab indices for setTitleAt and getActivePanel, so they must match the order
 * of the addTab calls.
 */
public static final int DESCRIPTION = 0, R = 1, RO = 2, E = 3, C = 4;

private JPanel mainPanel = this;
private JTabbedPane tabbedPane = new JTabbedPane();
private DescriptionPanel descriptionPanel = new DescriptionPanel();
private RPanel rPanel = new RPanel();
private RoPanel roPanel = new RoPanel();
private EPanel ePanel = new EPanel();
private CPanel cPanel = new CPanel();
private Changeable onChange = null;

public DataPanel() {
	createMainPanel();
}

private void createMainPanel() {
	JPanel panel = mainPanel;
	panel.setLayout(new BorderLayout());
	panel.add(tabbedPane, BorderLayout.CENTER);

	createTabbedPane();
}

private void createTabbedPane() {
	JTabbedPane pane = tabbedPane;
	pane.setTabPlacement(JTabbedPane.LEFT);
	// Tabs start with empty titles and get their text only when languageChanged is called.
	pane.addTab("", descriptionPanel);
	pane.addTab("", rPanel);
	pane.addTab("", roPanel);
	pane.addTab("", ePanel);
	pane.addTab("", cPanel);

	// One callback is shared by all five children, so a change is reported the same way whichever
	// tab made it.
	Changeable onChange = new Changeable() {
		public void changed() {
			childrenChanged();
		}
	};

	descriptionPanel.setOnChange(onChange);
	rPanel.setOnChange(onChange);
	roPanel.setOnChange(onChange);
	ePanel.setOnChange(onChange);
	cPanel.setOnChange(onChange);
}

private void childrenChanged() {
	changed();
}

public void languageChanged() {
	descriptionPanel.languageChanged();
	rPanel.languageChanged();
	roPanel.languageChanged();
	ePanel.languageChanged();
	cPanel.languageChanged();

	tabbedPane.setTitleAt(DESCRIPTION, Global.getResourceText(1154));
	tabbedPane.setTitleAt(R, Global.getResourceText(1155));
	tabbedPane.setTitleAt(RO, Global.getResourceText(1156));
	tabbedPane.setTitleAt(E, Global.getResourceText(1157));
	tabbedPane.setTitleAt(C, Global.getResourceText(1158));
}

public void setOnChange(Changeable onChange) {
	this.onChange = onChange;
}

private void changed() {
	if (onChange != null) {
		onChange.changed();
	}
}

public void commitData() {
	descriptionPanel.commitData();
	rPanel.commitData();
	roPanel.commitData();
	ePanel.commitData();
	cPanel.commitData();
}

public void clear() {
	descriptionPanel.clear();
	rPanel.clear();
	roPanel.clear();
	ePanel.clear();
	cPanel.clear();
}

public void dataChanged() {
	// the panels' texts are set from the data, which is no edit of the data
	Changeable onChange = this.onChange;
	// While onChange is null, any change a child reports during its refresh finds no listener and
	// is dropped; the listener is restored afterwards.
	this.onChange = null;
	descriptionPanel.dataChanged();
	rPanel.dataChanged();
	roPanel.dataChanged();
	ePanel.dataChanged();
	cPanel.dataChanged();
	this.onChange = onChange;
}

public void gotoFirstRecord() {
	descriptionPanel.gotoFirstRecord();
	rPanel.gotoFirstRecord();
	roPanel.gotoFirstRecord();
	ePanel.gotoFirstRecord();
	cPanel.gotoFirstRecord();
}

public int getActivePanel() {
	Component component = tabbedPane.getSelectedComponent();

	if (component == descriptionPanel) {
		return DESCRIPTION;
	}
	if (component == rPanel) {
		return R;
	}
	if (component == roPanel) {
		return RO;
	}
	if (component == ePanel) {
		return E;
	}
	if (component == cPanel) {
		return C;
	}

	// Returns -1 when no component is selected or the selection is none of the five panels.
	return -1;
}

}
