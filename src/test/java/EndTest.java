/*
 * Plays the end of a match through the Game driver. Each match test starts map 0 with the first
 * character and rigs money, land or player status while holding the screen manager's monitor. It
 * then throws the dice from cell 0 with faces 1 and 2 and waits for the screen's move state before
 * checking turns, music, map and records. The last test exercises GameData's high-score table
 * against a freshly deleted record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/* The end of a match on map 0 (see BoardTest): bankruptcy, game over, the win and the new record. */
public class EndTest {

	private Game game;
	private GameScreen screen;

	private void startMatch() throws Exception {
		game = Game.match(1);
		screen = game.screen;
	}

	@Test
	public void aBankruptComputerIsOutAndItsLandIsFreed() throws Exception {
		startMatch();
		final Player2 computer = screen.players[1];
		// Holds the same monitor Game.press takes around key events, so these writes are not
		// interleaved with key handling.
		synchronized (game.manager) {
			computer.money = -10000;
			// One level-3 unit on cell 10 lets the test see bankruptcy hand the land back.
			screen.map.owners[10] = computer.owner;
			screen.map.unitLevels[10] = 3;
			computer.landCount = 1;
		}
		// The human's roll ends turn 0, and the bankruptcy is then found on the computer's turn,
		// as the next assertion shows.
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_BANKRUPT);
		assertEquals(1, screen.currentPlayer);
		// Animation state 1 marks a player who is out, and playerCount falls from 4 to 3.
		assertEquals(1, computer.getAnimState());
		assertEquals(3, GameScreen.playerCount);
		assertEquals(-1, screen.map.owners[10]);
		assertEquals(1, screen.map.unitLevels[10]);
		Game.waitUntil(() -> screen.currentPlayer == 2);
	}

	@Test
	public void aBankruptHumanSeesGameOverAndGoesBackToTheTitle() throws Exception {
		startMatch();
		synchronized (game.manager) {
			screen.players[0].money = -10000;
		}
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_BANKRUPT);
		assertEquals(0, screen.currentPlayer);
		// Track 5 plays for the human's game over, and '3' then leads to screen 3, the title menu.
		assertEquals(5, Game.get(MusicPlayer.class, "currentTrack"));
		game.press('3');
		assertEquals(3, game.screenIndex());
	}

	@Test
	public void winningRecordsTheNameAndOpensTheNextMap() throws Exception {
		startMatch();
		synchronized (game.manager) {
			// Players 1 and 2 are marked out and playerCount is lowered to match, so player 3's
			// bankruptcy leaves the human as the winner.
			screen.players[1].setAnimState((byte) 1);
			screen.players[2].setAnimState((byte) 1);
			GameScreen.playerCount = 2;
			screen.players[3].money = -10000;
		}
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == 5);
		assertEquals(4, Game.get(MusicPlayer.class, "currentTrack"));
		game.press(Game.FIRE);
		assertEquals(GameScreen.STATE_NAME, screen.drawIndex);
		// These keys enter the name that the table later shows as CZA. SOFT_LEFT confirms it and
		// loads map 1 with all four players back and player 3's money reset to 5000.
		game.press(Game.DOWN, '8', Game.RIGHT, Game.UP, '6', Game.SOFT_LEFT);
		assertEquals(GameScreen.STATE_GAME, screen.drawIndex);
		assertEquals(1, screen.map.levelId);
		assertEquals(4, GameScreen.playerCount);
		assertEquals(5000, screen.players[3].money);
		// The restart keeps the memory record stores, so the high-score page (screen 7) shows the
		// saved row and map 1 is unlocked.
		game = game.restart();
		game.press(Game.SOFT_LEFT);
		game.waitForScreen(2);
		game.press('5', Game.RIGHT, Game.FIRE);
		MenuScreen scores = (MenuScreen) game.screen();
		GameData data = (GameData) Game.get(scores, "data");
		assertEquals(2, data.unlockedLevels);
		assertEquals("CZA", data.getHighScoreNames()[3]);
		assertEquals(5000, data.getHighScores()[3]);
		game.press(Game.SOFT_RIGHT, Game.LEFT, Game.FIRE);
		game.waitForScreen(11);
		final GameScreen next = game.game();
		Game.waitUntil(() -> Game.get(next, "textLines") != null);
		game.press(Game.SOFT_LEFT, Game.LEFT);
		assertEquals((byte) 1, Game.get(next, "mapChoice"));
	}

	@Test
	public void aLowScoreGoesStraightToTheNextMapAndTheLastMapToTheTitle() throws Exception {
		startMatch();
		GameData data = (GameData) Game.get(screen, "save");
		synchronized (game.manager) {
			data.unlockedLevels = 2;
			screen.players[0].money = 100;
			screen.moveIndex = 5;
		}
		// A score of 100 is no record, so FIRE goes straight to map 1 without name entry.
		game.press(Game.FIRE);
		assertEquals(2, data.unlockedLevels);
		assertEquals(1, screen.map.levelId);
		synchronized (game.manager) {
			data.unlockedLevels = 3;
			screen.players[0].money = 100;
			screen.moveIndex = 5;
		}
		game.press(Game.FIRE);
		assertEquals(3, game.screenIndex());
	}

	@Test
	public void theHighScoreTableKeepsItsOrderAndTheNamedRow() throws Exception {
		Game.start();
		if (DeviceInfo.recordStoreExists("Records")) {
			RecordStore.deleteRecordStore("Records");
		}
		GameData data = new GameData();
		data.addScore(2000);
		assertFalse(data.isNewRecord());
		data.addScore(8000);
		assertTrue(data.isNewRecord());
		data.saveName("BOB");
		// 40000 does not fit a short, so the top row holds Short.MAX_VALUE. New GameData objects
		// read the rows back from the store.
		data.addScore(40000);
		data.saveName("MAX");
		String[] names = new GameData().getHighScoreNames();
		short[] scores = new GameData().getHighScores();
		assertEquals("MAX", names[0]);
		assertEquals(Short.MAX_VALUE, scores[0]);
		assertEquals("BBB", names[2]);
		assertEquals("BOB", names[3]);
		assertEquals(8000, scores[3]);
		assertEquals("CCC", names[4]);
	}
}
