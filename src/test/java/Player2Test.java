/*
 * Checks Player2's card list and mood timer on map 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Player2Test {

	private final LevelMap map = new LevelMap(0);
	private final Player2 player = new Player2((byte) 2, map);

	@Test
	public void cardsAreListedByKindInAscendingOrder() {
		player.cards.addElement("5");
		player.cards.addElement("2");
		player.cards.addElement("5");
		// Cards are digit strings: two 5s and a 2 make two kinds, listed 2 then 5, and -1 is
		// returned past the last kind.
		assertEquals(2, player.countCardTypes());
		assertEquals(2, player.cardTypeAt(0));
		assertEquals(5, player.cardTypeAt(1));
		assertEquals(-1, player.cardTypeAt(2));
		// removeCard takes a kind index: 1 drops one 5, and 3 is out of range and removes nothing.
		player.removeCard(1);
		assertEquals(2, player.cards.size());
		assertEquals(5, player.cardTypeAt(1));
		player.removeCard(3);
		assertEquals(2, player.cards.size());
		player.removeCard(0);
		assertEquals(1, player.countCardTypes());
	}

	@Test
	public void moodsLastThreeOrFiveTurnsAndLeavingLuckMovesItsMarker() {
		player.setMood((byte) 1);
		assertEquals(3, player.timer);
		player.setMood((byte) 4);
		assertEquals(5, player.timer);
		player.setMood((byte) 3);
		map.targetA[1] = 1;
		// Leaving mood 3 while the lucky marker is flagged taken moves that marker off the devil
		// marker, and the timer keeps 5.
		player.setMood((byte) 0);
		assertEquals(0, player.getMood());
		assertEquals(5, player.timer);
		assertEquals(0, map.targetA[1]);
		assertNotEquals(map.targetB[0], map.targetA[0]);
	}
}
