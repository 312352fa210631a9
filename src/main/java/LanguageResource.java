/*
 * Holds the active interface language and keeps a TextResource pointed at that language's locale
 * and text file. setLanguage is the one place that picks the language, locale and file name, and
 * the remaining methods forward to the TextResource. setLanguage itself does not call load.
 */
import java.util.Locale;

// represents the language resources
class LanguageResource
{
	public static int LANGUAGE_COUNT = 2;
	public final static String RUSSIAN = "russian";
	public final static String ENGLISH = "english";

	private String language = ENGLISH;
	private TextResource resource = new TextResource();

	public LanguageResource() {
		this(ENGLISH);
	}

	public LanguageResource(String language) {
		setLanguage(language);
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		// The input is trimmed and lowercased first, so " Russian " matches RUSSIAN; a null
		// argument throws NullPointerException here.
		language = language.trim().toLowerCase();

		String languageTemp = null;
		
		if (language.equals(RUSSIAN))
		{
			languageTemp = RUSSIAN;
		}
		
		if (language.equals(ENGLISH))
		{
			languageTemp = ENGLISH;
		}

		// Any unrecognized name falls back to Russian when the default locale's language is "ru",
		// and to English otherwise.
		if (languageTemp == null)
		{
			languageTemp = ENGLISH;

			Locale locale = Locale.getDefault();

			if (locale.getLanguage().equals("ru"))
			{
				languageTemp = RUSSIAN;
			}
		}
		
		this.language = languageTemp;
		// Locale and file name are derived from the field just stored; for example, russian gives
		// locale ru and resources/resource_russian.txt.
		resource.setLocale(createLocale());
		resource.setFileName(createFileName());
	}

	public boolean load() {
		return resource.load();
	}

	public boolean save() {
		return resource.save();
	}
	
	private Locale createLocale() {
		if (language.equals(RUSSIAN)) {
			return new Locale("ru", "");
		}

		return new Locale("en", "");
	}

	private String createFileName() {
		return "resources/resource_" + language + ".txt";
	}
	

	public int getCount() {
		return resource.getCount();
	}

	public boolean isSorted() {
		return resource.isSorted();
	}

	public void setSorted(boolean sorted) {
		resource.setSorted(sorted);
	}

	public String getFileName() {
		return resource.getFileName();
	}

	public void setFileName(String fileName) {
		resource.setFileName(fileName);
	}

	public String getKey(int index) {
		return resource.getKey(index);
	}

	public int setKey(int index, String value) {
		return resource.setKey(index, value);
	}

	public String getValue(int index) {
		return resource.getValue(index);
	}

	public String getValue(String key) {
		return resource.getValue(key);
	}

	public void setValue(int index, String value) {
		resource.setValue(index, value);
	}

	public void setValue(String key, String value) {
		resource.setValue(key, value);
	}

	public int add(String key, String value) {
		return resource.add(key, value);
	}

	public void clear() {
		resource.clear();
	}

	public void remove(int index) {
		resource.remove(index);
	}

	public void remove(String key) {
		resource.remove(key);
	}
	
	public Locale getLocale() {
		return resource.getLocale();
	}
}
