/*
 * Turns the raw key bits into per-frame pressed bits and a second-press signal. update must run
 * once per frame after rawKeys is set.
 */
package sms;

import java.util.Vector;

public final class KeyState {
	public static int keyState, keyPressed, keyReleased;

	public static int lastKeys, holdFrames, rawKeys;

	private static int[] counters = new int[6];

	static {
		new Vector();
	}

	public static final void reset() {
		keyState = keyPressed = keyReleased = lastKeys = holdFrames = rawKeys = 0;
		for (int i = 0; i < 6; i++) {
			counters[i] = 0;
		}
	}

	public static final void update() {
		int keys;
		// Only bits that are set now and were clear in the previous frame count as pressed.
		keyPressed = (keyState ^ (keys = rawKeys)) & keys;
		keyState = keys;
		holdFrames++;

		if (keyPressed != 0) {
			// If the same keys are pressed again within 6 updates, keyReleased is set for one
			// frame; a press at update n and again at n + 5 counts, at n + 6 it does not.
			if (lastKeys != 0 && holdFrames < 6 && lastKeys == keyPressed) {
				keyReleased = keyPressed;
				lastKeys = 0;
				return;
			}

			holdFrames = 0;
			keyReleased = 0;
			lastKeys = keyPressed;

		} else if (keyReleased != 0) {
			keyReleased = 0;
		}
	}

	public static final boolean isKeyDown(int key) {
		return ((keyPressed & key) != 0);
	}
}
