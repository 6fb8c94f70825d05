package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import com.valvotia.sound.SoundManager;
import com.valvotia.ui.PopupFrame;
import game.object.MapObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level scripts of stages 1 and 2 (script host: actor 4). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

	@BeforeClass
	public static void startGame() {
		start();
		SoundManager.enabled = false;
		onGame(new Runnable() {
			public void run() {
			}
		});
	}

	static MapObject host() {
		return GameCanvas.actors[GameCanvas.actorIndexMap[4]];
	}

	/** Waits until dialog text is open in its box at the bottom of the screen and takes a key. */
	static void waitDialog(final int text) throws Exception {
		waitFor("dialog " + text, new Check() {
			public boolean ok() {
				try {
					int box = (Integer) field(host(), "dialogBoxId");
					return host().dialogActive && host().textIndex == text && box >= 0 && PopupFrame.slots[box][8] == 1
						&& host().waitCounter >= 5;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 5000);
		int box = (Integer) field(host(), "dialogBoxId");
		assertTrue(PopupFrame.slots[box][2] - Camera.offsetY > 160);
	}

	static void waitKeyWait() {
		waitFor("script waits for its key", new Check() {
			public boolean ok() {
				return MapObject.scriptPaused && !host().dialogActive;
			}
		}, 5000);
	}

	@Test
	public void stage1DialogsWaitForFireThenSecondBlock() throws Exception {
		enterLevel(0);
		waitDialog(0);
		press(FIRE); // second page of the first text
		assertTrue(host().dialogActive);
		assertEquals(0, host().textIndex);
		assertTrue((Integer) field(host(), "dialogCharStart") > 0);
		waitDialog(0);
		press(FIRE);
		waitDialog(1);
		press(FIRE);
		waitKeyWait();
		int x = MapCursor.getInstance().getGridX();
		press(LEFT);
		press(LEFT);
		assertTrue(MapObject.scriptPaused && GameCanvas.paused);
		assertEquals(x, MapCursor.getInstance().getGridX());
		assertEquals(0, game.LevelLoader.globalVars[0]);
		press(FIRE);
		waitDialog(2);
		assertEquals(1, game.LevelLoader.globalVars[0]);
		press(FIRE);
		waitFor("script done", new Check() {
			public boolean ok() {
				return game.LevelLoader.globalVars[0] == 2 && !GameCanvas.paused;
			}
		}, 3000);
		press(LEFT);
		assertEquals(x - 1, MapCursor.getInstance().getGridX());
	}

	/**
	 * A mode 1 dialog on the script's own object (target -1) with its portrait on the box
	 * (placement 1) slides in, opens its box and closes by itself.
	 */
	@Test
	public void stage1ScriptDialogOnItsOwnObjectInMode1() throws Exception {
		final MapObject host = host();
		onGame(new Runnable() {
			public void run() {
				host.scriptReady = true;
				host.setScript(host, new byte[] {1, 10, 1, -1, -1, 1, 0, 1, 0, 0});
			}
		});
		waitFor("the dialog", new Check() {
			public boolean ok() {
				return host.dialogActive;
			}
		}, 3000);
		onGame(new Runnable() {
			public void run() {
				assertTrue((Integer) field(host, "dialogBoxId") < 0);
				host.paintDialog(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
			}
		});
		waitFor("the box open", new Check() {
			public boolean ok() {
				int box = (Integer) field(host, "dialogBoxId");
				return box >= 0 && PopupFrame.slots[box][8] == 1;
			}
		}, 3000);
		waitFor("the dialog closed by itself", new Check() {
			public boolean ok() {
				return !host.dialogActive;
			}
		}, 10000);
	}

	/** Stage 2 waits for the key with keyActions index 4 (right): fire does not end the wait. */
	@Test
	public void stage2WaitsForRight() throws Exception {
		onGame(new Runnable() {
			public void run() {
				GameCanvas.stageCount = 1;
				GameCanvas.setScreen(3);
			}
		});
		waitScreen(4);
		while (!MapObject.scriptPaused) {
			if (host().dialogActive) {
				waitDialog(0);
				press(FIRE);
			}
			sleep(20);
		}
		waitKeyWait();
		press(FIRE);
		press(FIRE);
		assertTrue(MapObject.scriptPaused);
		press(RIGHT);
		waitDialog(1);
		assertEquals(1, game.LevelLoader.globalVars[0]);
	}

	/** A level lost while its dialog is open leaves no box behind in the next level. */
	@Test
	public void stageLostWithDialogOpenLeavesNoBox() throws Exception {
		if (GameCanvas.screenId != 4) {
			stage2WaitsForRight();
		}
		onGame(new Runnable() {
			public void run() {
				GameCanvas.hpValue = 0;
			}
		});
		waitScreen(5);
		press(SOFT_RIGHT);
		waitScreen(2);
		GameCanvas.stageCount = 0;
		enterLevel(0);
		waitDialog(0);
		int open = 0;
		for (int i = 0; i < PopupFrame.slots.length; i++) {
			open += PopupFrame.slots[i][0] != 0 ? 1 : 0;
		}
		assertEquals(1, open);
	}
}
