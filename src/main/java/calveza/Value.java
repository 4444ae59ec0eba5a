package calveza;

import java.util.regex.Pattern;

/**
 * Holds a value to print to the document
 */
class Value {
	String id;
	String font;
	double size = 20;
	String val;
	double x;
	double y;
	int page;
	double halign = 0;
	double valign = 0;
	String cond = "1";
	String[] cache = null;
	
	public Value(String id, String font, double size, double halign, double valign, String val, int page, double x, double y) {
		init(id, font, size, halign, valign, val, page, x, y);
	}
	
	public Value(String id, String val) {
		// Variable-only value: empty font, zero size and alignment, position (-1, -1).
		init(id, "", 0, 0, 0, val, 0, -1, -1);
	}
	
	public void init(String id, String font, double size, double halign, double valign, String val, int page, double x, double y) {
		this.id = id;
		this.font = font;
		this.size = size;
		this.halign = halign;
		this.valign = valign;
		this.val = val;
		this.page = page;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Reassign value based on a function of id
	 */
	public void reassignVal(String newVal) {
		// Escapes '\' and '$' so that replaceAll inserts them literally instead of reading them as
		// an escape or a group reference.
		val = val.replace("\\", "\\\\").replace("$", "\\$");
		// The id is matched literally; \b stops id "a" from matching inside "$ab": with val "2",
		// "$a+$ab" becomes "2+$ab".
		val = newVal.replaceAll("[$]" + Pattern.quote(id) + "\\b", val);
	}
}
