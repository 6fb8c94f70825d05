/*
 * Renders text from a monochrome bitmap font resource into an ARGB pixel buffer and blits it with
 * Graphics.drawRGB. loadFont reads the character codes, the optional per-glyph widths and the
 * row-major glyph bitmaps, and measureText and the draw methods map each character to a glyph
 * through a binary search. drawText measures the line into the static lineWidth, shifts the
 * position by the anchor, allocates a zeroed buffer with initBuffer and hands off to one of four
 * mode renderers. Each renderer uses lineWidth as the buffer's row stride. lineWidth and the
 * instance color fields are rewritten on each draw, so their values carry over into later calls.
 */
package com.valvotia.font;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    /**
     * Set only by the per-glyph-width branch of loadFont; when true, measuring and drawing take
     * widths from charWidths instead of the half-cell or full-cell rule.
     */
    boolean variableWidth = false;
    /**
     * Glyph height in pixels, and also the width of full-width glyphs in fixed fonts; each glyph
     * bitmap is cellSize rows.
     */
    public byte cellSize;
    /**
     * Bytes in one bitmap row: one bit per pixel, rounded up to whole bytes.
     */
    public byte bytesPerRow;
    /**
     * Character codes in glyph order; findGlyphIndex binary-searches this array, so the resource
     * must list codes in ascending signed-short order.
     */
    private short[] charCodes;
    private short[] charWidths = null;
    /**
     * All glyph bitmaps back to back, cellSize*bytesPerRow bytes each; within a byte, the most
     * significant bit is the leftmost pixel.
     */
    private byte[] glyphBits;
    private int foregroundColor;
    private int backgroundColor;
    /**
     * Sized on each draw to lineWidth times the row count; entries left at 0 are fully transparent
     * when blitted.
     */
    private int[] pixelBuffer;
    /**
     * Length of the string being drawn, cached by drawText so the mode renderers can read it.
     */
    private int textLength;
    private boolean keepAlpha;
    /**
     * Static, so all instances share it: the width of the line last measured by drawText, and the
     * buffer stride the renderers index with, which is why drawText measures before it allocates
     * and renders.
     */
    private static int lineWidth;
    /**
     * Mode used by drawTextDefault; the constructor sets it to 0, plain.
     */
    private byte drawMode;
    /**
     * One color per glyph row, top row first, read by drawGradient; its 12 entries cover cells of
     * up to 12 rows.
     */
    private static final int[] gradientColors = new int[]{-4456704, -5570799, -6684894, -7798989, -8913084, -10027179, -11141274, -12255369, -13369464, -14483559, -15597654, -16711749};

    public final int getForegroundColor() {
        return this.foregroundColor;
    }

    public final void setForegroundColor(int color) {
        this.foregroundColor = color;
    }

    /**
     * Width of text.substring(start, start + length); e.g. start 2 and length 3 measure characters
     * 2 to 4.
     */
    public final int measureSubstringWidth(String text, int start, int length) {
        return this.measureText(text.substring(start, start + length));
    }

    public final int measureWidth(String text) {
        return this.measureText(text);
    }

    /**
     * Loads the glyph data, then defaults to plain mode with 0xFF0000 foreground and 0xFFFFFF
     * background; these lack alpha until toArgb converts them during a draw.
     */
    public BitmapFont(String path) {
        if (this.pixelBuffer == null) {
            this.loadFont(path);
        }

        this.drawMode = 0;
        this.foregroundColor = 16711680;
        this.backgroundColor = 16777215;
    }

    /**
     * Any read failure is caught and a message printed, keeping whichever arrays were already
     * built; the finally block closes the stream in both cases.
     */
    public final void loadFont(String path) {
        DataInputStream stream = null;

        try {
            byte header;
            short glyphCount;
            int index;
            // A first byte in 9..200 is the cell size of a fixed-width font; otherwise the font has per-glyph widths
            if ((header = (stream = new DataInputStream("".getClass().getResourceAsStream(path))).readByte()) <= 200 && header >= 9) {
                this.cellSize = header;
                // e.g. cellSize 12 gives (11 >> 3) + 1 = 2 bytes per row, and cellSize 8 gives 1.
                this.bytesPerRow = (byte)((this.cellSize - 1 >> 3) + 1);
                this.charCodes = new short[glyphCount = stream.readShort()];

                for(index = 0; index < glyphCount; ++index) {
                    this.charCodes[index] = stream.readShort();
                }

                // One block per glyph: e.g. 100 glyphs in a 12-pixel cell take 100 * 12 * 2 = 2400
                // bytes.
                this.glyphBits = new byte[glyphCount * (this.cellSize * ((this.cellSize - 1 >> 3) + 1))];

                for(index = 0; index < glyphCount; ++index) {
                    // Fixed-width layout: all codes first, then every bitmap back to back at its
                    // block offset.
                    stream.readFully(this.glyphBits, index * this.cellSize * this.bytesPerRow, this.cellSize * this.bytesPerRow);
                }
            } else {
                // Variable layout: the first byte only selects this branch; then come the real
                // cell size, the count, all codes, and for each glyph its width short followed by
                // its bitmap.
                this.variableWidth = true;
                this.cellSize = stream.readByte();
                this.bytesPerRow = (byte)((this.cellSize - 1 >> 3) + 1);
                this.charWidths = new short[glyphCount = stream.readShort()];
                this.charCodes = new short[glyphCount];

                index = 0;

                while(true) {
                    if (index >= glyphCount) {
                        int totalBytes = glyphCount * (this.cellSize * ((this.cellSize - 1 >> 3) + 1));
                        this.glyphBits = new byte[totalBytes];
                        int widthIndex = 0;
                        int byteIndex = 0;

                        // Each glyph: its width followed by its bitmap rows
                        for(int glyph = 0; glyph < glyphCount; ++glyph) {
                            this.charWidths[widthIndex++] = stream.readShort();

                            // totalBytes / glyphCount equals cellSize * bytesPerRow; with zero
                            // glyphs the outer loop never runs, so this division is never
                            // evaluated.
                            for(int b = 0; b < totalBytes / glyphCount; ++b) {
                                this.glyphBits[byteIndex++] = stream.readByte();
                            }
                        }
                        break;
                    }

                    this.charCodes[index] = stream.readShort();
                    ++index;
                }
            }
        } catch (Exception e) {
            System.out.println("字库初始化失败！");
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                // A missing resource leaves the stream wrapped around null, whose close throws
                // NullPointerException.
                e.printStackTrace();
            }

        }
    }

    /**
     * Sums widths from right to left into a short, which wraps past 32767. Fixed example with
     * cellSize 12: "A" adds (12 >> 1) + 1 = 7 and a character at or above 127 adds 12, so "A"
     * followed by one such character measures 19.
     */
    public final short measureText(String text) {
        short width = 0;

        for(int i = text.length() - 1; i >= 0; --i) {
            if (!this.variableWidth) {
                // ASCII characters take half a cell plus one pixel
                if (text.charAt(i) < 127) {
                    width = (short)((short)(width + (this.cellSize >> 1)) + 1);
                } else {
                    width += this.cellSize;
                }
            } else {
                // The char is cast to short for the lookup, so codes above 32767 compare as
                // negative values, the same form in which charCodes holds them.
                width += this.charWidths[this.findGlyphIndex((short)text.charAt(i))];
            }
        }

        return width;
    }

    /**
     * Unless keepAlpha is set, alpha is forced to 0xFF and the RGB bits kept; e.g. -1 stays -1,
     * opaque white.
     */
    private int toArgb(int color) {
        return this.keepAlpha ? color : -16777216 | color & 16777215;
    }

    /**
     * Allocates a fresh zero-filled buffer on each draw and overwrites the instance color fields
     * with their converted forms, so later drawTextDefault calls reuse those converted colors.
     */
    private final void initBuffer(int size, int foreground, int background) {
        this.pixelBuffer = null;
        this.pixelBuffer = new int[size];
        this.foregroundColor = this.toArgb(foreground);
        this.backgroundColor = this.toArgb(background);
    }

    /**
     * Anchor bit 1 (Graphics.HCENTER) shifts by half the width, bit 8 (RIGHT) by the whole width,
     * and anything else by nothing; e.g. width 40 centered moves x 20 pixels left.
     */
    private static final int horizontalOffset(int anchor, int width) {
        if ((anchor & 1) != 0) {
            width >>= 1;
        } else if ((anchor & 8) != 0) {
            width *= 1;
        } else {
            width = 0;
        }

        return width;
    }

    /**
     * Bit 2 (VCENTER) and bit 64 (BASELINE) shift by half the height, bit 32 (BOTTOM) by the whole
     * height; otherwise y is the top edge.
     */
    private static final int verticalOffset(int anchor, int height) {
        if ((anchor & 2) != 0) {
            height >>= 1;
        } else if ((anchor & 32) != 0) {
            height *= 1;
        } else if ((anchor & 64) != 0) {
            height >>= 1;
        } else {
            height = 0;
        }

        return height;
    }

    // Modes: 0 plain, 1 outlined, 2 vertical gradient, 3 opaque background
    public final void drawText(Graphics graphics, String text, int x, int y, int anchor, int foreground, int background, byte mode) {
        try {
            // Empty text returns before measuring, so no buffer is allocated and nothing is drawn.
            if ((this.textLength = text.length()) == 0) {
                return;
            }

            // lineWidth must be set here, before initBuffer sizes the buffer and the renderer
            // indexes rows by it.
            lineWidth = this.measureText(text);
            x -= horizontalOffset(anchor, lineWidth);
            // Outlined text is two rows taller than the cell.
            y -= verticalOffset(anchor, mode == 1 ? this.cellSize + 2 : this.cellSize);
            // Any other mode value computes the offsets but draws nothing.
            switch(mode) {
                case 0:
                    // Plain rendering never writes the background, so -1 is passed in its place.
                    this.initBuffer(lineWidth * this.cellSize, foreground, -1);
                    this.drawPlain(graphics, text, x, y);
                    break;
                case 1:
                    this.initBuffer(lineWidth * (this.cellSize + 2), foreground, background);
                    this.drawOutlined(graphics, text, x, y);
                    break;
                case 2:
                    // The gradient takes its colors from gradientColors, so both stored colors
                    // become opaque white (-1).
                    this.initBuffer(lineWidth * this.cellSize, -1, -1);
                    this.drawGradient(graphics, text, x, y);
                    break;
                case 3:
                    this.initBuffer(lineWidth * this.cellSize, foreground, background);
                    this.drawOpaque(graphics, text, x, y);
            }
        } catch (Exception e) {
            // Exceptions from measuring or allocation are printed and swallowed; nothing is drawn.
            e.printStackTrace();
        }

    }

    // Binary search over the sorted character codes; returns the last probed index when the code is absent
    private final int findGlyphIndex(short code) {
        int low = 0;
        int high = this.charCodes.length - 1;
        int mid = -1;

        while (low <= high) {
            mid = low + high >> 1;
            if (this.charCodes[mid] == code) {
                return mid;
            }

            if (this.charCodes[mid] > code) {
                high = mid - 1;
                continue;
            }

            if (this.charCodes[mid] < code) {
                low = mid + 1;
            }
        }

        // Example: for codes {65, 66, 68}, a search for 67 probes index 1, then index 2, and
        // returns 2, so the missing character draws as glyph 68; an empty table returns -1.
        return mid;
    }

    /**
     * Writes only the set bits, in the foreground color; unset pixels stay 0 and come out
     * transparent. Glyph widths match measureText, so the running offset ends at lineWidth.
     */
    private final void drawPlain(Graphics graphics, String text, int x, int y) {
        try {
            int offset = 0;

            for(int i = 0; i < this.textLength; ++i) {
                char ch;
                int glyph = this.findGlyphIndex((short)(ch = text.charAt(i)));
                int glyphWidth;
                if (this.variableWidth) {
                    glyphWidth = this.charWidths[glyph];
                } else if (ch < 127) {
                    glyphWidth = this.cellSize >> 1;
                    ++glyphWidth;
                } else {
                    glyphWidth = this.cellSize;
                }

                for(int row = this.cellSize - 1; row >= 0; --row) {
                    for(int col = glyphWidth - 1; col >= 0; --col) {
                        // Bit address: the glyph's block, then its row, then byte col >> 3, with
                        // mask 128 >> (col & 7); e.g. col 10 reads byte 1 with mask 32.
                        int bitIndex = glyph * (this.cellSize * this.bytesPerRow) + row * this.bytesPerRow + (col >> 3);
                        if ((this.glyphBits[bitIndex] & 128 >> (col & 7)) != 0) {
                            // Buffer index: the glyph's column, plus row times the line stride,
                            // plus the glyph's starting column in the line.
                            this.pixelBuffer[col + row * lineWidth + offset] = this.foregroundColor;
                        }
                    }
                }

                offset += glyphWidth;
            }

            blitRgb(graphics, this.pixelBuffer, 0, lineWidth, x, y, lineWidth, this.cellSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders into a buffer two rows taller than the cell and surrounds each set pixel with
     * background color on its four sides.
     */
    private final void drawOutlined(Graphics graphics, String text, int x, int y) {
        try {
            int offset = 0;
            // Start one row down to leave room for the outline above
            int position = lineWidth + offset;

            for(int i = 0; i < this.textLength; ++i) {
                char ch;
                int glyph = this.findGlyphIndex((short)(ch = text.charAt(i)));
                int glyphWidth;
                if (this.variableWidth) {
                    glyphWidth = this.charWidths[glyph];
                } else if (ch < 127) {
                    glyphWidth = this.cellSize >> 1;
                    ++glyphWidth;
                } else {
                    glyphWidth = this.cellSize;
                }

                for(int row = this.cellSize - 1; row >= 0; --row) {
                    for(int col = glyphWidth - 1; col >= 0; --col) {
                        int bitIndex = glyph * (this.cellSize * this.bytesPerRow) + row * this.bytesPerRow + (col >> 3);
                        if ((this.glyphBits[bitIndex] & 128 >> (col & 7)) != 0) {
                            int pixel = col + row * lineWidth + position;
                            // Foreground is written unconditionally, so a glyph pixel replaces any
                            // outline color that a neighbouring pixel placed there earlier.
                            this.pixelBuffer[pixel] = this.foregroundColor;
                            // Horizontal neighbours are outlined only within the glyph's own
                            // columns, and only where the buffer is still empty, so outlines never
                            // cover foreground.
                            if (col > 0 && this.pixelBuffer[pixel - 1] == 0) {
                                this.pixelBuffer[pixel - 1] = this.backgroundColor;
                            }

                            if (col < glyphWidth - 1 && this.pixelBuffer[pixel + 1] == 0) {
                                this.pixelBuffer[pixel + 1] = this.backgroundColor;
                            }

                            // The vertical neighbours always lie inside the buffer, because the
                            // glyph rows sit between the extra top and bottom rows.
                            if (this.pixelBuffer[pixel - lineWidth] == 0) {
                                this.pixelBuffer[pixel - lineWidth] = this.backgroundColor;
                            }

                            if (this.pixelBuffer[pixel + lineWidth] == 0) {
                                this.pixelBuffer[pixel + lineWidth] = this.backgroundColor;
                            }
                        }
                    }
                }

                position += glyphWidth;
            }

            blitRgb(graphics, this.pixelBuffer, 0, lineWidth, x, y, lineWidth, this.cellSize + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same layout as drawPlain, but each set pixel takes its row's color from gradientColors and
     * ignores the stored colors.
     */
    private final void drawGradient(Graphics graphics, String text, int x, int y) {
        try {
            int offset = 0;

            for(int i = 0; i < this.textLength; ++i) {
                char ch;
                int glyph = this.findGlyphIndex((short)(ch = text.charAt(i)));
                int glyphWidth;
                if (this.variableWidth) {
                    glyphWidth = this.charWidths[glyph];
                } else if (ch < 127) {
                    glyphWidth = this.cellSize >> 1;
                    ++glyphWidth;
                } else {
                    glyphWidth = this.cellSize;
                }

                for(int row = this.cellSize - 1; row >= 0; --row) {
                    for(int col = glyphWidth - 1; col >= 0; --col) {
                        int bitIndex = glyph * (this.cellSize * this.bytesPerRow) + row * this.bytesPerRow + (col >> 3);
                        if ((this.glyphBits[bitIndex] & 128 >> (col & 7)) != 0) {
                            // row indexes the table directly; in a cell taller than 12 rows this
                            // throws, and the catch prints the exception without drawing the line.
                            this.pixelBuffer[col + row * lineWidth + offset] = gradientColors[row];
                        }
                    }
                }

                offset += glyphWidth;
            }

            blitRgb(graphics, this.pixelBuffer, 0, lineWidth, x, y, lineWidth, this.cellSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every pixel of each glyph cell, foreground where a bit is set and background
     * elsewhere, so the line comes out as an opaque box.
     */
    private final void drawOpaque(Graphics graphics, String text, int x, int y) {
        try {
            int offset = 0;

            for(int i = 0; i < this.textLength; ++i) {
                char ch;
                int glyph = this.findGlyphIndex((short)(ch = text.charAt(i)));
                int glyphWidth;
                if (this.variableWidth) {
                    glyphWidth = this.charWidths[glyph];
                } else if (ch < 127) {
                    glyphWidth = this.cellSize >> 1;
                    ++glyphWidth;
                } else {
                    glyphWidth = this.cellSize;
                }

                for(int row = this.cellSize - 1; row >= 0; --row) {
                    for(int col = glyphWidth - 1; col >= 0; --col) {
                        int bitIndex = glyph * (this.cellSize * this.bytesPerRow) + row * this.bytesPerRow + (col >> 3);
                        if ((this.glyphBits[bitIndex] & 128 >> (col & 7)) != 0) {
                            this.pixelBuffer[col + row * lineWidth + offset] = this.foregroundColor;
                        } else {
                            this.pixelBuffer[col + row * lineWidth + offset] = this.backgroundColor;
                        }
                    }
                }

                offset += glyphWidth;
            }

            blitRgb(graphics, this.pixelBuffer, 0, lineWidth, x, y, lineWidth, this.cellSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * processAlpha is true, so buffer entries of 0 (alpha 0) leave the destination unchanged.
     */
    private static final void blitRgb(Graphics graphics, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
        try {
            graphics.drawRGB(rgb, offset, scanLength, x, y, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws with the stored colors and drawMode, which earlier drawStyled or drawText calls may
     * have replaced.
     */
    public final void drawTextDefault(Graphics graphics, String text, int x, int y, int anchor) {
        this.drawText(graphics, text, x, y, anchor, this.foregroundColor, this.backgroundColor, this.drawMode);
    }

    /**
     * Stores the colors before drawing; initBuffer then replaces them with their converted forms,
     * which later drawTextDefault calls inherit.
     */
    public final void drawStyled(Graphics graphics, int mode, String text, int x, int y, int foreground, int background, int anchor) {
        this.foregroundColor = foreground;
        this.backgroundColor = background;
        this.drawText(graphics, text, x, y, anchor, this.foregroundColor, this.backgroundColor, (byte)mode);
    }
}
