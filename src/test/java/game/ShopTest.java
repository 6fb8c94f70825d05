/*
 * Drives the shop opened inside a level and the purchase prompts of level select, where every
 * purchase screen shows its failure text until a key. b_purchaseGates starts from the level
 * a_shopOffersGoldAndSkipUnpaid leaves running, so name order matters. It then stores the paid
 * flags and bought start money through SaveStore itself and checks that locked entries open and
 * each level adds the money. While smsActive holds, GameDriver.press waits on KeyState instead of
 * the game's key bits.
 */
package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import game.object.Unit;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import sms.GameData;
import sms.SaveStore;
import sms.smsUI.SmsUi;

/** Shop and purchase gates: the SMS stand-in answers unpaid; paid is set here only. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void startGame() {
		start();
	}

	/**
	 * SmsUi's private static text, the message the purchase screen shows.
	 */
	static String smsText() {
		return (String) field(SmsUi.class, "text");
	}

	/** Confirms the open purchase screen: unpaid, "purchase failed" shows until a key. */
	static void confirmUnpaid() {
		// The pause gives the purchase screen time to show its answer; DOWN, like any key, then
		// closes it.
		press(FIRE);
		sleep(300);
		assertTrue(GameCanvas.smsActive);
		assertEquals("\u8d2d\u4e70\u5931\u8d25", smsText());
		press(DOWN);
		assertFalse(GameCanvas.smsActive);
	}

	@Test
	public void a_shopOffersGoldAndSkipUnpaid() throws Exception {
		enterLevel(0);
		// Pages through the stage's tutorial script so soft right reaches the shop instead of a
		// dialog.
		PauseTest.playScript();
		int gold = GameCanvas.gold;
		press(SOFT_RIGHT);
		assertTrue(GameCanvas.menuActive);
		assertEquals(0, GameCanvas.menuIndex);
		// The shop has two entries: DOWN from 1 wraps to 0 and UP from 0 wraps to 1.
		press(DOWN);
		assertEquals(1, GameCanvas.menuIndex);
		press(DOWN);
		assertEquals(0, GameCanvas.menuIndex);
		press(UP);
		assertEquals(1, GameCanvas.menuIndex);
		press(FIRE);
		assertTrue(GameCanvas.smsActive);
		assertEquals(3, GameCanvas.smsAction);
		// Hiding the canvas while the purchase screen is open does not set pausedFlag.
		CMIDlet.gameView.hideNotify();
		assertFalse(GameCanvas.pausedFlag);
		confirmUnpaid();
		assertEquals(4, GameCanvas.screenId);
		assertTrue(GameCanvas.menuActive);
		press(UP);
		press(FIRE);
		assertEquals(0, GameCanvas.smsAction);
		confirmUnpaid();
		// FIRE opens entry 0's purchase screen again and soft right leaves it unbought, so gold
		// and start money stay as they were.
		press(FIRE);
		press(SOFT_RIGHT);
		assertFalse(GameCanvas.smsActive);
		assertEquals(gold, GameCanvas.gold);
		assertEquals(0, GameData.startMoney);
		press(SOFT_RIGHT);
		assertFalse(GameCanvas.menuActive);
		// Summed path steps of enemies; their growth shows the level runs on once the shop is
		// closed.
		final int steps = PauseTest.count(10, true);
		waitFor("level goes on", new Check() {
			public boolean ok() {
				return PauseTest.count(10, true) > steps;
			}
		}, 20000);
	}

	/** From a level through the pause menu and the continue prompt. */
	static void toLevelSelect() {
		// DOWN twice reaches the main-menu entry, two FIREs ask and confirm, then on the main menu
		// FIRE brings the continue prompt and soft right declines it.
		press(SOFT_LEFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		waitScreen(2);
		sleep(500);
		press(FIRE);
		press(SOFT_RIGHT);
		waitScreen(12);
	}

	@Test
	public void b_purchaseGates() throws Exception {
		toLevelSelect();
		// Writes to the save table while level select is open, so stage 1 can be selected yet
		// still asks for purchase action 1.
		SaveGame.slots[1][0] = 1;
		SaveGame.slots[0][1] = 1;
		press(DOWN);
		assertEquals(1, GameCanvas.stageCount);
		press(FIRE);
		assertEquals(1, GameCanvas.smsAction);
		confirmUnpaid();
		press(FIRE);
		press(SOFT_RIGHT);
		assertFalse(GameCanvas.smsActive);
		// Back on stage 0, LEFT sets flag to 1, and FIRE on it asks for purchase action 2.
		press(UP);
		press(LEFT);
		assertEquals(1, GameCanvas.flag);
		press(FIRE);
		assertEquals(2, GameCanvas.smsAction);
		confirmUnpaid();
		assertEquals(12, GameCanvas.screenId);

		// Paid, set by this test: both open and the bought start money is added to each level.
		GameData.active4Level = GameData.activeStory = true;
		SaveStore.saveSlot("TaFangACTIVE_4_LEVEL");
		SaveStore.saveSlot("TaFangACTIVE_STRORY");
		GameData.startMoney = 150;
		SaveStore.saveSlot("TaFang_START_MONEY");
		// Zeroed in memory after the save, so the 150 in the gold checks must come through the
		// stored record.
		GameData.startMoney = 0;
		press(FIRE);
		waitScreen(4);
		assertEquals(0, GameCanvas.stageCount);
		assertEquals(1, GameCanvas.flag);
		// Expected gold is the difficulty's start value at startStats[difficulty * 2] plus the 150
		// bought.
		assertEquals(Unit.startStats[GameCanvas.difficulty * 2] + 150, GameCanvas.gold);
		PauseTest.playScript();
		toLevelSelect();
		// RIGHT sets flag back to 0 and DOWN selects stage 1, which now opens and gets the same
		// 150.
		press(RIGHT);
		press(DOWN);
		press(FIRE);
		waitScreen(4);
		assertEquals(1, GameCanvas.stageCount);
		assertEquals(0, GameCanvas.flag);
		assertEquals(Unit.startStats[GameCanvas.difficulty * 2] + 150, GameCanvas.gold);
	}
}
