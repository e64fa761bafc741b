package com.briribex.pdfreader.model;

/**
 * 2D size (integers).
 */
public class IntSize {

	/**
	 * Width.
	 */
	public int width;
	
	/**
	 * Height.
	 */
	public int height;

	/**
	 * Constructs a new 2D size with specified width and height.
	 * 
	 * @param width
	 *            the value to set for the width.
	 * @param height
	 *            the value to set for the height.
	 */
	public IntSize(int width, int height) {
		// No checks are made, so zero or negative sizes are stored as given.
		this.width = width;
		this.height = height;
	}
}
