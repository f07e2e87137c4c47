/*
 * A regex replace where a callback computes each replacement from the match and its groups.
 */
package vn.daltenor.commons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil {
	/**
	 * Gives the replacement of one match. groups[0] is the whole match and groups[i] its i-th
	 * group.
	 */
	public interface IEvaluator {
		String evaluate(String[] groups);
	}

	/**
	 * Replaces every match of regex in input by what the evaluator returns for it. A null
	 * evaluation leaves the match out.
	 */
	public static String replace(String input, String regex, IEvaluator evaluator) {
		if (input == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(input);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// A group that took no part in the match is null in the array.
			String[] groups = new String[matcher.groupCount() + 1];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = matcher.group(i);
			}
			String replacement = evaluator.evaluate(groups);
			// quoteReplacement makes "$" and "\" in the replacement literal instead of group
			// references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? "" : replacement));
		}
		// The text after the last match is kept, so input with no match comes back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
