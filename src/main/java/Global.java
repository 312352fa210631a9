/*
 * Holds the program's shared static state: constants, language resources, window size, printer
 * page settings, the most-recently-used file list, the current path and the loaded data. load
 * fills these from the configuration file and save writes them back. getPageFormat builds the page
 * format lazily from the loaded page fields. Helper methods look up localized texts by id and turn
 * factor values into strings for display and export.
 */
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Globalne skladniki okreslajace kontekst programu
 */

class Global {

    //------------------------------- Application properties --------------------------------//

    public static boolean DEBUG = false; 

    public static final int MATERIALS_COUNT = 30; 

    //----------------------- Files and directories -----------------------//

    public static final String CONFIG_FILE_NAME = "PulsarFactors.config"; 
    public static final String CONFIG_DIR_NAME  = "Pulsar2"; 

    /**
     * The default working directory is the user's home directory joined with CONFIG_DIR_NAME by
     * the platform separator.
     */
    public static final String DEFAULT_CURRENT_PATH = 
            System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME;

    //----------------------- Constants -----------------------//

    public static final int  MEM_FACTOR_R_A0         = 0; 
    /**
     * Offsets into a block of MEM_FACTORS_SIZE entries. Each R and Ro coefficient spans 6 entries
     * (0, 6, up to 36), phi spans 2 (42 to 44), and gamma and k take one each, so the last one
     * ends at 45+1 = 46.
     */
    public static final int  MEM_FACTOR_R_A1         = 6;
    public static final int  MEM_FACTOR_R_A2         = 12;
    public static final int  MEM_FACTOR_R_A3         = 18;
    public static final int  MEM_FACTOR_RO_B0        = 24;
    public static final int  MEM_FACTOR_RO_B1        = 30;
    public static final int  MEM_FACTOR_RO_B2        = 36;
    public static final int  MEM_FACTOR_E_PHI        = 42;
    public static final int  MEM_FACTOR_E_GAMMA      = 44;
    public static final int  MEM_FACTOR_C_K          = 45;
    public static final int  MEM_FACTORS_SIZE        = 46; 

    //----------------------- Window's geometry -----------------------//

    public static int  mainFrameWidth           = 600;  
    public static int  mainFrameHeight          = 480; 

    //----------------------- Languages -----------------------//

    public static LanguageResource languageResource = new LanguageResource();

    //----------------------- Startup dialogs enables -----------------------//

    public static boolean startupDialogEnabled = true;

    //----------------------- Printer's pageFormat -----------------------//

    public static PageFormat pageFormat = null;

    /**
     * Page defaults in java.awt.print units. load replaces them from the configuration, and
     * getPageFormat builds the page from them.
     */
    private static double pageWidth           = 595.2756; 
    private static double pageHeight          = 841.8898; 
    private static String pageOrientation     = "portrait"; 

    private static double pageImageableX      = 56.692913;
    private static double pageImageableY      = 14.173237; 
    private static double pageImageableWidth  = 524.4094; 
    private static double pageImageableHeight = 813.54333; 

    //----------------------- MRU file list -----------------------//

    public static final int MRU_COUNT = 8;
    /**
     * Filled with empty strings so that every entry is non-null before load runs.
     */
    public static String[] mru = new String[MRU_COUNT];
    static {
        for (int i=0; i<MRU_COUNT; i++) {
            mru[i] = "";
        }
    }

    //----------------------- Data -----------------------//

    public static String currentPath = DEFAULT_CURRENT_PATH;

    public static boolean dataFileOpened = false;
    public static boolean dataFileEdited = false;
    public static String  dataFileName   = "";
    public static boolean dataFileNameEnabled = false; 
    public static int newDataFileNameCount = 0;

    public static Data data = new Data();

    //----------------------- Prototypes -----------------------//
    
    /**
     * Add setting's content to global variables.
     */
    public static void load() {
        // Wczytanie pliku konfiguracyjnego

        ConfigFile config = new ConfigFile(CONFIG_FILE_NAME);
        // Each read passes the current value as its default, so a missing key keeps the built-in
        // value.
        config.load();

        // Geometria okna
        mainFrameWidth  = config.read("mainFrameWidth",  mainFrameWidth);
        mainFrameHeight = config.read("mainFrameHeight", mainFrameHeight);

        // Wybrany jezyk
        String language = config.read("language", "");
        // The language is set before the resources are loaded, so load reads that language's
        // texts. An empty string is passed when no language is stored.
        languageResource.setLanguage(language);
        languageResource.load();

        // Parametry wydruku
        pageWidth           = config.read("pageWidth",           (float)pageWidth);
        pageHeight          = config.read("pageHeight",          (float)pageHeight);
        pageOrientation     = config.read("pageOrientation",     pageOrientation);
        pageImageableX      = config.read("pageImageableX",      (float)pageImageableX);
        pageImageableY      = config.read("pageImageableY",      (float)pageImageableY);
        pageImageableWidth  = config.read("pageImageableWidth",  (float)pageImageableWidth);
        pageImageableHeight = config.read("pageImageableHeight", (float)pageImageableHeight);

        // Start-up dialogs
        startupDialogEnabled = config.read("startupDialogEnabled", true);

        // Biezace sciezki
        currentPath = config.read("currentPath", DEFAULT_CURRENT_PATH);

        // Lista MRU
        for (int i=0; i<MRU_COUNT; i++) {
            // The keys run from mru0 to mru7.
            mru[i] = config.read("mru"+i, "");
        }
    }

    /**
     * Read settings from global variables.
     */
    public static void save() {
        // Zapis pliku konfiguracyjnego

        ConfigFile config = new ConfigFile(CONFIG_FILE_NAME);

        // Geometria okna
        config.write("mainFrameWidth",  mainFrameWidth);
        config.write("mainFrameHeight", mainFrameHeight);

        // Wybrany jezyk
        config.write("language", languageResource.getLanguage());

        // Parametry wydruku
        // made from the loaded ones when no report was previewed, so they are not dropped
        if (getPageFormat() != null) {
            final PageFormat pf = pageFormat;

            config.write("pageWidth", (float)pf.getWidth());
            config.write("pageHeight", (float)pf.getHeight());

            // Only landscape and portrait are written; for reverse landscape no pageOrientation
            // entry is written.
            switch (pf.getOrientation()) {
                case PageFormat.LANDSCAPE: config.write("pageOrientation", "landscape"); break;
                case PageFormat.PORTRAIT:  config.write("pageOrientation", "portrait");  break;
            }

            config.write("pageImageableX",      (float)pf.getImageableX());
            config.write("pageImageableY",      (float)pf.getImageableY());
            config.write("pageImageableWidth",  (float)pf.getImageableWidth());
            config.write("pageImageableHeight", (float)pf.getImageableHeight());
        }

        // Start-up dialogs
        config.write("startupDialogEnabled", startupDialogEnabled);

        // Biezace sciezki
        config.write("currentPath", currentPath);

        // Lista MRU
        for (int i=0; i<MRU_COUNT; i++) {
            // Writes mru0 to mru7, the same keys that load reads.
            config.write("mru"+i, mru[i]);
        }

        // Wyladowanie danych do pliku
        config.save();
    }

    //----------------------- Prototypes -----------------------//

    public static String getResourceText(int id) {
        // Ids are looked up by their decimal string, so 2800 and "2800" return the same text.
        return languageResource.getValue(Integer.toString(id));
    }

    public static String getResourceText(String id) {
        return languageResource.getValue(id);
    }

    //----------------------- Prototypes -----------------------//

    public static PageFormat getPageFormat() {
        // Built once and cached. Later calls return the same object until setPageFormat replaces
        // it.
        if (pageFormat == null) {
            final PrinterJob job = PrinterJob.getPrinterJob();
            pageFormat = job.defaultPage();
            final PageFormat pf = pageFormat;
            // If any step throws, the exception is swallowed and the format keeps whatever had
            // been applied up to that point.
            try {
                // Any other orientation string keeps the printer job's default orientation.
                if (pageOrientation.equalsIgnoreCase("landscape")) {
                    pf.setOrientation(PageFormat.LANDSCAPE);
                }
                if (pageOrientation.equalsIgnoreCase("portrait")) {
                    pf.setOrientation(PageFormat.PORTRAIT);
                }

                Paper paper = new Paper();
                if (pf.getOrientation() == PageFormat.PORTRAIT) {
                    paper.setSize(pageWidth, pageHeight);
                    paper.setImageableArea(pageImageableX, pageImageableY, pageImageableWidth, pageImageableHeight);
                } else {
                    // In landscape the paper is given rotated: width and height swap, and the
                    // imageable area turns with them. x comes from the saved y, and y is the space
                    // to the right of the saved area. With the defaults, y = 595.2756 - 56.692913
                    // - 524.4094 = 14.173287.
                    paper.setSize(pageHeight, pageWidth);
                    paper.setImageableArea(pageImageableY, pageWidth - pageImageableX - pageImageableWidth, pageImageableHeight, pageImageableWidth);
                }
                pf.setPaper(paper);

            } catch (Exception e) {}
        }
        return pageFormat;
    }

    public static void setPageFormat(PageFormat pf) {
        // Passing null makes the next getPageFormat rebuild the format from the loaded fields.
        pageFormat = pf;
    }

    //----------------------- Prototypes -----------------------//

    public static String generateNewDataFileName() {
        // The counter is incremented before use, so the first name ends in 1.xml after the
        // resource prefix.
        return getResourceText(1152) + (++newDataFileNameCount) + ".xml";
    }

    //----------------------- Prototypes -----------------------//

    public static String rAtoStr(float value) {
        // One digit before the point, two after, and an exponent: 12345 gives 1.23E4 and 0.000512
        // gives 5.12E-4, using the default locale's decimal separator.
        final DecimalFormat df = new DecimalFormat("0.00E0");
        return df.format(value);
    }

    public static String roBtoStr(float value) {
        final DecimalFormat df = new DecimalFormat("0.00E0");
        return df.format(value);
    }

    public static String eGammaToStr(float value) {
        // Default-locale format with grouping and exactly one fractional digit; for example, 12.34
        // gives 12.3 in an English locale.
        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        return nf.format(value);
    }

    public static String ePhiToStr(float value) {
        final NumberFormat nf = NumberFormat.getInstance();
        // Exactly two fractional digits; for example, 0.5 gives 0.50 in an English locale.
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }

    public static String cKtoStr(float value) {
        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }

    // Zwraca false, jezeli dla podanego materialu dane nie zostaly dostrojone.
    public static boolean isMaterialTuned(int index) {
        // Indices 0 to 4 and 10 upward count as tuned. Only 5 through 9 return false; for example,
        // index 7 is untuned.
        if (index <= 4 || index >= 10) return true;
        return false; 
    }
}
