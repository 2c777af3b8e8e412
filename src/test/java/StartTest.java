/*
 * Follows the start-up screens into the main menu, then checks its key handling and the exit key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void soundPromptSplashAndPressAnyKeyLeadToTheMainMenu() throws Exception {
		Game game = Game.start();
		assertEquals(0, game.screenIndex());
		// The sound prompt (screen 0) ignores FIRE. SOFT_LEFT answers it and shows the splash
		// (screen 1), then screen 2 takes any key.
		game.press(Game.FIRE);
		assertEquals(0, game.screenIndex());
		game.press(Game.SOFT_LEFT);
		assertEquals(1, game.screenIndex());
		game.waitForScreen(2);
		game.press(Game.DOWN);
		assertEquals(3, game.screenIndex());
		MenuScreen menu = (MenuScreen) game.screen();
		assertArrayEquals(new String[] { "New game", "High scores", "Setting", "Instructions", "About" },
				(String[]) Game.get(menu, "menuItems"));
		// Selection stops at both ends: LEFT stays on 0, and extra '6' presses stop at 4. '4'
		// moves back one and SOFT_LEFT opens Instructions, screen 8.
		game.press(Game.LEFT);
		assertEquals(0, Game.get(menu, "selected"));
		game.press(Game.RIGHT, '6', '6', '6', '6');
		assertEquals(4, Game.get(menu, "selected"));
		game.press('4', Game.SOFT_LEFT);
		assertEquals(8, game.screenIndex());
	}

	@Test
	public void theRightSoftKeyOnTheMainMenuEndsTheGame() throws Exception {
		Game game = Game.toMainMenu();
		game.waitForScreen(3);
		game.press(Game.SOFT_RIGHT);
		// SOFT_RIGHT ends the MIDlet: the host's current MIDlet changes and the manager's running
		// flag is false.
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse((Boolean) Game.get(game.manager, "running"));
	}
}
