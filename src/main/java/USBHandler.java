/*
 * Drives a USB device through the libusb Java wrapper as one shared instance. open finds the
 * device by vendor and product id and opens it. read and write then perform bulk transfers and
 * record the outcome in an error code that getError reports. getProductSpecification and the
 * factor methods build command frames, send them with write and take the reply with read, so open
 * must succeed before any of them is called. The dfc helpers frame a device call as byte 2, the
 * command number and its payload.
 */
import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

/**
 * USB-Driver-Handler
 *
 */
public class USBHandler {
	private static final int VENDOR_GET_PRODUCT_SPECIFICATION = 0x01;

	public static final int VENDOR_GET_SCREENSHOT = 0x1e;

	/**
	 * Outcome codes stored by read and write; each transfer overwrites the previous code.
	 */
	public static final int ERROR_NO = 0;
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_UNKNOWN = 2;

    public static final int VID_PULSAR2 = 0x0483;
    public static final int PID_PULSAR2 = 0x1200;
    public static final int VID_PULSAR_M = 0x0483;
    public static final int PID_PULSAR2_M = 0x1210;
	
	/**
	 * Bulk endpoint addresses: 0x81 has the direction bit set for data from the device, while 0x01
	 * carries data to it.
	 */
	private static final int READ_ENDPOINT_ID = 0x81;
	private static final int WRITE_ENDPOINT_ID = 0x01;
	private int m_iError = ERROR_NO;
	private Device m_usbDevice = null;

	/**
	 * Created when the class loads; every caller shares this instance and its device.
	 */
	private static USBHandler m_instance = new USBHandler();

	private USBHandler() {
		
	}

	
	public static USBHandler getInstance() {
		return m_instance;
	}

	public int getError() {
		return m_iError;
	}

	public boolean isOpened() {
		if(m_usbDevice == null) {
			return false;
		}
		return m_usbDevice.isOpen();
	}

	public void open() throws USBException,Exception {
		initialize();
	}
	
	private void initialize() throws USBException, Exception {
		// libusb must be initialised and the bus and device lists scanned before USB.getDevice can
		// find the device.
		LibusbJava.usb_init();
		LibusbJava.usb_find_busses();
		LibusbJava.usb_find_devices();
        m_usbDevice = USB.getDevice((short)VID_PULSAR2, (short)PID_PULSAR2);
        if(m_usbDevice == null) {
        	throw new Exception();
        }

        boolean bSuccess = true;
        try {
        	// Opens configuration 1, interface 0. The second vendor/product pair is tried only
        	// when the first device was found but failed to open, and a failure there propagates
        	// to the caller.
        	m_usbDevice.open(1, 0, -1);
        }
        catch(USBException e) {
        	e.printStackTrace();
        	bSuccess = false;
        }
        if(bSuccess == false) {
        	m_usbDevice = USB.getDevice((short)VID_PULSAR_M, (short)PID_PULSAR2_M);
            if(m_usbDevice == null) {
            	throw new Exception();
            }
        	m_usbDevice.open(1, 0, -1);
        }
	}

	public void close() throws USBException {
	    m_usbDevice.close();
	}


	public int read(byte[] buffer, int count, int timeout) {
      int result = -1;
	  try {
	      // Returns the byte count from readBulk, or -1 after a failure. On a failure the device
	      // is reset and the error code separates a timeout from other failures.
	      result = m_usbDevice.readBulk(READ_ENDPOINT_ID, buffer, count, timeout, false);
		  m_iError = ERROR_NO;
	  } catch (USBException ex) {
 	      if(ex instanceof USBTimeoutException) {
 	      	m_iError = ERROR_TIMEOUT;
 	      }
 	      else {
 	      	m_iError = ERROR_UNKNOWN;
 	      }
	      try {
		      m_usbDevice.reset();                //Clear Error
	      } catch (USBException ex2) {
	      }
	      ex.printStackTrace();
	  }
	  return result;
	}

	public int write(byte[] buffer, int count, int timeout) {
      int result = -1;
	  try {
	      // Mirrors read on the outgoing endpoint; callers treat a negative result as failure.
	      result = m_usbDevice.writeBulk(WRITE_ENDPOINT_ID, buffer, count, timeout, false);
		  m_iError = ERROR_NO;
	  } catch (USBException ex) {
 	      if(ex instanceof USBTimeoutException) {
 	      	m_iError = ERROR_TIMEOUT;
 	      }
 	      else {
 	      	m_iError = ERROR_UNKNOWN;
 	      }
	      try {
		      m_usbDevice.reset();                //Clear Error
	      } catch (USBException ex2) {
	      }
	      ex.printStackTrace();
	  }
	  return result;
	}

	public int[] getProductSpecification() {
		byte[] ps = new byte[6];
		
		// Sends the one-byte request, then expects exactly 6 bytes back; bytesToInt combines each
		// byte pair into one value, giving three values.
		int bytesWritten = write(new byte[] {VENDOR_GET_PRODUCT_SPECIFICATION}, 1, 1000);
        if(bytesWritten<0)
          return null;
        int bytesRead = read(ps, ps.length, 500);
        if(bytesRead!=6)
          return null;
        int[] res = {UsbDriverCaller.bytesToInt(ps[0],ps[1],0,0),UsbDriverCaller.bytesToInt(ps[2],ps[3],0,0),UsbDriverCaller.bytesToInt(ps[4],ps[5],0,0)};
        return res;
	}

    /**
     * @param materialIndex	index of the material
     * @return 46 byte factor set in a 256 byte buffer, or null on error
     */
	public byte[] getFactorsWithDfc(int materialIndex) {
	   byte[] input;
       
	   input = new byte[1];			
       input[0] = (byte)materialIndex;
       
       if(!dfcCall(Usb.DFC_GET_FACTORS, input, input.length))
	       return null;
       
       // The reply is one leading byte plus the factor set, and the leading byte is dropped when
       // copying into a 256-byte buffer. So data.length-1 is always 46, and the result is null
       // unless Global.MEM_FACTORS_SIZE equals 46.
       int n = 47;       
       byte[] data = dfcReturn(n);
       if(data == null)
           return null;
       
       input = new byte[256];
       for(int i = 1; i < data.length; i++)
           input[i-1] = data[i];
       n = data.length-1;
      
       if(n != Global.MEM_FACTORS_SIZE)
           return null;

       return input;
	}

	   /**
	    * @param data		46 byte factor set
	    * @param materialIndex index of the material
	    * @return true if the data was sent
	    */
		public boolean setFactorsWithDfc(byte[] data, int materialIndex) {
			// Bytes 0 and 1 are left for dfcCall to fill with 2 and the command; byte 2 holds the
			// material index and the factors start at byte 3, so n+3 bytes are sent.
			byte[] packg = new byte[256];
			int n = Global.MEM_FACTORS_SIZE;
			
			packg[2] = (byte) materialIndex;
			for(int i = 0; i < n; ++i)
				packg[i+3] = data[i];
			if(!dfcCall(Usb.DFC_SET_FACTORS, packg, n+3))
				return false;
						
			try {
				// No completion status is read back; success means only that the write was
				// accepted, followed by a 100 ms pause.
				Thread.sleep(100);
	        } catch(Exception e) {
	        }
			return true;
		}
	

	   /**
	    * Send data to device using dfc functions.
	    * 
	    * @param length	number of bytes in data
	    * @param data	data to send
	    * @return true / false
	    */
	   private boolean dfcCall(int command, byte[] data, int length) {
	       byte[] buffer = data;
	       if(length<1){
	          buffer = new byte[1];
	       }
	       // Short payloads are copied into a new frame, e.g. command 2 with material 5 sends {2,
	       // 2, 5}; longer payloads are sent in place, with their first two bytes overwritten by
	       // the header.
	       if(length==1){                        //send data to device
	    	   if(write(new byte[]{2,(byte)command,buffer[0]}, 3, 1000)<0)
	             return false;
	       }
	       else if(length==2){                   //send data to device
	    	   if(write(new byte[]{2,(byte)command,buffer[0],buffer[1]}, 4, 1000)<0)
	             return false;
	       }
	       else{                                 //send data to device
	    	   data[0] = 2;
	    	   data[1] = (byte)command;
	    	   if(write(data, length, 1000)<0)
	             return false;
	       }
	       
	       return true;
	    }

	   
	   /**
	    * Get data from device that have been received using dfc functions
	    *
	    * @return data from device
	    */
	   private byte[] dfcReturn(int length) {
	        byte[] data=new byte[length];
	        // Any count other than length, including -1 from a failed read, yields null.
	        int bytesRead = read(data, length, 500);
	        if(bytesRead != length)
	          return null;
	        return data;
	   }	   

}
