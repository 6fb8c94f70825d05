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
		// The menu's first frame starts its music, which can take seconds on a host without audio;
		// a key the menu ignores shows when frames run again.
		CMIDlet.gameView.keyPressed(LEFT);
		waitKey(4, true, 20000);
		CMIDlet.gameView.keyReleased(LEFT);
		waitKey(4, false, 2000);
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
	 * Holds the key until a frame has read it down, then lets it go until a frame has read it up,
	 * so a busy host loses no press (up to 2 s each; the SMS screen reads KeyState instead).
	 */
	public static void press(int keyCode) {
		int bit = game.key.KeyInput.mapKey(keyCode);
		CMIDlet.gameView.keyPressed(keyCode);
		waitKey(bit, true, 2000);
		CMIDlet.gameView.keyReleased(keyCode);
		waitKey(bit, false, 2000);
	}

	private static void waitKey(int bit, boolean held, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (((GameCanvas.smsActive ? sms.KeyState.keyState : (Integer) field(game.key.KeyInput.class, "lastKeys"))
				& bit) != 0 != held && System.currentTimeMillis() < end) {
			sleep(5);
		}
	}

	/** A private field of owner (a Class for a static field), read for a check. */
	public static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A tap, delivered between two frames as the host's event thread delivers it. */
	public static void touch(final int x, final int y) {
		onGame(() -> CMIDlet.gameView.pointerPressed(x, y));
		sleep(160);
		onGame(() -> CMIDlet.gameView.pointerReleased(x, y));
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

	/** Runs r on the game's event thread between two frames and waits for it. */
	public static void onGame(final Runnable r) {
		final Object[] done = {null};
		javax.microedition.lcdui.Display.getDisplay(CMIDlet.midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
					done[0] = "";
				} catch (Throwable t) {
					done[0] = t;
				}
			}
		});
		waitFor("the game thread", new Check() {
			public boolean ok() {
				return done[0] != null;
			}
		}, 5000);
		if (done[0] instanceof Throwable) {
			throw new RuntimeException((Throwable) done[0]);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
