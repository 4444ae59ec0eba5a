package calveza;

/**
 * Holds a style (a string-specified set of defaults)
 */
class Style {
	String id;
	String font;
	/**
	 * These defaults never survive construction, because the only constructor overwrites every
	 * field.
	 */
	double size = 20;
	double halign = 0;
	double valign = 0;
	
	public Style(String id, String font, double size, double halign, double valign) {
		this.id = id;
		this.font = font;
		this.size = size;
		this.halign = halign;
		this.valign = valign;
	}
}
