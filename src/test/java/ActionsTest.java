/*
 * Drives the human's action menu by simulated keys. Each test starts a match, changes shared game
 * state while holding the manager's lock so that no frame update runs halfway through the change,
 * then presses keys and checks money, moods, owners and unit levels. openCards sets up the card
 * list with chosen cards and play fires the highlighted card and waits for its effect to finish.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/* The action menu's magic cards, map overview and sell list, on map 0 (see BoardTest). */
public class ActionsTest {

	private Game game;
	private GameScreen screen;
	private Player2 human;
	private LevelMap map;

	@Before
	public void startMatch() throws Exception {
		game = Game.match(1);
		screen = game.screen;
		human = screen.players[0];
		map = screen.map;
	}

	/* opens the card list with the given cards held and moves the highlight down to row */
	private void openCards(String cards, int row) throws Exception {
		synchronized (game.manager) {
			human.cards.removeAllElements();
			for (int i = 0; i < cards.length(); i++) {
				// Each character becomes a one-character card, so "76543210" gives eight cards.
				human.cards.addElement(cards.substring(i, i + 1));
			}
			Game.set(screen, "actionFinished", false);
			screen.moveIndex = GameScreen.MOVE_NORMALIZE;
		}
		// FIRE, RIGHT, FIRE opens the card list, which is currentAction 1.
		game.press(Game.FIRE, Game.RIGHT, Game.FIRE);
		assertEquals(1, screen.currentAction);
		for (int i = 0; i < row; i++) {
			game.press(Game.DOWN);
		}
	}

	/* plays the highlighted card and waits until its effect has been shown */
	private void play() throws Exception {
		game.press(Game.FIRE);
		// moveIndex is 3 while the card's effect is shown and returns to MOVE_NORMALIZE when it
		// ends.
		assertEquals(3, screen.moveIndex);
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_NORMALIZE);
	}

	@Test
	public void cardListScrollsFiveRowsAndGoesBack() throws Exception {
		// Eight cards with row 7 selected: five rows are visible, so the highlight sits on visible
		// row 4 with offset 3 (3 + 4 = 7). Four UP presses bring the highlight to 0 and the fifth
		// scrolls the offset down to 2; SOFT_RIGHT returns to action 6.
		openCards("76543210", 7);
		assertEquals(4, Game.get(screen, "listIndex"));
		assertEquals(3, Game.get(screen, "listOffset"));
		game.press(Game.UP, Game.UP, Game.UP, Game.UP, Game.UP);
		assertEquals(0, Game.get(screen, "listIndex"));
		assertEquals(2, Game.get(screen, "listOffset"));
		game.press(Game.SOFT_RIGHT);
		assertEquals(6, screen.currentAction);
	}

	@Test
	public void affluenceSplitsTheRivalsWealthAndAllowsOneCardATurn() throws Exception {
		synchronized (game.manager) {
			screen.players[1].money = 300;
			screen.players[2].money = 600;
			screen.players[3].money = 900;
		}
		openCards("01", 0);
		play();
		// The rivals hold 300 + 600 + 900 = 1800; the human gains 450, a quarter of that, and
		// player 3 ends with 450. Card "1" is still held, and reopening the menu highlights action
		// index 2 rather than the cards.
		assertEquals(5000 + 450, human.money);
		assertEquals(450, screen.players[3].money);
		assertEquals("1", human.cards.elementAt(0));
		game.press(Game.FIRE, Game.RIGHT);
		assertEquals(2, Game.get(screen, "actionIndex"));
	}

	@Test
	public void luckNightmareAndHalt() throws Exception {
		openCards("1", 0);
		play();
		// With player 1 in animation state 1 and playerCount lowered to 3, one RIGHT in the target
		// choice (currentAction 2) curses player 3 and leaves player 2 at mood 0.
		assertEquals(2, human.getMood());
		synchronized (game.manager) {
			screen.players[1].setAnimState((byte) 1);
			GameScreen.playerCount = 3;
		}
		openCards("2", 0);
		game.press(Game.FIRE);
		assertEquals(2, screen.currentAction);
		game.press(Game.RIGHT, Game.FIRE);
		assertEquals(1, screen.players[3].getMood());
		assertEquals(0, screen.players[2].getMood());
		assertEquals(0, human.cards.size());
		Game.waitUntil(() -> screen.moveIndex == GameScreen.MOVE_NORMALIZE);
		openCards("6", 0);
		// Card "6" is spent and the turn passes to another player.
		game.press(Game.FIRE);
		assertEquals(0, human.cards.size());
		Game.waitUntil(() -> screen.currentPlayer != 0);
	}

	@Test
	public void seizeElevationAndDepreciationWorkOnTheCellUnderThePiece() throws Exception {
		synchronized (game.manager) {
			// The human stands on cell 10, owned by player 2. Seize moves the owner and the land
			// count to the human; elevation then raises the level to 2 and depreciation lowers it
			// back to 1.
			Game.place(human, map, 10);
			map.owners[10] = screen.players[2].owner;
			screen.players[2].landCount = 1;
		}
		openCards("34", 1);
		game.press(Game.FIRE);
		assertEquals(1, screen.moveIndex);
		game.press(Game.UP);
		play();
		assertEquals(human.owner, map.owners[10]);
		assertEquals(1, human.landCount);
		assertEquals(0, screen.players[2].landCount);
		openCards("4", 0);
		play();
		assertEquals(2, map.unitLevels[10]);
		openCards("5", 0);
		play();
		assertEquals(1, map.unitLevels[10]);
	}

	@Test
	public void mapOverviewShowsOwnedLandAndJailedPiecesInTheirColours() throws Exception {
		synchronized (game.manager) {
			map.owners[10] = human.owner;
			screen.players[1].setAnimState((byte) 2);
		}
		game.press(Game.FIRE, Game.RIGHT, Game.FIRE);
		assertEquals(3, screen.currentAction);
		// Paints the overview into an off-screen 128 by 128 image; pixel (102, 47) must carry the
		// human's colour for cell 10 and (17, 98) player 1's colour for the jailed piece. The mask
		// drops the alpha byte.
		Image image = Image.createImage(128, 128);
		ImageCanvas canvas = game.manager.getResources();
		int[] pixel = new int[1];
		synchronized (game.manager) {
			canvas.setGraphics(image.getGraphics());
			screen.paint(canvas);
		}
		image.getRGB(pixel, 0, 1, 102, 47, 1, 1);
		assertEquals(human.color, pixel[0] & 0xffffff);
		image.getRGB(pixel, 0, 1, 17, 98, 1, 1);
		assertEquals(screen.players[1].color, pixel[0] & 0xffffff);
		game.press(Game.SOFT_RIGHT);
		assertEquals(6, screen.currentAction);
	}

	@Test
	public void sellListSellsTheHighlightedCell() throws Exception {
		synchronized (game.manager) {
			Game.place(human, map, 14);
			map.owners[10] = map.owners[14] = human.owner;
			human.landCount = 2;
		}
		game.press(Game.FIRE, Game.RIGHT, Game.RIGHT);
		assertEquals(3, Game.get(screen, "actionIndex"));
		game.press(Game.FIRE);
		assertEquals(4, screen.currentAction);
		game.press(Game.DOWN, Game.DOWN, Game.SOFT_LEFT);
		// Integer steps: 100 * 40 / 100 = 40, then 40 * 180 / 100 = 72, so the human ends with
		// 5072 and only cell 14 is freed.
		assertEquals(5000 + 100 * 40 / 100 * 180 / 100, human.money);
		assertEquals(-1, map.owners[14]);
		assertEquals(human.owner, map.owners[10]);
		assertEquals(1, human.landCount);
		assertEquals(6, screen.currentAction);
		game.press(Game.RIGHT, Game.RIGHT);
		assertEquals(4, Game.get(screen, "actionIndex"));
	}
}
