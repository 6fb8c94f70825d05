package game;

import static org.junit.Assert.assertTrue;

import game.object.MapObject;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host (once per test JVM) and drives its
 * canvas the way a player does: key presses held for two frames, waits on the game's own state.
 */
public final class GameDriver {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, STAR = 42, POUND = 35;

	/** Condition polled until it holds. */
	public interface Check {
		boolean ok();
	}

	public static GameCanvas start() {
		if (CMIDlet.gameView == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
				"game.CMIDlet"});
		}
		waitFor("main menu", new Check() {
			public boolean ok() {
				return GameCanvas.screenId == 2 && GameCanvas.splashDone;
			}
		}, 30000);
		// The menu's first frame starts its music, which can take a moment on a host without audio.
		sleep(1500);
		return CMIDlet.gameView;
	}

	public static void waitFor(String what, Check check, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void waitScreen(final int id) {
		waitFor("screen " + id, new Check() {
			public boolean ok() {
				return GameCanvas.screenId == id;
			}
		}, 20000);
	}

	/**
	 * Holds the key over two frames, then lets it go for two frames; on a busy host it waits (up
	 * to 2 s) until a frame has read the key down and then up, so no press is lost between frames.
	 */
	public static void press(int keyCode) {
		CMIDlet.gameView.keyPressed(keyCode);
		sleep(160);
		waitKey(keyCode, true);
		CMIDlet.gameView.keyReleased(keyCode);
		sleep(160);
		waitKey(keyCode, false);
	}

	/** Waits until KeyInput.update saw the key held or not (screens without KeyInput: no wait). */
	private static void waitKey(int keyCode, boolean held) {
		try {
			java.lang.reflect.Field last = game.key.KeyInput.class.getDeclaredField("lastKeys");
			last.setAccessible(true);
			int bit = game.key.KeyInput.mapKey(keyCode);
			long end = System.currentTimeMillis() + 2000;
			while (!GameCanvas.smsActive && !GameCanvas.menuActive && (((Integer) last.get(null) & bit) != 0) != held
					&& System.currentTimeMillis() < end) {
				sleep(10);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void touch(int x, int y) {
		CMIDlet.gameView.pointerPressed(x, y);
		sleep(160);
		CMIDlet.gameView.pointerReleased(x, y);
		sleep(160);
	}

	/** From the main menu into the level of a stage (0-based), story mode, through level select. */
	public static void enterLevel(int stage) {
		press(FIRE);
		waitScreen(12);
		while (GameCanvas.stageCount < stage) {
			press(DOWN);
		}
		press(FIRE);
		if (GameCanvas.screenId == 16) {
			press(SOFT_RIGHT);
		}
		waitFor("level", new Check() {
			public boolean ok() {
				return GameCanvas.screenId == 4 && MapCursor.getInstance().getGridY() == 5;
			}
		}, 20000);
	}

	/** The first active actor of a type id, or null. */
	public static MapObject findType(int type) {
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			MapObject actor = GameCanvas.actors[i];
			if (com.valvotia.res.ResourceManager.actorTypeIds[actor.classId] == type && !actor.hasFlag(-2147483616)) {
				return actor;
			}
		}
		return null;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
