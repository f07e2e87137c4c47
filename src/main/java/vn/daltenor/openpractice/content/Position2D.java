/*
 * A mutable pair of int coordinates; the no-argument constructor leaves both at 0, and either
 * coordinate can be changed later through its setter.
 */
package vn.daltenor.openpractice.content;

import java.io.Serializable;

/**
 * A point of a template page, in its units.
 */
public class Position2D implements Serializable {
	private static final long serialVersionUID = 1L;

	private int x;
	private int y;

	public Position2D() {
	}

	public Position2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
