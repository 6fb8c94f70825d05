package com.valvotia.ui;

import com.valvotia.font.BitmapFont;
import game.GameCanvas;
import game.key.KeyInput;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in the bounds of a form element, drawn over the element's model sequence (if any). The
 * text is one line or wrapped to the bounds width; '|' (as in the text files) or '\n' breaks a
 * line. Wrapped text can be split into pages or scroll upwards. See Panel for the element shorts.
 */
public class Label extends UiElement {

	/** Graphics anchor of the text; only its horizontal bits are used. */
	public int			anchor;
	/** Horizontal inset from both sides of the bounds. */
	public int			padding;
	/** Centres the text block vertically in the bounds. */
	public boolean		centered;
	public int			textColor;
	/** Selectable labels (menu items) are always drawn outlined. */
	public boolean		selectable;

	public int			currentPage;
	public int			pageCount;

	private short[]		data;
	private String		text = "";
	private byte		align;
	private boolean		multiline;
	private boolean		scrolling;
	/** Laid out lines; null until the font is there. */
	private String[]	lines;
	/** Offset of the text top below the bounds top while scrolling. */
	private int			scrollY;

	public Label(int form, int element) {
		data = Panel.init(this, form, element);

		anchor		= data[14] != 0 ? data[14] : Graphics.TOP | Graphics.HCENTER;
		centered	= (data[15] & 1) != 0;
		textColor	= ((data[6] & 0xff) << 16) | (data[7] & 0xffff);
		pageCount	= 1;
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
		layout();
	}

	/** 0 one line, 1 wrapped to the bounds width. */
	public final void setAlign(byte align) {
		this.align = align;
		layout();
	}

	/** Wrapped text shown a page at a time; update() turns the pages. */
	public final void setMultiline(boolean multiline) {
		this.multiline = multiline;
		if (multiline) align = 1;
		layout();
	}

	/** Wrapped text moving up 1 px each update(), starting below the bounds. */
	public final void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (scrolling) align = 1;
		scrollY = bounds.getHeight();
		layout();
	}

	private BitmapFont font() {
		return data[8] == 1 ? GameCanvas.bigFont : data[8] == 2 ? GameCanvas.smallFont : GameCanvas.font;
	}

	private int lineHeight(BitmapFont f) {
		return data[4] > 0 ? data[4] : f.cellSize + 2;
	}

	/** Lines that fit the bounds height, at least one. */
	private int pageLines(BitmapFont f) {
		int n = bounds.getHeight() / lineHeight(f);
		return n < 1 ? 1 : n;
	}

	/** Splits the text into lines and counts the pages. */
	private void layout() {
		BitmapFont f = font();
		lines = null;
		if (f == null) return;

		Vector v = new Vector();
		int max = bounds.getWidth() - 2 * padding;
		int start = 0;
		int len = text.length();

		while (start <= len) {
			int end = start;
			while (end < len && text.charAt(end) != '|' && text.charAt(end) != '\n') end++;

			if (align == 1) wrap(f, text.substring(start, end), max, v);
			else v.addElement(text.substring(start, end));
			start = end + 1;
		}
		lines = new String[v.size()];
		v.copyInto(lines);

		int per = pageLines(f);
		pageCount = multiline ? (lines.length + per - 1) / per : 1;
		if (pageCount < 1) pageCount = 1;
		if (currentPage >= pageCount) currentPage = pageCount - 1;
	}

	/** Adds the lines of one paragraph, broken at spaces where possible, else between characters. */
	private static void wrap(BitmapFont f, String s, int max, Vector out) {
		s = s.trim();
		do {
			int end = 1;
			while (end < s.length() && f.measureWidth(s.substring(0, end + 1)) <= max) end++;
			if (end > s.length()) end = s.length();

			if (end < s.length() && s.charAt(end) != ' ') {
				int space = s.lastIndexOf(' ', end);
				if (space > 0) end = space;
			}
			out.addElement(s.substring(0, end).trim());
			s = s.substring(end).trim();
		} while (s.length() > 0);
	}

	/**
	 * Multiline: up/left shows the previous page, down/right the next, true when the page changed.
	 * Scrolling: moves the text up a pixel. Otherwise does nothing.
	 */
	public final boolean update() {
		if (lines == null) layout();

		if (scrolling) {
			scrollY--;
			BitmapFont f = font();
			if (f != null && lines != null && scrollY + lines.length * lineHeight(f) < 0) scrollY = bounds.getHeight();
			return false;
		}
		if (multiline) {
			if (KeyInput.isPressed(1 | 4) && currentPage > 0) {
				currentPage--;
				return true;
			}
			if (KeyInput.isPressed(2 | 8) && currentPage < pageCount - 1) {
				currentPage++;
				return true;
			}
		}
		return false;
	}

	public final void paint(Graphics g) {
		if (!visible) return;

		Panel.drawModel(this, data, g, bounds.getX(), bounds.getY());

		if (lines == null) layout();
		BitmapFont f = font();
		if (f == null || lines == null) return;

		int lh = lineHeight(f);
		int first = 0;
		int count = lines.length;
		if (multiline) {
			first = currentPage * pageLines(f);
			count = Math.min(pageLines(f), count - first);
		}

		int h = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
		int x;
		if (h == Graphics.HCENTER) x = bounds.getX() + (bounds.getWidth() >> 1);
		else if (h == Graphics.RIGHT) x = bounds.getX() + bounds.getWidth() - padding;
		else {
			h = Graphics.LEFT;
			x = bounds.getX() + padding;
		}

		int y = bounds.getY();
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (scrolling) {
			// The text is clipped to the bounds, the caller's clip is restored below.
			y += scrollY;
			g.clipRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		} else if (centered) {
			y += (bounds.getHeight() - count * lh) / 2;
		}
		// Each line sits in the middle of its line height.
		y += (lh - f.cellSize) / 2;

		int mode = selectable ? 1 : data[13];
		for (int i = 0; i < count; i++) {
			f.drawStyled(g, mode, lines[first + i], x, y + i * lh, textColor, 0, h | Graphics.TOP);
		}
		if (scrolling) g.setClip(cx, cy, cw, ch);
	}

}
