package fr.belmerix.gind.commons.utils.regexp;

public class RegExpHelper {

	/**
	 * Replaces every character that is not a letter, a digit or '_' by '_': "Sc 1-a" gives
	 * "Sc_1_a".
	 */
	public static String toRegexFriendlyName(String name) {
		return name.replaceAll("[^A-Za-z0-9_]", "_");
	}
}
