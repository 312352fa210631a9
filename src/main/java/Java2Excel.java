/**
 * Wraps one Excel application instance reached through native OLE calls; the native library is
 * loaded when the class is first used, so a missing library fails at class initialization.
 */
public class Java2Excel {
	public final static int LEFT_ALIGNMENT = 2;
	public final static int CENTER_ALIGNMENT = 3;
	public final static int RIGHT_ALIGNMENT = 4;

	private static boolean initialized = false;

	// init Java2Excel library
	static {
		// loads the native library Java2Excel
		Runtime.getRuntime().loadLibrary("Java2Excel");
	}

	// initialize OLE
	private static native boolean initializeOle();

	// uninitialize OLE
	private static native void unitializeOle();

	/**
	 * OLE is initialized once per process; later calls return true without repeating the native
	 * call, and a failed attempt is retried on the next call.
	 */
	public static boolean initialize() {
		if (initialized) {
			return true;
		}
		initialized = initializeOle();
		return initialized;
	}

	/**
	 * Native uninitialization runs only after a successful initialize, and the flag is cleared
	 * first so a second call returns at once.
	 */
	public static void uninitializeOle() {
		if (!initialized) {
			return;
		}

		initialized = false;

		unitializeOle();
	}

	// unknown interface COM object
	private int unknownInterfaceHandle = 0;

	// Excel application object - the active instance of Excel
	private int dispatchInterfaceHandle = 0;

	// is application created and Excel opened
	private boolean opened = false;

	// create new instance of Excel application
	private native int createInstance();

	// free instance of Excel application
	private native void freeInstance(int unknownInterfaceHandle);

	// get dispatch interface of Excel application
	private native int queryDispatchInterface(int unknownInterfaceHandle);

	// free dispatch interface of Excel application
	private native void freeDispatchInterface(int dispatchInterfaceHandle);

	// set dispatch interface Excel.Application.Visible property
	private native boolean setVisible(int dispatchInterfaceHandle);

	// add new workbook for the dispatch interface Excel.Application.Workbooks object
	private native boolean addWorkbook(int dispatchInterfaceHandle);

	// check the COM object is null
	private native boolean isNull(int handle);

	// set cell value
	private native boolean setCell(int dispatchInterfaceHandle, int col, int row, String text);

	// set column width
	private native boolean setColumnWidth(int dispatchInterfaceHandle, int col, int width);

	// set column alignment
	private native boolean setColumnAlignment(int dispatchInterfaceHandle, int col, int alignment);

	// set cell alignment
	private native boolean setCellAlignment(int dispatchInterfaceHandle, int col, int row, int alignment);

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Any previous instance is released first, so calling this twice does not leak handles.
	 */
	public boolean createApplication() {
		freeApplication();

		if (!initialize())
		{
			return false;
		}

		unknownInterfaceHandle = createInstance();

		if (isNull(unknownInterfaceHandle)) {
			return false;
		}

		dispatchInterfaceHandle = queryDispatchInterface(unknownInterfaceHandle);

		// The instance is released here because opened is still false, so freeApplication would
		// not release it.
		if (isNull(dispatchInterfaceHandle)) {
			freeInstance(unknownInterfaceHandle);
			return false;
		}

		// Only after both handles are valid does freeApplication consider them owned.
		opened = true;
		return true;
	}

	/**
	 * Releases the dispatch interface before the instance it was queried from; does nothing unless
	 * createApplication succeeded.
	 */
	public void freeApplication() {
		if (!opened) {
			return;
		}

		opened = false;

		freeDispatchInterface(dispatchInterfaceHandle);
		freeInstance(unknownInterfaceHandle);
	}

	/**
	 * These wrappers pass the stored handle as is; before a successful createApplication it is 0
	 * or a released handle.
	 */
	public boolean setVisible() {
		return setVisible(dispatchInterfaceHandle);
	}

	public boolean addWorkbook() {
		return addWorkbook(dispatchInterfaceHandle);
	}

	public boolean setCell(int col, int row, String text) {
		return setCell(dispatchInterfaceHandle, col, row, text);
	}

	public boolean setColumnWidth(int col, int width) {
		return setColumnWidth(dispatchInterfaceHandle, col, width);
	}

	public boolean setColumnAlignment(int col, int alignment) {
		return setColumnAlignment(dispatchInterfaceHandle, col, alignment);
	}

	public boolean setCellAlignment(int col, int row, int alignment) {
		return setCellAlignment(dispatchInterfaceHandle, col, row, alignment);
	}
}
