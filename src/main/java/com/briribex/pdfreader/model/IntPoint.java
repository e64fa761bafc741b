package com.briribex.pdfreader.model;

/**
 * 2D point (integers).
 */
public class IntPoint {

	/**
	 * X-coordinate.
	 */
	public int x;

	/**
	 * Y-coordinate.
	 */
	public int y;

	/**
	 * Constructs a new 2D point with all of the values set to zero.
	 */
	public IntPoint() {
	}

	/**
	 * Constructs a new 2D point with given values.
	 * 
	 * @param x
	 *            the value to set for the X-coordinate.
	 * @param y
	 *            the value to set for the Y-coordinate.
	 */
	public IntPoint(int x, int y) {
		// Mutable, with no equals/hashCode, so two points with equal coordinates are different
		// keys in a HashMap.
		this.x = x;
		this.y = y;
	}
}
