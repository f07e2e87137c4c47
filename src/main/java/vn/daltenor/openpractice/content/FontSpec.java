/*
 * An immutable value fixed at construction: a size and two style flags, read through getters and
 * never changed afterwards.
 */
package vn.daltenor.openpractice.content;

import java.io.Serializable;

/**
 * The font of a macro's text: its size in pixels and its style.
 */
public class FontSpec implements Serializable {
	private static final long serialVersionUID = 1L;

	private int size;
	private boolean bold;
	private boolean italic;

	/**
	 * Stores the size as given; no range is checked, so a zero or negative size is kept unchanged.
	 */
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
