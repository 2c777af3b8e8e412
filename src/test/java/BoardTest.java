/*
 * Plays whole turns through the running screen. rollFrom(c, a, b) puts the human on cell c and
 * throws a and b, so the piece lands on c + a + b (7 + 1 + 2 reaches street cell 10); the frame
 * thread then moves the piece and waitUntil polls until a cell, move state or current player shows
 * the step is over. State is changed only under the manager's lock so it takes effect between
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* New game and the human's turns on map 0: walking order 0-9 top row, 10-19 right column (streets
 * B 10-12, C 14-16, D 18-19, a chest at 13), 20-29 bottom row (jail exit 25), 30-39 left column;
 * the go-to-jail cell is 4, chests are 2 and 7. */
public class BoardTest {

	private Game game;
	private GameScreen screen;
	private Player2 human;
	private LevelMap map;

	private void startMatch() throws Exception {
		game = Game.match(4);
		screen = game.screen;
		human = screen.players[0];
		map = screen.map;
	}

	@Test
	public void newGameStartsFourPlayersOnTheStart() throws Exception {
		startMatch();
		// The human is owner 3; the loop checks that the four owners are all different and that
		// each player starts with 5000 on cell 0.
		assertEquals(3, human.owner);
		assertEquals(4, GameScreen.playerCount);
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 4; i++) {
			assertFalse(seen[screen.players[i].owner]);
			seen[screen.players[i].owner] = true;
			assertEquals(5000, screen.players[i].money);
			assertEquals(0, screen.players[i].cell);
		}
		assertEquals(0, screen.currentPlayer);
	}

	@Test
	public void storyScrollsAndLockedMapsStayClosed() throws Exception {
		game = Game.toMainMenu();
		game.waitForScreen(3);
		game.press('5');
		game.waitForScreen(11);
		final GameScreen story = game.game();
		// Waits for the story text to be laid out before pressing any key.
		Game.waitUntil(() -> Game.get(story, "textLines") != null);
		game.press(Game.DOWN, '8', Game.DOWN, Game.UP);
		// '8' steps down like DOWN: three steps down and one up leave startIndex 2.
		assertEquals(2, Game.get(story, "startIndex"));
		game.press(Game.SOFT_LEFT, Game.LEFT, '6');
		assertEquals(GameScreen.STATE_MAP, story.drawIndex);
		// Only one map is unlocked, so LEFT keeps mapChoice at 0.
		assertEquals((byte) 0, Game.get(story, "mapChoice"));
	}

	@Test
	public void cursorMovesScrollsAndOpensTheActionMenu() throws Exception {
		startMatch();
		game.roll(screen, 0, 0);
		synchronized (game.manager) {
			Game.set(screen, "moveIndex", (byte) 0);
			screen.players[2].setAnimState((byte) 1);
		}
		assertEquals(48, Game.get(screen, "offsetX"));
		game.press(Game.RIGHT, '6', Game.RIGHT, '8');
		assertEquals(80, Game.get(screen, "offsetX"));
		assertEquals(1, Game.get(screen, "tileOffsetX"));
		assertEquals(48, Game.get(screen, "offsetY"));
		synchronized (game.manager) {
			game.manager.keyPressed(Game.DOWN);
		}
		// Holding DOWN for two seconds lets the screen keep scrolling; offsetY must end on a
		// 16-pixel boundary, either past 64 or with the tile row advanced.
		Thread.sleep(2000);
		game.manager.keyReleased(Game.DOWN);
		int offsetY = (Integer) Game.get(screen, "offsetY");
		assertTrue(offsetY % 16 == 0 && (offsetY > 64 || (Integer) Game.get(screen, "tileOffsetY") > 0));
		// Player 2 was put in animation state 1 above, and the second '1' moves the focus from 1
		// to 3.
		game.press('1');
		assertEquals(1, Game.get(screen, "focusIndex"));
		game.press('1');
		assertEquals(3, Game.get(screen, "focusIndex"));
		game.press(Game.FIRE);
		assertEquals(6, screen.currentAction);
		game.press(Game.RIGHT);
		assertEquals(2, Game.get(screen, "actionIndex"));
		game.press(Game.RIGHT);
		assertEquals(4, Game.get(screen, "actionIndex"));
		// '0' leaves the action menu and returns the move state to MOVE_NORMALIZE.
		game.press('0');
		assertEquals(GameScreen.MOVE_NORMALIZE, screen.moveIndex);
	}

	@Test
	public void passingTheStartPaysAndDoublesThrowAgain() throws Exception {
		startMatch();
		game.rollFrom(38, 1, 1);
		Game.waitUntil(() -> human.cell == 0 && screen.moveIndex == GameScreen.MOVE_NORMALIZE);
		// 38 + 2 wraps to cell 0: passing the start pays 200, and the double keeps the turn with
		// the human.
		assertEquals(5200, human.money);
		assertEquals(0, screen.currentPlayer);
	}

	@Test
	public void freeLandIsBoughtOnYes() throws Exception {
		startMatch();
		game.rollFrom(7, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_BUYDEED);
		game.press(Game.FIRE);
		assertEquals(human.owner, map.owners[10]);
		// Cell 10 costs 90 and counts as one land.
		assertEquals(5000 - 90, human.money);
		assertEquals(1, human.landCount);
	}

	@Test
	public void buyingIsRefusedWhenMoneyIsShort() throws Exception {
		startMatch();
		synchronized (game.manager) {
			human.money = 50;
		}
		game.rollFrom(7, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_BUYDEED);
		// With only 50 in hand, LEFT and FIRE leave cell 10 free and the money unchanged.
		game.press(Game.LEFT, Game.FIRE);
		assertEquals(-1, map.owners[10]);
		assertEquals(50, human.money);
	}

	@Test
	public void ownLandIsLevelledUpUpToFour() throws Exception {
		startMatch();
		synchronized (game.manager) {
			map.owners[10] = human.owner;
		}
		game.rollFrom(7, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_LEVELUP);
		game.press(Game.FIRE);
		assertEquals(2, map.unitLevels[10]);
		// Raising cell 10 from level 1 to 2 costs 135. At level 4 the slide ends in move state 14
		// with the level unchanged.
		assertEquals(5000 - 135, human.money);
		synchronized (game.manager) {
			map.unitLevels[10] = 4;
			screen.moveIndex = GameScreen.MOVE_SLIDE;
		}
		Game.waitUntil(() -> screen.moveIndex != GameScreen.MOVE_SLIDE);
		assertEquals(14, screen.moveIndex);
		assertEquals(4, map.unitLevels[10]);
	}

	@Test
	public void rentGoesToTheOwnerDoubledUnderACurseNothingFromJail() throws Exception {
		startMatch();
		final Player2 owner = screen.players[1];
		synchronized (game.manager) {
			map.owners[10] = owner.owner;
			human.setMood((byte) 1);
		}
		game.rollFrom(7, 1, 2);
		Game.waitUntil(() -> screen.currentPlayer != 0);
		// In mood 1 the human pays 72 rent on cell 10 and the owner receives it; once the owner is
		// jailed (animation state 2) the same landing costs nothing.
		assertEquals(5000 - 72, human.money);
		assertEquals(5000 + 72, owner.money);
		synchronized (game.manager) {
			screen.currentPlayer = 0;
			Game.place(human, map, 7);
			human.setMood((byte) 0);
			owner.setAnimState((byte) 2);
			screen.moveIndex = GameScreen.MOVE_NORMALIZE;
		}
		game.roll(screen, 1, 2);
		Game.waitUntil(() -> screen.currentPlayer != 0);
		assertEquals(5000 - 72, human.money);
	}

	@Test
	public void communityChestShowsTheCardThenTheEvent() throws Exception {
		startMatch();
		game.rollFrom(4, 1, 2);
		// Move state 4 shows the chest card with an event from 1 to 29; FIRE is ignored until
		// chestTimer passes 25, and then moves on to state 14.
		Game.waitUntil(() -> screen.moveIndex == 4);
		Card card = (Card) Game.get(screen, "events");
		assertTrue(card.event >= 1 && card.event <= 29);
		game.press(Game.FIRE);
		assertEquals(4, screen.moveIndex);
		Game.waitUntil(() -> (Integer) Game.get(screen, "chestTimer") > 25);
		game.press(Game.FIRE);
		assertEquals(14, screen.moveIndex);
	}

	@Test
	public void goToJailHoldsThreeTurnsThenFreesAtTheExit() throws Exception {
		startMatch();
		synchronized (game.manager) {
			for (int i = 1; i < 4; i++) {
				screen.players[i].setAnimState((byte) 1);
			}
		}
		game.rollFrom(1, 1, 2);
		Game.waitUntil(() -> human.getAnimState() == 2);
		assertEquals(3, human.jailRounds);
		// The go-to-jail cell puts the piece 13 pixels right of the jail entry for 3 rounds; the
		// three rivals are set to animation state 1 before the throw. When the count reaches 0 the
		// piece leaves at cell 25, on the exit coordinates.
		assertEquals(map.entryX + 13, human.posX);
		Game.waitUntil(() -> human.jailRounds == 0);
		assertEquals(2, human.getAnimState());
		Game.waitUntil(() -> human.getAnimState() == 0);
		assertEquals(25, human.cell);
		assertEquals(map.exitX, human.posX);
		assertEquals(map.exitY, human.posY);
	}

	@Test
	public void aSlideCardIsSpentInsteadOfJail() throws Exception {
		startMatch();
		synchronized (game.manager) {
			human.cards.addElement("7");
		}
		game.rollFrom(1, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == 3);
		// Card "7" is spent on the go-to-jail cell and the piece stays in animation state 0.
		assertEquals(0, human.cards.size());
		assertEquals(0, human.getAnimState());
		Game.waitUntil(() -> screen.currentPlayer != 0);
	}

	@Test
	public void theMarkersBringLuckAndTheDevilForFiveTurns() throws Exception {
		startMatch();
		synchronized (game.manager) {
			// Puts marker A on cell 8, where 5 + 1 + 2 lands: mood 3 for 5 turns, with targetA[1]
			// set to 1. Marker B on the same cell gives mood 4.
			map.targetA[0] = map.cellPositions[8];
		}
		game.rollFrom(5, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == 12);
		assertEquals(3, human.getMood());
		assertEquals(5, human.timer);
		assertEquals(1, map.targetA[1]);
		game.press(Game.FIRE);
		assertNotEquals(0, screen.currentPlayer);
		synchronized (game.manager) {
			screen.currentPlayer = 0;
			human.setMood((byte) 0);
			Game.place(human, map, 5);
			map.targetB[0] = map.cellPositions[8];
			screen.moveIndex = GameScreen.MOVE_NORMALIZE;
		}
		game.roll(screen, 1, 2);
		Game.waitUntil(() -> screen.moveIndex == 13);
		assertEquals(4, human.getMood());
		assertEquals(5, human.timer);
	}
}
