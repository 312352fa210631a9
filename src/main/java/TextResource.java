/*
 * Keeps an ordered list of string key/value pairs and reads or writes it as a UTF-16 text of
 * entries shaped <key><value></key>, where '<', '>' and '%' are escaped by a leading '%'. Every
 * public method delegates to the inner List. While the list's sorted flag is set, it keeps items
 * in Collator order for the current locale. When the flag is cleared, it switches to append order
 * and linear search. load reads fileName as a classpath resource through a local
 * one-character-lookahead Parser and adds each entry through add, while save writes fileName as a
 * file path in the same format.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class TextResource {

  private String fileName = "";

  /**
   * Holds every entry; index-based methods use its positions, which shift after a sorted insert or
   * a removal.
   */
  private List list = new List();

  /**
   * Chooses the Collator used for every key comparison, so it decides both sort order and which
   * keys find treats as equal.
   */
  private Locale locale = Locale.ENGLISH;

  public TextResource() {
    this("");
  }

  public TextResource(String fileName) {
    super();
    this.fileName = fileName;
  }

  /**
   * Gets the fileName
   * 
   * @return fileName as String
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Sets the fileName
   * 
   * @param fileName
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public int getCount() {
    return list.getCount();
  }

  public boolean isSorted() {
    return list.isSorted();
  }

  public void setSorted(boolean sorted) {
    list.setSorted(sorted);
  }

  public String getKey(int index) {
    return list.getKey(index);
  }

  /**
   * Returns the entry's new index, because in a sorted list the entry is removed and re-inserted
   * and can move.
   */
  public int setKey(int index, String key) {
    return list.setKey(index, key);
  }

  public String getValue(int index) {
    return list.getValue(index);
  }

  /**
   * Returns an empty string when no key matches, so a stored empty value and a missing key look
   * the same.
   */
  public String getValue(String key) {
    return list.getValue(key);
  }

  public void setValue(int index, String value) {
    list.setValue(index, value);
  }

  /**
   * Overwrites the first entry with a matching key or adds a new one; returns the index used.
   */
  public int setValue(String key, String value) {
    return list.setValue(key, value);
  }

  /**
   * Duplicate keys are allowed; in a sorted list the new entry goes before any existing equal
   * keys.
   */
  public int add(String key, String value) {
    return list.add(key, value);
  }

  public int find(String key) {
    return list.find(key);
  }

  public void remove(int index) {
    list.remove(index);
  }

  public void remove(String key) {
    list.remove(key);
  }

  public void clear() {
    list.clear();
  }

  /**
   * Gets the locale
   * 
   * @return locale as Locale
   */
  public Locale getLocale() {
    return (Locale) locale.clone();
  }

  /**
   * Sets the value of locale.
   * 
   * @param locale
   */
  public void setLocale(Locale locale) {
    this.locale = (Locale) locale.clone();
  }

  public boolean load() {
    // Existing entries are dropped first, so a failed load leaves only the entries parsed before
    // the error.
    clear();
    BufferedReader reader = null;
    // Decoded with the same "UnicodeBig" charset that save writes with; if the resource cannot be
    // opened, reader stays null, the first read in the loop throws, and load returns false.
    try {
      reader = new BufferedReader(new InputStreamReader(this.getClass()
          .getResource("/" + fileName).openStream(), "UnicodeBig"));
    } catch (Exception e) {
    }
    class Parser {

      private BufferedReader reader;

      /**
       * One-character lookahead: the last character read and not yet consumed, or -1 when none is
       * held or the stream has ended.
       */
      private int bufferedChar = -1;

      /**
       * 0 while parsing succeeds; a read method sets -1 on malformed input, and every later read
       * method then returns an empty string at once.
       */
      private int error = 0;

      public Parser(BufferedReader reader) {
        super();
        this.reader = reader;
      }

      public int getError() {
        return error;
      }

      public void setError(int error) {
        this.error = error;
      }

      public int getLastChar() {
        return bufferedChar;
      }

      /**
       * Returns the held character without reading again, so a character peeked by one method is
       * seen by the next until resetChar consumes it.
       */
      private int readChar() throws IOException {
        if (bufferedChar != -1)
          return bufferedChar;
        bufferedChar = reader.read();
        return bufferedChar;
      }

      private void resetChar() {
        bufferedChar = -1;
      }

      /**
       * Stops on the first non-whitespace character, leaving it held, or at end of stream, where
       * getLastChar then reports -1.
       */
      public void skipSpaces() throws IOException {
        if (error != 0)
          return;
        for (;;) {
          if (readChar() == -1)
            break;
          switch ((char) bufferedChar) {
          case '\t':
          case '\n':
          case '\r':
          case ' ':
            resetChar();
            break;
          default:
            return;
          }
        }
      }

      /**
       * Collects characters up to an unescaped '>' or end of stream and leaves the '>' held for
       * the caller to check. A '%' is dropped and the next character is taken literally, e.g.
       * input a%>b> yields a>b. A '%' as the last character sets the error.
       */
      private String readString() throws IOException {
        if (error != 0)
          return "";
        StringBuffer buffer = new StringBuffer(128);
        char ch;
        for (;;) {
          if (readChar() == -1)
            break;
          ch = (char) bufferedChar;
          if (ch == '>')
            break;
          if (ch == '%') {
            resetChar();
            if (readChar() == -1) {
              error = -1;
              break;
            }
            ch = (char) bufferedChar;
          }
          buffer.append(ch);
          resetChar();
        }
        return new String(buffer);
      }

      /**
       * Reads one <...> token; at end of stream readChar returns -1, which cast to char matches
       * neither '<' nor '>', so a truncated entry sets the error.
       */
      public String readKeyBegin() throws IOException {
        if (error != 0)
          return "";
        char ch;
        ch = (char) readChar();
        if (ch != '<') {
          error = -1;
          return "";
        }
        resetChar();
        String str;
        str = readString();
        ch = (char) readChar();
        if (ch != '>') {
          error = -1;
          return str;
        }
        resetChar();
        return str;
      }

      public String readValue() throws IOException {
        if (error != 0)
          return "";
        char ch;
        ch = (char) readChar();
        if (ch != '<') {
          error = -1;
          return "";
        }
        resetChar();
        String str;
        str = readString();
        ch = (char) readChar();
        if (ch != '>') {
          error = -1;
          return str;
        }
        resetChar();
        return str;
      }

      /**
       * Same as readKeyBegin but requires '</' before the text, so an opening tag cannot pass as
       * the closing one.
       */
      public String readKeyEnd() throws IOException {
        if (error != 0)
          return "";
        char ch;
        ch = (char) readChar();
        if (ch != '<') {
          error = -1;
          return "";
        }
        resetChar();
        ch = (char) readChar();
        if (ch != '/') {
          error = -1;
          return "";
        }
        resetChar();
        String str;
        str = readString();
        ch = (char) readChar();
        if (ch != '>') {
          error = -1;
          return str;
        }
        resetChar();
        return str;
      }

    };

    Parser parser = new Parser(reader);
    boolean result = false;

    String keyBegin;
    String value;
    String keyEnd;
    try {
      for (;;) {
        if (parser.getError() != 0)
          break;
        // Whitespace between entries is skipped; reaching the end here, after a complete entry, is
        // the only way the loop ends with error 0.
        parser.skipSpaces();
        if (parser.getLastChar() == -1)
          break;
        keyBegin = parser.readKeyBegin();
        value = parser.readValue();
        keyEnd = parser.readKeyEnd();
        // An entry whose closing name differs from its opening name, as in <a><1></b>, fails the
        // whole load.
        if (!keyBegin.equals(keyEnd))
          parser.setError(-1);
        if (parser.getError() != 0)
          break;
        add(keyBegin, value);
      }
      // Entries added before an error stay in the list even though false is returned.
      result = parser.getError() == 0;
    } catch (Exception e1) {
    }
    ;

    try {
      reader.close();
    } catch (Exception e2) {

    }
    return result;
  }

  public boolean save() {
    OutputStreamWriter w;
    boolean result = false;
    try {
      // Writes to fileName as a file path, not a classpath resource, replacing any existing
      // content.
      w = new OutputStreamWriter(new FileOutputStream(fileName), "UnicodeBig");
    } catch (Exception e0) {
      return false;
    }

    try {
      int count = list.getCount();
      String key;
      String value;
      for (int i = 0; i < count; i++) {
        key = list.getKey(i);
        value = list.getValue(i);
        w.write(EncodeKeyBegin(key));
        w.write(EncodeValue(value));
        w.write(EncodeKeyEnd(key));
        // Entries are separated by newlines with none after the last; skipSpaces in load accepts
        // this layout.
        if (i != count - 1)
          w.write("\n");
        // result turns true only once an entry is written, so saving an empty list returns false
        // although the file is created.
        result = true;
      }
    } catch (Exception e) {
      result = false;
    }
    ;

    try {
      w.close();
    } catch (Exception e3) {
      return false;
    }

    return result;
  }

  /**
   * Prefixes each '<', '>' and '%' with '%', e.g. a<b becomes a%<b, which readString reverses on
   * load.
   */
  private String EncodeString(String string) {
    StringBuffer buffer = new StringBuffer(128);
    int n = string.length();
    char c;
    for (int i = 0; i < n; i++) {
      c = string.charAt(i);
      switch (c) {
      case '<':
      case '>':
      case '%':
        buffer.append('%');
        break;
      }
      buffer.append(c);
    }
    return new String(buffer);
  }

  private String EncodeKeyBegin(String key) {
    return "<" + EncodeString(key) + ">";
  }

  private String EncodeKeyEnd(String key) {
    return "</" + EncodeString(key) + ">";
  }

  private String EncodeValue(String value) {
    return "<" + EncodeString(value) + ">";
  }

  private class Item {

    String key = "";

    String value = "";

    public Item() {
      this("", "");
    }

    public Item(String key, String value) {
      super();
      this.key = key;
      this.value = value;
    }

  };

  private class List {

    /**
     * Starts true, so an empty list counts as ordered; only setSorted, add(int, ...) and exchange
     * clear it.
     */
    private boolean sorted = true;

    private ArrayList<Item> list = new ArrayList<Item>();

    public List() {
      super();
    }

    public int getCount() {
      return list.size();
    }

    public void clear() {
      list.clear();
    }

    private Item getItem(int index) {
      return list.get(index);
    }

    private String getKey(int index) {
      return getItem(index).key;
    }

    /**
     * In a sorted list the item is taken out and re-added under the new key so order holds, and
     * its new index is returned.
     */
    public int setKey(int index, String key) {
      int result;
      if (!sorted) {
        getItem(index).key = key;
        result = index;
      } else {
        Item item = getItem(index);
        remove(index);
        item.key = key;
        result = add(item.key, item.value);
      }
      return result;
    }

    public String getValue(int index) {
      return getItem(index).value;
    }

    public String getValue(String key) {
      int index = find(key);
      if (index < 0)
        return "";
      return getValue(index);
    }

    public void setValue(int index, String value) {
      getItem(index).value = value;
    }

    public int setValue(String key, String value) {
      int index = find(key);
      if (index >= 0) {
        setValue(index, value);
        return index;
      }
      return add(key, value);
    }

    public boolean isSorted() {
      return sorted;
    }

    /**
     * Passing true sorts the current items and sets the flag again; passing false keeps the
     * current order but stops ordered inserts and binary search.
     */
    public void setSorted(boolean sorted) {
      if (!sorted)
        this.sorted = false;
      else
        sort();
    }

    public void remove(int index) {
      list.remove(index);
    }

    public void remove(String key) {
      int index = find(key);
      if (index >= 0)
        remove(index);
    }

    public int find(String key) {
      int result;
      if (sorted)
        result = findSorted(key);
      else
        result = findNotSorted(key);
      return result;
    }

    /**
     * Reduces Collator results to -1, 0 or 1 so the switch statements in findSorted and addSorted
     * cover every case; a Collator is fetched per call, so the current locale applies.
     */
    private int compare(String a, String b) {
      Collator c = Collator.getInstance(locale);
      int comp = c.compare(a, b);
      if (comp == 0)
        return 0;
      return comp < 0 ? -1 : 1;
    }

    /**
     * Binary search over [a, b]; on a match it steps back over equal neighbours, so the lowest
     * index of a duplicated key is returned, or -1 if none matches.
     */
    private int findSorted(String key) {
      int a = 0;
      int b = getCount() - 1;
      int m;
      for (;;) {
        if (a > b)
          return -1;
        else {
          m = (a + b) / 2;
          switch (compare(key, getItem(m).key)) {
          case -1: {
            b = m - 1;
            break;
          }
          case 1: {
            a = m + 1;
            break;
          }
          case 0: {
            while (m > 0 && compare(key, getItem(m - 1).key) == 0)
              m--;
            return m;
          }
          }
        }
      }
    }

    private int findNotSorted(String key) {
      int count = getCount();
      for (int i = 0; i < count; i++)
        if (compare(key, getItem(i).key) == 0)
          return i;
      return -1;
    }

    public int add(String key, String value) {
      int result;
      if (sorted)
        result = addSorted(key, value);
      else
        result = addNotSorted(key, value);
      return result;
    }

    /**
     * An arbitrary position can break the ordering, so the list is marked unsorted.
     */
    public void add(int index, String key, String value) {
      list.add(index, new Item(key, value));
      sorted = false;
    }

    /**
     * Binary search for the insertion point r, which equals a when the loop ends. Example: keys
     * [apple, cherry], adding banana: m=0 compares greater so a=r=1; m=1 compares less so b=0,
     * r=1; a>b, so banana is inserted at 1. An equal key is inserted before the first existing
     * equal key.
     */
    public int addSorted(String key, String value) {
      int a = 0;
      int b = getCount() - 1;
      int r = 0;
      int m;
      for (;;) {
        if (a > b) {
          list.add(r, new Item(key, value));
          return a;
        } else {
          m = (a + b) / 2;
          switch (compare(key, getItem(m).key)) {
          case -1: {
            b = m - 1;
            r = m;
            break;
          }
          case 1: {
            r = a = m + 1;
            break;
          }
          case 0: {
            while (m > 0 && compare(key, getItem(m - 1).key) == 0)
              m--;
            list.add(m, new Item(key, value));
            return m;
          }
          }
        }
      }
    }

    public int addNotSorted(String key, String value) {
      list.add(new Item(key, value));
      return getCount() - 1;
    }

    /**
     * Clears sorted because a swap can break order; sort sets it back after the last swap.
     */
    private void exchange(int a, int b) {
      Item tmp = list.get(a);
      list.set(a, list.get(b));
      list.set(b, tmp);
      sorted = false;
    }

    /**
     * Exchange sort: for each position i, every later item with a smaller key is swapped in,
     * leaving the smallest remaining key at i; this takes O(n^2) comparisons.
     */
    public void sort() {
      if (sorted)
        return;
      int n = getCount();
      int i, j;
      for (i = 0; i < n - 1; i++) {
        for (j = i + 1; j < n; j++) {
          if (compare(getKey(i), getKey(j)) > 0)
            exchange(i, j);
        }
      }
      sorted = true;
    }

  };

}
