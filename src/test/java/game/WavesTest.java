package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import game.object.ActorWithLogic;
import game.object.MapObject;
import com.valvotia.mdl.map.MapRenderer;
import game.util.PathFinder;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Enemies, waves and map objects on stage 1 (layout 0: path from cell 0,2; map object on cells 5,4 and 6,4). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WavesTest {

	@BeforeClass
	public static void startLevel() {
		start();
		enterLevel(0);
		skipIntro();
	}

	/** Answers the stage's guide with fire while it shows a dialog or waits, up to its last block. */
	static void skipIntro() {
		waitFor("the guide's end", new Check() {
			public boolean ok() {
				if (MapObject.scriptPaused || GameCanvas.actors[GameCanvas.actorIndexMap[4]].dialogActive) {
					press(FIRE);
				}
				return LevelLoader.globalVars[0] == 2 && !GameCanvas.paused;
			}
		}, 30000);
	}

	static MapObject waitEnemy() {
		final MapObject[] e = new MapObject[1];
		waitFor("an enemy", new Check() {
			public boolean ok() {
				return (e[0] = findType(10)) != null && e[0].vars[3] > 0 && e[0].dialogSign != 2;
			}
		}, 15000);
		return e[0];
	}

	/** Puts an enemy on the path cell before the end. */
	static void sendToEnd(MapObject enemy) {
		PathFinder pf = PathFinder.getInstance();
		int step = 0, x = pf.getStartX(), y = pf.getStartY();
		for (int m; pf.getMoveDirection(step + 1) >= 0; step++) {
			m = pf.getMoveDirection(step);
			x += m == 0 ? -1 : m == 2 ? 1 : 0;
			y += m == 1 ? -1 : m == 3 ? 1 : 0;
		}
		enemy.posX = (x * 32 + 16) << 8;
		enemy.posY = (y * 32 + 25) << 8;
		enemy.vars[0] = step;
	}

	@Test
	public void a_enemiesWalkTakeDamageDieAndCostHpAtTheEnd() {
		final MapObject enemy = waitEnemy();
		PathFinder pf = PathFinder.getInstance();
		assertEquals(1, GameCanvas.wave);
		assertEquals(3, GameCanvas.maxWave);
		assertTrue(enemy.visible);
		assertTrue(enemy.posX >> 8 < pf.getStartX() * 32 + 32 && (enemy.posY >> 8) / 32 == pf.getStartY());
		waitFor("walking", new Check() {
			public boolean ok() {
				return enemy.vars[0] >= 2;
			}
		}, 5000);
		// A tower at cell 3,3 beside the path row 2.
		press(UP);
		press(UP);
		press(FIRE);
		press(FIRE);
		assertEquals(150, GameCanvas.gold);
		assertEquals(1, pf.getCell(3, 3));
		final MapObject[] hit = new MapObject[1];
		waitFor("a hit", new Check() {
			public boolean ok() {
				for (int i = GameCanvas.headIndex; i >= 0; i = GameCanvas.nextIndex[i]) {
					MapObject e = GameCanvas.actors[i];
					if (e instanceof ActorWithLogic && e.vars[2] > 0 && e.vars[2] < e.vars[3]) {
						hit[0] = e;
						return true;
					}
				}
				return false;
			}
		}, 20000);
		int gold = GameCanvas.gold, bonus = GameCanvas.bonusValue;
		hit[0].vars[2] = 1;
		waitFor("a kill", new Check() {
			public boolean ok() {
				return hit[0].dialogSign == 2;
			}
		}, 10000);
		assertEquals(gold + hit[0].vars[5], GameCanvas.gold);
		assertEquals(bonus + hit[0].vars[6], GameCanvas.bonusValue);
		assertEquals(4, hit[0].action);
		waitFor("the body gone", new Check() {
			public boolean ok() {
				return hit[0].state < 0;
			}
		}, 5000);

		// An enemy put on the cell before the end walks in: 1 hp less and the base shows its hit.
		final MapObject runner = waitEnemy();
		final MapObject base = findType(61);
		final int hp = GameCanvas.hpValue;
		sendToEnd(runner);
		waitFor("the base's hit", new Check() {
			public boolean ok() {
				return base.action == 1;
			}
		}, 5000);
		assertEquals(hp - 1, GameCanvas.hpValue);
		assertTrue(runner.state < 0);
	}

	@Test
	public void b_storyWaitsForTheLastEnemies() {
		// The last wave out with enemies alive neither wins nor starts another wave.
		waitEnemy();
		ActorWithLogic.logicText = "";
		ActorWithLogic.logicCounter = GameCanvas.maxWave;
		int wave = GameCanvas.wave;
		sleep(1500);
		assertEquals(4, GameCanvas.screenId);
		assertEquals(wave, GameCanvas.wave);
		assertTrue(ActorWithLogic.enemiesAlive > 0);
	}

	@Test
	public void c_mapObjectTakesFireFromTowersInRangeAndFreesItsCells() {
		final MapObject object = findType(60);
		final MapCursor cursor = MapCursor.getInstance();
		PathFinder pf = PathFinder.getInstance();
		assertEquals(3, pf.getCell(5, 4));
		assertEquals(3, pf.getCell(6, 4));
		// From the tower at 3,3 (86 px from the object, range 85 + 10) to the object's cell 5,4.
		press(RIGHT);
		press(RIGHT);
		press(DOWN);
		press(FIRE);
		assertSame(object, cursor.selectedObject);
		assertTrue(cursor.showObjectRange);
		waitFor("the object hit", new Check() {
			public boolean ok() {
				return object.vars[2] < object.vars[3];
			}
		}, 10000);
		press(FIRE);
		assertFalse(cursor.showObjectRange);
		sleep(1500);
		int hp = object.vars[2];
		sleep(1500);
		assertEquals(hp, object.vars[2]);
		press(FIRE);
		assertTrue(cursor.showObjectRange);
		int gold = GameCanvas.gold;
		object.vars[2] = 1;
		waitFor("the object destroyed", new Check() {
			public boolean ok() {
				return object.dialogSign == 2;
			}
		}, 10000);
		assertEquals(gold + 100, GameCanvas.gold);
		assertFalse(cursor.showObjectRange);
		assertEquals(0, pf.getCell(5, 4));
		assertEquals(0, pf.getCell(6, 4));
		waitFor("the object gone", new Check() {
			public boolean ok() {
				return object.state < 0;
			}
		}, 5000);
		press(FIRE);
		assertEquals(1, pf.getCell(5, 4));
	}

	/** Moves (0 left, 1 up, 2 right, 3 down) of the path through a map given as rows of grid cells. */
	static String pathThrough(String... rows) {
		MapRenderer map = new MapRenderer();
		map.width = rows[0].length() * 2;
		map.height = rows.length * 2;
		map.tiles = new byte[map.width * map.height];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				map.tiles[y * 2 * map.width + x * 2] = (byte) (rows[y].charAt(x) - '0');
			}
		}
		PathFinder pf = new PathFinder(map);
		pf.init();
		StringBuffer moves = new StringBuffer();
		for (int step = 0, m; (m = pf.getMoveDirection(step)) >= 0; step++) {
			moves.append(m);
		}
		return moves.toString();
	}

	@Test
	public void d_pathStepsBackFromDeadEndsAndLoops() {
		// A fork whose first branch (down at 1,0) is a dead end.
		assertEquals("222332", pathThrough("20001", "10101", "10103"));
		// An open square whose first turn (up at 2,1) leads back to the path.
		assertEquals("23232", pathThrough("2001", "1001", "1103"));
	}
}
