/*
 * Shows a modal progress dialog while a background thread writes one chosen table of the global
 * data into an Excel workbook through Java2Excel. When the window opens, the worker thread and a
 * 100 ms Swing timer start. The worker calls Exporter, which picks an export routine by the value
 * given to setWhat and updates a shared volatile percentage; the timer copies that percentage into
 * the progress bar on the event thread. The worker closes the dialog by posting a window-closing
 * event, and the Cancel button sends the same event. Both routes end in one closing handler, which
 * raises the abort flag, joins the worker, stops the timer, hides the dialog and reports an error
 * when the export did not succeed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * ExportToExcelDialog
 */

class ExportToExcelDialog extends JDialog {

    //----------------------- Constants -----------------------//

	private static final long serialVersionUID = -6877304551734950016L;

	/**
	 * Selectors passed to setWhat. Exporter.export maps each one to an export routine. Any other
	 * value makes the export return false, which the closing handler then reports as an error.
	 */
	public static final int DESCRIPTION  = 0;
    public static final int R            = 1;
    public static final int RO           = 2;
    public static final int E            = 3;
    public static final int C            = 4;

    //------------------------- Fields ------------------------//

    private JPanel mainPanel = new JPanel();

    private JPanel progressPanel0 = new JPanel();
    private JProgressBar progressBar = new JProgressBar();

    private JPanel buttonsPanel0 = new JPanel();
    private JButton cancelButton = new JButton();

    /**
     * A single Java2Excel instance used by the worker thread; after the export the worker frees
     * its application and uninitializes OLE.
     */
    private Java2Excel java2Excel = new Java2Excel();
    /**
     * Export selector read by the worker thread as soon as it starts. The initial -1 matches no
     * selector, so setWhat must be called before the dialog is shown.
     */
    private int what = -1;
    private Exporter exporter = new Exporter();

    private Timer timer = null;
    /**
     * Percentage from 0 to 100, written by the worker thread and read by the timer on the event
     * thread. It is volatile so each tick sees the latest value.
     */
    private volatile int progress = 0;

    /**
     * Created together with the dialog. A Thread can be started only once, so each dialog instance
     * supports a single export run.
     */
    private ExportThread exportThread = new ExportThread(this);

    /**
     * Set by the worker from the export result and read by the closing handler only after join,
     * which makes the worker's write visible to it. It starts true, so no failure message appears
     * unless an export result sets it false.
     */
    private boolean jobDone = true;
    /**
     * Raised by the closing handler. The export loops check it before each row, and the worker
     * checks it to avoid posting its own closing event.
     */
    private volatile boolean abort = false;

    //---------------------- Constructor ----------------------//

    public ExportToExcelDialog(Frame parent)
    {
        super(parent);
        // Closing from the title bar does not hide the dialog directly; it only fires
        // windowClosing, so the handler can stop the worker first.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Because the dialog is modal, the caller's setVisible(true) blocks until the closing
        // handler hides it.
        setModal(true);
        setResizable(false);
        setContentPane(mainPanel);
        createMainPanel();
        useLanguage();
        // Cancel is the default button, so pressing Enter also goes through the closing path.
        getRootPane().setDefaultButton(cancelButton);

        // Both window events go to private handlers. windowOpened fires once, when the dialog is
        // first shown.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exportToExcelDialog_windowClosing(e);
            }

            public void windowOpened(WindowEvent e) {
                exportToExcelDialog_windowOpened(e);
            }
        });

        // pack must run before the centering below, because getWidth and getHeight are zero until
        // the dialog is sized.
        pack();

        // Wysrodkowanie okna na ekranie

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog on the screen. For a 1920x1080 screen and a 300x120 dialog, the
        // location is ((1920-300)/2, (1080-120)/2) = (810, 480).
        setLocation((int) (screenSize.getWidth() - getWidth()) / 2, (int) (screenSize.getHeight() - getHeight()) / 2);

        // The timer is only created here; it starts together with the worker in the window-opened
        // handler.
        createTimer();
    }

    //------------------- Main components ---------------------//

    private void createMainPanel()
    {
        // The progress area fills the center and the button row sits along the bottom.
        final JPanel panel = mainPanel;
        panel.setLayout(new BorderLayout());
        panel.add(progressPanel0, BorderLayout.CENTER);
        panel.add(buttonsPanel0, BorderLayout.SOUTH);

        // Sub-panels
        createProgressPanel0();
        createButtonsPanel0();
    }

    //-----------------------------------------------------------------------

        private void createProgressPanel0()
        {
            final JPanel panel = progressPanel0;
            panel.setBorder(new EmptyBorder(16,16,16,16));
            panel.setLayout(new BzCenterLayout());
            panel.add(progressBar);

            // Components
            createProgressBar();
        }

            private void createProgressBar()
            {
                final JProgressBar bar = progressBar;
                // Fixed preferred size of 240x20. The 0 to 100 range matches the percentage that
                // the export routines compute.
                Dimension size = new Dimension(240, 20);
                bar.setPreferredSize(size);
                bar.setMinimum(0);
                bar.setMaximum(100);
                // With string painting on, the bar shows the text set by the timer, such as 42%.
                bar.setStringPainted(true);
            }

    //-----------------------------------------------------------------------

        private void createButtonsPanel0()
        {
            final JPanel panel = buttonsPanel0;
            BzBorder border1 = new BzBorder();
            border1.setOuterBevelType(2);
            EmptyBorder border2 = new EmptyBorder(8,8,8,8);
            panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));
            panel.setLayout(new FlowLayout());
            panel.add(cancelButton);

            // Components
            createButton(cancelButton);
        }

            //-------------------------------------------------------------------

            private void createButton(JButton button)
            {
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Every button goes through one dispatcher, which compares the event
                        // source.
                        button_actionPerformed(e);
                    }
                });
            }

            private void button_actionPerformed(ActionEvent e)
            {
                Object source = e.getSource();
                if (source == cancelButton) cancelButton_actionPerformed(e);
            }

                    //-------------------------------------------------------------------

                    private void cancelButton_actionPerformed(ActionEvent e)
                    {
                        // Sends a window-closing event through the dialog's own
                        // processWindowEvent, which calls the registered window listener
                        // synchronously. Cancel therefore runs the same shutdown as closing the
                        // window.
                        WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
                        processWindowEvent(windowEvent);
                    }

    //------------------------ Methods ------------------------//

    private void useLanguage()
    {
        // Texts come from the language resource by numeric id.
        setTitle(Global.getResourceText(2800));
        cancelButton.setText(Global.getResourceText(1001));
    }

    //------------------------ Events -------------------------//

    private void exportToExcelDialog_windowClosing(WindowEvent e)
    {
        // Abort is raised before joining so that an export loop stops at its next row; without it,
        // join would wait for the whole export to finish.
        abort = true;
        // Waits on the event thread until the worker has freed Excel and uninitialized OLE. An
        // interrupt is ignored and closing continues.
        try { exportThread.join(); } catch (InterruptedException e1) {}
        // Stopping the timer keeps it from firing on a hidden dialog.
        timer.stop();
        // Hiding the modal dialog lets the caller's setVisible(true) return. The error box below
        // is then shown with this dialog as its owner.
        setVisible(false);
        // An aborted loop still returns true, so a cancelled export shows no error. Only a failed
        // Java2Excel call or an unknown selector leaves jobDone false.
        if (jobDone) return;
        Object[] buttons = { Global.getResourceText(1006) };
        JOptionPane optionPane = new JOptionPane(Global.getResourceText(2801), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0]);
        JDialog dialog = optionPane.createDialog(this, Global.getResourceText(2802));
        dialog.setVisible(true);
    }

    private void exportToExcelDialog_windowOpened(WindowEvent e)
    {
        // Starting the worker here rather than in the constructor means it runs only once the
        // dialog is on screen, so its closing event cannot arrive before the dialog is shown.
        exportThread.start();
        timer.start();
    }

    //----------------------- Prototypes ----------------------//

    private void createTimer()
    {
        // The bar is refreshed at most ten times per second.
        final int INTERVAL = 100;
        timer = new Timer(INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                timer_actionPerformed(e);
            }
        });
    }

        //-------------------------------------------------------------------

        private void timer_actionPerformed(ActionEvent e)
        {
            final JProgressBar bar = progressBar;

            // Skips repainting when the worker has not advanced since the last tick.
            if (bar.getValue() == progress) return;

            bar.setValue(progress);
            // The label shows the integer percentage, for example 30%.
            bar.setString(progress + "%");
        }

    //----------------------- Prototypes ----------------------//

    public void setWhat(int what)
    {
        // Must be called before the dialog is shown, because the worker reads this value as soon
        // as the window opens.
        this.what = what;
    }

    public int getWhat()
    {
        return this.what;
    }

    //------- Inner class --------//

    private class Exporter {

        /**
         * Method run chooser.
         * @param what
         * @return 
         */
        public boolean export(int what) {
            // Each routine returns false as soon as any Java2Excel call fails, without undoing the
            // cells it has already written.
            switch (what) {
                case DESCRIPTION: return exportDescription();
                case R: return exportR();
                case RO: return exportRo();
                case E: return exportE();
                case C: return exportC();
            }
            // An unknown selector, including the initial -1, exports nothing and reports false.
            return false;
        }

        //----------------------- Prototypes ----------------------//
        
        /**
         * Method which exports description data into Microsoft Excel.
         * @return 
         */
        private boolean exportDescription() {
            // Each routine first starts the Excel application, makes it visible and adds a
            // workbook. A failure in any of these steps ends the export with false.
            final Java2Excel j2e = java2Excel;

            if (!j2e.createApplication()) {
                return false;
            }
            if (!j2e.setVisible()) {
                return false;
            }
            if (!j2e.addWorkbook()) {
                return false;
            }

            // Description
            if (!j2e.setCell(1, 1, Global.data.description.text)) {
                return false;
            }

            // This export has no loop, so progress jumps straight from 0 to 100.
            progress = 100;

            return true;
        }

        /**
         * Method which exports R factor list into Microsoft Excel.
         * @return
         */
        private boolean exportR() {
            final Java2Excel j2e = java2Excel;

            if (!j2e.createApplication()) {
                return false;
            }
            if (!j2e.setVisible()) {
                return false;
            }
            if (!j2e.addWorkbook()) {
                return false;
            }

            // Primary columns
            int[] primaryColumnNames = {
                1181,
                1180,
                1192,
                1193,
                1194,
                1195
            };
            // The three arrays are parallel, with one entry per sheet column starting at column 1:
            // header text resource id, column alignment and column width. Their lengths must stay
            // equal.
            int[] primaryColumnAlignments = {
                Java2Excel.CENTER_ALIGNMENT,
                Java2Excel.LEFT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT
            };
            int[] columnWidths = {4, 20, 10, 10, 10, 10};

            // Headers go to row 3. setCell takes the column first and the row second, so i+1 walks
            // columns 1 to 6 along that row. Each header cell is left aligned after its column
            // alignment is set, so the header overrides the column setting.
            for (int i=0; i<primaryColumnNames.length; i++) {
                if (!j2e.setCell(i+1, 3, Global.getResourceText(primaryColumnNames[i]))) {
                    return false;
                }
                if (!j2e.setColumnWidth(i+1, columnWidths[i])) {
                    return false;
                }
                if (!j2e.setColumnAlignment(i+1, primaryColumnAlignments[i])) {
                    return false;
                }
                if (!j2e.setCellAlignment(i+1, 3, Java2Excel.LEFT_ALIGNMENT)) {
                    return false;
                }
            }

            // Description
            if (!j2e.setCell(1, 1, Global.getResourceText(1183))) {
                return false;
            }
            // The title sits in column 1, row 1. It is left aligned so it does not take the center
            // alignment that column 1 receives above.
            if (!j2e.setCellAlignment(1, 1, Java2Excel.LEFT_ALIGNMENT)) {
                return false;
            }

            // R factor list data
            final Data.RList rList = Global.data.rList;
            // Data rows start at row 4, just below the header row, with one row per list item.
            final int count = rList.getCount();

            int row = 4;
            Data.RItem item = null;
            String text = null;

            for (int i = 0; i < count; i++) {
                
                // Checked before each row, so a cancel takes effect within one row. The routine
                // then returns true with only the rows written so far.
                if (abort) break;

                item = (Data.RItem) rList.getItem(i);

                // LP 
                text = Integer.toString(i + 1);
                // Column 1 holds the one-based ordinal, so item 0 lands in row 4 as 1.
                if (!j2e.setCell(1, row, text)) {
                    return false;
                }

                // Material
                text = Global.getResourceText(4000 + i);
                // Material names use resource ids of 4000 plus the list index; for example, index
                // 2 uses id 4002.
                if (!j2e.setCell(2, row, text)) {
                    return false;
                }

                // a0
                text = "";
                // For materials that isMaterialTuned rejects, which are indices 5 through 9, the
                // four coefficient cells are written empty instead of formatted.
                if (Global.isMaterialTuned(i)) {
                    text = Global.rAtoStr(item.a[0]);
                }
                if (!j2e.setCell(3, row, text)) {
                    return false;
                }

                    // a1
                text = "";
                if (Global.isMaterialTuned(i)) {
                    text = Global.rAtoStr(item.a[1]);
                }
                if (!j2e.setCell(4, row, text)) {
                    return false;
                }

                    // a2
                text = "";
                if (Global.isMaterialTuned(i)) {
                    text = Global.rAtoStr(item.a[2]);
                }
                if (!j2e.setCell(5, row, text)) {
                    return false;
                }

                    // a3
                text = "";
                if (Global.isMaterialTuned(i)) {
                    text = Global.rAtoStr(item.a[3]);
                }
                if (!j2e.setCell(6, row, text)) {
                    return false;
                }

                row ++;
                // Integer percentage of rows done. With 30 items, index 0 gives 100*1/30 = 3 and
                // the last index gives 100. An empty list skips the loop, so there is no division
                // by zero and progress stays 0.
                progress = 100 * (i+1) / count;
            }

            return true;
        }

        /**
         * Method which exports Ro factor list into Microsoft Excel.
         * @return 
         */
        private boolean exportRo() {
            final Java2Excel j2e = java2Excel;

            if (!j2e.createApplication()) {
                return false;
            }
            if (!j2e.setVisible()) {
                return false;
            }
            if (!j2e.addWorkbook()) {
                return false;
            }

            // Primary columns.
            int[] primaryColumnNames = {
                1181,
                1180,
                1189,
                1190,
                1191
            };
            int[] columnWidths = {4, 20, 10, 10, 10};
            int[] primaryColumnAlignments = {
                Java2Excel.CENTER_ALIGNMENT,
                Java2Excel.LEFT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT
            };
            
            // Uses the same header layout as the R export, with five columns. The alignment and
            // width calls come in a different order, but each sets a separate property.
            for (int i=0; i<primaryColumnNames.length; i++) {
                if (!j2e.setCell(i+1, 3, Global.getResourceText(primaryColumnNames[i]))) {
                    return false;
                }
                if (!j2e.setColumnAlignment(i+1, primaryColumnAlignments[i])) {
                    return false;
                }
                if (!j2e.setColumnWidth(i+1, columnWidths[i])) {
                    return false;
                }
                if (!j2e.setCellAlignment(i+1, 3, Java2Excel.LEFT_ALIGNMENT)) {
                    return false;
                }
            }

            // Description
            if (!j2e.setCell(1, 1, Global.getResourceText(1184))) {
                return false;
            }
            if (!j2e.setCellAlignment(1, 1, Java2Excel.LEFT_ALIGNMENT)) {
                return false;
            }

            // Ro factor list data
            final Data.RoList roList = Global.data.roList;
            final int count = roList.getCount();

            int row = 4;
            Data.RoItem item = null;
            String text = null;

            for (int i = 0; i < count; i++) {
                
                if (abort) break;

                item = (Data.RoItem) roList.getItem(i);

                // LP
                text = Integer.toString(i + 1);
                if (!j2e.setCell(1, row, text)) {
                    return false;
                }

                // Material 
                text = Global.getResourceText(4000 + i);
                if (!j2e.setCell(2, row, text)) {
                    return false;
                }

                // b0 
                text = Global.roBtoStr(item.b[0]);
                // Unlike the R export, the b coefficients are written for every material, whether
                // or not it is tuned.
                if (!j2e.setCell(3, row, text)) {
                    return false;
                }

                // b1 
                text = Global.roBtoStr(item.b[1]);
                if (!j2e.setCell(4, row, text)) {
                    return false;
                }

                // b2 
                text = Global.roBtoStr(item.b[2]);
                if (!j2e.setCell(5, row, text)) {
                    return false;
                }

                row ++;
                progress = 100 * (i+1) / count;
            }

            return true;
        }

        /**
         * Method which exports E factor list into Microsoft Excel.
         * @return 
         */
        private boolean exportE() {
            final Java2Excel j2e = java2Excel;

            if (!j2e.createApplication()) {
                return false;
            }
            if (!j2e.setVisible()) {
                return false;
            }
            if (!j2e.addWorkbook()) {
                return false;
            }

            // Primary columns
            int[] primaryColumnNames = {
                1181,
                1180,
                1187,
                1188
            };
            int[] primaryColumnAlignments = {
                Java2Excel.CENTER_ALIGNMENT,
                Java2Excel.LEFT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT
            };
            int[] columnWidths = {4, 20, 10, 10};

            for (int i=0; i<primaryColumnNames.length; i++) {
                if (!j2e.setCell(i+1, 3, Global.getResourceText(primaryColumnNames[i]))) {
                    return false;
                }
                if (!j2e.setColumnAlignment(i+1, primaryColumnAlignments[i])) {
                    return false;
                }
                if (!j2e.setCellAlignment(i+1, 3, Java2Excel.LEFT_ALIGNMENT)) {
                    return false;
                }
                if (!j2e.setColumnWidth(i+1, columnWidths[i])) {
                    return false;
                }
            }

            // Description
            if (!j2e.setCell(1, 1, Global.getResourceText(1185))) {
                return false;
            }
            if (!j2e.setCellAlignment(1, 1, Java2Excel.LEFT_ALIGNMENT)) {
                return false;
            }

            // E factor list data
            final Data.EList eList = Global.data.eList;
            final int count = eList.getCount();

            int row = 4;
            Data.EItem item = null;
            String text = null;

            for (int i = 0; i < count; i++) {

                if (abort) break;

                item = (Data.EItem) eList.getItem(i);

                // LP
                text = Integer.toString(i + 1);
                if (!j2e.setCell(1, row, text)) {
                    return false;
                }

                // Material name
                text = Global.getResourceText(4000 + i);
                if (!j2e.setCell(2, row, text)) {
                    return false;
                }

                // Phi
                text = Global.ePhiToStr(item.phi);
                // Phi gets two decimals and gamma one, both formatted in the default locale.
                if (!j2e.setCell(3, row, text)) {
                    return false;
                }

                // Gamma
                text = Global.eGammaToStr(item.gamma);
                if (!j2e.setCell(4, row, text)) {
                    return false;
                }

                row ++;
                progress = 100 * (i+1) / count;
            }

            return true;
        }

        /**
         * Method which exports C factor list into Microsoft Excel.
         * @return 
         */
        private boolean exportC() {
            final Java2Excel j2e = java2Excel;

            if (!j2e.createApplication()) {
                return false;
            }
            if (!j2e.setVisible()) {
                return false;
            }
            if (!j2e.addWorkbook()) {
                return false;
            }

            // Primary columns
            int[] primaryColumnNames = {
                1181,
                1180,
                1182
            };
            int[] primaryColumnAlignments = {
                Java2Excel.CENTER_ALIGNMENT,
                Java2Excel.LEFT_ALIGNMENT,
                Java2Excel.RIGHT_ALIGNMENT
            };
            int[] columnWidths = {4, 20, 10};

            for (int i=0; i<primaryColumnNames.length; i++) {
                if (!j2e.setCell(i+1, 3, Global.getResourceText(primaryColumnNames[i]))) {
                    return false;
                }
                if (!j2e.setColumnAlignment(i+1, primaryColumnAlignments[i])) {
                    return false;
                }
                if (!j2e.setCellAlignment(i+1, 3, Java2Excel.LEFT_ALIGNMENT)) {
                    return false;
                }
                if (!j2e.setColumnWidth(i+1, columnWidths[i])) {
                    return false;
                }
            }

            // Description
            if (!j2e.setCell(1, 1, Global.getResourceText(1186))) {
                return false;
            }
            if (!j2e.setCellAlignment(1, 1, Java2Excel.LEFT_ALIGNMENT)) {
                return false;
            }

            // C factor list data
            final Data.CList cList = Global.data.cList;
            final int count = cList.getCount();

            int row = 4;
            Data.CItem item = null;
            String text = null;

            for (int i = 0; i < count; i++) {
                
                if (abort) break;

                item = (Data.CItem) cList.getItem(i);

                // LP
                text = Integer.toString(i + 1);
                if (!j2e.setCell(1, row, text)) {
                    return false;
                }

                // Material name 
                text = Global.getResourceText(4000 + i);
                if (!j2e.setCell(2, row, text)) {
                    return false;
                }

                // K 
                text = Global.cKtoStr(item.k);
                // Only the k value follows the ordinal and the material name in each row.
                if (!j2e.setCell(3, row, text)) {
                    return false;
                }

                row ++;
                progress = 100 * (i+1) / count;
            }

            return true;
        }
    }

    /**
     * Worker thread. It runs the export, then releases Excel and OLE, and finally closes the
     * dialog unless the closing handler is already running.
     */
    private class ExportThread extends Thread {
        // Zmienne:
        private JDialog dialog = null;

        // Konstruktor:
        public ExportThread(JDialog dialog) {
            // The dialog reference becomes the source of the closing event posted below.
            this.dialog = dialog;
        }

        // Metody:
        public void run() {
            // The result goes into the outer jobDone, which the closing handler reads after join.
            jobDone = exporter.export(what);
            // Cleanup runs whether the export succeeded, failed or was aborted, because export
            // returns normally in each of these cases.
            java2Excel.freeApplication();
            Java2Excel.uninitializeOle();

            // When abort is set, the closing handler is already waiting in join, so posting
            // another closing event would run the handler a second time.
            if (abort) return;

            // Jezeli nikt nie przerwal wykonywanego zadania:
            if (dialog != null) {
                WindowEvent event = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
                EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                // Posting to the system event queue makes the closing handler run on the event
                // thread. The handler is not called from here because it joins this very thread.
                queue.postEvent(event);
            }
        }
    }
}
