import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.print.PageFormat;

import org.junit.Test;

public class ReportPreviewTest {
	@Test
	public void bookHoldsThePagesOfTheChosenReport() {
		Global.data = new Data();
		ReportPreviewDialog dialog = new ReportPreviewDialog((Frame) null);

		PageFormat pf = Global.getPageFormat();
		int rowsPerPage = (int) (pf.getImageableHeight() - 30 - 15 - 16) / 12;
		dialog.setWhat(DataPanel.R);
		assertEquals((Global.MATERIALS_COUNT + rowsPerPage - 1) / rowsPerPage, dialog.makeBook().getNumberOfPages());
		dialog.setWhat(DataPanel.E);
		assertEquals((Global.MATERIALS_COUNT + rowsPerPage - 1) / rowsPerPage, dialog.makeBook().getNumberOfPages());

		dialog.setWhat(DataPanel.DESCRIPTION);
		assertEquals(0, dialog.makeBook().getNumberOfPages());
		dialog.dispose();
	}
}
