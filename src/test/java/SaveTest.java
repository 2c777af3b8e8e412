/*
 * Checks that a match survives saving in two ways. The first test saves through the human's action
 * menu, restarts the MIDlet and continues the match from the title. The second writes GameData's
 * records directly and reads them back into a fresh map and players.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {

	@Test
	public void aSavedMatchComesBackWithContinueAfterARestart() throws Exception {
		Game game = Game.match(1);
		final GameScreen screen = game.screen;
		synchronized (game.manager) {
			// The save must keep this rigged state: a level-3 unit for the human on cell 12,
			// player 2 out with playerCount 3, and player 3's money.
			screen.map.owners[12] = screen.players[0].owner;
			screen.map.unitLevels[12] = 3;
			screen.players[2].setAnimState((byte) 1);
			GameScreen.playerCount = 3;
			screen.players[3].money = 1234;
		}
		// FIRE, LEFT, FIRE picks entry 5 in the human's action menu.
		game.press(Game.FIRE, Game.LEFT, Game.FIRE);
		assertEquals(5, screen.currentAction);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_NORMALIZE);
		assertEquals(0, DeviceInfo.readRecord("Characters", 1)[0]);
		synchronized (game.manager) {
			// The second save with 4321 must replace the first, as the continued match shows.
			screen.players[3].money = 4321;
		}
		game.press(Game.FIRE, Game.LEFT, Game.FIRE);
		game = game.restart();
		game.press(Game.SOFT_LEFT);
		game.waitForScreen(2);
		game.press('5');
		// After a restart the saved match adds Continue as the second title entry.
		assertEquals("Continue", ((String[]) Game.get(game.screen(), "menuItems"))[1]);
		game.press(Game.RIGHT, Game.FIRE);
		GameScreen continued = game.game();
		assertEquals(GameScreen.STATE_GAME, continued.drawIndex);
		assertEquals(0, continued.map.levelId);
		assertEquals(screen.players[0].owner, continued.map.owners[12]);
		assertEquals(3, continued.map.unitLevels[12]);
		assertEquals(4321, continued.players[3].money);
		assertEquals(1, continued.players[2].getAnimState());
		assertEquals(3, GameScreen.playerCount);
		game.screen = continued;
		// The continued match plays on: after the human's roll the turn moves on and reaches
		// player 3.
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> continued.currentPlayer != 0);
		Game.waitUntil(() -> continued.currentPlayer == 3);
	}

	@Test
	public void writingAndReadingAMatchGivesTheSameState() throws Exception {
		Game.start();
		GameData data = new GameData();
		LevelMap map = new LevelMap(2);
		Player2[] players = new Player2[4];
		for (int i = 0; i < 4; i++) {
			// Owners run from 3 down to 0 and money from -50 up, so negative amounts must
			// round-trip; player 2 is later moved off the cell grid.
			players[i] = new Player2((byte) (3 - i), map);
			Game.place(players[i], map, 5 * i);
			players[i].money = 1000 * i - 50;
			players[i].landCount = i;
		}
		players[0].cards.addElement("7");
		players[0].cards.addElement("2");
		players[1].setMood((byte) 4);
		players[1].timer = 2;
		players[1].destination = 9;
		players[2].setAnimState((byte) 2);
		players[2].jailRounds = 1;
		players[2].posX = map.entryX + 7;
		players[3].setAnimState((byte) 1);
		map.owners[7] = 1;
		map.unitLevels[7] = 4;
		map.targetA[1] = 1;
		// playerCount is written as 3 and set to 4 afterwards, so reading 3 back proves that it
		// was stored.
		GameScreen.playerCount = 3;
		data.writeLevel((byte) 2);
		data.writeHeader();
		data.writeOwners(map.owners);
		data.writeUnitLevels(map.unitLevels);
		data.writePlayers(players);
		data.writeTargets(map.targetA, map.targetB);
		GameScreen.playerCount = 4;

		// A new GameData reads the records back: level, header, state, targets, then players built
		// on a fresh map 2.
		GameData read = new GameData();
		assertEquals(2, read.getLevelId());
		LevelMap other = new LevelMap(2);
		read.readHeader();
		read.readState();
		read.readTargets(other.targetA, other.targetB);
		Player2[] back = read.readPlayers(other);
		assertEquals(3, GameScreen.playerCount);
		assertArrayEquals(map.owners, read.owners);
		assertArrayEquals(map.unitLevels, read.unitLevels);
		assertArrayEquals(map.targetA, other.targetA);
		assertArrayEquals(map.targetB, other.targetB);
		for (int i = 0; i < 4; i++) {
			Player2 a = players[i], b = back[i];
			int[] was = { a.owner, a.money, a.getMood(), a.timer, a.getAnimState(), a.cell, a.landCount, a.destination,
					a.jailRounds, a.posX, a.posY, a.color };
			int[] now = { b.owner, b.money, b.getMood(), b.timer, b.getAnimState(), b.cell, b.landCount, b.destination,
					b.jailRounds, b.posX, b.posY, b.color };
			assertArrayEquals(was, now);
			assertEquals(a.name, b.name);
			assertEquals(a.cards, b.cards);
		}
	}
}
