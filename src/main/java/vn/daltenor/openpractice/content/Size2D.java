/*
 * A mutable pair of int dimensions; the empty constructor leaves both at 0, and the setters accept
 * any value, including negative ones, without checking.
 */
package vn.daltenor.openpractice.content;

import java.io.Serializable;

/**
 * A width and a height, in template units or in pixels.
 */
public class Size2D implements Serializable {
	private static final long serialVersionUID = 1L;

	private int width;
	private int height;

	public Size2D() {
	}

	public Size2D(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
