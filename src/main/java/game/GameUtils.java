package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sms.TextDraw;

/**
 * Drawing, parsing and save helpers shared by the screens and the level code.
 */
public final class GameUtils implements GameService {

	/** Digit frames 0 to 9 of the small number strip. */
	public static Image[] smallNumbers;

	public static final void initImages() {
		if (smallNumbers == null) {
			Image strip = TextDraw.loadImage("smallnum");
			int w = strip.getWidth() / 10;
			smallNumbers = new Image[10];
			for (int i = 0; i < 10; i++) {
				smallNumbers[i] = Image.createImage(strip, i * w, 0, w, strip.getHeight(), 0);
			}
		}
	}

	/**
	 * Draws value with the digit images. Anchor 20 starts at x; with RIGHT (8) the last digit ends at
	 * x, and with BOTTOM (32) the digits end at y.
	 */
	public static final void drawNumber(Graphics g, Image[] digits, int value, int x, int y, int anchor) {
		String text = String.valueOf(value < 0 ? 0 : value);
		int w = digits[0].getWidth();
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * w;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= digits[0].getHeight();
		}
		for (int i = 0; i < text.length(); i++) {
			g.drawImage(digits[text.charAt(i) - '0'], x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Text in the colour with an outline in the border colour. */
	public static final void drawBorderedString(Graphics g, String text, int x, int y, int anchor, int color, int border) {
		GameCanvas.font.drawStyled(g, 1, text, x, y, color, border, anchor);
	}

	/** Draws text on a translucent bar across the screen; nothing while text is null. */
	public static final void drawHint(Graphics g, String text, int x, int y, int argb) {
		if (text == null) {
			return;
		}
		fillRect(g, x, y, 240 - x, GameCanvas.font.cellSize + 6, argb);
		drawBorderedString(g, text, 120, y + 3, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
	}

	/** Fills a rectangle with an ARGB colour; the alpha byte blends it over what is drawn. */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}

	public static final String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** True when the rects {left, top, right, bottom} share at least one point. */
	public static final boolean overlaps(short[] a, short[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	public static final void translate(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[1] += dy;
		rect[2] += dx;
		rect[3] += dy;
	}

	/** True when x, y lies in {left, top, right, bottom, id}, edges included. */
	public static final boolean inRect(int x, int y, int[] rect) {
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	/** Reads a big-endian signed number of width bytes (1, 2 or 4) at pos. */
	public static final int readInt(byte[] bytes, int pos, int width) {
		int value = bytes[pos];
		for (int i = 1; i < width; i++) {
			value = (value << 8) | (bytes[pos + i] & 0xff);
		}
		return value;
	}

	/** Every byte left in the stream, which available() may count short of. */
	public static final byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			all.write(b);
		}
		return all.toByteArray();
	}

	public static final void writeInts(int[] values, DataOutputStream out) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	public static final int[] readInts(DataInputStream in) throws IOException {
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	/** Writes the rows of a table; a null table is written as -1 rows. */
	public static final void save(int[][] table, DataOutputStream out) throws IOException {
		if (table == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(table.length);
		for (int i = 0; i < table.length; i++) {
			writeInts(table[i], out);
		}
	}

	public static final int[][] load(DataInputStream in) throws IOException {
		int rows = in.readInt();
		if (rows < 0) {
			return null;
		}
		int[][] table = new int[rows][];
		for (int i = 0; i < rows; i++) {
			table[i] = readInts(in);
		}
		return table;
	}
}
