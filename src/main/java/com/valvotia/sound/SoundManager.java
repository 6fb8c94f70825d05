package com.valvotia.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI tunes /bin/music&lt;id&gt;.mid, one at a time. Every media error is swallowed, so a
 * host without audio keeps running silently.
 */
public final class SoundManager {

	/** Tune id by stage index: the stages alternate the two stage tunes 1 and 2. */
	public static int[] sounds = { 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2 };

	/**
	 * Sound switch of the options screen. While false nothing starts; a tune already playing goes on
	 * until its next stop.
	 */
	public static boolean enabled = true;

	private static Player player;

	/** Id of the tune held by player, -1 when none. */
	private static int current = -1;

	/** Drops a player left from an earlier start, so the game begins silent. */
	public static final synchronized void init() {
		release();
	}

	/**
	 * Starts tune id, replacing the one playing; loops -1 repeats it endlessly, n > 0 plays it n
	 * times. The tune already playing is left running.
	 */
	public static final synchronized void play(int id, int loops) {
		if (!enabled || id < 0) {
			return;
		}
		if (id == current && player != null) {
			return;
		}
		release();
		try {
			InputStream in = "".getClass().getResourceAsStream("/bin/music" + id + ".mid");
			if (in == null) {
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.prefetch();
			// A loop count of 0 is illegal for a Player.
			player.setLoopCount(loops == 0 ? 1 : loops);
			player.start();
			current = id;
		} catch (Throwable e) {
			release();
		}
	}

	/** Stops tune id; an id that is not playing, -1 included, is ignored. */
	public static final synchronized void stop(int id) {
		if (id < 0 || id != current) {
			return;
		}
		release();
	}

	/** Id of the tune playing, or -1. */
	public static final synchronized int currentSound() {
		return player != null ? current : -1;
	}

	private static void release() {
		if (player != null) {
			try {
				player.stop();
			} catch (Throwable e) {
			}
			try {
				player.close();
			} catch (Throwable e) {
			}
			player = null;
		}
		current = -1;
	}
}
