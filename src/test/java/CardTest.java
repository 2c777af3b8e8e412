/*
 * Calls Card directly on map 0 with one player of owner 1 and no running screen. applyEvent
 * changes money, position, cards, moods or a cell's level, and eventFor draws an event number for
 * a mood. The map, player and card live for the whole test, so each step starts from the state the
 * step before left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* Community chest events and their draw by mood, on map 0. */
public class CardTest {

	private final LevelMap map = new LevelMap(0);
	private final Player2 player = new Player2((byte) 1, map);
	private final Card card = new Card();

	@Test
	public void moneyEventsPayAndCharge() {
		int[][] deltas = { { Card.EVENT_DIVIDEND, 100 }, { Card.EVENT_FINE, -100 }, { Card.EVENT_CONTEST, 200 },
				{ Card.EVENT_OFFEND2, -200 }, { Card.EVENT_LOTERY, 300 }, { Card.EVENT_OFFEND3, -300 },
				{ Card.EVENT_OFFEND4, -400 }, { Card.EVENT_TREE, 0 } };
		for (int i = 0; i < deltas.length; i++) {
			player.money = 1000;
			card.applyEvent(deltas[i][0], player, map);
			assertEquals(1000 + deltas[i][1], player.money);
			assertEquals(deltas[i][0], card.event);
		}
		player.money = 1010;
		card.applyEvent(Card.EVENT_DISTAX, player, map);
		// EVENT_DISTAX takes 51 from 1010.
		assertEquals(959, player.money);
	}

	@Test
	public void jailAndStartEventsMoveThePiece() {
		Game.place(player, map, 20);
		card.applyEvent(Card.EVENT_JAIL2, player, map);
		assertEquals(2, player.getAnimState());
		assertEquals(3, player.jailRounds);
		// From cell 20 the jail event places the piece 7 right of and 16 below the jail entry for
		// 3 rounds. EVENT_START then pays 200 and moves the piece to cell 0 at (48, 32).
		assertEquals(map.entryX + 7, player.posX);
		assertEquals(map.entryY + 16, player.posY);
		player.money = 0;
		card.applyEvent(Card.EVENT_START, player, map);
		assertEquals(0, player.cell);
		assertEquals(200, player.money);
		assertEquals(48, player.posX);
		assertEquals(32, player.posY);
	}

	@Test
	public void boxesGiveCardsAndTheWindTakesOne() {
		int[] events = { Card.EVENT_CARE, Card.EVENT_CHEER, Card.EVENT_CURSE, Card.EVENT_TOLL, Card.EVENT_ELEVATE,
				Card.EVENT_DOWN, Card.EVENT_HOLD, Card.EVENT_SPELL3 };
		for (int i = 0; i < events.length; i++) {
			card.applyEvent(events[i], player, map);
			// The eight box events hand out the cards "0" to "7" in this order. The wind removes
			// one of the eight, and with no cards held it changes nothing.
			assertEquals(Integer.toString(i), player.cards.lastElement());
		}
		card.applyEvent(Card.EVENT_ERASE, player, map);
		assertEquals(7, player.cards.size());
		player.cards.removeAllElements();
		card.applyEvent(Card.EVENT_ERASE, player, map);
		assertEquals(0, player.cards.size());
	}

	@Test
	public void spellsSetMoods() {
		card.applyEvent(Card.EVENT_SPELL1, player, map);
		assertEquals(1, player.getMood());
		card.applyEvent(Card.EVENT_SPELL2, player, map);
		assertEquals(2, player.getMood());
		assertEquals(3, player.timer);
	}

	@Test
	public void goblinsChangeTheLevelOfAnOwnedCell() {
		card.applyEvent(Card.EVENT_SEIZE3, player, map);
		// With no owned cell the goblin event leaves an empty message. Once cell 15 is owned the
		// message names street C and the new level: SEIZE lowers the level but not below 1, SEIZE3
		// leaves level 4 as it is, and SEIZE2 sets 4 to 1.
		assertEquals("", card.message);
		map.owners[15] = player.owner;
		player.landCount = 1;
		card.applyEvent(Card.EVENT_SEIZE3, player, map);
		assertEquals(2, map.unitLevels[15]);
		assertEquals("C2", card.message);
		card.applyEvent(Card.EVENT_SEIZE, player, map);
		assertEquals(1, map.unitLevels[15]);
		card.applyEvent(Card.EVENT_SEIZE, player, map);
		assertEquals(1, map.unitLevels[15]);
		map.unitLevels[15] = 4;
		card.applyEvent(Card.EVENT_SEIZE3, player, map);
		assertEquals(4, map.unitLevels[15]);
		card.applyEvent(Card.EVENT_SEIZE2, player, map);
		assertEquals(1, map.unitLevels[15]);
	}

	@Test
	public void cursedMoodsDrawEvenEventsLuckyOnesOddAndAllAreReachable() {
		boolean[] seen = new boolean[30];
		// 3000 draws: mood 0 reaches every event from 1 to 29, moods 1 and 4 draw only even
		// events, and moods 2 and 3 only odd ones.
		for (int i = 0; i < 3000; i++) {
			seen[card.eventFor((byte) 0)] = true;
			assertEquals(0, card.eventFor((byte) (i % 2 == 0 ? 1 : 4)) % 2);
			assertEquals(1, card.eventFor((byte) (i % 2 == 0 ? 2 : 3)) % 2);
		}
		for (int event = 1; event <= 29; event++) {
			assertTrue("event " + event, seen[event]);
		}
	}
}
