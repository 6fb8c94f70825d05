/*
 * Exercises the tower kinds on stage 2. build spawns a tower template the way the map cursor does
 * and waits until it is ready. enemy spawns template 30 and pins it in place with 1000 hp, and
 * each test then waits for the hit, splash, volley, slow, aura or gold it expects. Game state
 * changes only inside onGame, on the game's own thread, while the test thread polls with waitFor.
 * After each test, clear removes the enemies, built towers and flying projectiles, so the next
 * test starts on an empty field.
 */
package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import com.valvotia.mdl.ani.AnimationRegistry;
import com.valvotia.res.ResourceManager;
import game.object.MapObject;
import game.object.Projectile;
import game.object.Unit;
import game.util.PathFinder;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each tower kind at work on enemies (type 10) standing near it; towers built as MapCursor builds them. */
public class TowerTest {

	/** Tower cell (12,15), away from the path and the map objects of stage 2. */
	static final int X = 400, Y = 496;

	@BeforeClass
	public static void startGame() {
		start();
		LevelTest.enterStage(2);
	}

	@After
	public void clear() {
		onGame(() -> {
			List<MapObject> gone = new ArrayList<>();
			// Victims are gathered first and destroyed afterwards, so the list walked through
			// headIndex and nextIndex does not change during the walk. Actors with flag 32 are
			// kept. Of the rest, type 10 enemies go, and types 20 to 28 go unless they are a
			// preview, since && binds before ||.
			for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
				MapObject a = GameCanvas.actors[i];
				int type = ResourceManager.actorTypeIds[a.classId];
				if (!a.hasFlag(32) && (type == 10 || type >= 20 && type <= 28 && !((Unit) a).preview)) {
					gone.add(a);
				}
			}
			for (MapObject a : gone) {
				// Resets the grid cell to 0, undoing the 1 that build writes for a tower.
				PathFinder.getInstance().setCell(a.cellX, a.cellY, 0);
				a.destroy(false);
			}
			Projectile.clearAll();
		});
	}

	/** A tower of a template index on a grid cell, placed the way MapCursor places one. */
	static Unit build(int template, int gx, int gy) {
		// One-element arrays carry results out of the lambdas, which can only capture effectively
		// final locals.
		Unit[] u = new Unit[1];
		onGame(() -> {
			// The cell centre in pixels is gx*32+16, shifted into 8-bit fixed point: cell 12,15
			// gives 400,496, which is X, Y.
			u[0] = (Unit) MapObject.spawn(template, ((gx * 2 + 1) * 16) << 8, ((gy * 2 + 1) * 16) << 8, false);
			u[0].onEvent(2, true);
			u[0].vars[7] = 0;
			PathFinder.getInstance().setCell(gx, gy, 1);
		});
		// Polled from the test thread until the spawned tower has set vars[1] and its dialogSign
		// is back to 0.
		waitFor("the tower built", () -> u[0].vars[1] > 0 && u[0].dialogSign == 0, 3000);
		return u[0];
	}

	/** An enemy standing still at pixel x, y with 1000 hp. */
	static MapObject enemy(int x, int y) {
		MapObject[] e = new MapObject[1];
		onGame(() -> e[0] = MapObject.spawn(30, x << 8, y << 8, false));
		waitFor("the enemy", () -> e[0].vars[3] > 0, 3000);
		// Runs after the spawn has initialised the enemy, so these values override its own.
		// Zeroing vars[4] and restoring the position hold it still, and 1000 hp makes every hit
		// read as 1000 minus the damage.
		onGame(() -> {
			e[0].vars[4] = 0;
			e[0].vars[2] = e[0].vars[3] = 1000;
			e[0].posX = x << 8;
			e[0].posY = y << 8;
		});
		return e[0];
	}

	static boolean hitShows(int seq) {
		for (int i = 0; i < AnimationRegistry.cachedAnims.length; i++) {
			if (AnimationRegistry.cachedAnims[i] != null && AnimationRegistry.cachedAnims[i].sequence == seq) {
				return true;
			}
		}
		return false;
	}

	static int flying() {
		// Reads Projectile's private instances Vector through the driver's reflective field
		// helper.
		return ((java.util.Vector<?>) field(Projectile.class, "instances")).size();
	}

	@Test
	public void aimAndShoot() {
		Unit tower = build(5, 12, 15);
		MapObject e = enemy(X, Y + 60);
		waitFor("the tower turning to the enemy below", () -> tower.vars[7] != 0 && tower.dialogSign == 1, 3000);
		waitFor("its projectile flying", () -> flying() > 0, 3000);
		waitFor("the hit", () -> hitShows(tower.vars[6]) && e.vars[2] < 1000, 3000);
		assertEquals("one shot takes the tower's damage", 1000 - tower.vars[0], e.vars[2]);
	}

	@Test
	public void splashShot() {
		// The enemies come before the tower, so they are in reach as soon as it is built. a and b
		// stand 10 px apart, while far stands 80 px right of a and 70 px higher.
		MapObject a = enemy(X - 40, Y + 50), b = enemy(X - 30, Y + 50), far = enemy(X + 40, Y - 20);
		Unit tower = build(8, 12, 15);
		waitFor("the splash", () -> a.vars[2] < 1000 || b.vars[2] < 1000, 5000);
		// The assertions run on the game thread, so all three hp values are read between the same
		// two frames.
		onGame(() -> {
			assertEquals("the target and its neighbour within vars[10] are hit", 1000 - tower.vars[0], a.vars[2]);
			assertEquals(1000 - tower.vars[0], b.vars[2]);
			assertEquals("but not one further off", 1000, far.vars[2]);
		});
	}

	@Test
	public void severalTargets() {
		List<MapObject> enemies = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			enemies.add(enemy(X - 50 + i * 50, Y + 50));
		}
		Unit tower = build(11, 12, 15);
		// Waits for at least two shots' worth of damage, summed over three enemies spaced 50 px
		// apart below the tower.
		waitFor("a volley", () -> enemies.stream().mapToInt(e -> 1000 - e.vars[2]).sum() >= 2 * tower.vars[0], 5000);
		onGame(() -> assertEquals("vars[10] of them hit at once", tower.vars[10],
				enemies.stream().filter(e -> e.vars[2] == 1000 - tower.vars[0]).count()));
	}

	@Test
	public void areaAttackSlows() {
		// near is 50 px right of the tower and 30 px below it; away is 140 px to its left.
		MapObject near = enemy(X + 50, Y + 30), away = enemy(X - 140, Y);
		Unit tower = build(14, 12, 15);
		waitFor("the area attack and its hit", () -> near.vars[2] < 1000 && hitShows(tower.vars[6]), 5000);
		onGame(() -> {
			assertEquals(1000 - tower.vars[0], near.vars[2]);
			assertEquals("slowed by vars[10] percent", tower.vars[10], near.vars[7]);
			assertTrue("for vars[11] frames", near.vars[8] > 0 && near.vars[8] <= tower.vars[11]);
			assertEquals("outside the attack box nothing", 1000, away.vars[2]);
			assertEquals(0, away.vars[8]);
		});
	}

	@Test
	public void auraStrengthensTowersInRange() {
		Unit aura = build(17, 12, 15);
		// Cell 10,15 lies 64 px left of the aura, and cell 12,11 lies 128 px above it.
		Unit inRange = build(5, 10, 15), outside = build(5, 12, 11);
		waitFor("the aura", () -> inRange.captured, 3000);
		assertSame(aura, inRange.leader);
		assertFalse(outside.captured);
		// With a cooldown of 1000 frames only a 99% rate bonus while captured lets it fire soon.
		onGame(() -> {
			inRange.vars[2] = 1000;
			inRange.vars[11] = 99;
		});
		MapObject e = enemy(X - 64, Y + 60);
		waitFor("a shot", () -> e.vars[2] < 1000, 5000);
		// The check uses integer arithmetic: damage 10 with vars[10] 20 gives 10*120/100 = 12,
		// leaving 988.
		assertEquals("damage raised by the aura's vars[10] percent", 1000 - inRange.vars[0] * (100 + aura.vars[10]) / 100, e.vars[2]);
	}

	@Test
	public void goldMine() {
		Unit mine = build(20, 12, 15);
		// Gold is read before the digging starts, so the wait below sees exactly one payout of
		// vars[11].
		onGame(() -> mine.vars[10] = 3);
		int gold = GameCanvas.gold;
		waitFor("the mine digging", () -> mine.action == 1, 3000);
		waitFor("its gold", () -> GameCanvas.gold == gold + mine.vars[11], 6000);
	}
}
