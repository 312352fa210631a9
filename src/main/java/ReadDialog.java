/*
 * A modal dialog that reads calibration factors for every material from a USB device on a worker
 * thread and logs progress in a read-only text area. The constructor builds the components,
 * creates a UsbDataReader and opens its connection before the dialog is shown. Showing the window
 * starts the worker. Closing it, by the window control or by Cancel, sets the abort flag and joins
 * the worker before hiding. The worker sends its text output as custom AWTEvents posted to the
 * system event queue, which processEvent handles on the event thread. Parsed factors are written
 * into the Global.data lists. Callers can inspect isJobDone, getError and m_strErrorMessage.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

// ----------------------------------------------------------------------------

class ReadDialog extends JDialog
{
	private static final long serialVersionUID = -7019002541336374284L;
	
	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------

	/* Constants */
	public static final int AREA_FONT_SIZE = 11;

	/* Components */

	private JPanel mainPanel = new JPanel();

	private JPanel readPanel = new JPanel();

	private JScrollPane readScrollPane = new JScrollPane();

	private JTextArea readTextArea = new JTextArea();

	private JPanel buttonsPanel = new JPanel();

	private JButton cancelButton = new JButton();

	/* Fields */

	private ReadThread readThread = null;

	/**
	 * Written on the event thread by dialog_windowClosing and polled by the worker before each
	 * factor attempt; volatile makes that write visible to the worker.
	 */
	private volatile boolean abort = false;

	/**
	 * Assigned from read() in run(), so it is meaningful only after the worker has finished.
	 */
	private boolean jobDone = false;

	/**
	 * Zero means no code was recorded; the reader classes set one of the codes below, and run()
	 * turns it into log lines.
	 */
	private int error = 0;

	/**
	 * Optional listener, invoked from the worker thread after each material's factors are stored.
	 */
	private Changeable onChange = null;

	/** Error description text. */
	public String m_strErrorMessage;

	/* Error codes */

	public static final int TIMEOUT_ERROR = 1;

	public static final int WRONG_DEVICE = 2;

	public static final int WRONG_VERSION = 3;

	public static final int WRONG_MODEL = 4;

	/**
	 * Set when abort is seen mid-read; run() has no case for it, so only the generic failure lines
	 * are logged.
	 */
	public static final int USER_ABORT = 5;

	public static final int NOT_SUPPORTED_LANGUAGE = 6;

	public static final int NOT_SUPPORTED_MATERIAL = 7;






	// ------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------

	public ReadDialog(Frame parent)
	{
		super(parent);

		/* Initialize the dialog */

		setModal(true);
		// The window control then only fires windowClosing, which routes into dialog_windowClosing
		// so the dialog is never hidden while the worker is still running.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setContentPane(mainPanel);

		/* Initialize the main components of the dialog */

		createMainPanel();
		// Makes Enter activate Cancel.
		getRootPane().setDefaultButton(cancelButton);

		/* Use some language specific components */

		useLanguage();

		/* Construct the frame */

		setSize(320, 240);
		validate();
		//Center the dialog window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The cast applies to the difference before the integer division, e.g. a 1920x1080 screen
		// and the 320x240 dialog give (800, 420).
		setLocation((int) (screenSize.getWidth() - getWidth())/2,
					(int) (screenSize.getHeight() - getHeight())/2);

		/* Create the thread to read the data */

		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				dialog_windowOpened(e);
			}
			public void windowClosing(WindowEvent e)
			{
				dialog_windowClosing(e);
			}
		});

		// Opening here, before the dialog is shown, lets a caller check isConnectionOpened first;
		// a failed open leaves error at WRONG_DEVICE and the stack trace in m_strErrorMessage.
		readThread = new UsbDataReader();
		readThread.openConnection();
	}


	/* Private construction methods */

	private void createMainPanel()
	{
		JPanel panel = mainPanel;

		/* Initialize the panel */

		panel.setLayout(new BorderLayout());

		/* Add sub components */

		panel.add(readPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		/* Create the sub components */

		createReadPanel();
		createButtonsPanel();
	}


	private void createReadPanel()
	{
		JPanel panel = readPanel;

		/* Initialize the panel */

		panel.setBorder(new EmptyBorder(8, 8, 8, 8));
		panel.setLayout(new BorderLayout());

		/* Add sub components */

		panel.add(readScrollPane, BorderLayout.CENTER);

		/* Create the sub components */

		createReadScrollPane();
	}


	private void createReadScrollPane()
	{
		JScrollPane pane = readScrollPane;

		// The text area is placed as the viewport view, so it scrolls as lines are appended.
		pane.setViewportView(readTextArea);

		/* Create the sub components */

		createReadTextArea();
	}


	private void createReadTextArea()
	{
		JTextArea area = readTextArea;
		Font font = area.getFont();

		/* Set a specific size of the font */

		font = new Font(font.getName(), font.getStyle(), AREA_FONT_SIZE);
		area.setFont(font);

		/* Other settings */

		area.setEditable(false);
	}


	private void createButtonsPanel()
	{
		JPanel panel = buttonsPanel;

		/* Initialize the panel */

		BzBorder outer = new BzBorder();
		outer.setOuterBevelType(2);
		EmptyBorder inner = new EmptyBorder(8, 8, 8, 8);

		// The BzBorder is the outer border, with 8 pixels of padding inside it around the button.
		panel.setBorder(BorderFactory.createCompoundBorder(outer, inner));
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));

		/* Add sub components */

		panel.add(cancelButton);

		/* Create the sub components */

		createButton(cancelButton);
	}


	private void createButton(JButton button)
	{
		/* Initialize the button */

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// One listener serves the button and routes on the event source.
				button_actionPerformed(e);
			}
		});
	}


	/* Private logic methods */

	private void button_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == cancelButton)
		{
			cancelButton_actionPerformed(e);
		}
	}


	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Cancel posts a WINDOW_CLOSING event instead of hiding directly, so both close paths
		// share the abort-and-join sequence.
		WindowEvent event = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(event);
	}


	private void dialog_windowOpened(WindowEvent e)
	{
		cancelButton.requestFocus();
		// AWT fires windowOpened only the first time the window is shown, so start() is not
		// reached a second time through this handler.
		readThread.start();
	}


	private void dialog_windowClosing(WindowEvent e)
	{
		abort = true;

		try
		{
			// This blocks the event thread until the worker returns; the worker checks abort only
			// between factor attempts, so a slow USB call delays the close. The worker's posted
			// events wait in the queue and are handled after the join returns.
			readThread.join();
		}
		catch (InterruptedException exc)
		{
		}

		// Hiding releases the caller's modal setVisible(true).
		setVisible(false);
	}


	/* Language specific and graphic methods */

	private void useLanguage()
	{
		cancelButton.setText(Global.getResourceText(1001));
		setTitle(Global.getResourceText(2301));
	}


	/* Methods for the reading threads */

	public boolean isConnectionOpened()
	{
		return readThread.isConnectionOpened();
	}


	public boolean isJobDone()
	{
		return jobDone;
	}


	public int getError()
	{
		return error;
	}


	/* Events handling methods */

	public void processEvent(AWTEvent e)
	{
		// A CancelButtonTextChangeEvent is handled and then also reaches super.processEvent
		// through the else branch; only the append event bypasses the superclass.
		if (e instanceof CancelButtonTextChangeEvent)
		{
			changeCancelButtonText((CancelButtonTextChangeEvent) e);
		}

		if (e instanceof ReadTextAreaTextAppendEvent)
		{
			appendTextToReadTextArea((ReadTextAreaTextAppendEvent) e);
		}
		else
		{
			super.processEvent(e);
		}
	}


	/**
	 * The ID 2009 lies above the AWT reserved event range, so it does not clash with built-in
	 * event types.
	 */
	private class CancelButtonTextChangeEvent extends AWTEvent
	{
		private static final long serialVersionUID = 5467286733587582684L;

		/* Constants */

		public static final int CANCEL_BUTTON_TEXT_CHANGE_EVENT = 2009;



		/* Methods */

		public CancelButtonTextChangeEvent(Object source)
		{
			super(source, CANCEL_BUTTON_TEXT_CHANGE_EVENT);
		}
	}


	private void changeCancelButtonText(CancelButtonTextChangeEvent e)
	{
		cancelButton.setText(Global.getResourceText(1002));
	}


	/**
	 * Carries either an Integer resource ID or a literal String from the worker to the event
	 * thread.
	 */
	private class ReadTextAreaTextAppendEvent extends AWTEvent
	{
		private static final long serialVersionUID = -6352190982829738795L;

		/* Constants */

		public static final int READ_TEXT_AREA_TEXT_APPEND_EVENT = 2019;

		/* Fields */

		public Object resource = null;



		/* Methods */

		public ReadTextAreaTextAppendEvent(Object source, Object resource)
		{
			super(source, READ_TEXT_AREA_TEXT_APPEND_EVENT);

			this.resource = resource;
		}
	}


	private void appendTextToReadTextArea(ReadTextAreaTextAppendEvent e)
	{
		// Resources of any other type set no text and are silently ignored.
		if (e.resource == null)
		{
			return;
		}

		String text = null;

		if (e.resource instanceof Integer)
		{
			text = Global.getResourceText(((Integer) e.resource).intValue());
		}

		if (e.resource instanceof String)
		{
			text = (String) e.resource;
		}

		if (text != null)
		{
			readTextArea.append(text);
		}
	}


	private void changed()
	{
		if (onChange != null)
		{
			onChange.changed();
		}
	}


	public void setOnChange(Changeable onChange)
	{
		this.onChange = onChange;
	}


	private JDialog getDialog()
	{
		// Inside the inner thread classes `this` is the thread, so they use this method to name
		// the dialog as event source.
		return this;
	}


	/* Reading threads */

	private class ReadThread extends Thread
	{
		public ReadThread()
		{
		}


		/* Methods that may be overriden in subclasses */

		public boolean isConnectionOpened()
		{
			// The base class does no I/O: it reports no connection and a failed read, so run()
			// logs only the failure lines.
			return false;
		}


		public void openConnection()
		{
		}


		public void closeConnection()
		{
		}


		protected boolean read()
		{
			return false;
		}


		/* Methods for this frame */

		public void run()
		{
			// When not connected, read() is skipped and jobDone keeps its previous value.
			if (isConnectionOpened())
			{
				jobDone = read();
				closeConnection();
			}

			// post event to change the cancel button text
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			// The button text and the result log are posted whether or not a connection was open.
			CancelButtonTextChangeEvent event = new CancelButtonTextChangeEvent(getDialog());
			queue.postEvent(event);

			// log the result
			if (jobDone)
			{
				appendTextToReadTextArea(2315);
				appendTextToReadTextArea("\n");
			}
			else
			{
				appendTextToReadTextArea(2306);
				appendTextToReadTextArea("\n");

				// For example, a failed open leaves WRONG_DEVICE and produces 2306, then 2309 and
				// 2311, then 2316. USER_ABORT and 0 reach default and get only the generic lines.
				switch (error)
				{
					case TIMEOUT_ERROR:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2310);
						appendTextToReadTextArea("\n");
						break;
					case WRONG_VERSION:
						/* same code as wrong device */
					case WRONG_DEVICE:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2311);
						appendTextToReadTextArea("\n");
						break;
					case WRONG_MODEL:
						appendTextToReadTextArea(2309);
						appendTextToReadTextArea(2313);
						appendTextToReadTextArea("\n");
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
						break;

					default:
						break;
				}

				appendTextToReadTextArea(2316);
				appendTextToReadTextArea("\n");
			}
		}


		/* Auxiliary methods */

		protected void sleep(int mls)
		{
			try
			{
				// An interrupt ends the pause early and is swallowed; Thread.sleep clears the
				// interrupt status when it throws.
				Thread.sleep(mls);
			}
			catch (InterruptedException e)
			{
			}
		}


		protected void appendTextToReadTextArea(int resource)
		{
			ReadTextAreaTextAppendEvent event;

			// Wrapping the ID as an Integer lets appendTextToReadTextArea on the event thread tell
			// it apart from literal text.
			event = new ReadTextAreaTextAppendEvent(getDialog(), new Integer(resource));
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			queue.postEvent(event);
		}


		protected void appendTextToReadTextArea(String resource)
		{
			ReadTextAreaTextAppendEvent event;

			event = new ReadTextAreaTextAppendEvent(getDialog(), resource);
			EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			queue.postEvent(event);
		}
	}


	/**
	 * Reader that first runs a recovery step through Usb, then checks product ID, version and
	 * model before reading factors.
	 */
	private class UsbReadThread extends ReadThread
	{
		/* Fields */

		private UsbDriverCaller.Handle handle = null;



		/* Methods */

		private UsbReadThread()
		{
			super();
		}


		public boolean isConnectionOpened()
		{
			if (handle == null)
			{
				return false;
			}

			return handle.isValid();
		}


		public void openConnection()
		{
			if (!isConnectionOpened())
			{
				// Only opens when no valid handle exists, so repeated calls keep the first handle.
				handle = Usb.open(null);
			}
		}


		public void closeConnection()
		{
			if (isConnectionOpened())
			{
				Usb.close(handle);
			}
		}


		protected boolean read()
		{
			if (!isConnectionOpened())
			{
				return false;
			}

			/* Do recovery */

			appendTextToReadTextArea(2302);

			// A failed recovery returns false without setting an error code.
			if (!Usb.recover(handle))
			{
				return false;
			}

			/* Get product specification */

			int[] productSpecification = Usb.getProductSpecification(handle);

			if (productSpecification == null)
			{
				return false;
			}


			// The specification array is read as [product ID, version, model].
			int productId = productSpecification[0];
			int productVersion = productSpecification[1];
			int productModel = productSpecification[2];

			switch (productId)
			{
				case 0x02:

					// Each break in the ifs below leaves the switch; for example, version 0x0136
					// with model 0x0001 sets WRONG_MODEL.
					if (productVersion != 0x0120 && productVersion != 0x0130 && productVersion != 0x0131 && productVersion != 0x0135
							&& productVersion != 0x0136)
					{
						error = WRONG_VERSION;
						return false;
					}

					if (productVersion == 0x0120)
					{
						if (productModel != 0x0001 && productModel != 0x0005)
						{
							error = WRONG_MODEL;
							return false;
						}
					}

					if (productVersion == 0x0130 || productVersion == 0x0131 || productVersion == 0x0135)
					{
						if ((productModel == 0x0001) || (productModel == 0x0002) || (productModel == 0x0003) || (productModel == 0x0004)
								|| (productModel == 0x0005) || (productModel == 0x0007) || (productModel == 0x0010))
						{
							break;
						}
						else
						{
							error = WRONG_MODEL;
							return false;
						}
					}

					if (productVersion == 0x0136)
					{
						if ((productModel == 0x0002) || (productModel == 0x0003) || (productModel == 0x0004) || (productModel == 0x0005)
								|| (productModel == 0x0007) || (productModel == 0x0010))
						{
							break;
						}
						else
						{
							error = WRONG_MODEL;
							return false;
						}

					}
					break;

				case 0x0031:

					// Product 0x0031 accepts only version 0x0130 with model 0x0001 or 0x0002.
					if (productVersion != 0x0130)
					{
						error = WRONG_VERSION;
						return false;
					}

					if (productModel != 0x0001 && productModel != 0x0002)
					{
						error = WRONG_MODEL;
						return false;
					}

					break;

				default:

					// Any other product ID is rejected before factors are read.
					error = WRONG_DEVICE;
					return false;
			}

			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");

			/* Read the factors for each material */

			for (int i = 0; i < Global.MATERIALS_COUNT; i++)
			{
				boolean done = false;

				appendTextToReadTextArea(2314);
				appendTextToReadTextArea((i + 1) + "... ");

				byte[] buff = null;

				/* Read the factors */

				for (int j = 0; j < 10; j++)
				{
					if (abort)
					{
						error = USER_ABORT;
						return false;
					}

					// Since && binds tighter than ||, models 0x0004, 0x0005, 0x0007 and 0x0010
					// take the DFC call for any version, and model 0x0003 only for the listed
					// versions.
					if ((productVersion == 0x0130 || productVersion == 0x0131 || productVersion == 0x0135 || productVersion == 0x0136) && (productModel == 0x0003) || productModel == 0x0004 || productModel == 0x0005 || productModel == 0x0007
							|| productModel == 0x0010)
					{
						buff = Usb.getFactorsWithDfc(handle, i);
					}
					else
					{
						buff = Usb.getFactors(handle, i);
					}

					// Up to ten attempts are made back to back with no pause; a non-null buffer
					// ends the retries.
					if (buff != null)
					{
						done = true;
						break;
					}
				}

				if (!done)
				{
					/* Unable to get the factors */

					error = TIMEOUT_ERROR;
					// This timeout path returns true, so run() prints the done message while
					// getError reports TIMEOUT_ERROR.
					return true;
				}

				// The material index selects both the device request and the matching item in each
				// of the four data lists.
				Data.RItem rItem = (Data.RItem) Global.data.rList.getItem(i);
				Data.RoItem roItem = (Data.RoItem) Global.data.roList.getItem(i);
				Data.EItem eItem = (Data.EItem) Global.data.eList.getItem(i);
				Data.CItem cItem = (Data.CItem) Global.data.cList.getItem(i);

				rItem.a[0] = bytesToFloat(buff, Global.MEM_FACTOR_R_A0);
				rItem.a[1] = bytesToFloat(buff, Global.MEM_FACTOR_R_A1);
				rItem.a[2] = bytesToFloat(buff, Global.MEM_FACTOR_R_A2);
				rItem.a[3] = bytesToFloat(buff, Global.MEM_FACTOR_R_A3);

				roItem.b[0] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B0);
				roItem.b[1] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B1);
				roItem.b[2] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B2);

				// Two bytes are combined little-endian and unsigned, then scaled by 0.01; for
				// example 0x10, 0x27 gives 10000, which becomes 100.0.
				eItem.phi = 0.01f * ((buff[Global.MEM_FACTOR_E_PHI] & 0xff) | ((buff[Global.MEM_FACTOR_E_PHI + 1] & 0xff) << 8));
				// A single unsigned byte scaled by 0.01, giving 0.00 to 2.55.
				eItem.gamma = 0.01f * (buff[Global.MEM_FACTOR_E_GAMMA] & 0xff);

				cItem.k = 0.01f * (buff[Global.MEM_FACTOR_C_K] & 0xff);

				changed();
				appendTextToReadTextArea(2303);
				appendTextToReadTextArea("\n");
			}

			return true;
		}
	}


	/**
	 * Reader built on the USBHandler singleton. It checks only version and model, with no recovery
	 * or product-ID test, and always requests factors with DFC.
	 */
	private class UsbDataReader extends ReadThread
	{
		/* Fields */

		USBHandler m_usbHandler = USBHandler.getInstance();

		/* Methods */


		public boolean isConnectionOpened()
		{
			return m_usbHandler.isOpened();
		}


		public void openConnection()
		{
			if (isConnectionOpened())
				return;

			try
			{
				// Any exception is caught, so a failed open leaves the reader disconnected instead
				// of failing the constructor.
				m_usbHandler.open();
			}
			catch (Exception e)
			{
				error = WRONG_DEVICE;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				// The full stack trace becomes the public error text and is also printed to
				// standard error.
				m_strErrorMessage = sw.toString();
				e.printStackTrace();
			}
		}


		public void closeConnection()
		{
			try
			{
				if (isConnectionOpened())
					m_usbHandler.close();
			}
			catch (USBException e)
			{
				error = WRONG_DEVICE;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				m_strErrorMessage = sw.toString();
				e.printStackTrace();
			}
		}


		protected boolean read()
		{
			if (!isConnectionOpened())
			{
				return false;
			}

			/* Get product specification */

			appendTextToReadTextArea(2302);

			int[] productSpecification = m_usbHandler.getProductSpecification();

			if (productSpecification == null)
			{
				return false;
			}

			int productId = productSpecification[0];
			int productVersion = productSpecification[1];
			int productModel = productSpecification[2];

			// Version 0x0120 passes both model checks below, so it accepts any model.
			if (productVersion != 0x0120 && productVersion != 0x0130 && productVersion != 0x0131 && productVersion != 0x0135
					&& productVersion != 0x0136)
			{
				error = WRONG_VERSION;
				return false;
			}

			if ((productVersion == 0x0130 || productVersion == 0x0131 || productVersion == 0x0135)
					&& ((productModel != 0x0001) && (productModel != 0x0002) && (productModel != 0x0003)
							&& (productModel != 0x0004) && (productModel != 0x0005) && (productModel != 0x0007) && (productModel != 0x0010)))
			{
				error = WRONG_MODEL;
				return false;
			}

			if ((productVersion == 0x0136)
					&& ((productModel != 0x0002) && (productModel != 0x0003) && (productModel != 0x0004)
							&& (productModel != 0x0005) && (productModel != 0x0007) && (productModel != 0x0010)))
			{
				error = WRONG_MODEL;
				return false;
			}

			appendTextToReadTextArea(2303);
			appendTextToReadTextArea("\n");

			/* Read the factors for each material */

			for (int i = 0; i < Global.MATERIALS_COUNT; i++)
			{
				boolean done = false;

				appendTextToReadTextArea(2314);
				appendTextToReadTextArea((i + 1) + "... ");

				byte[] buff = null;

				/* Read the factors */

				for (int j = 0; j < 10; j++)
				{
					if (abort)
					{
						error = USER_ABORT;
						return false;
					}

					buff = m_usbHandler.getFactorsWithDfc(i);

					if (buff != null)
					{
						done = true;
						break;
					}
				}

				if (!done)
				{
					/* Unable to get the factors */

					error = TIMEOUT_ERROR;
					// Unlike UsbReadThread, a timeout here reports failure to run().
					return false;
				}

				Data.RItem rItem = (Data.RItem) Global.data.rList.getItem(i);
				Data.RoItem roItem = (Data.RoItem) Global.data.roList.getItem(i);
				Data.EItem eItem = (Data.EItem) Global.data.eList.getItem(i);
				Data.CItem cItem = (Data.CItem) Global.data.cList.getItem(i);

				rItem.a[0] = bytesToFloat(buff, Global.MEM_FACTOR_R_A0);
				rItem.a[1] = bytesToFloat(buff, Global.MEM_FACTOR_R_A1);
				rItem.a[2] = bytesToFloat(buff, Global.MEM_FACTOR_R_A2);
				rItem.a[3] = bytesToFloat(buff, Global.MEM_FACTOR_R_A3);

				roItem.b[0] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B0);
				roItem.b[1] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B1);
				roItem.b[2] = bytesToFloat(buff, Global.MEM_FACTOR_RO_B2);

				eItem.phi = 0.01f * ((buff[Global.MEM_FACTOR_E_PHI] & 0xff) | ((buff[Global.MEM_FACTOR_E_PHI + 1] & 0xff) << 8));
				eItem.gamma = 0.01f * (buff[Global.MEM_FACTOR_E_GAMMA] & 0xff);

				cItem.k = 0.01f * (buff[Global.MEM_FACTOR_C_K] & 0xff);

				// The listener runs once per material, after all four items for that index are
				// filled.
				changed();
				appendTextToReadTextArea(2303);
				appendTextToReadTextArea("\n");
			}

			return true;
		}
	}


	/* Methods */

	private static float bytesToFloat(byte[] buff, int offset)
	{
		// Reads six bytes: a sign byte, three digit bytes, an exponent sign byte and an exponent
		// byte. Any byte other than '-' counts as positive.
		int sign0 = (buff[offset + 0] == '-') ? -1 : 1;
		int value0 = 0;

		for (int i = 0; i < 3; i++)
		{
			// Digits are added as raw byte values, not ASCII, so the byte 5 contributes 5 while
			// the character '5' would contribute 53.
			value0 = 10 * value0 + buff[offset + 1 + i];
		}

		value0 *= sign0;

		int sign1 = (buff[offset + 4] == '-') ? -1 : 1;
		int value1 = buff[offset + 5];

		value1 *= sign1;

		// The mantissa is scaled by 10^(exponent − 2); for example '+', 1, 2, 3, '-', 1 gives 123
		// × 10^-3 = 0.123.
		return (float) (value0 * Math.pow(10, value1 - 2));
	}
}
// ----------------------------------------------------------------------------
