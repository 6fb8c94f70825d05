package com.valvotia.mdl.ani;

import com.valvotia.mdl.Model;
import game.Camera;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays one sequence of a model at a world position. State bit 4 means the sequence finished
 * (a once-sequence holds its last frame, a loop sequence has wrapped at least once).
 */
public final class AnimationPlayer {

	public int sequence;
	public int frame;
	/** Current frame's body box l,t,r,b then attack box l,t,r,b, relative to the anchor. */
	public short[] bounds = new short[8];

	private Model model;
	private int posX;
	private int posY;
	private int tick;
	private int state;
	private int speed;
	private int direction = 1;

	public AnimationPlayer(Model model) {
		this.model = model;
		syncBounds();
	}

	public AnimationPlayer(Model model, int x, int y) {
		this(model);
		setPosition(x, y);
	}

	public AnimationPlayer(Model model, int x, int y, int seq) {
		this(model, x, y);
		setSequence(seq);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/** Starts the sequence from its first frame, even when it is already playing. */
	public final void setSequence(int seq) {
		sequence = seq;
		frame = 0;
		tick = 0;
		state &= ~4;
		syncBounds();
	}

	/** n > 0: every frame lasts n ticks. */
	public final void setSpeed(int n) {
		speed = n > 0 ? n : 0;
	}

	/** Mode 8 plays at the durations of the data. */
	public final void setMode(int m) {
		if (m == 8) {
			speed = 0;
		}
	}

	/** -1 draws mirrored around the anchor. */
	public final void setDirection(int d) {
		direction = d < 0 ? -1 : 1;
		syncBounds();
	}

	public final boolean hasState(int bits) {
		return (state & bits) == bits;
	}

	public final void resetState(int bits) {
		state &= ~bits;
	}

	/** Ticks elapsed in the current frame. */
	public final int frameTime() {
		return tick;
	}

	public final boolean isLastFrame(int seq, int f) {
		short[] data = frames(seq);
		return data != null && f == data.length / 16 - 1;
	}

	/** Advances one tick. A missing sequence counts as finished. */
	public final void update() {
		int at = current();
		if (at < 0) {
			state |= 4;
			return;
		}
		short[] data = model.frames[sequence];
		boolean loop = model.loops[sequence] != 0;
		if (!loop && (state & 4) != 0) {
			return;
		}
		int duration = speed > 0 ? speed : data[at + 7];
		if (++tick < duration) {
			return;
		}
		if (at + 16 < data.length) {
			frame++;
			tick = 0;
		} else if (loop) {
			frame = 0;
			tick = 0;
			state |= 4;
		} else {
			state |= 4;
		}
		syncBounds();
	}

	/** Draws the current frame; origin null subtracts the camera offsets, else {ox, oy}. */
	public final void paint(Graphics g, int[] origin) {
		int at = current();
		if (at < 0) {
			return;
		}
		short[] f = model.frames[sequence];
		int idx = f[at];
		if (idx < 0 || idx >= model.sheets.length || model.sheets[idx] == null || f[at + 3] <= 0 || f[at + 4] <= 0) {
			return;
		}
		Image img = model.sheets[idx].get();
		if (img == null) {
			return;
		}
		int x = posX - (origin == null ? Camera.offsetX : origin[0]);
		int y = posY - (origin == null ? Camera.offsetY : origin[1]) + f[at + 6];
		x = direction < 0 ? x - f[at + 5] - f[at + 3] : x + f[at + 5];
		// A frame is drawn with the screen as its clip, whatever clip the caller left, which is
		// given back afterwards.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(0, 0, 240, 320);
		g.drawRegion(img, f[at + 1], f[at + 2], f[at + 3], f[at + 4], direction < 0 ? Sprite.TRANS_MIRROR
				: Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	public final void release() {
		model = null;
	}

	private short[] frames(int seq) {
		if (model == null || model.frames == null || seq < 0 || seq >= model.frames.length) {
			return null;
		}
		short[] data = model.frames[seq];
		return data == null || data.length < 16 ? null : data;
	}

	/** Offset of the current frame in its sequence data, -1 when there is none. */
	private int current() {
		short[] data = frames(sequence);
		if (data == null) {
			return -1;
		}
		if (frame < 0 || frame * 16 >= data.length) {
			frame = 0;
		}
		return frame * 16;
	}

	private void syncBounds() {
		int at = current();
		if (at < 0) {
			return;
		}
		short[] f = model.frames[sequence];
		for (int i = 0; i < 8; i += 4) {
			if (direction < 0) {
				// Mirroring swaps and negates left and right.
				bounds[i] = (short)-f[at + 8 + i + 2];
				bounds[i + 2] = (short)-f[at + 8 + i];
			} else {
				bounds[i] = f[at + 8 + i];
				bounds[i + 2] = f[at + 8 + i + 2];
			}
			bounds[i + 1] = f[at + 8 + i + 1];
			bounds[i + 3] = f[at + 8 + i + 3];
		}
	}

}
