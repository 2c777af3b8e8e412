/*
 * Walks the title menu's pages through the Game driver. open presses RIGHT from New game the given
 * number of times, then FIRE, and checks the screen index. items reads the page's private
 * menuItems array.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* The title menu's pages: Setting (screen 4), High scores (7), Instructions (8) and About (9). */
public class MenuPagesTest {

	private Game game;

	private MenuScreen open(int entry, int screenIndex) throws Exception {
		for (int i = 0; i < entry; i++) {
			game.press(Game.RIGHT);
		}
		game.press(Game.FIRE);
		assertEquals(screenIndex, game.screenIndex());
		return (MenuScreen) game.screen();
	}

	private String[] items(MenuScreen menu) throws Exception {
		return (String[]) Game.get(menu, "menuItems");
	}

	@Test
	public void theSoundAnswerAndSettingAreKeptInGameEffect() throws Exception {
		game = Game.start();
		// SOFT_RIGHT answers no at the sound prompt, which stores 0 in the first byte of record 1
		// of GameEffect.
		game.press(Game.SOFT_RIGHT);
		assertFalse(MusicPlayer.isMusicEnabled());
		assertEquals(0, DeviceInfo.readRecord("GameEffect", 1)[0]);
		game.waitForScreen(2);
		game.press('5');
		MenuScreen setting = open(2, 4);
		assertEquals("Sound OFF", items(setting)[0]);
		// FIRE only flips the label. Music turns on and 1 is stored when SOFT_RIGHT leaves the
		// page, which also starts track 0.
		game.press(Game.FIRE);
		assertEquals("Sound ON", items(setting)[0]);
		assertFalse(MusicPlayer.isMusicEnabled());
		game.press(Game.SOFT_RIGHT);
		assertEquals(3, game.screenIndex());
		assertTrue(MusicPlayer.isMusicEnabled());
		assertEquals(1, DeviceInfo.readRecord("GameEffect", 1)[0]);
		assertEquals(0, Game.get(MusicPlayer.class, "currentTrack"));
		// The static flag is cleared in memory, yet the restarted MIDlet has music on, so the
		// choice comes back from the kept record store.
		Game.set(MusicPlayer.class, "musicEnabled", false);
		game.restart();
		assertTrue(MusicPlayer.isMusicEnabled());
	}

	@Test
	public void highScoresShowTheTableAndGoBack() throws Exception {
		game = Game.toMainMenu();
		game.waitForScreen(3);
		MenuScreen scores = open(1, 7);
		GameData data = (GameData) Game.get(scores, "data");
		assertArrayEquals(data.getHighScoreNames(), items(scores));
		assertEquals("AAA", items(scores)[0]);
		assertEquals(10000, data.getHighScores()[0]);
		game.press(Game.SOFT_RIGHT);
		assertEquals(3, game.screenIndex());
	}

	@Test
	public void instructionsScrollToTheLastLineAndBack() throws Exception {
		game = Game.toMainMenu();
		game.waitForScreen(3);
		MenuScreen page = open(3, 8);
		// selected stops at the item count minus 9. The loop alternates DOWN and '8' three more
		// times than needed to show that it stops.
		int last = items(page).length - 9;
		assertTrue(last > 10);
		for (int i = 0; i < last + 3; i++) {
			game.press(i % 2 == 0 ? Game.DOWN : '8');
		}
		assertEquals(last, Game.get(page, "selected"));
		// '2' and UP each move one line up.
		game.press('2', Game.UP);
		assertEquals(last - 2, Game.get(page, "selected"));
		// Holding UP for two seconds without a release repeats the move more than four lines, and
		// the movement stops after the release.
		synchronized (game.manager) {
			game.manager.keyPressed(Game.UP);
		}
		Thread.sleep(2000);
		game.manager.keyReleased(Game.UP);
		int held = (Integer) Game.get(page, "selected");
		assertTrue(held < last - 4);
		Thread.sleep(500);
		assertEquals(held, Game.get(page, "selected"));
		game.press(Game.SOFT_RIGHT);
		page = open(4, 9);
		assertEquals("All rights reserved.", items(page)[items(page).length - 1]);
		// The About page does not scroll: DOWN leaves selected at 0.
		game.press(Game.DOWN);
		assertEquals(0, Game.get(page, "selected"));
		game.press(Game.SOFT_RIGHT);
		assertEquals(3, game.screenIndex());
	}
}
