/*
 * Plays the end of stage 1 through the running game: winning after the last wave, losing when the
 * base reaches 0 hp, retrying, leaving the win screen and playing on in the challenge. The tests
 * run in name order on one game started once, and later tests rely on earlier ones, as d needs the
 * challenge that a's win unlocks. The helpers cut the waves short and change enemy hp directly so
 * each ending comes within the waits.
 */
package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import game.object.ActorWithLogic;
import game.object.MapObject;
import game.screen.ResultScreen;
import game.screen.WinScreen;
import game.util.PathFinder;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import sms.GameData;
import sms.SaveStore;

/** Winning and losing on stage 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {

	@BeforeClass
	public static void startGame() {
		start();
	}

	/** A field of o; a label gives its text. */
	static Object shown(Object o, String name) {
		Object v = field(o, name);
		// A label is unwrapped to its text, so string checks compare what the screen shows.
		return v instanceof com.valvotia.ui.Label ? field(v, "text") : v;
	}

	static void waitField(final Object o, final String name, final String what) {
		waitFor(what, new Check() {
			public boolean ok() {
				Object v = shown(o, name);
				// Null and an empty string both count as not yet filled in.
				return v != null && !"".equals(v);
			}
		}, 20000);
	}

	/** Into stage 1 past its guide, one wave out, the rest of the waves cut. */
	static void playLastWave() {
		enterLevel(0);
		WavesTest.skipIntro();
		WavesTest.waitEnemy();
		// With logicText empty and logicCounter at maxWave, no further wave is started, so the
		// stage can end once the enemies already out are gone.
		ActorWithLogic.logicText = "";
		ActorWithLogic.logicCounter = GameCanvas.maxWave;
	}

	/** Leaves every enemy 1 hp, or kills it. */
	static void weakenEnemies(boolean kill) {
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			MapObject a = GameCanvas.actors[i];
			if (com.valvotia.res.ResourceManager.actorTypeIds[a.classId] == 10 && a.scriptIndex < 0) {
				// Damage of -10000 takes any hp to 0, so applyDamage pays the gold and kill bonus
				// and lowers enemiesAlive.
				if (kill) {
					((ActorWithLogic) a).applyDamage(-10000);
				} else {
					// One hp left means the first hit of the tower kills, which pays the bonus
					// that test a checks.
					a.vars[2] = 1;
				}
			}
		}
	}

	static void lose() {
		final MapObject base = findType(61);
		// At 1 hp the single enemy sent to the path end takes the base to 0.
		GameCanvas.hpValue = 1;
		WavesTest.sendToEnd(WavesTest.waitEnemy());
		waitFor("the base falling", new Check() {
			public boolean ok() {
				return base.action == 2;
			}
		}, 5000);
		assertEquals(0, GameCanvas.hpValue);
		waitScreen(5);
	}

	@Test
	public void a_lastWaveClearedWinsUnlocksAndSaves() {
		playLastWave();
		// A tower at 3,3 finishes the enemies near the start.
		press(UP);
		press(UP);
		press(FIRE);
		press(FIRE);
		weakenEnemies(false);
		waitScreen(6);
		// Expected win total: hp times 100, the bonus, gold times 5, plus 500.
		int total = GameCanvas.hpValue * 100 + GameCanvas.bonusValue + GameCanvas.gold * 5 + 500;
		assertTrue(GameCanvas.bonusValue > 0);
		WinScreen win = WinScreen.getInstance();
		waitField(win, "totalLine", "the total line");
		assertTrue(((String) shown(win, "totalLine")).endsWith(" " + total));
		assertTrue(((String) shown(win, "moneyLine")).endsWith("=" + GameCanvas.gold * 5));
		// The first win of stage 1 tells of its challenge, then of the record.
		waitField(win, "challengePopup", "the challenge note");
		press(FIRE);
		waitField(win, "newRecordPopup", "the new record");
		press(FIRE);
		assertEquals(6, GameCanvas.screenId);
		// The win must be written to the save slots, and a reload must give back the same table.
		int[][] slots = SaveGame.slots;
		assertEquals(1, slots[1][0]);
		assertEquals(1, slots[0][1]);
		assertEquals(total, slots[0][2]);
		assertTrue(SaveGame.loadGame());
		assertArrayEquals(slots, SaveGame.slots);
		// Confirm asks for the purchase of the story; the stand-in answers unpaid: back to the menu.
		press(FIRE);
		assertTrue(GameCanvas.smsActive);
		ShopTest.confirmUnpaid();
		waitScreen(2);
		assertFalse(GameCanvas.smsActive);
		assertEquals(0, GameCanvas.stageCount);
	}

	@Test
	public void b_baseFallsAtHpZeroAndRetryStartsTheStageFresh() {
		playLastWave();
		press(UP);
		press(UP);
		press(FIRE);
		press(FIRE);
		MapObject object = findType(60);
		((ActorWithLogic) object).applyDamage(-10000);
		assertEquals(0, PathFinder.getInstance().getCell(5, 4));
		lose();
		ResultScreen result = ResultScreen.getInstance();
		waitField(result, "totalLabel", "the total line");
		// The loss score has no hp part and no 500.
		int score = GameCanvas.bonusValue + GameCanvas.gold * 5;
		assertEquals(score, shown(result, "score"));
		assertTrue(((String) shown(result, "totalLabel")).endsWith(" " + score));
		press(FIRE);
		waitScreen(4);
		// A retry starts the stage from its opening gold, hp, wave count and bonus.
		assertEquals(200, GameCanvas.gold);
		assertEquals(20, GameCanvas.hpValue);
		assertEquals(0, GameCanvas.wave);
		assertEquals(3, GameCanvas.maxWave);
		assertEquals(0, GameCanvas.bonusValue);
		waitFor("the stage built again", new Check() {
			public boolean ok() {
				return findType(60) != null && findType(60).vars[3] > 0;
			}
		}, 5000);
		// The rebuilt map object marks its cell with 3 again, the tower's cell 3,3 is free, and no
		// type 20 actor is left.
		assertEquals(3, PathFinder.getInstance().getCell(5, 4));
		assertEquals(0, PathFinder.getInstance().getCell(3, 3));
		assertNull(findType(20));
		WavesTest.skipIntro();
		WavesTest.waitEnemy();
		assertEquals(1, GameCanvas.wave);
		lose();
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void c_backOnTheWinScreenLeavesToTheMenu() {
		playLastWave();
		weakenEnemies(true);
		waitScreen(6);
		final WinScreen win = WinScreen.getInstance();
		waitFor("the score shown", new Check() {
			public boolean ok() {
				return (Integer) shown(win, "tick") > 50;
			}
		}, 8000);
		while (shown(win, "newRecordPopup") != null) {
			press(FIRE);
		}
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void d_challengeGoesOnPastTheLastWave() {
		// Stage 1's challenge, unlocked by the win, paid for by the test.
		GameData.active4Level = true;
		SaveStore.saveSlot("TaFangACTIVE_4_LEVEL");
		press(FIRE);
		waitScreen(12);
		press(RIGHT);
		press(FIRE);
		waitScreen(4);
		assertEquals(1, GameCanvas.flag);
		WavesTest.skipIntro();
		WavesTest.waitEnemy();
		ActorWithLogic.logicText = "";
		ActorWithLogic.logicCounter = GameCanvas.maxWave;
		// With wave at maxWave, the next wave the challenge starts shows as maxWave + 1.
		GameCanvas.wave = GameCanvas.maxWave;
		weakenEnemies(true);
		waitFor("a wave past the last", new Check() {
			public boolean ok() {
				return GameCanvas.wave == GameCanvas.maxWave + 1;
			}
		}, 8000);
		assertEquals(4, GameCanvas.screenId);
		// With flag 1, updateWaves wraps logicCounter to 0 and starts wave 0, which leaves the
		// counter at 1.
		assertEquals(1, ActorWithLogic.logicCounter);
	}
}
