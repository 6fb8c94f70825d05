package com.valvotia.ui;

/**
 * Screen rectangle of a UI element: top-left corner and size in pixels.
 */
public final class Rect {

	private short x;
	private short y;
	private short width;
	private short height;

	public Rect(int x, int y, int width, int height) {
		this.x		= (short) x;
		this.y		= (short) y;
		this.width	= (short) width;
		this.height	= (short) height;
	}

	public final short getX() {
		return x;
	}

	public final short getY() {
		return y;
	}

	public final short getWidth() {
		return width;
	}

	public final short getHeight() {
		return height;
	}

}
