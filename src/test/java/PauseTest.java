/*
 * Drives the pause menu (screen 6) and the title during and after a match. Each step reads
 * MusicPlayer's private currentTrack to check which music plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.sound.midi.MidiSystem;

import org.junit.Test;

/* The pause menu (screen 6), back to title and resume, interruptions and the music tracks. */
public class PauseTest {

	private static int track() throws Exception {
		return (Integer) Game.get(MusicPlayer.class, "currentTrack");
	}

	@Test
	public void pauseMenuResumesTheMatchAndOpensTheSetting() throws Exception {
		Game game = Game.match(1);
		GameScreen screen = game.screen;
		// A match plays track 2. Pausing and resuming with FIRE returns the same GameScreen and
		// keeps the track.
		assertEquals(2, track());
		game.press(Game.SOFT_RIGHT);
		assertEquals(6, game.screenIndex());
		game.press(Game.FIRE);
		assertSame(screen, game.screen());
		assertEquals(2, track());
		// The second pause entry opens screen 5, and SOFT_RIGHT there comes back to the pause menu
		// rather than the title.
		game.press(Game.FIRE, Game.SOFT_RIGHT, Game.RIGHT, Game.FIRE);
		assertEquals(5, game.screenIndex());
		game.press(Game.SOFT_RIGHT);
		assertEquals(6, game.screenIndex());
		game.press(Game.FIRE);
		assertSame(screen, game.screen());
		game.press('0');
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_SLIDE);
		// Pausing also works mid-move; the third entry leaves for the title, which switches to
		// track 0.
		game.press(Game.SOFT_RIGHT);
		assertEquals(6, game.screenIndex());
		game.press(Game.RIGHT, '6', Game.FIRE);
		assertEquals(3, game.screenIndex());
		assertEquals(0, track());
	}

	@Test
	public void backToTitleKeepsTheMatchForResumeAndNewGameStartsAfresh() throws Exception {
		Game game = Game.match(1);
		GameScreen screen = game.screen;
		synchronized (game.manager) {
			screen.players[2].money = 777;
		}
		// SOFT_LEFT in a match goes to the title, whose first entry becomes Resume game. FIRE
		// resumes the same screen with its state intact.
		game.press(Game.SOFT_LEFT);
		assertEquals(3, game.screenIndex());
		assertEquals("Resume game", ((String[]) Game.get(game.screen(), "menuItems"))[0]);
		game.press(Game.FIRE);
		assertSame(screen, game.screen());
		assertEquals(777, screen.players[2].money);
		assertEquals(0, screen.currentPlayer);
		// New game replaces the GameScreen with a fresh one in the story state.
		game.press(Game.SOFT_LEFT, Game.RIGHT, Game.FIRE);
		assertNotSame(screen, game.screen());
		assertEquals(GameScreen.STATE_STORY, game.game().drawIndex);
	}

	@Test
	public void hidingThePlayPausesItAndShowingAMenuResumesItsMusic() throws Exception {
		Game game = Game.match(1);
		synchronized (game.manager) {
			// hideNotify pauses the match into screen 6. There, showNotify keeps the track that
			// was set, while on the title it restarts track 0.
			game.manager.hideNotify();
		}
		assertEquals(6, game.screenIndex());
		Game.set(MusicPlayer.class, "currentTrack", 1);
		synchronized (game.manager) {
			game.manager.showNotify();
		}
		assertEquals(1, track());
		game.press(Game.RIGHT, Game.RIGHT, Game.FIRE);
		assertEquals(3, game.screenIndex());
		Game.set(MusicPlayer.class, "currentTrack", 1);
		synchronized (game.manager) {
			game.manager.showNotify();
		}
		assertEquals(0, track());
	}

	@Test
	public void noMusicStartsWhenSoundIsOffAndEveryTrackIsAMidiFile() throws Exception {
		Game game = Game.toMainMenu();
		game.waitForScreen(3);
		MusicPlayer.setMusicEnabled(false);
		// With sound off, starting a match leaves the planted track 1 in place.
		Game.set(MusicPlayer.class, "currentTrack", 1);
		game.newMatch(0, 1);
		assertEquals(1, track());
		int[] tracks = { 0, 2, 3, 4, 5, 12 };
		// getSequence throws unless each resource parses as a MIDI file.
		for (int i = 0; i < tracks.length; i++) {
			MidiSystem.getSequence(PauseTest.class.getResourceAsStream("/" + tracks[i] + ".mid"));
		}
	}
}
