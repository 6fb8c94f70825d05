package com.valvotia.mdl.map;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of the current stage (16-px tiles), drawn as one flat colour per tile value.
 */
public final class MapRenderer {

	private static MapRenderer instance;

	/** The whole map prerendered; rebuilt when null. */
	public static Image cache;

	public int width;
	public int height;
	public byte[] tiles;
	public int pixelWidth;
	public int pixelHeight;

	/** Colours by tile value: path, blocked, start, end; anything else is buildable ground. */
	private static final int[] PALETTE = { 0xc8a870, 0x505860, 0xe0c080, 0xa04030 };
	private static final int GROUND = 0x4c8c3c;

	public static final MapRenderer getInstance() {
		if (instance == null) {
			instance = new MapRenderer();
		}
		return instance;
	}

	/** Reads map number stage of the file. */
	public final void load(int stage, String file) {
		DataInputStream in = null;
		try {
			in = new DataInputStream("".getClass().getResourceAsStream(file));
			in.readShort();
			for (int i = 0; i < stage; i++) {
				in.skipBytes(in.readShort() * in.readShort());
			}
			width = in.readShort();
			height = in.readShort();
			tiles = new byte[width * height];
			in.readFully(tiles);
			pixelWidth = width * 16;
			pixelHeight = height * 16;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
		cache = null;
	}

	/** Drops the prerendered map; flag true also drops the tiles. */
	public final void clear(boolean flag) {
		cache = null;
		if (flag) {
			tiles = null;
			width = height = pixelWidth = pixelHeight = 0;
		}
	}

	/** The prerendered map, built when missing; null without tiles. */
	final Image prerender() {
		if (cache == null && tiles != null && width > 0 && height > 0) {
			Image img = Image.createImage(pixelWidth, pixelHeight);
			Graphics g = img.getGraphics();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int v = tiles[y * width + x];
					g.setColor(v >= 0 && v < PALETTE.length ? PALETTE[v] : GROUND);
					g.fillRect(x * 16, y * 16, 16, 16);
				}
			}
			cache = img;
		}
		return cache;
	}

}
