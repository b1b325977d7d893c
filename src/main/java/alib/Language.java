package alib;

/**
 * Strings by id in the device's language when the support table lists it, else in its first
 * language.
 */
public class Language {
	static CsvTable strings;
	static String   lang;

	//lang: 指定语言, null为设备语言
	public static void Init(CsvTable supported, CsvTable strings, String lang){
		Language.strings = strings;
		if(lang == null){
			lang = Envir.getISO_639();
		}
		// A language not in the support table falls back to its first row, so that table needs at
		// least one row.
		Language.lang = (supported.find("lang", lang) >= 0) ? lang : supported.get(0, "lang");
	}

	public static String id(int id){
		int row = strings.find("id", String.valueOf(id));
		// An unknown id gives ""; a known id without this language's column gives null.
		return (row < 0) ? "" : strings.get(row, lang);
	}
}
