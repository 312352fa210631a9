import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

// controls of the upper right panel in main window
class RPanel extends JPanel {
	private static final long serialVersionUID = 6481668503999544938L;

	private JPanel mainPanel = this;

	private JSplitPane splitPane = new JSplitPane();

	// top right panel which contains controls
	// for editing values for all of factors
	private JPanel factorsPanel = new JPanel();
	private JScrollPane factorsScrollPane = new JScrollPane();
	private JTable factorsTable = new JTable();
	private FactorsTableModel factorsTableModel = new FactorsTableModel();

	// bottom panel where user can enter some
	// comments on selected reference
	private JPanel commentsPanel = new JPanel();
	private JLabel commentsLabel = new JLabel();
	private JScrollPane commentsScrollPane = new JScrollPane();
	private JTextArea commentsTextArea = new JTextArea();

	// on change event handler
	private Changeable onChange = null;

	// creates the upper right panel for RList
	// which contains the split pane controls
	public RPanel() {
		// initialize this panel
		createMainPanel();
	}

	// creates this main panel and sets the layout
	private void createMainPanel() {
		final JPanel panel = mainPanel;
			panel.setLayout(new BorderLayout());
				panel.add(splitPane, BorderLayout.CENTER);

		// post creation
		createSplitPane();
	}

	private void createSplitPane() {
		final JSplitPane pane = splitPane;
			pane.setOneTouchExpandable(true);
			pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// The table gets 75% of extra height when the split is resized.
			pane.setResizeWeight(0.75d);
			pane.setTopComponent(factorsPanel);
			pane.setBottomComponent(commentsPanel);

		// post creation
		createFactorsPanel();
		createCommentsPanel();
	}

	// creates the top part of the splitter
	// which contains the factors table
	private void createFactorsPanel() {
		final JPanel panel = factorsPanel;
			panel.setLayout(new BorderLayout());
				panel.add(factorsScrollPane, BorderLayout.CENTER);

		// post creation
		createFactorsScrollPane();
	}

	// the scroller interface for the factors table
	private void createFactorsScrollPane() {
		final JScrollPane pane = factorsScrollPane;
			pane.setViewportView(factorsTable);

		// post creation
		createFactorsTable();
	}

	// creates the factor table
	private void createFactorsTable() {
		final JTable table = factorsTable;
			table.setModel(factorsTableModel);
			table.getTableHeader().setReorderingAllowed(false);
			// Horizontal scrolling is used instead of shrinking columns to fit.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		DefaultTableCellRenderer renderer = null;
		TableColumn column = null;

		// index column
		column = table.getColumnModel().getColumn(0);
			renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);

		column.setCellRenderer(renderer);
		column.setResizable(false);
		column.setPreferredWidth(25);
		// Equal minimum, maximum and preferred width keeps the index column fixed at 25 pixels.
		column.setMinWidth(column.getPreferredWidth());
		column.setMaxWidth(column.getPreferredWidth());

		// material's name column
		column = table.getColumnModel().getColumn(1);
			column.setPreferredWidth(160);

		// factors columns
		column = table.getColumnModel().getColumn(2);
			renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);

		column = table.getColumnModel().getColumn(3);
			renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);

		column = table.getColumnModel().getColumn(4);
			renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);

		column = table.getColumnModel().getColumn(5);
			renderer = new DefaultTableCellRenderer();
			renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
	}

	// creates the bottom part of the splitter
	// which contains the comments controls
	private void createCommentsPanel() {
		final JPanel panel = commentsPanel;
			panel.setLayout(new BorderLayout());
				panel.add(commentsLabel, BorderLayout.NORTH);
				panel.add(commentsScrollPane, BorderLayout.CENTER);

		// post creation
		createCommentsScrollPane();
	}

	// the scroller interface for the comments text area
	private void createCommentsScrollPane() {
		final JScrollPane pane = commentsScrollPane;
			pane.setViewportView(commentsTextArea);

		// post creation
		createCommentsTextArea();
	}

	// creates the comments text area
	private void createCommentsTextArea() {
		final JTextArea area = commentsTextArea;
		// Every document edit, including setText from dataChanged or clear, calls changed.
		area.getDocument().addDocumentListener(
			new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					descriptionTextArea_changeUpdate(e);
				}

				public void removeUpdate(DocumentEvent e) {
					descriptionTextArea_removeUpdate(e);
				}

				public void insertUpdate(DocumentEvent e) {
					descriptionTextArea_insertUpdate(e);
				}
			}
		);
	}

	private void descriptionTextArea_changeUpdate(DocumentEvent e) {
		changed();
	}

	private void descriptionTextArea_removeUpdate(DocumentEvent e) {
		changed();
	}

	private void descriptionTextArea_insertUpdate(DocumentEvent e) {
		changed();
	}
	// update the GUI components after language changed
	public void languageChanged() {
		commentsLabel.setText(Global.getResourceText(1179));

		// set factors table columns headers
		for (int i=factorsTable.getColumnCount()-1; i>=0; i--) {
			int index = factorsTable.getColumnModel().getColumn(i).getModelIndex();
			factorsTable.getColumnModel().getColumn(i).setHeaderValue(factorsTableModel.getColumnName(index));
		}
	}

	// set on change handler
	public void setOnChange(Changeable onChange) {
		this.onChange = onChange;
	}

	// called when content of the panel changed
	public void changed() {
		if (onChange != null) {
			onChange.changed();
		}
	}

	/////////////////////////////////////////////////////////////
	// data
	/////////////////////////////////////////////////////////////

	public void dataChanged() {
		commentsTextArea.setText(Global.data.rList.comments);

		// refresh the factors table
		final TableModelEvent tableModelEvent = new TableModelEvent(factorsTableModel);
		factorsTable.tableChanged(tableModelEvent);
	}

	public void gotoFirstRecord() {
		commentsTextArea.setCaretPosition(0);

		// Selecting row 0 is skipped on an empty table to avoid an invalid interval.
		if (factorsTable.getRowCount() > 0) {
			factorsTable.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	public void clear() {
		commentsTextArea.setText("");
	}

	// commit comments from the text area to the data
	public void commitData() {
		Global.data.rList.comments = commentsTextArea.getText();
	}

	/////////////////////////////////////////////////////////////
	// TableModel interface
	/////////////////////////////////////////////////////////////

	private class FactorsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -6319214683761588973L;

		/**
		 * Resource ids of material names, one per row; rows past the end of this array show an
		 * empty name.
		 */
		private int[] materialIndexes = {
				4000,
				4001,
				4002,
				4003,
				4004,
				4005,
				4006,
				4007,
				4008,
				4009,
				4010,
				4011,
				4012,
				4013,
				4014,
				4015,
				4016,
				4017,
				4018,
				4019,
				4020,
				4021,
				4022,
				4023,
				4024,
				4025,
				4026,
				4027,
				4028,
				4029
		};

		// number of columns of this aspect
		public int getColumnCount() {
			return 6;
		}

		// number of rows of this aspect
		public int getRowCount() {
			// With no data loaded the table shows no rows.
			if (Global.data == null)
			{
				return 0;
			}

			return Global.data.rList.getCount();
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return Global.getResourceText(1181);
			case 1:
				return Global.getResourceText(1180);
			case 2:
				return Global.getResourceText(1192);
			case 3:
				return Global.getResourceText(1193);
			case 4:
				return Global.getResourceText(1194);
			case 5:
				return Global.getResourceText(1195);
			}

			return "";
		}

		// get the cell's representative value
		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				// Row numbers are shown from 1.
				return String.valueOf(row + 1);
			case 1:
				if (row < materialIndexes.length)
				{
					return Global.getResourceText(materialIndexes[row]);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Value columns 2 to 5 map to values 0 to 3 and stay blank for materials not
				// tuned.
				if (row >= Global.data.rList.getCount() || !Global.isMaterialTuned(row))
				{
					break;
				}

				return Global.rAtoStr(((Data.RItem) Global.data.rList.getItem(row)).a[col - 2]);
			}

			return "";
		}

		// set the new cell's value
		public void setValueAt(Object aValue, int row, int col) {
			String text = null;
			DecimalFormat df = null;

			switch (col) {
			case 2:
			case 3:
			case 4:
			case 5:
				df = new DecimalFormat();
				text = aValue.toString();

				// Text is parsed with the default locale's number format and clamped to plus or
				// minus 9.99E09, e.g. 2E10 is stored as 9.99E09. Unparsable text leaves the value
				// unchanged and does not call changed.
				try {
					float temp;
					temp = df.parse(text.trim()).floatValue();

					if (temp < -9.99E09F) temp = -9.99E09F;
					if (temp > 9.99E09F) temp = 9.99E09F;
					((Data.RItem) Global.data.rList.getItem(row)).a[col - 2] = temp;

					changed();
				}
				catch (Exception e) {
				}
				break;
			}
		}

		/**
		 * Only the four value columns of tuned materials can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (!Global.isMaterialTuned(row)) {
				return false;
			}

			switch (col) {
			case 2:
			case 3:
			case 4:
			case 5:
				return true;
			default:
				return false;
			}
		}
	}
}
