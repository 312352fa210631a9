/*
 * Shows a modal dialog that previews and prints one of several reports built from shared data in
 * Global. setWhat picks a Report subclass, and when the window opens makeBook wraps it in a
 * java.awt.print.Book using the page format kept in Global. The inner PrintPreview panel paints
 * the current page by calling the same report's print method on a scaled, clipped screen
 * Graphics2D, so preview and paper share one layout path. Toolbar buttons, the zoom combo box and
 * the page spinner change currentPage and zoom, then updatePreview recomputes control states and
 * repaints. setWhat has to be called before the dialog becomes visible for its report to be used.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ReportPreviewDialog extends JDialog 
{
    private static final long serialVersionUID = -5805155606803172707L;

    /**
     * Codes accepted by setWhat; each selects one Report subclass, and any other value falls back
     * to the base Report, which has no rows and so yields zero pages.
     */
    public static final int DESCRIPTION = 0;
    public static final int R = 1;
    public static final int RO = 2;
    public static final int E = 3;
    public static final int C = 4;

    private JPanel mainPanel = new JPanel(); 
    private JToolBar toolBar = new JToolBar();
    private JButton printerSetupButton = new JButton();
    private JButton printButton = new JButton();
    private JButton zoomInButton = new JButton();
    private JButton zoomOutButton = new JButton();
    private JLabel zoomLabel1 = new JLabel();
    private JLabel zoomLabel2 = new JLabel();
    private JComboBox  zoomComboBox = new JComboBox();
    private JButton firstPageButton = new JButton();
    private JButton lastPageButton = new JButton();
    private JButton prevPageButton = new JButton();
    private JButton nextPageButton = new JButton();
    private JLabel pageLabel1 = new JLabel();
    private JLabel pageLabel2 = new JLabel();
    private JLabel pageLabel3 = new JLabel();
    private JSpinner pageSpinner = new JSpinner();
    private JScrollPane scrollPane = new JScrollPane();
    private PrintPreview preview = new PrintPreview();
    
    /**
     * Stays -1 until setWhat is called; only getWhat reads it back, and the report object itself
     * is what drives the output.
     */
    private int what = -1; // see constants
    
    /**
     * The base Report counts zero rows, so unless setWhat replaces it before the window opens the
     * book has no pages and setControlsState disables every control.
     */
    private Report report = new Report(); // report generator
    /**
     * Null until the window opens and rebuilt after an accepted page setup; getPageCount and
     * paintComponent both treat null as having no pages.
     */
    private Book book = null; // report as book
    
    /**
     * Kept within 0 to getPageCount()-1 by the navigation handlers and the spinner model; it
     * indexes both the Book page and the report rows.
     */
    private int currentPage = 0; // 0-based page to show
    /**
     * Percentage applied on top of the screen-resolution scale; every handler that changes it
     * clamps it to ZOOM_MIN..ZOOM_MAX.
     */
    private int zoom = 100; // in %
    
    /**
     * Layout sizes are in points, the 1/72-inch unit of PageFormat; a 10-point font on 12-point
     * rows leaves 2 points between lines.
     */
    private static final int ROW_HEIGHT = 12;
    private static final int FONT_SIZE = 10;
    private static final int ZOOM_MIN = 25;
    private static final int ZOOM_MAX = 200;
    private static final int HEADER_HEIGHT = 30;
    private static final int FOOTER_HEIGHT = 15;
    /**
     * Table reports reserve this band under the page header for their column titles: one row plus
     * 4 points, 16 in all.
     */
    private static final int TABLE_HEADER_HEIGHT = ROW_HEIGHT + 4;
    
    public ReportPreviewDialog(Frame parent)
    {
       super(parent); // create modal dialog
       setModal(true);
       setContentPane(mainPanel);
       // The toolbar and scroll pane are built here, but the book is not; it is made on window
       // open so setWhat can still be called between construction and setVisible.
       createMainPanel();
       useLanguage();
       validate();
       Dimension size = new Dimension(600, 600);    
       setSize(size);
       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
       // Centres horizontally from the screen and dialog widths; on a 1920-pixel-wide screen the
       // 600-pixel dialog starts at (1920 - 600) / 2 = 660.
       setLocation( (int) (screenSize.getWidth() - this.getWidth()) / 2, (int) (screenSize.getHeight() - this.getWidth()) / 2);
       // Building the book on windowOpened means it uses the report chosen by setWhat and the page
       // format current at the moment the dialog is shown.
       addWindowListener(new WindowAdapter()
       {
          public void windowOpened(WindowEvent e) 
          {
            dialog_windowOpened(e);
          }
       });
    }

    private void dialog_windowOpened(WindowEvent e) 
    {
      // makeBook must run before setControlsState because the page count comes from the book;
      // setViewport sizes the panel from the page format and zoom.
      book = makeBook();
      setViewport();
      setControlsState(); 
    }

    public void createMainPanel()
    {
       JPanel panel = this.mainPanel;
       panel.setLayout(new BorderLayout());
       // Toolbar on top, scroll pane with the page preview filling the rest of the dialog.
       panel.add(toolBar, BorderLayout.NORTH);
       panel.add(scrollPane, BorderLayout.CENTER);
       createToolBar();
       createScrollPane();
    }
    
    private void createToolBar()
    {
       JToolBar bar = this.toolBar;
       // A fixed toolbar keeps every control in this dialog so setControlsState can enable and
       // disable them together.
       bar.setFloatable(false);
     
       // all need to get enable/disable properly
       bar.add(printerSetupButton);
       bar.add(printButton);
       bar.addSeparator();
       bar.add(zoomInButton);
       bar.add(zoomOutButton);
       bar.addSeparator();
       bar.add(zoomLabel1);
       bar.addSeparator();
       bar.add(zoomComboBox);
       // The 2-pixel separator keeps zoomLabel2 right next to the combo box, unlike the
       // default-width separators elsewhere.
       bar.addSeparator(new Dimension(2, 0));
       bar.add(zoomLabel2);
       bar.addSeparator();
       bar.add(firstPageButton);
       bar.add(prevPageButton);
       bar.add(nextPageButton);
       bar.add(lastPageButton);
       bar.addSeparator();
       // The glue takes up spare width, pushing the page label, spinner and count labels to the
       // right end of the bar.
       bar.add(Box.createGlue());
       bar.add(pageLabel1);
       bar.addSeparator();
       bar.add(pageSpinner);
       bar.addSeparator();
       bar.add(pageLabel2);
       bar.addSeparator();
       bar.add(pageLabel3);
       bar.addSeparator();

       // Icons and listeners are attached after the buttons are already placed in the bar; the
       // combo box and spinner are set up last.
       createToolBarButton(printerSetupButton, "printersetup.gif");
       createToolBarButton(printButton, "print.gif");
       createToolBarButton(zoomInButton, "zoomin.gif");
       createToolBarButton(zoomOutButton, "zoomout.gif");
       createToolBarButton(firstPageButton, "firstpage.gif");
       createToolBarButton(prevPageButton, "prevpage.gif");
       createToolBarButton(nextPageButton, "nextpage.gif");
       createToolBarButton(lastPageButton, "lastpage.gif");
       createZoomComboBox();
       createPageSpinner();
    }
    
    private void createToolBarButton(JButton button, String fileName) 
    {
       // The icon file is looked up with getResource relative to this class, under a resources
       // folder beside it.
       button.setIcon(new ImageIcon(this.getClass().getResource("resources/" + fileName)));
       // All eight buttons share one listener path; button_actionPerformed tells them apart by
       // event source.
       button.addActionListener(new java.awt.event.ActionListener() 
       { 
          public void actionPerformed(ActionEvent e) { button_actionPerformed(e); } 
        });       
    }

    private void button_actionPerformed(ActionEvent e) 
    {
      // Sources are compared by identity; since the buttons are distinct objects, each click
      // matches exactly one branch.
      Object source = e.getSource();
      if (source == firstPageButton) firstPageButton_actionPerformed(e);
      if (source == prevPageButton) prevPageButton_actionPerformed(e);
      if (source == nextPageButton) nextPageButton_actionPerformed(e);
      if (source == lastPageButton) lastPageButton_actionPerformed(e);
      if (source == zoomInButton) zoomInButton_actionPerformed(e);
      if (source == zoomOutButton) zoomOutButton_actionPerformed(e);
      if (source == printButton) printButton_actionPerformed(e);
      if (source == printerSetupButton) printerSetupButton_actionPerformed(e);

    }
    
    private void firstPageButton_actionPerformed(ActionEvent e) 
    {
      // Jumping to page 0 when already there is harmless; updatePreview still recomputes which
      // buttons are enabled.
      currentPage = 0;
      updatePreview();
    }
    
    private void prevPageButton_actionPerformed(ActionEvent e)
    {
      // Guard keeps currentPage from going negative; setControlsState also disables this button on
      // page 0.
      if (currentPage > 0)
      {
        currentPage--;
        updatePreview();
      }
    }
    
    private void nextPageButton_actionPerformed(ActionEvent e) 
    {
      // Moves forward only while a later page exists, e.g. with 3 pages it stops at index 2.
      if (currentPage < getPageCount() - 1)
      {
        currentPage++;
        updatePreview();
      }
    }
    
   private void lastPageButton_actionPerformed(ActionEvent e) 
   {
      // setControlsState disables this button when the book has no pages, so through the UI it
      // runs only with at least one page and lands on the final index.
      currentPage = getPageCount() - 1;
      updatePreview();
    }
    
    private void zoomInButton_actionPerformed(ActionEvent e) 
    {
      // Steps of 25 clamped at the top: a zoom of 190 typed earlier plus 25 gives 215, which is
      // cut to 200.
      zoom += 25;
      if (zoom > ZOOM_MAX) zoom = ZOOM_MAX;
      // setViewport comes before the repaint so the panel already has the preferred size for the
      // new scale.
      setViewport();
      updatePreview();
    }

    private void zoomOutButton_actionPerformed(ActionEvent e) 
    {
      // Steps of 25 clamped at the bottom: a zoom of 40 minus 25 gives 15, which is raised to 25.
      zoom -= 25;
      if (zoom < ZOOM_MIN) zoom = ZOOM_MIN;
      setViewport();
      updatePreview();
    }

    private void printButton_actionPerformed(ActionEvent e) 
    {
      // The job prints the same Book the preview shows, with the page format stored in it; any
      // exception from setup or printing ends in an error message box.
      PrinterJob job = PrinterJob.getPrinterJob();
      try
      {
        job.setPageable(book);
        job.print();
      }
      catch (Exception e2)
      {
        JOptionPane.showMessageDialog(this, Global.getResourceText(2306), Global.getResourceText(1005), JOptionPane.ERROR_MESSAGE);
      }
    }

    private void printerSetupButton_actionPerformed(ActionEvent e) 
    {
      PrinterJob job = PrinterJob.getPrinterJob();
      // pageDialog returns the object it was given when the user cancels, so the reference
      // comparison below only passes when a new format was accepted.
      PageFormat pf = job.pageDialog(getPageFormat());
      if (pf != getPageFormat())
      {
        // The new format is stored in Global and persisted, so later previews and prints start
        // from it.
        Global.setPageFormat(pf);
        Global.save(); // stores page format
        // The book must be rebuilt because rows per page, and therefore the page count, depend on
        // the imageable height.
        book = makeBook();
        // the new format may give fewer pages than the one shown
        currentPage = Math.min(currentPage, getPageCount() - 1);
        setViewport();
        updatePreview();
      }
    }

    private void updatePreview()
    {
        setControlsState(); // state may depend on selected page
        preview.repaint();
    }
    
    private void createZoomComboBox() 
    {
      JComboBox comboBox = this.zoomComboBox;
      // Editable so the user can type any value; zoomComboBox_actionPerformed parses and clamps
      // what is typed.
      comboBox.setEditable(true);
      // Keeps the default height but fixes the width at 80 pixels; setting minimum and maximum as
      // well stops the toolbar layout from stretching it.
      Dimension size = comboBox.getPreferredSize();
      size.width = 80;
      comboBox.setPreferredSize(size);
      comboBox.setMinimumSize(size);
      comboBox.setMaximumSize(size);
      
      comboBox.addItem("25");
      comboBox.addItem("50");
      comboBox.addItem("75");
      comboBox.addItem("100");
      comboBox.addItem("125");
      comboBox.addItem("150");
      comboBox.addItem("175");
      comboBox.addItem("200");
      // Index 3 is "100", matching the initial zoom field.
      comboBox.setSelectedIndex(3);
      // Registered after the items are added and selected, so the setup selections do not run the
      // handler.
      comboBox.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          zoomComboBox_actionPerformed(e);
        }
      });
    }
      
    private void zoomComboBox_actionPerformed(ActionEvent e) 
    {
      JComboBox comboBox = this.zoomComboBox;
      // Reads the editor text, not the selected item, so a typed value is honoured as well as a
      // picked one.
      String text = comboBox.getEditor().getItem().toString();    
      // Nothing to do when the trimmed text already equals the current zoom.
      if (text.trim().equals(String.valueOf(zoom))) return;

      try
      {
        // Parsed as a float and truncated, so "87.9" gives 87; then clamped, so "10" gives 25 and
        // "300" gives 200. Text that does not parse leaves zoom as it was.
        int temp = (int) Float.parseFloat(text);
        if (temp < ZOOM_MIN) temp = ZOOM_MIN;
        if (temp > ZOOM_MAX) temp = ZOOM_MAX;
        zoom = temp;
      }
      catch (Exception e2)
      {
      }
      // Writes the normalised value back, so a typed " 87.9 " shows as "87" and rejected text is
      // replaced by the current zoom.
      comboBox.getEditor().setItem(String.valueOf(zoom));    
      setViewport();
      updatePreview();
    }

    
    private void createPageSpinner() 
    {
      JSpinner spinner = this.pageSpinner;
      
      // SpinnerNumberModel next time when getPageCount() is known 
      Dimension size = spinner.getPreferredSize(); // get default value
      // Fixed 48-pixel width keeps the spinner from growing in the toolbar; removing its border
      // fits it to the flat bar.
      size.width = 48;
      spinner.setPreferredSize(size);
      spinner.setMinimumSize(size);
      spinner.setMaximumSize(size);
      spinner.setBorder(null);
      spinner.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e) { pageSpinner_stateChanged(e); }
      });
    }

    public void pageSpinner_stateChanged(ChangeEvent e)
    {
      JSpinner spinner = this.pageSpinner;
      try
      {
        // The spinner shows 1-based page numbers while currentPage is 0-based; if the value cannot
        // be parsed, currentPage stays unchanged.
        currentPage = Integer.parseInt(spinner.getValue().toString()) - 1;
      }
      catch (Exception e2)
      {
      }
      // updatePreview installs a fresh spinner model from currentPage, keeping the spinner and the
      // page shown in step.
      updatePreview();
    }
    
    private void createScrollPane() 
    {
         JScrollPane pane = this.scrollPane;   
         // Each click on a scroll arrow moves the view by 5 pixels.
         pane.getVerticalScrollBar().setUnitIncrement(5);
         // The preview panel is the viewport's view; setViewport later removes and re-adds it to
         // apply a new size.
         pane.setViewportView(this.preview);
       
         createPreview();
    }
    
    private void createPreview() 
    {
        PrintPreview preview = this.preview;
        // Temporary 400 x 400 size until setViewport replaces it with a size derived from the page
        // format and zoom.
        Dimension size = new Dimension(400, 400);  
        preview.setPreferredSize(size);
    }
    
    public void setWhat(int what)
    {
      // Each subclass constructor reads its list from Global.data at this moment, so the data has
      // to be in place before the call.
      this.what = what;
      switch (what)
      {
      case DESCRIPTION:
        report = new DescriptionReport();
        break;
      case R:
        report = new RReport();
        break;
      case RO:
        report = new RoReport();
        break;
      case E:
        report = new EReport();
        break;
      case C:
        report = new CReport();
        break;
      default:
        report = new Report();
        break;
      }
    }

    public int getWhat()
    {
      return this.what;
    }
        
    private void useLanguage()
    {
      // All visible texts come from numbered resource entries in Global, so the dialog follows the
      // language those entries provide.
      setTitle(Global.getResourceText(2900));
      lastPageButton.setToolTipText(Global.getResourceText(2901));
      prevPageButton.setToolTipText(Global.getResourceText(2902));
      nextPageButton.setToolTipText(Global.getResourceText(2903));
      firstPageButton.setToolTipText(Global.getResourceText(2904));
      zoomInButton.setToolTipText(Global.getResourceText(2905));
      zoomOutButton.setToolTipText(Global.getResourceText(2906));
      pageLabel1.setText(Global.getResourceText(2907));
      pageLabel2.setText(Global.getResourceText(2909));
      zoomLabel1.setText(Global.getResourceText(2908));
      zoomLabel2.setText(Global.getResourceText(2912));
      printButton.setToolTipText(Global.getResourceText(2910));
      printerSetupButton.setToolTipText(Global.getResourceText(2911));
    }
    
    public Book makeBook()
    {
        // A single Book section covers every page with one format; the format is read from Global
        // on each call, so a rebuilt book follows any new page setup.
        Book book = new Book();
        PageFormat pf = getPageFormat();
        // The count may be zero, for an empty list or a page too short for the header and footer.
        int pageCount = report.getPageCount(pf);
        book.append(report, pf, pageCount);
        return book;
    }
    
    private int getPageCount()
    {
        // Before the window opens there is no book, which counts as zero pages.
        if (book == null) return 0;
        return book.getNumberOfPages();
    }
    
    private void setControlsState()
    {
        int pageCount = getPageCount(); // it may be zero
        pageLabel3.setText(String.valueOf(pageCount));
        // With no pages everything is disabled, zoom and page setup included, and the spinner
        // model is left as it was.
        if (pageCount == 0)
        {
          printButton.setEnabled(false);
          printerSetupButton.setEnabled(false);
          lastPageButton.setEnabled(false);
          prevPageButton.setEnabled(false);
          nextPageButton.setEnabled(false);
          firstPageButton.setEnabled(false);
          zoomInButton.setEnabled(false);
          zoomOutButton.setEnabled(false);
          pageSpinner.setEnabled(false);
          zoomComboBox.setEnabled(false);
          return;
        }
        
        printButton.setEnabled(true);
        printerSetupButton.setEnabled(true);
        // Last and next need a later page, first and previous an earlier one; with 3 pages on
        // index 2, last and next are off while first and previous are on.
        lastPageButton.setEnabled(currentPage < pageCount - 1);
        nextPageButton.setEnabled(lastPageButton.isEnabled());
        firstPageButton.setEnabled(currentPage > 0);
        prevPageButton.setEnabled(firstPageButton.isEnabled());
        pageSpinner.setEnabled(true);
        // A new model on every update keeps the spinner's maximum equal to the page count, even
        // after a page setup changes it; the value is 1-based.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(currentPage + 1, 1, pageCount, 1);
        pageSpinner.setModel(spinnerModel);
        // The zoom buttons switch off at the clamps, so 200 disables zoom in and 25 disables zoom
        // out.
        zoomInButton.setEnabled(zoom < ZOOM_MAX);
        zoomOutButton.setEnabled(zoom > ZOOM_MIN);
        
        // Brings the combo text in line with zoom after a button change, writing only when it
        // differs.
        String text = zoomComboBox.getEditor().getItem().toString();
        if (!text.equals(String.valueOf(zoom)))
          zoomComboBox.getEditor().setItem(String.valueOf(zoom));    
    }
 
    private void setViewport()
    {
        PageFormat pf = getPageFormat();
        // Converts points to pixels: on a 96-dpi screen k = 96 / 72 = 1.333, and at zoom 150 it
        // becomes 2.0.
        double k = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0;
        k *= zoom / 100.0; // scale
        // The extra 20 pixels leave 10 on each side for the offset applied in paintComponent, the
        // shadow and the border; at k = 2.0 a 600-point-wide page needs 1220 pixels.
        double w = k * pf.getWidth() + 20.0; // preview panel size
        double h = k * pf.getHeight() + 20.0;
        Dimension previewSize = new Dimension((int) w, (int) h);
        preview.setPreferredSize(previewSize);
        // Setting the view to null and back makes the scroll pane lay out again with the new
        // preferred size.
        scrollPane.setViewportView(null);
        scrollPane.setViewportView(preview);        
    }
    
    private PageFormat getPageFormat()
    {
      // One page format is shared by the preview, the Book and printing; Global.save persists it
      // after a page setup.
      return Global.getPageFormat();
    }

    /**
     * Panel inside the scroll pane that draws the current book page at screen scale: a shadow, a
     * white sheet and a border, then the report clipped to the printable area.
     */
    private class PrintPreview extends JPanel 
    {
        private static final long serialVersionUID = -7852483767525586965L;
        
        /**
         * Offset of the shadow behind the page; drawPageShadow divides it by the zoom fraction
         * before the Graphics2D scaling is applied.
         */
        private int shadow = 4;
         
        public void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            // No book exists until the dialog has opened, so only the cleared background is
            // painted.
            if (book == null) return;
            Graphics2D g2 = (Graphics2D) g;

            int pageCount = book.getNumberOfPages();
            if (pageCount < 1) return;

            // currentPage must be a valid index here; the navigation handlers and spinner model
            // keep it in range.
            PageFormat pf = book.getPageFormat(currentPage);
            double x = 0.0; // page's left upper coner (for formatting)
            double y = 0.0;
            double w = pf.getWidth();
            double h = pf.getHeight();
            
            // set position and scale for preview drawing
            g2.translate(10, 10); // 10 ensure space for page border
            int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
            double k = screenResolution / 72.0;
            k *= zoom / 100.0; // scale
            // After this scale every drawing call works in points, the same coordinates the report
            // uses when sent to a printer.
            g2.scale(k, k);
            
            // Order matters: the white sheet covers the shadow except along its offset edges, and
            // the border is drawn last so it stays on top.
            drawPageShadow(g2, x, y, w, h); // draw gray shadow for page preview
            drawPage(g2, x, y, w, h); // draw white page on the shadow
            drawPageBorder(g2, x, y, w, h); // draw black page rectangle
            
            // limit drawing to the printable area of the page
            Rectangle2D clip = new Rectangle2D.Double(pf.getImageableX(), 
                           pf.getImageableY(), pf.getImageableWidth(), pf.getImageableHeight());
            // The clip stops the report from painting over the margins outside the imageable area.
            g2.clip(clip);
            // makeBook appends one section, so every page index returns the same report object.
            Printable printable = book.getPrintable(currentPage);
            try
            {
              // An exception from the report leaves the page as far as it was drawn and does not
              // break painting of the dialog.
              printable.print(g2, pf, currentPage);
            }
            catch (Exception e)
            {
            }
        }
        
        private void drawPageShadow(Graphics2D g2, double x, double y, 
                                    double w, double h)
        {
          // A sheet smaller than one point in either direction is not drawn.
          if (w < 1.0) return;
          if (h < 1.0) return;
          // The offset is truncated to whole page units: at zoom 75, 4 / 0.75 = 5.33 becomes 5; at
          // zoom 50 it is 8.
          Rectangle2D rect = 
              new Rectangle2D.Double(x + (int)(shadow / (zoom / 100.0)), 
                                     y + (int)(shadow / (zoom / 100.0)), w, h);
          g2.setPaint(Color.DARK_GRAY);
          g2.fill(rect);
        }
        private void drawPage(Graphics2D g2, double x, double y, 
                              double w, double h)
        {
          if (w < 1.0) return;
          if (h < 1.0) return;
          Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
          g2.setPaint(Color.WHITE);
          g2.fill(rect);
        }
        private void drawPageBorder(Graphics2D g2, double x, double y, 
                                    double w, double h)
        {
          if (w < 1.0) return;
          if (h < 1.0) return;
          Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
          // Dividing by the zoom fraction keeps the border close to one screen width: at zoom 200
          // the stroke is 0.5 point, and 0.5 × 2.667 on a 96-dpi screen gives the same 1.33 pixels
          // as zoom 100.
          g2.setStroke(new BasicStroke(1.0f / (zoom / 100f)));
          g2.setPaint(Color.BLACK);
          g2.draw(rect);
        }     
   }
    
    /**
     * Base report: a Printable with shared header and footer drawing and cached texts. Subclasses
     * override getCount and print, table reports also getRowsPerPage; here the count is 0 and no
     * page exists.
     */
    private class Report implements Printable
    {
      /**
       * Taken once when the report is created, so every page of one report, preview and print
       * alike, shows the same moment.
       */
      private GregorianCalendar date = new GregorianCalendar(); // current moment calendar
      private String dateText = null; // date string for footer
      private String manufacturer = null;
      private String pageText = null;
      private String device = null;

      public GregorianCalendar getDate()
      {
        return this.date;
      }
      
      public String getDateText()
      {
        // Formatted on first use and cached, so later pages reuse the same string.
        if (this.dateText != null) return this.dateText; // already generated
        
        // Medium date and time style in the default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        this.dateText = df.format(this.date.getTime()); 
        return this.dateText;
      }
      
      public String getManufacturer()
      {
        if (this.manufacturer == null)
          this.manufacturer = Global.getResourceText(2913); // get from resourses  
        return this.manufacturer;
      }
      
      public String getPageText(int page)
      {
        if (this.pageText == null)
          this.pageText = Global.getResourceText(2914); // get from resourses  
        // The page number is appended directly to the resource text, so any spacing has to come
        // from that text.
        return this.pageText + page;
      }
      
      public String getDevice()
      {
        if (this.device == null)
          this.device = Global.getResourceText(2915); // get from resourses  
        return this.device;
      }
      
      /**
       * Rows that fit between header and footer: a 648-point imageable height gives 648 - 30 - 15
       * = 603, and 603 / 12 = 50 rows.
       */
      protected int getRowsPerPage(PageFormat pf)
      {
          double height = pf.getImageableHeight();
          height -= HEADER_HEIGHT;
          height -= FOOTER_HEIGHT;
          // A page shorter than header plus footer fits no rows, which getPageCount turns into
          // zero pages.
          if (height < 0) return 0;
          // The cast applies to height before the division, so this is integer division and drops
          // any partial row.
          return (int) height / ROW_HEIGHT;
      }
      
      /**
       * Rounds up: 101 rows at 50 per page gives 2 full pages plus 1 for the remainder, 3 in all;
       * 0 rows gives 0 pages.
       */
      public int getPageCount(PageFormat pf)
      {
          int rowsPerPage = getRowsPerPage(pf);
          // Also avoids dividing by zero below.
          if (rowsPerPage == 0) return 0;
          // getCount and getRowsPerPage are called virtually, so subclass versions decide both
          // numbers.
          int rows = this.getCount();
          int pages = rows / rowsPerPage;
          if (rows % rowsPerPage > 0) pages++;
          return pages;
      }
      
      public int getCount()
      {
          return 0; // virtual;
      }
      
      public int print(Graphics g, PageFormat pf, int page)
      {
          return Printable.NO_SUCH_PAGE; // virtual
      }
      
      // draws page header: title on the left, device name on the right
      protected void printHeader(Graphics g, int x, int y, int w, int h, String leftString)
      {
        // Two rules close the bottom of the header band, 1 point thick at h-1 and 2 points thick
        // at h-4; the stroke is restored afterwards.
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.BLACK);
        
        Stroke savedStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        Line2D line = new Line2D.Double(x, y + h - 1, x + w, y + h - 1);
        g2.draw(line);
        g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        line = new Line2D.Double(x, y + h - 4, x + w, y + h - 4);
        g2.draw(line);
        g2.setStroke(savedStroke);
    
        Font font = new Font("Serif", Font.BOLD, 18);
        g2.setFont(font);
        FontRenderContext context = g2.getFontRenderContext();
        // Since getY is minus the ascent, this equals y + h - 6 - (height - ascent): the part of
        // "Wg" below the baseline ends 6 points above the band bottom, clear of the rule at h-4.
        int textY = y + h - 6 - (int)font.getStringBounds("Wg", context).getHeight() - 
                                (int)font.getStringBounds("Wg", context).getY();
        String text = leftString;
        g2.drawString(text, x, textY);
        text = getDevice();
        // Right-aligned: the device text ends exactly at x + w.
        g2.drawString(text, x + w - (int)font.getStringBounds(text, context).getWidth(), textY);      
      }
      
      protected void printFooter(Graphics g, int x, int y, int w, int h, int page)
      {
         // Mirrors the header: two rules at the top of the footer band, then one line of small
         // text beneath them.
         Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.BLACK);
        
        Stroke savedStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        Line2D line = new Line2D.Double(x, y + 1, x + w, y + 1);
        g2.draw(line);
        g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        line = new Line2D.Double(x, y + 4, x + w, y + 4);
        g2.draw(line);
        g2.setStroke(savedStroke);
    
        Font font = new Font("Serif", Font.PLAIN, 8);
        g2.setFont(font);
        FontRenderContext context = g2.getFontRenderContext();
        int ascent = -(int)font.getStringBounds("Wg", context).getY();
        // Baseline one ascent below y + 6, so the tallest letters start just under the 2-point
        // rule at y + 4.
        int textY = y + 6 + ascent;
        String text = getDateText(); // now's date & time
        g2.drawString(text, x, textY);
        text = getManufacturer(); // center
        // Centred on the band: half the text width is subtracted from the midpoint, both halves
        // truncated to whole points.
        g2.drawString(text, x + w/2 - 
                        (int)font.getStringBounds(text, context).getWidth()/2, textY);
        text = getPageText(page);
        g2.drawString(text, x + w - (int)font.getStringBounds(text, context).getWidth(), textY);      
      }
    }
    
    /**
     * Plain text report printing one line of the description per row, with no column layout.
     */
    private class DescriptionReport extends Report // report on object description
    {
      private ArrayList<String> list = new ArrayList<String>(); 
      
      public DescriptionReport()
      {
        // split text on lines and add to the list
        BufferedReader reader = new BufferedReader(new StringReader(Global.data.description.text));
        try
        {
          String text;
          while ((text = reader.readLine()) != null)
            this.add(text);
        }
        catch (Exception e)
        {
        }
      }
     
      private void add(String text)
      {
        this.list.add(text);
      }
       
      private String get(int index)
      {
        return this.list.get(index);
      }
  
      public int getCount()
      {
        return this.list.size();
      }      
      
      public int print(Graphics g, PageFormat pf, int page)
      {
          // Pages past the computed count report NO_SUCH_PAGE.
          if (page >= getPageCount(pf)) return Printable.NO_SUCH_PAGE;
          
          int rowsPerPage = getRowsPerPage(pf);
          if (rowsPerPage == 0) return Printable.NO_SUCH_PAGE;
          
          // Rows for this page: with 50 rows per page, page 2 covers rows 100 to 149, and to is
          // cut to the row count, e.g. 120.
          int from = rowsPerPage * page;
          int to = from + rowsPerPage; //NOTE: logical to (last to print + 1)
          if (to > getCount()) to = getCount();
          
          double w = pf.getImageableWidth();
          double h = pf.getImageableHeight(); 
          
          // Header at the top of the imageable area, footer in its last FOOTER_HEIGHT points; the
          // footer gets page + 1 because it shows 1-based numbers.
          printHeader(g, (int) pf.getImageableX(), (int) pf.getImageableY(), 
                      (int) w, HEADER_HEIGHT, Global.getResourceText(2916)); // get from resources
          printFooter(g, (int) pf.getImageableX(), (int) (pf.getImageableY() + h - FOOTER_HEIGHT), 
                  (int) w, FOOTER_HEIGHT, page + 1);
          
          Graphics2D g2 = (Graphics2D) g;
          g2.setPaint(Color.BLACK);
          Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
          g2.setFont(font);
          FontRenderContext context = g2.getFontRenderContext();
          double ascent = -font.getStringBounds("Wg", context).getY();
          // The first baseline sits one ascent below the header band; each following line is
          // ROW_HEIGHT lower.
          double y = pf.getImageableY() + ascent + HEADER_HEIGHT;
          for (int i=from; i<to; i++)
          {
            String text = get(i);
            // Each line is drawn as it is, without wrapping or truncation.
            g2.drawString(text, (float) pf.getImageableX(), 
                          (float) y);
            y += ROW_HEIGHT;
          }
          return Printable.PAGE_EXISTS;
      }
    }
    
    /**
     * Table report over Global.data.rList with six columns: number, name, and four values filled
     * only for rows that pass Global.isMaterialTuned.
     */
    private class RReport extends Report
    {
       private Data.RList list = null;

       private RReport()
       {
          this.list = Global.data.rList;
       }

       public int getCount()
       {
          return this.list.getCount();
       }

       /**
        * Same as the base version but also leaves room for the table header: 648 - 30 - 15 - 16 =
        * 587, giving 48 rows.
        */
       protected int getRowsPerPage(PageFormat pf) // for table pages
       {
          double height = pf.getImageableHeight();
          height -= HEADER_HEIGHT;
          height -= FOOTER_HEIGHT;
          height -= TABLE_HEADER_HEIGHT;
          if (height < 0) return 0;
          return (int) height / ROW_HEIGHT;
       }

       public int print(Graphics g, PageFormat pf, int page)
       {
          if (page >= getPageCount(pf)) return Printable.NO_SUCH_PAGE;
          
          double w = pf.getImageableWidth();
          double h = pf.getImageableHeight(); 
          
          printHeader(g, (int) pf.getImageableX(), (int) pf.getImageableY(), 
                      (int) w, HEADER_HEIGHT, Global.getResourceText(2921)); // get from resources
          printFooter(g, (int) pf.getImageableX(), (int) (pf.getImageableY() + h - FOOTER_HEIGHT), 
                  (int) w, FOOTER_HEIGHT, page + 1);
          
          // table
          Graphics2D g2 = (Graphics2D) g;
          g2.setPaint(Color.BLACK);
          
          Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
          g2.setFont(font);
          FontRenderContext context = g2.getFontRenderContext();
          double ascent = -font.getStringBounds("Wg", context).getY();
                    
          String text = null;
          double marginTop = pf.getImageableY() + HEADER_HEIGHT;
          
          // Column widths are counted in widths of "X" in this font, so a width of 20 means twenty
          // such widths.
          double letterSize = font.getStringBounds("X", context).getWidth(); // one symbol
          
          // primary columns settings for right width and text header
          int[] primaryColumnWidths =  { 4, 20, 10, 10, 10, 10 }; // unit letter size
          int[] primaryColumnHeaders = { 1181, 1180, 
                                         1192, 1193, 
                                         1194, 1195 };
          Stroke savedStroke = g2.getStroke();
          g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
          // One buffer of cell texts is reused for every row; each cell is overwritten before the
          // row is drawn.
          String[] primaryColumnText = new String[primaryColumnWidths.length];
          for (int i=0; i<primaryColumnText.length; i++)
             primaryColumnText[i] = "";
          
          double y = 0.0;
          h = pf.getImageableHeight() - HEADER_HEIGHT - FOOTER_HEIGHT;
          double x = pf.getImageableX(); // start point
          for (int i=0; i<primaryColumnHeaders.length; i++) // primary columns headers
          {
             text = Global.getResourceText(primaryColumnHeaders[i]);
             double columnWidth = primaryColumnWidths[i] * letterSize; // column i width
             double textWidth = font.getStringBounds(text, context).getWidth();
             // Centres the title in its column: a column 120 points wide with a 40-point title
             // starts the title 40 points in.
             double tempX = x + (columnWidth/2.0) - (textWidth/2.0); // to center text
             double tempY = y + ascent + marginTop;
             g2.drawString(text, (float) tempX, (float) tempY); // column text header
             // add underline
             tempY = y + marginTop + font.getStringBounds("Wg", context).getHeight() + 1.0;
             Line2D line = new Line2D.Double(tempX, tempY, tempX + textWidth, tempY);
             g2.draw(line);
             x += columnWidth;
          }
          
          // list items data & measurements
          y += TABLE_HEADER_HEIGHT;
          Data.RItem item = null;
          // Rows for this page, split the same way as in the base report but with the smaller
          // table row count.
          int from = getRowsPerPage(pf) * page;
          int to = from + getRowsPerPage(pf); // logical to: last row to print + 1
          if (to > getCount()) to = getCount();
          
          for (int i=from; i<to; i++) // list items to print
          {
            item = (Data.RItem) this.list.getItem(i);
            // NN (number)
             primaryColumnText[0] = String.valueOf(i+1);
             // The name column comes from resource entry 4000 + i, so row 0 reads entry 4000.
             primaryColumnText[1] = Global.getResourceText(4000 + i);             
             // Value cells stay empty unless Global.isMaterialTuned(i) holds for the row; then
             // item.a[0] to a[3] are formatted by Global.rAtoStr.
             primaryColumnText[2] = ""; // R1
             primaryColumnText[3] = ""; // R2
             primaryColumnText[4] = ""; // R3
             primaryColumnText[5] = ""; // R4
             if (Global.isMaterialTuned(i))
             {
                primaryColumnText[2] = Global.rAtoStr(item.a[0]);
                primaryColumnText[3] = Global.rAtoStr(item.a[1]);
                primaryColumnText[4] = Global.rAtoStr(item.a[2]);
                primaryColumnText[5] = Global.rAtoStr(item.a[3]);
             }
            x = pf.getImageableX();
            // Each cell is centred in its column, and x advances by the same widths as the header,
            // so cells line up with their titles.
            for (int k=0; k<primaryColumnText.length; k++) // list item i
            {
               text = primaryColumnText[k];
               double columnWidth = primaryColumnWidths[k] * letterSize; // column i width
               double textWidth = font.getStringBounds(text, context).getWidth();
               g2.drawString(text, (float) (x + (columnWidth/2.0) - (textWidth/2.0)), 
                                   (float) (y + ascent + marginTop));
               x += columnWidth;
            }
            y += ROW_HEIGHT;
          }
          // Restores the stroke saved before the table, so the caller's Graphics2D is left as it
          // was given.
          g2.setStroke(savedStroke);
          return Printable.PAGE_EXISTS;
       }
    }

    /**
     * Table report over Global.data.roList with five columns: number, name, and three values from
     * item.b, filled on every row.
     */
    private class RoReport extends Report
    {
      private Data.RoList list = null;

      private RoReport()
      {
        this.list = Global.data.roList;
      }

      public int getCount()
      {
        return this.list.getCount();
      }   

      /**
       * Same table row count as RReport: imageable height minus header, footer and table header,
       * divided into 12-point rows.
       */
      protected int getRowsPerPage(PageFormat pf) 
      {
        double height = pf.getImageableHeight();
        height -= HEADER_HEIGHT;
        height -= FOOTER_HEIGHT;
        height -= TABLE_HEADER_HEIGHT;
         
        if (height < 0) return 0;
        return (int) height / ROW_HEIGHT;
      }

      public int print(Graphics g, PageFormat pf, int page)
      {
        if (page >= getPageCount(pf)) return Printable.NO_SUCH_PAGE;
          
        double w = pf.getImageableWidth();
        double h = pf.getImageableHeight(); 
          
        printHeader(g, (int) pf.getImageableX(), (int) pf.getImageableY(), 
                  (int) w, HEADER_HEIGHT, Global.getResourceText(2920)); // get from resources
        printFooter(g, (int) pf.getImageableX(), (int) (pf.getImageableY() + h - FOOTER_HEIGHT), 
                (int) w, FOOTER_HEIGHT, page + 1);
          
        // table
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.BLACK);
          
        Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
        g2.setFont(font);
        FontRenderContext context = g2.getFontRenderContext();
        double ascent = -font.getStringBounds("Wg", context).getY();
                    
        String text = null;
        double marginTop = pf.getImageableY() + HEADER_HEIGHT;
          
        double letterSize = font.getStringBounds("X", context).getWidth(); // one symbol
        
        // primary columns settings for right width and text header
        int[] primaryColumnWidths =  { 4, 20, 10, 10, 10 }; // unit letter size
        int[] primaryColumnHeaders = { 1181, 1180, 
                                       1189, 1190, 
                                       1191 };
        Stroke savedStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        String[] primaryColumnText = new String[primaryColumnWidths.length];
        for (int i=0; i<primaryColumnText.length; i++)
          primaryColumnText[i] = "";
          
        double y = 0.0;
        h = pf.getImageableHeight() - HEADER_HEIGHT - FOOTER_HEIGHT;
        double x = pf.getImageableX(); // start point
        // Titles are centred and underlined in each column, exactly as in RReport.
        for (int i=0; i<primaryColumnHeaders.length; i++) // primary columns headers
        {
          text = Global.getResourceText(primaryColumnHeaders[i]);
          double columnWidth = primaryColumnWidths[i] * letterSize; // column i width
          double textWidth = font.getStringBounds(text, context).getWidth();
          double tempX = x + (columnWidth/2.0) - (textWidth/2.0); // to center text
          double tempY = y + ascent + marginTop;
          g2.drawString(text, (float) tempX, (float) tempY); // column text header
          // add underline
          tempY = y + marginTop + font.getStringBounds("Wg", context).getHeight() + 1.0;
          Line2D line = new Line2D.Double(tempX, tempY, tempX + textWidth, tempY);
          g2.draw(line);
          x += columnWidth;
        }
        // Data rows start below the 16-point table header band.
        y += TABLE_HEADER_HEIGHT;
          
        Data.RoItem item = null;
        int from = getRowsPerPage(pf) * page;
        int to = from + getRowsPerPage(pf); // logical to: last row to print + 1
        if (to > getCount()) to = getCount();
          
        for (int i=from; i<to; i++) // list items to print
        {
          item = (Data.RoItem) this.list.getItem(i);
          // NN (number)
           primaryColumnText[0] = String.valueOf(i+1);
           primaryColumnText[1] = Global.getResourceText(4000 + i);             
           // The three value cells are always filled through Global.roBtoStr, with no check like
           // the one in RReport.
           primaryColumnText[2] = Global.roBtoStr(item.b[0]);
           primaryColumnText[3] = Global.roBtoStr(item.b[1]);
           primaryColumnText[4] = Global.roBtoStr(item.b[2]);
           x = pf.getImageableX();
           for (int k=0; k<primaryColumnText.length; k++) // list item i
           {
              text = primaryColumnText[k];
              double columnWidth = primaryColumnWidths[k] * letterSize; // column i width
              double textWidth = font.getStringBounds(text, context).getWidth();
              g2.drawString(text, (float) (x + (columnWidth/2.0) - (textWidth/2.0)), 
                                  (float) (y + ascent + marginTop));
              x += columnWidth;
           }
           y += ROW_HEIGHT;
        }
        g2.setStroke(savedStroke);
        return Printable.PAGE_EXISTS;
      }
    }
    
    /**
     * Table report over Global.data.eList with four columns: number, name, and the item's phi and
     * gamma values.
     */
    private class EReport extends Report
    {
      private Data.EList list = null;

      private EReport()
      {
        this.list = Global.data.eList;
      }

      public int getCount()
      {
        return this.list.getCount();
      }   

      /**
       * Same table row count formula as the other table reports.
       */
      protected int getRowsPerPage(PageFormat pf) 
      {
        double height = pf.getImageableHeight();
        height -= HEADER_HEIGHT;
        height -= FOOTER_HEIGHT;
        height -= TABLE_HEADER_HEIGHT;
         
        if (height < 0) return 0;
        return (int) height / ROW_HEIGHT;
      }

      public int print(Graphics g, PageFormat pf, int page)
      {
        if (page >= getPageCount(pf)) return Printable.NO_SUCH_PAGE;
          
        double w = pf.getImageableWidth();
        double h = pf.getImageableHeight(); 
          
        printHeader(g, (int) pf.getImageableX(), (int) pf.getImageableY(), 
                  (int) w, HEADER_HEIGHT, Global.getResourceText(2919)); // get from resources
        printFooter(g, (int) pf.getImageableX(), (int) (pf.getImageableY() + h - FOOTER_HEIGHT), 
                (int) w, FOOTER_HEIGHT, page + 1);
          
        // table
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.BLACK);
          
        Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
        g2.setFont(font);
        FontRenderContext context = g2.getFontRenderContext();
        double ascent = -font.getStringBounds("Wg", context).getY();
                    
        String text = null;
        double marginTop = pf.getImageableY() + HEADER_HEIGHT;
          
        double letterSize = font.getStringBounds("X", context).getWidth(); // one symbol
        
        // primary columns settings for right width and text header
        int[] primaryColumnWidths =  { 4, 20, 10, 10 }; // unit letter size
        int[] primaryColumnHeaders = { 1181, 1180, 
                                       1187, 1188 };
        Stroke savedStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        String[] primaryColumnText = new String[primaryColumnWidths.length];
        for (int i=0; i<primaryColumnText.length; i++)
          primaryColumnText[i] = "";
          
        double y = 0.0;
        h = pf.getImageableHeight() - HEADER_HEIGHT - FOOTER_HEIGHT;
        double x = pf.getImageableX(); // start point
        // Titles are centred and underlined per column, as in the other table reports.
        for (int i=0; i<primaryColumnHeaders.length; i++) // primary columns headers
        {
          text = Global.getResourceText(primaryColumnHeaders[i]);
          double columnWidth = primaryColumnWidths[i] * letterSize; // column i width
          double textWidth = font.getStringBounds(text, context).getWidth();
          double tempX = x + (columnWidth/2.0) - (textWidth/2.0); // to center text
          double tempY = y + ascent + marginTop;
          g2.drawString(text, (float) tempX, (float) tempY); // column text header
          // add underline
          tempY = y + marginTop + font.getStringBounds("Wg", context).getHeight() + 1.0;
          Line2D line = new Line2D.Double(tempX, tempY, tempX + textWidth, tempY);
          g2.draw(line);
          x += columnWidth;
        }
          // Data rows start below the table header band.
          y += TABLE_HEADER_HEIGHT;
          
          Data.EItem item = null;
          int from = getRowsPerPage(pf) * page;
          int to = from + getRowsPerPage(pf); // logical to: last row to print + 1
          if (to > getCount()) to = getCount();
          
          for (int i=from; i<to; i++) // list items to print
          {
            item = (Data.EItem) this.list.getItem(i);
            // NN (number)
             primaryColumnText[0] = String.valueOf(i+1);
             primaryColumnText[1] = Global.getResourceText(4000 + i);             
             // Both value cells are formatted by their own Global helpers, phi and gamma each with
             // a separate one.
             primaryColumnText[2] = Global.ePhiToStr(item.phi);
             primaryColumnText[3] = Global.eGammaToStr(item.gamma);
             x = pf.getImageableX();
             for (int k=0; k<primaryColumnText.length; k++) // list item i
             {
               text = primaryColumnText[k];
               double columnWidth = primaryColumnWidths[k] * letterSize;
               double textWidth = font.getStringBounds(text, context).getWidth();
               g2.drawString(text, (float) (x + (columnWidth/2.0) - (textWidth/2.0)), 
                                   (float) (y + ascent + marginTop));
               x += columnWidth;
             }
             y += ROW_HEIGHT;
          }
          g2.setStroke(savedStroke);
          return Printable.PAGE_EXISTS;
        }
    }
    
    /**
     * Table report over Global.data.cList with three columns: number, name, and the item's k
     * value.
     */
    private class CReport extends Report
    {
      private Data.CList list = null;

      private CReport()
      {
        this.list = Global.data.cList;
      }

      public int getCount()
      {
        return this.list.getCount();
      }   

      /**
       * Same table row count formula as the other table reports.
       */
      protected int getRowsPerPage(PageFormat pf) 
      {
        double height = pf.getImageableHeight();
        height -= HEADER_HEIGHT;
        height -= FOOTER_HEIGHT;
        height -= TABLE_HEADER_HEIGHT;
         
        if (height < 0) return 0;
        return (int) height / ROW_HEIGHT;
      }

      public int print(Graphics g, PageFormat pf, int page)
      {
        if (page >= getPageCount(pf)) return Printable.NO_SUCH_PAGE;
          
        double w = pf.getImageableWidth();
        double h = pf.getImageableHeight(); 
          
        printHeader(g, (int) pf.getImageableX(), (int) pf.getImageableY(), 
                  (int) w, HEADER_HEIGHT, Global.getResourceText(2918)); // get from resources
        printFooter(g, (int) pf.getImageableX(), (int) (pf.getImageableY() + h - FOOTER_HEIGHT), 
                (int) w, FOOTER_HEIGHT, page + 1);
          
        // table
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.BLACK);
          
        Font font = new Font("Serif", Font.PLAIN, FONT_SIZE);
        g2.setFont(font);
        FontRenderContext context = g2.getFontRenderContext();
        double ascent = -font.getStringBounds("Wg", context).getY();
        
        String text = null;
        double marginTop = pf.getImageableY() + HEADER_HEIGHT;
          
        double letterSize = font.getStringBounds("X", context).getWidth(); // one symbol
        
        // primary columns settings for right width and text header
        int[] primaryColumnWidths =  { 4, 20, 10 }; // unit letter size
        int[] primaryColumnHeaders = { 1181, 1180, 
                                       1182 };
        Stroke savedStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        String[] primaryColumnText = new String[primaryColumnWidths.length];
        for (int i=0; i<primaryColumnText.length; i++)
          primaryColumnText[i] = "";
          
        double y = 0.0;
        h = pf.getImageableHeight() - HEADER_HEIGHT - FOOTER_HEIGHT;
        double x = pf.getImageableX(); // start point
        for (int i=0; i<primaryColumnHeaders.length; i++) // primary columns headers
        {
          text = Global.getResourceText(primaryColumnHeaders[i]);
          double columnWidth = primaryColumnWidths[i] * letterSize; // column i width
          double textWidth = font.getStringBounds(text, context).getWidth();
          double tempX = x + (columnWidth/2.0) - (textWidth/2.0); // to center text
          double tempY = y + ascent + marginTop;
          g2.drawString(text, (float) tempX, (float) tempY); // column text header
          // add underline
          tempY = y + marginTop + font.getStringBounds("Wg", context).getHeight() + 1.0;
          Line2D line = new Line2D.Double(tempX, tempY, tempX + textWidth, tempY);
          g2.draw(line);
          x += columnWidth;
        }
          // Data rows start below the table header band.
          y += TABLE_HEADER_HEIGHT;
          
          Data.CItem item = null;
          int from = getRowsPerPage(pf) * page;
          int to = from + getRowsPerPage(pf); // logical to: last row to print + 1
          if (to > getCount()) to = getCount();
          
          for (int i=from; i<to; i++) // list items to print
          {
            item = (Data.CItem) this.list.getItem(i);
            // NN (number)
            primaryColumnText[0] = String.valueOf(i+1);
            primaryColumnText[1] = Global.getResourceText(4000 + i);             
            // The single value cell is formatted by Global.cKtoStr.
            primaryColumnText[2] = Global.cKtoStr(item.k);
            x = pf.getImageableX();
             for (int k=0; k<primaryColumnText.length; k++) // list item i
             {
               text = primaryColumnText[k];
               double columnWidth = primaryColumnWidths[k] * letterSize;
               double textWidth = font.getStringBounds(text, context).getWidth();
               g2.drawString(text, (float) (x + (columnWidth/2.0) - (textWidth/2.0)), 
                                   (float) (y + ascent + marginTop));
               x += columnWidth;
             }
             y += ROW_HEIGHT;
          }
          // Restores the saved stroke before reporting the page as drawn.
          g2.setStroke(savedStroke);
          return Printable.PAGE_EXISTS;
      }
   }
}
