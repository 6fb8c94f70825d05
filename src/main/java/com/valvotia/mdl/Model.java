package com.valvotia.mdl;

import com.valvotia.mdl.ani.AnimationCache;

/**
 * One animation model: its sequences and the sheets their frames draw from.
 */
public final class Model {

	/** Per sequence: 1 loops, 0 plays once and holds the last frame. */
	public byte[] loops;
	/** Per sequence: 16 shorts per frame (image, sx, sy, w, h, dx, dy, duration, 8 bounds). */
	public short[][] frames;
	/** Sheets by image-table index; only the ones this model uses are set. */
	public AnimationCache[] sheets;

	/** Drops the data; the sheets stay owned by their cache table. */
	public final void free() {
		loops = null;
		frames = null;
		sheets = null;
	}

}
