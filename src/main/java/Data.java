/*
 * Holds one set of factors, made of a free-text description and four fixed-size tables of
 * per-material records, and reads and writes it as XML. Each table is a List subclass that
 * supplies its record type through createItem and fills in the hooks addItemToXml and
 * assignItemFromXml, while the base List handles the COMMENTS and ITEM elements in document order.
 * save builds a DOM by calling each part's addToXml under one root element and streams it to a
 * file. load parses a file, checks the root name and hands each known child element to the
 * matching part's loadFromXml. Numbers read are clamped to their record's MIN/MAX range, and
 * missing, empty or unparsable values keep the defaults from createItem.
 */
import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

//! Data class
/*! (Pulsar factors)
 */
class Data {

static public class Description {
	public String text = "" ;

	public void clear() {
		text = "";
	}

	public void addToXml(Document doc, Element rootElement) {
		// The newline text nodes around the element put it on its own line in the saved file,
		// since the transformer adds no indentation.
		rootElement.appendChild(doc.createTextNode("\n"));

		Element element = doc.createElement("DESCRIPTION");
		rootElement.appendChild(element);

		element.appendChild(doc.createTextNode(text));

		rootElement.appendChild(doc.createTextNode("\n"));
	}

	public void loadFromXml(Element rootElement) {
		Text text_node = null;

		// The cast throws ClassCastException when the first child is not text, for example an XML
		// comment; load catches it and rejects the file. CDATA sections pass, being a kind of
		// Text.
		text_node = (Text)rootElement.getFirstChild();
		if (text_node == null)
			return;
		if (text_node.getData() == null)
			return;

		// Appends rather than replaces: load clears first, so a single DESCRIPTION element gives
		// exactly its text, while two such elements are joined.
		text += text_node.getData();
	}
}

static public class Item {
}

static public class RItem extends Item {
	public static final float A_MIN = -9990000000.0f;
	public static final float A_MAX =  9990000000.0f;
	public static final float A_DEFAULT = 0.0f;

	/**
	 * Four slots, written and read as elements A0 to A3.
	 */
	public float[] a = {A_DEFAULT, A_DEFAULT, A_DEFAULT, A_DEFAULT};
}

static public class RoItem extends Item {
	public static final float B_MIN = -9990000000.0f;
	public static final float B_MAX =  9990000000.0f;
	public static final float B_DEFAULT = 0.0f;

	public float[] b = {B_DEFAULT, B_DEFAULT, B_DEFAULT};
}

static public class EItem extends Item {
	public static final float GAMMA_MIN = 0.0f;
	public static final float GAMMA_MAX = 9.9f;
	public static final float GAMMA_DEFAULT = 1.0f;

	public static final float PHI_MIN = 0.0f;
	public static final float PHI_MAX = 9.99f;
	public static final float PHI_DEFAULT = 1.0f;

	public float gamma = GAMMA_DEFAULT;
	public float phi = PHI_DEFAULT;
}

static public class CItem extends Item {
	public static final float K_MIN = 1.0f;
	public static final float K_MAX = 1.2f;
	public static final float K_DEFAULT = 1.0f;

	public float k = K_DEFAULT;
}

static public class List {
	/**
	 * The length is fixed at construction; clear and loading replace elements but never resize the
	 * array.
	 */
	private Item[] items = null;

	public String comments = "";

	public List(int count) {
		items = new Item[count];
		for (int i = 0; i < count; i++) {
			items[i] = createItem();
		}
	}

	protected Item createItem() {
		return new Item();
	}

	public int getCount() {
		if (items == null)
			return 0;

		return items.length;
	}

	public Item getItem(int index) {
		return items[index];
	}

	public void setItem(int index, Item item) {
		items[index] = item;
	}

	public void clear() {
		comments = "";
		if (items == null)
			return;

		for (int i = 0; i < items.length; i++) {
			// Fresh default records replace the old ones instead of being reset in place, so
			// records obtained earlier through getItem are no longer part of the list.
			items[i] = createItem();
		}
	}

	/**
	 * COMMENTS is written first and then one ITEM per slot, with newline text nodes between them
	 * so the saved file has one element per line.
	 */
	public void addToXml(Document doc, Element rootElement) {
		Element element = null;

		element = doc.createElement("COMMENTS");
		element.appendChild(doc.createTextNode(comments));
		rootElement.appendChild(element);
		rootElement.appendChild(doc.createTextNode("\n"));

		int count = getCount();

		for (int i = 0; i < count; i++) {
			element = doc.createElement("ITEM");
			rootElement.appendChild(element);
			element.appendChild(doc.createTextNode("\n"));
			addItemToXml(doc, element, i);
			rootElement.appendChild(doc.createTextNode("\n"));
		}
	}

	protected void addItemToXml(Document doc, Element rootElement, int index) {
	}

	public void loadFromXml(Element rootElement) {
		NodeList list = rootElement.getChildNodes();
		int count = list.getLength();
		int index = 0;

		for (int i = 0; i < count; i++) {
			Node node = list.item(i);

			if (!(node instanceof Element))
				continue;

			Element element = (Element)node;
			String nodeName = element.getNodeName();

			if (nodeName.equals("ITEM")) {
				// ITEM elements fill slots in document order, wherever COMMENTS appears. With
				// three slots a fourth ITEM is ignored by the bounds check, and with only one ITEM
				// the other slots keep the defaults set by clear.
				loadItemFromXml(element, index++);
			}
			if (nodeName.equals("COMMENTS")) {
				// An empty COMMENTS element has no child and leaves comments as they were, which
				// is "" after clear; a non-text first child throws ClassCastException.
				Text textNode = (Text)element.getFirstChild();
				if (textNode == null)
					continue;
				if (textNode.getData() == null)
					continue;
				comments = textNode.getData();
			}
		}
	}

	protected void loadItemFromXml(Element rootElement, int index) {
		if (index < 0)
			return;
		if (index >= getCount())
			return;

		NodeList list = rootElement.getChildNodes();
		int count = list.getLength();
		// Starting from a fresh record means a field missing from this ITEM gets its default, not
		// a value from an earlier load, and the slot is replaced only after all children are read.
		Item item = createItem();

		for (int i = 0; i < count; i++) {
			Node node = list.item(i);

			if (!(node instanceof Element))
				continue;

			assignItemFromXml(item, (Element)node);
		}

		setItem(index, item);
	}

	protected void assignItemFromXml(Item item, Element element) {
	}
}

static public class RList extends List {
	public RList(int count) {
		super(count);
	}

	protected Item createItem() {
		return new RItem();
	}

	public void addToXml(Document doc, Element rootElement) {
		Element element = doc.createElement("R");
		rootElement.appendChild(element);
		element.appendChild(doc.createTextNode("\n"));
		rootElement.appendChild(doc.createTextNode("\n"));

		super.addToXml(doc, element);
	}

	protected void addItemToXml(Document doc, Element rootElement, int index) {
		// The cast holds because createItem here only makes RItem records; a record of another
		// type passed to setItem would throw here.
		RItem item = (RItem)getItem(index);
		Element element = null;

		for (int i = 0; i < item.a.length; i++) {
			element = doc.createElement("A" + i);
			// Java's float text is used, so 9.99E9f is written as "9.99E9", which Float.parseFloat
			// reads back.
			element.appendChild(doc.createTextNode("" + item.a[i]));
			rootElement.appendChild(element);
			rootElement.appendChild(doc.createTextNode("\n"));
		}
	}

	protected void assignItemFromXml(Item item, Element element) {
		String nodeName = element.getNodeName();

		Text textNode = (Text)element.getFirstChild();
		if (textNode == null)
			return;

		String text = textNode.getData();
		if (text == null)
			return;

		for (int i = ((RItem)item).a.length - 1; i >= 0; i--) {
			// Names must match exactly, so only A0 to A3 are recognised for four slots and any
			// other child element is ignored.
			if (nodeName.equals("A" + i)) {
				try {
					float temp = Float.parseFloat(text.trim());

					// Clamp example: "1e12" becomes A_MAX. "NaN" parses to NaN, which fails both
					// comparisons and is stored unchanged.
					if (temp < RItem.A_MIN) {
						temp = RItem.A_MIN;
					}

					if (temp > RItem.A_MAX) {
						temp = RItem.A_MAX;
					}

					((RItem)item).a[i] = temp;
				} catch (Exception e) {}

				// Returns after the first matching name whether or not the number parsed, so bad
				// text leaves the slot's default.
				return;
			}
		}
	}
}

static public class RoList extends List {
	public RoList(int count) {
		super(count);
	}

	protected Item createItem() {
		return new RoItem();
	}

	public void addToXml(Document doc, Element rootElement) {
		Element element = doc.createElement("RO");
		rootElement.appendChild(element);
		element.appendChild(doc.createTextNode("\n"));
		rootElement.appendChild(doc.createTextNode("\n"));

		super.addToXml(doc, element);
	}

	protected void addItemToXml(Document doc, Element rootElement, int index) {
		RoItem item = (RoItem)getItem(index);
		Element element = null;

		for (int i = 0; i < item.b.length; i++) {
			element = doc.createElement("B" + i);
			element.appendChild(doc.createTextNode("" + item.b[i]));
			rootElement.appendChild(element);
			rootElement.appendChild(doc.createTextNode("\n"));
		}
	}

	protected void assignItemFromXml(Item item, Element element) {
		String nodeName = element.getNodeName();

		Text textNode = (Text)element.getFirstChild();
		if (textNode == null)
			return;

		String text = textNode.getData();
		if (text == null)
			return;

		// Same scheme as RList with three slots, B0 to B2, clamped to the B range.
		for (int i = ((RoItem)item).b.length - 1; i >= 0; i--) {
			if (nodeName.equals("B" + i)) {
				try {
					float temp = Float.parseFloat(text.trim());

					if (temp < RoItem.B_MIN) {
						temp = RoItem.B_MIN;
					}

					if (temp > RoItem.B_MAX) {
						temp = RoItem.B_MAX;
					}

					((RoItem)item).b[i] = temp;
				} catch (Exception e) {}

				return;
			}
		}
	}
}

static public class EList extends List {
	public EList(int count) {
		super(count);
	}

	protected Item createItem() {
		return new EItem();
	}

	public void addToXml(Document doc, Element rootElement) {
		Element element = doc.createElement("E");
		rootElement.appendChild(element);
		element.appendChild(doc.createTextNode("\n"));
		rootElement.appendChild(doc.createTextNode("\n"));

		super.addToXml(doc, element);
	}

	protected void addItemToXml(Document doc, Element rootElement, int index) {
		EItem item = (EItem)getItem(index);
		Element element = null;

		element = doc.createElement("PHI");
		element.appendChild(doc.createTextNode("" + item.phi));
		rootElement.appendChild(element);
		rootElement.appendChild(doc.createTextNode("\n"));

		element = doc.createElement("GAMMA");
		element.appendChild(doc.createTextNode("" + item.gamma));
		rootElement.appendChild(element);
		rootElement.appendChild(doc.createTextNode("\n"));
	}

	protected void assignItemFromXml(Item item, Element element) {
		String nodeName = element.getNodeName();

		Text textNode = (Text)element.getFirstChild();
		if (textNode == null)
			return;

		String text = textNode.getData();
		if (text == null)
			return;

		if (nodeName.equals("PHI")) {
			try {
				// Clamp example: "12.5" becomes 9.99 and "-1" becomes 0.0; unparsable text keeps
				// the default 1.0.
				float temp = Float.parseFloat(text.trim());

				if (temp < EItem.PHI_MIN) {
					temp = EItem.PHI_MIN;
				}

				if (temp > EItem.PHI_MAX) {
					temp = EItem.PHI_MAX;
				}

				((EItem)item).phi = temp;
			} catch (Exception e) {}

			return;
		}

		if (nodeName.equals("GAMMA")) {
			try {
				float temp = Float.parseFloat(text.trim());

				if (temp < EItem.GAMMA_MIN) {
					temp = EItem.GAMMA_MIN;
				}

				if (temp > EItem.GAMMA_MAX) {
					temp = EItem.GAMMA_MAX;
				}

				((EItem)item).gamma = temp;
			} catch (Exception e) {}

			return;
		}
	}
}

static public class CList extends List {
	public CList(int count) {
		super(count);
	}

	protected Item createItem() {
		return new CItem();
	}

	public void addToXml(Document doc, Element rootElement) {
		Element element = doc.createElement("C");
		rootElement.appendChild(element);
		element.appendChild(doc.createTextNode("\n"));
		rootElement.appendChild(doc.createTextNode("\n"));

		super.addToXml(doc, element);
	}

	protected void addItemToXml(Document doc, Element rootElement, int index) {
		CItem item = (CItem)getItem(index);
		Element element = null;

		element = doc.createElement("K");
		element.appendChild(doc.createTextNode("" + item.k));
		rootElement.appendChild(element);
		rootElement.appendChild(doc.createTextNode("\n"));
	}

	protected void assignItemFromXml(Item item, Element element) {
		String nodeName = element.getNodeName();

		Text textNode = (Text)element.getFirstChild();
		if (textNode == null)
			return;

		String text = textNode.getData();
		if (text == null)
			return;

		if (nodeName.equals("K")) {
			try {
				// Clamp example: "0.5" becomes 1.0 and "1.5" becomes 1.2.
				float temp = Float.parseFloat(text.trim());

				if (temp < CItem.K_MIN) {
					temp = CItem.K_MIN;
				}

				if (temp > CItem.K_MAX) {
					temp = CItem.K_MAX;
				}

				((CItem)item).k = temp;
			} catch (Exception e) {}

			return;
		}
	}
}

public Description description = new Description();
/**
 * All four tables are sized with the same Global.MATERIALS_COUNT, so slot i of each refers to the
 * same material index.
 */
public RList rList = new RList(Global.MATERIALS_COUNT);
public RoList roList = new RoList(Global.MATERIALS_COUNT);
public EList eList = new EList(Global.MATERIALS_COUNT);
public CList cList = new CList(Global.MATERIALS_COUNT);

public void clear() {
	description.clear();
	rList.clear();
	roList.clear();
	eList.clear();
	cList.clear();
}

public boolean load(String fileName) {
	// On a false result after parsing has begun, the sections read before the failure keep their
	// loaded values while the rest stay cleared; a parse failure leaves everything cleared.
	clear();

	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = null;
	Document doc = null;

	// Do not resolve external entities or DTDs
	try {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (Exception e) {}
	factory.setExpandEntityReferences(false);

	try {
		builder = factory.newDocumentBuilder();
	} catch (Exception e) {
		return false;
	}

	try {
		doc = builder.parse(new File(fileName));
	} catch (Exception e) {
		return false;
	}

	NodeList list = doc.getChildNodes();
	int count = list.getLength();
	Element rootElement = null;

	// Only the first element child of the document is used; comments or processing instructions
	// before it are skipped.
	for (int i = 0; i < count; i++) {
		Node node = list.item(i);

		if (node instanceof Element) {
			rootElement = (Element)node;
			break;
		}
	}

	if (rootElement == null)
		return false;
	// Three root names are accepted and their content is handled the same way, while save always
	// writes the 1.3 name.
	if (!rootElement.getNodeName().equals("PULSAR-1.1-FACTORS")
		&& !rootElement.getNodeName().equals("PULSAR-1.2-FACTORS")
		&& !rootElement.getNodeName().equals("PULSAR-1.3-FACTORS"))
		return false;

	list = rootElement.getChildNodes();
	count = list.getLength();

	// a value whose first child is not text, such as a comment, refuses the file
	try {
		for (int i = 0; i < count; i++) {
			Node node = list.item(i);

			if (!(node instanceof Element))
				continue;

			Element element = (Element)node;
			String nodeName = element.getNodeName();

			// Unknown element names are ignored, and a repeated section element loads again over
			// the same slots starting from index 0.
			if (nodeName.equals("DESCRIPTION"))
				description.loadFromXml(element);
			if (nodeName.equals("R"))
				rList.loadFromXml(element);
			if (nodeName.equals("RO"))
				roList.loadFromXml(element);
			if (nodeName.equals("E"))
				eList.loadFromXml(element);
			if (nodeName.equals("C"))
				cList.loadFromXml(element);
		}
	} catch (ClassCastException e) {
		return false;
	}

	return true;
}

public boolean save(String fileName) {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder = null;
	Document doc = null;

	try {
		builder = factory.newDocumentBuilder();
	} catch (Exception e) {
		return false;
	}

	doc = builder.newDocument();
	Element rootElement = doc.createElement("PULSAR-1.3-FACTORS");
	doc.appendChild(rootElement);

	// This call order fixes the order of elements in the file; load accepts the sections in any
	// order.
	description.addToXml(doc, rootElement);
	rList.addToXml(doc, rootElement);
	roList.addToXml(doc, rootElement);
	eList.addToXml(doc, rootElement);
	cList.addToXml(doc, rootElement);

	Transformer transformer = null;
	try {
		transformer = TransformerFactory.newInstance().newTransformer();
		// The try-with-resources block closes the stream even when transform throws, and any
		// exception makes the save return false, possibly after part of the file was written.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			transformer.transform(new DOMSource(doc),
				new StreamResult(out));
		}
		return true;
	} catch (Exception e) {
		return false;
	}
}

} // class Data
