/*
 * Stand-in for the Nokia UI API's DirectUtils (device API, not served by any registry). GameCanvas
 * ignores the result of getDirectGraphics, so the plain Graphics is handed back.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	public static Graphics getDirectGraphics(Graphics g) {
		return g;
	}
}
