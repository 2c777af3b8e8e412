/**
 * Applies the effects of magic cards and board events to players and the map, and draws the text
 * that describes them. applyToPlayerAt and applyToPlayer change the GameScreen's players and
 * LevelMap for a played card and record it in kind. applyEvent changes one player and the map for
 * an event id and records it in event, with message holding the cell label for seize events.
 * drawEventText and drawResultText later read event, kind, message and total to pick and draw
 * their text, so each draw call depends on the apply call before it. eventFor draws a random event
 * id whose parity depends on the player's mood.
 */
public final class Card {
	/**
	 * Card id from the last applyToPlayerAt call; drawResultText picks its text from this.
	 */
	public byte kind;
	public byte event;
	/**
	 * Money collected by the last CARD_VALUE play, kept so drawResultText can show the same share
	 * that was paid out.
	 */
	int total = 0;
	/**
	 * Cell label set by a seize event; it stays empty when the player owns no land.
	 */
	String message = "";
	/**
	 * Wrapped text from the last draw call, drawn line by line by that call's loop.
	 */
	String[] lines;
	
	/**
	 * targetIndex is read only by CARD_CURSE. Every other card acts on game.currentPlayer or on
	 * that player's current cell.
	 */
	public final void applyToPlayerAt(byte card, GameScreen game, int targetIndex){
		this.kind = card;
		switch(card){
			case Card.CARD_VALUE:
				// total is a field that persists between plays, so it must be cleared before
				// summing.
				total = 0;
				for(int i = 0; i < 4; i++){
					// Sums the money of the other players among the four slots, skipping any
					// player whose anim state is 1.
					if(game.currentPlayer != i && game.players[i].getAnimState() != 1) total += game.players[i].money;
				}
				// Current player gains total / playerCount, and every other counted player is set
				// to that same share. Example: others hold 300, 500 and 400 with playerCount 4, so
				// total is 1200 and the share is 300. The current player gains 300, and each other
				// player ends with 300. Integer division drops any remainder.
				for(int i = 0; i < 4; i++){
					if(i == game.currentPlayer){
						game.players[i].money += total / GameScreen.playerCount;
					}else{
						if(game.players[i].getAnimState() != 1) game.players[i].money = total / GameScreen.playerCount;
					}
				}
				break;
			case Card.CARD_CHEER:
				game.players[game.currentPlayer].setMood((byte) 2);
				break;
			case Card.CARD_CURSE:
				// applyToPlayer passes -1, so a curse played through it changes no one.
				if(targetIndex != -1){
					game.players[targetIndex].setMood((byte) 1);
				}
				break;
			
			case Card.CARD_SEIZE:
				// The landCount of the previous owner is looked up while the cell still holds the
				// old owner. If the cell were reassigned first, the search would match the seizing
				// player instead.
				game.players[game.currentPlayer].landCount++;
				for(int j = 0; j < 4; j++){
					// Matches players by owner id and stops at the first match. If the seizing
					// player already owned the cell, its own landCount goes up and then back down,
					// for a net change of zero.
					if(game.players[j].owner == game.map.owners[game.players[game.currentPlayer].cell]){
						game.players[j].landCount--;
						break;
					}
				}
				game.map.owners[game.players[game.currentPlayer].cell] = game.players[game.currentPlayer].owner;
				break;

			case Card.CARD_UP:
				// Unit levels stay between 1 and 4. Elevation stops at 4.
				if(game.map.unitLevels[game.players[game.currentPlayer].cell] < 4) game.map.unitLevels[game.players[game.currentPlayer].cell]++;
				break;
			case Card.CARD_DOWN:
				// Depreciation stops at level 1.
				if(game.map.unitLevels[game.players[game.currentPlayer].cell] > 1) game.map.unitLevels[game.players[game.currentPlayer].cell]--;
				break;
			case Card.CARD_HOLD:
				// Halt only sets the screen's moveIndex to 7 and changes nothing else here.
				game.moveIndex = 7;
				break;
			case Card.CARD_SLIDE:
				// Slide has no effect when played; its result text marks it as automatic.
				break;
		}
	}
	/**
	 * Passes -1 as the target, so untargeted plays leave CARD_CURSE without effect.
	 */
	public final void applyToPlayer(byte card, GameScreen game) {
		this.applyToPlayerAt(card, game, -1);
	}
	
	/**
	 * Money changes are not clamped. A player holding 50 who gets EVENT_FINE ends at -50.
	 */
	public final void applyEvent(int event, Player2 player, LevelMap map){
		// event selects the text later drawn by drawEventText.
		this.event = (byte) event;
		switch(event){
			case EVENT_DIVIDEND:
				player.money += 100; 
				break;
			case EVENT_FINE:
			case EVENT_OFFEND1:
				player.money -= 100;
				break;
			case EVENT_CONTEST:
				player.money += 200;
				break;
			case EVENT_STATUE:
			case EVENT_OFFEND2:
				player.money -= 200;
				break;
			case EVENT_LOTERY:
				player.money += 300;
				break;
			case EVENT_BANDIT:
			case EVENT_OFFEND3:
				player.money -= 300;
				break;
			case EVENT_TREE:
				break;
			case EVENT_JAIL1:
			case EVENT_JAIL2:
				// Jail sets anim state 2 and three jail rounds, then moves the token to a spot
				// chosen by owner id.
				player.setAnimState((byte)2);
				player.jailRounds = 3;
				// each player has its own spot inside the jail
				switch(player.owner){
					// An owner id outside 0 to 3 keeps the player's position unchanged.
					case 0:
						player.posX = map.entryX + 3;
						player.posY = map.entryY + 11;
						break;
					case 1:
						player.posX = map.entryX + 7;
						player.posY = map.entryY + 16;
						break;
					case 2:
						player.posX = map.entryX + 16;
						player.posY = map.entryY + 11;
						break;
					case 3:
						player.posX = map.entryX + 13;
						player.posY = map.entryY + 16;
						break;
				}
				break;
			case EVENT_SEIZE:
			case EVENT_SEIZE2:
			case EVENT_SEIZE3:
				// Cleared first so that a player without land gets no stale label from an earlier
				// seize.
				this.message = "";
				// The loop below keeps drawing until it finds a cell this player owns, so landCount
				// > 0 must mean at least one such cell exists, or it never ends.
				if (player.landCount > 0){
					int i;
					do {
						i = ScreenManager.random(map.owners.length);
					} while (map.owners[i] != player.owner);
					// The label is the groupIds value read as a character, followed by the
					// groupOrders number. For example, groupIds 65 and order 3 give "A3".
					this.message = "" + (char)map.groupIds[i] + map.groupOrders[i];
					// SEIZE lowers the level by one but not below 1. SEIZE2 resets it to 1. SEIZE3
					// raises it by one up to 4.
					if (event == EVENT_SEIZE){
						if (map.unitLevels[i] != 1) map.unitLevels[i]--;
					} else if (event == EVENT_SEIZE2) {
						map.unitLevels[i] = 1;
					} else if (map.unitLevels[i] < 4) map.unitLevels[i]++;
				}
				break;
			case EVENT_ELEVATE:
				// Cards are stored as the decimal string of the card constant; CARD_UP becomes
				// "4".
				player.cards.addElement(Integer.toString(Card.CARD_UP));
				break;
			case EVENT_SPELL1:
				player.setMood((byte)1);
				break;
			case EVENT_DISTAX:
				// Integer arithmetic takes 5 percent, rounding the result down for positive money.
				// 1000 becomes 950, and 30 becomes 28.
				player.money = player.money * 95 / 100;
				break;
			case EVENT_SPELL2:
				player.setMood((byte)2);
				break;
			case EVENT_ERASE:
				// Removes one card at a random index, and nothing when the hand is empty.
				if(player.cards.size() > 0) player.cards.removeElementAt(ScreenManager.random(player.cards.size()));
				break;
			case EVENT_CARE:
				player.cards.addElement(Integer.toString(Card.CARD_VALUE));
				break;
			case EVENT_CHEER:
				player.cards.addElement(Integer.toString(Card.CARD_CHEER));
				break;
			case EVENT_CURSE:
				player.cards.addElement(Integer.toString(Card.CARD_CURSE));
				break;
			case EVENT_TOLL:
				player.cards.addElement(Integer.toString(Card.CARD_SEIZE));
				break;
			case EVENT_DOWN:
				player.cards.addElement(Integer.toString(Card.CARD_DOWN));
				break;
			case EVENT_HOLD:
				player.cards.addElement(Integer.toString(Card.CARD_HOLD));
				break;
			case EVENT_SPELL3:
				player.cards.addElement(Integer.toString(Card.CARD_SLIDE));
				break;
			case EVENT_OFFEND4:
				player.money -= 400;
				break;
			case EVENT_START:
				// cellPositions packs a tile as row * cellSize + column, and each tile is 16
				// pixels wide. Example: value 37 with cellSize 10 gives posX 7 * 16 = 112 and posY
				// 3 * 16 = 48.
				player.cell = 0;
				player.money += 200;
				player.posX = map.cellPositions[player.cell] % map.cellSize * 16;
				player.posY = map.cellPositions[player.cell] / map.cellSize * 16;
				break;
		}
	}
	
	// moods 1 and 4 only get even event ids, moods 2 and 3 only odd ones
	public final int eventFor(byte mood)
	{
		// The + 1 skips 0, which no event constant uses. Moods 2 and 3 can draw DIVIDEND (1) or
		// TREE (7) but never FINE (2). Moods 1 and 4 get the reverse.
		int r = 0;
		switch (mood) {
		case 1:
		case 4:
			do
				r = ScreenManager.random(29) + 1;
			while (r % 2 == 1);
			break;
		case 2:
		case 3:
			do
				r = ScreenManager.random(29) + 1;
			while (r % 2 == 0);
			break;
		// Any other mood value accepts the first draw, whatever its parity.
		default:
			r = ScreenManager.random(29) + 1;
		}
		return r;
	}
	
	/**
	 * Text is chosen from the event id stored by applyEvent. Seize events also append message, so
	 * this must follow the applyEvent call for the same event. Each event constant has its own
	 * case.
	 */
	public final void drawEventText(ImageCanvas canvas, Font font){
		switch(this.event){
			case EVENT_DIVIDEND:
				this.lines = font.wrapText("The Bank pays you dividend of 100 diamonds!".toCharArray(), 50);
				break;
			case EVENT_CONTEST:
				this.lines = font.wrapText("Win the Beauty Contest! You got 200 diamonds!".toCharArray(), 50);
				break;
			case EVENT_LOTERY:
				this.lines = font.wrapText("Win the Lottery! You got 300 diamonds!".toCharArray(), 50);
				break;
			case EVENT_FINE:
				this.lines = font.wrapText("You are accused of spitting. Pay a fine of 100 diamonds.".toCharArray(), 50);
				break;
			case EVENT_BANDIT:
				this.lines = font.wrapText("You meet the bandit. You lost 300 diamonds. ".toCharArray(), 50);
				break;
			case EVENT_TREE:
				this.lines = font.wrapText("You planted trees. The Goblin of Nature lets you throw the dice again.".toCharArray(), 50);
				break;
			case EVENT_STATUE:
				this.lines = font.wrapText("Pay 200 diamonds to repair statues.".toCharArray(), 50);
				break;
			case EVENT_OFFEND3:
				this.lines = font.wrapText("Offend the nature. The Goblin of Nature takes 300 diamonds away.".toCharArray(), 50);
				break;
			case EVENT_OFFEND2:
				this.lines = font.wrapText("Offend the nature. The Goblin of Nature takes 200 diamonds away. ".toCharArray(), 50);
				break;
			case EVENT_SPELL1:
				this.lines = font.wrapText("The villagers feel annoyed and you have fallen under their spells. Your bad luck endures for three rounds.".toCharArray(), 50);
				break;
			case EVENT_OFFEND1:
				this.lines = font.wrapText("Offend the nature. The Goblin of Nature takes 100 diamonds away. ".toCharArray(), 50);
				break;
			case EVENT_JAIL1:
				this.lines = font.wrapText("You offended the goblins. Go directly to the Jail for three rounds. ".toCharArray(), 50);
				break;
			case EVENT_OFFEND4:
				this.lines = font.wrapText("Offend the nature. The Goblin of Nature takes 400 diamonds away. ".toCharArray(), 50);
				break;
			
			case EVENT_SPELL2:
				this.lines = font.wrapText("The villagers pray for you. Your good luck endures for three rounds.".toCharArray(), 50);
				break;
			case EVENT_JAIL2:
				this.lines = font.wrapText("You are accused of murdering. Go directly to the Jail for three rounds. ".toCharArray(), 50);
				break;
			case EVENT_START:
				this.lines = font.wrapText("Back to the starting point via a secret alley".toCharArray(), 50);
				break;
				
			case EVENT_DISTAX:
				this.lines = font.wrapText("Your government suffers a deficit. Pay 5% property tax.".toCharArray(), 50);
				break;
			case EVENT_SPELL3:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Slide".toCharArray(), 50);
				break;
			
			case EVENT_SEIZE:
				// message is appended after the colon, so a player without land sees the sentence
				// with nothing after it.
				this.lines = font.wrapText(("The Goblin of Earth is discontent with you.\nYour property is demolished.:" + this.message).toCharArray(), 50);
				break;
			case EVENT_SEIZE2:
				this.lines = font.wrapText(("The Goblin of Earth is discontent with you.\nYour infrastructure is erased:" + this.message).toCharArray(), 50);
				break;
			case EVENT_SEIZE3:
				this.lines = font.wrapText(("The Goblin of Earth casts faith on you.\nYour property elevates:" + this.message).toCharArray(), 50);
				break;
			case EVENT_DOWN:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Depreciation".toCharArray(), 50);
				break;
			case EVENT_TOLL:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Seize".toCharArray(), 50);
				break;
			case EVENT_ELEVATE:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Elevation".toCharArray(), 50);
				break;
			case EVENT_CARE:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Affluence".toCharArray(), 50);
				break;
			case EVENT_CHEER:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Luck".toCharArray(), 50);
				break;
			case EVENT_CURSE:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Nightmare".toCharArray(), 50);
				break;
			case EVENT_ERASE:
				this.lines = font.wrapText("Oops! The wind blows one of your magic cards afar! ".toCharArray(), 50);
				break;
			case EVENT_HOLD:
				this.lines = font.wrapText("You found a paradoxical box. There's a Card of Halt".toCharArray(), 50);
				break;
		}
		// Lines start at y 37 and sit 7 pixels apart, all at x 40.
		for(int i = 0; i < this.lines.length; i++){
			font.drawText(canvas, 40, 37 + i * 7, this.lines[i]);
		}
	}
	
	/**
	 * Draws a filled rounded box with a black outline at (24, 39), 80 by 50 pixels, then wraps the
	 * card text at width 75 inside it.
	 */
	public final void drawResultText(ImageCanvas canvas, Font font){
			canvas.setColorRgb(127, 242, 199);
			canvas.fillRoundRect(24, 39, 80, 50, 6, 6);
			canvas.setColorRgb(0, 0, 0);
			canvas.drawRoundRect(24, 39, 80, 50, 6, 6);
			switch(this.kind){
				case Card.CARD_VALUE:
					// The share is recomputed from total and playerCount. It matches the amount
					// paid in applyToPlayerAt only while playerCount is unchanged.
					this.lines = font.wrapText(("Your rival’s wealth goes to you." + "You get " + total / GameScreen.playerCount).toCharArray(), 75);
					break;
				case Card.CARD_UP:
					this.lines = font.wrapText("The current premise is elevated by one level. ".toCharArray(), 75);
					break;
				case Card.CARD_SEIZE:
					this.lines = font.wrapText("Seize the property where you are currently landed on.".toCharArray(), 75);
					break;
				case Card.CARD_SLIDE:
					this.lines = font.wrapText("Slide from the jail. (Automatic)".toCharArray(), 75);
					break;
				case Card.CARD_HOLD:
					this.lines = font.wrapText("Stay at the current space for one round.".toCharArray(), 75);
					break;
				case Card.CARD_DOWN:
					this.lines = font.wrapText("The current premise is depreciated by one level. ".toCharArray(), 75);
					break;
				case Card.CARD_CHEER:
					this.lines = font.wrapText("Lady of Luck brings you luck for three rounds.".toCharArray(), 75);
					break;
				case Card.CARD_CURSE:
					this.lines = font.wrapText("Black Devil brings you bad luck for three rounds. ".toCharArray(), 75);
					break;
			}
			for(int i = 0; i < this.lines.length; i++){
				// Centers the block vertically in the 50-pixel box. With 3 lines, (50 - 21) / 2 =
				// 14, so the lines start at y 53, then 60 and 67.
				font.drawText(canvas, 29, 39 + (50 - this.lines.length * 7) / 2 + i * 7, this.lines[i]);
			}
	}

	/**
	 * kind holds one of these ids, and players' card lists hold them as decimal strings.
	 */
	public final static byte
	CARD_VALUE		= 0,
	CARD_CHEER		= 1,
	CARD_CURSE		= 2,
	CARD_SEIZE		= 3,
	CARD_UP			= 4,
	CARD_DOWN		= 5,
	CARD_HOLD		= 6,
	CARD_SLIDE		= 7;
	/**
	 * Event ids cover every value from 1 to 29, and eventFor relies on their parity. For example,
	 * both jail events (8, 10) are even and so reach only moods 1 and 4 or other moods.
	 */
	public final static int	EVENT_DIVIDEND		= 0x01; // 100 diamonds
	public final static int	EVENT_FINE			= 0x02; // -100 diamonds
	public final static int	EVENT_CONTEST		= 0x03; // 200 diamonds
	public final static int	EVENT_STATUE		= 0x04; // -200 diamonds
	public final static int	EVENT_LOTERY		= 0x05; // 300 diamonds
	public final static int	EVENT_BANDIT		= 0x06; // -300 diamonds
	public final static int	EVENT_TREE			= 0x07;
	public final static int	EVENT_SEIZE			= 0x0c; // property level down
	public final static int	EVENT_JAIL1			= 0x08;
	public final static int	EVENT_JAIL2			= 0x0a;
	public final static int	EVENT_OFFEND1		= 0x14; // -100 diamonds
	public final static int	EVENT_ELEVATE		= 0x1d;
	public final static int	EVENT_SPELL1		= 0x10; // bad luck
	public final static int EVENT_DISTAX		= 0x12;
	public final static int EVENT_SPELL2		= 0x19;
	public final static int	EVENT_ERASE			= 0x1a;
	public final static int EVENT_OFFEND3		= 0x1c; // -300 diamonds
	public final static int EVENT_START			= 0x1b;
	
	public final static int EVENT_SEIZE2		= 0x0e; // property reset to lowest level
	public final static int EVENT_CARE			= 0x0b; // card of affluence
	public final static int EVENT_SEIZE3		= 0x09; // property level up
	public final static int EVENT_CHEER			= 0x0d; // +luck
	public final static int EVENT_DOWN			= 0x13;
	public final static int EVENT_TOLL			= 0x11;
	public final static int	EVENT_CURSE			= 0x0f; // -luck
	public final static int	EVENT_HOLD			= 0x15;
	public final static int	EVENT_OFFEND2		= 0x16; // -200 diamonds
	public final static int	EVENT_OFFEND4		= 0x18; // -400 diamonds
	
	public final static int EVENT_SPELL3		= 0x17; // slide
	
	
}
