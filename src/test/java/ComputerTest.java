/*
 * Checks the computer players' automatic turns in a running match and their decision methods on
 * map 0. toComputerDice ends the human's turn on plain cell 3 and waits until computer 1 is at its
 * dice (moveIndex 1, action 0); the tests then change state under the manager's lock and wait for
 * the turn to play out. The last tests call chooseCard, chooseSale, ownedCellAt and Card directly
 * on players built outside the match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/* The computer players' turns and the rules they decide by, on map 0 (see BoardTest). */
public class ComputerTest {

	private Game game;
	private GameScreen screen;
	private LevelMap map;
	private Player2 computer;

	@Before
	public void startMatch() throws Exception {
		game = Game.match(2);
		screen = game.screen;
		map = screen.map;
		computer = screen.players[1];
	}

	/* ends the human's turn on the plain cell 3 and waits for the first computer's dice */
	private void toComputerDice() throws Exception {
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.currentPlayer == 1 && screen.moveIndex == 1 && screen.currentAction == 0);
	}

	@Test
	public void aComputerPlaysAffluenceThenBuysAndTheRoundComesBack() throws Exception {
		synchronized (game.manager) {
			computer.money = 500;
			computer.cards.addElement("0");
		}
		toComputerDice();
		synchronized (game.manager) {
			// Placed on 7 with dice 1 and 2, the computer reaches cell 10. Before throwing it has
			// already played card "0", gaining a quarter of 15000, the three rivals' 5000 each.
			Game.place(computer, map, 7);
			Game.set(screen, "diceA", 1);
			Game.set(screen, "diceB", 2);
		}
		assertEquals(0, computer.cards.size());
		assertEquals(500 + 15000 / 4, computer.money);
		Game.waitUntil(() -> screen.currentPlayer == 2);
		assertEquals(computer.owner, map.owners[10]);
		assertEquals(500 + 15000 / 4 - 90, computer.money);
		Game.waitUntil(() -> screen.currentPlayer == 0 && screen.moveIndex == GameScreen.MOVE_NORMALIZE);
	}

	@Test
	public void aComputerSellsItsCheapestLandWhenShortThenRolls() throws Exception {
		synchronized (game.manager) {
			Game.place(computer, map, 14);
			map.owners[10] = map.owners[14] = computer.owner;
			computer.landCount = 2;
			computer.money = 100;
		}
		toComputerDice();
		assertEquals(-1, map.owners[10]);
		assertEquals(-1, map.owners[14]);
		// Both cells are sold: 36 * 180 / 100 = 64 and 40 * 180 / 100 = 72, so the computer ends
		// with 236.
		assertEquals(100 + 36 * 180 / 100 + 40 * 180 / 100, computer.money);
	}

	@Test
	public void aComputerCursesARivalWithTheEffectSound() throws Exception {
		synchronized (game.manager) {
			computer.cards.addElement("2");
			screen.currentPlayer = 1;
			screen.moveIndex = 1;
			screen.currentAction = 1;
			Game.set(screen, "computerChoice", 2);
			Game.set(screen, "listTotal", 1);
		}
		Game.waitUntil(() -> screen.moveIndex == 3);
		assertEquals(0, computer.cards.size());
		int cursed = 0;
		for (int i = 0; i < 4; i++) {
			cursed += screen.players[i].getMood() == 1 ? 1 : 0;
		}
		assertEquals(1, cursed);
		// Playing the curse card leaves exactly one player in mood 1 and makes track 12 the last
		// sound played.
		assertEquals(12, Game.get(MusicPlayer.class, "currentTrack"));
	}

	@Test
	public void aComputerThrowsOneToSixOnEachDie() throws Exception {
		boolean[] seen = new boolean[8];
		synchronized (game.manager) {
			for (int i = 0; i < 200; i++) {
				screen.currentPlayer = 1;
				screen.moveIndex = GameScreen.MOVE_CHECK;
				// MOVE_CHECK with cooldownTimer 6 makes each update throw both dice at once; 200
				// throws must show 1 to 6 and never 0 or 7.
				Game.set(screen, "cooldownTimer", 6);
				screen.update();
				assertEquals(0, screen.currentAction);
				seen[(Integer) Game.get(screen, "diceA")] = true;
				seen[(Integer) Game.get(screen, "diceB")] = true;
			}
		}
		assertEquals("[false, true, true, true, true, true, true, false]", java.util.Arrays.toString(seen));
	}

	@Test
	public void aJailedComputerPasses() throws Exception {
		synchronized (game.manager) {
			computer.setAnimState((byte) 2);
			computer.jailRounds = 2;
		}
		game.rollFrom(0, 1, 2);
		Game.waitUntil(() -> screen.currentPlayer == 2);
		// A jailed computer spends its turn: jailRounds falls from 2 to 1 and the piece stays
		// jailed.
		assertEquals(1, computer.jailRounds);
		assertEquals(2, computer.getAnimState());
	}

	@Test
	public void cardChoiceFollowsItsPriorities() throws Exception {
		Player2 p = new Player2((byte) 0, map);
		// No cards gives -1. Holding "7" and "0" it keeps affluence until money drops to 599. On
		// cell 11 with 10 and 11 its own it picks halt, then elevation once that is held. With a
		// rival on 11 it picks seize, gives -1 again when cell 10 is free, and picks depreciation
		// once cell 11 is level 3. In mood 2, card "1" is never chosen.
		assertEquals(-1, p.chooseCard(map));
		p.cards.addElement("7");
		p.cards.addElement("0");
		assertEquals(-1, p.chooseCard(map));
		p.money = 599;
		assertEquals(0, p.chooseCard(map));
		p.cards.removeAllElements();
		Game.place(p, map, 11);
		map.owners[10] = map.owners[11] = 0;
		p.cards.addElement("6");
		assertEquals(6, p.chooseCard(map));
		p.cards.addElement("4");
		assertEquals(4, p.chooseCard(map));
		map.owners[11] = 1;
		p.cards.addElement("5");
		p.cards.addElement("3");
		assertEquals(3, p.chooseCard(map));
		map.owners[10] = -1;
		assertEquals(-1, p.chooseCard(map));
		map.unitLevels[11] = 3;
		assertEquals(5, p.chooseCard(map));
		p.cards.removeAllElements();
		p.cards.addElement("1");
		p.setMood((byte) 2);
		for (int i = 0; i < 50; i++) {
			assertEquals(-1, p.chooseCard(map));
		}
	}

	@Test
	public void saleChoiceAndOwnedCellsFollowBoardOrder() throws Exception {
		Player2 p = new Player2((byte) 0, map);
		map.owners[14] = map.owners[15] = map.owners[10] = 0;
		// ownedCellAt counts owned cells in board order 10, 14, 15, so index 2 is 15 and index 3
		// is -1. chooseSale gives -1 for a player on cell 0, gives 10 once the piece is on 15, and
		// gives 14 once cell 10 is level 4.
		assertEquals(10, p.ownedCellAt(0, map));
		assertEquals(15, p.ownedCellAt(2, map));
		assertEquals(-1, p.ownedCellAt(3, map));
		assertEquals(-1, p.chooseSale(map));
		Game.place(p, map, 15);
		assertEquals(10, p.chooseSale(map));
		map.unitLevels[10] = 4;
		assertEquals(14, p.chooseSale(map));
	}

	@Test
	public void playedCardsTakeEffect() throws Exception {
		// Builds a screen with no frame loop: players 0 to 3 hold 0, 300, 600 and 900, and player
		// 2 is in animation state 1.
		GameScreen go = new GameScreen(game.manager, new GameData());
		go.map = map;
		go.players = new Player2[4];
		for (int i = 0; i < 4; i++) {
			go.players[i] = new Player2((byte) i, map);
			go.players[i].money = 300 * i;
		}
		go.players[2].setAnimState((byte) 1);
		Card card = new Card();
		card.applyToPlayerAt(Card.CARD_VALUE, go, -1);
		// Player 2 keeps 600 and the split uses 300 + 900, so player 0 gets 300.
		assertEquals((300 + 900) / 4, go.players[0].money);
		assertEquals(1200 / 4, go.players[1].money);
		assertEquals(600, go.players[2].money);
		card.applyToPlayer(Card.CARD_CURSE, go);
		card.applyToPlayer(Card.CARD_CHEER, go);
		assertEquals(2, go.players[0].getMood());
		card.applyToPlayerAt(Card.CARD_CURSE, go, 3);
		assertEquals(1, go.players[3].getMood());
		assertEquals(0, go.players[1].getMood());
		map.owners[0] = 3;
		go.players[3].landCount = 1;
		card.applyToPlayer(Card.CARD_SEIZE, go);
		assertEquals(0, map.owners[0]);
		assertEquals(0, go.players[3].landCount);
		assertEquals(1, go.players[0].landCount);
		// Four elevations stop at level 4, and four depreciations stop at 1.
		for (int i = 0; i < 4; i++) {
			card.applyToPlayer(Card.CARD_UP, go);
		}
		assertEquals(4, map.unitLevels[0]);
		for (int i = 0; i < 4; i++) {
			card.applyToPlayer(Card.CARD_DOWN, go);
		}
		assertEquals(1, map.unitLevels[0]);
		card.applyToPlayer(Card.CARD_HOLD, go);
		assertEquals(GameScreen.MOVE_SLIDE, go.moveIndex);
		assertTrue(card.kind == Card.CARD_HOLD);
	}
}
