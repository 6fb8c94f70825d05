/*
 * Draws strings with a bitmap font loaded from /bin/font.bin. Each string is rendered into an ARGB
 * pixel array, which is then copied onto a MIDP Graphics with drawRGB. loadFontData fills the
 * static code table and glyph bitmaps. draw measures the string, applies the anchor, sizes the
 * shared buffer through prepareBuffer and passes control to one of four fill routines chosen by
 * style, each ending in blit. Characters below 127 take half a cell and all others a full square
 * cell of charWidth pixels. The buffer, len and strWidth are static and set by draw before any
 * fill routine reads them, so every instance shares them.
 */
package sms;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	/**
	 * bytesPerRow is charWidth rounded up to whole bytes; for example, a 12-pixel font needs 2
	 * bytes per glyph row.
	 */
	public static byte charWidth, bytesPerRow;

	/**
	 * Character codes in file order; findGlyph binary-searches them, and position i selects glyph
	 * i in glyphData.
	 */
	private static short[] charCodes;

	/**
	 * One block of charWidth × bytesPerRow bytes per glyph, rows top to bottom, with the leftmost
	 * pixel of each byte in its high bit.
	 */
	private static byte[] glyphData;

	/**
	 * argb0 is the ink colour and argb1 the outline or background colour; prepareBuffer replaces
	 * both with opaque versions before each fill.
	 */
	private int argb0, argb1;

	private static int[] buffer;

	private static int len, strWidth;

	/**
	 * Only initialised here and private, so argb forces every colour opaque.
	 */
	private static boolean isARGB = false;

	/**
	 * One colour per glyph row for style 2, top row first; with 12 entries that style needs
	 * charWidth of at most 12.
	 */
	private static final int[] palette = { -4456704, -5570799, -6684894,
			-7798989, -8913084, -10027179, -11141274, -12255369, -13369464,
			-14483559, -15597654, -16711749 };

	public final int getForeColor() {
		return argb0;
	}

	public final void setForeColor(int a) {
		argb0 = a;
	}

	public final int getCharWidth() {
		return charWidth;
	}

	public final int measureText(String str) {
		return computeWidth(str);
	}

	public BitmapFont() {
		// buffer stays null until the first draw allocates it, so font data is read by every
		// construction before then.
		if (buffer == null) {
			loadFontData();
		}

		argb0 = 0xFF0000;
		argb1 = 0xFFFFFF;
	}

	public static final void loadFontData() {
		DataInputStream dis = null;

		try {
			dis = new DataInputStream("".getClass().getResourceAsStream(
					"/bin/font.bin"));

			// The file is read big-endian as one byte for the cell size, a short glyph count, that
			// many short codes, then each glyph's bitmap in the same order.
			charWidth = dis.readByte();
			bytesPerRow = (byte) (((charWidth - 1) >> 3) + 1);

			int numChars;

			charCodes = new short[numChars = dis.readShort()];

			for (int i = 0; i < numChars; i++) {
				charCodes[i] = dis.readShort();
			}

			glyphData = new byte[numChars
					* (charWidth * (((charWidth - 1) >> 3) + 1))];

			for (int i = 0; i < numChars; i++) {
				dis.readFully(glyphData, i * charWidth * bytesPerRow, charWidth * bytesPerRow);
			}
		} catch (Exception e) {
			// Any read error prints a message and returns, leaving whatever tables were filled so
			// far.
			System.out.println("字库初始化失败！");
			return;
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sums half a cell for codes below 127 and a full cell otherwise; with charWidth 12, "Ab" plus
	 * one ideograph gives 6 + 6 + 12 = 24.
	 */
	public static final short computeWidth(String str) {
		short w = 0;
		int i = str.length() - 1;
		for (; i >= 0; i--) {
			w += ((str.charAt(i) < 127) ? (charWidth >> 1) : charWidth);
		}

		return w;
	}

	/**
	 * Keeps only the RGB bits and sets alpha to FF, so even black (0) becomes 0xFF000000 and never
	 * matches the transparent zero.
	 */
	private final int argb(int argb) {
		if (isARGB) {
			return argb;
		}
		return 0xFF000000 | (argb & 0xFFFFFF);
	}

	private final void prepareBuffer(int len, int argb0, int argb1) {
		buffer = null;
		// The fresh array is zero-filled, and zero is transparent. drawOutlined's outline test relies
		// on that.
		buffer = new int[len];

		this.argb0 = argb(argb0);
		this.argb1 = argb(argb1);
	}

	/**
	 * Bits follow the Graphics anchor constants: HCENTER (1) shifts by half the width, RIGHT (8)
	 * by all of it; x 100, HCENTER, width 24 gives 88.
	 */
	private static final int xOffset(int align, int width) {
		if ((align & 0x1) != 0) {
			return (width >> 1);
		} else if ((align & 0x8) != 0) {
			return width;
		} else {
			return 0;
		}
	}

	/**
	 * VCENTER (2) and BASELINE (64) both lift by half a cell and BOTTOM (32) by a whole one, with
	 * charWidth as the cell height.
	 */
	private static final int yOffset(int align, int height) {
		if ((align & 0x2) != 0) {
			return (height >> 1);
		} else if ((align & 0x20) != 0) {
			return height;
		} else if ((align & 0x40) != 0) {
			return (height >> 1);
		} else {
			return 0;
		}
	}

	// 实际加载位图字符的方法
	// 根据传入的模式类型加载点阵信息，生成绘制需要的像素资料
	public final void draw(Graphics g, String str, int x, int y, int align,
			int color0, int color1, byte style) {
		// len and strWidth are stored statically because the fill routines read them instead of
		// taking parameters.
		len = str.length();
		if (len == 0) {
			return;
		}

		strWidth = computeWidth(str);

		x -= xOffset(align, strWidth);
		y -= yOffset(align, charWidth);

		// 根据不同的模式来绘制文字
		switch (style) {
		case 0:
			prepareBuffer(strWidth * charWidth, color0, -1);
			drawPlain(g, str, x, y);
			return;
		case 1:
			prepareBuffer(strWidth * (charWidth + 2), color0, color1);
			drawOutlined(g, str, x, y);
			return;
		case 2:
			prepareBuffer(strWidth * charWidth, -1, -1);
			drawPalette(g, str, x, y);
			return;
		case 3:
			prepareBuffer(strWidth * charWidth, color0, color1);
			drawTwoTone(g, str, x, y);
			return;
		}

	}

	// 二分法搜索unicode编码缓存
	// 加快编码的查找速度
	private static final int findGlyph(short target) {
		// charCodes must be sorted ascending as signed shorts, because characters from 0x8000 up
		// turn negative in the cast.
		int first = 0, last = charCodes.length - 1;
		int pos = -1;

		while (first <= last) {
			pos = (first + last) >> 1;

			if (charCodes[pos] == target) {
				return pos;
			} else if (charCodes[pos] > target) {
				last = pos - 1;
			} else if (charCodes[pos] < target) {
				first = pos + 1;
			}
		}
		// When no code matches, the index of the last probe is returned, and -1 only when
		// charCodes is empty.
		return pos;
	}

	private final void drawPlain(Graphics g, String text, int x, int y) {
		int loc = 0, width, charIndex;
		char c;

		for (int i = 0; i < len; i++) {
			charIndex = findGlyph((short) (c = text.charAt(i)));
			width = ((c < 127) ? (charWidth >> 1) : charWidth);

			for (int row = charWidth - 1; row >= 0; row--) {
				for (int col = width - 1; col >= 0; col--) {
					// Column col of a row is bit 7 - (col & 7) of byte col >> 3; col 9 reads byte
					// 1 with mask 64.
					if ((glyphData[(charIndex * (charWidth * bytesPerRow))
							+ (row * bytesPerRow) + (col >> 3)] & (128 >> (col & 7))) != 0) {
						// loc is the string column where this character's cell starts.
						buffer[(row * strWidth) + col + loc] = argb0;
					}
				}
			}

			loc += width;
		}

		blit(g, buffer, 0, strWidth, x, y, strWidth, charWidth);
	}

	private final void drawOutlined(Graphics g, String text, int x, int y) {
		// basePos begins one full row in, so the glyphs sit between a blank row above and below
		// that hold the top and bottom outline.
		int width, charIndex, pos, basePos = strWidth;
		char c;

		for (int i = 0; i < len; i++) {
			charIndex = findGlyph((short) (c = text.charAt(i)));
			width = ((c < 127) ? (charWidth >> 1) : charWidth);

			for (int row = charWidth - 1; row >= 0; row--) {
				for (int col = width - 1; col >= 0; col--) {
					if ((glyphData[(charIndex * (charWidth * bytesPerRow))
							+ (row * bytesPerRow) + (col >> 3)] & (128 >> (col & 7))) != 0) {
						pos = (row * strWidth) + col + basePos;
						// Ink is written unconditionally while outline only fills zero cells, so
						// ink may cover an earlier outline but outline never covers ink.
						buffer[pos] = argb0;

						// Side outlines stay inside this character's cell; the up and down writes
						// stay in the array because of the extra rows.
						if (col > 0 && buffer[pos - 1] == 0) {
							buffer[pos - 1] = argb1;
						}

						if (col < width - 1 && buffer[pos + 1] == 0) {
							buffer[pos + 1] = argb1;
						}

						if (buffer[pos - strWidth] == 0) {
							buffer[pos - strWidth] = argb1;
						}

						if (buffer[pos + strWidth] == 0) {
							buffer[pos + strWidth] = argb1;
						}
					}
				}
			}

			basePos += width;
		}

		// The height includes both outline rows, so the glyphs themselves appear one pixel below
		// y.
		blit(g, buffer, 0, strWidth, x, y, strWidth, charWidth + 2);
	}

	private static final void drawPalette(Graphics g, String text, int x, int y) {
		int loc = 0, width, charIndex;
		char c;

		for (int i = 0; i < len; i++) {
			charIndex = findGlyph((short) (c = text.charAt(i)));
			width = ((c < 127) ? (charWidth >> 1) : charWidth);

			for (int row = charWidth - 1; row >= 0; row--) {
				for (int col = width - 1; col >= 0; col--) {
					if ((glyphData[(charIndex * (charWidth * bytesPerRow))
							+ (row * bytesPerRow) + (col >> 3)] & (128 >> (col & 7))) != 0) {
						// Colour depends only on the glyph row, so every character gets the same
						// vertical colour run.
						buffer[(row * strWidth) + col + loc] = palette[row];
					}
				}
			}

			loc += width;
		}

		blit(g, buffer, 0, strWidth, x, y, strWidth, charWidth);
	}

	private final void drawTwoTone(Graphics g, String text, int x, int y) {
		int loc = 0, width, charIndex;
		char c;

		for (int i = 0; i < len; i++) {
			charIndex = findGlyph((short) (c = text.charAt(i)));
			width = ((c < 127) ? (charWidth >> 1) : charWidth);

			for (int row = charWidth - 1; row >= 0; row--) {
				for (int col = width - 1; col >= 0; col--) {
					if ((glyphData[(charIndex * (charWidth * bytesPerRow))
							+ (row * bytesPerRow) + (col >> 3)] & (128 >> (col & 7))) != 0) {
						buffer[(row * strWidth) + col + loc] = argb0;
					} else {
						// Unset bits get argb1, so the whole text box is opaque.
						buffer[(row * strWidth) + col + loc] = argb1;
					}
				}
			}

			loc += width;
		}

		blit(g, buffer, 0, strWidth, x, y, strWidth, charWidth);
	}

	private static final void blit(Graphics g, int[] data, int offset,
			int stride, int x, int y, int w, int h) {
		// processAlpha is true, so zero pixels stay transparent. The part outside the clip is cut
		// off here, since not every host clips drawRGB (MicroEmulator throws off the screen).
		int l = Math.max(x, g.getClipX()), t = Math.max(y, g.getClipY());
		// With x at -5, w at 24 and the clip at 0, l is 0, so drawing starts 5 columns into each
		// row and is 19 pixels wide.
		int r = Math.min(x + w, g.getClipX() + g.getClipWidth()), b = Math.min(y + h, g.getClipY() + g.getClipHeight());
		if (r > l && b > t) {
			g.drawRGB(data, offset + (t - y) * stride + l - x, stride, l, t, r - l, b - t, true);
		}
	}

	public final void drawWithColors(Graphics g, int style, String text, int x,
			int y, int normalColor, int maskColor, int align) {
		// The argument order differs from draw: style comes second and align last.
		argb0 = normalColor;
		argb1 = maskColor;
		draw(g, text, x, y, align, argb0, argb1, (byte) style);
	}
}
