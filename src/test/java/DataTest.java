/*
 * Checks that Data comes back unchanged after a save and load, which root elements load accepts,
 * and that loaded values outside their ranges are clamped. fill writes distinct, index-based
 * values into every list, so a swapped or lost field shows up. assertSameData compares every field
 * exactly; MainFrameTest reuses both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * For material i = 2, fill gives a = 3000 to 3003, b = -30, -31, -32, phi 0.5, gamma 0.2 and k
	 * 1.01. The newline in the description checks that multi-line text keeps its break.
	 */
	static void fill(Data data) {
		data.description.text = "Description\nsecond line";
		data.rList.comments = "r comments";
		data.roList.comments = "ro comments";
		data.eList.comments = "e comments";
		data.cList.comments = "c comments";
		for (int i = 0; i < Global.MATERIALS_COUNT; i++) {
			for (int j = 0; j < 4; j++) {
				((Data.RItem) data.rList.getItem(i)).a[j] = (i + 1) * 1000.0f + j;
			}
			for (int j = 0; j < 3; j++) {
				((Data.RoItem) data.roList.getItem(i)).b[j] = -(i + 1) * 10.0f - j;
			}
			((Data.EItem) data.eList.getItem(i)).phi = 0.25f * (i % 30);
			((Data.EItem) data.eList.getItem(i)).gamma = 0.1f * (i % 90);
			((Data.CItem) data.cList.getItem(i)).k = 1.0f + 0.005f * i;
		}
	}

	static void assertSameData(Data expected, Data actual) {
		assertEquals(expected.description.text, actual.description.text);
		assertEquals(expected.rList.comments, actual.rList.comments);
		assertEquals(expected.roList.comments, actual.roList.comments);
		assertEquals(expected.eList.comments, actual.eList.comments);
		assertEquals(expected.cList.comments, actual.cList.comments);
		for (int i = 0; i < Global.MATERIALS_COUNT; i++) {
			for (int j = 0; j < 4; j++) {
				// A delta of 0 requires exact float equality, so the saved text must restore every
				// value bit for bit.
				assertEquals(((Data.RItem) expected.rList.getItem(i)).a[j], ((Data.RItem) actual.rList.getItem(i)).a[j], 0f);
			}
			for (int j = 0; j < 3; j++) {
				assertEquals(((Data.RoItem) expected.roList.getItem(i)).b[j], ((Data.RoItem) actual.roList.getItem(i)).b[j], 0f);
			}
			assertEquals(((Data.EItem) expected.eList.getItem(i)).phi, ((Data.EItem) actual.eList.getItem(i)).phi, 0f);
			assertEquals(((Data.EItem) expected.eList.getItem(i)).gamma, ((Data.EItem) actual.eList.getItem(i)).gamma, 0f);
			assertEquals(((Data.CItem) expected.cList.getItem(i)).k, ((Data.CItem) actual.cList.getItem(i)).k, 0f);
		}
	}

	private File write(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void savedDataLoadsBackEqual() throws Exception {
		Data data = new Data();
		fill(data);
		String fileName = new File(folder.getRoot(), "data.xml").getPath();
		assertTrue(data.save(fileName));

		Data loaded = new Data();
		// Old text set beforehand shows that load replaces fields instead of keeping them.
		loaded.description.text = "old text";
		assertTrue(loaded.load(fileName));
		assertSameData(data, loaded);
	}

	@Test
	public void loadAcceptsOnlyTheThreeRootNames() throws Exception {
		// Empty files with the 1.1 or 1.2 root still load. Any other root, or text that is not
		// XML, is refused.
		assertTrue(new Data().load(write("<PULSAR-1.1-FACTORS/>").getPath()));
		assertTrue(new Data().load(write("<PULSAR-1.2-FACTORS/>").getPath()));
		assertFalse(new Data().load(write("<FACTORS/>").getPath()));
		assertFalse(new Data().load(write("not xml").getPath()));
	}

	@Test
	public void outOfRangeValuesAreClampedOnLoad() throws Exception {
		// One case per rule: 1e12 and -1e12 clamp to the a bounds, "abc" falls back to the
		// default, 5 is kept, and the two E and C items reach both ends of their ranges.
		String xml = "<PULSAR-1.3-FACTORS>"
			+ "<R><ITEM><A0>1e12</A0><A1>-1e12</A1><A2>abc</A2><A3>5</A3></ITEM></R>"
			+ "<RO><ITEM><B0>-2e10</B0><B2>3e10</B2></ITEM></RO>"
			+ "<E><ITEM><PHI>12</PHI><GAMMA>-1</GAMMA></ITEM><ITEM><PHI>-1</PHI><GAMMA>10</GAMMA></ITEM></E>"
			+ "<C><ITEM><K>0.5</K></ITEM><ITEM><K>2</K></ITEM></C>"
			+ "</PULSAR-1.3-FACTORS>";
		Data data = new Data();
		// Comments missing from the file come back empty rather than keeping the earlier value.
		data.rList.comments = "comments of the file before";
		assertTrue(data.load(write(xml).getPath()));

		assertEquals("", data.rList.comments);
		Data.RItem r = (Data.RItem) data.rList.getItem(0);
		assertEquals(Data.RItem.A_MAX, r.a[0], 0f);
		assertEquals(Data.RItem.A_MIN, r.a[1], 0f);
		assertEquals(Data.RItem.A_DEFAULT, r.a[2], 0f);
		assertEquals(5f, r.a[3], 0f);
		Data.RoItem ro = (Data.RoItem) data.roList.getItem(0);
		assertEquals(Data.RoItem.B_MIN, ro.b[0], 0f);
		assertEquals(Data.RoItem.B_MAX, ro.b[2], 0f);
		assertEquals(Data.EItem.PHI_MAX, ((Data.EItem) data.eList.getItem(0)).phi, 0f);
		assertEquals(Data.EItem.GAMMA_MIN, ((Data.EItem) data.eList.getItem(0)).gamma, 0f);
		assertEquals(Data.EItem.PHI_MIN, ((Data.EItem) data.eList.getItem(1)).phi, 0f);
		assertEquals(Data.EItem.GAMMA_MAX, ((Data.EItem) data.eList.getItem(1)).gamma, 0f);
		assertEquals(Data.CItem.K_MIN, ((Data.CItem) data.cList.getItem(0)).k, 0f);
		assertEquals(Data.CItem.K_MAX, ((Data.CItem) data.cList.getItem(1)).k, 0f);
	}
}
