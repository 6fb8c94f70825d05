package game.key;

import game.GameService;
import game.object.MapObject;

/**
 * Maps device keys to action bits and tells which actions were pressed this frame: 1 up, 2 down,
 * 4 left, 8 right, 32 previous slot, 64 next slot, 4096 left soft key, 8192 right soft key,
 * 16384 fire.
 */
public final class KeyInput implements GameService {

	/** Actions whose keys are down; GameCanvas sets and clears the bits. */
	public static int heldKeys;
	private static int pressedKeys;
	private static int lastKeys;
	/** Action a level script waits for; 0 when none. */
	private static int keyFilter;
	/** Text GameUtils.drawHint shows over the level while set. */
	public static String hint;

	public static final int mapKey(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return 1;
		case -2:
		case 56:
			return 2;
		case -3:
		case 52:
			return 4;
		case -4:
		case 54:
			return 8;
		case -5:
		case 53:
			return 16384;
		case -6:
			return 4096;
		case -7:
			return 8192;
		case 42:
		case 49:
			return 32;
		case 35:
		case 51:
			return 64;
		default:
			return 0;
		}
	}

	/**
	 * Runs once a frame after the screen's update, so the presses found here act in the next frame.
	 * A press of the key a script waits for lets the scripts run again.
	 */
	public static final void update() {
		pressedKeys = heldKeys & ~lastKeys;
		lastKeys = heldKeys;
		if (keyFilter != 0 && (pressedKeys & keyFilter) != 0) {
			keyFilter = 0;
			MapObject.scriptPaused = false;
		}
	}

	public static final boolean isPressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	/** Forgets held and pressed keys; a key still down must be pressed again. */
	public static final void reset() {
		heldKeys = 0;
		pressedKeys = 0;
		lastKeys = 0;
	}

	/** Consumes the presses of this frame. */
	public static final void clear() {
		pressedKeys = 0;
	}

	public static final void setKeyFilter(int mask) {
		keyFilter = mask;
	}
}
