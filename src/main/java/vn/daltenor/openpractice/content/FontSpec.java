package vn.daltenor.openpractice.content;

/**
 * The font of a macro's text: its size in pixels and its style.
 */
public class FontSpec {
	private int size;
	private boolean bold;
	private boolean italic;

	public FontSpec(int size, boolean bold, boolean italic) {
		this.size = size;
		this.bold = bold;
		this.italic = italic;
	}

	public int getSize() {
		return size;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}
}
