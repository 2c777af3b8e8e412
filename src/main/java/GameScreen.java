// Core gameplay screen: character and map selection, board play, record entry and story.
public final class GameScreen implements Screen {
	/**
	 * Screen manager this screen runs under. It is used to switch screens, set the lock value that
	 * init reads, request repaints, play sounds and draw random numbers.
	 */
	private ScreenManager canvas;
	/**
	 * Persistent game data. It supplies the font tables, the count of unlocked maps and the high
	 * score. saveGame writes the board and players into it, and startGame reads them back.
	 */
	private GameData save;

	/**
	 * The four seats. Seat 0 takes key input: most prompt handlers act only when currentPlayer is
	 * 0, and update plays seats 1 to 3. The array is built when a character is confirmed, loaded
	 * from the save in startGame, and refilled in startMatch.
	 */
	public Player2[] players;
	/**
	 * Seat whose turn it is. nextTurn moves it forward, wrapping from 3 to 0 and skipping seats in
	 * anim state 1, the state a broke player is put into.
	 */
	public int currentPlayer;

	/**
	 * Highlighted button in the five-button action menu: 0 dice, 1 card, 2 map, 3 sell, 4 save.
	 * The left and right keys step past buttons that are struck out.
	 */
	private int actionIndex = 0;
	/**
	 * Cursor position in pixels inside the 128x128 view, kept in 0..112. A key press moves it 16
	 * pixels, a held key 4 pixels per frame, and releasing the key snaps it back onto the 16-pixel
	 * grid.
	 */
	private int offsetX = 0, offsetY = 0;
	/**
	 * Kept in 0..8, so the view's top-left corner ranges over 0..128 map pixels on each axis.
	 * Board pixels are turned into view pixels by subtracting tileOffset * 16.
	 */
	private int tileOffsetX = 0, tileOffsetY = 0; // 视野偏移的格子数

	/**
	 * rollTimer counts the frames of the dice animation up to 25. diceFrameCounter paces the
	 * spinning faces, so they change every other frame.
	 */
	private int rollTimer, diceFrameCounter;
	/**
	 * The rolled values, each 1..6. They are fixed before the animation starts, and the faces
	 * settle on them.
	 */
	private int diceA, diceB;
	/**
	 * Pip faces currently drawn on the two dice. They cycle 1..6 while the dice spin.
	 */
	private int faceA = 2, faceB = 4;

	/**
	 * Card and event engine. It applies card effects and community chest events to the players,
	 * and draws the text that describes the result.
	 */
	private Card events;
	public LevelMap map;

	/**
	 * Moves in steps of 8 while a piece walks and the view can follow it. At plus or minus 16 it
	 * is folded into one tile of view offset, then reset.
	 */
	private int pixelShiftX = 0, pixelShiftY = 0; // 角色碰到视野边界时，background整体移动
	/**
	 * Selected portrait in the 2x2 grid: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right.
	 * The human's character id is characterChoice - 1.
	 */
	private int characterChoice = 1;
	/**
	 * Added to currentPlayer when drawHud picks whose name, portrait and money to show. Key 49
	 * cycles it through the seats that are still in play, and cursor keys and opening the action
	 * menu reset it to 0.
	 */
	private int focusIndex;
	/**
	 * The YES/NO highlight in the buy and level-up prompts: 0 is YES, 1 is NO. Landing presets
	 * it to NO when the player cannot afford the price.
	 */
	private int promptAnswer = 0;
	/**
	 * First story line shown. It is bounded so that the visible window never runs past the last
	 * wrapped line.
	 */
	private int startIndex = 0;
	/**
	 * Upward pixel lift of the floating rent label. It grows during the first 15 rent frames and
	 * is reset when the money moves.
	 */
	private int rentLabelRise = 0;
	/**
	 * Set once the human confirms a character. The select screen then marks the three opponents,
	 * and update counts 50 frames before play begins.
	 */
	private boolean rivalsShown = false;
	/**
	 * Marks that a card has been played this turn. While it is set, the card button is struck out
	 * and computers skip card choice. nextTurn clears it when the turn passes to the next seat.
	 */
	private boolean actionFinished = false;
	/**
	 * Set when a player landing on jail escapes it with the slide card. After the card result is
	 * shown, state 3 then ends the turn at once.
	 */
	private boolean cardChosen;
	/**
	 * Makes drawTiles paint its backdrop only on the first call. Every state change that swaps a
	 * full-screen panel resets it, so the backdrop is painted again under the new panel.
	 */
	private boolean tilesDrawn = false;
	/**
	 * Grants the same seat one more turn. It is set by a double roll or by the tree chest event,
	 * and cleared when used, when a hold card is played, or when the seat is jailed or out.
	 */
	private boolean extraTurn = false;
	/**
	 * Set when only seat 0 is left. State 14 then starts the win music and moves to state 5, whose
	 * key handler ends the match.
	 */
	private boolean bankrupt = false;
	/**
	 * Set by nextTurn when a seat's money drops below zero. State 14 then takes the seat out and
	 * frees all its land.
	 */
	private boolean playerBroke = false;
	/**
	 * True while no cursor key is held. Pressing a cursor key clears it, so update repeats the
	 * move each frame, and releasing the key sets it again.
	 */
	private boolean emptyCursor = true;

	/**
	 * Last key pressed in the cursor state. update repeats it while the key stays down.
	 */
	private int heldKey;
	/**
	 * Card-list row the human confirmed. It is kept so that, after a curse target is picked, the
	 * same card is the one removed.
	 */
	private int chosenIndex;
	/**
	 * Frame count for the rival-marking pause on the select screen.
	 */
	private int timer;
	/**
	 * Shared delay counter. It gives 13 frames after landing on a cell that needs no action, and 7
	 * frames before each computer decision and at the end of a turn.
	 */
	private int cooldownTimer;
	/**
	 * Frames that a computer's buy or level-up prompt stays on screen before its answer is taken.
	 */
	private int promptTimer;
	/**
	 * Frames since the community chest opened. The closed chest art shows for 25 frames, and a
	 * computer's chest closes after 125.
	 */
	private int chestTimer;
	/**
	 * Frames of the rent animation. Money moves on frame 26.
	 */
	private int rentTimer;
	/**
	 * General frame counter. It serves as the key-repeat delay, the pause before a computer acts
	 * in a list or picker, and the display time of results and notices.
	 */
	private int payTimer;
	/**
	 * listIndex is the highlighted row within the visible window, listOffset the rows scrolled
	 * past, and listTotal the number of rows. The absolute row is listIndex + listOffset.
	 */
	private int listIndex = 0, listOffset = 0, listTotal = 0;
	/**
	 * Card type or owned cell a computer has picked. Its list highlight walks down until the
	 * highlighted row matches it.
	 */
	private int computerChoice = -1;
	/**
	 * Seats not yet out. It sizes the curse target picker and ends the game when it reaches 1.
	 */
	public static int playerCount = 4;
	/**
	 * Curse victim drawn at random as an index among the three other seats. Case 2 of update later
	 * turns it into a picker slot.
	 */
	private int targetSlot;
	/**
	 * Which of the three name letters the cursor is on, 0..2.
	 */
	private int namePos = 0;
	/**
	 * Letters of the record name as character codes, each kept in 65..90 ('A'..'Z') by wrapping.
	 */
	private int char1 = 65, char2 = 65, char3 = 65;
	private Font menuFont, textFont, titleFont, labelFont;
	/**
	 * Wrapped text lines of the panel painted last. The story screen's scroll bounds read its
	 * length.
	 */
	private String[] textLines;

	/**
	 * Top-level screen state. It starts on the story screen, and the constructor skips to map
	 * selection once all three maps are unlocked.
	 */
	public byte drawIndex = STATE_STORY;
	/**
	 * Sub-state during STATE_GAME. Besides the named values, it uses 1 (a sub-screen picked by
	 * currentAction), 3 (card result), 4 (chest), 5 (game won), 8 (rent), 12 and 13 (mood notices)
	 * and 14 (end of turn).
	 */
	public byte moveIndex = 0;
	/**
	 * Sub-screen in move state 1: 0 dice, 1 card list, 2 curse target picker, 3 map overview, 4
	 * sell list, 5 "SAVED" notice, 6 action menu.
	 */
	public byte currentAction = 0;
	/**
	 * Highlighted map on the map selection screen, kept below save.unlockedLevels.
	 */
	private byte mapChoice = 0;

	public static final byte STATE_SELECT = 0;
	public static final byte STATE_MAP = 1;
	public static final byte STATE_GAME = 2;
	public static final byte STATE_NAME = 3;
	public static final byte STATE_STORY = 4;

	public static final byte MOVE_NORMALIZE = 0;
	public static final byte MOVE_BUYDEED = 2;
	public static final byte MOVE_BANKRUPT = 6;
	public static final byte MOVE_SLIDE = 7;
	public static final byte MOVE_CHECK = 9;
	public static final byte MOVE_LEVELUP = 11;

	/**
	 * Builds the four fonts from the glyph and width tables in GameData. Title and label fonts get
	 * 1 pixel of extra spacing.
	 */
	public GameScreen(ScreenManager canvas, GameData save) {
		this.canvas = canvas;
		this.save = save;
		menuFont = new Font((short) 21, GameData.menuFontChars, (byte) 5, GameData.menuFontWidths);
		textFont = new Font((short) 22, GameData.textFontChars, (byte) 9, GameData.textFontWidths);
		titleFont = new Font((short) 20, GameData.titleFontChars, (byte) 11, GameData.titleFontWidths);
		titleFont.setSpacing(1);
		labelFont = new Font((short) 23, GameData.labelFontChars, (byte) 11, GameData.labelFontWidths);
		labelFont.setSpacing(1);
		// With all three maps unlocked, the story screen is skipped and the first screen is map
		// selection.
		if (save.unlockedLevels == 3) {
			drawIndex = STATE_MAP;
		}
	}

	/**
	 * Picks how the screen resumes from the canvas lock value. Value 2 clears the lock and
	 * restarts this map's music, and value 3 loads the saved game.
	 */
	public final void init() {
		switch (canvas.getLock()) {
			case 2: {
				canvas.setLock((byte) 0);
				MusicPlayer.play(map.levelId + 2, true);
			} break;
			case 3: {
				startGame();
			} break;
		}
	}

	public final void releaseResources() {
	}

	/**
	 * Leaving the screen stops the music and sets lock 1 before switching to screen 6. The in-game
	 * leave keys repeat the same three steps.
	 */
	public final void onHide() {
		MusicPlayer.stopAll();
		canvas.setLock((byte) 1);
		canvas.setScreen((byte) 6);
	}

	public final void onShow() {
	}

	/**
	 * Runs once per frame, chiefly for the computer seats and timed animations. Key input goes
	 * through onKeyPressed, and the two share the state fields. Most branches return as soon as
	 * they change state, so each frame does at most one step.
	 */
	public final void update() {
		switch (drawIndex) {
			case STATE_SELECT: {
				if (rivalsShown) {
					timer++;
					if (timer > 50) {
						timer = 0;
						rivalsShown = false;
						currentPlayer = 0;
						// clampView must run before centerView, because centerView subtracts the
						// tile offsets that clampView has just computed.
						clampView(currentPlayer);
						centerView(currentPlayer);
						MusicPlayer.releaseAll();
						MusicPlayer.play(map.levelId + 2, true);
						canvas.getCanvas().repaint();
						drawIndex = STATE_GAME;
						moveIndex = MOVE_NORMALIZE;
						return;
					}
				}
			}
			break;

			case STATE_GAME: {
				switch (moveIndex) {
					case MOVE_NORMALIZE: {
						// A human jailed at the start of the turn cannot act, so play jumps to the
						// end-of-turn state.
						if (players[currentPlayer].getAnimState() == 2) {
							moveIndex = 14;
							return;
						}
						// Key held down: keep moving the cursor
						if (!emptyCursor) {
							// payTimer is the repeat delay. Nothing repeats for the first 8 frames
							// after the press; after that each frame moves the cursor 4 pixels in
							// the held direction.
							payTimer++;
							if (payTimer > 8) {
								switch (heldKey) {
									case -62:
									case 54: {
										// Near the right edge the view scrolls instead of the
										// cursor. Example: with offsetX 80 and tileOffsetX 3, the
										// view moves to tile 4 and the cursor stays still; with
										// tileOffsetX already 8, the cursor moves on until 112.
										if (offsetX >= 80 && tileOffsetX < 8) {
											tileOffsetX++;
										} else if (offsetX < 112) {
											offsetX += 4;
										}
									}
									break;
									case -61:
									case 52: {
										if (offsetX <= 48 && tileOffsetX > 0) {
											tileOffsetX--;
										} else if (offsetX > 0) {
											offsetX -= 4;
										}
									}
									break;
									case -60:
									case 56: {
										if (tileOffsetY < 8 && offsetY >= 80) {
											tileOffsetY++;
										} else if (offsetY < 112) {
											offsetY += 4;
										}
									}
									break;
									case -59:
									case 50: {
										if (tileOffsetY > 0 && offsetY <= 48) {
											tileOffsetY--;
										} else if (offsetY > 0) {
											offsetY -= 4;
										}
									}
									break;
								}
								return;
							}
						}
					}
					break;

					case 1: {
						switch (currentAction) {
							case 0: {
								// Dice animation: the faces spin for 12 frames, then show the
								// rolled values until frame 25, when the move starts.
								rollTimer++;
								diceFrameCounter++;
								if (rollTimer > 25) {
									rollTimer = 0;
									diceFrameCounter = 0;
									// Doubles grant another turn
									if (!extraTurn) {
										if (diceA == diceB) {
											extraTurn = true;
										}
									} else {
										if (extraTurn) {
											extraTurn = false;
										}
									}
									// destination holds the cell the walk ends on, wrapped past the end of
									// the path. Example: on a 40-cell path, cell 38 plus dice 3
									// and 4 gives 45 % 40 = 5. MOVE_SLIDE then steps one cell at a
									// time until cell equals destination.
									if ((players[currentPlayer].cell + diceA + diceB) >= map.cellPositions.length) {
										players[currentPlayer].destination = (players[currentPlayer].cell + diceA + diceB) % map.cellPositions.length;
									} else {
										players[currentPlayer].destination = players[currentPlayer].cell + diceA + diceB;
									}
									moveIndex = MOVE_SLIDE;
									canvas.getCanvas().repaint();
									// The walk screen shows the map, so the backdrop must be
									// repainted when the next panel opens.
									tilesDrawn = false;
									break;
								}
								// From frame 13 on, the faces hold the real roll. Before that they
								// advance one pip every other frame, wrapping 6 to 1.
								if (rollTimer > 12 && rollTimer <= 25) { // 骰子动画
									faceA = diceA;
									faceB = diceB;
									break;
								} else if (diceFrameCounter > 1) {
									faceA++;
									faceB++;
									if (faceA > 6) {
										faceA = 1;
									}
									if (faceB > 6) {
										faceB = 1;
									}
									diceFrameCounter = 0;
								}
							}
							break;

							case 1: { // computer picks a card from its list
								if (currentPlayer != 0) {
									// For a computer, computerChoice holds the card type chooseCard
									// picked. The highlight moves down one row per frame,
									// scrolling the 5-row window, until its row holds that type.
									// It then waits 9 frames before playing the card.
									if (computerChoice != players[currentPlayer].cardTypeAt(listIndex + listOffset)) {
										// The highlight stops on the last row. Rows past listTotal
										// - listOffset cannot be reached.
										if (listIndex < listTotal - listOffset - 1) {
											listIndex++;
										}
										if (listIndex > 4) {
											listIndex = 4;
											if (listOffset + 5 < listTotal) {
												listOffset++;
											}
										}
										break;
									} else {
										payTimer++;
										if (payTimer > 8) {
											actionFinished = true;
											// A curse needs a victim, so it goes to the picker
											// instead of being applied here.
											if (players[currentPlayer].cardTypeAt(listIndex + listOffset) == Card.CARD_CURSE) {
												int targetSeat;
												do {
													targetSlot = ScreenManager.random(3);
													// random(3) picks one of the three other seats,
													// and values at or above currentPlayer shift up by
													// one to skip it. Example: currentPlayer 1 maps 0,
													// 1, 2 to seats 0, 2, 3. The loop draws again for
													// cursed moods and for jailed or out players.
													// MOVE_CHECK offers card 2 only after finding a
													// rival that passes, and without one this loop would
													// never end.
													if (targetSlot >= currentPlayer) {
														targetSeat = targetSlot + 1;
													} else {
														targetSeat = targetSlot;
													}
												} while (players[targetSeat].getMood() == 1
														|| players[targetSeat].getMood() == 4
														|| players[targetSeat].getAnimState() == 2
														|| players[targetSeat].getAnimState() == 1);
												// Switches to the target picker, which case 2 below
												// animates for the computer.
												currentAction = 2;
											} else {
												// Other cards apply at once. A card that starts a
												// walk sets MOVE_SLIDE, which must be kept, and
												// every other card shows its result in state 3.
												events.applyToPlayer((byte) players[currentPlayer].cardTypeAt(listIndex + listOffset), this);
												if (moveIndex != MOVE_SLIDE) {
													moveIndex = 3;
												}
											}
											// The card is removed by the same absolute row used to
											// read its type, so cardTypeAt and removeCard must
											// count rows the same way.
											players[currentPlayer].removeCard(listIndex + listOffset);
											payTimer = 0;
											listIndex = 0;
											listOffset = 0;
											tilesDrawn = false;
										}
									}
								}
							}
							break;

							case 2: { // computer picks the victim of a card
								if (currentPlayer != 0) {
									payTimer++;
									// Each highlight step waits 9 frames, so the human can follow
									// the computer's choice.
									if (payTimer > 8) {
										// targetSlot counts among all three other seats, but the
										// picker shows only rivals still in play, so it is pulled
										// back into range. Example: playerCount 3 shows 2
										// rivals, so slot 2 becomes 1.
										if (targetSlot > playerCount - 2) {
											targetSlot -= playerCount - 2;
										}
										// The highlight steps one slot every 9 frames until it
										// reaches targetSlot. applyToPlayerAt takes a seat index, so
										// the slot is turned back into a seat by counting the
										// rivals that are not out, skipping the current player.
										if (listIndex == targetSlot) {
											int i = 0;
											for (int cnt = 0; cnt < 4; cnt++) {
												if (cnt != currentPlayer && players[cnt].getAnimState() != 1) {
													if (i == targetSlot) {
														events.applyToPlayerAt(Card.CARD_CURSE, this, cnt); // cnt储存新的玩家数组坐标
														break;
													}
													i++;
												}
											}
											// The highlight is reset for the next list, and the
											// result shows in state 3.
											listIndex = 0;
											canvas.getCanvas().playSound(12);
											moveIndex = 3;
										} else {
											listIndex++;
										}
										payTimer = 0;
									}
								}
							}
							break;

							case 4: { // computer sells a property
								if (currentPlayer != 0) {
									// computerChoice holds what chooseSale returned, and each row is
									// tested through ownedCellAt. The highlight moves within
									// a 9-row window and stops on the last owned row.
									if (computerChoice != players[currentPlayer].ownedCellAt(listIndex + listOffset, map)) {
										listIndex++;
										if (listIndex > 8) {
											listIndex = 8;
											if (listOffset + 9 < listTotal) {
												listOffset++;
											}
										}
										if (listIndex > listTotal - listOffset - 1) {
											listIndex--;
										}
										break;
									} else {
										payTimer++;
										if (payTimer > 8) {
											// sellUnit is given the absolute row and returns the
											// money credited to the seller. Control then goes back
											// to MOVE_CHECK, so the computer decides again with
											// its new balance.
											players[currentPlayer].money += map.sellUnit(players[currentPlayer], listOffset + listIndex);
											moveIndex = MOVE_CHECK;
											payTimer = 0;
											listIndex = 0;
											listOffset = 0;
											tilesDrawn = false;
										}
									}
								}
							}
							break;

							case 5: { // "SAVED" message
								// The notice stays 25 frames unless a key dismisses it first.
								payTimer++;
								if (payTimer > 25) {
									moveIndex = MOVE_NORMALIZE;
									payTimer = 0;
								}
							}
							break;
						}
					}
					break;

					case MOVE_BUYDEED: {
						if (currentPlayer != 0) {
							promptTimer++;
							if (promptTimer > 5) {
								// promptAnswer, set on landing, decides for a computer: it always
								// buys when it can afford to.
								if (promptAnswer == 0) {
									map.owners[players[currentPlayer].cell] = players[currentPlayer].owner;
									players[currentPlayer].landCount++;
									players[currentPlayer].money -= map.getBaseCost(players[currentPlayer].cell);
								}
								// Whatever the answer, the turn goes on to the end-of-turn state.
								moveIndex = 14;
								promptTimer = 0;
								tilesDrawn = false;
								return;
							}
						}
					}
					break;

					case 3: { // card effect shown
						// The card result shows for 25 frames. The human then goes back to the
						// cursor state, where more actions are open, and a computer goes back to
						// MOVE_CHECK.
						payTimer++;
						if (payTimer > 25) {
							payTimer = 0;
							if (currentPlayer == 0) {
								moveIndex = MOVE_NORMALIZE;
							} else {
								moveIndex = MOVE_CHECK;
							}
							// A slide card used on landing in jail closes the turn here, since
							// that landing needs no further step.
							if (cardChosen) {
								cardChosen = false;
								nextTurn();
								return;
							}
							// Marks the card as played, so the next MOVE_CHECK rolls or sells
							// instead of choosing another card.
							if (!actionFinished) {
								actionFinished = true;
								return;
							}
						}
					}
					break;

					case 4: { // community chest
						// Only computers close the chest on a timer. The human closes it with a
						// key once chestTimer passes 25.
						chestTimer++;
						if (currentPlayer != 0 && chestTimer > 125) {
							moveIndex = 14;
							clampView(currentPlayer);
							tilesDrawn = false;
							chestTimer = 0;
							return;
						}
					}
					break;

					case 5: {
						// The won state waits for a key, which records the score and moves on.
						// Returning here skips all timers.
						return;
					}

					case MOVE_BANKRUPT: {
						if (currentPlayer != 0) {
							// The bankruptcy notice of a computer stays 25 frames. The human's
							// notice waits for a key that goes to screen 3.
							payTimer++;
							if (payTimer > 25) {
								// && binds tighter than ||, so the game is over when playerCount
								// is 1, or when seat 0 is in play and seats 1, 2 and 3 are all
								// out.
								if (playerCount == 1 || players[0].getAnimState() != 1
										&& players[1].getAnimState() == 1
										&& players[2].getAnimState() == 1
										&& players[3].getAnimState() == 1) { // 游戏结束
									bankrupt = true;
								}
								// When the game is over the view returns to seat 0, and state 14
								// then starts the win sequence.
								if (bankrupt) {
									currentPlayer = 0;
									clampView(currentPlayer);
									centerView(currentPlayer);
									moveIndex = 14;
								} else {
									nextTurn();
								}
								canvas.getCanvas().repaint();
								payTimer = 0;
								tilesDrawn = false;
								return;
							}
						}
					}
					break;

					case MOVE_SLIDE: {
						// Walks 8 pixels per frame toward the next cell, x first, then y. Cell
						// positions pack a column and a row as row * 16 + col. Example: position
						// 19 is col 3 and row 1, the board pixel (48, 16), reached from x 32 in
						// two frames.
						if (players[currentPlayer].cell != players[currentPlayer].destination) {
							int finalPos;
							// Past the last cell the next cell is 0. This matches the wrap of
							// destination when the roll was taken.
							if ((finalPos = players[currentPlayer].cell + 1) >= map.cellPositions.length) {
								finalPos = 0;
							}

							players[currentPlayer].advanceAnimation();

							if (players[currentPlayer].posX != (map.cellPositions[finalPos] % 16) * 16) {
								if (players[currentPlayer].posX > (map.cellPositions[finalPos] % 16) * 16) {
									players[currentPlayer].setAnimState((byte) 6);
									players[currentPlayer].posX -= 8;
									// The view follows only while it can still scroll that way. At
									// an edge the piece moves on its own, with no pixel shift.
									if (tileOffsetX > 0) {
										pixelShiftX += 8;
										return;
									}
									break;
								}
								// 向右
								players[currentPlayer].setAnimState((byte) 5);
								players[currentPlayer].posX += 8;
								if (tileOffsetX < 8) {
									pixelShiftX -= 8;
									return;
								}
								break;
							}
							if (players[currentPlayer].posY != (map.cellPositions[finalPos] / 16) * 16) {
								if (players[currentPlayer].posY > (map.cellPositions[finalPos] / 16) * 16) {
									players[currentPlayer].setAnimState((byte) 3);
									players[currentPlayer].posY -= 8;
									if (tileOffsetY > 0) {
										pixelShiftY += 8;
										return;
									}
									break;
								}
								// 向下
								players[currentPlayer].setAnimState((byte) 4);
								players[currentPlayer].posY += 8;
								if (tileOffsetY < 8) {
									pixelShiftY -= 8;
									return;
								}
								break;
							}
							// 走完一格
							players[currentPlayer].cell++;
							if (players[currentPlayer].cell >= map.cellPositions.length) {
								players[currentPlayer].cell = 0; // passing the start pays 200
								players[currentPlayer].money += 200;
							}
							// Two 8-pixel shifts add up to one tile. Example: walking right with
							// tileOffsetX 2, the shift goes -8, then -16, and here it turns into
							// tileOffsetX 3 with the shift reset to 0.
							if (pixelShiftX == 16) {
								tileOffsetX--;
							} else if (pixelShiftX == -16) {
								tileOffsetX++;
							}
							if (pixelShiftY == 16) {
								tileOffsetY--;
							} else if (pixelShiftY == -16) {
								tileOffsetY++;
							}
							// The view offset stays within 0..8 tiles whatever the shifts added up
							// to.
							if (tileOffsetX < 0) {
								tileOffsetX = 0;
							} else if (tileOffsetX > 8) {
								tileOffsetX = 8;
							}
							if (tileOffsetY < 0) {
								tileOffsetY = 0;
							} else if (tileOffsetY > 8) {
								tileOffsetY = 8;
							}
							pixelShiftX = 0;
							pixelShiftY = 0;
							return;
						}

						// Arrived: act on the cell
						clampView(currentPlayer);
						centerView(currentPlayer);
						players[currentPlayer].setAnimState((byte) 0);
						// getCellState gets the landing seat's character id and cell index. The
						// cases handled are 2 free land, 4 chest, 8 rent, 10 jail, 11 own land
						// that can level up, and 12 and 13 mood cells.
						switch (map.getCellState(players[currentPlayer].owner, players[currentPlayer].cell)) {
							case 2: { // free land
								// Moods 2 and 3 take free land at once. Mood 0 gets the buy
								// prompt, with promptAnswer preset to NO when the price is more
								// than the player's money. Moods 1 and 4 get nothing.
								if (players[currentPlayer].getMood() == 2
										|| players[currentPlayer].getMood() == 3) {
									map.owners[players[currentPlayer].cell] = players[currentPlayer].owner;
									players[currentPlayer].landCount++;
									moveIndex = 14;
								} else {
									if (players[currentPlayer].getMood() == 0) {
										moveIndex = MOVE_BUYDEED;
										if (players[currentPlayer].money - map.getBaseCost(players[currentPlayer].cell) < 0) {
											promptAnswer = 1;
										} else {
											promptAnswer = 0;
										}
									}
								}
							}
							break;

							case 4: { // community chest
								// eventFor picks an event by the seat's mood, and applyEvent
								// applies it to that seat and the map.
								events.applyEvent(events.eventFor(players[currentPlayer].getMood()), players[currentPlayer], map);
								// The tree event also gives another turn, like a double.
								if (events.event == Card.EVENT_TREE) {
									extraTurn = true;
								}
								// State 4 shows the chest, and its timer or key then ends the
								// turn.
								moveIndex = 4;
							}
							break;

							case 8: { // rent
								// Moods 2 and 3 pass rent by. Any other mood goes to the rent
								// animation.
								if (players[currentPlayer].getMood() != 2
										&& players[currentPlayer].getMood() != 3) {
									moveIndex = 8;
								}
							}
							break;

							case 10: { // jail
								// Moods 2 and 3 pass jail by. Otherwise a held slide card is used
								// up at once, and only without one is the seat jailed.
								if (players[currentPlayer].getMood() != 2
										&& players[currentPlayer].getMood() != 3) {
									cardChosen = false;
									for (int j = 0; j < players[currentPlayer].cards.size(); j++) {
										// Cards are stored as objects whose string form is the
										// type number, so each is parsed back to an int to
										// compare.
										if (Integer.parseInt(players[currentPlayer].cards.elementAt(j).toString()) == Card.CARD_SLIDE) {
											cardChosen = true;
											events.applyToPlayer(Card.CARD_SLIDE, this);
											players[currentPlayer].cards.removeElementAt(j);
											break;
										}
									}
									if (cardChosen) {
										moveIndex = 3;
									} else {
										// Anim state 2 marks the seat as jailed. drawMap then
										// draws the piece inside the jail building, and nextTurn
										// counts down jailRounds.
										players[currentPlayer].setAnimState((byte) 2);
										players[currentPlayer].jailRounds = 3; // --Halts for three steps--
										// Each character has its own spot inside the jail, given
										// as a pixel offset from the jail's entry corner, so
										// jailed pieces do not overlap.
										switch (players[currentPlayer].owner) {
											case 0: {
												players[currentPlayer].posX = map.entryX + 3;
												players[currentPlayer].posY = map.entryY + 11;
											}
											break;
											case 1: {
												players[currentPlayer].posX = map.entryX + 7;
												players[currentPlayer].posY = map.entryY + 16;
											}
											break;
											case 2: {
												players[currentPlayer].posX = map.entryX + 14;
												players[currentPlayer].posY = map.entryY + 11;
											}
											break;
											case 3: {
												players[currentPlayer].posX = map.entryX + 13;
												players[currentPlayer].posY = map.entryY + 16;
											}
											break;
										}
										clampView(currentPlayer);
									}
								}
							}
							break;

							case 11: { // own land, can level up
								// Moods 2 and 3 level up for free, up to level 4. Mood 0 gets the
								// level-up prompt while the building is below 4, and moods 1 and 4
								// get nothing.
								if (players[currentPlayer].getMood() == 2
										|| players[currentPlayer].getMood() == 3) {
									if (map.unitLevels[players[currentPlayer].cell] != 4) {
										map.unitLevels[players[currentPlayer].cell]++;
									}
									moveIndex = 14;
								} else {
									if (players[currentPlayer].getMood() == 0) {
										if (map.unitLevels[players[currentPlayer].cell] != 4) {
											moveIndex = MOVE_LEVELUP;
											if (players[currentPlayer].money - map.getLevelCost(players[currentPlayer].cell) < 0) {
												promptAnswer = 1;
											} else {
												promptAnswer = 0;
											}
										} else {
											moveIndex = 14;
										}
									}
								}
							}
							break;

							case 12: { // --吉星高照--
								// Cell 12 gives mood 3 to any seat not in mood 1 or 4. When the
								// cell's position equals targetA[0], targetA[1] is set to 1. State
								// 12 then shows the mood notice.
								if (players[currentPlayer].getMood() != 1
										&& players[currentPlayer].getMood() != 4) {
									players[currentPlayer].setMood((byte) 3);
									if (map.targetA[0] == map.cellPositions[players[currentPlayer].cell]) {
										map.targetA[1] = 1;
									}
									moveIndex = 12;
								}
							}
							break;

							case 13: {
								// Cell 13 gives mood 4 to any seat not in mood 2 or 3, and sets
								// targetB[1] when the cell's position equals targetB[0]. State 13
								// then shows its notice.
								if (players[currentPlayer].getMood() != 2
										&& players[currentPlayer].getMood() != 3) {
									players[currentPlayer].setMood((byte) 4);
									if (map.targetB[0] == map.cellPositions[players[currentPlayer].cell]) {
										map.targetB[1] = 1;
									}
									moveIndex = 13;
								}
							}
							break;
						}

						if (moveIndex == MOVE_SLIDE) { // 状态为MOVE_SLIDE说明落地的状态没发生改变
							// cooldownTimer counts only while the seat stays in MOVE_SLIDE. After
							// 13 frames of standing on a cell that needs no action, the turn
							// passes.
							cooldownTimer++;
						}
						if (cooldownTimer > 12) {
							nextTurn();
							cooldownTimer = 0;
							return;
						}
					}
					break;

					case 8: { // paying rent
						rentTimer++;
						// For the first 15 frames rentLabelRise lifts the "- rent" label one pixel
						// per frame. Money changes hands on frame 26.
						if (rentTimer < 16) {
							// The label rises 15 pixels and then holds until the money moves.
							rentLabelRise++;
						}
						if (rentTimer > 25) {
							rentTimer = 0;
							int rent;
							// Moods 1 and 4 pay double. Example: a unit value of 50 costs 100.
							if (players[currentPlayer].getMood() != 1 && players[currentPlayer].getMood() != 4) {
								rent = map.getUnitValue(players[currentPlayer].cell);
							} else {
								rent = map.getUnitValue(players[currentPlayer].cell) * 2;
							}
							// an owner sitting in jail collects nothing
							for (int i = 0; i < 4; i++) {
								if (players[i].owner == map.owners[players[currentPlayer].cell] && players[i].getAnimState() == 2) {
									rent = 0;
									break;
								}
							}
							players[currentPlayer].money -= rent;
							// Rent goes to the first other seat whose character owns the cell. The
							// payer's money can go negative, and nextTurn deals with that.
							for (int i = 0; i < 4; i++) {
								if (i != currentPlayer && map.owners[players[currentPlayer].cell] == players[i].owner) {
									players[i].money += rent;
									break;
								}
							}
							tilesDrawn = false;
							rentLabelRise = 0;
							nextTurn();
							return;
						}
					}
					break;

					case MOVE_CHECK: { // computer decides what to do
						// The view follows the computer seat while it thinks for 7 frames.
						clampView(currentPlayer);
						centerView(currentPlayer);
						cooldownTimer++;
						if (cooldownTimer > 6) {
							// Computer priority: first a card chosen by chooseCard, if none has
							// been played this turn; then, below 300 money, a sale chosen by
							// chooseSale; otherwise a roll. A jailed computer passes its turn.
							if (players[currentPlayer].getAnimState() != 2) {
								computerChoice = players[currentPlayer].chooseCard(map);
								listIndex = 0;
								listOffset = 0;
								if (computerChoice != -1 && !actionFinished) {
									boolean hasTarget = false;
									// A curse needs a rival that is not in mood 1 or 4 and is in
									// anim state 0.
									if (computerChoice == Card.CARD_CURSE) {
										for (int i = 0; i < 4; i++) {
											if (currentPlayer != i && players[i].getMood() != 1 && players[i].getMood() != 4
													&& players[i].getAnimState() == 0) {
												hasTarget = true;
											}
										}
									}
									// With no such rival the card is held back. Setting
									// actionFinished makes the next MOVE_CHECK, 7 frames later,
									// skip cards and sell or roll.
									if (!hasTarget && computerChoice == Card.CARD_CURSE) {
										actionFinished = true;
									} else {
										// The computer's card list counts distinct held card
										// types, the same rows the card list screen draws.
										listTotal = players[currentPlayer].countCardTypes();
										canvas.getCanvas().repaint();
										moveIndex = 1;
										currentAction = 1;
									}
								} else if (players[currentPlayer].money < 300 && players[currentPlayer].chooseSale(map) != -1) {
									computerChoice = players[currentPlayer].chooseSale(map);
									// landCount, the number of owned cells, goes up by one on
									// each purchase, is zeroed on bankruptcy, and is printed as
									// LAND NO on the map overview.
									listTotal = players[currentPlayer].landCount;
									moveIndex = 1;
									currentAction = 4;
								} else {
									// Both dice are drawn before the animation, and the animation
									// then settles on them.
									diceA = ScreenManager.random(6) + 1;
									diceB = ScreenManager.random(6) + 1;
									moveIndex = 1;
									currentAction = 0;
								}
							} else {
								nextTurn();
							}
							cooldownTimer = 0;
							return;
						}
					}
					break;

					case MOVE_LEVELUP: {
						if (currentPlayer != 0) {
							promptTimer++;
							// A computer's level-up prompt stays 26 frames, and promptAnswer,
							// preset on landing, is the answer.
							if (promptTimer > 25) {
								if (promptAnswer == 0) {
									players[currentPlayer].money -= map.getLevelCost(players[currentPlayer].cell);
									map.unitLevels[players[currentPlayer].cell]++;
								}
								moveIndex = 14;
								promptTimer = 0;
								tilesDrawn = false;
								return;
							}
						}
					}
					break;

					case 12:
					case 13: {
						if (currentPlayer != 0) {
							payTimer++;
							// Mood notices close on their own for computers after 126 frames. The
							// human closes them with a key.
							if (payTimer > 125) {
								payTimer = 0;
								nextTurn();
							}
						}
					}
					break;

					case 14: { // end of a turn
						cooldownTimer++;
						// The end-of-turn state waits 7 frames, then handles, in this order, game
						// over, a seat that went broke, or passing the turn.
						if (cooldownTimer > 6) {
							if (bankrupt) {
								bankrupt = false;
								MusicPlayer.releaseAll();
								// Win music starts, and state 5 waits for the key that records the
								// score.
								MusicPlayer.play(4, true);
								moveIndex = 5;
							} else if (playerBroke) {
								// A leaving player in mood 4 gets targetB moved by
								// reshuffleTargetB. All their cells go back to unowned (-1) at
								// level 1, and playerCount drops by one before MOVE_BANKRUPT
								// shows the notice.
								if (players[currentPlayer].getMood() == 4) {
									map.reshuffleTargetB();
								}
								// Anim state 1 takes the seat out of turn order, of the target
								// pickers and of the drawn pieces.
								players[currentPlayer].setAnimState((byte) 1);
								players[currentPlayer].landCount = 0;
								playerCount--;
								for (int i = 0; i < map.owners.length; i++) {
									if (map.owners[i] == players[currentPlayer].owner) {
										map.owners[i] = -1;
										map.unitLevels[i] = 1;
									}
								}
								playerBroke = false;
								// Only the human's bankruptcy changes the music. Its notice in
								// MOVE_BANKRUPT then waits for a key.
								if (currentPlayer == 0) {
									MusicPlayer.releaseAll();
									MusicPlayer.play(5, true);
								}
								moveIndex = MOVE_BANKRUPT;
							} else {
								nextTurn();
							}
							cooldownTimer = 0;
							return;
						}
					}
					break;
				}
			}
			break;
		}
	}

	/**
	 * Ends the current turn. update and the key handlers call it when a turn is over. A bonus turn
	 * is dropped if the seat is jailed or out. A negative balance sends play to state 14 instead
	 * of the next seat. Otherwise it moves to the next seat in play, runs its jail and mood
	 * countdowns, and sets the state for human or computer play.
	 */
	public final void nextTurn() {
		if ((players[currentPlayer].getAnimState() == 2 || players[currentPlayer].getAnimState() == 1)
				&& extraTurn) {
			extraTurn = false;
		}

		// The broke check comes before the seat changes, so currentPlayer still names the broke
		// seat when state 14 takes it out.
		if (players[currentPlayer].money < 0 && players[currentPlayer].getAnimState() != 1) {
			playerBroke = true;
			moveIndex = 14;
			return;
		}

		if (!extraTurn) { // 非lucky情况下，才需要转向下一个玩家
			// Steps through the seats, wrapping 3 to 0, until a seat not in anim state 1 is found.
			do {
				currentPlayer++;
				if (currentPlayer < 0) {
					currentPlayer = 3;
				} else if (currentPlayer > 3) {
					currentPlayer = 0;
				}
			} while (players[currentPlayer].getAnimState() == 1);

			// Jail counts down once per skipped turn. jailRounds 3 skips three turns (3→2→1→0); on the
			// fourth the player is put at the jail exit on exitIndex and plays normally.
			if (players[currentPlayer].jailRounds != 0
					&& players[currentPlayer].getAnimState() == 2) {
				players[currentPlayer].jailRounds--;
			} else if (players[currentPlayer].jailRounds == 0
					&& players[currentPlayer].getAnimState() == 2) {
				// released from jail
				players[currentPlayer].setAnimState((byte) 0);
				players[currentPlayer].posX = map.exitX;
				players[currentPlayer].posY = map.exitY;
				players[currentPlayer].cell = map.exitIndex;
			}
			// Mood lasts while timer counts down once per turn. Example: timer 2 with mood 3 gives
			// the turns 2→1, 1→0, and on the next turn the mood returns to 0.
			if (players[currentPlayer].getMood() != 0
					&& players[currentPlayer].timer != 0) {
				players[currentPlayer].timer--;
			} else if (players[currentPlayer].timer == 0 && players[currentPlayer].getMood() != 0) {
				players[currentPlayer].setMood((byte) 0);
			}

			// A new seat starts with its card action open.
			if (actionFinished) {
				actionFinished = false;
			}
		}

		// The human gets the free cursor. Computers go to MOVE_CHECK, where their choice is made.
		if (currentPlayer == 0) {
			moveIndex = MOVE_NORMALIZE;
			clampView(currentPlayer);
			centerView(currentPlayer);
			return;
		}
		moveIndex = MOVE_CHECK;
	}

	/**
	 * Puts the cursor on a piece, in view pixels. clampView must have set the tile offsets first.
	 * Example: posX 160 with tileOffsetX 6 gives offsetX 64. Seats in anim state 1 leave the
	 * cursor where it is.
	 */
	public final void centerView(int p) {
		if (players[p].getAnimState() != 1) {
			offsetX = players[p].posX - tileOffsetX * 16;
			offsetY = players[p].posY - tileOffsetY * 16;
		}
	}

	/**
	 * Scrolls the view so the piece sits 64 pixels from the left and top edges where it can, in
	 * whole tiles within 0..8. Example: posX 160 gives (160 - 64) / 16 = 6; posX 300 gives 14,
	 * clamped to 8; posX 40 gives 0.
	 */
	public final void clampView(int p) {
		if (players[p].posX - 64 > 0) {
			tileOffsetX = (players[p].posX - 64) / 16;
			if (tileOffsetX > 8) {
				tileOffsetX = 8;
			}
		} else {
			tileOffsetX = 0;
		}
		if (players[p].posY - 64 > 0) {
			tileOffsetY = (players[p].posY - 64) / 16;
			if (tileOffsetY > 8) {
				tileOffsetY = 8;
			}
		} else {
			tileOffsetY = 0;
		}
	}

	/**
	 * Writes the level, a header, cell owners, building levels, all players and the two mood
	 * targets into the save.
	 */
	public final void saveGame() {
		save.writeLevel((byte) map.levelId);
		save.writeHeader();
		save.writeOwners(map.owners);
		save.writeUnitLevels(map.unitLevels);
		save.writePlayers(players);
		save.writeTargets(map.targetA, map.targetB);
	}

	/**
	 * Rebuilds a saved game. The map is made from the saved level first, because readPlayers is
	 * given the map. Owner and level arrays are taken from the save after its state is read. The
	 * game resumes with seat 0 on the cursor.
	 */
	public final void startGame() {
		map = new LevelMap(save.getLevelId());
		save.readHeader();
		save.readState();
		map.unitLevels = save.unitLevels;
		map.owners = save.owners;
		save.readTargets(map.targetA, map.targetB);
		events = new Card();
		this.players = save.readPlayers(map);
		currentPlayer = 0;

		clampView(currentPlayer);
		centerView(currentPlayer);

		MusicPlayer.releaseAll();
		MusicPlayer.play(map.levelId + 2, true);

		drawIndex = STATE_GAME;
		moveIndex = MOVE_NORMALIZE;
	}

	/**
	 * Starts the next map with the same four characters. previousLevel + 1 is the new level, and
	 * each seat gets a new Player2 for its old character id. It writes into the existing players
	 * array, so that array must already hold four seats.
	 */
	public final void startMatch(int previousLevel, Player2[] players) {
		map = new LevelMap(previousLevel + 1);
		for (int i = 0; i < 4; i++) {
			this.players[i] = new Player2(players[i].owner, map);
		}
		// All four seats start in play again on the new map.
		playerCount = 4;
		currentPlayer = 0;

		clampView(currentPlayer);
		centerView(currentPlayer);

		MusicPlayer.releaseAll();
		MusicPlayer.play(map.levelId + 2, true);

		drawIndex = STATE_GAME;
		moveIndex = MOVE_NORMALIZE;
	}

	/**
	 * Main menu music, then screen 3.
	 */
	private void goToMenu() {
		MusicPlayer.play(0, true);
		canvas.setScreen((byte) 3);
	}

	/**
	 * Draws the frame for drawIndex. STATE_GAME draws by moveIndex, and move state 1 by
	 * currentAction. The screen is a fixed 128x128, and images are drawn by id, often offset
	 * inside a clip rectangle so that only one part of a sheet shows.
	 */
	public final void paint(ImageCanvas g) {
		switch (drawIndex) {
			case STATE_SELECT: {
				drawPanel(g);
				g.setClip(0, 0, 128, 15);
				g.drawImage(16, 0, -31);
				g.setClip(0, 117, 45, 11);
				g.drawImage(18, 0, 117);
				// Header strip, soft-key strip and footer labels. The same sequence recurs on
				// several panels.
				g.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
				titleFont.drawText(g, 64 - titleFont.getWidth("SELECT CHARACTER") / 2, 3, "SELECT CHARACTER");
				menuFont.drawText(g, 22 - menuFont.getWidth("SELECT") / 2, 128 - menuFont.getHeight() - 2, "SELECT");
				menuFont.drawText(g, 106 - menuFont.getWidth("BACK") / 2, 128 - menuFont.getHeight() - 2, "BACK");

				// Four character portraits, each clipped from image 12.
				g.setClip(27, 33, 16, 16);
				g.drawImage(12, 27, 33); // top-left
				g.setClip(86, 33, 16, 16);
				g.drawImage(12, 70, 33); // top-right
				g.setClip(27, 81, 16, 16);
				g.drawImage(12, -5, 81); // bottom-left
				g.setClip(86, 81, 16, 16);
				g.drawImage(12, 38, 81); // bottom-right

				g.setClip(0, 0, 128, 128);

				// Name plates under each portrait.
				g.setColorRgb(255, 255, 255);
				g.fillRect(13, 51, 44, 2);
				g.fillRect(14, 53, 42, 5);
				g.fillRect(13, 58, 44, 2);
				menuFont.drawText(g, 34 - menuFont.getWidth("LILY") / 2, 53, "LILY");

				g.fillRect(73, 51, 44, 2);
				g.fillRect(74, 53, 42, 5);
				g.fillRect(73, 58, 44, 2);
				menuFont.drawText(g, 94 - menuFont.getWidth("KIT") / 2, 53, "KIT");

				g.fillRect(13, 99, 44, 2);
				g.fillRect(14, 101, 42, 5);
				g.fillRect(13, 106, 44, 2);
				menuFont.drawText(g, 34 - menuFont.getWidth("DIANE") / 2, 101, "DIANE");

				g.fillRect(73, 99, 44, 2);
				g.fillRect(74, 101, 42, 5);
				g.fillRect(73, 106, 44, 2);
				menuFont.drawText(g, 94 - menuFont.getWidth("KOO") / 2, 101, "KOO");

				// Colour bar under each plate, one colour per character.
				g.setColorRgb(255, 0, 0);
				g.fillRect(13, 60, 44, 6);
				g.setColorRgb(255, 255, 0);
				g.fillRect(73, 60, 44, 6);
				g.setColorRgb(0, 255, 0);
				g.fillRect(73, 108, 44, 6);
				g.setColorRgb(102, 0, 255);
				g.fillRect(13, 108, 44, 6);

				// Frame around the selected character.
				g.setColorRgb(255, 255, 255);
				// The selected character gets a frame and a highlighted top edge, plus a marker
				// clipped from sheet 13 above it.
				switch (characterChoice) {
					case 1: {
						g.drawRect(13, 23, 43, 43);
						g.setColorRgb(54, 207, 255);
						g.drawLine(15, 23, 54, 23);
						g.setClip(22, 18, 24, 11);
						g.drawImage(13, 22, 18);
					}
					break;

					case 2: {
						g.drawRect(73, 23, 43, 43);
						g.setColorRgb(54, 207, 255);
						g.drawLine(75, 23, 114, 23);
						g.setClip(82, 18, 24, 11);
						g.drawImage(13, 82, 18);
					}
					break;

					case 3: {
						g.drawRect(13, 71, 43, 43);
						g.setColorRgb(40, 151, 255);
						g.drawLine(15, 71, 54, 71);
						g.setClip(22, 68, 24, 11);
						g.drawImage(13, 22, 68);
					}
					break;

					case 4: {
						g.drawRect(73, 71, 43, 43);
						g.setColorRgb(40, 151, 255);
						g.drawLine(75, 71, 114, 71);
						g.setClip(82, 68, 24, 11);
						g.drawImage(13, 82, 68);
					}
					break;
				}
				if (rivalsShown) {
					// Once rivalsShown is set, each opponent seat frames its character's cell. The
					// marker is shifted 8 pixels up the sheet per seat, so each seat shows a
					// different strip.
					for (int i = 1; i < 4; i++) { // mark the opponents' characters
						g.setColorRgb(255, 255, 255);
						g.setClip(0, 0, 128, 128);
						switch (players[i].owner) {
							case 0: {
								g.drawRect(13, 23, 43, 43);
								g.setColorRgb(54, 207, 255);
								g.drawLine(15, 23, 54, 23);
								g.setClip(16, 20, 37, 8);
								g.drawImage(13, 16, 9 - (i - 1) * 8);
							}
							break;

							case 1: {
								g.drawRect(73, 23, 43, 43);
								g.setColorRgb(54, 207, 255);
								g.drawLine(75, 23, 114, 23);
								g.setClip(76, 20, 37, 8);
								g.drawImage(13, 76, 9 - (i - 1) * 8);
							}
							break;

							case 2: {
								g.drawRect(13, 71, 43, 43);
								g.setColorRgb(40, 151, 255);
								g.drawLine(15, 71, 54, 71);
								g.setClip(16, 68, 37, 8);
								g.drawImage(13, 16, 57 - (i - 1) * 8);
							}
							break;

							case 3: {
								g.drawRect(73, 71, 43, 43);
								g.setColorRgb(40, 151, 255);
								g.drawLine(75, 71, 114, 71);
								g.setClip(76, 68, 37, 8);
								g.drawImage(13, 76, 57 - (i - 1) * 8);
							}
							break;
						}
					}
				}
			}
			break;

			case STATE_MAP: {
				drawPanel(g);
				g.setClip(0, 0, 128, 15);
				g.drawImage(16, 0, -31);
				g.setClip(0, 117, 45, 11);
				g.drawImage(18, 0, 117);
				g.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
				g.setClip(0, 0, 128, 128);
				titleFont.drawText(g, 64 - titleFont.getWidth("SELECT MAP") / 2, 3, "SELECT MAP");
				g.drawImage(2, 0, 22);

				// The cursor marker is drawn on the map picture at the spot for mapChoice.
				switch (mapChoice) {
					case 0: {
						g.setClip(59, 67, 14, 18);
						g.drawImage(13, 22, 50);
					}
					break;

					case 1: {
						g.setClip(36, 17, 14, 18);
						g.drawImage(13, -1, 0);
					}
					break;

					case 2: {
						g.setClip(112, 33, 14, 18);
						g.drawImage(13, 75, 16);
					}
					break;
				}

				// Maps not yet unlocked carry "L O C K": with 1 unlocked, two labels show; with 2
				// unlocked, one label shows.
				if (save.unlockedLevels == 1) {
					labelFont.drawText(g, 11, 40, "L O C K");
					labelFont.drawText(g, 91, 54, "L O C K");
				} else if (save.unlockedLevels == 2) {
					labelFont.drawText(g, 91, 54, "L O C K");
				}
				menuFont.drawText(g, 22 - menuFont.getWidth("SELECT") / 2, 128 - menuFont.getHeight() - 2, "SELECT");
				menuFont.drawText(g, 106 - menuFont.getWidth("BACK") / 2, 128 - menuFont.getHeight() - 2, "BACK");
				return;
			}

			case STATE_GAME: {
				switch (moveIndex) {
					case MOVE_NORMALIZE:
					case MOVE_CHECK:
					case 14: {
						drawMap(g);
						// The tile under the cursor picks the frame's height: values 3 and 13 in
						// tileMap raise it by 2 pixels.
						if (map.tileMap[tileOffsetX + offsetX / map.cellSize][tileOffsetY + offsetY / map.cellStep] != 3
								&& map.tileMap[tileOffsetX + offsetX / map.cellSize][tileOffsetY + offsetY / map.cellStep] != 13) {
							g.drawImage(28, offsetX, offsetY); // 光标框
						} else {
							g.drawImage(28, offsetX, offsetY - 2);
						}
						// Other pieces are drawn first, then the current seat's piece on top.
						// Jailed pieces are left out here, since drawMap draws them inside the
						// jail.
						for (int cnt = 0; cnt < 4; cnt++) {
							// Pieces outside the 128x128 view, in board pixels, are not drawn.
							if (LevelMap.rectsOverlap(players[cnt].posX, players[cnt].posY, 16, 16,
									tileOffsetX * 16, tileOffsetY * 16, 128, 128)
									&& cnt != currentPlayer && players[cnt].getAnimState() != 2) {
								players[cnt].paintPiece(g, players[cnt].posX - tileOffsetX * 16,
										players[cnt].posY - tileOffsetY * 16);
							}
						}
						if (players[currentPlayer].getAnimState() != 2
								&& LevelMap.rectsOverlap(players[currentPlayer].posX, // 自己在最上层
										players[currentPlayer].posY, 16, 16,
										tileOffsetX * 16, tileOffsetY * 16, 128, 128)) {
							players[currentPlayer].paintPiece(g, players[currentPlayer].posX - tileOffsetX * 16,
									players[currentPlayer].posY - tileOffsetY * 16);
						}

						drawHud(g);
					}
					break;

					case 1: {
						switch (currentAction) {
							case 0: { // dice
								int index = 0;
								drawTiles(g);
								drawFrame(g, 24, 41);
								g.setColorRgb(255, 255, 255);
								g.fillRoundRect(41, 53, 20, 20, 8, 8);
								g.fillRoundRect(66, 53, 20, 20, 8, 8);
								g.setColorRgb(0, 0, 0);
								g.drawRoundRect(41, 53, 20, 20, 8, 8);
								g.drawRoundRect(66, 53, 20, 20, 8, 8);
								// Pass 1 draws faceA on the left die at x 41, and pass 0 draws
								// faceB on the right die at x 66.
								for (; index < 2; index++) {
									int face;
									int x;
									if (index == 1) {
										face = faceA;
										x = 41;
									} else {
										face = faceB;
										x = 66;
									}
									g.setColorRgb(0, 0, 0);
									// Pips are filled circles placed from the die's left edge x.
									// Faces 1 and 4 are drawn in red.
									switch (face) {
										case 1: {
											g.setColorRgb(255, 0, 0);
											g.fillArc(x + 7, 60, 6, 6, 0, 360);
										}
										break;

										case 2: {
											g.fillArc(x + 3, 56, 5, 5, 0, 360);
											g.fillArc(x + 13, 66, 5, 5, 0, 360);
										}
										break;

										case 3: {
											g.fillArc(x + 3, 56, 5, 5, 0, 360);
											g.fillArc(x + 8, 61, 5, 5, 0, 360);
											g.fillArc(x + 13, 65, 5, 5, 0, 360);
										}
										break;

										case 4: {
											g.setColorRgb(255, 0, 0);
											g.fillArc(x + 3, 56, 5, 5, 0, 360);
											g.fillArc(x + 13, 56, 5, 5, 0, 360);
											g.fillArc(x + 3, 65, 5, 5, 0, 360);
											g.fillArc(x + 13, 65, 5, 5, 0, 360);
										}
										break;

										case 5: {
											g.fillArc(x + 3, 56, 5, 5, 0, 360);
											g.fillArc(x + 13, 56, 5, 5, 0, 360);
											g.fillArc(x + 8, 61, 5, 5, 0, 360);
											g.fillArc(x + 13, 66, 5, 5, 0, 360);
											g.fillArc(x + 3, 66, 5, 5, 0, 360);
										}
										break;

										case 6: {
											g.fillArc(x + 3, 55, 5, 5, 0, 360);
											g.fillArc(x + 3, 67, 5, 5, 0, 360);
											g.fillArc(x + 3, 61, 5, 5, 0, 360);
											g.fillArc(x + 13, 67, 5, 5, 0, 360);
											g.fillArc(x + 13, 61, 5, 5, 0, 360);
											g.fillArc(x + 13, 55, 5, 5, 0, 360);
										}
										break;
									}
								}
							}
							break;

							case 1: { // card list
								drawTitleBar(g);
								labelFont.drawText(g, 26, 21, "CARD NAME");
								labelFont.drawText(g, 85, 21, "NO.");

								g.setClip(0, 0, 128, 15);
								g.drawImage(16, 0, -31);
								titleFont.drawText(g, 64, 2, "MAGIC CARD", (byte) 1);

								g.setClip(0, 117, 45, 11);
								g.drawImage(18, 0, 117);
								g.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
								menuFont.drawText(g, 22 - menuFont.getWidth("SELECT") / 2, 128 - menuFont.getHeight() - 2,
										"SELECT");
								menuFont.drawText(g, 106 - menuFont.getWidth("BACK") / 2, 128 - menuFont.getHeight() - 2,
										"BACK");

								g.setColorRgb(55, 153, 153);
								// Highlight bar behind row listIndex of the visible window, 8
								// pixels per row.
								g.fillRect(25, 34 + 8 * listIndex, 72, 9);

								int row = 0;
								int cnt = 0;
								int kind = 0;
								// Rows list the held card types in ascending order with their
								// counts, leaving out types not held. listOffset skips that many
								// kinds and at most 5 rows show. The row number listIndex +
								// listOffset goes to cardTypeAt, so both must use the same order.
								for (int i = 0; i < 8; i++) { // 2个数量都很少，不必优化
									for (int j = 0; j < players[currentPlayer].cards.size(); j++) {
										if (i == Integer.parseInt(players[currentPlayer].cards.elementAt(j).toString())) {
											cnt++;
										}
									}
									if (cnt != 0) {
										// Rows before listOffset are counted in kind but not
										// drawn, and no more than 5 rows are drawn.
										if (row < 5 && kind >= listOffset) {
											String s = "";
											switch (i) {
												case 0:
													s = "AFFLUENCE";
													break;
												case 1:
													s = "LUCK";
													break;
												case 2:
													s = "NIGHTMARE";
													break;
												case 3:
													s = "SEIZE";
													break;
												case 4:
													s = "ELEVATION";
													break;
												case 5:
													s = "DEPRECIATION";
													break;
												case 6:
													s = "HALT";
													break;
												case 7:
													s = "SLIDE";
													break;
											}
											textFont.drawText(g, 28, 34 + 8 * row, s);
											textFont.drawText(g, 90, 34 + 8 * row, "" + cnt);
											row++;
										}
										kind++;
									}
									cnt = 0;
								}
								// Down arrow while rows remain below the window, and up arrow
								// while the window is scrolled.
								if (listTotal > 5 && listOffset + 5 < listTotal) {
									g.fillTiledRect(15, 99, 70, 5, 3, 0, -30, 1);
								}
								if (listOffset != 0) {
									g.setClip(99, 34, 5, 3);
									g.drawImage(15, 99, 4);
								}

								g.setClip(0, 0, 128, 128);
								g.setColorRgb(55, 82, 127);
								g.fillRoundRect(24, 74, 79, 34, 6, 6);

								g.setColorRgb(255, 199, 255);
								g.fillRoundRect(25, 75, 77, 32, 4, 4);

								g.setColorRgb(127, 242, 199);
								g.fillRoundRect(26, 76, 75, 30, 2, 2);

								g.setColorRgb(77, 182, 168);
								g.fillRect(27, 77, 73, 28);

								// The box below the list describes the highlighted card, wrapped
								// to 70 pixels, 7 pixels per line.
								switch (players[currentPlayer].cardTypeAt(listIndex + listOffset)) {
									case 0: {
										textLines = textFont.wrapText("Sum up the wealth of all rivals and take the even share."
												.toCharArray(), 70);
									}
									break;
									case 1: {
										textLines = textFont.wrapText("Lady of Luck brings you luck for three rounds."
												.toCharArray(), 70);
									}
									break;
									case 2: {
										textLines = textFont.wrapText("Black Devil brings you bad luck for three rounds. "
												.toCharArray(), 70);
									}
									break;
									case 3: {
										textLines = textFont.wrapText("Seize the property where you are currently landed on."
												.toCharArray(), 70);
									}
									break;
									case 4: {
										textLines = textFont.wrapText("The current premise is elevated by one level. "
												.toCharArray(), 70);
									}
									break;
									case 5: {
										textLines = textFont.wrapText("The current premise is depreciated by one level. "
												.toCharArray(), 70);
									}
									break;
									case 6: {
										textLines = textFont.wrapText("Stay at the current space for one round."
												.toCharArray(), 70);
									}
									break;
									case 7: {
										textLines = textFont.wrapText("Slide from the jail. (Automatic)"
												.toCharArray(), 70);
									}
									break;
								}
								for (int i = 0; i < textLines.length; i++) {
									textFont.drawText(g, 30, 76 + i * 7, textLines[i]);
								}
							}
							break;

							case 2: { // choose the target player
								drawFrame(g, 24, 30);
								g.setColorRgb(0, 0, 255);
								// Highlight behind slot listIndex, 22 pixels per slot. The loop
								// below draws the slots in seat order, skipping the current seat
								// and seats that are out.
								g.fillRoundRect(34 + listIndex * 22, 39, 16, 16, 4, 4);
								g.setColorRgb(0, 203, 255);
								g.fillRoundRect(35 + listIndex * 22, 40, 14, 14, 4, 4);
								int index = 0;
								for (int i = 0; i < 4; i++) {
									if (i != currentPlayer && players[i].getAnimState() != 1) {
										g.setClip(34 + index * 22, 42, 16, 10);
										g.drawImage(12, 34 + index * 22 - players[i].owner * 16, -70);
										String s = "";
										switch (i) {
											case 0: {
												s = " 1P";
											}
											break;
											case 1: {
												s = "COM1";
											}
											break;
											case 2: {
												s = "COM2";
											}
											break;
											case 3: {
												s = "COM3";
											}
											break;
										}
										// 128 * (32 + 22 * index) / 128 is just 32 + 22 * index,
										// the slot's left edge less 2.
										labelFont.drawText(g, 128 * (32 + 22 * index) / 128, 57, s);
										index++;
									}
								}
							}
							break;

							case 3: { // map overview
								// The overview draws the minimap, then each seat's land count.
								// Seats that are out leave their row blank.
								drawPanel(g);
								map.drawMinimap(g, players);
								menuFont.drawText(g, 106 - menuFont.getWidth("BACK") / 2, 121, "BACK");

								// 地产等级
								labelFont.drawText(g, 12, 33, "LAND NO :");
								labelFont.drawText(g, 12, 86, "JAIL :");

								titleFont.drawText(g, 64 - titleFont.getWidth("MAP") / 2, 3, "MAP");

								for (int i = 0; i < 4; i++) {
									if (players[i].getAnimState() != 1) {
										switch (i) {
											case 0: {
												textFont.drawText(g, 23, 43, "" + players[i].landCount);
											}
											break;
											case 1: {
												textFont.drawText(g, 23, 53, "" + players[i].landCount);
											}
											break;
											case 2: {
												textFont.drawText(g, 23, 63, "" + players[i].landCount);
											}
											break;
											case 3: {
												textFont.drawText(g, 23, 73, "" + players[i].landCount);
											}
											break;
										}
									}
								}
							}
							break;

							case 4: { // sell property list
								drawTitleBar(g);

								g.setClip(0, 0, 128, 15);
								g.drawImage(16, 0, -31);
								titleFont.drawText(g, 64, 2, "SELL PROPERTY", (byte) 1);

								g.setClip(0, 117, 45, 11);
								g.drawImage(18, 0, 117);
								g.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
								menuFont.drawText(g, 22 - menuFont.getWidth("SELECT") / 2, 128 - menuFont.getHeight() - 2,
										"SELECT");
								menuFont.drawText(g, 106 - menuFont.getWidth("BACK") / 2, 128 - menuFont.getHeight() - 2,
										"BACK");

								labelFont.drawText(g, 26, 21, "LAND");
								labelFont.drawText(g, 63, 21, "LV");
								g.setClip(84, 24, 8, 6);
								g.drawImage(15, 79, -5);

								g.setClip(0, 0, 128, 128);
								g.setColorRgb(55, 153, 153);
								g.fillRect(25, 34 + listIndex * 8, 72, 9);
								int row = 0;
								int owned = 0;
								// Owned cells are listed in cell order, 9 rows to the window, with
								// rows before listOffset skipped. This order must match the row
								// number that sellUnit and ownedCellAt take.
								for (int i = 0; i < map.owners.length; i++) {
									if (map.owners[i] == players[currentPlayer].owner) {
										if (row < 9 && owned >= listOffset) {
											textFont.drawText(g, 28, 34 + 8 * row,
													"" + (char) map.groupIds[i] + " " + map.groupOrders[i]);
											textFont.drawText(g, 66, 34 + 8 * row, "" + map.unitLevels[i]);
											// The price column shows unit value * 180 / 100.
											// Example: a value of 50 shows 90.
											textFont.drawText(g, 80, 34 + 8 * row, "" + map.getUnitValue(i) * 180 / 100);
											row++;
										}
										owned++;
									}
								}

								if (listTotal > 9 && listOffset + 9 < listTotal) {
									g.fillTiledRect(15, 99, 101, 5, 3, 0, -30, 1);
								}
								if (listOffset != 0) {
									g.setClip(99, 34, 5, 3);
									g.drawImage(15, 99, 4);
								}
							}
							break;

							case 5: {
								drawTiles(g);
								drawFrame(g, 24, 41);
								titleFont.drawText(g, (128 - titleFont.getWidth("SAVED")) / 2,
										64 - titleFont.getHeight() / 2, "SAVED");
							}
							break;

							case 6: { // action menu
								drawMap(g);
								drawHud(g);

								players[currentPlayer].paintPiece(g,
										players[currentPlayer].posX - tileOffsetX * 16,
										players[currentPlayer].posY - tileOffsetY * 16);

								// The 82x30 menu box sits 17 pixels left of and 32 pixels above
								// the piece, with the pixel shift taken into account. y is clamped
								// at 0.
								int x = players[currentPlayer].posX - (tileOffsetX * 16 - pixelShiftX) - 17;
								int y;
								if ((y = players[currentPlayer].posY - (tileOffsetY * 16 - pixelShiftY) - 32) < 0) {
									y = 0;
								}
								// x is kept on screen: 3 when it would start left of 0, and 43
								// (128 - 82 - 3) when it would run past the right edge.
								if (x < 0) {
									x = 3;
								} // 图片自带的右方阴影长3
								else if (x + 82 > 128) {
									x = 43;
								}
								// When the box would cover the 62x14 HUD in the top-left, y is
								// reset from posY plus 18, below the piece.
								if (LevelMap.rectsOverlap(x, y, 82, 30, 0, 0, 62, 14)) {
									y = players[currentPlayer].posY + 16 + 2;
								}

								g.setColorRgb(255, 255, 255);
								g.fillRoundRect(x, y, 82, 30, 6, 6);
								g.setColorRgb(0, 0, 0);
								g.drawRoundRect(x, y, 82, 30, 6, 6);
								g.setColorRgb(153, 234, 255);
								for (int i = 0; i < 5; i++) {
									// Five 14-pixel buttons, 15 pixels apart. The highlight frame
									// sits on actionIndex and the label names it.
									g.fillRoundRect(x + 4 + 15 * i, y + 13, 14, 14, 2, 2);
								}

								g.setColorRgb(0, 203, 255);
								g.fillRoundRect(x + 3 + actionIndex * 15, y + 12, 15, 15, 2, 2);
								g.setColorRgb(0, 0, 255);
								g.drawRoundRect(x + 3 + actionIndex * 15, y + 12, 15, 15, 2, 2);

								g.setClip(x + 5, y + 13, 58, 14);
								g.drawImage(15, x + 5, y + 13);
								g.setClip(x + 5 + 61, y + 14, 11, 12);
								g.drawImage(15, x + 5 + 61 - 22, y + 14 - 22);
								g.setClip(0, 0, 128, 128);
								switch (actionIndex) {
									case 0: {
										labelFont.drawText(g, x + 4, y + 2, "DICE");
									}
									break;
									case 1: {
										labelFont.drawText(g, x + 4, y + 2, "MAGIC CARD");
									}
									break;
									case 2: {
										labelFont.drawText(g, x + 4, y + 2, "MAP");
									}
									break;
									case 3: {
										labelFont.drawText(g, x + 4, y + 2, "SELL PROPERTY");
									}
									break;
									case 4: {
										labelFont.drawText(g, x + 4, y + 2, "SAVE");
									}
									break;
								}

								// strike out unavailable actions
								g.setColorRgb(255, 255, 255);
								// Lines strike out the card button when no cards are held or one
								// was already played, and the sell button when the current cell is
								// not the seat's own. The key handler skips these same buttons.
								if (players[currentPlayer].cards.size() == 0 || actionFinished) {
									for (int i1 = 1; i1 < 7; i1++) {
										g.drawLine(x + 5 + 14, y + 13 + i1 * 2, x + 5 + 14 + 12, y + 13 + i1 * 2);
									}
								}
								if (map.owners[players[currentPlayer].cell] != players[currentPlayer].owner) {
									for (int i1 = 1; i1 < 7; i1++) {
										g.drawLine(x + 5 + 44, y + 13 + i1 * 2, x + 5 + 12 + 44, y + 13 + i1 * 2);
									}
								}
							}
							break;
						}
					}
					break;

					case MOVE_BUYDEED: {
						drawTiles(g);
						drawFrame(g, 24, 41);
						drawHud(g);

						g.setColorRgb(255, 255, 199);
						g.drawRect(32, 48, 20, 20);
						textFont.drawText(g, 56, 46, "BUY ?");

						g.setClip(65, 58, 8, 6);
						g.drawImage(15, 60, 29);
						// The price shown is getBaseCost for the landing cell, the amount the buy
						// takes.
						textFont.drawText(g, 74, 56, "" + map.getBaseCost(players[currentPlayer].cell));

						g.setClip(34, 50, 16, 16);
						g.drawImage(map.tileImage, 34, 50);

						titleFont.drawText(g, 32, 70, "" + (char) map.groupIds[players[currentPlayer].cell]
								+ " " + map.groupOrders[players[currentPlayer].cell]);

						g.setColorRgb(0, 0, 255);
						// The highlight moves 22 pixels from YES to NO as promptAnswer goes from 0
						// to 1.
						g.fillRoundRect(55 + 22 * promptAnswer, 67, 19, 13, 4, 4);
						g.setColorRgb(0, 203, 255);
						g.fillRoundRect(56 + 22 * promptAnswer, 68, 17, 11, 4, 4);

						labelFont.drawText(g, 57, 68, "YES");
						labelFont.drawText(g, 82, 68, "NO");
					}
					break;

					case 3: {
						drawMap(g);
						events.drawResultText(g, labelFont);
					}
					break;

					case 4: { // community chest
						drawTiles(g);
						g.setColorRgb(55, 82, 127);
						g.fillRoundRect(35, 29, 58, 70, 2, 2);
						g.setColorRgb(255, 255, 199);
						g.fillRoundRect(36, 30, 56, 68, 2, 2);
						g.setColorRgb(127, 242, 199);
						g.fillRoundRect(37, 31, 54, 66, 2, 2);
						g.setColorRgb(77, 182, 168);
						g.drawRect(38, 32, 52, 64);
						// The closed chest art shows for the first 25 frames. After that the event
						// text shows, with an OK button for the human.
						if (chestTimer < 25) {
							for (int px = 40; px < 88; px += 8) {
								for (int py = 34; py < 94; py += 8) {
									if (py + 8 > 94) {
										// The bottom tile row is clipped to 4 pixels, so the
										// pattern stops inside the chest frame at y 94.
										g.setClip(px, py, 8, 4);
									} else {
										g.setClip(px, py, 8, 8);
									}
									g.drawImage(15, px - 58, py);
								}
							}
							g.setClip(43, 38, 12, 15);
							g.drawImage(15, 43, 24);
							g.setClip(73, 38, 12, 15);
							g.drawImage(15, 73, 24);
							g.setClip(43, 76, 12, 15);
							g.drawImage(15, 43, 62);
							g.setClip(73, 76, 12, 15);
							g.drawImage(15, 73, 62);
							g.setClip(60, 38, 8, 15);
							g.drawImage(15, 48, 24);
							textLines = labelFont.wrapText("COMMUNITY CHEST".toCharArray(), 48);
							for (int i = 0; i < textLines.length; i++) {
								labelFont.drawText(g, 64, 54 + 9 * i, textLines[i], (byte) 1);
							}
							g.setClip(60, 76, 8, 15);
							g.drawImage(15, 48, 62);
							break;
						}
						events.drawEventText(g, textFont);
						if (currentPlayer == 0) {
							g.setColorRgb(0, 0, 255);
							g.fillRoundRect(84, 103, 19, 13, 4, 4);
							g.setColorRgb(0, 203, 255);
							g.fillRoundRect(85, 104, 17, 11, 4, 4);
							labelFont.drawText(g, 88, 104, "OK");
						}
					}
					break;

					case 5: {
						drawTiles(g);
						g.drawImage(4, 35, 53);
					}
					break;

					case MOVE_BANKRUPT: {
						drawTiles(g);
						// The human's bankruptcy shows image 3. A computer's shows a framed
						// "BANKRUPT".
						if (currentPlayer == 0) {
							g.drawImage(3, 28, 39);
							break;
						}
						drawFrame(g, 24, 41);
						labelFont.drawText(g, (128 - labelFont.getWidth("BANKRUPT")) / 2,
								(128 - labelFont.getHeight()) / 2, "BANKRUPT");
					}
					break;

					case MOVE_SLIDE: {
						drawMap(g);

						if (players[currentPlayer].getAnimState() != 2 && LevelMap.rectsOverlap(
								players[currentPlayer].posX, players[currentPlayer].posY, 16, 16,
								tileOffsetX * 16, tileOffsetY * 16, 128, 128)) {
							// The pixel shift is added back because drawMap has offset the board
							// by it. The walking piece then keeps its place on the board while the
							// view scrolls.
							players[currentPlayer].paintPiece(g,
									players[currentPlayer].posX - tileOffsetX * 16 + pixelShiftX,
									players[currentPlayer].posY - tileOffsetY * 16 + pixelShiftY);
						}
					}
					break;

					case 8: { // rent being paid
						drawMap(g);

						if (players[currentPlayer].getAnimState() != 2 && LevelMap.rectsOverlap(
								players[currentPlayer].posX, players[currentPlayer].posY, 16, 16,
								tileOffsetX * 16, tileOffsetY * 16, 128, 128)) {
							players[currentPlayer].paintPiece(g,
									players[currentPlayer].posX - tileOffsetX * 16 + pixelShiftX,
									players[currentPlayer].posY - tileOffsetY * 16 + pixelShiftY);
						}

						g.setClip(0, 0, 128, 128);

						// The label comes from the owning seat: the rent, doubled in moods 1 and
						// 4, or "- 0" when the owner is jailed. This matches the amount update
						// charges.
						for (int i = 0; i < 4; i++) {
							if (currentPlayer != i) {
								if (players[i].owner == map.owners[players[currentPlayer].cell]
										&& players[i].getAnimState() != 2) {
									if (players[currentPlayer].getMood() != 4 && players[currentPlayer].getMood() != 1) {
										labelFont.drawText(g, players[currentPlayer].posX - tileOffsetX * 16,
												players[currentPlayer].posY - tileOffsetY * 16 + 3 - rentLabelRise,
												"- " + map.getUnitValue(players[currentPlayer].cell));
									} else {
										labelFont.drawText(g, players[currentPlayer].posX - tileOffsetX * 16,
												players[currentPlayer].posY - tileOffsetY * 16 + 3 - rentLabelRise,
												"- " + map.getUnitValue(players[currentPlayer].cell) * 2);
									}
								} else if (players[i].owner == map.owners[players[currentPlayer].cell]
										&& players[i].getAnimState() == 2) {
									labelFont.drawText(g, players[currentPlayer].posX - tileOffsetX * 16,
											players[currentPlayer].posY - tileOffsetY * 16 + 3 - rentLabelRise, "- 0");
								}
							}
						}
					}
					break;

					case MOVE_LEVELUP: {
						drawTiles(g);
						drawFrame(g, 24, 41);
						g.setColorRgb(255, 255, 199);
						g.drawRect(32, 48, 20, 20);
						textFont.drawText(g, 56, 46, "UP LEVEL ?");
						g.setClip(65, 58, 8, 6);
						g.drawImage(15, 60, 29);
						textFont.drawText(g, 74, 56, "" + map.getLevelCost(players[currentPlayer].cell));
						g.setClip(34, 50, 16, 16);
						g.drawImage(map.tileImage, 34, 50);
						// Level 1 shows a sprite from sheet 7. Higher levels show the tile and a
						// building from sheet 14, 16 pixels further down per level and 16 pixels
						// across per owner.
						if (map.unitLevels[players[currentPlayer].cell] == 1) {
							g.drawImage(7, 34 - 16 * map.owners[players[currentPlayer].cell], 18);
						} else {
							g.drawImage(map.tileImage, 18, 50);
							g.drawImage(14, 34 - map.owners[players[currentPlayer].cell] * 16,
									18 + 16 * (map.unitLevels[players[currentPlayer].cell] - 2));
						}

						g.setClip(0, 0, 128, 128);
						g.setColorRgb(0, 0, 255);
						g.fillRoundRect(55 + 22 * promptAnswer, 67, 19, 13, 4, 4);
						g.setColorRgb(0, 203, 255);
						g.fillRoundRect(56 + 22 * promptAnswer, 68, 17, 11, 4, 4);
						titleFont.drawText(g, 32, 70, "" + (char) map.groupIds[players[currentPlayer].cell]
								+ " " + map.groupOrders[players[currentPlayer].cell]);
						labelFont.drawText(g, 57, 68, "YES");
						labelFont.drawText(g, 82, 68, "NO");
					}
					break;

					case 12:
					case 13: {
						g.setColorRgb(126, 241, 200);
						g.fillRoundRect(14, 19, 100, 90, 6, 6);
						g.setColorRgb(0, 0, 0);
						g.drawRoundRect(14, 19, 100, 90, 6, 6);
						// State 12 shows the luck text and state 13 the nightmare text, wrapped to
						// 95 pixels, with an OK button for the human.
						if (moveIndex == 12) {
							textLines = labelFont
									.wrapText("Party with Lady of Luck! Enjoy lucky events for 5 rounds!\nYou will be entitled to buy or improve property at no cost and slide from rents and jails. You can enjoy only lucky events when you land on Community Chest."
											.toCharArray(), 95);
						} else {
							textLines = labelFont
									.wrapText("Oops! Here comes the Black Devil! Your nightmare will last for 5 rounds!\nYou will be forbidden to purchase or make improvements  on property. You need to pay a doubled rent. You will only obtain unfortunate events when you land on Community Chest."
											.toCharArray(), 95);
						}

						for (int i = 0; i < textLines.length; i++) {
							labelFont.drawText(g, 18, 21 + i * 7, textLines[i]);
						}
						if (currentPlayer == 0) {
							g.setColorRgb(0, 0, 255);
							g.fillRoundRect(100, 103, 19, 13, 4, 4);
							g.setColorRgb(0, 203, 255);
							g.fillRoundRect(101, 104, 17, 11, 4, 4);
							labelFont.drawText(g, 104, 104, "OK");
						}
					}
					break;
				}
				return;
			}

			case STATE_NAME: {
				drawPanel(g);
				drawFrame(g, 24, 41);
				g.setClip(0, 0, 128, 15);
				g.drawImage(16, 0, -31);
				g.setClip(0, 117, 45, 11);
				g.drawImage(18, 0, 117);

				titleFont.drawText(g, 64 - titleFont.getWidth("NEW RECORD") / 2, 3, "NEW RECORD");

				// 分3个字符画
				titleFont.drawText(g, 49, 57, "" + (char) char1);
				titleFont.drawText(g, 60, 57, "" + (char) char2);
				titleFont.drawText(g, 71, 57, "" + (char) char3);

				// 名字光标（11是之前的长度）
				g.setClip(50 + 11 * namePos, 53, 5, 3);
				g.drawImage(15, 50 + 11 * namePos, 23);
				g.fillTiledRect(15, 50 + 11 * namePos, 68, 5, 3, 0, -30, 1);

				menuFont.drawText(g, 22 - menuFont.getWidth("CONFIRM") / 2, 128 - menuFont.getHeight() - 2,
						"CONFIRM");
			}
			break;

			case STATE_STORY: {
				drawPanel(g);
				g.setClip(0, 0, 128, 15);
				g.drawImage(16, 0, -31);
				g.setClip(0, 117, 45, 11);
				g.drawImage(18, 0, 117);

				menuFont.drawText(g, 22 - menuFont.getWidth("SKIP") / 2, 128 - menuFont.getHeight() - 2, "SKIP");
				titleFont.drawText(g, (128 - titleFont.getWidth("STORY")) / 2, 1, "STORY");

				g.setColorRgb(127, 242, 199);
				g.fillRect(2, 16, 122, 100);
				g.setColorRgb(0, 0, 0);
				g.drawRect(2, 16, 122, 100);

				textLines = labelFont
						.wrapText("Get on the Road to Riches, an amusing board game on the enchanted Brilliant Island for the quest of diamonds. With Community Chest, everyone could become the monopoly with the twists and turns of your fate! Remember, there are countless chances for you to become the tycoon of the Island!\nAs a treasure hunter, you need luck and strategies. On Brilliant Island, the most important strategy to earn diamond is to show your faith in The Goblins; therefore you need to construct temples and other infrastructures to pray for The Goblins. Goblins only perform fortune on people who have faith in them. When somebody stops on your land, rent needs to be paid according to the level of the premise. Start your quest on Brilliant Island now!"
								.toCharArray(), 115);

				// scroll arrows
				if (startIndex + 100 / labelFont.getHeight() != textLines.length) {
					g.fillTiledRect(15, 117, 111, 5, 3, 0, -30, 1);
				}
				if (startIndex > 0) {
					g.setClip(117, 18, 5, 3);
					g.drawImage(15, 117, -12);
				}
				for (int i = 0; i < 100 / labelFont.getHeight(); i++) {
					labelFont.drawText(g, 4, 18 + i * labelFont.getHeight(), textLines[startIndex + i]);
				}
			}
			break;
		}
	}

	public final void drawTiles(ImageCanvas g) { // tiled backdrop, drawn once until tilesDrawn is reset
		// The assignment inside the condition sets the flag on the first call, so the 4x4 grid of
		// 32-pixel tiles is painted once. Later calls paint nothing until a state change resets
		// tilesDrawn.
		if (!tilesDrawn && (tilesDrawn = true)) {
			for (int i = 0; i < 128; i = i + 32) {
				for (int j = 0; j < 128; j = j + 32) {
					g.drawImage(19, i, j);
				}
			}
		}
	}

	/**
	 * Draws a 79x44 box from five nested rectangles, each 2 pixels smaller. 128 * x / 128 equals x
	 * for the coordinates used here.
	 */
	public final void drawFrame(ImageCanvas g, int x, int y) {
		g.setColorRgb(55, 82, 127);
		g.fillRect(128 * x / 128, 128 * y / 128, 79, 44);

		g.setColorRgb(255, 255, 199);
		g.fillRect(128 * (x + 1) / 128, 128 * (y + 1) / 128, 77, 42);

		g.setColorRgb(126, 241, 200);
		g.fillRect(128 * (x + 2) / 128, 128 * (y + 2) / 128, 75, 40);

		g.setColorRgb(77, 182, 168);
		g.fillRect(128 * (x + 3) / 128, 128 * (y + 3) / 128, 73, 38);

		g.setColorRgb(126, 241, 200);
		g.fillRect(128 * (x + 4) / 128, 128 * (y + 4) / 128, 71, 36);
	}

	public final void drawTitleBar(ImageCanvas g) {
		// A panel with a title strip, painted over the tiled backdrop and used by the card and
		// sell lists.
		drawTiles(g);
		g.setColorRgb(0, 0, 0);
		g.fillRoundRect(20, 25, 87, 86, 6, 6);
		g.setColorRgb(127, 242, 199);
		g.fillRoundRect(21, 26, 85, 84, 6, 6);
		g.setClip(20, 19, 87, 14);
		g.drawImage(18, -25, 19);
	}

	/**
	 * Horizontal colour bands, darker toward the bottom. The colour is left black for the caller.
	 */
	public final void drawPanel(ImageCanvas g) { // blue gradient background
		g.setColorRgb(54, 207, 255);
		g.fillRect(0, 0, 128, 32);
		g.setColorRgb(50, 193, 255);
		g.fillRect(0, 32, 128, 7);
		g.setColorRgb(46, 176, 255);
		g.fillRect(0, 39, 128, 12);
		g.setColorRgb(43, 163, 255);
		g.fillRect(0, 51, 128, 8);
		g.fillRect(0, 62, 128, 8);
		g.setColorRgb(40, 151, 255);
		g.fillRect(0, 59, 128, 3);
		g.fillRect(0, 70, 128, 15);
		g.setColorRgb(29, 134, 250);
		g.fillRect(0, 85, 128, 33);
		g.fillRect(0, 120, 128, 2);
		g.setColorRgb(26, 121, 255);
		g.fillRect(0, 118, 128, 2);
		g.fillRect(0, 122, 128, 6);
		g.setColorRgb(0, 0, 0);
	}

	public final void drawMap(ImageCanvas g) { // draw scene
		// The board is drawn with its top-left at tileOffset * 16 - pixelShift, so a positive
		// pixelShift scrolls it the other way.
		map.drawMap(g, tileOffsetX * 16 - pixelShiftX, tileOffsetY * 16 - pixelShiftY);

		// The 32x32 jail at entryX, entryY is drawn in two passes, with pieces between them. The
		// back half (sheet 7 moved 32 pixels) goes first, then jailed pieces and the current
		// piece, then the front half over them, so jailed pieces look enclosed.
		if (LevelMap.rectsOverlap(map.entryX, map.entryY, 32, 32, // jail rect
				tileOffsetX * 16 - pixelShiftX, tileOffsetY * 16 - pixelShiftY, // view rect
				128, 128)) { // view size
			// When the jail is cut off at the left or top edge, the clip starts at 0 and is
			// narrowed by the hidden part, so nothing spills past the screen edge.
			if (map.entryX - (tileOffsetX * 16 - pixelShiftX) < 0
					&& map.entryY - (tileOffsetY * 16 - pixelShiftY) > 0) {
				g.setClip(0, map.entryY - (tileOffsetY * 16 - pixelShiftY),
						map.entryX - (tileOffsetX * 16 - pixelShiftX) + 32, 32);
			} else if (map.entryX - (tileOffsetX * 16 - pixelShiftX) > 0
					&& map.entryY - (tileOffsetY * 16 - pixelShiftY) < 0) {
				g.setClip(map.entryX - (tileOffsetX * 16 - pixelShiftX), 0, 32,
						map.entryY - (tileOffsetY * 16 - pixelShiftY) + 32);
			} else {
				g.setClip(map.entryX - (tileOffsetX * 16 - pixelShiftX),
						map.entryY - (tileOffsetY * 16 - pixelShiftY), 32, 32);
			}
			g.drawImage(7,
					map.entryX - (tileOffsetX * 16 - pixelShiftX) - 32,
					map.entryY - (tileOffsetY * 16 - pixelShiftY));
			// Jailed pieces other than the current seat's, inside the view.
			for (int cnt = 0; cnt < 4; cnt++) {
				if (players[cnt].getAnimState() == 2 && cnt != currentPlayer
						&& LevelMap.rectsOverlap(players[cnt].posX, players[cnt].posY, 16, 16,
								tileOffsetX * 16, tileOffsetY * 16, 128, 128)) {
					players[cnt].paintPiece(g, players[cnt].posX - (tileOffsetX * 16 - pixelShiftX),
							players[cnt].posY - (tileOffsetY * 16 - pixelShiftY));
				}
			}
			if (LevelMap.rectsOverlap(players[currentPlayer].posX, players[currentPlayer].posY, 16, 16,
					tileOffsetX * 16, tileOffsetY * 16, 128, 128)) {
				players[currentPlayer].paintPiece(g, players[currentPlayer].posX - (tileOffsetX * 16 - pixelShiftX),
						players[currentPlayer].posY - (tileOffsetY * 16 - pixelShiftY));
			}

			// jail front drawn over the pieces
			if (map.entryX - (tileOffsetX * 16 - pixelShiftX) < 0
					&& map.entryY - (tileOffsetY * 16 - pixelShiftY) > 0) {
				g.setClip(0, map.entryY - (tileOffsetY * 16 - pixelShiftY),
						map.entryX - (tileOffsetX * 16 - pixelShiftX) + 32, 32);
			} else if (map.entryX - (tileOffsetX * 16 - pixelShiftX) > 0
					&& map.entryY - (tileOffsetY * 16 - pixelShiftY) < 0) {
				g.setClip(map.entryX - (tileOffsetX * 16 - pixelShiftX), 0, 32,
						map.entryY - (tileOffsetY * 16 - pixelShiftY) + 32);
			} else {
				g.setClip(map.entryX - (tileOffsetX * 16 - pixelShiftX),
						map.entryY - (tileOffsetY * 16 - pixelShiftY), 32, 32);
			}
			g.drawImage(7, map.entryX - (tileOffsetX * 16 - pixelShiftX),
					map.entryY - (tileOffsetY * 16 - pixelShiftY));
		}
		g.setClip(0, 0, 128, 128); // 每次画完后都恢复clip
	}

	public final void drawHud(ImageCanvas g) {
		// Top-left HUD: a 15-pixel row of sheet 17 per character id, picked by the focused seat's
		// owner. The focused seat is seat currentPlayer + focusIndex.
		g.fillTiledRect(17, 0, 0, 22, 15, 0, -(players[focusIndex + currentPlayer].owner * 15), 0);

		g.setClip(22, 0, 22, 15);
		g.drawImage(17, 22, 0 - players[focusIndex + currentPlayer].owner * 15);
		g.setClip(40, 0, 22, 15);
		g.drawImage(17, 40, 0 - players[focusIndex + currentPlayer].owner * 15);

		g.setClip(0, 0, 128, 128);
		g.setColorRgb(255, 255, 255);
		g.fillArc(2, 0, 16, 12, 0, 360);

		g.setClip(2, 1, 16, 10);
		g.drawImage(12, 2 - players[focusIndex + currentPlayer].owner * 16, -111);

		// Name, money marker and money of the focused seat.
		menuFont.drawText(g, 20, 1, players[focusIndex + currentPlayer].name);

		g.setClip(19, 7, 8, 6);
		g.drawImage(15, 14, -22);

		textFont.drawText(g, 28, 6, "" + players[focusIndex + currentPlayer].money);

		// info about the cell under the cursor
		for (int i = 0; i < map.cellPositions.length; i++) {
			if ((offsetX + tileOffsetX * 16) / 16 + (offsetY + tileOffsetY * 16) == map.cellPositions[i]) {
				g.setClip(40, 107, 85, 18);
				g.drawImage(16, 40, 107);
				// A cell marked occupied gets its group letter and order and a tile preview.
				// Otherwise only an icon from sheet 15 shows.
				if (map.occupied[i]) {
					titleFont.drawText(g, 43, 113, "" + (char) map.groupIds[i] + " " + map.groupOrders[i]);

					textFont.drawText(g, 80, 116, ":");
					g.setClip(82, 117, 8, 6);
					g.drawImage(15, 77, 88);
					g.setClip(0, 0, 128, 128);

					g.setColorRgb(100, 100, 255);
					g.fillRect(106, 106, 20, 20);
					g.setClip(108, 108, 16, 16);
					g.drawImage(map.tileImage, 108, 108);
					// The info bar follows the cell state for the current seat: 2 shows BUY with
					// the base cost, 8 FEE with the rent, 11 LV-UP with the level cost. Other
					// states show only the name and tile.
					switch (map.getCellState(players[currentPlayer].owner, i)) {
						case 2: {
							textFont.drawText(g, 60, 116, "BUY");
							textFont.drawText(g, 91, 116, "" + map.getBaseCost(i));
						}
						break;

						case 8: {
							textFont.drawText(g, 60, 116, "FEE");
							// One marker is drawn for each group member, 6 pixels apart, right to
							// left.
							for (int cnt = 0; cnt < map.countGroupMembers(i); cnt++) {
								g.setClip(99 - cnt * 6, 111, 7, 6);
								g.drawImage(15, 86 - cnt * 6, 82);
							}
							textFont.drawText(g, 91, 116, "" + map.getUnitValue(i));

							g.setClip(108, 108, 16, 16);
							if (map.unitLevels[i] == 1) {
								g.drawImage(7, 108 - 16 * map.owners[i], 76);
								break;
							}
							g.drawImage(map.tileImage, 92, 108);
							g.drawImage(14, 108 - map.owners[i] * 16, 76 + 16 * (map.unitLevels[i] - 2));
							if (map.levelId != 0) {
								g.drawImage(14, 108 - map.owners[i] * 16 - 64 - (map.levelId - 1) * 16,
										76 + 16 * (map.unitLevels[i] - 2));
							}
						}
						break;

						case 11: {
							textFont.drawText(g, 60, 116, "LV-UP");
							textFont.drawText(g, 91, 116, "" + map.getLevelCost(i));

							g.setClip(108, 108, 16, 16);
							if (map.unitLevels[i] == 1) {
								g.drawImage(7, 108 - 16 * map.owners[i], 76);
								break;
							}
							g.drawImage(map.tileImage, 92, 108);
							g.drawImage(14, 108 - map.owners[i] * 16, 76 + 16 * (map.unitLevels[i] - 2));
							if (map.levelId != 0) {
								g.drawImage(14, 44 - (map.levelId - 1) * 16, 76 + 16 * (map.unitLevels[i] - 2));
							}
						}
						break;
					}
				} else {
					g.setClip(110, 109, 12, 15);
					g.drawImage(15, 110, 95);
				}
				g.setClip(0, 0, 128, 128);
				return;
			}
		}
	}

	/**
	 * Handles a key for the current screen state. Several codes share each direction; the pairs
	 * are named below by the effect they have in this method.
	 */
	public final void onKeyPressed(int keyCode) {
		switch (drawIndex) {
			case STATE_SELECT: {
				if (!rivalsShown) {
					switch (keyCode) {
						case -62:
						case -61:
						case 52:
						case 54: {
							if (!rivalsShown) {
								// Keys that move right and left flip between the two columns: odd
								// choices go up by one, even ones down by one. Example: 3 becomes
								// 4.
								if (characterChoice % 2 == 0) {
									characterChoice--;
								} else {
									characterChoice++;
								}
							}
						}
						break;

						case -60:
						case -59:
						case 50:
						case 56: {
							if (!rivalsShown) {
								// Keys that move down and up flip between the two rows by adding
								// or taking off 2. Example: 2 becomes 4.
								if (characterChoice < 3) {
									characterChoice += 2;
								} else {
									characterChoice -= 2;
								}
							}
						}
						break;

						case -26:
						case -1:
						case 53: {
							// the player's character, then three distinct random opponents
							rivalsShown = true;
							// Seat 0 gets the chosen character. Seats 1 and 2 draw random ids
							// until they differ from it and from each other, and seat 3 takes the
							// one id left of 0..3.
							players = new Player2[4];
							players[0] = new Player2((byte) (characterChoice - 1), map);
							int rand;
							while ((rand = ScreenManager.random(4)) == characterChoice - 1) {
							}
							players[1] = new Player2((byte) rand, map);
							while ((rand = ScreenManager.random(4)) == characterChoice - 1 || rand == players[1].owner) {
							}
							players[2] = new Player2((byte) rand, map);
							for (int i = 0; i < 4; i++) {
								if (i != characterChoice - 1 && i != players[1].owner && i != players[2].owner) {
									players[3] = new Player2((byte) i, map);
								}
							}
							playerCount = 4;
							canvas.getCanvas().repaint();
						}
						break;

						case -4: {
							// Back from character selection goes to map selection.
							drawIndex = STATE_MAP;
							canvas.getCanvas().repaint();
						}
						break;
					}
					return;
				}
			}
			break;

			case STATE_MAP: {
				switch (keyCode) {
					case -62:
					case 54: {
						mapChoice--;
						// mapChoice wraps within the unlocked maps. Example: with 2 unlocked it
						// cycles 0 and 1.
						if (mapChoice < 0) {
							mapChoice = (byte) (save.unlockedLevels - 1);
						}
					}
					break;

					case -61:
					case 52: {
						mapChoice++;
						if (mapChoice > save.unlockedLevels - 1) {
							mapChoice = 0;
						}
					}
					break;

					case -26:
					case -1:
					case 53: {
						// The map is built here. The character confirm that follows builds the
						// players on it.
						map = new LevelMap(mapChoice);
						events = new Card();
						drawIndex = STATE_SELECT;
						canvas.getCanvas().repaint();
					}
					break;

					case -4: {
						canvas.setScreen((byte) 3);
					}
					break;
				}
				return;
			}

			case STATE_GAME: {
				switch (moveIndex) {
					case MOVE_NORMALIZE: {
						// A jailed human cannot move the cursor or open the menu, but the leave
						// keys below still work.
						if (players[0].getAnimState() != 2) {
							heldKey = keyCode;

							switch (keyCode) {
								case -62:
								case 54: {
									// A press moves a full 16 pixels. Near the edge the view
									// scrolls a tile instead, as in update's repeat.
									if (offsetX >= 80 && tileOffsetX < 8) {
										tileOffsetX++;
									} else if (offsetX < 112) {
										offsetX += 16;
									}
									focusIndex = 0;
									emptyCursor = false;
								}
								break;

								case -61:
								case 52: {
									if (offsetX <= 48 && tileOffsetX > 0) {
										tileOffsetX--;
									} else if (offsetX > 0) {
										offsetX -= 16;
									}
									focusIndex = 0;
									emptyCursor = false;
								}
								break;

								case -60:
								case 56: {
									if (tileOffsetY < 8 && offsetY >= 80) {
										tileOffsetY++;
									} else if (offsetY < 112) {
										offsetY += 16;
									}
									focusIndex = 0;
									emptyCursor = false;
								}
								break;

								case -59:
								case 50: {
									if (tileOffsetY > 0 && offsetY <= 48) {
										tileOffsetY--;
									} else if (offsetY > 0) {
										offsetY -= 16;
									}
									focusIndex = 0;
									emptyCursor = false;
								}
								break;

								case -26:
								case 53: {
									focusIndex = 0;
									clampView(currentPlayer);
									centerView(currentPlayer);
									canvas.getCanvas().repaint();
									moveIndex = 1;
									// Opening the menu recentres the view and resets the HUD focus
									// to the current seat.
									currentAction = 6; // action menu
								}
								break;

								case 49: { // cycle the view through the remaining players
									do {
										focusIndex++;
										if (focusIndex > 3) {
											focusIndex = 0;
										}
									} while (players[focusIndex].getAnimState() == 1);
									// The view follows the focused seat, and drawHud shows that
									// seat's name and money.
									clampView(focusIndex);
									centerView(focusIndex);
								}
								break;
							}
						}

						// Checked for every key in this state, even while jailed.
						switch (keyCode) {
							case -4: {
								MusicPlayer.stopAll();
								canvas.setLock((byte) 1);
								canvas.setScreen((byte) 6);
							}
							break;
							case -1: {
								MusicPlayer.stopAll();
								canvas.getCanvas().repaint();
								canvas.setLock((byte) 1);
								goToMenu();
							}
							break;
						}
					}
					break;

					case 1: {
						switch (currentAction) {
							case 1: { // 卡牌状态下：
								if (currentPlayer == 0) {
									switch (keyCode) {
										case -60:
										case 56: {
											// The highlight moves down and the window scrolls once
											// the highlight is on the fifth row. The row past the
											// last card is taken back. Example: with listTotal 7,
											// listOffset stops at 2 and listIndex at 4.
											listIndex++;
											if (listIndex > 4) {
												listIndex = 4;
												if (listOffset + 5 < listTotal) {
													listOffset++;
												}
											}
											if (listIndex > listTotal - listOffset - 1) {
												listIndex--;
											}
										}
										break;

										case -59:
										case 50: {
											listIndex--;
											if (listIndex < 0) {
												listIndex = 0;
												if (listOffset > 0) {
													listOffset--;
												}
											}
										}
										break;

										case -26:
										case -1:
										case 53: {
											chosenIndex = listIndex + listOffset;
											// Cards whose condition fails are not used up: the
											// list stays open and the card stays held.
											switch (players[currentPlayer].cardTypeAt(chosenIndex)) {
												case Card.CARD_VALUE: {
													events.applyToPlayer(Card.CARD_VALUE, this);
													moveIndex = 3;
													players[currentPlayer].removeCard(chosenIndex);
												}
												break;

												case Card.CARD_CHEER: {
													events.applyToPlayer(Card.CARD_CHEER, this);
													moveIndex = 3;
													players[currentPlayer].removeCard(chosenIndex);
												}
												break;

												case Card.CARD_CURSE: {
													// A curse waits for a target. The card is removed
													// only after the picker confirms, using chosenIndex.
													currentAction = 2; // choose the target player
												}
												break;

												case Card.CARD_SEIZE: {
													// --Fail to seize building if it is not opponent's--
													if (map.owners[players[currentPlayer].cell] != -1
															&& map.owners[players[currentPlayer].cell] != players[currentPlayer].owner) {
														events.applyToPlayer(Card.CARD_SEIZE, this);
														players[currentPlayer].removeCard(chosenIndex);
														moveIndex = 3;
													}
												}
												break;

												case Card.CARD_UP: {
													// --Fail to ascend building if it is not your own--
													if (map.owners[players[currentPlayer].cell] != -1
															&& map.owners[players[currentPlayer].cell] == players[currentPlayer].owner) {
														events.applyToPlayer(Card.CARD_UP, this);
														moveIndex = 3;
														players[currentPlayer].removeCard(chosenIndex);
													}
												}
												break;

												case Card.CARD_DOWN: {
													// --Fail to decrease level if cell is not owned--
													if (map.owners[players[currentPlayer].cell] != -1) {
														events.applyToPlayer(Card.CARD_DOWN, this);
														players[currentPlayer].removeCard(chosenIndex);
														moveIndex = 3;
													}
												}
												break;

												case Card.CARD_HOLD: { // --Freeze--
													// A hold card ends the turn's card use and cancels
													// any bonus turn.
													events.applyToPlayer(Card.CARD_HOLD, this);
													actionFinished = true;
													extraTurn = false;
													players[currentPlayer].removeCard(chosenIndex);
												}
												break;
											}
											canvas.getCanvas().repaint();
											listIndex = 0;
											listOffset = 0;
											tilesDrawn = false;
										}
										break;

										case -4: {
											canvas.getCanvas().repaint();
											currentAction = 6; // back to the action menu
											listIndex = 0;
											listOffset = 0;
											tilesDrawn = false;
										}
										break;
									}
								}
							}
							break;

							case 2: { // 人物选择状态下：
								if (currentPlayer == 0) {
									switch (keyCode) {
										case -62:
										case 54: {
											// The picker has playerCount - 1 slots, and the
											// highlight wraps at both ends.
											listIndex++;
											if (listIndex > playerCount - 2) {
												listIndex = 0;
											}
										}
										break;

										case -61:
										case 52: {
											listIndex--;
											if (listIndex < 0) {
												listIndex = playerCount - 2;
											}
										}
										break;

										case -26:
										case -1:
										case 53: {
											// Only seat 0 gets here. The picker shows the rivals
											// still in play in seat order, so slot k is the
											// (k+1)-th seat after 0 that is not out. Example: with
											// seat 1 out, slot 1 is seat 3.
											int seat = 0;
											for (int slot = 0; slot <= listIndex; slot++) {
												do {
													seat++;
												} while (players[seat].getAnimState() == 1);
											}
											events.applyToPlayerAt(Card.CARD_CURSE, this, seat);
											players[currentPlayer].removeCard(chosenIndex);
											listIndex = 0;
											actionFinished = true;
											tilesDrawn = false;
											canvas.getCanvas().repaint();
											moveIndex = 3;
										}
										break;

										case -4: {
											listIndex = 0;
											canvas.getCanvas().repaint();
											currentAction = 1; // back to the card list
										}
										break;
									}
								}
							}
							break;

							case 3: { // map overview: only back
								switch (keyCode) {
									case -4: {
										currentAction = 6;
										canvas.getCanvas().repaint();
									}
									break;
								}
							}
							break;

							case 4: { // sell property list
								if (currentPlayer == 0) {
									switch (keyCode) {
										case -60:
										case 56: {
											listIndex++;
											if (listIndex > 8) {
												listIndex = 8;
												if (listOffset + 9 < listTotal) {
													listOffset++;
												}
											}
											// The same window logic as the card list, with 9 rows
											// to the window.
											if (listIndex > listTotal - listOffset - 1) {
												listIndex--;
											}
										}
										break;

										case -59:
										case 50: {
											listIndex--;
											if (listIndex < 0) {
												listIndex = 0;
												if (listOffset != 0) {
													listOffset--;
												}
											}
										}
										break;

										case -4: {
											listIndex = 0;
											listOffset = 0;
											currentAction = 6;
											tilesDrawn = false;
											canvas.getCanvas().repaint();
										}
										break;

										case -1: {
											// Sells the highlighted owned cell and returns to the
											// action menu with the money credited.
											players[currentPlayer].money += map.sellUnit(players[currentPlayer],
													listOffset + listIndex);
											currentAction = 6;
											tilesDrawn = false;
											canvas.getCanvas().repaint();
										}
										break;
									}
								}
							}
							break;

							case 5: {
								// Any key closes the "SAVED" notice early.
								payTimer = 0;
								moveIndex = MOVE_NORMALIZE;
							}
							break;

							case 6: { // action menu
								switch (keyCode) {
									case -62:
									case 54: {
										actionIndex++;
										if (actionIndex > 4) {
											actionIndex = 0;
										}
										// Struck-out buttons are skipped. Example: with no cards,
										// right from dice goes to 1 and on to 2; left from map
										// goes to 1 and back to 0.
										if (actionIndex == 1
												&& (players[currentPlayer].cards.size() == 0 || actionFinished)) {
											actionIndex++;
										}
										if (actionIndex == 3
												&& map.owners[players[currentPlayer].cell] != players[currentPlayer].owner) {
											actionIndex++;
										}
									}
									break;

									case -61:
									case 52: {
										actionIndex--;
										if (actionIndex < 0) {
											actionIndex = 4;
										}
										if (actionIndex == 1
												&& (players[currentPlayer].cards.size() == 0 || actionFinished)) {
											actionIndex--;
										}
										if (actionIndex == 3
												&& map.owners[players[currentPlayer].cell] != players[currentPlayer].owner) {
											actionIndex--;
										}
									}
									break;

									case -26:
									case 53: {
										switch (actionIndex) {
											case 0: {
												// Rolling from the menu draws both dice first, as
												// computers do, and update then animates them.
												diceA = ScreenManager.random(6) + 1;
												diceB = ScreenManager.random(6) + 1;
												currentAction = 0; // roll the dice
											}
											break;

											case 1: {
												currentAction = 1; // card list
												listTotal = players[currentPlayer].countCardTypes();
												canvas.getCanvas().repaint();
											}
											break;

											case 2: {
												currentAction = 3; // map overview
												canvas.getCanvas().repaint();
											}
											break;

											case 3: {
												currentAction = 4; // sell property list
												listTotal = players[currentPlayer].landCount;
												canvas.getCanvas().repaint();
											}
											break;

											case 4: {
												saveGame();
												currentAction = 5; // "SAVED"
											}
											break;
										}
										// The menu opens on dice next time.
										actionIndex = 0;
										canvas.getCanvas().repaint();
									}
									break;

									case -4: {
										MusicPlayer.stopAll();
										canvas.setLock((byte) 1);
										canvas.setScreen((byte) 6);
									}
									break;

									case -1: {
										MusicPlayer.stopAll();
										canvas.getCanvas().repaint();
										canvas.setLock((byte) 1);
										goToMenu();
									}
									break;

									case 48: {
										// Key 48 closes the menu without acting.
										moveIndex = MOVE_NORMALIZE;
									}
									break;
								}
							}
							break;
						}
					}
					break;

					case MOVE_BUYDEED: {
						if (currentPlayer == 0) {
							switch (keyCode) {
								case -62:
								case -61:
								case 52:
								case 54: {
									// Left and right toggle YES and NO, but a price above the
									// player's money forces NO.
									if (promptAnswer == 0) {
										promptAnswer = 1;
									} else {
										promptAnswer = 0;
									}
									if (players[currentPlayer].money - map.getBaseCost(players[currentPlayer].cell) < 0) {
										promptAnswer = 1;
									}
								}
								break;

								case -26:
								case 53: {
									// Buying stores the character id as the cell's owner and
									// counts the cell in landCount.
									if (promptAnswer == 0) {
										map.owners[players[currentPlayer].cell] = players[currentPlayer].owner;
										players[currentPlayer].landCount++;
										players[currentPlayer].money -= map.getBaseCost(players[currentPlayer].cell);
									}
									moveIndex = 14;
									promptAnswer = 0;
									tilesDrawn = false;
									canvas.getCanvas().repaint();
								}
								break;
							}
						}
					}
					break;

					case 4: {
						// Keys work only once the chest has opened, after 25 frames.
						if (chestTimer > 25) {
							switch (keyCode) {
								case -26:
								case 53: {
									moveIndex = 14;
									clampView(currentPlayer);
									chestTimer = 0;
									tilesDrawn = false;
									canvas.getCanvas().repaint();
								}
								break;
							}
						}
					}
					break;

					case 5: { // game won
						canvas.getCanvas().repaint();
						// The final money goes in as a score. A new record goes to name entry,
						// which then moves on as below.
						save.addScore(players[0].money);
						if (save.isNewRecord()) {
							drawIndex = STATE_NAME;
							break;
						}
						// Before the last map the next map is unlocked if needed, and play moves
						// on to it. Example: levelId 0 with 1 unlocked gives 2 > 1, so 2 maps are
						// unlocked. With all 3 unlocked, play returns to the menu.
						if (save.unlockedLevels != 3) { // 如果不是末关
							if (map.levelId + 2 > save.unlockedLevels) { // unlock the next map
								save.unlockedLevels++;
								save.persist();
							}
							startMatch(map.levelId, players);
							break;
						}
						goToMenu();
					}
					break;

					case MOVE_BANKRUPT: {
						// Only the human's bankruptcy ends the match on a key, going to screen 3.
						if (currentPlayer == 0) {
							canvas.getCanvas().repaint();
							canvas.setScreen((byte) 3);
						}
					}
					break;

					case MOVE_SLIDE: {
						// During a walk only the leave keys work. They stop the music, set lock 1
						// and switch screens.
						switch (keyCode) {
							case -4: {
								MusicPlayer.stopAll();
								canvas.setLock((byte) 1);
								canvas.setScreen((byte) 6);
							}
							break;
							case -1: {
								canvas.getCanvas().repaint();
								MusicPlayer.stopAll();
								canvas.setLock((byte) 1);
								goToMenu();
							}
							break;
						}
					}
					break;

					case MOVE_CHECK: {
						switch (keyCode) {
							case -4: {
								MusicPlayer.stopAll();
								canvas.setLock((byte) 1);
								canvas.setScreen((byte) 6);
							}
							break;
							case -1: {
								MusicPlayer.stopAll();
								canvas.getCanvas().repaint();
								canvas.setLock((byte) 1);
								goToMenu();
							}
							break;
						}
					}
					break;

					case MOVE_LEVELUP: {
						if (currentPlayer == 0) {
							switch (keyCode) {
								case -62:
								case -61:
								case 52:
								case 54: {
									// The same toggle as the buy prompt, with the level cost as
									// the price.
									if (promptAnswer == 0) {
										promptAnswer = 1;
									} else {
										promptAnswer = 0;
									}
									if (players[currentPlayer].money - map.getLevelCost(players[currentPlayer].cell) < 0) {
										promptAnswer = 1;
									}
								}
								break;

								case -26:
								case 53: {
									canvas.getCanvas().repaint();
									if (promptAnswer == 0) {
										players[currentPlayer].money -= map.getLevelCost(players[currentPlayer].cell);
										map.unitLevels[players[currentPlayer].cell]++;
									}
									moveIndex = 14;
									promptAnswer = 0;
									tilesDrawn = false;
								}
								break;
							}
						}
					}
					break;

					case 12:
					case 13: {
						// Any key closes a mood notice and passes the turn.
						payTimer = 0;
						nextTurn();
					}
					break;
				}
				return;
			}

			case STATE_NAME: {
				switch (keyCode) {
					case -62:
					case 54: {
						// The cursor wraps over the three letters.
						namePos++;
						if (namePos > 2) {
							namePos = 0;
						}
					}
					break;

					case -61:
					case 52: {
						namePos--;
						if (namePos < 0) {
							namePos = 2;
						}
					}
					break;

					case -60:
					case 56: {
						switch (namePos) {
							case 0: {
								// Letters wrap from 'Z' (90) to 'A' (65) and back.
								char1++;
								if (char1 > 90) {
									char1 = 65;
								}
							}
							break;
							case 1: {
								char2++;
								if (char2 > 90) {
									char2 = 65;
								}
							}
							break;
							case 2: {
								char3++;
								if (char3 > 90) {
									char3 = 65;
								}
							}
							break;
						}
					}
					break;

					case -59:
					case 50: {
						switch (namePos) {
							case 0: {
								char1--;
								if (char1 < 65) {
									char1 = 90;
								}
							}
							break;

							case 1: {
								char2--;
								if (char2 < 65) {
									char2 = 90;
								}
							}
							break;

							case 2: {
								char3--;
								if (char3 < 65) {
									char3 = 90;
								}
							}
							break;
						}
					}
					break;

					case -1: {
						// 3个字符的名字
						save.saveName("" + (char) char1 + (char) char2 + (char) char3);

						if (save.unlockedLevels != 3) { // 如果不是末关
							canvas.getCanvas().repaint();
							if (map.levelId + 2 > save.unlockedLevels) { // unlock the next map
								save.unlockedLevels++;
								save.persist();
							}
							startMatch(map.levelId, players);
							break;
						}
						goToMenu();
					}
					break;
				}
				return;
			}

			case STATE_STORY: {
				switch (keyCode) {
					case -60:
					case 56: {
						startIndex++;
						// Scrolling down stops when the last wrapped line is at the bottom of the
						// window.
						if (startIndex + 100 / labelFont.getHeight() > textLines.length) {
							startIndex--;
						}
					}
					return;

					case -59:
					case 50: {
						startIndex--;
						if (startIndex < 0) {
							startIndex = 0;
						}
					}
					return;

					case -1: {
						// Skipping the story goes to map selection.
						drawIndex = STATE_MAP;
					}
					return;

					default:
						return;
				}
			}
		}
	}

	/**
	 * Releasing a cursor key ends the held-key repeat and snaps the cursor onto the grid in the
	 * direction it was moving.
	 */
	public final void onKeyReleased(int keyCode) {
		// snap the cursor back onto the 16px grid
		if (!emptyCursor) {
			emptyCursor = true;
			switch (keyCode) {
				case -62:
				case 54: {
					// Moving right or down rounds up to the next grid line. Example: offsetX 52
					// becomes 52 + 12 = 64. Moving left or up rounds down, so 52 becomes 48.
					if (offsetX % 16 != 0) {
						offsetX += 16 - offsetX % 16;
					}
				}
				break;

				case -61:
				case 52: {
					if (offsetX % 16 != 0) {
						offsetX -= offsetX % 16;
					}
				}
				break;

				case -60:
				case 56: {
					if (offsetY % 16 != 0) {
						offsetY += 16 - offsetY % 16;
					}
				}
				break;

				case -59:
				case 50: {
					if (offsetY % 16 != 0) {
						offsetY -= offsetY % 16;
					}
				}
				break;
			}
			// Rounding up can pass 112. The cursor then stays at 112, and the view scrolls one
			// tile if it can. Example: 116 rounds to 128, so offsetX becomes 112 and tileOffsetX
			// goes up by one.
			if (offsetY > 112) {
				offsetY = 112;
				if (tileOffsetY < 8) {
					tileOffsetY++;
				}
			}
			if (offsetX > 112) {
				offsetX = 112;
				if (tileOffsetX < 8) {
					tileOffsetX++;
				}
			}
			// Resets the repeat delay, so the next held key waits 8 frames again.
			payTimer = 0;
		}
	}
}
