/*
 * Drives one MIDlet through stages whose waves are halted, checking tower placement, slot bar
 * icons, upgrade, sale, taps and camera drags. Tests run in name order and share state: a_building
 * leaves a tower at (14,0) and the cursor on (13,0), where b_upgradeAndSell builds, and
 * d_touchInTheNextLevel loses the stage to reach the next. Helpers walk the live actor list from
 * headIndex through nextIndex until an index is negative.
 */
package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import game.object.MapObject;
import game.object.Unit;
import game.util.PathFinder;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Building, upgrade and sell, and touch, in stages without a script. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

	@BeforeClass
	public static void startGame() {
		start();
		enterStage(2);
	}

	/** From the main menu into a stage unlocked by the test, with its waves stopped. */
	static void enterStage(int stage) {
		// An empty call on the game thread returns only once that thread has run it, so the
		// presses that follow reach a menu whose frames are running.
		onGame(() -> { });
		press(FIRE);
		waitScreen(12);
		// Marks the stage as reached in the save table while level select is open, so the stage
		// can be selected and entered.
		SaveGame.slots[stage][0] = 1;
		// Loops on the live selection rather than a fixed count, so it works from whichever row
		// level select opens on, provided that row is not past the target.
		while (GameCanvas.stageCount < stage) {
			press(DOWN);
		}
		press(FIRE);
		if (GameCanvas.screenId == 16) {
			press(SOFT_RIGHT);
		}
		// Waiting until logic is active means the level's own start has switched it on before the
		// next line switches it off again.
		waitFor("level", () -> GameCanvas.screenId == 4 && GameCanvas.slotAnims != null
				&& game.object.ActorWithLogic.logicActive, 20000);
		// Cleared on the game thread so no wave moves gold or cells between the checks of the
		// tests.
		onGame(() -> game.object.ActorWithLogic.logicActive = false);
	}

	static void setGold(int gold) {
		onGame(() -> GameCanvas.gold = gold);
		// The pause lets frames redraw the slot bar from the new gold; a_building's icon check
		// right after setGold(65) depends on it.
		sleep(160);
	}

	/**
	 * Joins each slot's animation sequence with commas, e.g. "38,36,36,36" for four slots with the
	 * first marked.
	 */
	static String icons() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < GameCanvas.slotCount; i++) {
			b.append(GameCanvas.slotAnims[i].sequence).append(i + 1 < GameCanvas.slotCount ? "," : "");
		}
		return b.toString();
	}

	static Unit unitAt(int gx, int gy) {
		for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
			MapObject a = GameCanvas.actors[i];
			// A Unit counts only if it is not a placement preview and its vars[1] is above zero.
			if (a instanceof Unit && !((Unit) a).preview && a.cellX == gx && a.cellY == gy && a.vars[1] > 0) {
				return (Unit) a;
			}
		}
		return null;
	}

	static int mode() {
		return MapCursor.getInstance().mode;
	}

	static int cell(int gx, int gy) {
		return PathFinder.getInstance().getCell(gx, gy);
	}

	@Test
	public void a_building() {
		setGold(200);
		for (int i = 0; i < 5; i++) {
			press(RIGHT);
		}
		for (int i = 0; i < 6; i++) {
			press(UP);
		}
		assertEquals("cursor stops at the map's right and top edges", "14,0", MapCursor.getInstance().getGridX() + "," + MapCursor.getInstance().getGridY());
		assertEquals(0, mode());
		press(FIRE);
		assertEquals("fire on a free cell enters placing mode", 1, mode());
		assertEquals("38,36,36,36", icons());
		press(POUND);
		assertEquals("38 marks the next slot", "36,38,36,36", icons());
		press(STAR);
		press(STAR);
		assertEquals("previous slot wraps to the last", "36,36,36,38", icons());
		// Before this, the fourth slot was selected; at 65 gold it is no longer affordable, so the
		// mark falls back to the second slot.
		setGold(65);
		assertEquals("short of gold: only the first two are affordable, the selection falls back", "36,38,37,37", icons());
		press(FIRE);
		Unit tower = unitAt(14, 0);
		assertNotNull("fire places the selected tower", tower);
		// The second slot gives template 5 + 1 * 3 = 8, and its price is 65 - 5 = 60.
		assertEquals(5 + 1 * 3, tower.tableIndex);
		assertEquals("the price is taken", 5, GameCanvas.gold);
		assertEquals("the cell is marked", 1, cell(14, 0));
		// With 5 gold left none of the four slots is affordable.
		assertEquals("37,37,37,37", icons());
		press(LEFT);
		press(FIRE);
		assertEquals("not enough gold places nothing", 0, cell(13, 0));
		assertNull(unitAt(13, 0));
		assertEquals(5, GameCanvas.gold);
		press(SOFT_RIGHT);
		assertEquals("back leaves placing mode", 0, mode());
		assertFalse("and does not open the shop", GameCanvas.menuActive);
		assertEquals("35,35,35,35", icons());
	}

	@Test
	public void b_upgradeAndSell() {
		setGold(1000);
		press(FIRE);
		press(FIRE);
		Unit tower = unitAt(13, 0);
		// The price is measured as the drop in gold, since the test reads it from no table.
		int paid = 1000 - GameCanvas.gold;
		press(FIRE);
		assertEquals("fire on a tower opens its menu", 2, mode());
		// Read before UP because the upgrade puts a different Unit object on the cell.
		int cost = tower.vars[3];
		press(UP);
		Unit next = unitAt(13, 0);
		assertEquals("up upgrades to the next template", tower.tableIndex + 1, next.tableIndex);
		assertEquals(1000 - paid - cost, GameCanvas.gold);
		assertEquals(paid + cost, next.vars[8]);
		// Mode is 1 again after the upgrade, so FIRE reopens the tower's menu before each further
		// UP or DOWN.
		assertEquals(1, mode());
		setGold(10);
		press(FIRE);
		press(UP);
		assertSame("refused when gold is short", next, unitAt(13, 0));
		assertEquals(10, GameCanvas.gold);
		setGold(1000);
		press(FIRE);
		press(UP);
		Unit top = unitAt(13, 0);
		assertEquals(tower.tableIndex + 2, top.tableIndex);
		assertTrue(top.fullyUpgraded);
		int gold = GameCanvas.gold;
		press(FIRE);
		press(UP);
		assertSame("refused at the top level", top, unitAt(13, 0));
		assertEquals(gold, GameCanvas.gold);
		press(FIRE);
		press(DOWN);
		assertEquals("down sells for half of what was paid", gold + top.vars[8] / 2, GameCanvas.gold);
		assertEquals("and frees the cell", 0, cell(13, 0));
		// The cell is freed at once, but the actor's state turns negative only in a later frame.
		waitFor("the sold tower to go", () -> top.state < 0, 3000);
	}

	@Test
	public void c_touch() {
		// Slots lie 30 pixels apart from slotOffset; adding 2 * 30 taps the third slot, index 2,
		// on the bar at y 288.
		int x = GameCanvas.slotOffset + 2 * 30;
		touch(x, 288);
		assertEquals("tapping a slot selects it", 2, GameCanvas.selectedSlot);
		assertEquals("36,36,38,36", icons());
		GameCanvas view = CMIDlet.gameView;
		int start = Camera.offsetX;
		int width = com.valvotia.mdl.map.MapManager.getInstance().renderer.pixelWidth;
		// These pointer calls go straight to the canvas; the 300 ms sleeps let frames apply them,
		// and a 50-pixel drag right lowers offsetX by 50.
		view.pointerPressed(100, 160);
		view.pointerDragged(150, 160);
		sleep(300);
		assertEquals("dragging right shows more of the left, and the view stays", start - 50, Camera.offsetX);
		// The 240-pixel view is clamped so its right edge ends within one pixel of the map's
		// width.
		view.pointerDragged(-900, 160);
		sleep(300);
		assertTrue("not past the map's right edge", Camera.offsetX + 240 <= width && Camera.offsetX + 241 >= width);
		view.pointerDragged(900, 160);
		view.pointerReleased(900, 160);
		sleep(300);
		assertEquals("nor its left edge", 0, Camera.offsetX);
		press(DOWN);
		sleep(300);
		assertEquals("the cursor moving brings the camera back to it", start, Camera.offsetX);
	}

	@Test
	public void d_touchInTheNextLevel() {
		// Losing gives screen 5, soft right returns to the main menu, and enterStage(3) opens a
		// level with more slots.
		onGame(() -> GameCanvas.hpValue = 0);
		waitScreen(5);
		press(SOFT_RIGHT);
		waitScreen(2);
		enterStage(3);
		// The level's first frame brings the slot bar up to date: all five affordable at 200 gold.
		waitFor("the slot bar", () -> GameCanvas.affordableCount == 5, 5000);
		// Adding 4 * 30 taps the fifth slot, index 4, which exists only on a bar longer than four
		// slots.
		touch(GameCanvas.slotOffset + 4 * 30, 288);
		assertEquals("the slot bar of a level with more slots takes taps on each", 4, GameCanvas.selectedSlot);
	}
}
