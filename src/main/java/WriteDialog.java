/*
 * Runs a modal dialog that sends a 256-byte block of values, packed from four Global.data lists,
 * to a USB device for every index below Global.MATERIALS_COUNT, and shows progress in a read-only
 * text area. The constructor builds the UI and opens the connection through a WriteThread
 * subclass. The first windowOpened starts that thread, and closing the window sets abort, joins
 * the thread and hides the dialog. The worker never touches Swing itself; it posts custom
 * AWTEvents, which processEvent handles on the event thread. After setVisible(true) returns,
 * callers read isJobDone, getError and m_strErrorMessage.
 */
import ch.ntb.usb.USBException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

class WriteDialog extends JDialog {
	private static final long serialVersionUID = -2764342334353421544L;
	
	private JPanel mainPanel = new JPanel();
	private JPanel readPanel = new JPanel();
	private JScrollPane readScrollPane = new JScrollPane();
	private JTextArea readTextArea = new JTextArea();	
	private JPanel buttonsPanel = new JPanel();
	private JButton cancelButton = new JButton();
	
	private WriteThread writeThread = null;
	/**
	 * This is volatile because the event thread sets it on close while the worker polls it before
	 * each write attempt.
	 */
	private volatile boolean abort = false;
	/**
	 * The worker writes jobDone and error, and the join in dialog_windowClosing makes their final
	 * values visible to callers once setVisible(true) returns.
	 */
	private boolean jobDone = false;
	/**
	 * Zero means no error was recorded; otherwise it holds one of the codes below, as set by the
	 * last failing step.
	 */
	private int error = 0;
	/**
	 * Holds the stack trace text of a failed open or close in UsbDataWriter, and stays null if
	 * neither failed.
	 */
	public String m_strErrorMessage;
	
	/**
	 * run picks its failure text from these codes; WRONG_DEVICE and WRONG_VERSION share one
	 * message, and USER_ABORT adds none.
	 */
	public static final int TIMEOUT_ERROR = 1;
	public static final int WRONG_DEVICE = 2;
	public static final int WRONG_VERSION = 3;
	public static final int WRONG_MODEL = 4;
	public static final int USER_ABORT = 5;
	public static final int NOT_SUPPORTED_LANGUAGE = 6;
	public static final int NOT_SUPPORTED_MATERIAL = 7;
	
	public WriteDialog(Frame parent) {
		super(parent);		
		
		setModal(true);
		// The dialog is modal and does not close by itself, so the caller's setVisible(true)
		// blocks until dialog_windowClosing has stopped the worker and hidden the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		setContentPane(mainPanel);
		
		createMainPanel();		
		getRootPane().setDefaultButton(cancelButton);
		useLanguage();
		
		// Size of Dialog
		setSize(320, 240);
		validate();		

		// Position of Dialog
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog is centred on screen; on a 1920 by 1080 screen, the 320 by 240 dialog lands
		// at (800, 420).
		this.setLocation((int)(screenSize.getWidth() -
				getWidth()) / 2,
				(int)(screenSize.getHeight() - getHeight()) / 2);
				
		// Listener
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				dialog_windowOpened(e);
			}
			
			public void windowClosing(WindowEvent e) {
				dialog_windowClosing(e);
			}
		});
		
		// The connection is opened before the dialog is shown, so isConnectionOpened can be
		// checked early; if the open failed, run skips writing and reports failure.
		writeThread = new UsbDataWriter();
		writeThread.openConnection();
	}
	
	private void createMainPanel() {
		JPanel p = mainPanel;
		p.setLayout(new BorderLayout());
		
		p.add(readPanel, BorderLayout.CENTER);
		p.add(buttonsPanel, BorderLayout.SOUTH);
		
		// Create sub panels
		createReadPanel();
		createButtonsPanel();
	}
	
	private void createReadPanel() {
		JPanel p = readPanel;
		p.setBorder(new EmptyBorder(8, 8, 8, 8));
		p.setLayout(new BorderLayout());
		
		p.add(readScrollPane, BorderLayout.CENTER);
		
		// Create sub components
		createReadScrollPane();
	}
	
	private void createReadScrollPane() {
		JScrollPane p = readScrollPane;
		
		p.setViewportView(readTextArea);
		
		// Create sub components
		createReadTextArea();
	}

	private void createReadTextArea() {
		JTextArea ta = readTextArea;
		Font f = ta.getFont();
		f = new Font(f.getName(), f.getStyle(), 11);
		ta.setFont(f);
		ta.setEditable(false);
	}
	
	private void createButtonsPanel() {
		JPanel p = buttonsPanel;
		
		BzBorder b1 = new BzBorder();
		b1.setOuterBevelType(2);
		EmptyBorder b2 = new EmptyBorder(8, 8, 8, 8);
		p.setBorder(BorderFactory.createCompoundBorder(b1, b2));
		
		p.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		p.add(cancelButton);
		
		// Create sub components
		createButton(cancelButton);
	}
	
	private void createButton(JButton b) {
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button_actionPerformed(e);
			}
		});
	}
	
	// Listener
	private void button_actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if (source == cancelButton)
			cancelButton_actionPerformed(e);
	}
	
	/**
	 * Cancel posts WINDOW_CLOSING rather than hiding the dialog, so it goes through the same
	 * abort-and-join step as the window's close control.
	 */
	private void cancelButton_actionPerformed(ActionEvent e) {
		WindowEvent we = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        queue.postEvent(we);
	}

	/**
	 * windowOpened fires only the first time the dialog becomes visible, and a Thread can be
	 * started only once, so each WriteDialog performs a single write.
	 */
	private void dialog_windowOpened(WindowEvent e) {
		cancelButton.requestFocus();
		writeThread.start();
	}
	
	private void dialog_windowClosing(WindowEvent e) {
		// abort is set before the join so the worker returns USER_ABORT at its next attempt check;
		// a call already under way runs to its end while the event thread waits. This cannot
		// deadlock, because the worker only posts events and never waits on them; an interrupt
		// ends the wait early.
		abort = true;
		
		try {
			writeThread.join();
		}
		catch (InterruptedException ex) {
		}
		
		setVisible(false);
	}
	
	private void useLanguage() {
		cancelButton.setText(Global.getResourceText(1001));
		setTitle(Global.getResourceText(2300));
	}

	public boolean isConnectionOpened() {
		if (writeThread == null)
			return false;
		else
			return writeThread.isConnectionOpened();
	}
	
	public boolean isJobDone() {
		return jobDone;
	}
	
	public int getError() {
		return error;
	}

	/**
	 * Runs on the event thread for the events the worker posts with this dialog as source; ids
	 * above RESERVED_ID_MAX keep them apart from AWT's own ids. Every event that is not a text
	 * append, the button event included, also reaches super.processEvent.
	 */
	public void processEvent(AWTEvent e) {
		// Incoming events from threads handling
		if (e instanceof CancelButtonTextChangeEvent)
			changeCancelButtonText((CancelButtonTextChangeEvent)e);
		
		if (e instanceof ReadTextAreaTextAppendEvent)
			appendTextToReadTextArea((ReadTextAreaTextAppendEvent)e);
		else
			super.processEvent(e);
	}
	
	/**
	 * The worker posts this event once run ends, whatever the outcome.
	 */
	private void changeCancelButtonText(CancelButtonTextChangeEvent e) {
		// Change text of the 'Cancel' button once writing has finished
		cancelButton.setText(Global.getResourceText(1002));
	}

	private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e) {
		// A null resource is ignored, an Integer is looked up as resource text, a String is
		// appended as it is, and any other type is dropped.
		if (e.resource == null)
			return;
		
		String s = null;
		if (e.resource instanceof Integer)
			s = Global.getResourceText(((Integer)e.resource).intValue());
		if (e.resource instanceof String)
			s = (String)e.resource;
				
		if (s != null)
			readTextArea.append(s);
	}

	// Receive messages from 'WriteThread'
	private class CancelButtonTextChangeEvent extends AWTEvent {
		private static final long serialVersionUID = 9100581130890642511L;
		public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = AWTEvent.RESERVED_ID_MAX + 10;
		
		public CancelButtonTextChangeEvent(Object source) {
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
		}
	}
	
	private class ReadTextAreaTextAppendEvent extends AWTEvent {
		private static final long serialVersionUID = 8460670702208828316L;
		public final static int READ_TEXT_AREA_TEXT_APPEND_EVENT = AWTEvent.RESERVED_ID_MAX + 20;
		
		public Object resource = null;
		
		public ReadTextAreaTextAppendEvent(Object source, Object resource) {
			super(source, READ_TEXT_AREA_TEXT_APPEND_EVENT);
			
			this.resource = resource;
		}
	}
	
	/**
	 * Inner thread classes use this to reach the dialog, because this inside them means the
	 * thread.
	 */
	private JDialog getDialog() {
		return this;
	}
	
	/**
	 * This base worker's defaults do nothing, and isConnectionOpened is false, so run skips
	 * writing and reports failure; subclasses override the connection methods and write.
	 */
	private class WriteThread extends Thread {
		public WriteThread() {
		}
		
		public boolean isConnectionOpened() {
			return false;
		}
		
		public void openConnection() {
		}
		
		public void closeConnection() {
		}
		
		protected boolean write() {
			return false;
		}
		
		public void run() {
			// Write only in case of opened connection
			if (isConnectionOpened()) {
				// true means every block was accepted; on false, error holds the cause if write
				// set one, and otherwise only the generic failure lines appear.
				jobDone = write();
				
				closeConnection();
			}
			
			// Change text of the cancel button
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			CancelButtonTextChangeEvent be = new CancelButtonTextChangeEvent(getDialog());
	        queue.postEvent(be);
			
	        if (jobDone) {
	        	appendTextToReadTextArea(2305);
	        	appendTextToReadTextArea("\n");
	        }
	        else {
	        	appendTextToReadTextArea(2306);
	        	appendTextToReadTextArea("\n");
				
				switch (error) {
				case TIMEOUT_ERROR:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2310);
					appendTextToReadTextArea("\n");
					break;
				case WRONG_DEVICE:
				case WRONG_VERSION:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2311);
					appendTextToReadTextArea("\n");
					break;
				case WRONG_MODEL:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2313);
					appendTextToReadTextArea("\n");
					break;
				case USER_ABORT:
					break;
				case NOT_SUPPORTED_LANGUAGE:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2307);
					appendTextToReadTextArea("\n");
					break;
				case NOT_SUPPORTED_MATERIAL:
					appendTextToReadTextArea(2309);
					appendTextToReadTextArea(2312);
					appendTextToReadTextArea("\n");
				}				
				
		        appendTextToReadTextArea(2308);
		        appendTextToReadTextArea("\n");
	        }
		}
		
		protected void sleep(int ms) {
			try {
				Thread.sleep(ms);
			}
			catch (InterruptedException e) {
			}
		}
		
		protected void appendTextToReadTextArea(int id) {
			ReadTextAreaTextAppendEvent e = new ReadTextAreaTextAppendEvent(
					getDialog(),
					new Integer(id));
			
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	        queue.postEvent(e);
		}
		
		protected void appendTextToReadTextArea(String s) {
			ReadTextAreaTextAppendEvent e = new ReadTextAreaTextAppendEvent(
					getDialog(),
					s);
			
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	        queue.postEvent(e);
		}
	}
	
	/**
	 * This worker talks through the static Usb helper and a UsbDriverCaller.Handle. Unlike
	 * UsbDataWriter, it checks the device id, calls Usb.recover first, and chooses between
	 * setFactors and setFactorsWithDfc per model.
	 */
	private class UsbWriteThread extends WriteThread {
		
		private UsbDriverCaller.Handle handle = null;
		
		private UsbWriteThread() {			
		}
		
		public boolean isConnectionOpened() {
			if (handle == null)
				return false;
			else
				return handle.isValid();
		}
		
		public void openConnection() {
			if (!isConnectionOpened())
				handle = Usb.open(null);
		}
		
		public void closeConnection() {
			if (isConnectionOpened())
				Usb.close(handle);
		}
		
		protected boolean write() {			
			// Cancel write in case of, not successfully opened connection yet
			if (!isConnectionOpened())
				return false;
			
			appendTextToReadTextArea(2302);
			
			// A failed recover returns false without setting error, so run shows only the generic
			// failure text.
			if (!Usb.recover(handle)) {
				return false;
			}
			
			// Check version and model, required
			int[] specs = Usb.getProductSpecification(handle);
			
			// Cancel write in case of, not successfully read yet
			if (specs == null)
				return false;
			
			int id = specs[0];
			int version = specs[1];
			int model = specs[2];
			
			// Accepted combinations are: id 2 with version 0x120 and model 0x01 or 0x05; id 2 with
			// version 0x130, 0x131, 0x135 or 0x136 and model 0x02, 0x03, 0x04, 0x05, 0x07 or 0x10,
			// or 0x01 except on 0x136; and id 49 only with version 0x130 and model 0x01 or 0x02.
			// For example, id 2, version 0x136, model 0x01 gives WRONG_MODEL.
			switch (id) {
			case 2:
				if (version == 0x120) {
				}
				else if (
					version == 0x130 || version== 0x131 || version == 0x135 || version == 0x136) {
				}
				// Adapt from here, if new version occurs
				else {
					error = WRONG_VERSION;
					return false;
				}
				
				switch (version) {
				case 0x120:
					if (model != 0x01 && model != 0x05) {
						error = WRONG_MODEL;
						return false;
					}
					break;
				case 0x130:
				case 0x131:
				case 0x135:
				case 0x136:
					if ((model == 0x01 && version != 0x136) ||
						model == 0x02 || 
						model == 0x03 ||
						model == 0x04 ||
						model == 0x05 ||
						model == 0x07 ||
						model == 0x10)
					{
					}
					else {
						error = WRONG_MODEL;
						return false;
					}					
				// Adapt from here, if new version occurs
				default:
					break;
				}
				
				break;
			case 49:
				if (version == 0x130) {
				}
				// Adapt from here, if new version occurs
				else {
					error = WRONG_VERSION;
					return false;
				}
				
				switch (version) {
				case 0x130:
					if (model == 0x01 ||
						model == 0x02)
					{
					}
					else {
						error = WRONG_MODEL;
						return false;
					}
					
				// Adapt from here, if new version occurs
				default:
					break;
				}
				
				break;
			// Adapt from here, if new device classes occurs
			default:
				error = WRONG_DEVICE;
				return false;
			}
			
			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
			
			// Each index is tried up to ten times; an index that fails all ten stops the write
			// with TIMEOUT_ERROR, and later indexes are not sent.
			for (int m = 0; m < Global.MATERIALS_COUNT; m++) {
				// Only id 2 models written with plain setFactors pause 50 ms before each index:
				// version 0x120 with model 0x01 pauses, model 0x05 does not, and id 49 never
				// pauses.
				switch (id) {
				case 2:
					if ((version == 0x130 ||
						version == 0x131 ||
						version == 0x135 ||
						version == 0x136) &&
						model == 0x03)
					{
						
					}
					else if (model == 0x04 ||
							model == 0x05 ||
							model == 0x07 ||
							model == 0x10)
					{
						
					}
					else {
						sleep(50);
					}
					break;
				}
				
				boolean bWrite = false;
				
				appendTextToReadTextArea(2304);
				appendTextToReadTextArea((m+1) + "... ");
				
				for (int i = 0; i < 10; i++) {
					// If there is an immediate cancellation in some extra cases
					if (abort) {
						error = USER_ABORT;
						return false;
					}
					
					// A fresh zeroed block is made for each attempt, so bytes outside the packed
					// offsets stay zero.
					byte[] b = new byte[256];					
					
					Data.RItem rItem = (Data.RItem)Global.data.rList.getItem(m);
					Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(m);
					Data.EItem eItem = (Data.EItem)Global.data.eList.getItem(m);
					Data.CItem cItem = (Data.CItem)Global.data.cList.getItem(m);
					
					copyBytes(b, Global.MEM_FACTOR_R_A0, floatToBytes(rItem.a[0]), 6);	// Factor a
					copyBytes(b, Global.MEM_FACTOR_R_A1, floatToBytes(rItem.a[1]), 6);
					copyBytes(b, Global.MEM_FACTOR_R_A2, floatToBytes(rItem.a[2]), 6);
					copyBytes(b, Global.MEM_FACTOR_R_A3, floatToBytes(rItem.a[3]), 6);
					copyBytes(b, Global.MEM_FACTOR_RO_B0, floatToBytes(roItem.b[0]), 6);	// Factor b
					copyBytes(b, Global.MEM_FACTOR_RO_B1, floatToBytes(roItem.b[1]), 6);
					copyBytes(b, Global.MEM_FACTOR_RO_B2, floatToBytes(roItem.b[2]), 6);
					// phi is scaled by 100, rounded, and its low two bytes are kept little-endian:
					// 12.34 gives 1234, which is 0x04D2, stored as 0xD2 then 0x04.
					copyBytes(b, Global.MEM_FACTOR_E_PHI, intToBytes(Math.round(eItem.phi * 100)), 2);	// Factor phi
					// Only the low byte is kept, so a scaled value above 255 wraps: gamma 2.60
					// gives 260, stored as 4.
					copyBytes(b, Global.MEM_FACTOR_E_GAMMA, intToBytes(Math.round(eItem.gamma * 100)), 1);	// Factor gamma
					// Rounded like phi and gamma, low byte only: k 1.05 gives 105.
					copyBytes(b, Global.MEM_FACTOR_C_K, intToBytes(Math.round(cItem.k * 100)), 1);	// Factor k
					
					// This uses the same model split as the pause above: model 0x03 on the 0x13x
					// versions and models 0x04, 0x05, 0x07 and 0x10 use setFactorsWithDfc, while
					// other id 2 models and every id 49 device use setFactors.
					switch (id) {
					case 2:
						if (
							(
								version == 0x130 ||
								version == 0x131 ||
								version == 0x135 ||
								version == 0x136
							) && model == 0x03)
						{
							bWrite = Usb.setFactorsWithDfc(handle, b, m);
						}
						else if (
							model == 0x04 ||
							model == 0x05 ||
							model == 0x07 ||
							model == 0x10)
						{
							bWrite = Usb.setFactorsWithDfc(handle, b, m);
						}
						else {
							bWrite = Usb.setFactors(handle, b, m);
						}
						break;
					case 49:
						bWrite = Usb.setFactors(handle, b, m);
						break;
					}
					
					if (bWrite)
						break;
				}
				
				if (bWrite) {
					appendTextToReadTextArea(2303);
					appendTextToReadTextArea("\n");
				}
				else {
					error = TIMEOUT_ERROR;
					return false;
				}
			}
			
			return true;
		}
	}

	/**
	 * Encodes val from the 0.00E0 pattern as a sign, three mantissa digits and a signed one-digit
	 * exponent. Signs are stored as ASCII '+' or '-' and digits as values 0 to 9. 1234.5f formats
	 * as 1.23E3 and gives '+', 1, 2, 3, '+', 3; 0.0123f formats as 1.23E-2 and gives '+', 1, 2, 3,
	 * '-', 2.
	 */
	private byte[] floatToBytes(float val) {
		// Value always 6 bytes
		byte[] b = new byte[6];
		
		DecimalFormat f = new DecimalFormat("0.00E0");
		String s = f.format(val);
		
		// DecimalFormat writes no plus sign, so one is added here to put the first digit at index
		// 1 for both signs; index 2 (separator) and index 5 (E) are skipped.
		if (s.charAt(0) != '-' && s.charAt(0) != '+')
			s = '+' + s;
		
		b[0] = s.charAt(0) == '-' ? (byte) '-' : (byte) '+'; 
		b[1] = (byte)(s.charAt(1) - (byte)'0');
		b[2] = (byte)(s.charAt(3) - (byte)'0');
		b[3] = (byte)(s.charAt(4) - (byte)'0');
		// Only one exponent digit is read: at index 6 for a positive exponent, or at index 7 after
		// a minus sign.
		b[4] = s.charAt(6) == '-' ? (byte) '-' : (byte) '+'; 
		b[5] = (s.charAt(6) == '-' || s.charAt(6) == '+') ?
				(byte)(s.charAt(7) - (byte)'0') :
				(byte)(s.charAt(6) - (byte)'0');
		
		return b;
	}
	
	/**
	 * Splits val into four little-endian bytes; -1 gives 0xFF in all four, and callers copy only
	 * the low one or two.
	 */
	private byte[] intToBytes(int val) {
		// Value always 4 bytes
		byte[] b = new byte[4];
		
		b[0] = (byte)(val & 0xFF);
		b[1] = (byte)((val >>> 0x08) & 0xFF);	// consider negative values
		b[2] = (byte)((val >>> 0x10) & 0xFF);
		b[3] = (byte)((val >>> 0x18) & 0xFF);
		
		return b;
	}

	/**
	 * There is no bounds check: off + len must fit in dst and len must fit in src, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void copyBytes(byte[] dst, int off, byte[] src, int len) {
		for (int i = 0; i < len; i++)
			dst[off + i] = src[i];
	}

	/**
	 * This is the worker the constructor creates. It is backed by the shared USBHandler instance,
	 * checks only version and model, and writes every index with setFactorsWithDfc.
	 */
	private class UsbDataWriter extends WriteThread {
		USBHandler m_usbHandler = USBHandler.getInstance();
	
		public boolean isConnectionOpened() {
			return m_usbHandler.isOpened();
		}
		
		public void openConnection() {
			if (isConnectionOpened())
				return;
			try {
				m_usbHandler.open();
			} catch (Exception e) {
				// Any exception here is recorded as WRONG_DEVICE, with its stack trace text kept
				// in m_strErrorMessage.
				error = WRONG_DEVICE;
				StringWriter swStackTrace = new StringWriter();
				e.printStackTrace(new PrintWriter(swStackTrace));
				m_strErrorMessage = swStackTrace.toString();
				e.printStackTrace();
			}
		}
		
		public void closeConnection() {
			try {
				if (isConnectionOpened())
					m_usbHandler.close();
			}
			catch (USBException e) {
				// A close failure sets error to WRONG_DEVICE even after a successful write;
				// jobDone keeps the result of the write.
				error = WRONG_DEVICE;
				StringWriter swStackTrace = new StringWriter();
				e.printStackTrace(new PrintWriter(swStackTrace));
				m_strErrorMessage = swStackTrace.toString();
				e.printStackTrace();
			}
		}
		
		protected boolean write() {			
			// Cancel write in case of, not successfully opened connection yet
			if (!isConnectionOpened())
				return false;
			
			appendTextToReadTextArea(2302);
			
			// Check version and model, required
			int[] specs = m_usbHandler.getProductSpecification();
			
			// Cancel write in case of, not successfully read yet
			if (specs == null)
				return false;
			
			int id = specs[0];
			int version = specs[1];
			int model = specs[2];
			
			// Versions 0x120, 0x130, 0x131, 0x135 and 0x136 are accepted. On the 0x13x versions
			// the model must be 0x02, 0x03, 0x04, 0x05, 0x07 or 0x10, or 0x01 except on 0x136,
			// while 0x120 accepts any model; for example, version 0x131 with model 0x06 gives
			// WRONG_MODEL.
			if (version == 0x120) {
			}
			else if (
				version == 0x130 || version== 0x131 || version == 0x135 || version == 0x136) {
			}
			// Adapt from here, if new version occurs
			else {
				error = WRONG_VERSION;
				return false;
			}
			
			switch (version) {
			case 0x130:
			case 0x131:
			case 0x135:
			case 0x136:
				if ((model == 0x01 && version != 0x136) ||
					model == 0x02 || 
					model == 0x03 ||
					model == 0x04 ||
					model == 0x05 ||
					model == 0x07 ||
					model == 0x10)
				{
				}
				else {
					error = WRONG_MODEL;
					return false;
				}					
			// Adapt from here, if new version occurs
			default:
				break;
			}
			
			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");
			
			// This block is allocated once and reused; every index writes the same offsets, so the
			// other bytes stay zero.
			byte[] b = new byte[256];
			for (int m = 0; m < Global.MATERIALS_COUNT; m++) {
				sleep(50);
				
				boolean bWrite = false;
				
				appendTextToReadTextArea(2304);
				appendTextToReadTextArea((m+1) + "... ");
				
				// Each index gets up to ten attempts, with abort checked before each one; ten
				// failures end the write with TIMEOUT_ERROR, and the remaining indexes are not
				// sent.
				for (int i = 0; i < 10; i++) {
					// If there is an immediate cancellation in some extra cases
					if (abort) {
						error = USER_ABORT;
						return false;
					}
					
					Data.RItem rItem = (Data.RItem)Global.data.rList.getItem(m);
					Data.RoItem roItem = (Data.RoItem)Global.data.roList.getItem(m);
					Data.EItem eItem = (Data.EItem)Global.data.eList.getItem(m);
					Data.CItem cItem = (Data.CItem)Global.data.cList.getItem(m);
					
					copyBytes(b, Global.MEM_FACTOR_R_A0, floatToBytes(rItem.a[0]), 6);	// Factor a
					copyBytes(b, Global.MEM_FACTOR_R_A1, floatToBytes(rItem.a[1]), 6);
					copyBytes(b, Global.MEM_FACTOR_R_A2, floatToBytes(rItem.a[2]), 6);
					copyBytes(b, Global.MEM_FACTOR_R_A3, floatToBytes(rItem.a[3]), 6);
					copyBytes(b, Global.MEM_FACTOR_RO_B0, floatToBytes(roItem.b[0]), 6);	// Factor b
					copyBytes(b, Global.MEM_FACTOR_RO_B1, floatToBytes(roItem.b[1]), 6);
					copyBytes(b, Global.MEM_FACTOR_RO_B2, floatToBytes(roItem.b[2]), 6);
					copyBytes(b, Global.MEM_FACTOR_E_PHI, intToBytes(Math.round(eItem.phi * 100)), 2);	// Factor phi
					copyBytes(b, Global.MEM_FACTOR_E_GAMMA, intToBytes(Math.round(eItem.gamma * 100)), 1);	// Factor gamma
					copyBytes(b, Global.MEM_FACTOR_C_K, intToBytes(Math.round(cItem.k * 100)), 1);	// Factor k
					
					bWrite = m_usbHandler.setFactorsWithDfc(b, m);
					
					if (bWrite)
						break;
				}
				
				if (bWrite) {
					appendTextToReadTextArea(2303);
					appendTextToReadTextArea("\n");
				}
				else {
					error = TIMEOUT_ERROR;
					return false;
				}
			}
			
			return true;
		}
	}
}
