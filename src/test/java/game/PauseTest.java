package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import com.valvotia.res.ResourceManager;
import game.object.ActorWithLogic;
import game.object.MapObject;
import game.util.PathFinder;
import org.microemu.app.Common;
import sms.GameData;
import sms.SaveStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause menu, continue, pause on hide, stored data: one MIDlet, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

	static int startGold, startHp;

	@BeforeClass
	public static void startGame() {
		start();
		enterLevel(0);
		startGold = GameCanvas.gold;
		startHp = GameCanvas.hpValue;
		playScript();
	}

	/** Pages through the level script's dialogs and key waits until the level plays on its own. */
	static void playScript() {
		for (int i = 0; i < 40 && (GameCanvas.paused || MapObject.scriptPaused || dialogOpen()); i++) {
			press(FIRE);
			sleep(400);
		}
		assertFalse("level script still running", GameCanvas.paused);
	}

	static boolean dialogOpen() {
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			if (GameCanvas.actors[i].dialogActive || GameCanvas.actors[i].scriptReady) {
				return true;
			}
		}
		return false;
	}

	/** Active actors of a type (templates left out); with steps, the path steps they made, summed. */
	static int count(int type, boolean steps) {
		int n = 0;
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			MapObject a = GameCanvas.actors[i];
			if (ResourceManager.actorTypeIds[a.classId] == type && !a.hasFlag(-2147483616)) {
				n += steps ? a.vars[0] : 1;
			}
		}
		return n;
	}

	static final Check ENEMY = new Check() {
		public boolean ok() {
			return count(10, false) > 0;
		}
	};

	/** Builds a tower on the first free cell right of the cursor and returns its cell. */
	static int[] buildTower() {
		MapCursor cursor = MapCursor.getInstance();
		GameCanvas.gold = 1000;
		while (PathFinder.getInstance().getCell(cursor.getGridX(), cursor.getGridY()) != 0) {
			press(RIGHT);
		}
		// Fire enters placing mode, fire again places (the tutorial script may take a press).
		for (int i = 0; i < 6 && PathFinder.getInstance().getCell(cursor.getGridX(), cursor.getGridY()) != 1; i++) {
			playScript();
			press(FIRE);
		}
		assertEquals(1, PathFinder.getInstance().getCell(cursor.getGridX(), cursor.getGridY()));
		playScript();
		return new int[] {cursor.getGridX(), cursor.getGridY()};
	}

	@Test
	public void a_pauseMenuContinuesAndRestarts() {
		int[] cell = buildTower();
		waitFor("enemy", ENEMY, 20000);
		assertTrue(GameCanvas.wave >= 1);
		press(SOFT_LEFT);
		waitScreen(7);
		GameCanvas.gold = 7;
		GameCanvas.hpValue = 3;
		GameCanvas.bonusValue = 50;
		press(FIRE);
		waitScreen(4);
		assertEquals(7, GameCanvas.gold);
		press(SOFT_LEFT);
		waitScreen(7);
		press(DOWN);
		press(FIRE);
		waitScreen(4);
		sleep(300);
		assertEquals(startGold, GameCanvas.gold);
		assertEquals(startHp, GameCanvas.hpValue);
		assertEquals(0, GameCanvas.bonusValue);
		assertEquals(0, GameCanvas.wave);
		assertNull(findType(10));
		assertNull(findType(20));
		assertEquals(0, PathFinder.getInstance().getCell(cell[0], cell[1]));
		playScript();
		waitFor("first wave again", ENEMY, 20000);
		assertEquals(1, GameCanvas.wave);
	}

	@Test
	public void b_mainMenuSavesAndPlayContinues() {
		// A tower, a destroyed map object, enemies made too tough to die soon.
		buildTower();
		final ActorWithLogic rock = (ActorWithLogic) findType(60);
		rock.applyDamage(-99999);
		waitFor("enemies, the map object gone", new Check() {
			public boolean ok() {
				return count(10, false) >= 2 && count(60, false) == 0;
			}
		}, 20000);
		press(SOFT_LEFT);
		waitScreen(7);
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			if (ResourceManager.actorTypeIds[GameCanvas.actors[i].classId] == 10) {
				GameCanvas.actors[i].vars[2] = GameCanvas.actors[i].vars[3] = 9999;
			}
		}
		GameCanvas.bonusValue = 77;
		int gold = GameCanvas.gold, hp = GameCanvas.hpValue, wave = GameCanvas.wave, enemies = count(10, false);
		MapObject tower = findType(20);
		int tx = tower.posX, ty = tower.posY, steps = count(10, true);
		// Main menu asks: back stays in the pause menu, confirm saves and leaves.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(SOFT_RIGHT);
		press(FIRE);
		assertEquals(7, GameCanvas.screenId);
		press(FIRE);
		waitScreen(2);
		sleep(500);
		// Back on the prompt goes to level select; confirm reloads the saved game.
		press(FIRE);
		press(SOFT_RIGHT);
		waitScreen(12);
		press(SOFT_RIGHT);
		waitScreen(2);
		sleep(500);
		GameCanvas.gold = GameCanvas.hpValue = GameCanvas.wave = 0;
		press(FIRE);
		press(FIRE);
		waitScreen(4);
		assertEquals(0, GameCanvas.stageCount);
		assertEquals(wave, GameCanvas.wave);
		assertEquals(gold, GameCanvas.gold);
		assertEquals(hp, GameCanvas.hpValue);
		assertEquals(77, GameCanvas.bonusValue);
		assertEquals(enemies, count(10, false));
		tower = findType(20);
		assertEquals(tx, tower.posX);
		assertEquals(ty, tower.posY);
		assertEquals(1, PathFinder.getInstance().getCell((tx >> 8) / 32, (ty >> 8) / 32));
		assertNull(findType(60));
		assertEquals(0, PathFinder.getInstance().getCell(rock.cells[0], rock.cells[1]));
		int loaded = count(10, true);
		assertTrue(steps + " saved, " + loaded + " loaded", loaded >= steps && loaded <= steps + enemies);
		final int from = loaded;
		waitFor("enemies walk on, the tower shoots", new Check() {
			public boolean ok() {
				boolean hit = false;
				for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
					hit |= GameCanvas.actors[i].vars[3] == 9999 && GameCanvas.actors[i].vars[2] < 9999;
				}
				return count(10, true) > from + enemies && hit;
			}
		}, 20000);
	}

	@Test
	public void c_hidingPausesUntilFire() {
		playScript();
		waitFor("enemy", ENEMY, 20000);
		CMIDlet.gameView.hideNotify();
		assertTrue(GameCanvas.pausedFlag);
		int steps = count(10, true);
		MapObject enemy = findType(10);
		int x = enemy.posX, y = enemy.posY;
		CMIDlet.gameView.showNotify();
		press(DOWN);
		press(SOFT_LEFT);
		sleep(500);
		assertTrue(GameCanvas.pausedFlag);
		assertEquals(4, GameCanvas.screenId);
		assertEquals(steps, count(10, true));
		assertEquals(x, enemy.posX);
		assertEquals(y, enemy.posY);
		press(FIRE);
		assertFalse(GameCanvas.pausedFlag);
		waitFor("enemies walk on", new Check() {
			public boolean ok() {
				return count(10, true) > steps;
			}
		}, 20000);
	}

	@Test
	public void d_storedDataSurvivesRestart() throws Exception {
		playScript();
		SaveGame.slots[0][2] = 1234;
		SaveGame.slots[1][0] = 1;
		GameData.startMoney = 300;
		SaveStore.saveSlot("TaFang_START_MONEY");
		GameData.activeStory = true;
		SaveStore.saveSlot("TaFangACTIVE_STRORY");
		press(SOFT_LEFT);
		waitScreen(7);
		int gold = GameCanvas.gold, wave = GameCanvas.wave, enemies = count(10, false);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		waitScreen(2);
		sleep(500);
		// Destroy the MIDlet and start it again on the same record stores, its statics cleared.
		GameCanvas.running = false;
		waitFor("MIDlet destroyed", new Check() {
			public boolean ok() {
				return CMIDlet.gameView == null;
			}
		}, 5000);
		sleep(1000);
		SaveGame.slots = null;
		GameData.startMoney = 0;
		GameData.activeStory = false;
		GameCanvas.gold = GameCanvas.wave = GameCanvas.screenId = 0;
		GameCanvas.splashDone = GameCanvas.pausedFlag = false;
		((Common) field(Common.class, "instance")).initMIDlet(true);
		waitFor("MIDlet started", new Check() {
			public boolean ok() {
				return CMIDlet.gameView != null;
			}
		}, 5000);
		start();
		press(FIRE);
		assertEquals(2, GameCanvas.screenId);
		assertEquals(1234, SaveGame.slots[0][2]);
		assertEquals(1, SaveGame.slots[1][0]);
		assertTrue(GameCanvas.isStoryActive());
		assertFalse(GameCanvas.isChallengeActive());
		assertEquals(300, GameCanvas.getStartMoney());
		press(FIRE);
		waitScreen(4);
		assertEquals(gold, GameCanvas.gold);
		assertEquals(wave, GameCanvas.wave);
		assertEquals(enemies, count(10, false));
	}

	/** The pause menu's main-menu prompt: confirm (a key, or touch when touched) and its dialog. */
	static void confirmMainMenu(boolean touch) {
		playScript();
		press(SOFT_LEFT);
		waitScreen(7);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		if (touch) {
			touch(15, 215);
		} else {
			press(FIRE);
		}
		waitScreen(2);
		sleep(500);
	}

	/**
	 * Level select drops the main menu's image; confirmed by touch, leaving a level started there
	 * reloads it through the logo screen, as the key does.
	 */
	@Test
	public void e_mainMenuConfirmedByTouch() {
		confirmMainMenu(false);
		press(FIRE);
		press(SOFT_RIGHT);
		waitScreen(12);
		press(FIRE);
		if (GameCanvas.screenId == 16) {
			press(SOFT_RIGHT);
		}
		waitScreen(4);
		confirmMainMenu(true);
		assertNotNull(GameCanvas.mainMenuImage);
	}
}
