/*
 * Edits a table of per-row phi and gamma factors stored in Global.data.eList, above a free-text
 * comments area bound to Global.data.eList.comments. The constructor builds the component tree
 * top-down through the create methods, each adding its child before configuring it.
 * FactorsTableModel reads rows straight from Global.data.eList and writes parsed, clamped edits
 * back into the list items, calling changed() on each accepted edit, while comment edits reach
 * changed() through a document listener. dataChanged reloads both parts from the shared data,
 * commitData copies the comments back, and languageChanged refreshes the translated label and
 * headers.
 */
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

class EPanel extends JPanel
{
	private static final long serialVersionUID = 1693881874540527680L;

	// initialization
    
    private JPanel mainPanel = this;
    private JSplitPane splitPane = new JSplitPane();
    private JPanel factorsPanel = new JPanel();
    private JScrollPane factorsScrollPane = new JScrollPane();
    private JTable factorsTable = new JTable();
    private FactorsTableModel factorsTableModel = new FactorsTableModel();
    private JPanel commentsPanel = new JPanel();
    private JLabel commentsLabel = new JLabel();
    private JScrollPane commentsScrollPane = new JScrollPane();
    private JTextArea commentsTextArea = new JTextArea();
    
	/**
	 * Optional callback fired by changed(); null means edits are not reported.
	 */
	private Changeable onChange = null;
    
    public EPanel()
    {
        createMainPanel();
    }
    
    private void createMainPanel()
    {
        JPanel panel = this.mainPanel;
        
        panel.setLayout(new BorderLayout());
        
        panel.add(this.splitPane, BorderLayout.CENTER);
        
        createSplitPane();
    }
    
    private void createSplitPane()
    {
        JSplitPane splitPane = this.splitPane;
        
        // Vertical split with the factors table on top; a resize weight of 0.75 gives the top
        // three quarters of any extra height, e.g. 400 extra pixels add 300 to the table and 100
        // to the comments.
        splitPane.setOneTouchExpandable(true);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setResizeWeight(0.75);
        splitPane.setTopComponent(this.factorsPanel);
        splitPane.setBottomComponent(this.commentsPanel);
        
        createFactorsPanel();
        createCommentsPanel();
    }
    
    private void createFactorsPanel()
    {
        JPanel panel = this.factorsPanel;
        
        panel.setLayout(new BorderLayout());
        
        panel.add(this.factorsScrollPane, BorderLayout.CENTER);
        
        createFactorsScrollPane();
    }
    
    private void createFactorsScrollPane()
    {
        JScrollPane scrollPane = this.factorsScrollPane;
        
        scrollPane.setViewportView(this.factorsTable);
        
        createFactorsTable();
    }
    
    private void createFactorsTable()
    {
        JTable table = this.factorsTable;
        
        table.setModel(this.factorsTableModel);
        // The column model was just created from the table model, so getColumn(i) below is model
        // column i; disabling reordering keeps that order for the user too.
        table.getTableHeader().setReorderingAllowed(false);
        // With auto resize off, columns keep their preferred widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        DefaultTableCellRenderer tcr = null;
        TableColumn tc = null;
        
        tc = table.getColumnModel().getColumn(0);
        tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.CENTER);
        tc.setCellRenderer(tcr);
        tc.setResizable(false);
        tc.setPreferredWidth(25);
        // Setting min and max to the preferred width pins the row-number column at 25 pixels.
        tc.setMinWidth(tc.getPreferredWidth());
        tc.setMaxWidth(tc.getPreferredWidth());
        
        tc = table.getColumnModel().getColumn(1);
        tc.setPreferredWidth(160);
        
        // The two editable numeric columns are right aligned.
        tc = table.getColumnModel().getColumn(2);
        tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.RIGHT);
        tc.setCellRenderer(tcr);
        tc.setPreferredWidth(60);
        
        tc = table.getColumnModel().getColumn(3);
        tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.RIGHT);
        tc.setCellRenderer(tcr);
        tc.setPreferredWidth(60);
    }
    
    private void createCommentsPanel()
    {
        JPanel panel = this.commentsPanel;
        
        panel.setLayout(new BorderLayout());
        
        panel.add(this.commentsLabel, BorderLayout.NORTH);
        panel.add(this.commentsScrollPane, BorderLayout.CENTER);
        
        createCommentsScrollPane();
    }
    
    private void createCommentsScrollPane()
    {
        JScrollPane scrollPane = this.commentsScrollPane;
        
        scrollPane.setViewportView(this.commentsTextArea);
        
        createCommentsTextArea();
    }
    
    private void createCommentsTextArea()
    {
        JTextArea textArea = this.commentsTextArea;
        
        // Every kind of document event on the comments goes to changed().
        textArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                descriptionTextArea_changeUpdate(e);
            }
            
            public void removeUpdate(DocumentEvent e)
            {
                descriptionTextArea_removeUpdate(e);
            }
            
            public void insertUpdate(DocumentEvent e)
            {
                descriptionTextArea_insertUpdate(e);
            }
        });
    }
    
    // event handling
    
    private void descriptionTextArea_changeUpdate(DocumentEvent e)
    {
        changed();
    }
    
    private void descriptionTextArea_removeUpdate(DocumentEvent e)
    {
        changed();
    }
    
    private void descriptionTextArea_insertUpdate(DocumentEvent e)
    {
        changed();
    }
    
    // public methods
    
    public void languageChanged()
    {
        this.commentsLabel.setText(Global.getResourceText(1179));
        
        // Each view column gets the header text of its model column, looked up by model index so
        // the header matches the data even if view and model order differ.
        for (int col = this.factorsTable.getColumnCount() - 1; col >= 0; col--)
        {
            int modelIndex = this.factorsTable.getColumnModel().getColumn(col).getModelIndex();
            
            this.factorsTable
                .getColumnModel()
                .getColumn(col)
                .setHeaderValue(this.factorsTableModel.getColumnName(modelIndex));
        }
    } 
    
    public void setOnChange(Changeable onChange)
    {
        this.onChange = onChange;
    }
    
    public void changed()
    {
        if (this.onChange != null)
        {
            this.onChange.changed();
        }
    }
    
    public void dataChanged()
    {
        // The table keeps no copy of the list, so after the comments are replaced it only has to
        // be told to reread.
        this.commentsTextArea.setText(Global.data.eList.comments);
        
        // An event carrying only the source marks all rows as changed, so the table rereads its
        // row count and every cell value from Global.data.eList.
        TableModelEvent e = new TableModelEvent(this.factorsTableModel);
        this.factorsTable.tableChanged(e);
    }
    
    public void gotoFirstRecord()
    {
        this.commentsTextArea.setCaretPosition(0);
        
        // Row 0 is selected only when a row exists; an empty list leaves the selection alone.
        if (this.factorsTable.getRowCount() > 0)
        {
            this.factorsTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    
    public void clear()
    {
        this.commentsTextArea.setText("");
    }
    
    public void commitData()
    {
        Global.data.eList.comments = this.commentsTextArea.getText();
    }
    
    /**
     * Maps Global.data.eList onto four columns: row number, material name, phi and gamma. It keeps
     * no data of its own, so every read and write goes to the current Global.data.
     */
    private class FactorsTableModel extends AbstractTableModel
    {
    	private static final long serialVersionUID = -7929609343351919310L;

    	// resource text ids of the material names, one per row
    	private int[] materialIndexes = new int[]
    	{
	    	4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009,
	    	4010, 4011, 4012, 4013, 4014, 4015, 4016, 4017, 4018, 4019,
	    	4020, 4021, 4022, 4023, 4024, 4025, 4026, 4027, 4028, 4029
    	};
    	
        public int getColumnCount()
		{
			return 4;
		}	
		
        public int getRowCount()
        {
        	// With no data loaded the table is empty instead of dereferencing null.
        	if (Global.data == null)
        	{
        		return 0;	
        	}
        	
			return Global.data.eList.getCount();
        }
        
        /**
         * Only phi and gamma can be typed into; the number and name columns are read only.
         */
        public boolean isCellEditable(int row, int col)
        {
        	switch (col)
        	{
        		case 2:
        		case 3:
        			return true;
        		default:
	        		return false;
        	}
        }
        
        public String getColumnName(int col)
        {
            switch (col)
            {
                case 0:
                    return Global.getResourceText(1181);
                case 1:
                    return Global.getResourceText(1180);
                case 2:
                    return Global.getResourceText(1187);
                case 3:
                    return Global.getResourceText(1188);
                default:
                    return "";
            }
        }
        
    	public Object getValueAt(int row, int col)
        {
            switch (col)
            {
                case 0:
                    // Row numbers are shown 1-based, e.g. row 0 displays "1".
                    return (row + 1) + "";
                case 1:
                	// Names come from the resource ids in materialIndexes by row; rows past its 30
                	// entries fall through to an empty string.
                	if (row < this.materialIndexes.length)
                	{
                		return Global.getResourceText(this.materialIndexes[row]);
                	}
                    
                    break;
                case 2:
                	// Rows beyond the list's count show an empty cell; phi and gamma text comes
                	// from the Global formatting helpers.
                	if (row < Global.data.eList.getCount())
                	{
                		return Global.ePhiToStr(((Data.EItem)Global.data.eList.getItem(row)).phi);
                	}
                	
                	break;
                case 3:
                	if (row < Global.data.eList.getCount())
                	{
                		return Global.eGammaToStr(((Data.EItem)Global.data.eList.getItem(row)).gamma);
                	}
                	
                	break;
            }
            
            return "";	
        }
        
        public void setValueAt(Object value, int row, int col)
        {
        	String text = null;
        	DecimalFormat df = null;
        	
            switch (col)
            {
                case 2:
                	// DecimalFormat follows the default locale, so the typed decimal separator
                	// must match it; parse reads the leading number and ignores trailing text,
                	// e.g. "2.5x" gives 2.5.
                	df = new DecimalFormat();
                	text = value.toString();
                	
                	try
                	{
                		float temp = df.parse(text.trim()).floatValue();
                		
                		// Phi is clamped into 0 to 9.99, e.g. 12.5 is stored as 9.99 and -1 as 0.
                		if (temp < 0.00f)
                		{
                			temp = 0.00f;
                		}
                		
                		if (temp > 9.99f)
                		{
                			temp = 9.99f;
                		}
                		
                		((Data.EItem)Global.data.eList.getItem(row)).phi = temp;
                		// changed() runs only after the item holds the new value, so listeners see
                		// it.
                		changed();
                	}
                	catch (Exception e)
                	{
                		// Text with no leading number throws a ParseException; the item keeps its
                		// old value and no change is reported.
                		;// do nothing
                	}
                	
                	break;
                case 3:
                	df = new DecimalFormat();
                	text = value.toString();
                	
                	try
                	{
                		float temp = df.parse(text.trim()).floatValue();
                		
                		// Gamma has the coarser range 0 to 9.9, e.g. 10 is stored as 9.9.
                		if (temp < 0.0f)
                		{
                			temp = 0.0f;
                		}
                		
                		if (temp > 9.9f)
                		{
                			temp = 9.9f;
                		}
                		
                		((Data.EItem)Global.data.eList.getItem(row)).gamma = temp;
                		changed();
                	}
                	catch (Exception e)
                	{
                		// As for phi, unparsable input leaves gamma unchanged and sends no
                		// notification.
                		;// do nothing
                	}
                	
                	break;
            }
        }
    }
}
