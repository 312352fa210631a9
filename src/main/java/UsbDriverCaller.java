/**
 * JNI bindings to a native USB driver: open yields a Handle that the read, write and command calls
 * take together with a buffer, a size and a timeout in milliseconds. The class also has helpers
 * that rebuild little-endian ints and floats from four bytes.
 */
public class UsbDriverCaller {
	public static final int READ_TIMEOUT = 500;
	public static final int WRITE_TIMEOUT = 500;
	public static final int IOCTL_TIMEOUT = 1000;
	
	public static class Handle {
		/**
		 * This value is resolved by a native call when the class initializes, so the driver
		 * library has to be linked before Handle is first used.
		 */
		private static final int INVALID_HANDLE = getInvalidHandleValue();
		private int readCommandHandle = INVALID_HANDLE;
		
		public Handle() {
			readCommandHandle = INVALID_HANDLE;
		}
		
		public boolean isValid() {
			if (readCommandHandle != INVALID_HANDLE)
				return true;
			else
				return false;
		}
	}
    
	public static native int getDebugValue();	
	public static native String getDebugString();	
	public static native int   getInvalidHandleValue();	
	public static native int   getError();
	public static native Handle open(int[] arrWriteFlags);
	public static native void close(Handle handle);
	public static native int read(Handle handle, byte[] buf, int size, int millisec);
	public static native int write(Handle handle, byte[] buf, int size, int millisec);
	public static native int executeCommand(Handle handle, int code, int value, int index, int millisec);
	public static native int executeCommandGetData(Handle handle, int code, int value, int index, byte[] buf, int size, int millisec);
	public static native int executeCommandSetData(Handle handle, int code, int value, int index, byte[] buf, int size, int millisec);
	public static native int readCommandData(Handle handle, byte[] buf, int size, int millisec);
	public static native int writeCommandData(Handle handle, byte[] buf, int size, int millisec);
	public static native int getUsbVer();

	
	/**
	 * Each argument is masked to its own byte so that a sign-extended negative input cannot spill
	 * into the others: bytesToInt(0x01, 0x02, 0x03, 0xFF) gives 0xFF030201.
	 */
	protected static int bytesToInt(int b0, int b1, int b2, int b3) {
		return (0x000000FF & b0) |	// don't interpret over-byte
			(0x0000FF00 & (b1 << 8)) |
			(0x00FF0000 & (b2 << 16)) |
			(0xFF000000 & (b3 << 24));
	}
	
	/**
	 * The assembled bits are read as an IEEE 754 float: bytes 0x00, 0x00, 0x80, 0x3F give
	 * 0x3F800000, which is 1.0f.
	 */
	protected static float bytesToFloat(int b0, int b1, int b2, int b3) {
		return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
	}
}
