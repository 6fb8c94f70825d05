/*
 * Holds screen size, halves for centring, system font metrics, and an optional BitmapFont that
 * TextDraw uses instead of the system font when present.
 */
package sms;

import javax.microedition.lcdui.Font;

public final class Screen {
	/**
	 * Face, style and size 0, 0, 8 are system, plain, small.
	 */
	public static final Font font = Font.getFont(0, 0, 8);

	public static int screenWidth, screenHeight, halfWidth, halfHeight;

	/**
	 * Line spacing for TextDraw.drawLines, one pixel less than the small font height.
	 */
	public static final int lineHeight = font.getHeight() - 1;

	private static final int baseline;

	public static BitmapFont fontRenderer = null; // 字体引擎,用于处理字体

	static {
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
		font.stringWidth("宽");
		baseline = font.getBaselinePosition();
	}

	/**
	 * Sets the dimensions of the viewport.
	 */
	private static void setSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		halfWidth = (width >> 1);
		halfHeight = (height >> 1);
	}

	private static void initFontRenderer() {
		fontRenderer = new BitmapFont();
	}

	public static final void setScreen(int width, int height, boolean enableFont) {
		setSize(width, height);
		if (enableFont) {
			initFontRenderer();
		} else {
			// With fontRenderer null, TextDraw falls back to the system font.
			fontRenderer = null;
		}
	}
}
