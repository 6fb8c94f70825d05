package game;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import com.valvotia.mdl.map.MapRenderer;
import com.valvotia.sound.SoundManager;
import com.valvotia.ui.Rect;
import com.valvotia.ui.UiElement;
import game.object.Unit;
import game.screen.LevelSelectScreen;
import game.util.PathFinder;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import sms.TextDraw;

/** Level select, story, loading, the 12 stages, difficulty. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {

	@BeforeClass
	public static void startGame() {
		start();
		SoundManager.enabled = false;
		onGame(new Runnable() { // the menu music may hold the first frames up
			public void run() {
			}
		});
	}

	/** Runs r on the game's event thread between two frames and waits for it. */
	static int centrePixel(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xffffff;
	}

	/** Level select -> story -> loading: level select, the first play's story, skipped, loading, the level of stage 1. */
	@Test
	public void levelSelectStoryLoadingToLevel() throws Exception {
		press(FIRE);
		waitScreen(12);
		SaveGame.slots[0][2] = 1234;
		press(UP); // stays on stage 1, shows the score again
		Object select = LevelSelectScreen.getInstance();
		assertEquals(0, GameCanvas.stageCount);
		assertTrue(field(field(select, "scoreLabel"), "text").toString().endsWith(" 1234"));
		press(RIGHT);
		assertEquals(1, GameCanvas.flag);
		assertTrue(field(field(select, "scoreLabel"), "text").toString().endsWith(" 0"));
		Rect preview = ((UiElement) field(select, "levelPreview")).bounds;
		int x = preview.getX() + preview.getWidth() / 2, y = preview.getY() + preview.getHeight() / 2;
		Image screen = Image.createImage(240, 320);
		Image lock = TextDraw.loadImage("map/mapLock");
		LevelSelectScreen.getInstance().draw(screen.getGraphics());
		assertEquals(centrePixel(lock, lock.getWidth() / 2, lock.getHeight() / 2), centrePixel(screen, x, y));
		press(FIRE); // challenge of stage 1 is locked
		assertEquals(12, GameCanvas.screenId);
		press(LEFT);
		touch(120, 240); // the arrow to the next stage
		assertEquals(1, GameCanvas.stageCount);
		press(FIRE); // story of stage 2 is locked
		assertEquals(12, GameCanvas.screenId);
		press(UP);
		LevelSelectScreen.getInstance().draw(screen.getGraphics());
		assertTrue(centrePixel(screen, x, y) != centrePixel(lock, lock.getWidth() / 2, lock.getHeight() / 2));
		press(SOFT_RIGHT);
		waitScreen(2);
		press(FIRE);
		waitScreen(12);
		press(FIRE);
		waitScreen(16);
		final Object story = GameCanvas.currentScreen;
		waitFor("a page faded in", new Check() {
			public boolean ok() {
				try {
					return (Integer) field(story, "fadeValue") == 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 3000);
		press(SOFT_RIGHT);
		waitFor("level", new Check() {
			public boolean ok() {
				return GameCanvas.screenId == 4;
			}
		}, 10000);
		sleep(300);
		assertEquals(30, MapRenderer.getInstance().width);
		assertTrue(MapCursor.pixelX >= Camera.offsetX && MapCursor.pixelX < Camera.offsetX + 240);
		assertTrue(MapCursor.pixelY >= Camera.offsetY && MapCursor.pixelY < Camera.offsetY + 320);
		assertNotNull(findType(61));
		assertEquals(LevelSelectScreen.stageTowers[0].length, GameCanvas.slotCount);
		assertNotNull(GameCanvas.slotAnims[GameCanvas.slotCount - 1]);
		assertEquals(Unit.startStats[0] + GameCanvas.getStartMoney(), GameCanvas.gold);
		assertEquals(Unit.startStats[1], GameCanvas.hpValue);
		assertEquals(0, GameCanvas.wave);
		assertEquals(GameUtils.split(GameCanvas.levelText, "|").length, GameCanvas.maxWave);
		onGame(new Runnable() { // back in the menu with a save: no story any more
			public void run() {
				SaveGame.saveGame(false);
				GameCanvas.releaseLevel(true);
				GameCanvas.setScreen(0);
			}
		});
		waitScreen(2);
		press(FIRE);
		waitScreen(12);
		press(FIRE);
		assertTrue(GameCanvas.screenId == 3 || GameCanvas.screenId == 4);
	}

	/** Loading each of the 12 stages ends in its level, with its map, waves and base, and nothing thrown. */
	@Test
	public void loadsEveryStage() throws Exception {
		String[] lines = GameUtils.split(GameCanvas.configText, "\n");
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			for (int s = 0; s < 12; s++) {
				final int stage = s;
				onGame(new Runnable() {
					public void run() {
						GameCanvas.stageCount = stage;
						GameCanvas.setScreen(3);
					}
				});
				waitScreen(4);
				sleep(300);
				assertEquals(lines[s], GameCanvas.levelText);
				PathFinder path = PathFinder.getInstance();
				byte[] tiles = MapRenderer.getInstance().tiles;
				assertEquals(2, tiles[path.getStartY() * 60 + path.getStartX() * 2]);
				int x = path.getStartX(), y = path.getStartY(), step = 0;
				for (int d; (d = path.getMoveDirection(step)) >= 0 && step < 300; step++) {
					x += d == 0 ? -1 : d == 2 ? 1 : 0;
					y += d == 1 ? -1 : d == 3 ? 1 : 0;
					assertEquals(2, path.getCell(x, y));
				}
				assertEquals("path end of stage " + s, 3, tiles[y * 60 + x * 2]);
				assertNotNull("base of stage " + s, findType(61));
				assertEquals(LevelSelectScreen.stageTowers[s].length, GameCanvas.slotCount);
			}
		} finally {
			System.setErr(err);
		}
		for (String line : log.toString().split("\n")) { // a host without audio reports its missing sound line
			assertFalse(line, line.contains("Exception") && !line.matches(".*(Midi|SourceDataLine).*"));
		}
	}

	/** The difficulty screen sets difficulty, which picks the start gold and hp. */
	@Test
	public void pickedDifficultySetsStartGoldAndHp() {
		onGame(new Runnable() {
			public void run() {
				GameCanvas.stageCount = 0;
				GameCanvas.setScreen(13);
			}
		});
		press(UP); // wraps to the last choice
		press(UP);
		press(FIRE);
		waitScreen(4);
		sleep(300);
		assertEquals(1, GameCanvas.difficulty);
		assertEquals(Unit.startStats[2] + GameCanvas.getStartMoney(), GameCanvas.gold);
		assertEquals(Unit.startStats[3], GameCanvas.hpValue);
	}
}
