package com.valvotia.ui;

import com.valvotia.mdl.ani.AnimationPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * A UI element that draws one sequence of a UiResources model at its bounds, in screen
 * coordinates. Panels and labels are built from the 18 shorts of UiResources.forms[form][element]:
 * <pre>
 * [0]  kind: 0 dummy, 1 panel, 2 label (for tools only)
 * [1]  model id in UiResources.models, -1 none
 * [2]  item width, [3] item height (the cursor of a mode 1 panel)
 * [4]  row step: cursor step of a mode 1 panel, line height of a label (0 = font cell + 2)
 * [5]  sequence of the model
 * [6]  text colour bits 16..23, [7] text colour bits 0..15
 * [8]  font: 0 GameCanvas.font, 1 bigFont, 2 smallFont
 * [9..12] bounds x, y, width, height
 * [13] text draw mode of BitmapFont.drawStyled (0 plain, 1 outlined in black)
 * [14] default text anchor (0 = TOP | HCENTER)
 * [15] flags: 1 text vertically centred by default
 * [16] initial panel mode, [17] unused
 * </pre>
 */
public class Panel extends UiElement {

	/** Drawing origin for AnimationPlayer.paint: screen coordinates, no camera. */
	static final int[] ORIGIN = {0, 0};

	/** The element's 18 shorts. */
	final short[] data;
	/** 0 draws at the bounds, 1 draws a cursor on the row stateIndex. */
	private int mode;

	public Panel(int form, int element) {
		data = init(this, form, element);
		mode = data[16];
	}

	/** Reads the element's shorts and sets the bounds of e; returns the shorts. */
	static short[] init(UiElement e, int form, int element) {
		short[] d = UiResources.forms[form][element];
		short[] b = UiResources.getBounds(form, element);

		e.bounds = new Rect(b[0], b[1], b[2], b[3]);
		return d;
	}

	/** Draws the element's sequence with its top-left at x, y; builds the player on first use. */
	static void drawModel(UiElement e, short[] d, Graphics g, int x, int y) {
		if (e.animation == null) {
			if (d[1] < 0 || UiResources.models == null || UiResources.models[d[1]] == null) return;
			e.animation = new AnimationPlayer(UiResources.models[d[1]], x, y, d[5]);
		}
		e.animation.setPosition(x, y);
		e.animation.update();
		e.animation.paint(g, ORIGIN);
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** Row of the cursor in mode 1. */
	public final void setSelected(int index) {
		stateIndex = index;
	}

	public final void paint(Graphics g) {
		if (!visible) return;

		if (mode == 1) {
			drawModel(this, data, g, bounds.getX(), bounds.getY() + stateIndex * data[4]);
		} else {
			drawModel(this, data, g, bounds.getX(), bounds.getY());
		}
	}

}
