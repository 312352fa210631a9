/*
 * Shows a scrollable plain-text editor for the description held in Global.data.description.text
 * and passes every edit to an optional Changeable callback. The constructor builds the layout
 * top-down: panel, then scroll pane, then text area with its listener. dataChanged loads the
 * shared text into the editor and commitData writes it back, so edits reach the shared data only
 * after commitData.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DescriptionPanel extends JPanel
{
	private static final long serialVersionUID = -1103213318715550542L;
    
    // initialization
    
    private JPanel mainPanel = this;
    private JScrollPane scrollPane = new JScrollPane();
    private JTextArea textArea = new JTextArea();
    
    /**
     * Receives changed() after each text edit; null means nobody is notified.
     */
    private Changeable onChange = null;
    
    public DescriptionPanel()
    {
        createMainPanel();
    }
    
    private void createMainPanel()
    {
        JPanel panel = this.mainPanel;
        
        panel.setLayout(new BorderLayout());
        
        panel.add(this.scrollPane, BorderLayout.CENTER);
        
        createScrollPane();
    }
    
    private void createScrollPane()
    {
        JScrollPane scrollPane = this.scrollPane;
        
        scrollPane.setViewportView(this.textArea);
        
        createTextArea();
    }
    
    private void createTextArea()
    {
        JTextArea textArea = this.textArea;
        
        // Insert, remove and attribute changes of the document all route to changed(), so any kind
        // of edit notifies the callback.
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
    }
    
    public void setOnChange(Changeable onChange)
    {
        this.onChange = onChange;
    }
    
    private void changed()
    {
        if (this.onChange != null)
        {
            this.onChange.changed();
        }
    }
    
    public void commitData()
    {
        Global.data.description.text = this.textArea.getText();
    }
    
    public void clear()
    {
        // The listener stays attached here, so clearing text that was not empty reports a change.
        this.textArea.setText("");
        
    }
    
    public void dataChanged()
    {
        // The callback is detached while the text is replaced, because setText fires remove and
        // insert events that would otherwise report loaded data as an edit; it is restored
        // afterwards.
        Changeable onChange = this.onChange;
        this.onChange = null;
        
        this.textArea.setText(Global.data.description.text);
        // Puts the caret at the start so the view shows the top of long text.
        this.textArea.setCaretPosition(0);
        
        this.onChange = onChange;
    }
    
    public void gotoFirstRecord()
    {
        this.textArea.setCaretPosition(0);
    }
}
