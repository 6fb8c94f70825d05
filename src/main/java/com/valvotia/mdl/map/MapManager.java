package com.valvotia.mdl.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the current map renderer at the camera offset.
 */
public final class MapManager {

	private static MapManager instance;

	public MapRenderer renderer;

	public static final void init() {
		instance = new MapManager();
		instance.renderer = MapRenderer.getInstance();
	}

	public static final MapManager getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/** Prepares the view; rebuild true redraws the prerendered map. */
	public final void setView(int x, int y, boolean rebuild) {
		if (renderer == null) {
			return;
		}
		if (rebuild) {
			MapRenderer.cache = null;
		}
		renderer.prerender();
	}

	/** Draws the map part at camera offset x, y to screen 0,0. */
	public final void render(Graphics g, int x, int y) {
		Image img = renderer == null ? null : renderer.prerender();
		if (img != null) {
			g.drawImage(img, -x, -y, Graphics.TOP | Graphics.LEFT);
		}
	}

}
