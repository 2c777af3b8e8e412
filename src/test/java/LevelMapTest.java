/*
 * Checks the tables that LevelMap(0) builds: street groups, prices, cell states, unit values and
 * marker moves. It also checks that maps 1 and 2 load consistently.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/* Map 0: streets B (cells 10-12, price 90) to G (37-39, price 140); chests at 2 and 7, go to jail at 4. */
public class LevelMapTest {

	private final LevelMap map = new LevelMap(0);

	@Test
	public void streetsAreGroupedAndPricedInOrder() {
		assertEquals(40, map.cellPositions.length);
		assertEquals(25, map.exitIndex);
		assertEquals('B', map.groupIds[10]);
		assertEquals(3, map.groupOrders[12]);
		assertEquals(-1, map.groupIds[13]);
		assertEquals('C', map.groupIds[14]);
		assertEquals(1, map.groupOrders[14]);
		assertEquals(90, map.getBaseCost(10));
		assertEquals(140, map.getBaseCost(39));
		// A level-1 unit costs 135, 1.5 times the base price of 90; at level 4 getLevelCost
		// returns 0.
		assertEquals(135, map.getLevelCost(10));
		map.unitLevels[10] = 3;
		assertEquals(303, map.getLevelCost(10));
		map.unitLevels[10] = 4;
		assertEquals(0, map.getLevelCost(10));
	}

	@Test
	public void cellStatesFollowOwnersObjectsAndMarkers() {
		map.targetA[0] = map.cellPositions[17];
		map.targetB[0] = map.cellPositions[32];
		map.owners[11] = 2;
		map.owners[12] = 1;
		// For player 1, an unowned street gives state 2, another player's street 8 and its own 11.
		// A chest gives 4, go-to-jail 10, a plain cell 0, the lucky marker 12 and the devil marker
		// 13.
		assertEquals(2, map.getCellState((byte) 1, 10));
		assertEquals(8, map.getCellState((byte) 1, 11));
		assertEquals(11, map.getCellState((byte) 1, 12));
		assertEquals(4, map.getCellState((byte) 1, 7));
		assertEquals(10, map.getCellState((byte) 1, 4));
		assertEquals(0, map.getCellState((byte) 1, 3));
		assertEquals(12, map.getCellState((byte) 1, 17));
		assertEquals(13, map.getCellState((byte) 1, 32));
		// Setting targetA[1] to 1 flags the lucky marker as taken, and cell 17 no longer shows it.
		map.targetA[1] = 1;
		assertEquals(0, map.getCellState((byte) 1, 17));
	}

	@Test
	public void unitValueGrowsWithTheStreetAndSellingFreesTheCell() {
		Player2 player = new Player2((byte) 2, map);
		map.owners[10] = map.owners[11] = map.owners[14] = 2;
		player.landCount = 3;
		map.unitLevels[11] = 2;
		// Owner 2 holds two of group B, so cell 10 gives (90 + 135) × 40 / 100 = 90, while lone
		// cell 14 gives 40. Selling unit 1, cell 11, pays 90 × 180 / 100 = 162.
		assertEquals((90 + 135) * 40 / 100, map.getUnitValue(10));
		assertEquals(2, map.countGroupMembers(10));
		assertEquals(40, map.getUnitValue(14));
		assertEquals((90 + 135) * 40 / 100 * 180 / 100, map.sellUnit(player, 1));
		assertEquals(-1, map.owners[11]);
		assertEquals(1, map.unitLevels[11]);
		assertEquals(2, player.landCount);
		// An index past the player's units sells nothing and returns 0.
		assertEquals(0, map.sellUnit(player, 5));
	}

	@Test
	public void aMarkerMovesOnlyOnceItWasTaken() {
		int[] start = { map.targetA[0], map.targetB[0] };
		map.reshuffleTargetA();
		assertEquals(start[0], map.targetA[0]);
		map.targetA[0] = map.targetB[0];
		map.targetA[1] = 1;
		// reshuffleTargetA only moves a taken marker; it clears the flag and moves the marker off
		// the devil marker's cell.
		map.reshuffleTargetA();
		assertEquals(0, map.targetA[1]);
		assertNotEquals(map.targetB[0], map.targetA[0]);
	}

	@Test
	public void everyMapLoads() {
		for (int level = 1; level < 3; level++) {
			LevelMap other = new LevelMap(level);
			assertEquals(16, other.tileMap.length);
			// cellPositions hold row × 16 + column, and exitY + exitX / 16 must give the same
			// value, the encoding Game.place decodes.
			assertEquals(other.cellPositions[other.exitIndex], other.exitY + other.exitX / 16);
			assertNotEquals(other.targetA[0], other.targetB[0]);
		}
	}
}
