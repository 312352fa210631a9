/*
 * Shows and edits the `roList` part of `Global.data`. The panel is split vertically, with a
 * five-column factors table above and a comments text area below. `dataChanged` copies the current
 * data into both widgets. Table edits are written straight into the list items, but comment text
 * goes back only through `commitData`. Every table edit and every change to the comment document
 * calls `changed`, which forwards to the optional `Changeable` callback. The constructor sets no
 * label or header text, so `languageChanged` must run before those texts appear.
 */
import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

//------------------------------------------------------------------------------
//                              INTERFACE CLASSES
//------------------------------------------------------------------------------
// class RoPanel
//------------------------------------------------------------------------------

class RoPanel extends JPanel {
                                   // begin attributes of RoPanel
  private static final long serialVersionUID = 726015148288640260L;
  /**
   * Aliases the panel itself, so the create methods below lay out and fill this component.
   */
  private JPanel mainPanel = this;
  private JSplitPane splitPane = new JSplitPane();
  private JPanel factorsPanel = new JPanel();
  private JScrollPane factorsScrollPane = new JScrollPane();
  private JTable factorsTable = new JTable();
  /**
   * A single model instance is shared by the table and by `languageChanged`, which reads column
   * names from it.
   */
  private FactorsTableModel factorsTableModel = new FactorsTableModel();
  private JPanel commentsPanel = new JPanel();
  private JLabel commentsLabel = new JLabel();
  private JScrollPane commentsScrollPane = new JScrollPane();
  private JTextArea commentsTextArea = new JTextArea();
  /**
   * Stays null until `setOnChange` is called; `changed` then does nothing.
   */
  private Changeable onChange = null;
                                   // end attributes of RoPanel
  public RoPanel() {               // begin RoPanel()
    // Builds the whole component tree through a chain of create methods, each adding its child
    // before configuring it.
    this.createMainPanel();
  }                                // end RoPanel()
  private void createMainPanel() {               // begin createMainPanel()
    mainPanel.setLayout(new BorderLayout());

    mainPanel.add(splitPane, "Center");

    this.createSplitPane();
  }                                              // end createMainPanel()
  private void createSplitPane() {               // begin createSplitPane()
    splitPane.setOneTouchExpandable(true);
    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    // Gives the top table three quarters of any extra height when the split pane is resized.
    splitPane.setResizeWeight(0.75);

    splitPane.setTopComponent(factorsPanel);

    splitPane.setBottomComponent(commentsPanel);

    this.createFactorsPanel();
    this.createCommentsPanel();
  }                                            // end createSplitPane()
  private void createFactorsPanel() {               // begin createFactorsPanel()
    factorsPanel.setLayout(new BorderLayout());

    factorsPanel.add(factorsScrollPane, "Center");

    this.createFactorsScrollPane();
  }                                            // end createFactorsPanel()
  private void createFactorsScrollPane() {               // begin createFactorsScrollPane()
    factorsScrollPane.setViewportView(factorsTable);

    this.createFactorsTable();
  }                                            // end createFactorsScrollPane()
  private void createFactorsTable() {               // begin createFactorsTable()
    factorsTable.setModel(factorsTableModel);
    factorsTable.getTableHeader().setReorderingAllowed(false);
    // With auto-resize off, the preferred widths below are kept as set, and the scroll pane shows
    // a horizontal bar when they exceed the viewport.
    factorsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    DefaultTableCellRenderer tableCellRenderer = null;

    TableColumn tableColumn = null;
    // Column 0 holds the row number; setting min and max to the preferred width pins it at 25
    // pixels.
    tableColumn = factorsTable.getColumnModel().getColumn(0);
    tableCellRenderer = new DefaultTableCellRenderer();
    tableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    tableColumn.setCellRenderer(tableCellRenderer);
    tableColumn.setResizable(false);
    tableColumn.setPreferredWidth(25);
    tableColumn.setMinWidth(tableColumn.getPreferredWidth());
    tableColumn.setMaxWidth(tableColumn.getPreferredWidth());

    // Column 1 keeps the default left alignment for its text labels.
    tableColumn = factorsTable.getColumnModel().getColumn(1);
    tableColumn.setPreferredWidth(160);

    // Columns 2 to 4 show the three numeric values and are right-aligned.
    tableColumn = factorsTable.getColumnModel().getColumn(2);
    tableCellRenderer = new DefaultTableCellRenderer();
    tableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    tableColumn.setCellRenderer(tableCellRenderer);
    tableColumn.setPreferredWidth(60);

    tableColumn = factorsTable.getColumnModel().getColumn(3);
    tableCellRenderer = new DefaultTableCellRenderer();
    tableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    tableColumn.setCellRenderer(tableCellRenderer);
    tableColumn.setPreferredWidth(60);

    tableColumn = factorsTable.getColumnModel().getColumn(4);
    tableCellRenderer = new DefaultTableCellRenderer();
    tableCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    tableColumn.setCellRenderer(tableCellRenderer);
    tableColumn.setPreferredWidth(60);
  }                                            // end createFactorsTable()
  private void createCommentsPanel() {               // begin createCommentsPanel()
    commentsPanel.setLayout(new BorderLayout());

    commentsPanel.add(commentsLabel, "North");

    commentsPanel.add(commentsScrollPane, "Center");

    this.createCommentsScrollPane();
  }                                            // end createCommentsPanel()
  private void createCommentsScrollPane() {               // begin createCommentsScrollPane()
    commentsScrollPane.setViewportView(commentsTextArea);

    this.createCommentsTextArea();
  }                                            // end createCommentsScrollPane()
  private void createCommentsTextArea() {               // begin createCommentsTextArea()
    // Any insert, remove or attribute change in the comment document counts as an edit and reaches
    // `changed`. This includes the `setText` calls in `dataChanged` and `clear`, so those also
    // notify the callback.
    commentsTextArea.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {descriptionTextArea_changeUpdate(e);}
      public void removeUpdate(DocumentEvent e) {descriptionTextArea_removeUpdate(e);}
      public void insertUpdate(DocumentEvent e) {descriptionTextArea_insertUpdate(e);}
    });
  }                                            // end createCommentsTextArea()
  private void descriptionTextArea_changeUpdate(DocumentEvent e) {       // descriptionTextArea_changeUpdate()
    this.changed();
  }    // descriptionTextArea_changeUpdate()
  private void descriptionTextArea_removeUpdate(DocumentEvent e) {      // descriptionTextArea_removeUpdate()
    this.changed();
  }    // descriptionTextArea_removeUpdate()
  private void descriptionTextArea_insertUpdate(DocumentEvent e) {      // descriptionTextArea_insertUpdate()
    this.changed();
  }    // descriptionTextArea_insertUpdate()
  public void languageChanged() {                     // begin languageChanged()
    // Header names are fetched by model index rather than view position, so each header matches
    // its data even if the two orders differed.
    commentsLabel.setText(Global.getResourceText(1179));

    for (int i = factorsTable.getColumnCount()-1; i >= 0; i--) {
      int index = factorsTable.getColumnModel().getColumn(i).getModelIndex();
      factorsTable.getColumnModel().getColumn(i).setHeaderValue(factorsTableModel.getColumnName(index));
    }
  }                                                   // end languageChanged()
  public void setOnChange(Changeable onChange) {         // begin setOnChange()
    this.onChange = onChange;
  }                                                   // end setOnChange()
  /**
   * Single exit point for change notification, used by both the text listener and the table model.
   */
  public void changed() {                         // begin changed()
    if (onChange != null) onChange.changed();
  }                                                   // end changed()
  public void dataChanged() {                         // begin dataChanged()
    // Replacing the text fires document events, so loading data also triggers `changed`.
    commentsTextArea.setText(Global.data.roList.comments);

    // An event with only the source set means all rows may have changed. The table then rereads
    // its row count and repaints every cell.
    TableModelEvent tableModelEvent = new TableModelEvent(factorsTableModel);
    factorsTable.tableChanged(tableModelEvent);
  }                                                   // end dataChanged()
  public void gotoFirstRecord() {                      // begin gotoFirstRecord()
    commentsTextArea.setCaretPosition(0);
    // Only selects a row when one exists, so an empty list leaves the selection untouched.
    if (factorsTable.getRowCount() > 0) factorsTable.getSelectionModel().setSelectionInterval(0, 0);
  }                                                   // end gotoFirstRecord()
  public void clear() {                             // begin clear()
    commentsTextArea.setText("");
  }                                                   // end clear()
  public void commitData() {                          // begin commitData()
    // Comment edits live only in the text area until this copies them into the data object.
    Global.data.roList.comments = commentsTextArea.getText();
  }                                                   // end commitData()
                                                      // end methods of RoPanel
  private class FactorsTableModel extends AbstractTableModel {
    /**
     * Reads and writes `Global.data.roList` directly and keeps no copy of its own, so each repaint
     * shows the current item values.
     */
    private static final long serialVersionUID = -8461329775747286023L;
    /**
     * Resource text ids used as row labels in column 1, indexed by row. There are 30 entries, so
     * rows from 30 on show an empty label.
     */
    private int[] materialIndexes = {4000,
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
                                     4029};
    public String getColumnName(int col) {        // begin getColumnName()
      switch (col) {
        case 0: return(Global.getResourceText(1181));
        case 1: return(Global.getResourceText(1180));
        case 2: return(Global.getResourceText(1189));
        case 3: return(Global.getResourceText(1190));
        case 4: return(Global.getResourceText(1191));
      }
      // Any column outside 0 to 4 gets an empty header.
      return("");
    }                                             // end getColumnName()
    public int getColumnCount() {               // begin getColumnCount()
      return 5;
    }                                             // end getColumnCount()
    public int getRowCount() {                  // begin getRowCount()
      // Lets the table be built and painted before any data is loaded.
      if (Global.data == null) return(0);
      return Global.data.roList.getCount();
    }                                             // end getRowCount()
    public Object getValueAt(int row, int col) {  // begin getValueAt()
      switch (col) {
        // Shows a 1-based row number, so row 0 displays "1".
        case 0:    return (row+1)+"";
        case 1:    if (row < materialIndexes.length) return (Global.getResourceText(materialIndexes[row]));
                   // Falls through to the empty-string return when a row has no entry in the label
                   // table.
                   break;
        case 2:
        case 3:
        // Columns 2, 3 and 4 map to `b[0]`, `b[1]` and `b[2]`; column 3, for example, reads
        // `b[1]`. The value is shown only when the row is below `eList`'s count, and otherwise the
        // cell is empty.
        case 4:    if (row < Global.data.eList.getCount()) return(Global.roBtoStr(((Data.RoItem) (Global.data.roList.getItem(row))).b[col - 2]));
      }
      return "";
    }                                             // end getValueAt()
    public boolean isCellEditable(int row, int col) {      // begin isCellEditable()
      switch (col) {
        case 2:
        case 3:
        // Only the three numeric columns accept edits; the number and label columns are read-only.
        case 4:   return (true);
      }
      return false;
    }                                           // end isCellEditable()
    public void setValueAt(Object value, int row, int col) {     // begin setValueAt()
      String text = null;
      DecimalFormat df = null;
      switch (col) {
        case 2:
        case 3:
        // A new locale-default `DecimalFormat` parses the edited text after surrounding spaces are
        // trimmed.
        case 4: df = new DecimalFormat();
              text = value.toString();
              try {
                float temp = df.parse(text.trim()).floatValue();
                // Clamps the parsed number to plus or minus 9.99E09; an entry of 2E10 is stored as
                // 9.99E09.
                if (temp < -9.99E09F) temp = -9.99E09F;
                if (temp > 9.99E09F) temp = 9.99E09F;
                ((Data.RoItem) Global.data.roList.getItem(row)).b[col - 2] = temp;
                // Notifies the listener only after a successful store.
                RoPanel.this.changed();
              } catch(Exception e) { }
              return;
      }
    }                                            // end setValueAt()
  }  // FactorsTableModel
}  // RoPanel

//------------------------------------------------------------------------------
// end of RoPanel
//------------------------------------------------------------------------------
