/*
 * Keeps an ordered list of key/value string pairs in memory and moves it to and from a UTF-8 text
 * file of key=value lines. The write overloads turn booleans, ints and floats into text, then
 * either replace the value of the first entry with that key or append a new entry, so a save keeps
 * the order in which keys were first seen. The read overloads look up the first matching entry,
 * trim its value and parse it, and fall back to the caller's default when the key is missing or
 * the text does not parse. load and save both use the file name held by the object, so setFileName
 * must be called first to use another file.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

//! Config file I/O class.
public class ConfigFile {

//! Single element of ordered config list.
private static class Item {
	String key = "";
	String value = "";

	public Item() {
		this("", "");
	}

	public Item(String itemKey, String itemValue) {
		key = itemKey;
		value = itemValue;
	}

	public Item(Item item) {
		this(item.key, item.value);
	}
}

//! Implementation of ordered config list.
private static class List {
	private ArrayList<Item> list = new ArrayList<Item>();

	public List() {
	}

	public int getCount() {
		return list.size();
	}

	public void add(String key, String value) {
		list.add(new Item(key, value));
	}

	public Item getItem(int index) {
		return list.get(index);
	}

	public void setItem(int index, Item item) {
		// Stores a copy, so later changes to the caller's Item do not reach the list.
		list.set(index, new Item(item));
	}

	public void setItem(int index, String key, String value) {
		setItem(index, new Item(key, value));
	}

	public String getKey(int index) {
		return getItem(index).key;
	}

	public String getValue(int index) {
		return getItem(index).value;
	}

	public void setValue(int index, String value) {
		getItem(index).value = value;
	}

	/**
	 * Linear scan that returns the index of the first entry whose key equals the argument exactly,
	 * or -1. Keys are case-sensitive and not trimmed, and a null key throws NullPointerException
	 * from equals.
	 */
	public int find(String key) {
		int n = getCount();

		for (int i = 0; i < n; i++) {
			if (key.equals(getKey(i))) {
				return i;
			}
		}

		return -1;
	}

	public void clear() {
		list.clear();
	}
};

private String fileName = "";
private List list = new List();

//! Constructor.
/*! Creates ConfigFile object.
 */
public ConfigFile() {
	this("");
}

//! Constructor.
/*! Creates ConfigFile object.
\param fileNameParam  Config file name.
 */
public ConfigFile(String fileNameParam) {
	fileName = fileNameParam;
}

//! Get config file name.
/*! \return  Config file name.
 */
public String getFileName() {
	return fileName;
}

//! Set config file name.
/*! \param  param  Config file name.
 */
public void setFileName(String param) {
	fileName = param;
}

//! Clear config content.
public void clear() {
	list.clear();
}

//! Write string value.
public void write(String key, String value) {
	// Only the first entry with this key is updated; a duplicate key read from the file further
	// down keeps its old value.
	int index = list.find(key);

	if (index < 0) {
		list.add(key, value);
	}
	else {
		list.setValue(index, value);
	}
}

//! Write boolean value.
public void write(String key, boolean value) {
	// String concatenation gives Java's default text, for example true becomes "true" and 2.5f
	// becomes "2.5", which the matching read overload parses back.
	write(key, "" + value);
}

//! Write int value.
public void write(String key, int value) {
	write(key, "" + value);
}

//! Write float value.
public void write(String key, float value) {
	write(key, "" + value);
}

//! Read string value.
public String read(String key, String defValue) {
	int index = list.find(key);

	if (index < 0) {
		return defValue;
	}

	// Only the value is trimmed: the line "a = 1" stores the key "a " with a trailing space, so
	// read("a") does not find it.
	return list.getValue(index).trim();
}

//! Read boolean value.
public boolean read(String key, boolean defValue) {
	// A missing key comes back as "", which matches neither word, so the default is returned;
	// "TRUE" and "False" are both accepted.
	String value = read(key, "");

	if (value.equalsIgnoreCase("true")) {
		return true;
	}

	if (value.equalsIgnoreCase("false")) {
		return false;
	}

	return defValue;
}

//! Read int value.
public int read(String key, int defValue) {
	String value = read(key, "");
	int result = defValue;

	try {
		// Any parse failure, such as an empty value or "1.5", leaves the default in place.
		result = Integer.parseInt(value);
	} catch (Exception e) {}

	return result;
}

//! Read float value.
public float read(String key, float defValue) {
	String value = read(key, "");
	float result = defValue;

	try {
		result = Float.parseFloat(value);
	} catch (Exception e) {}

	return result;
}

//! Load config.
public boolean load() {
	// Because the content is cleared first, a file that cannot be opened leaves the config empty
	// instead of keeping its previous contents.
	clear();

	BufferedReader reader = null;

	try {
		FileInputStream is = new FileInputStream(fileName);
		InputStreamReader isr = new InputStreamReader(is, "UTF8");
		reader = new BufferedReader(isr);
	} catch (Exception e) {
		return false;
	}

	boolean result = false;

	try {
		String line = "";

		while ((line = reader.readLine()) != null) {
			int n = line.length();
			int pos = 0;

			while ((pos < n) && (line.charAt(pos) != '=')) {
				++pos;
			}

			// Split at the first '=': "a=b=c" gives key "a" and value "b=c", "=x" gives key "" and
			// value "x", and a line with no '=' becomes a key whose value is "". An empty line
			// adds an entry with an empty key and value, and every line is added, duplicates
			// included.
			String key = (pos < 1) ? "" : line.substring(0, pos);
			String value = (++pos >= n) ? "" : line.substring(pos);

			list.add(key, value);
		}

		result = true;
	} catch (Exception e) {}

	try {
		reader.close();
	} catch (Exception e) {}

	return result;
}

//! Save config.
public boolean save() {
	Writer writer = null;

	try {
		writer = new BufferedWriter(
			new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
	} catch (Exception e) {
		return false;
	}

	boolean result = false;

	int count = list.getCount();

	try {
		for (int i = 0; i < count; i++) {
			Item item = list.getItem(i);
			String key = item.key;
			String value = item.value;
			// The line separator depends on the platform, and values are written untrimmed,
			// exactly as stored.
			String line = key + "=" + value + System.getProperty("line.separator");

			writer.write(line);
		}

		result = true;
	} catch (Exception e) {}

	try {
		writer.close();
	} catch (Exception e) {
		// A failed close can mean buffered text never reached the file, so it fails the save even
		// though every line was written.
		return false;
	}

	return result;
}

} // class ConfigFile
