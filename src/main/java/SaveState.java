/*
 * Holds a snapshot of a JeopardyBoardScreen game and moves it between the board and a byte stream.
 * A save runs copyFrom to pull board fields into the public fields, then writeTo to write them to
 * a DataOutputStream in a fixed order. A load runs readFrom, which reads the same order back, then
 * copyTo, which pushes the values into a board. copyTo also reloads the seven categories from
 * archives, rebuilds the players and cells, and sets up the panels for the saved stage. All four
 * methods do nothing, or return false, unless the static revisionB equals SplashCanvas.keys[19].
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveState {
    public byte stage;
    public byte roundMode;
    public byte humanMode;
    public byte difficulty;
    public int activePlayer;
    public int lastPlayer;
    public boolean player1Out;
    public boolean player2Out;
    public int pendingAmount;
    public int selectedColumn;
    public int selectedRow;
    public short remainingTurns;
    /**
     * Three special slots, index for index with the board's specialCategories, specialRows and
     * getAnswered(0..2).
     */
    public byte[] slotCodes = new byte[3];
    public byte[] slotLevels = new byte[3];
    public int[] slotValues = new int[3];
    /**
     * Number of answered entries; copyTo replays only the first count values of slotValues through
     * addAnswered.
     */
    public byte count;
    /**
     * Seven categories, indexed 0 to 6; copyTo loads categories 0 to 5 with a final argument of
     * false and category 6 with true.
     */
    public int[] cardIds = new int[7];
    public short[] cardKinds = new short[7];
    /**
     * Indexed by player 0 to 2; copyFrom fills only index 0 unless humanMode is 1, and it always
     * writes 0 to healths[0].
     */
    public int[] scores = new int[3];
    public int[] healths = new int[3];
    public int[] seats = new int[3];
    public byte[] activeFlags = new byte[3];
    /**
     * These per-player arrays are written by copyFrom only when humanMode is 1; otherwise they
     * keep their previous values and are saved as they are.
     */
    public int[] lanes = new int[2];
    public int[] rows = new int[2];
    public byte[] counters = new byte[2];
    public int[] buzzMeters = new int[2];
    public int[] timers = new int[2];
    public int[] chances = new int[2];
    /**
     * One byte per board column; the low five bits mark rows 0 to 4.
     */
    public byte[] mask = new byte[3];
    public boolean locked;
    public byte tileA;
    public byte tileB;
    public byte tileC;
    public byte tileD;
    public byte tileE;
    public byte tileF;
    public byte tileG;
    public byte tileH;
    public byte tileI;
    public byte tileJ;
    public int total;
    public short marker;
    /**
     * Raw bytes taken from the clue and hint boxes; writeTo stores each as an int length followed
     * by the bytes.
     */
    public byte[] clueText;
    public byte[] hintText;
    public static int revisionA = 1054;
    public static int revisionB = 2938;

    /**
     * Captures the board's state into this object, field by field, in the form writeTo expects.
     */
    public final void copyFrom(JeopardyBoardScreen board) {
        if (revisionB != SplashCanvas.keys[19]) return;
        this.stage = board.stage;
        this.roundMode = board.roundMode;
        this.humanMode = board.humanMode;
        this.difficulty = board.difficulty;
        this.activePlayer = board.activePlayer;
        this.lastPlayer = board.lastPlayer;
        this.player1Out = board.player1Out;
        this.player2Out = board.player2Out;
        this.pendingAmount = board.pendingAmount;
        this.selectedColumn = board.selectedColumn;
        this.selectedRow = board.selectedRow;
        this.remainingTurns = board.remainingTurns;
        byte i;
        for (i = 0; i < 3; i = (byte) (i + 1)) {
            // Narrowed to byte, so only values from -128 to 127 are kept as they are.
            this.slotCodes[i] = (byte) board.specialCategories[i];
            this.slotLevels[i] = (byte) board.specialRows[i];
        }
        for (i = 0; i < 3; i = (byte) (i + 1)) {
            this.slotValues[i] = board.getAnswered(i);
        }
        this.count = board.answeredCount;
        for (i = 0; i < 7; i = (byte) (i + 1)) {
            // Only the category id and question count are kept; copyTo rebuilds the rest by
            // reloading the category.
            this.cardIds[i] = board.getCategory(i).categoryId;
            this.cardKinds[i] = (short) board.getCategory(i).questionCount;
        }
        // Three players when humanMode is 1, otherwise one. Player 0 has no stats, so the stats of
        // players 1 and 2 sit at indices 0 and 1 of the two-element arrays.
        int limit = this.humanMode == 1 ? 3 : 1;
        for (i = 0; i < limit; i = (byte) (i + 1)) {
            this.scores[i] = board.getPlayer(i).score;
            if (i != 0) {
                this.healths[i] = board.getPlayer(i).owner.health;
                this.lanes[i - 1] = board.getPlayer(i).owner.lane;
                this.rows[i - 1] = board.getPlayer(i).owner.row;
                this.counters[i - 1] = board.getPlayer(i).owner.counter;
                this.buzzMeters[i - 1] = board.getPlayer(i).owner.buzzMeter;
                this.timers[i - 1] = board.getPlayer(i).owner.timer;
                this.chances[i - 1] = board.getPlayer(i).owner.chance;
            } else {
                this.healths[i] = 0;
            }
            // The seat id and the visibility flag, stored as 1 or 0, are saved for every player in
            // range, including player 0.
            this.seats[i] = board.getPlayer(i).id;
            this.activeFlags[i] = (byte) (board.getPlayer(i).visible ? 1 : 0);
        }
        // One byte per column with bit j set for each of the five rows whose getCell is not -1.
        // For example, rows 0 and 3 give 0b01001 = 9.
        for (i = 0; i < 3; i = (byte) (i + 1)) {
            // Cleared first because the bits below are only OR-ed in, and the array keeps its
            // bytes from any earlier copy.
            this.mask[i] = 0;
            byte j;
            for (j = 0; j < 5; j = (byte) (j + 1)) {
                if (board.cellGroup.getCell(i, j) != -1) {
                    byte[] maskBytes = this.mask;
                    maskBytes[i] |= (byte) (1 << j);
                }
            }
        }
        // The ten tile bytes pair with ten byte fields of the board; copyTo restores them in the
        // same pairing, so both lists must change together.
        this.locked = board.playCounted;
        this.tileA = board.scoreTier;
        this.tileB = board.previousTier;
        this.tileC = board.animFrame;
        this.tileD = board.introCategory;
        this.tileE = board.revealCountA;
        this.tileF = board.tickCounter;
        this.tileG = board.revealCountB;
        this.tileH = board.waitTicks;
        this.tileI = board.idleTicks;
        this.tileJ = board.stepCounter;
        this.total = board.timeLimit;
        this.marker = board.transitionStep;
        this.clueText = board.clueBox.getData();
        this.hintText = board.hintBox.getData();
        // In stage 1 the computed mask is replaced by all five bits in every column (31).
        if (this.stage == 1) {
            for (i = 0; i < 3; i = (byte) (i + 1)) {
                this.mask[i] = 0;
                byte j;
                for (j = 0; j < 5; j = (byte) (j + 1)) {
                    byte[] maskBytes = this.mask;
                    maskBytes[i] |= (byte) (1 << j);
                }
            }
        }
    }

    /**
     * Rebuilds a board from this snapshot. Scalars, answered slots and tile fields come first,
     * then the categories are reloaded and the players are set up and adjusted. Cells, text boxes,
     * panels and the selection follow, and the status bar comes last.
     */
    public final void copyTo(JeopardyBoardScreen board) {
        if (revisionB != SplashCanvas.keys[19]) return;
        board.stage = this.stage;
        board.roundMode = this.roundMode;
        board.humanMode = this.humanMode;
        board.difficulty = this.difficulty;
        board.activePlayer = this.activePlayer;
        board.lastPlayer = this.lastPlayer;
        board.player1Out = this.player1Out;
        board.player2Out = this.player2Out;
        board.pendingAmount = this.pendingAmount;
        board.selectedColumn = this.selectedColumn;
        board.selectedRow = this.selectedRow;
        board.remainingTurns = this.remainingTurns;
        byte i;
        for (i = 0; i < 3; i = (byte) (i + 1)) {
            board.specialCategories[i] = this.slotCodes[i];
            board.specialRows[i] = this.slotLevels[i];
        }
        // addAnswered appends, so the board receives the saved values in their saved order.
        for (i = 0; i < this.count; i = (byte) (i + 1)) {
            board.addAnswered(this.slotValues[i]);
        }
        board.playCounted = this.locked;
        board.scoreTier = this.tileA;
        board.previousTier = this.tileB;
        board.animFrame = this.tileC;
        board.introCategory = this.tileD;
        board.revealCountA = this.tileE;
        board.tickCounter = this.tileF;
        board.revealCountB = this.tileG;
        board.waitTicks = this.tileH;
        board.idleTicks = this.tileI;
        board.stepCounter = this.tileJ;
        board.timeLimit = this.total;
        board.transitionStep = this.marker;
        for (i = 0; i < 6; i = (byte) (i + 1)) {
            // cardKinds minus gridOffset picks the archive name; for example, a kind of 12 with
            // gridOffset 10 reads clueTexts[2].
            int idx = this.cardKinds[i] - JeopardyApplet.instance.gridOffset;
            String s = JeopardyApplet.instance.clueTexts[idx];
            ResourceArchive archive = JeopardyApplet.loadArchive(s, true);
            board.getCategory(i).load(JeopardyApplet.instance, archive, this.cardIds[i], this.cardKinds[i], false);
        }
        int idx = this.cardKinds[6] - JeopardyApplet.instance.gridOffset;
        String s = JeopardyApplet.instance.clueTexts[idx];
        ResourceArchive archive = JeopardyApplet.loadArchive(s, true);
        board.getCategory(6).load(JeopardyApplet.instance, archive, this.cardIds[6], this.cardKinds[6], true);
        // The saved seats, scores and healths go in together; the loop below then adds visibility
        // and owner fields to each player that getPlayer returns.
        board.setupPlayers(this.seats, this.scores, this.healths);
        int limit = this.humanMode == 1 ? 3 : 1;
        for (i = 0; i < limit; i = (byte) (i + 1)) {
            // Visibility is only ever set to true here; a flag of 0 leaves it as setupPlayers left
            // it.
            if (this.activeFlags[i] == 1) {
                board.getPlayer(i).visible = true;
            }
            if (i != 0) {
                board.getPlayer(i).owner.lane = this.lanes[i - 1];
                board.getPlayer(i).owner.row = this.rows[i - 1];
                board.getPlayer(i).owner.counter = this.counters[i - 1];
                board.getPlayer(i).owner.buzzMeter = this.buzzMeters[i - 1];
                board.getPlayer(i).owner.timer = this.timers[i - 1];
                board.getPlayer(i).owner.chance = this.chances[i - 1];
            }
        }
        // Stage 0 clears the whole board. Otherwise a set bit marks the cell, and a clear bit sets
        // its group value to -1 and its highlight to 0.
        if (this.stage != 0) {
            for (i = 0; i < 3; i = (byte) (i + 1)) {
                byte j;
                for (j = 0; j < 5; j = (byte) (j + 1)) {
                    // For example, a column mask of 9 marks rows 0 and 3, and rows 1, 2 and 4 get
                    // a group value of -1 and highlight 0.
                    if ((this.mask[i] & (byte) (1 << j)) != 0) {
                        board.markCell(i, j);
                    } else {
                        board.cellGroup.setCell(i, j, -1);
                        board.cellHighlight.setCell(i, j, 0);
                    }
                }
            }
        } else {
            board.clearCells();
        }
        board.clueBox.setData(this.clueText);
        board.hintBox.setData(this.hintText);
        board.refreshLabels();
        board.hideKeypad();
        // With three players, the stages listed below put the board into its busy state through
        // setPlayerBusy.
        if (this.humanMode == 1) {
            switch (this.stage) {
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 15:
                    board.setPlayerBusy();
                    break;
            }
        }
        // A player who was out when saved is frozen again after the labels and keypad are reset.
        if (this.player1Out) {
            board.getPlayer(1).freeze();
        }
        if (this.player2Out) {
            board.getPlayer(2).freeze();
        }
        // The 158-pixel-wide panel is centred horizontally; on a 240-pixel screen, x is (240 -
        // 158) / 2 = 41. The image and the y position depend on roundMode in stages 0 and 1, and
        // are fixed in stage 5.
        switch (this.stage) {
            case 0:
            case 1:
                switch (board.roundMode) {
                    case 0:
                        board.boardPanel.loadImage(JeopardyBoardScreen.imageTable, 4);
                        board.boardPanel.setBounds((Layout.screenWidth - 158) / 2, 17, 158, 104);
                        break;
                    case 1:
                        board.boardPanel.loadImage(JeopardyBoardScreen.imageTable, 5);
                        board.boardPanel.setBounds((Layout.screenWidth - 158) / 2, 26, 158, 104);
                        break;
                    case 2:
                        board.boardPanel.loadImage(JeopardyBoardScreen.imageTable, 6);
                        board.boardPanel.setBounds((Layout.screenWidth - 158) / 2, 28, 158, 104);
                        break;
                }
                break;
            case 5:
                board.boardPanel.loadImage(JeopardyBoardScreen.imageTable, 7);
                board.boardPanel.setBounds((Layout.screenWidth - 158) / 2, 27, 158, 104);
                break;
        }
        // Stage-specific restarts: a wager in stage 7, the label and point layout in stage 8 with
        // one player, and the category intro in stage 2.
        if (this.stage == 7) {
            board.startWager();
        }
        if (this.humanMode == 0 && this.stage == 8) {
            board.placeLabels();
            board.layoutPoints();
        }
        if (this.stage == 2) {
            board.startCategoryIntro();
        }
        // Runs for board.playerCount players, which can differ from the 3-or-1 limit used above.
        for (i = 0; i < board.playerCount; i = (byte) (i + 1)) {
            board.getPlayer(i).updateGroups();
        }
        // Stages in the first group fall through to the final setData. Any stage not listed,
        // including the second group, runs the search below, which sets the status code itself and
        // returns, so its later cases are reached only by their own labels.
        switch (this.stage) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 13:
            case 18:
                break;
            case 2:
            case 3:
            case 4:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                {
                    // find the nearest open cell: down the column, then up, then through the next columns, then the previous ones
                    int startCol = board.selectedColumn;
                    int startRow = board.selectedRow;
                    boolean goingDown = true;
                    boolean goingUp = true;
                    int col = startCol;
                    int row = startRow;
                    // The board is 3 columns by 5 rows, so the saved selection must lie within
                    // columns 0 to 2 and rows 0 to 4. If the start cell's getCell is not -1, it
                    // is kept as is.
                    while (true) {
                        // For example, a start at column 1, row 3 tries row 4. At the bottom it
                        // goes back to row 3, which is tested again, then moves up to row 2 and
                        // stops there if that cell is open.
                        if (board.cellGroup.getCell(col, row) == -1) {
                            if (goingDown) {
                                if (row < 4) {
                                    ++row;
                                } else {
                                    row = startRow;
                                    goingDown = false;
                                }
                                continue;
                            }
                            // Once the downward pass ends, rows are walked upward from the start
                            // row until row 0.
                            if (row > 0) {
                                --row;
                                continue;
                            }
                            // goingUp drives the move to higher column numbers; each new column
                            // starts again at the start row and searches down first.
                            if (goingUp) {
                                if (col < 2) {
                                    ++col;
                                    row = startRow;
                                    goingDown = true;
                                } else {
                                    goingUp = false;
                                }
                                continue;
                            }
                            // After column 2 is used up, the search turns back through the columns
                            // below the last one tried, each again from the start row.
                            if (col > 0) {
                                --col;
                                row = startRow;
                                goingDown = true;
                                continue;
                            }
                            // no open cell: keep the original selection
                            col = startCol;
                            row = startRow;
                        }
                        // The chosen cell gets highlight 1, and the status bar is set here because
                        // the return skips the setData call at the end of the method.
                        board.selectedColumn = col;
                        board.selectedRow = row;
                        board.cellHighlight.setCell(board.selectedColumn, board.selectedRow, 1);
                        board.statusBar.setData(board.categoryName());
                        return;
                    }
                }
            // Stage 8 restores the keypad with false, and stages 9 to 12 with true.
            case 8:
                board.restoreKeypad(false);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                board.restoreKeypad(true);
                break;
        }
        board.statusBar.setData(board.categoryName());
    }

    /**
     * Writes a fixed layout of 187 bytes, then the two length-prefixed text blocks, so the record
     * is 195 bytes plus the text lengths. It returns false if the guard fails or a write throws
     * IOException, and true once all fields are written.
     */
    public final boolean writeTo(DataOutputStream dos) {
        if (revisionB != SplashCanvas.keys[19]) return false;
        try {
            dos.writeByte(this.stage);
            dos.writeByte(this.roundMode);
            dos.writeByte(this.humanMode);
            dos.writeByte(this.difficulty);
            dos.writeInt(this.activePlayer);
            // lastPlayer is an int stored as a single byte, so only values from -128 to 127 survive a
            // round trip.
            dos.writeByte(this.lastPlayer);
            // Booleans are written as 1 or 0; readFrom treats only 1 as true.
            dos.writeByte(this.player1Out ? 1 : 0);
            dos.writeByte(this.player2Out ? 1 : 0);
            dos.writeInt(this.pendingAmount);
            dos.writeInt(this.selectedColumn);
            dos.writeInt(this.selectedRow);
            dos.writeShort(this.remainingTurns);
            dos.writeByte(this.slotCodes[0]);
            dos.writeByte(this.slotCodes[1]);
            dos.writeByte(this.slotCodes[2]);
            dos.writeByte(this.slotLevels[0]);
            dos.writeByte(this.slotLevels[1]);
            dos.writeByte(this.slotLevels[2]);
            dos.writeInt(this.slotValues[0]);
            dos.writeInt(this.slotValues[1]);
            dos.writeInt(this.slotValues[2]);
            dos.writeByte(this.count);
            dos.writeInt(this.cardIds[0]);
            dos.writeInt(this.cardIds[1]);
            dos.writeInt(this.cardIds[2]);
            dos.writeInt(this.cardIds[3]);
            dos.writeInt(this.cardIds[4]);
            dos.writeInt(this.cardIds[5]);
            dos.writeInt(this.cardIds[6]);
            dos.writeShort(this.cardKinds[0]);
            dos.writeShort(this.cardKinds[1]);
            dos.writeShort(this.cardKinds[2]);
            dos.writeShort(this.cardKinds[3]);
            dos.writeShort(this.cardKinds[4]);
            dos.writeShort(this.cardKinds[5]);
            dos.writeShort(this.cardKinds[6]);
            dos.writeInt(this.scores[0]);
            dos.writeInt(this.scores[1]);
            dos.writeInt(this.scores[2]);
            dos.writeInt(this.healths[0]);
            dos.writeInt(this.healths[1]);
            dos.writeInt(this.healths[2]);
            dos.writeInt(this.seats[0]);
            dos.writeInt(this.seats[1]);
            dos.writeInt(this.seats[2]);
            dos.writeByte(this.activeFlags[0]);
            dos.writeByte(this.activeFlags[1]);
            dos.writeByte(this.activeFlags[2]);
            dos.writeInt(this.lanes[0]);
            dos.writeInt(this.lanes[1]);
            dos.writeInt(this.rows[0]);
            dos.writeInt(this.rows[1]);
            dos.writeByte(this.counters[0]);
            dos.writeByte(this.counters[1]);
            dos.writeInt(this.buzzMeters[0]);
            dos.writeInt(this.buzzMeters[1]);
            dos.writeInt(this.timers[0]);
            dos.writeInt(this.timers[1]);
            dos.writeInt(this.chances[0]);
            dos.writeInt(this.chances[1]);
            for (int i = 0; i < 3; i++) {
                dos.writeByte(this.mask[i]);
            }
            dos.writeByte(this.locked ? 1 : 0);
            dos.writeByte(this.tileA);
            dos.writeByte(this.tileB);
            dos.writeByte(this.tileC);
            dos.writeByte(this.tileD);
            dos.writeByte(this.tileE);
            dos.writeByte(this.tileF);
            dos.writeByte(this.tileG);
            dos.writeByte(this.tileH);
            dos.writeByte(this.tileI);
            dos.writeByte(this.tileJ);
            dos.writeInt(this.total);
            dos.writeShort(this.marker);
            // The length is written before the bytes so that readFrom can size its array before
            // reading.
            int len = this.clueText.length;
            dos.writeInt(len);
            dos.write(this.clueText, 0, len);
            len = this.hintText.length;
            dos.writeInt(len);
            dos.write(this.hintText, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads fields in exactly the order and widths that writeTo used, so any change to one must be
     * made in the other. On IOException it returns false, and the fields read before the failure
     * keep their new values.
     */
    public final boolean readFrom(DataInputStream dis) {
        if (revisionB != SplashCanvas.keys[19]) return false;
        try {
            this.stage = dis.readByte();
            this.roundMode = dis.readByte();
            this.humanMode = dis.readByte();
            this.difficulty = dis.readByte();
            this.activePlayer = dis.readInt();
            // readByte sign-extends, so a saved 0xFF comes back as -1 in the int field.
            this.lastPlayer = dis.readByte();
            this.player1Out = dis.readByte() == 1;
            this.player2Out = dis.readByte() == 1;
            this.pendingAmount = dis.readInt();
            this.selectedColumn = dis.readInt();
            this.selectedRow = dis.readInt();
            this.remainingTurns = dis.readShort();
            this.slotCodes[0] = dis.readByte();
            this.slotCodes[1] = dis.readByte();
            this.slotCodes[2] = dis.readByte();
            this.slotLevels[0] = dis.readByte();
            this.slotLevels[1] = dis.readByte();
            this.slotLevels[2] = dis.readByte();
            this.slotValues[0] = dis.readInt();
            this.slotValues[1] = dis.readInt();
            this.slotValues[2] = dis.readInt();
            this.count = dis.readByte();
            this.cardIds[0] = dis.readInt();
            this.cardIds[1] = dis.readInt();
            this.cardIds[2] = dis.readInt();
            this.cardIds[3] = dis.readInt();
            this.cardIds[4] = dis.readInt();
            this.cardIds[5] = dis.readInt();
            this.cardIds[6] = dis.readInt();
            this.cardKinds[0] = dis.readShort();
            this.cardKinds[1] = dis.readShort();
            this.cardKinds[2] = dis.readShort();
            this.cardKinds[3] = dis.readShort();
            this.cardKinds[4] = dis.readShort();
            this.cardKinds[5] = dis.readShort();
            this.cardKinds[6] = dis.readShort();
            this.scores[0] = dis.readInt();
            this.scores[1] = dis.readInt();
            this.scores[2] = dis.readInt();
            this.healths[0] = dis.readInt();
            this.healths[1] = dis.readInt();
            this.healths[2] = dis.readInt();
            this.seats[0] = dis.readInt();
            this.seats[1] = dis.readInt();
            this.seats[2] = dis.readInt();
            this.activeFlags[0] = dis.readByte();
            this.activeFlags[1] = dis.readByte();
            this.activeFlags[2] = dis.readByte();
            this.lanes[0] = dis.readInt();
            this.lanes[1] = dis.readInt();
            this.rows[0] = dis.readInt();
            this.rows[1] = dis.readInt();
            this.counters[0] = dis.readByte();
            this.counters[1] = dis.readByte();
            this.buzzMeters[0] = dis.readInt();
            this.buzzMeters[1] = dis.readInt();
            this.timers[0] = dis.readInt();
            this.timers[1] = dis.readInt();
            this.chances[0] = dis.readInt();
            this.chances[1] = dis.readInt();
            for (int i = 0; i < 3; i++) {
                this.mask[i] = dis.readByte();
            }
            this.locked = dis.readByte() == 1;
            this.tileA = dis.readByte();
            this.tileB = dis.readByte();
            this.tileC = dis.readByte();
            this.tileD = dis.readByte();
            this.tileE = dis.readByte();
            this.tileF = dis.readByte();
            this.tileG = dis.readByte();
            this.tileH = dis.readByte();
            this.tileI = dis.readByte();
            this.tileJ = dis.readByte();
            this.total = dis.readInt();
            this.marker = dis.readShort();
            // Each text block is read into a new array of the stored length, which replaces the
            // previous array.
            int len = dis.readInt();
            byte[] data = new byte[len];
            dis.read(data, 0, len);
            this.clueText = data;
            len = dis.readInt();
            data = new byte[len];
            dis.read(data, 0, len);
            this.hintText = data;
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
