/*
 * Slices per-language letter strip images into one image per glyph in three sizes and records
 * glyph cell sizes for layout, while text drawing goes through the canvas's bitmap fonts.
 * loadImages reads LanguageScreen.selectedLanguage to pick the glyph count and the strip
 * resources, then cuts each strip from left to right into glyphCount images of equal width. Each
 * size is built only while its array is null, so later calls keep the first language's images even
 * though glyphCount is updated on every call.
 */
package com.valvotia.font;

import game.GameCanvas;
import sms.TextDraw;
import game.screen.LanguageScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontAtlas {
    private static Image[] bigImages;
    private static Image[] mediumImages;
    private static Image[] smallImages;
    /**
     * Letters per strip; starts at 26, and loadImages resets it from the language before slicing.
     */
    private static int glyphCount = 26;
    private static int bigGlyphWidth;
    private static int bigGlyphHeight;
    private static int smallGlyphWidth;
    private static int smallGlyphHeight;

    /**
     * Size 1 selects the small cell and any other value the big one; medium glyphs have no stored
     * size.
     */
    public static final int getGlyphWidth(byte size) {
        return size == 1 ? smallGlyphWidth : bigGlyphWidth;
    }

    public static final int getGlyphHeight(byte size) {
        return size == 1 ? smallGlyphHeight : bigGlyphHeight;
    }

    /**
     * Sizes are zero until this runs. A language outside 0..4 keeps the previous glyphCount and
     * leaves image null, so getWidth throws NullPointerException.
     */
    public static final void loadImages() {
        Image image;
        int glyphWidth;
        int glyphHeight;
        // Alphabet length depends on the selected language
        switch (LanguageScreen.selectedLanguage) {
            case 0:
                glyphCount = 26;
                break;
            case 1:
                glyphCount = 37;
                break;
            case 2:
                glyphCount = 37;
                break;
            case 3:
                glyphCount = 30;
                break;
            case 4:
                glyphCount = 40;
        }

        if (bigImages == null) {
            bigImages = new Image[glyphCount];
            image = null;
            switch (LanguageScreen.selectedLanguage) {
                case 0:
                    image = TextDraw.loadImage("bigabc");
                    break;
                case 1:
                    image = TextDraw.loadImage("bigabc_it");
                    break;
                case 2:
                    image = TextDraw.loadImage("bigabc_it");
                    break;
                case 3:
                    image = TextDraw.loadImage("bigabc_ger");
                    break;
                case 4:
                    image = TextDraw.loadImage("bigabc_sp");
            }

            // The strip width is divided evenly: e.g. a 260-pixel strip of 26 letters gives
            // 10-pixel glyphs, and any remainder pixels at the right are never sliced.
            bigGlyphWidth = glyphWidth = image.getWidth() / glyphCount;
            bigGlyphHeight = glyphHeight = image.getHeight();

            for(int index = 0; index < glyphCount; ++index) {
                // Glyph n is the region starting at x = n * glyphWidth, spanning the full strip
                // height, with no transform.
                bigImages[index] = Image.createImage(image, glyphWidth * index, 0, glyphWidth, glyphHeight, 0);
            }
        }

        if (mediumImages == null) {
            mediumImages = new Image[glyphCount];
            image = null;
            switch (LanguageScreen.selectedLanguage) {
                case 0:
                    image = TextDraw.loadImage("big_abc");
                    break;
                case 1:
                    image = TextDraw.loadImage("abc_it");
                    break;
                case 2:
                    image = TextDraw.loadImage("abc_it");
                    break;
                case 3:
                    image = TextDraw.loadImage("abc_ger");
                    break;
                case 4:
                    image = TextDraw.loadImage("abc_sp");
            }

            // The medium cell size goes only into locals; no field keeps it.
            glyphWidth = image.getWidth() / glyphCount;
            glyphHeight = image.getHeight();

            for(int index = 0; index < glyphCount; ++index) {
                mediumImages[index] = Image.createImage(image, glyphWidth * index, 0, glyphWidth, glyphHeight, 0);
            }
        }

        if (smallImages == null) {
            smallImages = new Image[glyphCount];
            image = null;
            switch (LanguageScreen.selectedLanguage) {
                case 0:
                    image = TextDraw.loadImage("small_abc");
                    break;
                case 1:
                    image = TextDraw.loadImage("small_abc_it");
                    break;
                case 2:
                    image = TextDraw.loadImage("small_abc_it");
                    break;
                case 3:
                    image = TextDraw.loadImage("small_abc_ger");
                    break;
                case 4:
                    image = TextDraw.loadImage("small_abc_sp");
            }

            // Reported width includes one pixel of spacing; slices use the raw width
            glyphWidth = image.getWidth() / glyphCount;
            smallGlyphWidth = glyphWidth + 1;
            smallGlyphHeight = glyphHeight = image.getHeight();

            for(int index = 0; index < glyphCount; ++index) {
                smallImages[index] = Image.createImage(image, glyphWidth * index, 0, glyphWidth, glyphHeight, 0);
            }
        }

    }

    /**
     * Ignores the sliced images: size 0 draws with the big bitmap font and any other size with the
     * small one, in plain mode with the fixed color 16769792. Anchor 3 sets bits 1 and 2,
     * centering the text on (x, y) both horizontally and vertically.
     */
    public static final void drawText(String text, byte size, int x, int y, Graphics graphics) {
        if (size == 0) {
            GameCanvas.bigFont.drawStyled(graphics, 0, text, x, y, 16769792, -1, 3);
        } else {
            GameCanvas.smallFont.drawStyled(graphics, 0, text, x, y, 16769792, -1, 3);
        }

    }
}
