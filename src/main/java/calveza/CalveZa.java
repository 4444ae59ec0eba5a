/*
 * Runs a line-based script that assigns variables, defines text styles and places values on PDF
 * pages, then writes the document with PDFBox. run passes each line through Line.preParse and then
 * statement, which keeps all variables and styles in two maps shared by the whole run. Values are
 * stored as evaluated text and parsed again by a small recursive-descent evaluator whenever they
 * are read. Each evaluator instance tokenizes one expression up front and walks it with pos,
 * climbing from compare through sum, product, unary and power down to primary. write runs only
 * after every line has succeeded, and draws each shown value at its page and offset.
 */
package calveza;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;

/*
CalveZa
 Reads a script of variables, styles and values, and prints the values onto the pages of a PDF
 document. An instance evaluates one expression.
 */
public class CalveZa {
	static final Map<String, Op2> OPS2 = Map.of("^", new OpPow(), "*", new OpMult(), "/", new OpDiv(),
			"%", new OpMod(), "+", new OpSum(), "-", new OpSub());
	static final Map<String, CompOp> COMPS = Map.of("==", new OpEq(), "!=", new OpNeq(), "<", new OpLesser(),
			"<=", new OpLesserEq(), ">", new OpGreater(), ">=", new OpGreaterEq());
	static final Map<String, Op> FUNCS = Map.of("ceil", new OpCeil(), "floor", new OpFloor(), "round", new OpRound());
	/**
	 * \G pins each match to the end of the previous one, so tokenizing stops at the first
	 * character no alternative accepts. The two-character comparisons come before the single < and
	 * >, and Infinity and NaN are accepted so that the text plain gives for such doubles tokenizes
	 * again.
	 */
	static final Pattern TOKEN = Pattern.compile(
			"\\G\\s*(\\d+\\.?\\d*(?:[eE][-+]?\\d+)?|\\.\\d+|Infinity|NaN|\"(?:\\\\.|[^\"\\\\])*\"|\\$\\w+|[a-z]+|[=!<>]=|[-+*/%^()<>])");
	/**
	 * The lookahead keeps 'x == 1' from counting as an assignment, and the whole line must match,
	 * so lines that open with a keyword followed by another word fall through to the keyword
	 * branches.
	 */
	static final Pattern ASSIGN = Pattern.compile("\\s*(\\w+)\\s*=(?!=)(.*)");

	/**
	 * Shared with every nested evaluation, so a $name inside a stored value resolves against the
	 * current script state.
	 */
	Map<String, Value> vars;
	String text;
	List<String> tokens = new ArrayList<>();
	/**
	 * Index of the next unread token; eval requires it to reach the end of tokens.
	 */
	int pos;

	CalveZa(Map<String, Value> vars, String text) {
		this.vars = vars;
		this.text = text;
		Matcher m = TOKEN.matcher(text);
		int end = 0;
		while (m.find()) {
			tokens.add(m.group(1));
			end = m.end();
		}
		// Leftover non-blank text means a character no token accepts, e.g. the '{' in '${nosuch}',
		// which leaves end at 0.
		if (!text.substring(end).isBlank())
			throw malformed();
	}

	/**
	 * Exits with status 2 for wrong arguments and 1 for any failure, printing only the failure's
	 * message.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: java -jar calveza.jar SCRIPT OUTPUT.pdf");
			System.exit(2);
		}
		try {
			run(args[0], args[1]);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Carries out each statement of script, then writes the document to output. An error names
	 * its line and leaves no document.
	 */
	static Map<String, Value> run(String script, String output) throws Exception {
		Map<String, Value> vars = new HashMap<>();
		Map<String, Style> styles = new HashMap<>();
		MyReader in = new MyReader(script);
		for (Line l; (l = in.getLine()) != null; ) {
			try {
				statement(vars, styles, l.preParse(vars));
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("line " + l.lineNumber + ": " + e.getMessage());
			}
		}
		in.close();
		// Writing comes only after every line has run, so an error thrown above leaves no output
		// file.
		write(vars, output);
		return vars;
	}

	static void statement(Map<String, Value> vars, Map<String, Style> styles, String line) {
		Matcher m = ASSIGN.matcher(line);
		// The limit of 7 keeps everything after the sixth word of a print as one expression with
		// its spaces; a style with extra words splits to 7 and so matches no branch.
		String[] w = line.trim().split("\\s+", 7);
		if (m.matches()) {
			// An existing value is changed through reassignVal so its print settings stay and only
			// its text changes, which is how a later assignment reprints a placed value.
			Value v = vars.get(m.group(1));
			if (v == null)
				v = new Value(m.group(1), m.group(2));
			else
				v.reassignVal(m.group(2));
			// The stored val is the evaluated result, not the expression, so later $ references
			// see a fixed number or quoted string.
			v.val = result(vars, v.val);
			vars.put(v.id, v);
		} else if (w[0].equals("style") && w.length == 6) {
			// Checked here so an unknown font fails on the style line rather than while writing.
			font(w[2]);
			styles.put(w[1], new Style(w[1], w[2], number(vars, w[3]), number(vars, w[4]), number(vars, w[5])));
		} else if (w[0].equals("print") && w.length == 7) {
			Style s = styles.get(w[2]);
			if (s == null)
				throw new IllegalArgumentException("unknown style " + w[2]);
			// w[1] is the id, w[2] the style, w[3] the page (it must parse as an integer), w[4]
			// and w[5] are x and y, and w[6] is the expression; font, size and alignment are
			// passed from the style now, so later style changes don't reach this value.
			vars.put(w[1], new Value(w[1], s.font, s.size, s.halign, s.valign, result(vars, w[6]),
					Integer.parseInt(unquote(vars, w[3])), number(vars, w[4]), number(vars, w[5])));
		} else if (w[0].equals("if") && w.length > 2) {
			Value v = vars.get(w[1]);
			if (v == null)
				throw new IllegalArgumentException("unknown value " + w[1]);
			// Re-split with limit 3 so the condition keeps its spaces; write hides the value only
			// when this text is exactly 0.
			v.cond = result(vars, line.trim().split("\\s+", 3)[2]);
		} else
			throw new IllegalArgumentException("no statement: " + line.trim());
	}

	/**
	 * Writes pages 1 to the highest page of a value, and on them each value whose cond is not 0.
	 */
	static void write(Map<String, Value> vars, String output) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			// The page count is the highest page of any value, at least 1, so a script that prints
			// nothing still gives a one-page document.
			int pages = Math.max(1, vars.values().stream().mapToInt(v -> v.page).max().orElse(1));
			for (int i = 0; i < pages; i++)
				doc.addPage(new PDPage());
			Map<String, PDType1Font> fonts = new HashMap<>();
			for (Value v : vars.values()) {
				// Values with a page below 1 aren't drawn; a numeric zero cond, rendered by plain
				// as 0 (also for -0), hides a value, while a quoted string never equals 0.
				if (v.page < 1 || v.cond.equals("0"))
					continue;
				// One font object per font name, reused by every value in that font.
				PDType1Font font = fonts.computeIfAbsent(v.font, f -> new PDType1Font(font(f)));
				String text = unquote(vars, v.val);
				// getStringWidth is in thousandths of the font size: END in Courier is 3 × 600 =
				// 1800, times 10 / 1000 gives 18 points.
				float width = font.getStringWidth(text) / 1000 * (float) v.size;
				// APPEND keeps what earlier values drew on the same page.
				try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(v.page - 1), AppendMode.APPEND, true)) {
					cs.beginText();
					cs.setFont(font, (float) v.size);
					// halign and valign are fractions of width and size: halign 1 at x 300 starts
					// 18-point text at 282 so it ends at x; valign 1 at size 10 lowers the
					// baseline by 10.
					cs.newLineAtOffset((float) (v.x - v.halign * width), (float) (v.y - v.valign * v.size));
					cs.showText(text);
					cs.endText();
				}
			}
			doc.save(output);
		}
	}

	/**
	 * Matches standard-14 names such as Helvetica-Bold exactly; any other name, e.g. Arial, is
	 * rejected.
	 */
	static FontName font(String name) {
		return Arrays.stream(FontName.values()).filter(f -> f.getName().equals(name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("unknown font " + name));
	}

	static double number(Map<String, Value> vars, String text) {
		return Double.parseDouble(unquote(vars, text));
	}

	/**
	 * Evaluates text to the form a value keeps: a number, or a string in double quotes.
	 */
	static String result(Map<String, Value> vars, String text) {
		Object r = eval(vars, text);
		String s = plain(r);
		// Backslashes are escaped before quotes, or the backslashes added for quotes would be
		// doubled; the quoted form tokenizes back to the same string.
		return r instanceof String ? "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : s;
	}

	/**
	 * Evaluates text to its plain form: a string without its quotes and escapes, or a number,
	 * whole ones without a fraction.
	 */
	static String unquote(Map<String, Value> vars, String text) {
		return plain(eval(vars, text));
	}

	static String plain(Object r) {
		if (r instanceof String)
			return (String) r;
		double d = (Double) r;
		// Whole numbers drop the fraction: 508.0 gives 508, while 1259.5 stays; Infinity and NaN
		// fail the test and print as Infinity and NaN.
		return d == (long) d ? Long.toString((long) d) : Double.toString(d);
	}

	/**
	 * Gives a Double, or a String without its quotes.
	 */
	static Object eval(Map<String, Value> vars, String text) {
		CalveZa e = new CalveZa(vars, text);
		Object r = e.compare();
		// Leftover tokens, as in '1 2' or a chained '1 < 2 < 3', make the expression malformed.
		if (e.pos < e.tokens.size())
			throw e.malformed();
		return r;
	}

	IllegalArgumentException malformed() {
		return new IllegalArgumentException("malformed expression: " + text.trim());
	}

	String peek() {
		// The empty string ends the operator loops; an empty expression then reaches next in
		// primary and is malformed.
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	String next() {
		if (pos >= tokens.size())
			throw malformed();
		return tokens.get(pos++);
	}

	static double num(Object o) {
		if (o instanceof String)
			throw new IllegalArgumentException("a string where a number is needed: \"" + o + "\"");
		return (Double) o;
	}

	/**
	 * Lowest precedence, at most one comparison, giving 1.0 or 0.0; both sides must be numbers.
	 */
	Object compare() {
		Object a = sum();
		if (!COMPS.containsKey(peek()))
			return a;
		CompOp op = COMPS.get(next());
		return op.op(num(a), num(sum())) ? 1.0 : 0.0;
	}

	Object sum() {
		Object a = product();
		// Loops so that a chain folds left to right: 1 - 2 - 3 is (1 - 2) - 3.
		while (peek().matches("[-+]"))
			a = OPS2.get(next()).op(num(a), num(product()));
		return a;
	}

	Object product() {
		Object a = unary();
		while (peek().matches("[*/%]"))
			a = OPS2.get(next()).op(num(a), num(unary()));
		return a;
	}

	Object unary() {
		if (!peek().equals("-"))
			return power();
		next();
		// Unary minus wraps the power below it, so -2 ^ 2 is -(2 ^ 2) = -4.
		return -num(unary());
	}

	/**
	 * '^' groups right to left, and binds tighter than a unary minus on its left.
	 */
	Object power() {
		Object a = primary();
		if (!peek().equals("^"))
			return a;
		next();
		// The exponent is parsed by unary, which re-enters power, so 2 ^ 3 ^ 2 is 2 ^ 9 and 2 ^ -1
		// is accepted.
		return OPS2.get("^").op(num(a), num(unary()));
	}

	Object primary() {
		String t = next();
		// && binds first, so a function name must be followed by '('; that token is consumed
		// either way, and a name without '(' ends in malformed below.
		if (t.equals("(") || FUNCS.containsKey(t) && next().equals("(")) {
			Object r = compare();
			if (!next().equals(")"))
				throw malformed();
			return t.equals("(") ? r : FUNCS.get(t).op(num(r));
		}
		if (t.startsWith("\""))
			return t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1");
		if (t.startsWith("$")) {
			Value v = vars.get(t.substring(1));
			if (v == null)
				throw new IllegalArgumentException("unknown variable " + t);
			// The stored text is evaluated again at each reference.
			return eval(vars, v.val);
		}
		if (Character.isDigit(t.charAt(0)) || t.startsWith(".") || t.equals("Infinity") || t.equals("NaN"))
			return Double.parseDouble(t);
		throw malformed();
	}
}
