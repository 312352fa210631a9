/*
 * Tests the report preview dialog: how many pages its book holds for each report kind, computed
 * from the page format, and that the page spinner drops to the last remaining page after the
 * platform page setup dialog shrinks the layout. Both tests use the static Global data and page
 * format.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.lang.reflect.Proxy;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ReportPreviewTest {
	@Test
	public void bookHoldsThePagesOfTheChosenReport() {
		Global.data = new Data();
		ReportPreviewDialog dialog = new ReportPreviewDialog((Frame) null);

		PageFormat pf = Global.getPageFormat();
		// The expected rows per page are the imageable height less 61 points of fixed space,
		// divided by 12 with integer division; a 648-point height gives 587 / 12 = 48 rows.
		int rowsPerPage = (int) (pf.getImageableHeight() - 30 - 15 - 16) / 12;
		dialog.setWhat(DataPanel.R);
		// Pages are the rounded-up quotient, so 100 materials at 48 rows give (100 + 47) / 48 = 3.
		assertEquals((Global.MATERIALS_COUNT + rowsPerPage - 1) / rowsPerPage, dialog.makeBook().getNumberOfPages());
		dialog.setWhat(DataPanel.E);
		assertEquals((Global.MATERIALS_COUNT + rowsPerPage - 1) / rowsPerPage, dialog.makeBook().getNumberOfPages());

		dialog.setWhat(DataPanel.DESCRIPTION);
		// The description choice is expected to give an empty book.
		assertEquals(0, dialog.makeBook().getNumberOfPages());
		dialog.dispose();
	}

	/** A printer that only answers the page setup dialog, so that the dialog opens. */
	static PrintService printer() {
		return (PrintService) Proxy.newProxyInstance(ReportPreviewTest.class.getClassLoader(), new Class<?>[] {PrintService.class},
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "getName": case "toString": return "printer";
				case "isDocFlavorSupported": return true;
				case "equals": return proxy == args[0];
				case "hashCode": return 0;
				}
				// Any other boolean query answers false, and all remaining methods return null.
				return method.getReturnType() == boolean.class ? false : null;
			});
	}

	static JDialog showing(Class<?> type) throws InterruptedException {
		// Polls for about five seconds (100 rounds of 50 ms) because the window opens later on the
		// event thread.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName());
	}

	static void margins(Container container) {
		for (Component c : container.getComponents()) {
			// Every formatted field, at any depth, gets 1.0, and the action event commits the
			// value as pressing Enter would.
			if (c instanceof JFormattedTextField) {
				((JFormattedTextField) c).setValue(1.0f);
				((JFormattedTextField) c).postActionEvent();
			} else if (c instanceof Container) {
				margins((Container) c);
			}
		}
	}

	@Test
	public void printerSetupGivingFewerPagesShowsTheLastOfThem() throws Exception {
		PrintServiceLookup.registerService(printer());
		Global.data = new Data();
		PageFormat pf = new PageFormat();
		Paper paper = pf.getPaper();
		paper.setImageableArea(72, 400, paper.getWidth() - 144, paper.getHeight() - 472); // R takes two pages
		pf.setPaper(paper);
		Global.setPageFormat(pf);
		ReportPreviewDialog dialog = new ReportPreviewDialog((Frame) null);
		dialog.setWhat(DataPanel.R);
		try {
			SwingUtilities.invokeLater(() -> dialog.setVisible(true));
			JToolBar bar = MainFrameTest.find(dialog.getContentPane(), JToolBar.class);
			JSpinner spinner = MainFrameTest.find(bar, JSpinner.class);
			// The indices follow the toolbar's component order, so reordering the toolbar breaks
			// these lookups.
			JLabel pageCount = (JLabel) bar.getComponent(24);
			for (int i = 0; i < 100 && pageCount.getText().isEmpty(); i++) {
				Thread.sleep(50); // the book is made once the window has opened
			}
			MainFrameTest.onEdt(() -> ((JButton) bar.getComponent(15)).doClick()); // last page
			assertEquals(2, spinner.getValue());

			// The click is queued rather than run through onEdt because it opens the setup dialog,
			// and the test thread must stay free to find and fill that dialog.
			SwingUtilities.invokeLater(() -> ((JButton) bar.getComponent(0)).doClick()); // printer setup
			JDialog setup = showing(Class.forName("sun.print.ServiceDialog"));
			MainFrameTest.onEdt(() -> {
				margins(setup.getContentPane()); // one-inch margins give one page
				setup.getRootPane().getDefaultButton().doClick();
			});
			// An empty task queued after the click lets its follow-up events run before the
			// spinner is read.
			MainFrameTest.onEdt(() -> {});
			assertEquals(1, spinner.getValue());
		} finally {
			SwingUtilities.invokeAndWait(() -> dialog.dispose());
			// Resetting the shared format keeps the custom paper from leaking into other tests.
			Global.setPageFormat(null);
		}
	}
}
