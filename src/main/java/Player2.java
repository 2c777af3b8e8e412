import java.util.Vector;

/* A player piece on the board. */
public final class Player2 {

    public String name;
    public int money;
    /* current mood effect, 0 is none */
    private byte mood;
    private byte animState;
    public byte owner;
    /* magic cards held by the player */
    public Vector cards;
    public int cell, landCount, destination, jailRounds;
    /* pixel position and display color */
    public int posX, posY, color;
    /* animation frame and its tick counter */
    private int frame, frameTick;
    /* turns left for the current mood */
    public int timer;
    private LevelMap board;

    /**
     * An owner of 0 to 3 chooses the name and color. Any other value leaves name null and color 0.
     * Every player starts with 5000 on cell 0.
     */
    public Player2(byte owner, LevelMap board) {

        this.owner = owner;
        switch (owner) {
          case 0:
                this.name = "LILY";
                this.color = 0xff0000;
                break;
            case 1:
                this.name = "KIT";
                this.color = 0xffff00;
                break;
            case 2:
                this.name = "DIANE";
                this.color = 0x6600ff;
                break;
            case 3:
                this.name = "KOO";
                this.color = 0x00ff00;
                break;
        }
        this.cards = new Vector();
        this.board = board;
        this.money = 5000;

        this.mood = 0;
        this.animState = 0;
        this.jailRounds = 0;
        this.timer = 0;
        this.cell = 0;
        this.landCount = 0;
        // The value is row * 16 + column, at 16 pixels a cell. 23 gives x = 7 * 16 = 112 and
        // y = 1 * 16 = 16.
        this.posX = this.board.cellPositions[0] % this.board.cellSize * 16;
        this.posY = this.board.cellPositions[0] / this.board.cellSize * 16;
    }

    /* advances the walking animation */
    public final void advanceAnimation() {
        // Only states 3 to 6 animate. One cycle takes 7 updates: the state's first frame, then the
        // next frame from frameTick 3, then back to the first frame once frameTick passes 6. State
        // 4 shows frame 1, then frame 2. These first frames must match those in setAnimState.
        switch (this.animState) {
            case 3:
            case 4:
            case 5:
            case 6:
                ++this.frameTick;
                if (this.frameTick > 6) {
                    switch (this.animState) {
                        case 3:
                            this.frame = 3;
                            break;

                        case 4:
                            this.frame = 1;
                            break;

                        case 5:
                        case 6:
                            this.frame = 5;
                            break;
                    }
                    this.frameTick = 0;
                } else if (this.frameTick == 3) {
                    ++this.frame;
                }
                break;
        }
    }

    /** returns the card type at the given position among the distinct card types held, or -1 */
    public final int cardTypeAt(int index) {
        int count = 0;

        // Card elements must print as integers from 0 to 7, or parseInt throws. Types are counted
        // in ascending order and duplicates count once. Holding 5, 2, 5 gives 2 for index 0, 5 for
        // index 1 and -1 for index 2.
        for (int i = 0; i < 8; ++i) {
            for (int m = 0; m < this.cards.size(); ++m) {
                if (Integer.parseInt(this.cards.elementAt(m).toString()) == i) {
                    if (count == index) {
                        return i;
                    }
                    ++count;
                    break;
                }
            }
        }
        return -1;
    }

    /* returns the cell of the index-th property owned by this player, or -1 */
    public final int ownedCellAt(int index, LevelMap board) {
        // Cells are counted in board order, so index 0 is the lowest-numbered owned cell.
        int count = 0;
        for (int i = 0; i < board.owners.length; i++) {
            if (board.owners[i] == this.owner) {
                if (count == index) {
                    return i;
                }
                ++count;
            }
        }
        return -1;
    }

    /**
     * removes one card of the type at the given position among the distinct card types held.
     * */
    public final void removeCard(int cardNumber) {
        // Uses the same order as cardTypeAt and removes only the first held card of that type.
        // From 5, 2, 5, removeCard(1) leaves 2, 5. An index past the last type removes nothing.
        int count = 0;

        for (int i = 0; i < 8; ++i) {
            for (int m = 0; m < cards.size(); ++m) {
                if (Integer.parseInt(this.cards.elementAt(m).toString()) == i) {
                    if (count == cardNumber) {
                        this.cards.removeElementAt(m);
                        return;
                    }
                    ++count;
                    break;
                }
            }
        }
    }

    /* number of distinct card types held */
    public final int countCardTypes() {
        // Holding 5, 2, 5 gives 2.
        int count = 0;

        for (int i = 0; i < 8; i++) {
            for (int k = 0; k < this.cards.size(); k++) {
                if (Integer.parseInt(this.cards.elementAt(k).toString()) == i) {
                    ++count;
                    break;
                }
            }
        }
        return count;
    }

    /* owned cell with the lowest unit value, only when standing on an own cell; otherwise -1 */
    public final int chooseSale(LevelMap board) {
        int index = -1;

        // Ties keep the lowest cell index. Unit values of 9999 or more are never picked.
        int lowestValue = 9999;
        if (board.owners[this.cell] == this.owner) {
            for (int i = 0; i < board.owners.length; i++) {
                if (board.owners[i] == this.owner) {
                    int value = board.getUnitValue(i);
                    if (value < lowestValue) {
                        lowestValue = value;
                        index = i;
                    }
                }
            }
        }
        return index;
    }

    /* picks the card type a computer player should use now, or -1 */
    public final int chooseCard(LevelMap board) {
        int index = -1;
        // priority is that of the best card so far, and lower wins. Type 0 has priority
        // 1, types 3 and 4 have 2, types 5 and 6 have 3, and types 1 and 2 have 4. On equal
        // priority the earlier held card stays. The result is a card type, not a position in
        // cards, and type 7 is never chosen.
        int priority = 9;
        if (this.cards.size() != 0) {
            for (int i = 0; i < this.cards.size(); i++) {
                switch (Integer.parseInt(this.cards.elementAt(i).toString())) {
                    case 0:
                        // Type 0 is chosen only when money is below 600.
                        if (this.money < 600) {
                            index = 0;
                            priority = 1;
                        }
                        break;

                    case 1:
                        if (this.mood != 2) {
                            // Never chosen while mood is 2 or 3. The random draws can make
                            // repeated calls choose differently.
                            if (this.mood != 3 && ScreenManager.random(10) < 6 && priority > 4) {
                                index = 1;
                                priority = 4;
                            }
                        }
                        break;

                    case 2:
                        if (ScreenManager.random(10) < 4 && priority > 4) {
                            index = 2;
                            priority = 4;
                        }
                        break;

                    case 3:
                        // Owner -1 marks an unowned cell. Type 3 fits on a rival's cell when this
                        // player owns another cell of the same group.
                        if (board.owners[this.cell] != this.owner && board.owners[this.cell] != -1) {
                            for (int k = 0; k < board.groupIds.length; k++) {
                                if (board.groupIds[this.cell] == board.groupIds[k] && this.cell != k && board.owners[k] == this.owner) {
                                    if (priority > 2) {
                                        index = 3;
                                        priority = 2;
                                    }
                                }
                            }
                        }
                        break;

                    case 4:
                        // Types 4 and 6 fit on the player's own cell when the player owns another
                        // cell of the same group.
                        if (board.owners[this.cell] == this.owner) {
                            for (int k = 0; k < board.groupIds.length; k++) {
                                if (board.groupIds[this.cell] == board.groupIds[k] && this.cell != k && board.owners[k] == this.owner) {
                                    if (priority > 2) {
                                        index = 4;
                                        priority = 2;
                                    }
                                }
                            }
                        }
                        break;

                    case 5:
                        // Fits only on a rival's cell whose unit level is above 2.
                        if (board.owners[this.cell] != this.owner && board.owners[this.cell] != -1 && board.unitLevels[this.cell] > 2 && priority > 3) {
                            index = 5;
                            priority = 3;
                        }
                        break;

                    case 6:
                        if (board.owners[this.cell] == this.owner) {
                            for (int k = 0; k < board.groupIds.length; k++) {
                                if (board.groupIds[this.cell] == board.groupIds[k] && this.cell != k && board.owners[k] == this.owner) {
                                    if (priority > 3) {
                                        index = 6;
                                        priority = 3;
                                    }
                                }
                            }
                        }
                        break;
                }
            }

            return index;
        } else {
            return -1;
        }
    }

    /* draws the mood effect and the piece at the given position */
    public final void paintPiece(ImageCanvas g, int x, int y) {
        // Mood effects are hidden in states 1 and 2. State 1 draws no piece at all.
        if (this.animState != 1 &&
                this.animState != 2) {
            switch (this.mood) {
                case 1:
                case 4:
                    g.setClip(x, y - 11, 15, 7);
                    g.drawImage(15, x - 20, y - 11 - 14);
                    if (this.mood == 4) {
                        g.setClip(x + 11, y + 2, 8, 12);
                        g.drawImage(15, x + 11 - 50, y + 2 - 17);
                    }
                    break;

                case 2:
                case 3:
                    g.setClip(x, y - 16, 15, 14);
                    g.drawImage(15, x - 35, y - 16 - 14);
                    if (this.mood == 3) {
                        g.setClip(x + 11, y, 13, 15);
                        g.drawImage(15, x + 11 - 59, y - 17);
                    }
                    break;
            }
        }

        switch (this.animState) {
            case 0:
            case 2:
                g.setClip(x, y - 3, 16, 16);
                // Image 12 holds one 16-pixel column per owner and one 16-pixel row per frame.
                g.drawImage(12, x - this.owner * 16, y - 3);
                break;
            case 3:
            case 4:
            case 6:
                g.setClip(x, y - 3, 16, 16);
                g.drawImage(12, x - this.owner * 16, y - 3 - this.frame * 16);
                break;
            case 5:
                g.fillTiledRect(12, x, y - 3, 16, 16, -this.owner * 16, -this.frame * 16, 0);
                break;
        }
        /* restore the full clip */
        g.setClip(0, 0, 128, 128);
    }

    public final byte getAnimState() {
        return this.animState;
    }

    /* sets the animation state and its first frame */
    public final void setAnimState(byte animState) {
        // Setting the current state again does nothing, so a running animation keeps its frame.
        // States 0 to 2 leave the frame unchanged.
        if (this.animState != animState) {
            this.animState = animState;
            switch (this.animState) {
                case 3:
                    this.frame = 3;
                    return;

                case 4:
                    this.frame = 1;
                    return;

                case 5:
                case 6:
                    this.frame = 5;
                    return;
            }
        }
    }

    public final byte getMood() {
        return this.mood;
    }

    /* ends the effect of the old mood on the board and sets the new one with its duration */
    public final void setMood(byte mood) {
        // The old mood is checked before it is replaced. Setting 3 or 4 again still calls the
        // reshuffle and restarts the timer.
        if (this.mood == 3) {
            this.board.reshuffleTargetA();
        } else if (this.mood == 4) {
            this.board.reshuffleTargetB();
        }

        // Moods 3 and 4 last 5 turns and other moods last 3. Mood 0 leaves timer unchanged.
        if (mood == 4 || mood == 3) {
            this.timer = 5;
        } else if (mood != 0) {
            this.timer = 3;
        }
        this.mood = mood;
    }
}
