/*
 * Turns each value into a token of plain characters and joins the tokens with slashes. A value
 * that holds a slash, is empty or is null therefore still fills exactly one path segment.
 */
package net.pelnonor.indotv.util;

/**
 * Encodes each value the way Tapestry event links carry their context: letters, digits and
 * "-_.:" stay, "" is "$B", null is "$N", and any other character is "$" plus its four lower-case
 * hex digits. Values are joined by "/".
 */
public class TapestryParamBuilder implements ParamBuilder {

	private static final String SAFE = "-_.:";

	@Override
	public String build() {
		return "";
	}

	@Override
	public String build(String param1) {
		return encode(param1);
	}

	@Override
	public String build(String param1, String param2) {
		return encode(param1) + "/" + encode(param2);
	}

	@Override
	public String build(String param1, String param2, String param3) {
		return encode(param1) + "/" + encode(param2) + "/" + encode(param3);
	}

	private static String encode(String value) {
		if (value == null) {
			return "$N";
		}
		if (value.length() == 0) {
			return "$B";
		}
		StringBuilder sb = new StringBuilder();
		for (char ch : value.toCharArray()) {
			// The check ch < 128 keeps out letters and digits of other scripts, which
			// isLetterOrDigit alone would accept.
			if ((ch < 128 && Character.isLetterOrDigit(ch)) || SAFE.indexOf(ch) >= 0) {
				sb.append(ch);
			} else {
				// Every other char becomes $ plus four hex digits: a space (32) gives $0020 and a
				// slash gives $002f.
				sb.append(String.format("$%04x", (int) ch));
			}
		}
		return sb.toString();
	}
}
