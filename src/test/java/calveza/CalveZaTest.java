/*
 * Checks CalveZa end to end: each test writes its lines to a script in a temporary directory, runs
 * it to a PDF beside it, and asserts on the returned variables or on text read back from the PDF.
 * error expects an IllegalArgumentException and checks that no PDF was written, and text extracts
 * one page in reading order.
 */
package calveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
CalveZaTest
 Runs scripts through CalveZa.run, as main does, and reads back the values and the document.
 */
class CalveZaTest {
	@TempDir
	Path dir;

	Map<String, Value> run(String... lines) throws Exception {
		Path script = Files.write(dir.resolve("s.cz"), List.of(lines));
		return CalveZa.run(script.toString(), dir.resolve("s.pdf").toString());
	}

	String error(String... lines) {
		Exception e = assertThrows(IllegalArgumentException.class, () -> run(lines));
		assertFalse(Files.exists(dir.resolve("s.pdf")));
		return e.getMessage();
	}

	String text(PDDocument doc, int page) throws Exception {
		PDFTextStripper s = new PDFTextStripper();
		s.setSortByPosition(true);
		s.setStartPage(page);
		s.setEndPage(page);
		// Joining lines with '|' lets one assertion check both the content and its top-to-bottom
		// order.
		return String.join("|", s.getText(doc).strip().split("\\R"));
	}

	@Test
	void evaluatesVariablesAndEveryOperator() throws Exception {
		// The run must skip the comment line, blank line and trailing comment. fee = round(24.69)
		// = 25, so amount becomes 1259.5; a = -4 + 2 ^ 9 = 508; b = (1 - 2.5) * 2 = -3; c = 3 - 30
		// - 200, so round(-2.5) must give -2; d = 1 + 4 + 8 = 13.
		Map<String, Value> v = run("# totals", "amount = 1234.5", "", "fee = round($amount * 0.02)   # 25",
				"amount = $amount + $fee", "a = -2 ^ 2 + 2 ^ 3 ^ 2", "b = (7 % 3 - 10 / 4) * 2",
				"c = ceil(2.1) + floor(-2.1) * 10 + round(-2.5) * 100",
				"d = ($a == 508) + ($a != 508) * 2 + (1 < 2) * 4 + (2 <= 2) * 8 + (1 > 2) * 16 + (2 >= 3) * 32",
				"s = \"say \\\"hi\\\"\"", "s = $s");
		assertEquals("1259.5", v.get("amount").val);
		assertEquals("508", v.get("a").val);
		assertEquals("-3", v.get("b").val);
		assertEquals("-227", v.get("c").val);
		assertEquals("13", v.get("d").val);
		// The stored val keeps its escapes even after passing through $s; unquote recovers the
		// plain string.
		assertEquals("say \"hi\"", CalveZa.unquote(v, v.get("s").val));
	}

	@Test
	void substitutesNamesInBraces() throws Exception {
		// Nested braces must resolve to k1 and cell1_2, and a backslash before the dollar keeps
		// ${k1} as literal text.
		Map<String, Value> v = run("r = 1", "c = 2", "k1 = 5", "cell1_2 = 7", "i = ${k${r}}", "j = ${cell${r}_${c}}",
				"s = \"\\${k1}\"");
		assertEquals("5", v.get("i").val);
		assertEquals("7", v.get("j").val);
		assertEquals("${k1}", CalveZa.unquote(v, v.get("s").val));
	}

	@Test
	void errorsNameTheirLine() {
		// Line numbers count comment and blank lines too.
		assertEquals("line 3: unknown variable $nosuch", error("# c", "", "y = $nosuch + 1"));
		assertEquals("line 2: malformed expression: ${nosuch}", error("x = 1", "y = ${nosuch}"));
		assertEquals("line 1: a string where a number is needed: \"a\"", error("y = \"a\" * 2"));
		assertEquals("line 1: no statement: hello", error("hello"));
		assertEquals("line 2: unknown style nosuch", error("style a Courier 10 0 0", "print x nosuch 1 10 10 1"));
		assertEquals("line 1: unknown font Arial", error("style a Arial 10 0 0"));
		assertEquals("line 1: unknown value x", error("if x 1"));
	}

	@Test
	void printsValuesOnTheirPages() throws Exception {
		// hidden is suppressed by its false condition, moved prints new because reassignment keeps
		// its placement, and the value on page 2 makes the document two pages long.
		run("style big Helvetica-Bold 24 0.5 0", "style small Times-Roman 10 1 0", "title = \"Invoice\"",
				"print head big 1 306 700 $title", "print sum small 1 500 650 4 * 25",
				"print second small 2 500 400 \"second page\"", "print hidden small 1 72 100 \"HIDDEN\"",
				"if hidden 1 > 2", "print moved small 1 500 300 \"old\"", "moved = \"new\"");
		try (PDDocument doc = Loader.loadPDF(dir.resolve("s.pdf").toFile())) {
			assertEquals(2, doc.getNumberOfPages());
			// Sorted by position, page 1 reads top down at y 700, 650 and 300.
			assertEquals("Invoice|100|new", text(doc, 1));
			assertEquals("second page", text(doc, 2));
		}
	}

	@Test
	void halignOneEndsTheTextAtX() throws Exception {
		run("style r Courier 10 1 0", "print t r 1 300 400 \"END\"");
		try (PDDocument doc = Loader.loadPDF(dir.resolve("s.pdf").toFile())) {
			PDFTextStripperByArea s = new PDFTextStripperByArea();
			// The regions split the 612-point-wide default page at x 300; Courier END at size 10
			// is 18 points wide and with halign 1 spans 282 to 300, so all of it lies left.
			s.addRegion("left", new Rectangle2D.Float(0, 0, 300, 792));
			s.addRegion("right", new Rectangle2D.Float(300, 0, 312, 792));
			s.extractRegions(doc.getPage(0));
			assertEquals("END", s.getTextForRegion("left").strip());
			assertEquals("", s.getTextForRegion("right").strip());
		}
	}
}
