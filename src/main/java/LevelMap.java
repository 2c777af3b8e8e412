/*
 * Builds one level's board from a binary resource and draws it. The constructor loads the tile
 * grid, placed objects, decoration, cell positions and per-cell occupied flags. It then splits
 * occupied cells into lettered groups, prices each group at four levels and picks two different
 * target cells from the free cells. A cell is addressed by position = row*16 + column, which maps
 * to pixel (column*16, row*16); owners and unitLevels are per-cell state that sellUnit changes and
 * the cost, state and drawing methods read. drawMap renders a 128x128 view at a camera offset, and
 * drawMinimap a scaled overview with player markers.
 */
import java.io.DataInputStream;

public final class LevelMap {

    public byte cellSize;

    /**
     * Scales the column height that drawMap tests against the view.
     */
    public byte cellStep;

    // group letter per cell, starting at 'A' (65); -1 for free cells
    public byte[] groupIds;

    /**
     * Encoded as row*16 + column; for example 35 is column 3, row 2, at pixel (48, 32).
     */
    public int[] cellPositions;

    /**
     * Two entries: [0] is a cell position taken from freeCells, [1] is 1 once the target is marked
     * taken and 0 while it is shown; the pickers in this class keep it off targetB's cell.
     */
    public int[] targetA;

    public int[] targetB;

    /**
     * 1-based place of each occupied cell within its run of occupied cells; -1 for free cells.
     */
    public byte[] groupOrders;

    /**
     * Runs of consecutive true entries form the groups.
     */
    public boolean[] occupied;

    /**
     * Owner id per cell, -1 when unowned.
     */
    public byte[] owners;

    /**
     * Unit level per cell, starting at 1 and reset to 1 when sold.
     */
    public byte[] unitLevels;

    /**
     * Static, so it holds the cell count of the map built most recently.
     */
    public static int cellCount;

    /**
     * Positions of free cells that hold no object and are not the exit; both targets are drawn
     * from here.
     */
    private int[] freeCells;

    /**
     * Indexed [column][row]; each value selects a 16-pixel frame of the tileImage strip.
     */
    public byte[][] tileMap;

    /**
     * One row per object: [0] type, [1] x and [2] y in pixels; the row length comes from the
     * resource header.
     */
    public int[][] objects;

    /**
     * Entries [1] and [2] give the pixel position of image tileImage+1.
     */
    public int[] decorationPos;

    public int levelId;

    /**
     * Stays 0 for any level id other than 0, 1 and 2.
     */
    public short tileImage;

    /**
     * Per-group price tables indexed by groupId - 65: the buying price, then the prices of levels
     * 2, 3 and 4.
     */
    private int[] baseCosts;
    private int[] level2Costs;
    private int[] level3Costs;
    private int[] level4Costs;

    public int entryX;
    public int entryY;
    public int exitX;
    public int exitY;

    /**
     * Index in cellPositions of the cell under the exit point.
     */
    public int exitIndex;

    public LevelMap(int levelId) {
        this.cellSize = 16;
        this.cellStep = 16;
        this.levelId = levelId;
        switch (levelId) {
            case 0:
                tileImage = 5;
                break;
            case 1:
                tileImage = 10;
                break;
            case 2:
                tileImage = 8;
                break;
            default:
                break;
        }
        // Must run first: every per-cell array below is sized from the cellPositions it reads.
        loadLevel(levelId);
        this.groupIds = new byte[cellPositions.length];
        this.groupOrders = new byte[cellPositions.length];
        this.owners = new byte[cellPositions.length];
        this.unitLevels = new byte[cellPositions.length];
        cellCount = cellPositions.length;
        int groupCount = 0;
        int orderIndex = 1;
        // Tracing occupied = F,T,T,F,T: index 0 is free but does not bump the counter since i is
        // 0; indices 1 and 2 become 'A' with orders 1 and 2; free index 3 bumps the counter
        // because the next cell is occupied; index 4 becomes 'B' with order 1. Consecutive free
        // cells take the first branch and never bump it, so each run of occupied cells gets its
        // own letter, in order from 'A'.
        for (int i = 0; i < this.occupied.length; i++) {
            if (i == this.occupied.length - 1 || this.occupied[i] == this.occupied[i + 1]) {
                if (this.occupied[i]) {
                    this.groupIds[i] = (byte) (groupCount + 65);
                    this.groupOrders[i] = (byte) orderIndex;
                    orderIndex++;
                } else {
                    this.groupIds[i] = -1;
                    this.groupOrders[i] = -1;
                    orderIndex = 1;
                }
            } else {
                if (!this.occupied[i]) {
                    this.groupIds[i] = -1;
                    this.groupOrders[i] = -1;
                    orderIndex = 1;
                    if (i > 0) {
                        groupCount++;
                    }
                } else {
                    this.groupIds[i] = (byte) (groupCount + 65);
                    this.groupOrders[i] = (byte) orderIndex;
                    orderIndex++;
                }
            }
            this.owners[i] = -1;
            this.unitLevels[i] = 1;
        }
        // groupCount ends as the offset of the last letter, so the tables need groupCount + 1
        // entries.
        this.baseCosts = new int[groupCount + 1];
        this.level2Costs = new int[groupCount + 1];
        this.level3Costs = new int[groupCount + 1];
        this.level4Costs = new int[groupCount + 1];
        // Group A starts at 80 and each later group costs 10 more; each level is 150% of the one
        // below, rounded down, so group A gives 80, 120, 180, 270 and group B 90, 135, 202, 303.
        this.baseCosts[0] = 80;
        this.level2Costs[0] = (this.baseCosts[0] * 150) / 100;
        this.level3Costs[0] = (this.level2Costs[0] * 150) / 100;
        this.level4Costs[0] = (this.level3Costs[0] * 150) / 100;
        for (int i2 = 1; i2 < this.baseCosts.length; i2++) {
            this.baseCosts[i2] = this.baseCosts[i2 - 1] + 10;
            this.level2Costs[i2] = (this.baseCosts[i2] * 150) / 100;
            this.level3Costs[i2] = (this.level2Costs[i2] * 150) / 100;
            this.level4Costs[i2] = (this.level3Costs[i2] * 150) / 100;
        }
        int freeCount = 0;
        int[] tmp = new int[this.occupied.length];
        // Collects free cells with no object on them, then copies them into a freeCells array of
        // exact size.
        for (int i3 = 0; i3 < this.occupied.length; i3++) {
            if (!this.occupied[i3]) {
                boolean isBlocked = false;
                int i4 = 0;
                while (true) {
                    if (i4 >= this.objects.length) {
                        break;
                    } else if (this.objects[i4][1] == (this.cellPositions[i3] % 16) * 16 && this.objects[i4][2] == (this.cellPositions[i3] / 16) * 16) {
                        isBlocked = true;
                        break;
                    } else {
                        i4++;
                    }
                }
                // The exit comes from the type-5 object rather than from its own object row, so it
                // is checked separately.
                if ((this.cellPositions[i3] % 16) * 16 == this.exitX && (this.cellPositions[i3] / 16) * 16 == this.exitY) {
                    isBlocked = true;
                }
                if (!isBlocked) {
                    tmp[freeCount] = this.cellPositions[i3];
                    freeCount++;
                }
            }
        }
        this.freeCells = new int[freeCount];
        for (int i5 = 0; i5 < freeCount; i5++) {
            this.freeCells[i5] = tmp[i5];
        }
        this.targetA = new int[2];
        this.targetB = new int[2];
        // Both targets start on different free cells with flag 0; the redraw loop needs at least
        // two different free positions to finish.
        this.targetA[0] = this.freeCells[ScreenManager.random(this.freeCells.length)];
        do {
            this.targetB[0] = this.freeCells[ScreenManager.random(this.freeCells.length)];
        } while (this.targetB[0] == this.targetA[0]);
        this.targetB[1] = 0;
        this.targetA[1] = 0;
    }

    /**
     * Acts only on a target already flagged as taken: it draws a free cell other than targetB's
     * and shows it again by setting the flag to 0.
     */
    public final void reshuffleTargetA() {
        if (this.targetA[1] == 1) {
            do {
                this.targetA[0] = this.freeCells[ScreenManager.random(this.freeCells.length)];
            } while (this.targetA[0] == this.targetB[0]);
            this.targetA[1] = 0;
        }
    }

    /**
     * Mirrors reshuffleTargetA and keeps targetB off targetA's cell.
     */
    public final void reshuffleTargetB() {
        if (this.targetB[1] == 1) {
            do {
                this.targetB[0] = this.freeCells[ScreenManager.random(this.freeCells.length)];
            } while (this.targetB[0] == this.targetA[0]);
            this.targetB[1] = 0;
        }
    }

    /**
     * The resource is named by the bare level id and starts with seven shorts that size the
     * arrays: tile columns and rows, object count and fields per object, decoration length, cell
     * count, flag count. Tile bytes, object ints, decoration ints, cell ints and occupied booleans
     * follow in that order.
     */
    public final void loadLevel(int levelId) {
        DataInputStream dis = null;
        try {
            dis = DeviceInfo.openResource("/" + levelId);
            this.tileMap = new byte[dis.readShort()][dis.readShort()];
            this.objects = new int[dis.readShort()][dis.readShort()];
            this.decorationPos = new int[dis.readShort()];
            this.cellPositions = new int[dis.readShort()];
            this.occupied = new boolean[dis.readShort()];
            for (int i = 0; i < this.tileMap.length; i++) {
                for (int j = 0; j < this.tileMap[i].length; j++) {
                    this.tileMap[i][j] = dis.readByte();
                }
            }
            for (int i2 = 0; i2 < this.objects.length; i2++) {
                for (int j2 = 0; j2 < this.objects[i2].length; j2++) {
                    this.objects[i2][j2] = dis.readInt();
                }
                // Type 5 marks the entry; the exit is taken as the point 32 pixels, two cells,
                // below it.
                if (this.objects[i2][0] == 5) {
                    this.entryX = this.objects[i2][1];
                    this.entryY = this.objects[i2][2];
                    this.exitX = this.entryX;
                    this.exitY = this.entryY + 32;
                }
            }
            for (int i3 = 0; i3 < this.decorationPos.length; i3++) {
                this.decorationPos[i3] = dis.readInt();
            }
            for (int i4 = 0; i4 < this.cellPositions.length; i4++) {
                this.cellPositions[i4] = dis.readInt();
                // For an exit on the 16-pixel grid, exitX / 16 + exitY equals row*16 + column, so
                // an exit at (48, 64) matches position 67. Objects are read before cells, so the
                // exit is already known here.
                if (this.cellPositions[i4] == (this.exitX / 16) + this.exitY) {
                    this.exitIndex = i4;
                }
            }
            for (int i5 = 0; i5 < this.occupied.length; i5++) {
                this.occupied[i5] = dis.readBoolean();
            }
        } catch (Exception e) {
            return;
        } finally {
            try {
                dis.close();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * For free cells, returns 4 or 10 when an object of type 1 or 3 lies on the cell, 12 for an
     * untaken targetA, 13 for an untaken targetB and 0 otherwise. For occupied cells, returns 2
     * when unowned, 11 when held by owner and 8 when held by anyone else.
     */
    public final byte getCellState(byte owner, int i) {
        int state = 0;
        if (!this.occupied[i]) {
            int i2 = 0;
            while (true) {
                if (i2 >= this.objects.length) {
                    break;
                } else if (this.objects[i2][1] == (this.cellPositions[i] % 16) * 16 && this.objects[i2][2] == (this.cellPositions[i] / 16) * 16) {
                    if (this.objects[i2][0] == 1) {
                        state = 4;
                    } else if (this.objects[i2][0] == 3) {
                        state = 10;
                    }
                    break;
                } else {
                    i2++;
                }
            }
            // targetA returns at once and so wins over any object, while targetB only overwrites
            // the object's value.
            if (this.cellPositions[i] == this.targetA[0] && this.targetA[1] == 0) {
                return 12;
            }
            if (this.cellPositions[i] == this.targetB[0] && this.targetB[1] == 0) {
                state = 13;
            }
        } else if (this.owners[i] == -1) {
            state = 2;
        } else if (this.owners[i] == owner) {
            state = 11;
        } else {
            state = 8;
        }
        return (byte) state;
    }

    /**
     * Sums the current-level price of every cell with the same group and owner as cell i, then
     * keeps 40%: two cells of group A at levels 1 and 2 give (80 + 120) * 40 / 100 = 80. A level
     * outside 1 to 4 adds nothing.
     */
    public final int getUnitValue(int i) {
        int sum = 0;
        for (int i2 = 0; i2 < this.cellPositions.length; i2++) {
            if (this.groupIds[i2] == this.groupIds[i] && this.owners[i2] == this.owners[i]) {
                switch (this.unitLevels[i2]) {
                    case 1:
                        sum += this.baseCosts[this.groupIds[i2] - 65];
                        break;
                    case 2:
                        sum += this.level2Costs[this.groupIds[i2] - 65];
                        break;
                    case 3:
                        sum += this.level3Costs[this.groupIds[i2] - 65];
                        break;
                    case 4:
                        sum += this.level4Costs[this.groupIds[i2] - 65];
                        break;
                }
            }
        }
        return (sum * 40) / 100;
    }

    /**
     * Counts cells with the same group and owner as index, including index itself.
     */
    public final int countGroupMembers(int index) {
        int count = 0;
        for (int i = 0; i < this.cellPositions.length; i++) {
            if (this.groupIds[i] == this.groupIds[index] && this.owners[i] == this.owners[index]) {
                count++;
            }
        }
        return count;
    }

    public final int getBaseCost(int index) {
        return this.baseCosts[this.groupIds[index] - 65];
    }

    /**
     * Price of raising the cell to its next level; 0 when the level is 4 or anything outside 1 to
     * 3.
     */
    public final int getLevelCost(int index) {
        int cost = 0;
        switch (this.unitLevels[index]) {
            case 1:
                cost = this.level2Costs[this.groupIds[index] - 65];
                break;
            case 2:
                cost = this.level3Costs[this.groupIds[index] - 65];
                break;
            case 3:
                cost = this.level4Costs[this.groupIds[index] - 65];
                break;
        }
        return cost;
    }

    /**
     * slotIndex counts only the player's cells in array order, so slot 1 is the player's second
     * owned cell. The price is 180% of the group value, read before the owner is cleared so the
     * sold cell counts: a value of 80 sells for 144. Returns 0 and changes nothing when the player
     * owns fewer than slotIndex + 1 cells.
     */
    public final int sellUnit(Player2 player, int slotIndex) {
        int slot = 0;
        int cost = 0;
        for (int i = 0; i < this.owners.length; i++) {
            if (this.owners[i] == player.owner) {
                if (slot == slotIndex) {
                    cost = (getUnitValue(i) * 180) / 100;
                    this.owners[i] = -1;
                    this.unitLevels[i] = 1;
                    player.landCount--;
                    break;
                }
                slot++;
            }
        }
        return cost;
    }

    /**
     * Draws the 128x128 view whose top-left is map pixel (camX, camY) in layers: tile columns,
     * objects, decoration, the two targets, then owned units. It restores the full-screen clip at
     * the end.
     */
    public final void drawMap(ImageCanvas g, int camX, int camY) {
        int col = 0;
        int cellW = 0;
        // cellW counts visible columns, and col is how many pixels the first visible column is cut
        // off on the left. Each column is clipped to its own 16-pixel screen slot so the
        // neighbouring strip frames stay hidden. With camX = 20, column 1 starts 4 pixels off
        // screen, so col = 4, its clip is 12 wide, and the next column's slot starts at x = 12.
        for (int i = 0; i < this.tileMap.length; i++) {
            if (rectsOverlap(i * 16, 0, 16, this.cellStep * 16, camX, camY, 128, 128)) {
                if (col != 0) {
                    if (cellW != 8) {
                        g.setClip(((cellW - 1) * 16) + (16 - col), 0, 16, 128);
                    } else {
                        // The ninth visible column is the partial one at the right edge, only col
                        // pixels wide: with col = 4 it spans x 124 to 128.
                        g.setClip(((cellW - 1) * 16) + (16 - col), 0, col, 128);
                    }
                } else {
                    g.setClip(cellW * 16, 0, 16, 128);
                }
                if ((i * 16) - camX < 0) {
                    col = camX - (i * 16);
                    g.setClip(0, 0, 16 - col, 128);
                }
                for (int j = 0; j < this.tileMap[i].length; j++) {
                    if (rectsOverlap(i * 16, j * 16, 16, 16, camX, camY, 128, 128)) {
                        // Value v shifts the strip left by 16*(v-1) to show frame v-1; values
                        // above 12 first subtract 10, so 13 shows the same frame as 3.
                        if (this.tileMap[i][j] > 12) {
                            g.drawImage(this.tileImage, (i * 16) - camX - (16 * ((this.tileMap[i][j] - 10) - 1)), (j * 16) - camY);
                        } else {
                            g.drawImage(this.tileImage, (i * 16) - camX - (16 * (this.tileMap[i][j] - 1)), (j * 16) - camY);
                        }
                    }
                }
                cellW++;
            }
        }
        for (int i2 = 0; i2 < this.objects.length; i2++) {
            if (rectsOverlap(this.objects[i2][1], this.objects[i2][2], 16, 16, camX, camY, 128, 128)) {
                if (this.objects[i2][1] - camX < 0) {
                    g.setClip(0, this.objects[i2][2] - camY, 16 + (this.objects[i2][1] - camX), 16);
                } else {
                    g.setClip(this.objects[i2][1] - camX, this.objects[i2][2] - camY, 16, 16);
                }
                if (this.objects[i2][2] - camY < 0) {
                    g.setClip(this.objects[i2][1] - camX, 0, 16, 16 + (this.objects[i2][2] - camY));
                } else {
                    g.setClip(this.objects[i2][1] - camX, this.objects[i2][2] - camY, 16, 16);
                }
                // The type picks a 16-pixel column of sheet 7 from its fourth row: type 1 the
                // second column, type 2 the first, type 3 the third.
                switch (this.objects[i2][0]) {
                    case 1:
                        g.drawImage(7, (this.objects[i2][1] - camX) - 16, (this.objects[i2][2] - camY) - 48);
                        break;
                    case 2:
                        g.drawImage(7, this.objects[i2][1] - camX, (this.objects[i2][2] - camY) - 48);
                        break;
                    case 3:
                        g.drawImage(7, (this.objects[i2][1] - camX) - 32, (this.objects[i2][2] - camY) - 48);
                        break;
                }
                g.setClip(0, 0, 128, 128);
            }
        }
        g.setClip(0, 0, 128, 128);
        // The decoration uses the image after the tile strip and is drawn under the full-screen
        // clip.
        if (rectsOverlap(this.decorationPos[1], this.decorationPos[2], g.getImageWidth(this.tileImage + 1), g.getImageHeight(this.tileImage + 1), camX, camY, 128, 128)) {
            g.drawImage(this.tileImage + 1, this.decorationPos[1] - camX, this.decorationPos[2] - camY);
        }
        // Targets are drawn only while their flag is not 1: targetA shows a 16-pixel window of
        // sheet 15, and targetB an 8-pixel window inset by 4.
        if (rectsOverlap((this.targetA[0] % 16) * 16, (this.targetA[0] / 16) * 16, 10, 10, camX, camY, 128, 128) && this.targetA[1] != 1) {
            g.setClip(((this.targetA[0] % 16) * 16) - camX, ((this.targetA[0] / 16) * 16) - camY, 16, 16);
            g.drawImage(15, (((this.targetA[0] % 16) * 16) - camX) - 58, (((this.targetA[0] / 16) * 16) - camY) - 13);
        }
        if (rectsOverlap((this.targetB[0] % 16) * 16, (this.targetB[0] / 16) * 16, 10, 10, camX, camY, 128, 128) && this.targetB[1] != 1) {
            g.setClip(((this.targetB[0] % 16) * 16) - camX + 4, ((this.targetB[0] / 16) * 16) - camY, 8, 16);
            g.drawImage(15, ((((this.targetB[0] % 16) * 16) - camX) + 4) - 50, (((this.targetB[0] / 16) * 16) - camY) - 13);
        }
        int offset = 0;
        for (int i3 = 0; i3 < this.owners.length; i3++) {
            if (this.owners[i3] != -1) {
                // A unit is drawn on the first neighbouring tile of value 1, checked left, right,
                // up, then down; % 16 and / 16 split the neighbour's position back into
                // [column][row].
                if (this.tileMap[(this.cellPositions[i3] - 1) % 16][(this.cellPositions[i3] - 1) / 16] == 1) {
                    offset = -1;
                } else if (this.tileMap[(this.cellPositions[i3] + 1) % 16][(this.cellPositions[i3] + 1) / 16] == 1) {
                    offset = 1;
                } else if (this.tileMap[(this.cellPositions[i3] - 16) % 16][(this.cellPositions[i3] - 16) / 16] == 1) {
                    offset = -16;
                } else if (this.tileMap[(this.cellPositions[i3] + 16) % 16][(this.cellPositions[i3] + 16) / 16] == 1) {
                    offset = 16;
                }
                if (rectsOverlap(((this.cellPositions[i3] + offset) % 16) * 16, ((this.cellPositions[i3] + offset) / 16) * 16, 16, 16, camX, camY, 128, 128)) {
                    g.setClip((((this.cellPositions[i3] + offset) % 16) * 16) - camX, (((this.cellPositions[i3] + offset) / 16) * 16) - camY, 16, 16);
                    // Level-1 units come from row 2 of sheet 7, one 16-pixel column per owner id.
                    // Higher levels draw the tile strip's second frame as a base, then sheet 14 at
                    // the owner's column and row 4 - level (level 2 uses row 2, level 4 row 0). On
                    // levels other than 0 they also draw an overlay at column 4 + levelId - 1 of
                    // the same row.
                    switch (this.unitLevels[i3]) {
                        case 1:
                            g.drawImage(7, (((this.cellPositions[i3] + offset) % 16) * 16) - (16 * this.owners[i3]) - camX, ((((this.cellPositions[i3] + offset) / 16) * 16) - camY) - 32);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            g.drawImage(this.tileImage, (((this.cellPositions[i3] + offset) % 16) * 16) - camX - 16, (((this.cellPositions[i3] + offset) / 16) * 16) - camY);
                            g.drawImage(14, (((this.cellPositions[i3] + offset) % 16) * 16) - (16 * this.owners[i3]) - camX, (((((this.cellPositions[i3] + offset) / 16) * 16) - camY) - 32) + (16 * (this.unitLevels[i3] - 2)));
                            if (this.levelId != 0) {
                                g.drawImage(14, (((this.cellPositions[i3] + offset) % 16) * 16) - camX - 64 - ((this.levelId - 1) * 16), (((((this.cellPositions[i3] + offset) / 16) * 16) - camY) - 32) + (16 * (this.unitLevels[i3] - 2)));
                                break;
                            }
                            break;
                    }
                }
            }
        }
        g.setClip(0, 0, 128, 128);
    }

    // true when a corner of either rectangle lies inside the other
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int fx1 = x1;
        int fy1 = y1;
        int fx2 = x1 + w1;
        int fy2 = y1 + h1;
        int sx1 = x2;
        int sy1 = y2;
        int sx2 = x2 + w2;
        int sy2 = y2 + h2;
        if (sx1 > fx1 && sx1 < fx2 && sy1 > fy1 && sy1 < fy2
                || sx2 >= fx2 && sx1 < fx2 && sy1 >= fy1 && sy1 < fy2
                || sx1 >= fx1 && sx1 < fx2 && sy2 > fy1 && sy2 <= fy2
                || sx2 > fx1 && sx2 <= fx2 && sy2 > fy1 && sy2 <= fy2
                || fx1 > sx1 && fx1 < sx2 && fy1 > sy1 && fy1 < sy2
                || fx2 > sx2 && fx1 < sx2 && fy1 > sy1 && fy1 <= sy2
                || fx1 > sx1 && fx1 <= sx2 && fy2 > sy1 && fy2 <= sy2
                || fx2 > sx1 && fx2 <= sx2 && fy2 > sy1 && fy2 <= sy2) {
            return true;
        }
        return false;
    }

    /**
     * Draws a banner at the top, a mirrored strip at the bottom right, the tile grid at 4 pixels
     * per tile from (48, 33), owned cells in their owner's colour, and four players read from
     * players[0] to players[3].
     */
    public final void drawMinimap(ImageCanvas ig, Player2[] players) {
        ig.setClip(0, 0, 128, 15);
        ig.drawImage(16, 0, -31);

        // Direction 0 with zero tile offsets fills the 45x11 area column by column from image 18,
        // mirrored horizontally.
        ig.fillTiledRect(18, 83, 117, 45, 11, 0, 0, 0);
        ig.setClip(0, 0, 128, 128);
        for (int i = 0; i < this.tileMap.length; i++) {
            for (int j = 0; j < this.tileMap[0].length; j++) {
                if (this.levelId != 2) {
                    // Tiles are filled white for values 3 to 8 (3 to 7 on level 2) and for 13 and
                    // up; all other values are outlined in light blue.
                    if ((this.tileMap[i][j] < 3 || this.tileMap[i][j] > 8) && this.tileMap[i][j] < 13) {
                        ig.setColorRgb(149, 209, 255);
                        ig.drawRect(48 + (i * 4), 33 + (j * 4), 4, 4);
                    } else {
                        ig.setColorRgb(250, 250, 250);
                        ig.fillRect(48 + (i * 4), 33 + (j * 4), 4, 4);
                    }
                } else if ((this.tileMap[i][j] < 3 || this.tileMap[i][j] > 7) && this.tileMap[i][j] < 13) {
                    ig.setColorRgb(149, 209, 255);
                    ig.drawRect(48 + (i * 4), 33 + (j * 4), 4, 4);
                } else {
                    ig.setColorRgb(250, 250, 250);
                    ig.fillRect(48 + (i * 4), 33 + (j * 4), 4, 4);
                }
            }
        }
        int offset = 0;
        for (int k = 0; k < this.owners.length; k++) {
            if (this.owners[k] != -1) {
                // Takes the colour of the player whose owner id matches; the marker then gets a
                // black outline.
                for (int l = 0; l < 4; l++) {
                    if (players[l].owner == this.owners[k]) {
                        ig.setColorCode(players[l].color);
                    }
                }
                if (this.tileMap[(this.cellPositions[k] - 1) % 16][(this.cellPositions[k] - 1) / 16] == 1) {
                    offset = -1;
                } else if (this.tileMap[(this.cellPositions[k] + 1) % 16][(this.cellPositions[k] + 1) / 16] == 1) {
                    offset = 1;
                } else if (this.tileMap[(this.cellPositions[k] - 16) % 16][(this.cellPositions[k] - 16) / 16] == 1) {
                    offset = -16;
                } else if (this.tileMap[(this.cellPositions[k] + 16) % 16][(this.cellPositions[k] + 16) / 16] == 1) {
                    offset = 16;
                }
                ig.fillRect(48 + (((this.cellPositions[k] + offset) % 16) * 4) + 1, 33 + (((this.cellPositions[k] + offset) / 16) * 4) + 1, 3, 3);
                ig.setColorRgb(0, 0, 0);
                ig.drawRect(48 + (((this.cellPositions[k] + offset) % 16) * 4) + 1, 33 + (((this.cellPositions[k] + offset) / 16) * 4) + 1, 3, 3);
            }
        }
        int scoreIndex = 0;
        for (int j2 = 0; j2 < 4; j2++) {
            // Players in anim state 1 are skipped. State 2 players sit in a row at y = 95, 8
            // pixels apart; the others sit at their position scaled by 64/256, so posX 100 lands
            // 25 pixels into the grid.
            if (players[j2].getAnimState() != 1) {
                ig.setColorRgb(0, 0, 0);
                if (players[j2].getAnimState() != 2) {
                    ig.fillArc(48 + ((players[j2].posX * 64) / 256), 33 + ((players[j2].posY * 64) / 256), 7, 7, 0, 360);
                } else {
                    ig.fillArc(14 + (scoreIndex * 8), 95, 7, 7, 0, 360);
                }
                // Each drawn player also gets a legend dot at x = 14, 10 pixels lower per player
                // index: a black 7-pixel disc with a 5-pixel disc in the player's colour.
                // Multiplying and then dividing by 128 leaves the value as it is.
                ig.fillArc(14, (128 * (43 + j2 * 10)) / 128, 7, 7, 0, 360);
                ig.setColorCode(players[j2].color);
                ig.fillArc(15, (128 * (44 + j2 * 10)) / 128, 5, 5, 0, 360);
                if (players[j2].getAnimState() != 2) {
                    ig.fillArc(48 + ((players[j2].posX * 64) / 256) + 1, 33 + ((players[j2].posY * 64) / 256) + 1, 5, 5, 0, 360);
                } else {
                    ig.fillArc(14 + (scoreIndex * 8) + 1, 96, 5, 5, 0, 360);
                    scoreIndex++;
                }
            }
        }
    }
}
