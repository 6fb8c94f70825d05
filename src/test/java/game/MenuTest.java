package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import game.util.LocalizedText;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

	@BeforeClass
	public static void startGame() {
		GameDriver.start();
	}

	@Test
	public void startShowsChineseMainMenu() {
		assertEquals(2, GameCanvas.screenId);
		assertNotNull(GameCanvas.font);
		assertEquals(5, GameUtils.split(LocalizedText.getInstance().getText("MAIN_MENU"), "|").length);
	}
}
