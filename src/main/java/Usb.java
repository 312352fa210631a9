/**
 * <b> Usb </b>
 * <p>
 * 
 * <b>Description:</b><br>
 * This class describes the vendor commands that are used for communication
 * with the device.
 */
class Usb extends UsbDriverCaller {

   /**
    * Vendor request: read out the product specification.
    */
	public static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;
	
	/**
	 * Send commands to usb device
	 */
	public static final int VENDOR_SET_COMMAND_DATA = 2;
	
	/**
	 * Reads the 46 byte factor set belonging to the material indexed by index.
     */
	public static final int VENDOR_GET_FACTORS = 6;

	/**
	 * Sets the 46 byte factor set belonging to the material indexed by index.
     */
	public static final int VENDOR_SET_FACTORS = 7;	
    /**
     * Returns the number of factor sets. 
     */
	public static final int VENDOR_GET_MATERIAL_LENGTH = 3;			
	
    /**
     * Send command via DFC
     */
	
	public static final int VENDOR_DFC_CALL = 150;	
	/**
     * Check DFC-command has finished.
	 */
	
	public static final int VENDOR_DFC_IS_DONE = 151;	
	
	/**
	 * Get return value of DFC-command.
	 */
	public static final int VENDOR_DFC_RETURN = 152;		
	
	
   /**
    * transferresults<p> 
    * transfer completed without error
    */
    public static final int ERROR_NO = 0;

   /**
    * transferresults<p> 
    * transfer didn't complete before timeout
    */
    public static final int ERROR_TIMEOUT = 1;

   /**
    * transferresults<p> 
    * transfer failed for another reason
    */
    public static final int ERROR_UNKNOWN = 2;

    
   /**
    * DFC commands<p> 
    * Commands for device firmware calls that are used when sending commands with
    * usb functions
    */
    
    /**
     * get all factors with single dfc call
     */
    public static final int DFC_GET_FACTORS = 2;	

    /** set all factors with single dfc call
     */
    public static final int DFC_SET_FACTORS = 3;

   /**
    * Vendor command used by recover(); the device answers with one character
    * of the recovery string per request.
    */    
    
    public static final int USB_VENDOR_RESTORE = 0x32;
	
   /**
    * USB commands<p> 
    * issue a vendor command to the device
    * @param handle handle To the Device and datainterface
    * @return Product Specification
    */
	public static int[] getProductSpecification(Handle handle){
	      byte[] ps = new byte[6];
	      if(getUsbVer()==10){ //Use pipes
	          if(executeCommand(handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, IOCTL_TIMEOUT)<0)
	            return null;
	          if(readCommandData(handle, ps, ps.length, READ_TIMEOUT)!=6)
	            return null;
	      }
	      else{ //Use endpoint 0
	          if(executeCommandGetData(handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, ps, 6, IOCTL_TIMEOUT)!=6)
	            return null;
	      }
	      int[] res = {bytesToInt(ps[0],ps[1],0,0),bytesToInt(ps[2],ps[3],0,0),bytesToInt(ps[4],ps[5],0,0)};
	      return res;
	 }
	
   /**
    * USB commands<p> 
    * issue a vendor command to the device
    * @param handle handle To the Device and datainterface
    * @return Material Length
    */
	public static int getMaterialLength(Handle handle){
	      byte[] data = new byte[1];
	      if(getUsbVer()==10){ //Use pipes
           if(executeCommand(handle, VENDOR_GET_MATERIAL_LENGTH, 0, 0, IOCTL_TIMEOUT)<0)
              return -1;
           if(readCommandData(handle, data, data.length, READ_TIMEOUT)!=1)
              return -1;
	      }
	      else{ //Use endpoint 0
	        if(executeCommandGetData(handle, VENDOR_GET_MATERIAL_LENGTH, 0, 0, data, 1, IOCTL_TIMEOUT)!=1)
	            return -1;
	      }
	      return bytesToInt(data[0],0,0,0);
	 }
	
   /**
    * USB commands<p> 
    * issue a vendor command to the device
    * @param handle handle To the Device and datainterface
    * @param materialIndex index of the material
	* @return 46 byte factor set in a 256 byte buffer, or null on error
    */
	public static byte[] getFactors(Handle handle, int materialIndex){  
	    byte[] buff = new byte[256];
        if(getUsbVer()==10){
            if(executeCommand(handle, VENDOR_GET_FACTORS, 0, materialIndex, IOCTL_TIMEOUT)<0)
            	return null;
            // Asks for the whole 256-byte buffer but accepts only a 46-byte reply.
            if(readCommandData(handle, buff, buff.length, READ_TIMEOUT)!=Global.MEM_FACTORS_SIZE)
	          return null;
        }
        else{
            if(executeCommandGetData(handle, VENDOR_GET_FACTORS, 0, materialIndex, buff, Global.MEM_FACTORS_SIZE, IOCTL_TIMEOUT)!=Global.MEM_FACTORS_SIZE)
            	return null;
        }
		return buff;
	}  
	
   /**
    * USB commands<p> 
    * issue a vendor command to the device
    * @param handle handle To the Device and datainterface
    * @param buffer 46 byte factor set
    * @param materialIndex index of the material
    *@return true if success
    */
	public static boolean setFactors(Handle handle, byte[] buffer, int materialIndex){      
        if(executeCommand(handle, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT)<0)
           return false;
        if(writeCommandData(handle,buffer,Global.MEM_FACTORS_SIZE, WRITE_TIMEOUT)<0)
           return false;
        getMaterialLength(handle);
        if(executeCommand(handle, VENDOR_SET_FACTORS, 0, materialIndex, IOCTL_TIMEOUT)<0)
           return false;
        return true;
	}     	

	   /**
	    * Send data to device using dfc functions.
	    * <br> Send commands with parameters to the device

	    * @param command    requested dfc command        
	    * @param data data to device
	    * @param length number of bytes to send
	    * @return true if success
	    */
	   public static boolean dfcCall(Handle handle, int command, byte[] data, int length) {
	       if(length<1){
	          data = new byte[1];
	       }
	       // Compares with ERROR_NO (0), so any nonzero result from executeCommand counts as
	       // failure here, unlike the <0 checks elsewhere.
	       if(executeCommand(handle, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT)!=ERROR_NO)
	          return false;
	       if(length>0){
	          if(writeCommandData(handle,data,length, WRITE_TIMEOUT)<0)
	               return false;
	       }
	       else{
	          if(writeCommandData(handle,data,1, WRITE_TIMEOUT)<0)
	            return false;
	       }
	       if(executeCommand(handle, VENDOR_DFC_CALL, command, 0, IOCTL_TIMEOUT)!=ERROR_NO)
	          return false;
	       return true;
	   }	   

	   /**
	    * Check if data have been received using dfc functions
	    * @param handle handle To the Device and datainterface
	    * @return null if error
       * <br>false  if not ready
       * <br>true   if ready
	    */
	   public static Boolean dfcIsDone(Handle handle) {
	       byte[] data = new byte[4];
	       if(getUsbVer()==10){     //Use pipes
	          if(executeCommand(handle, VENDOR_DFC_IS_DONE, 0, 0, IOCTL_TIMEOUT)!=ERROR_NO)
	            return null;
	          if(readCommandData(handle, data, 4, READ_TIMEOUT)!=4)
	            return null;
	       }
	       else{                    //Use endpoint 0
	          if(executeCommandGetData(handle, VENDOR_DFC_IS_DONE, 0, 0, data, 4, IOCTL_TIMEOUT)!=4)
	            return null;
	       }
	       // A first byte of 0 means done.
	       return new Boolean(data[0]==0);
	   }	   

	   /**
	    * Get data from device that have been received using dfc functions<p>
	    * Remember to check if data are ready by using dfcIsDone().
	    * @param handle handle To the Device and datainterface
	    * @param length	number of bytes to receive
	    * @return data from device
	    */
	   public static byte[] dfcReturn(Handle handle, int length) {
	        byte[] data=new byte[length];
	        if(getUsbVer()==10){     //Use pipes
	          if(executeCommand(handle, VENDOR_DFC_RETURN, 0, 0, IOCTL_TIMEOUT)!=ERROR_NO)
	            return null;
	          if(readCommandData(handle, data, length, READ_TIMEOUT)!=length)
	            return null;
	        }
	        else{                    //Use endpoint 0
	          if(executeCommandGetData(handle, VENDOR_DFC_RETURN, 0, 0, data, length, IOCTL_TIMEOUT)!=length)
	            return null;
	        }
	        return data;
	   }	   
	   
	   /**
	    * Get all factors of a material with a single dfc call.
	    * @param handle handle To the Device and datainterface
	    * @param materialIndex index of the material
	    * @return 46 byte factor set in a 256 byte buffer, or null on error
	    */
	   
	   public static byte[] getFactorsWithDfc(Handle handle, int materialIndex){
           byte[] input= new byte[1];			//use only one byte to address material
           input[0] = (byte)materialIndex;
	       if(!Usb.dfcCall(handle, Usb.DFC_GET_FACTORS, input, input.length))
	        	return null;
	    
	       int timeout = 250;
	        do{
	            try {
	                Thread.sleep(2);
	            }
	            catch(Exception e) {
	            }
	            Boolean b=Usb.dfcIsDone(handle);
	            if(b==null)
	            	return null;
	            if(b.booleanValue()){
	                byte[] data=Usb.dfcReturn(handle, 47);
	                if(data == null)
	                    return null;
	                       
	                input = new byte[256];
	                for(int i = 1; i < data.length; i++){
	                   input[i-1] = data[i];
	                }
	                int n = data.length-1;
	                if (n != Global.MEM_FACTORS_SIZE)
	                	return null;
	                return input;               
	            }
	        }while(--timeout!=0);
	        return null;
	   }	
	   

		/**
		 * Set all factors of a material with a single dfc call.
		 * @param handle
		 * @param factors 46 byte factor set
		 * @param materialIndex index of the material
		 * @return true if successfull
		 */
		public static boolean setFactorsWithDfc(Handle handle, byte[] factors, int materialIndex) {
			byte[] packg = new byte[256];
			
			int n = Global.MEM_FACTORS_SIZE;
			// Here the index goes at byte 0 and the factors follow, giving a 47-byte payload; this
			// layout differs from USBHandler.setFactorsWithDfc.
			packg[0] = (byte) materialIndex;
			for(int i = 0; i < n; ++i)
				packg[i+1] = factors[i];
			if(!Usb.dfcCall(handle, Usb.DFC_SET_FACTORS, packg, n+1))
				return false;
						
			int count = 250;
	        do{
	            try {
	                Thread.sleep(2);
	            }
	            catch(Exception e) {
	            }

	            Boolean b=Usb.dfcIsDone(handle);
	            if(b==null)
	            	return false;
	            if(b.booleanValue())
	            	return true;	         
	        }while(--count!=0);
	        return false;
		}
	   
	/**
	 * Version 0 fails and version 10 needs nothing. Otherwise it asks for the character at each
	 * position and steps forward on a match, starting over on a mismatch. It succeeds once the
	 * whole string is matched and gives up after 256 requests.
	 */
	public static boolean recover(Handle handle) {
	    int ver = getUsbVer();
	    if(ver==0)
	        return false;
	    if(ver==10){
	        return true;
	    }
	    else{
	        String recover_str = "INTERPRIBOR";
	        int nextCharIndex = 0;
	        int tries=256;
	        byte[] buffer = new byte[1];
	        do{
	            if(executeCommandGetData(handle, USB_VENDOR_RESTORE, 0, nextCharIndex, buffer, 1, IOCTL_TIMEOUT)!=1)
	                return false;
	            if(recover_str.charAt(nextCharIndex)==(char)buffer[0]){
	                nextCharIndex++;
	            }
	            else{
	                nextCharIndex=0;
	            }
	            if(nextCharIndex==recover_str.length())
	                return true;
	        }while(--tries!=0);
	    }
	    return false;
	}
}
