/*
 * Maps country names to ISO two-letter codes and turns a code or free-form name into a flag emoji
 * built from two regional indicator symbols. flagFromName keeps a flag already at the start of the
 * name. Otherwise it normalizes the text and looks it up in countriesByName, first as a whole and
 * then word by word. Each match goes through toFlagEmoji.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class CountryFlags {

	/**
	 * Keys are lower case with single spaces, as in "южная африка", so they match the text
	 * flagFromName builds. Many aliases in Russian and English share one code.
	 */
	public static final Map countriesByName = MapsKt.mapOf(new Pair[]{
			new Pair("россия", "RU"), new Pair("russia", "RU"), new Pair("rus", "RU"), new Pair("rf", "RU"),
			new Pair("украина", "UA"), new Pair("ukraine", "UA"), new Pair("беларусь", "BY"), new Pair("belarus", "BY"),
			new Pair("казахстан", "KZ"), new Pair("kazakhstan", "KZ"), new Pair("армения", "AM"), new Pair("armenia", "AM"),
			new Pair("азербайджан", "AZ"), new Pair("azerbaijan", "AZ"), new Pair("грузия", "GE"), new Pair("georgia", "GE"),
			new Pair("узбекистан", "UZ"), new Pair("uzbekistan", "UZ"), new Pair("киргизия", "KG"), new Pair("kyrgyzstan", "KG"),
			new Pair("кыргызстан", "KG"), new Pair("таджикистан", "TJ"), new Pair("tajikistan", "TJ"), new Pair("молдова", "MD"),
			new Pair("moldova", "MD"), new Pair("германия", "DE"), new Pair("germany", "DE"), new Pair("deutschland", "DE"),
			new Pair("нидерланды", "NL"), new Pair("netherlands", "NL"), new Pair("голландия", "NL"), new Pair("франция", "FR"),
			new Pair("france", "FR"), new Pair("великобритания", "GB"), new Pair("англия", "GB"), new Pair("uk", "GB"),
			new Pair("england", "GB"), new Pair("швейцария", "CH"), new Pair("switzerland", "CH"), new Pair("швеция", "SE"),
			new Pair("sweden", "SE"), new Pair("финляндия", "FI"), new Pair("finland", "FI"), new Pair("польша", "PL"),
			new Pair("poland", "PL"), new Pair("чехия", "CZ"), new Pair("czechia", "CZ"), new Pair("czech", "CZ"),
			new Pair("австрия", "AT"), new Pair("austria", "AT"), new Pair("италия", "IT"), new Pair("italy", "IT"),
			new Pair("испания", "ES"), new Pair("spain", "ES"), new Pair("португалия", "PT"), new Pair("portugal", "PT"),
			new Pair("норвегия", "NO"), new Pair("norway", "NO"), new Pair("дания", "DK"), new Pair("denmark", "DK"),
			new Pair("ирландия", "IE"), new Pair("ireland", "IE"), new Pair("бельгия", "BE"), new Pair("belgium", "BE"),
			new Pair("эстония", "EE"), new Pair("estonia", "EE"), new Pair("латвия", "LV"), new Pair("latvia", "LV"),
			new Pair("литва", "LT"), new Pair("lithuania", "LT"), new Pair("румыния", "RO"), new Pair("romania", "RO"),
			new Pair("венгрия", "HU"), new Pair("hungary", "HU"), new Pair("болгария", "BG"), new Pair("bulgaria", "BG"),
			new Pair("греция", "GR"), new Pair("greece", "GR"), new Pair("сербия", "RS"), new Pair("serbia", "RS"),
			new Pair("хорватия", "HR"), new Pair("croatia", "HR"), new Pair("турция", "TR"), new Pair("turkey", "TR"),
			new Pair("türkiye", "TR"), new Pair("оаэ", "AE"), new Pair("uae", "AE"), new Pair("эмираты", "AE"),
			new Pair("израиль", "IL"), new Pair("israel", "IL"), new Pair("сингапур", "SG"), new Pair("singapore", "SG"),
			new Pair("япония", "JP"), new Pair("japan", "JP"), new Pair("корея", "KR"), new Pair("korea", "KR"),
			new Pair("китай", "CN"), new Pair("china", "CN"), new Pair("hk", "HK"), new Pair("гонконг", "HK"),
			new Pair("индия", "IN"), new Pair("india", "IN"), new Pair("таиланд", "TH"), new Pair("thailand", "TH"),
			new Pair("вьетнам", "VN"), new Pair("vietnam", "VN"), new Pair("малайзия", "MY"), new Pair("malaysia", "MY"),
			new Pair("индонезия", "ID"), new Pair("indonesia", "ID"), new Pair("сша", "US"), new Pair("usa", "US"),
			new Pair("us", "US"), new Pair("америка", "US"), new Pair("america", "US"), new Pair("канада", "CA"),
			new Pair("canada", "CA"), new Pair("мексика", "MX"), new Pair("mexico", "MX"), new Pair("бразилия", "BR"),
			new Pair("brazil", "BR"), new Pair("аргентина", "AR"), new Pair("argentina", "AR"), new Pair("австралия", "AU"),
			new Pair("australia", "AU"), new Pair("юар", "ZA"), new Pair("южная африка", "ZA"), new Pair("египет", "EG"),
			new Pair("egypt", "EG")
	});

	public static String toFlagEmoji(String countryCode) {
		// Only two-character input is converted; any other length returns null.
		if (countryCode.length() == 2) {
			char first = Character.toUpperCase(countryCode.charAt(0));
			char second = Character.toUpperCase(countryCode.charAt(1));
			// '[' is the character after 'Z', so both letters must be A–Z after upper-casing.
			// Digits and Cyrillic give null. Example: "de" gives 'D' (68) + 127397 = U+1F1E9 and
			// 'E' gives U+1F1EA, which together form the German flag.
			if (('A' <= first && first < '[') && 'A' <= second && second < '[') {
				// 'A' + 127397 is the regional indicator symbol U+1F1E6
				char[] firstChars = Character.toChars(first + 127397);
				firstChars.getClass();
				String firstFlag = new String(firstChars);
				char[] secondChars = Character.toChars(second + 127397);
				secondChars.getClass();
				return firstFlag.concat(new String(secondChars));
			}
			return null;
		}
		return null;
	}

	public static String flagFromName(String name) {
		// A blank name yields null.
		if (!StringUtils.isBlank(name)) {
			int first = name.codePointAt(0);
			// The name already starts with a flag made of two regional indicator symbols
			if ((127462 <= first && first < 127488) && name.offsetByCodePoints(0, 1) < name.length()) {
				int second = name.codePointAt(name.offsetByCodePoints(0, 1));
				if (127462 <= second && second < 127488) {
					char[] firstChars = Character.toChars(first);
					firstChars.getClass();
					String firstFlag = new String(firstChars);
					char[] secondChars = Character.toChars(second);
					secondChars.getClass();
					return firstFlag.concat(new String(secondChars));
				}
			}
			// Locale.ROOT keeps lower-casing independent of the device locale, which would
			// otherwise change letters such as 'I' under Turkish rules.
			String lower = name.toLowerCase(Locale.ROOT);
			lower.getClass();
			// Other-symbol and unassigned characters, such as emoji, become spaces so they cannot
			// break an exact key match.
			Pattern symbols = Pattern.compile("[\\p{So}\\p{Cn}]");
			symbols.getClass();
			String withoutSymbols = symbols.matcher(lower).replaceAll(" ");
			withoutSymbols.getClass();
			// Example: "Germany (Frankfurt)" becomes "germany  frankfurt ", then "germany
			// frankfurt " after the spaces collapse, and "germany frankfurt" after trimming.
			Pattern punctuation = Pattern.compile("[\\(\\)\\[\\],.·:_/]+");
			punctuation.getClass();
			Matcher punctuationMatcher = punctuation.matcher(withoutSymbols);
			String separated = punctuationMatcher.replaceAll(" ");
			separated.getClass();
			Pattern spaces = Pattern.compile("\\s+");
			spaces.getClass();
			Matcher spacesMatcher = spaces.matcher(separated);
			String collapsed = spacesMatcher.replaceAll(" ");
			collapsed.getClass();
			String normalized = StringsKt.trim(collapsed).toString();
			// The whole string is tried first so that multi-word keys can match.
			String code = (String) countriesByName.get(normalized);
			if (code != null) {
				return toFlagEmoji(code);
			}
			// Fall back to looking up the single words longer than two characters
			Iterable words = StringsKt.split(normalized, new char[]{' '}, false, 0);
			// Keeps only words longer than two characters, so short keys such as "us", "uk", "rf"
			// or "hk" match only as the whole name. Example: "us east" finds no key, leaving just
			// "east", which finds none either. An empty normalized string splits into one empty
			// word, which this filter drops.
			ArrayList longWords = new ArrayList();
			for (Object word : words) {
				if (((String) word).length() > 2) {
					longWords.add(word);
				}
			}
			// The first word in the comparator's order that is a key wins. For "germany frankfurt"
			// that is "germany", which gives DE.
			List<String> sorted = (List<String>) CollectionsKt.sortedWith(longWords, new SortComparator(8));
			for (String word : sorted) {
				String wordCode = (String) countriesByName.get(word);
				if (wordCode != null) {
					return toFlagEmoji(wordCode);
				}
			}
			// No whole-name or word match was found.
			return null;
		}
		return null;
	}
}
