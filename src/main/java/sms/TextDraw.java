/*
 * Draws single or multiple lines of text, wraps text to a width, and loads images from /bin/. Each
 * call uses Screen.fontRenderer when it is set and the small system font otherwise.
 */
package sms;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDraw {
	static {
		new Vector(1);
	}

	public static final void drawText(Graphics g, String str, int x, int y,
			int anchor, int color, int shadow) {
		if(Screen.fontRenderer!=null)
		{
			// The bitmap path always uses outlined style 1 with shadow as the outline colour, so
			// -1 becomes opaque white rather than no outline.
			int backColor = Screen.fontRenderer.getForeColor();
			Screen.fontRenderer.setForeColor(color);
			Screen.fontRenderer.drawWithColors(g, 1, str, x, y, color, shadow,
					anchor);
			Screen.fontRenderer.setForeColor(backColor);
		}
		else
		{
		// Centring on x == -1 applies only to the system-font path.
		if (x == -1) {
			x = (Screen.screenWidth - Screen.font.stringWidth(str)) / 2;
		}
		g.setFont(Screen.font);
		// A negative shadow skips the four one-pixel offset copies drawn beneath the text.
		if (shadow >= 0) {
			g.setColor(shadow);
			g.drawString(str, x + 1, y, anchor);
			g.drawString(str, x - 1, y, anchor);
			g.drawString(str, x, y + 1, anchor);
			g.drawString(str, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(str, x, y, anchor);
		}
	}

	public static final String[] wrapText(String text, Font font, int width) // 以宽度为基准进行换行处理
	{
		Vector w = new Vector(10, 5);
		int index;

		StringBuffer result = new StringBuffer();
		char c;
		int total = text.length();
		int start = 0;
		for (index = 0; index < total; ++index) {
			// A '|' ends the current line without being kept, so "||" yields an empty line.
			if ((c = text.charAt(index)) == '|') {
				w.addElement(result.toString());

				result.delete(0, result.length());
				continue;
			}

			int lineWidth;
			int nextWidth = 0;

			if (Screen.fontRenderer == null) {
				lineWidth = font.stringWidth(result.toString());
				nextWidth = font.charWidth(c);
			} else {
				lineWidth = Screen.fontRenderer.measureText(result.toString());
				// The bitmap path assumes a full cell for the next character even when it would
				// draw at half width.
				nextWidth = Screen.fontRenderer.getCharWidth();
			}

			// With width 24 and charWidth 12, three ideographs give lines of two and one, since 12
			// + 12 does not exceed 24 but 24 + 12 does.
			if (lineWidth + nextWidth > width) {
				w.addElement(result.toString());
				result.delete(0, result.length());
			}
			result.append(c);
		}
		if ((index == total) && (result.length() > 0)) {
			w.addElement(result.toString());
		}
		if ((total = w.size()) > 0) {
			String[] lines = new String[total];
			for (int i = 0; i < total; i++) {
				lines[i] = (String) w.elementAt(i);
			}
			return lines;
		}
		// Text that yields no lines returns null instead of an empty array.
		return null;
	}

	public static final void drawLines(Graphics g, String[] lines, int x, int y,
			int color, int shadow, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			// Spacing always comes from the system font's lineHeight, even when the bitmap font
			// draws.
			drawText(g, lines[i], x, y + i * Screen.lineHeight, anchor, color,
					shadow);
		}
	}

	public static final Image loadImage(String fileName) {
		Image image = null;

		try {
			image = Image.createImage("/bin/" + fileName + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if the PNG cannot be loaded.
		return image;
	}
}
