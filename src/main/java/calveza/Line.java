package calveza;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
Line
 Line of input that preParse() knows how to parse.
 */
class Line {
	int lineNumber;
	String line;
	public Line(String l, int n) {
		line = l;
		lineNumber = n;
	}
	
	/**
	 * Preparse any inline variable substitutions: ${VARNAME}
	 */
	public String preParse(Map<String, Value> vars) {
		StringBuffer sb = new StringBuffer();
		int i;
		for (i=0; i < line.length(); i++) {
			// A backslash keeps itself and the next char, so an escaped $ is never substituted. A
			// trailing lone backslash is kept.
			if (line.charAt(i) == '\\') {
				if (i < line.length() - 1)
					sb.append("\\" + line.charAt(++i));
				else
					sb.append('\\');
			} else if (line.charAt(i) == '$') {
				// A '$' at the very end, or one not followed by '{', is copied unchanged.
				if (i < line.length() - 1) {
					if (line.charAt(++i) == '{') {
						// Counts inner braces so that "${a${b}}" ends at the outer '}', not the
						// first one.
						int nested = 0;
						int j;
						parse:
						for (j = i + 1; j < line.length(); j++) {
							if (line.charAt(j) == '{')
								nested++;
							else if (line.charAt(j) == '}') {
								if (nested == 0) break parse;
								else nested--;
							}
						}
						if (j < line.length() && line.charAt(j) == '}') {
							// The name may itself hold ${...}, which is resolved before the
							// lookup.
							String varName = subsVarName(vars, line.substring(i + 1, j));
							if (vars.containsKey(varName))
								sb.append(vars.get(varName).val);
							else
								sb.append(line.substring(i - 1, j + 1)); // else let it pass; var must not be defined yet
						} else
							sb.append(line.substring(i - 1, j)); // let it pass; no ending brace found
						// Skips past the reference. When no closing brace was found, j equals the
						// length, which ends the loop.
						i = j;
					} else
						sb.append(line.substring(i - 1, i + 1));
				} else
					sb.append(line.charAt(i));
			} else
				sb.append(line.charAt(i));
		}
		return sb.toString();
	}
	
	/**
	 * Greedy groups: for "a${b}c${d}e", group 1 is "a${b}c", group 2 is "d" and group 3 is "e";
	 * group 1 is resolved too.
	 */
	Pattern _prePattern = Pattern.compile("(.*)\\$\\{(.*)\\}(.*)");
	public String subsVarName(Map<String, Value> vars, String text) {
		// match "pre ${var name} post"
		Matcher m = _prePattern.matcher(text);
		if (m.matches()) {
			// match var name
			String name = subsVarName(vars, m.group(2));
			// sub var name with its unquoted contents
			if (vars.containsKey(name))
				return subsVarName(vars, m.group(1)) + CalveZa.unquote(vars, vars.get(name).val) + m.group(3);
			else
				return m.group(1) + "${" + name + "}" + m.group(3); // var not defined yet; return unchanged
		} else
			return text;
	}
}
