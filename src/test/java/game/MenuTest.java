/*
 * Walks one MIDlet through the main menu and its screens, each test ending back on the main menu
 * (screen 2) with the cursor where the next test expects it. The cursor carries over: b leaves it
 * on the item its taps opened, c's FIRE opens that item, d and e step DOWN from it, and g's UPs
 * walk back to the first item. Private UI state is read by reflection through field, and
 * z_quitAsksAndConfirmEndsTheMidlet ends the MIDlet, so it must sort last.
 */
package game;

import static game.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvotia.sound.SoundManager;
import com.valvotia.ui.Label;
import game.screen.HelpScreen;
import game.screen.LanguageScreen;
import game.util.LocalizedText;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, main menu, options, help, about, language and sound. Quitting runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void startGame() {
		start();
	}

	@Test
	public void a_startEndsInTheChineseMainMenu() {
		assertEquals(2, GameCanvas.screenId);
		// The default language is checked by the first characters of the MAIN_MENU text, before f
		// switches languages.
		assertTrue(LocalizedText.getInstance().getText("MAIN_MENU").startsWith("\u5f00\u59cb"));
		assertNull("the splash images are dropped", GameCanvas.splashImage);
	}

	@Test
	public void b_menuWrapsAndTouchActivatesTheSecondTap() {
		// UP from the first item wraps to the last, whose FIRE opens the quit dialog; the DOWN
		// after it wraps back to the first item, which opens level select.
		press(UP);
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals("back closes the quit dialog", 2, GameCanvas.screenId);
		press(DOWN);
		press(FIRE);
		waitScreen(12);
		press(SOFT_RIGHT);
		waitScreen(2);
		// The tap lands on the item that opens screen 14, the same item c opens by FIRE.
		touch(190, 175);
		assertEquals("the first tap only moves the cursor", 2, GameCanvas.screenId);
		touch(190, 175);
		waitScreen(14);
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void c_optionsToggleSound() throws Exception {
		press(FIRE);
		waitScreen(14);
		// Read before toggling; the label's text must then name the new state, OFF when sound was
		// on before.
		Object label = field(game.screen.OptionScreen.getInstance(), "toggleLabel");
		boolean before = SoundManager.enabled;
		press(FIRE);
		assertEquals(!before, SoundManager.enabled);
		assertEquals(LocalizedText.getInstance().getText(before ? "GAME_OPTION_OFF" : "GAME_OPTION_ON"),
				field(label, "text"));
		// The tap at the bottom-left toggles sound back to its starting state.
		touch(10, 310);
		assertEquals(before, SoundManager.enabled);
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void d_helpPagesShowTheirNumber() throws Exception {
		press(DOWN);
		press(FIRE);
		waitScreen(9);
		Label content = (Label) field(HelpScreen.getInstance(), "contentLabel");
		Object page = field(HelpScreen.getInstance(), "pageLabel");
		assertTrue(content.pageCount > 1);
		// The page label is 1-based as "current/total", while currentPage is 0-based, as the check
		// after LEFT shows.
		assertEquals("1/" + content.pageCount, field(page, "text"));
		press(RIGHT);
		assertEquals("2/" + content.pageCount, field(page, "text"));
		press(LEFT);
		assertEquals(0, content.currentPage);
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void e_aboutTextScrolls() throws Exception {
		press(DOWN);
		press(FIRE);
		waitScreen(10);
		Object text = field(game.screen.AboutScreen.getInstance(), "aboutText");
		// Read twice 500 ms apart with no key pressed, so a change shows the text scrolls by
		// itself.
		int y = ((Integer) field(text, "scrollY")).intValue();
		sleep(500);
		assertTrue(((Integer) field(text, "scrollY")).intValue() != y);
		press(SOFT_RIGHT);
		waitScreen(2);
	}

	@Test
	public void f_languageLoadsItsTextsAndGlyphs() {
		// Opens the language screen directly from the test thread; DOWN then selects the list's
		// second entry.
		GameCanvas.setScreen(17);
		press(DOWN);
		assertEquals(1, LanguageScreen.selectedLanguage);
		press(FIRE);
		waitScreen(2);
		assertTrue(LocalizedText.getInstance().getText("MAIN_MENU").startsWith("Jouer"));
		// The width follows from the strip: 444 / 37 = 12 pixels.
		assertEquals("444-pixel strip of 37 glyphs", 12, com.valvotia.font.FontAtlas.getGlyphWidth((byte) 0));
		// Entered again, the list shows the first language, the one that confirm loads.
		GameCanvas.setScreen(17);
		assertEquals(0, ((com.valvotia.ui.UiElement) field(LanguageScreen.getInstance(), "languageList")).stateIndex);
		press(FIRE);
		waitScreen(2);
		assertTrue(LocalizedText.getInstance().getText("MAIN_MENU").startsWith("Play"));
	}

	@Test
	public void g_noMusicWhileSoundIsOff() {
		// Three UPs walk back from the about item, left selected by e, to the first item, which
		// opens level select.
		SoundManager.enabled = false;
		press(UP);
		press(UP);
		press(UP);
		press(FIRE);
		waitScreen(12);
		press(SOFT_RIGHT);
		waitScreen(2);
		// The main menu's first frame starts music when sound is on, so -1 shows nothing is
		// playing; sound is switched back on for the last test.
		assertEquals(-1, SoundManager.currentSound());
		SoundManager.enabled = true;
	}

	@Test
	public void z_quitAsksAndConfirmEndsTheMidlet() {
		// UP wraps from the first item to quit; the first FIRE opens the dialog while the screen
		// stays 2, the second confirms.
		press(UP);
		press(FIRE);
		assertEquals(2, GameCanvas.screenId);
		press(FIRE);
		waitFor("the MIDlet to end", new Check() {
			public boolean ok() {
				return CMIDlet.midlet == null;
			}
		}, 5000);
		assertFalse(GameCanvas.running);
	}
}
