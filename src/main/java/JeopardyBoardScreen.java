/*
 * Runs a three-round multiple-choice quiz board as a state machine keyed on stage. update reads
 * the input flags and then advances timers, while draw paints whatever widgets the current stage
 * calls for; the two share state only through the fields. A game starts with startGame, which
 * resets the turn state and picks the special cells, and then onEnter runs applyStage to load art
 * and either restore a saved slot or build the players and the first board. Play moves through the
 * board reveal (stage 1), the category intro (2), cell selection (3), a zoom (4, 17, 18), the clue
 * with a keypad countdown (8), answering (9 to 12) and a result page (13), with wagers (5 to 7)
 * for special cells and the final round. roundMode steps 0, 1, 2 through advanceMode; keys drive
 * player 0, the owner objects of players 1 and 2 act from update, and most methods first compare a
 * static code with SplashCanvas.keys and return a neutral value when the two differ.
 */
import javax.microedition.lcdui.Image;

// Game board screen: clue selection, wagers, answers and round flow.
public final class JeopardyBoardScreen extends GameScreen {
    /**
     * Frame counter for the category intro (stage 2). Frames 1 to 15 hold still, frames 16 to 25
     * slide the name panels left, and frame 26 swaps in the next category and resets the counter
     * to 0.
     */
    public byte animFrame;
    /**
     * Index of the category shown in the left intro panel, 0 to 2. The right panel shows the next
     * category while there is one; at 2 the right panel is empty and play starts after frame 15.
     */
    public byte introCategory;
    /**
     * Keypad sprites hidden so far by the buzz countdown in stage 8, from 0 to 9. Once it reaches
     * 9, the next countdown step ends the buzz window.
     */
    public byte revealCountA;
    /**
     * Ticks since the last buzz countdown step. update tests it before raising it against 16, so a
     * step happens on every 17th tick.
     */
    public byte tickCounter;
    /**
     * Keypad sprites hidden so far by the answer countdown in stages 9 to 11, from 0 to 9. Once it
     * reaches 9, the next step times the answer out through judgeAnswer(-1).
     */
    public byte revealCountB;
    /**
     * Ticks since the last answer countdown step. The limit is 16 on the first two boards and 50
     * in the final round, and it is tested before the increment.
     */
    public byte waitTicks;
    /**
     * Ticks spent waiting in stage 0 or stage 5 before the screen moves on by itself. The limit is
     * 20 on the first two boards and 30 in the final round.
     */
    public byte idleTicks;
    /**
     * Counts steps toward timeLimit. setTimer and resetTimer both set it back to zero.
     */
    public byte stepCounter;
    /**
     * Step limit set by setTimer: 15 after the board reveal, 20 while a CPU wager is shown, and
     * text lines / 3 for a reading pause. A value of zero means no pause is running.
     */
    public int timeLimit;
    /**
     * True while the pause box is open. update then sends every key to the pause menu and skips
     * all timed work, so the game stands still until the box closes.
     */
    public boolean overlayShown;
    /**
     * Which of the two single-player boxes in stage 8 is chosen. With 1 (pointsRight, set by
     * placeLabels) confirm answers the clue; with 0 (pointsLeft) confirm skips it.
     * startCategoryIntro sets it to -1.
     */
    public byte choiceIndex;
    /**
     * Guards prepareTurn so that the play counter rises once per board entry. applyStage clears it
     * when it sets up a new game.
     */
    public boolean playCounted;
    /**
     * Rating tier from 0 to 10 that scoreLevel derives from player 0's final score.
     */
    public byte scoreTier;
    public byte previousTier;
    /**
     * -1 when no zoom runs. During a zoom it counts from 0 upward, and animateTransition blends
     * currentRect between two rectangles in sixths of the way.
     */
    public short transitionStep;
    /**
     * Rectangle of the chosen cell from cellHighlight.getCellRect. The zoom starts from it.
     */
    public int[] startRect;
    /**
     * The full screen minus the 10-pixel strip at the bottom. Zooms end here, and resetView snaps
     * currentRect to it.
     */
    public int[] homeRect;
    /**
     * Rectangle that showOverlayRects draws behind the clue, wager and answer text. Its four
     * entries are overwritten in place rather than replaced.
     */
    public int[] currentRect;
    /**
     * Copy of boardPanel's bounds as applyStage sets them. It is the end of the zoom into a
     * special cell and the start of the zoom back out.
     */
    public int[] boardRect;
    /**
     * With rowOf, gives the order in which revealNext fills the 15 cells during stage 1; pair k is
     * (columnOf[k], rowOf[k]). Checked column by column, every column gets each row 0 to 4 once,
     * so after 15 steps the whole board is filled. For example, pair 0 is column 0 row 1 and pair
     * 6 is column 0 row 0.
     */
    public byte[] columnOf = {0, 0, 1, 1, 2, 2, 0, 0, 0, 1, 2, 1, 1, 2, 2};
    public byte[] rowOf = {1, 3, 2, 4, 2, 3, 0, 2, 4, 0, 4, 3, 1, 0, 1};
    /**
     * Next pair index for revealNext, from 0 to 15. At 15 the reveal is done.
     */
    public byte revealIndex;
    /**
     * Amount being bet. handleWagerInput keeps it between minBet and maxBet, and commitWager
     * copies it into pendingAmount.
     */
    public int wager;
    /**
     * When true, the next digit key replaces wager instead of being appended to it. startWager
     * sets it, so the minimum shown at first is overwritten by the first digit typed.
     */
    public boolean wagerStarted;
    /**
     * Page index of the bet line in wagerSlider. The minimum-bet line is wagerLine + 1, and the
     * maximum-bet line is lastLine.
     */
    public int wagerLine;
    /**
     * Page index of the last wagerSlider line, which offers the maximum bet.
     */
    public int lastLine;
    public Sprite topPanel;
    public Sprite headerPanel;
    public Sprite boardPanel;
    public PagedTextBox statusBar;
    public PagedTextBox clueBox;
    public PagedTextBox hintBox;
    public PagedTextBox answerHeader;
    public PagedTextBox answerList;
    public PagedTextBox wagerSlider;
    public TileMap cellGroup;
    public TileMap cellHighlight;
    public PagedTextBox leftNameBox;
    public PagedTextBox rightNameBox;
    public TileMap overlayGroup;
    public Sprite footerPanel;
    public PagedTextBox pointsLeft;
    public PagedTextBox pointsRight;
    public Sprite topLeftPanel;
    public Sprite bottomLeftPanel;
    public Sprite topRightPanel;
    public Sprite bottomRightPanel;
    public int[] leftRect;
    public int[] rightRect;
    public int[] topBarRect;
    public int[] optionRect;
    public TileMap answerGroup;
    /**
     * One SpriteSet per seat. Index 0 is the key-driven player; indexes 1 and 2 are seats whose
     * owner object takes turns in update.
     */
    public SpriteSet[] players;
    /**
     * 1 when humanMode is 0, otherwise 3. Every loop over the seats uses it as the bound.
     */
    public int playerCount;
    public Image buttonImageOn;
    public Image buttonImageOff;
    public Image backgroundImage;
    public Animation okSprite;
    /**
     * Nine countdown sprites along the bottom strip. initBoard places them so that hiding them in
     * index order removes them alternately from the right and left ends.
     */
    public Animation[] keySprites;
    public byte[][] rowSearchOrder;
    public PagedTextBox pauseMenu;
    public PagedTextBox pauseTitle;
    public int[] overlayRect;
    public int[] overlayTextRect;
    public TileMap overlayLayer;
    public Image overlayImageOn;
    public Image overlayImageOff;
    public Animation soundOnIcon;
    public Animation soundOffIcon;
    /**
     * -1 when nothing is selected. hasSelection tests it, and onResume opens the pause box only
     * while it is -1.
     */
    public short selection;
    /**
     * Current step of the game flow, read by both draw and update. The values in use run from 0 to
     * 18.
     */
    public byte stage;
    /**
     * 0 for the first board, 1 for the second and 2 for the final round. Only advanceMode moves it
     * forward, and startGame puts it back to 0.
     */
    public byte roundMode;
    /**
     * 0 seats one player against the board, and any other value seats three. Buzz order, the busy
     * state and several result texts depend on it.
     */
    public byte humanMode;
    /**
     * When true, onEnter restores the game from the applet's current slot instead of starting a
     * new one. The save entry of the pause menu sets it.
     */
    public boolean awaitingAnswer;
    /**
     * Set together with awaitingAnswer when saving from the pause menu, so that the restore
     * reopens the pause box once.
     */
    public boolean answerWaiting;
    public byte difficulty;
    /**
     * Seat whose turn or answer is in progress. Score changes from answers go to
     * getPlayer(activePlayer).
     */
    public int activePlayer;
    /**
     * Last seat to answer right outside the final round. After a clue that nobody gets, play
     * returns to this seat.
     */
    public int lastPlayer;
    /**
     * Set when player 1 drops out with a score of zero or less. An out seat is not drawn, shows a
     * blank line in the wager table and is skipped in the final round.
     */
    public boolean player1Out;
    public boolean player2Out;
    /**
     * Points at stake on the open clue: the row value on a normal cell, or the wager on a special
     * cell or in the final round.
     */
    public int pendingAmount;
    public int selectedColumn;
    public int selectedRow;
    /**
     * Seven categories: 0 to 2 for the first board, 3 to 5 for the second and 6 for the final
     * round, as getCategoryIndex maps them.
     */
    public CategoryData[] categories;
    /**
     * Cells left on the current board, 15 at the start of each of the first two rounds. openCell
     * takes one off, and nextTurn closes the board at zero.
     */
    public short remainingTurns;
    /**
     * Category index of each special cell, matched with specialRows in isSpecialCell. startGame
     * stores entry 0 unshifted and adds 3 to entries 1 and 2.
     */
    public int[] specialCategories = new int[3];
    public int[] specialRows = new int[3];
    /**
     * Choices already given wrongly on the open clue. addAnswered fills it, wasAnswered and
     * getAnswered read it, and answeredCount goes back to 0 for each new clue.
     */
    public int[] answered = new int[3];
    public byte answeredCount;
    // Integrity values compared against SplashCanvas.keys before each method runs.
    public static int magicCode0 = 65016;
    public static int magicCode1 = 40331;
    public static int magicCode2 = 20227;
    public static int magicCode3 = 36839;
    public static int magicCode4 = 32276;
    public static int magicCode5 = 43832;
    public static int magicCode6 = 28659;
    public static int magicCode7 = 51609;

    /**
     * Returns players[index] without a range check, or null when the code check fails.
     */
    public final SpriteSet getPlayer(int index) {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return null;
        }
        return players[index];
    }

    public final boolean hasSelection() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return false;
        }
        return selection != -1;
    }

    /**
     * Builds the widgets and lookup tables only. Images and positions come later from initBoard
     * and applyStage.
     */
    public JeopardyBoardScreen() {
        choiceIndex = 1;
        transitionStep = -1;
        topPanel = new Sprite();
        headerPanel = new Sprite();
        boardPanel = new Sprite();
        statusBar = new PagedTextBox((byte) 2);
        clueBox = new PagedTextBox((byte) 0);
        hintBox = new PagedTextBox((byte) 0);
        answerHeader = new PagedTextBox((byte) 0);
        answerList = new PagedTextBox((byte) 1);
        wagerSlider = new PagedTextBox((byte) 1);
        cellGroup = new TileMap();
        cellHighlight = new TileMap();
        leftNameBox = new PagedTextBox((byte) 0);
        rightNameBox = new PagedTextBox((byte) 0);
        overlayGroup = new TileMap();
        footerPanel = new Sprite();
        pointsLeft = new PagedTextBox((byte) 0);
        pointsRight = new PagedTextBox((byte) 0);
        topLeftPanel = new Sprite();
        bottomLeftPanel = new Sprite();
        topRightPanel = new Sprite();
        bottomRightPanel = new Sprite();
        keySprites = new Animation[9];
        // For each start row, gives the next row to try after a row without a filled cell.
        // Following the chain from the start row visits the rows by distance: from row 2 it goes
        // 2, 1, 3, 0, 4, and from row 4 it goes 4, 3, 2, 1, 0, then reaches -1 and stops.
        rowSearchOrder = new byte[][] {
            {1, 2, 3, 4, -1},
            {2, 0, 3, 4, -1},
            {4, 3, 1, 0, -1},
            {-1, 0, 4, 2, 1},
            {-1, 0, 1, 2, 3}
        };
        pauseMenu = new PagedTextBox((byte) 1);
        pauseTitle = new PagedTextBox((byte) 0);
        topBarRect = new int[4];
        optionRect = new int[4];
        startRect = new int[4];
        homeRect = new int[4];
        currentRect = new int[4];
        boardRect = new int[4];
        leftRect = new int[4];
        rightRect = new int[4];
        overlayRect = new int[4];
        overlayTextRect = new int[4];
        selection = -1;
        // Seven empty CategoryData objects. getCategory hands them out, and currentCategory reads
        // clues, choices and answers from them.
        categories = new CategoryData[7];
        for (byte i = 0; i < 7; i++) {
            categories[i] = new CategoryData();
        }
    }

    /**
     * Lays out the widgets whose place depends only on the screen size: the OK button and keypad
     * in the bottom strip, the footer band, the intro panels and frames, and the score boxes. It
     * returns false only when the code check fails.
     */
    public final boolean initBoard() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return false;
        }
        statusBar.scrollStep = 1;
        Image buttonArt = imageTable.getImage(12);
        Image keypadArt = imageTable.getImage(13);
        okSprite = new Animation(buttonArt, 1);
        okSprite.setOffset((Layout.width - 176) / 2, Layout.height - 10);
        overlayGroup.addAnimation(okSprite);
        for (int i = 0; i < 9; i++) {
            // Maps sprite i to a keypad column. Even i count from the right (0 to 8, 2 to 7, 4 to
            // 6) and odd i from the left (1 to 0, 3 to 1), so sprite 8 lands on the middle column
            // 4. Columns are 19 pixels apart from x = 8, so sprite 0 sits at x 160.
            int columnIndex = i % 2 == 0 ? 8 - i / 2 : i / 2;
            keySprites[i] = new Animation(keypadArt, 1);
            keySprites[i].setOffset(8 + 19 * columnIndex, Layout.height - 10 + 2);
            overlayGroup.addAnimation(keySprites[i]);
        }
        // footerPanel spans the band just above the 10-pixel bottom strip. topBarRect has equal
        // second and fourth entries, which gives the horizontal rule that draw puts along the top
        // of that band when three seats are in play.
        footerPanel.setBounds(0, Layout.height - 10 - 14 + 1, Layout.width, 13);
        topBarRect[0] = 0;
        topBarRect[1] = Layout.height - 10 - 14;
        topBarRect[2] = Layout.width;
        topBarRect[3] = Layout.height - 10 - 14;
        statusBar.setBounds(7, 7, Layout.width - 14, 15);
        // leftRect is centred on screen. rightRect is the same box one screen width to the right,
        // off screen until the intro slides both to the left.
        leftRect[0] = (Layout.width - 165) / 2;
        leftRect[1] = 43;
        leftRect[2] = 165;
        leftRect[3] = Layout.height - 86;
        rightRect[0] = Layout.width + (Layout.width - 165) / 2;
        rightRect[1] = 43;
        rightRect[2] = 165;
        rightRect[3] = Layout.height - 86;
        topLeftPanel.setBounds(0, 0, Layout.width, 43);
        bottomLeftPanel.setBounds(0, Layout.height - 43, Layout.width, 43);
        topRightPanel.setBounds(Layout.width, 0, Layout.width, 43);
        bottomRightPanel.setBounds(Layout.width, Layout.height - 43, Layout.width, 43);
        topLeftPanel.setHorizontalCenter();
        topLeftPanel.setBottomAlign();
        bottomLeftPanel.setHorizontalCenter();
        bottomLeftPanel.setMirroredX();
        topRightPanel.setHorizontalCenter();
        topRightPanel.setBottomAlign();
        bottomRightPanel.setHorizontalCenter();
        bottomRightPanel.setMirroredX();
        // The name boxes sit 7 pixels inside their frames. Both use leftRect's top and height
        // because the two frames share them.
        leftNameBox.setBounds(leftRect[0] + 7, leftRect[1] + 7, leftRect[2] - 14, leftRect[3] - 14);
        rightNameBox.setBounds(rightRect[0] + 7, leftRect[1] + 7, rightRect[2] - 14, leftRect[3] - 14);
        // Both score boxes start at the same spot just above the bottom strip. placeLabels later
        // moves them apart for the single-player choice.
        pointsLeft.setBounds(3, Layout.height - 10 - 3 - 19, 70, 19);
        pointsRight.setBounds(3, Layout.height - 10 - 3 - 19, 70, 19);
        pointsRight.setVerticalFit();
        pointsRight.setHorizontalCenter();
        pointsRight.setFillColor(1655219);
        pointsRight.setBorderColor(16777215);
        pointsLeft.setVerticalFit();
        pointsLeft.setHorizontalCenter();
        pointsLeft.setFillColor(1655219);
        pointsLeft.setBorderColor(16777215);
        headerPanel.setHorizontalCenter();
        topPanel.setHorizontalCenter();
        boardPanel.setHorizontalCenter();
        boardPanel.setVerticalCenter();
        cellGroup.setHorizontalCenter();
        cellGroup.setVerticalFit();
        cellHighlight.setHorizontalCenter();
        cellHighlight.setVerticalFit();
        statusBar.setHorizontalCenter();
        statusBar.setVerticalCenter();
        statusBar.startScrollPass();
        clueBox.setHorizontalCenter();
        clueBox.setVerticalFit();
        hintBox.setHorizontalCenter();
        hintBox.setBottomAlign();
        answerList.setVisible();
        answerList.setVerticalCenter();
        answerList.numberedPages = true;
        wagerSlider.setHorizontalCenter();
        wagerSlider.setVerticalFit();
        answerHeader.setVisible();
        answerHeader.setVerticalCenter();
        leftNameBox.setHorizontalCenter();
        leftNameBox.setVerticalCenter();
        rightNameBox.setHorizontalCenter();
        rightNameBox.setVerticalCenter();
        pauseTitle.setHorizontalCenter();
        pauseTitle.setVerticalFit();
        pauseTitle.startScrollPass();
        pauseMenu.setHorizontalCenter();
        pauseMenu.setVerticalCenter();
        layoutSoftBar();
        return true;
    }

    /**
     * Runs applyStage for ids 0 to 10 in order; ids 0 and 10 fall to the default branch. If any id
     * fails, for example a restore with no current slot, onExit releases what was loaded and false
     * is returned before the soft labels are set.
     */
    public final boolean onEnter() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return false;
        }
        for (byte stageIndex = 0; stageIndex < 11; stageIndex++) {
            if (!applyStage(stageIndex)) {
                onExit();
                return false;
            }
        }
        setLeftLabel("Ok");
        setRightLabel("Back");
        return true;
    }

    private boolean applyStage(short stageId) {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return false;
        }
        switch (stageId) {
        case 1:
            // Cell art: buttonImageOn draws the clue tiles and buttonImageOff the highlight frame.
            // Both must be loaded before id 2 builds the tile maps from them.
            buttonImageOn = imageTable.getImage(10);
            buttonImageOff = imageTable.getImage(11);
            break;
        case 2:
            // Both maps use 3 columns by 5 rows, matching the 3 categories and 5 clue values on
            // each board.
            cellGroup.initTiles(3, 5, 2, 5, buttonImageOn);
            cellHighlight.initTiles(3, 5, 2, 1, buttonImageOff);
            break;
        case 3: {
            // The gradient panel starts 7 pixels above the bottom edge of the header image and
            // ends exactly at the top of the 10-pixel bottom strip.
            int headerHeight = imageTable.getImage(8).getHeight();
            int panelHeight = Layout.height - headerHeight - 10 + 7;
            topPanel.setBounds(0, headerHeight - 7, Layout.width, panelHeight);
            break;
        }
        case 4:
            // The board panel is 158 by 104 and centred. cellGroup is inset 9 pixels from the left
            // and 4 from the top, while cellHighlight covers the whole panel. setupRoundBoard
            // later moves boardPanel per round, but boardRect keeps this copy as the zoom target.
            boardPanel.setBounds((Layout.width - 158) / 2, 28, 158, 104);
            cellGroup.setBounds((Layout.width - 158) / 2 + 9, 32, 140, 96);
            cellHighlight.setBounds((Layout.width - 158) / 2, 28, 158, 104);
            homeRect[0] = 0;
            homeRect[1] = 0;
            homeRect[2] = Layout.width;
            homeRect[3] = Layout.height - 10;
            boardRect[0] = boardPanel.bounds[0];
            boardRect[1] = boardPanel.bounds[1];
            boardRect[2] = boardPanel.bounds[2];
            boardRect[3] = boardPanel.bounds[3];
            layoutLabelBounds();
            // The text boxes fill the area above the bottom strip inside Layout.margin. answerList
            // starts 16 pixels lower, under answerHeader.
            hintBox.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, Layout.height - 10 - 2 * Layout.margin);
            answerHeader.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, 16);
            answerList.setBounds(Layout.margin, Layout.margin + 16, Layout.width - 2 * Layout.margin, Layout.height - 10 - 2 * Layout.margin - 16);
            wagerSlider.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, Layout.height - 10 - 2 * Layout.margin);
            // Both y entries of optionRect equal margin + 16, the border between answerHeader and
            // answerList, so draw puts a rule there in stage 9.
            optionRect[0] = Layout.margin;
            optionRect[1] = (Layout.margin + 16 + Layout.margin + 16) / 2;
            optionRect[2] = Layout.margin + Layout.width - 2 * Layout.margin;
            optionRect[3] = (Layout.margin + 16 + Layout.margin + 16) / 2;
            break;
        case 5:
            topPanel.setGradient(4673882, 13095901, 4673882, true);
            break;
        case 6:
            headerPanel.loadImage(imageTable, 8);
            break;
        case 7:
            footerPanel.setGradient(13228777, 16777215, 13228777, false);
            break;
        case 8:
            // The screen starts with no zoom and with currentRect on the full screen.
            resetView();
            break;
        case 9:
            // Restore path: the saved slot copies its state into this screen, and answerWaiting
            // then reopens the pause box. With no slot, the whole enter fails.
            if (awaitingAnswer) {
                if (JeopardyApplet.instance.getCurrentSlot() != null) {
                    JeopardyApplet.instance.getCurrentSlot().copyTo(this);
                    if (answerWaiting) {
                        answerWaiting = false;
                        showOverlay();
                    }
                    break;
                }
                return false;
            }
            // New-game path: load the categories, seat the players with their built scores,
            // prepare the first board, hide the keypad and reset the reveal and timers.
            JeopardyApplet.instance.loadCategories();
            playCounted = false;
            setupPlayers(null, null, null);
            setupRoundBoard();
            hideKeypad();
            resetTimer();
            revealIndex = 0;
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Drops the seats and their shared answerGroup. setupPlayers and onExit call it before
     * replacing or releasing them.
     */
    private void clearPlayers() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        answerGroup = null;
        players = null;
    }

    /**
     * Null seats pick player 0's slot plus random CPU seats. Null scores or health keep what
     * buildPlayer set up. Any old players are dropped first.
     */
    public final void setupPlayers(int[] seats, int[] scores, int[] health) {
        if (magicCode7 != SplashCanvas.keys[7]) {
            return;
        }
        clearPlayers();
        answerGroup = new TileMap();
        int secondSeat = 0;
        int[] selectedSeats = new int[3];
        // The number of seats follows humanMode. A passed seats array needs at least playerCount
        // entries.
        playerCount = humanMode == 0 ? 1 : 3;
        if (seats != null) {
            for (byte i = 0; i < playerCount; i++) {
                selectedSeats[i] = seats[i];
            }
        } else {
            // Player 0 takes the applet's current slot. The other seats are drawn at random from
            // the applet's variantCount choices.
            selectedSeats[0] = JeopardyApplet.instance.currentSlot;
            if (playerCount >= 2) {
                // The first draw uses variantCount. Each redraw after a clash with seat 1 uses
                // variantCount again.
                secondSeat = gameState.nextRandom(JeopardyApplet.instance.variantCount);
                selectedSeats[1] = secondSeat;
            }
            if (playerCount >= 3) {
                GameMidlet state = gameState;
                byte count = JeopardyApplet.instance.variantCount;
                int thirdSeat;
                // Draw again until the third seat differs from the second one.
                while ((thirdSeat = state.nextRandom(count)) == secondSeat) {
                    state = gameState;
                    count = JeopardyApplet.instance.variantCount;
                }
                selectedSeats[2] = thirdSeat;
            }
        }
        players = new SpriteSet[playerCount];
        // All score rows share one y just above the bottom, shifted by the applet's formatVersion.
        int rowY = Layout.height - 10 + 12 - JeopardyApplet.instance.formatVersion;
        for (byte i = 0; i < playerCount; i++) {
            // Seats are spaced a third of the width apart around the centre. For width 176 the x
            // values are 30, 88 and 146, and a lone player takes the left one.
            int x = Layout.width / 2 + (i * 2 - 3 + 1) * (Layout.width / 3) / 2;
            players[i] = JeopardyApplet.instance.buildPlayer(i, selectedSeats[i], difficulty, answerGroup, x, rowY);
        }
        // Restored scores replace the built ones. A negative score also puts that seat into state
        // 3.
        if (scores != null) {
            for (byte i = 0; i < playerCount; i++) {
                getPlayer(i).score = scores[i];
                if (scores[i] < 0) {
                    getPlayer(i).setState((byte) 3, (byte) 1);
                }
            }
        }
        if (health != null) {
            // Health is copied from index 1, so health[0] is ignored and player 0's owner is not
            // touched.
            for (byte i = 1; i < playerCount; i++) {
                getPlayer(i).owner.health = health[i];
            }
        }
    }

    /**
     * Closes the pause box, drops the seats and releases all loaded images, so the next entry
     * builds everything again.
     */
    public final void onExit() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        hideOverlay();
        clearPlayers();
        buttonImageOn = null;
        buttonImageOff = null;
        backgroundImage = null;
        topPanel.clearImage();
        headerPanel.clearImage();
        footerPanel.clearImage();
        boardPanel.clearImage();
    }

    /**
     * Silences any sound left from the previous screen and starts the update timer with 100.
     */
    public final void onStart() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        JeopardyApplet.instance.sound.stop();
        startTimer(100);
    }

    /**
     * Stops sound, hands the screen back through GameCanvas.releaseScreen and stops the timer.
     */
    public final void onLeave() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        JeopardyApplet.instance.sound.stop();
        GameCanvas.releaseScreen(this);
        stopTimer();
    }

    /**
     * Paints in layers: background and header, the stage's board or intro, the score area, the
     * bottom strip, the stage's text, the single-player choice boxes, and finally the pause box so
     * that it covers everything.
     */
    public final void draw() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        // The intro (stage 2) paints its own black screen and panels, so the gradient and header
        // are skipped there.
        if (stage != 2) {
            topPanel.render();
            headerPanel.render();
        }
        switch (stage) {
        case 0:
        case 5:
            boardPanel.render();
            break;
        case 1:
            boardPanel.render();
            cellHighlight.render();
            cellGroup.render();
            break;
        case 2:
            gameCanvas.fillScreen(0);
            // Both category frames are drawn even while the right one is off screen; only their x
            // changes during the slide.
            JeopardyApplet.instance.drawBorderedRect(leftRect, 1);
            JeopardyApplet.instance.drawBorderedRect(rightRect, 1);
            topLeftPanel.render();
            bottomLeftPanel.render();
            topRightPanel.render();
            bottomRightPanel.render();
            leftNameBox.render();
            rightNameBox.render();
            // The soft bar is drawn here only while the pause box is closed.
            if (!overlayShown) {
                drawSoftBar();
            }
            break;
        case 3:
            statusBar.render();
            cellHighlight.render();
            cellGroup.render();
            break;
        case 4:
        case 17:
            statusBar.render();
            cellHighlight.render();
            cellGroup.render();
            break;
        case 18:
            cellHighlight.render();
            cellGroup.render();
            break;
        default:
            break;
        }
        // Board-facing stages show the answer sprites and the score boxes of seats still in the
        // game. Player 0's box passes the test in every case.
        switch (stage) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 17:
        case 18:
            // The footer band and its rule appear only when humanMode is 1.
            if (humanMode == 1) {
                footerPanel.render();
                gameCanvas.drawLine(topBarRect, 13603967);
            }
            answerGroup.render();
            for (byte i = 0; i < playerCount; i++) {
                if (i == 0 || i == 1 && !player1Out || i == 2 && !player2Out) {
                    players[i].scoreBox.render();
                }
            }
            break;
        default:
            break;
        }
        // The bottom strip's OK button and keypad sprites are drawn in every stage except the
        // intro.
        if (stage != 2) {
            overlayGroup.render();
        }
        switch (stage) {
        case 4:
        case 17:
        case 18:
            // Zoom stages draw only the moving rectangle.
            showOverlayRects();
            break;
        case 6:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            // Text stages draw the rectangle first and then the text on top of it: clueBox for the
            // body and hintBox for the hint.
            showOverlayRects();
            clueBox.render();
            hintBox.render();
            break;
        case 7:
            showOverlayRects();
            wagerSlider.render();
            hintBox.render();
            break;
        case 9:
            showOverlayRects();
            answerHeader.render();
            answerList.render();
            // Rule between the answer header and the answer list.
            gameCanvas.drawLine(optionRect, 16777215);
            break;
        default:
            break;
        }
        // The answer and skip boxes appear only in stage 8, for a lone player on a normal cell.
        // update handles their keys under the same condition.
        if (stage == 8 && humanMode == 0 && !isSpecialCell()) {
            pointsLeft.render();
            pointsRight.render();
        }
        // The pause box is painted last so that it lies over the game picture.
        if (overlayShown) {
            JeopardyApplet.instance.drawBorderedRect(overlayRect, 0);
            gameCanvas.drawLine(overlayTextRect, 16777215);
            gameCanvas.drawRect(overlayRect, 0);
            pauseTitle.render();
            pauseMenu.render();
            if (overlayLayer != null) {
                overlayLayer.render();
            }
        }
    }

    /**
     * Runs once per timer tick in two phases. First it handles the input flags set since the last
     * tick; then, unless the pause box is open, it advances timers, countdowns, CPU turns and
     * animations. The local needsRepaint records whether the input changed anything, and
     * repaintNow marks a hand-over to another screen, after which the timed phase is skipped.
     */
    public final void update() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        boolean needsRepaint = true;
        boolean repaintNow = false;
        if (overlayShown) {
            // Flag 11 toggles sound while paused and swaps the two icons, so the one matching the
            // new state shows.
            if (isFlagSet(11)) {
                boolean overlayOffActive;
                if (JeopardyApplet.instance.sound.soundEnabled) {
                    soundOnIcon.hasImage = false;
                    overlayOffActive = true;
                } else {
                    soundOnIcon.hasImage = true;
                    overlayOffActive = false;
                }
                soundOffIcon.hasImage = overlayOffActive;
                JeopardyApplet.instance.toggleSound();
            } else if (isFlagSet(18) || isFlagSet(17)) {
                // pauseMenu page 0 resumes, 1 acts like flag 11, 2 saves the slot and opens
                // settings, and 3 quits to the menu.
                switch (pauseMenu.pageIndex) {
                // Page 0 closes the pause box, and play resumes where it stopped.
                case 0:
                    hideOverlay();
                    break;
                case 1: {
                    boolean overlayOffActive;
                    if (JeopardyApplet.instance.sound.soundEnabled) {
                        soundOnIcon.hasImage = false;
                        overlayOffActive = true;
                    } else {
                        soundOnIcon.hasImage = true;
                        overlayOffActive = false;
                    }
                    soundOffIcon.hasImage = overlayOffActive;
                    JeopardyApplet.instance.toggleSound();
                    break;
                }
                // Save: the state goes into the current slot, and the two flags make the next
                // onEnter restore it and reopen the pause box before the settings menu takes over.
                case 2:
                    JeopardyApplet.instance.saveGame();
                    JeopardyApplet.instance.getCurrentSlot().copyFrom(this);
                    awaitingAnswer = true;
                    answerWaiting = true;
                    JeopardyApplet.instance.showSettingsMenu(1);
                    repaintNow = true;
                    break;
                // Quit leaves the board screen.
                case 3:
                    JeopardyApplet.instance.leaveBoard();
                    repaintNow = true;
                    break;
                default:
                    break;
                }
            } else if (isFlagSet(19)) {
                // Flag 19 closes the pause box, the same flag that opens it outside the box.
                hideOverlay();
            } else if (isFlagSet(14)) {
                // Down and up step through the pause options.
                pauseMenu.nextPage();
            } else if (isFlagSet(13)) {
                pauseMenu.prevPage();
            } else {
                needsRepaint = false;
            }
        } else if (isFlagSet(11)) {
            // Outside the pause box flag 11 only toggles sound; nothing on the board changes, so
            // no repaint is asked for.
            JeopardyApplet.instance.toggleSound();
            needsRepaint = false;
        } else if (isFlagSet(19)) {
            showOverlay();
        } else {
            // Stage input. Flags 17 and 18 act the same way almost everywhere and are called
            // confirm here. A stage that ignores the flags that were set clears needsRepaint.
            switch (stage) {
            case 0:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    needsRepaint = false;
                    break;
                }
                // Confirm in stage 0 skips the rest of the idle wait.
                startNextRound();
                break;
            case 1:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    needsRepaint = false;
                    break;
                }
                // Confirm during the reveal fills every cell at once and goes straight to the
                // category intro.
                initCells();
                highlightSelection();
                startCategoryIntro();
                break;
            case 2:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    needsRepaint = false;
                    break;
                }
                // Confirm skips the rest of the category intro.
                beginRound();
                break;
            case 3:
                // Only player 0 moves the highlight with keys. On a CPU's turn the keys are
                // ignored, and that CPU's takeTurn picks a cell in the timed phase.
                if (activePlayer == 0) {
                    if (!isFlagSet(18) && !isFlagSet(17)) {
                        if (isFlagSet(13)) {
                            moveSelectionVertical(-1);
                        } else if (isFlagSet(14)) {
                            moveSelectionVertical(1);
                        } else if (isFlagSet(15)) {
                            moveSelectionHorizontal(-1);
                        } else if (isFlagSet(16)) {
                            moveSelectionHorizontal(1);
                        } else {
                            needsRepaint = false;
                        }
                        break;
                    }
                    // Confirm chooses the highlighted cell and starts the zoom from it.
                    selectCell();
                    break;
                }
                needsRepaint = false;
                break;
            case 4:
            case 17:
            case 18:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    needsRepaint = false;
                    break;
                }
                // Confirm cuts a zoom short. Stage 4 opens the clue at once, stage 17 opens the
                // special-cell announcement, and stage 18 starts the wager.
                if (stage == 4) {
                    resetView();
                    openCell();
                } else if (stage == 17) {
                    openCell();
                } else if (stage == 18) {
                    resetView();
                    beginSpecialWager();
                }
                break;
            case 5:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    needsRepaint = false;
                    break;
                }
                // Confirm on the special-cell announcement starts the zoom back out from the board
                // rectangle, the same step the idle wait takes by itself.
                stage = 18;
                transitionStep = 0;
                currentRect[0] = boardRect[0];
                currentRect[1] = boardRect[1];
                currentRect[2] = boardRect[2];
                currentRect[3] = boardRect[3];
                break;
            case 6:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                // Confirm ends the display of a CPU wager early and opens the clue with the same
                // steps the timer would take.
                stage = 8;
                resetPlayerStates();
                resetKeypad(false);
                answeredCount = 0;
                prepareTurn();
                break;
            case 7:
                if (isFlagSet(13)) {
                    // Up and down keep the page between wagerLine (typing the bet) and lastLine
                    // (the maximum).
                    if (wagerSlider.pageIndex > wagerLine) {
                        wagerSlider.prevPage();
                    }
                    break;
                }
                if (isFlagSet(14)) {
                    if (wagerSlider.pageIndex < lastLine) {
                        wagerSlider.nextPage();
                    }
                    break;
                }
                // Keys other than confirm, and confirm while on the bet line, go to
                // handleWagerInput, and commitWager runs only when it accepts the bet. If none of
                // the handled flags is set, the screen stays as it is.
                if (!isFlagSet(17) && !isFlagSet(18) || wagerSlider.pageIndex == wagerLine) {
                    if (!isFlagSet(17) && !isFlagSet(18) && !isFlagSet(1) && !isFlagSet(2) && !isFlagSet(3)
                            && !isFlagSet(4) && !isFlagSet(5) && !isFlagSet(6) && !isFlagSet(7)
                            && !isFlagSet(8) && !isFlagSet(9) && !isFlagSet(10) && !isFlagSet(15) && !isFlagSet(16)) {
                        needsRepaint = false;
                        break;
                    }
                    if (handleWagerInput()) {
                        commitWager();
                    }
                    break;
                }
                // Confirm on the line under the bet takes the minimum; on the last line it takes
                // the maximum.
                wager = wagerSlider.pageIndex == wagerLine + 1 ? minBet() : maxBet();
                commitWager();
                break;
            case 8:
                // Single player on a normal cell: flag 15 chooses pointsLeft (choiceIndex 0) and
                // flag 16 chooses pointsRight (choiceIndex 1), and the two fills swap. Confirm
                // with 1 answers the clue; confirm with 0 clears the buzz marks and moves to the
                // next turn with no score change.
                if (humanMode == 0 && !isSpecialCell() && (isFlagSet(17) || isFlagSet(18) || isFlagSet(15) || isFlagSet(16))) {
                    if (!isFlagSet(17) && !isFlagSet(18) || choiceIndex != 0) {
                        if (!isFlagSet(17) && !isFlagSet(18)) {
                            if (isFlagSet(15)) {
                                choiceIndex = 0;
                                pointsRight.setFillColor(110);
                                pointsLeft.setFillColor(2330835);
                            } else if (isFlagSet(16)) {
                                choiceIndex = 1;
                                pointsRight.setFillColor(2330835);
                                pointsLeft.setFillColor(110);
                            }
                            break;
                        }
                        layoutLabelBounds();
                        beginAnswer(0);
                        break;
                    }
                    layoutLabelBounds();
                    clearPlayersAnswered();
                    nextTurn();
                    hideKeypad();
                    break;
                }
                // In all other cases confirm buzzes player 0 in, unless a CPU owns this special
                // cell or player 0 has already buzzed (visible). Without a confirm, up and down
                // scroll the clue.
                if (!isFlagSet(18) && !isFlagSet(17) || isSpecialCell() && activePlayer != 0 || players[0].visible) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                beginAnswer(0);
                break;
            case 9:
                // Flag 15 goes back to the clue text (stage 11). Flags 2..5 pick answers 0..3
                // directly. Confirm picks the answer on the current answerList page, one answer per
                // page 0..3.
                if (isFlagSet(15)) {
                    stage = 11;
                    break;
                }
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        if (answerList.pageIndex > 0) {
                            answerList.prevPage();
                        } else {
                            needsRepaint = false;
                        }
                    } else if (isFlagSet(14)) {
                        if (answerList.pageIndex < 3) {
                            answerList.nextPage();
                        } else {
                            needsRepaint = false;
                        }
                    } else if (isFlagSet(2)) {
                        judgeAnswer(0);
                    } else if (isFlagSet(3)) {
                        judgeAnswer(1);
                    } else if (isFlagSet(4)) {
                        judgeAnswer(2);
                    } else if (isFlagSet(5)) {
                        judgeAnswer(3);
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                judgeAnswer(answerList.pageIndex);
                break;
            // While a CPU answers, keys only scroll the text.
            case 10:
                if (isFlagSet(13)) {
                    clueBox.scrollUp();
                } else if (isFlagSet(14)) {
                    clueBox.scrollDown();
                } else {
                    needsRepaint = false;
                }
                break;
            case 11:
                // Flag 16 or confirm opens the answer list again, except on a special cell that a
                // CPU owns.
                if (!isFlagSet(16) && !isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                if (isSpecialCell() && activePlayer != 0) {
                    break;
                }
                stage = 9;
                break;
            // Pause after a miss or a timeout with three players: confirm ends it early and lets
            // the remaining seats buzz.
            case 12:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                resumeClue();
                break;
            // Result of a clue: confirm moves on to the next turn.
            case 13:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                nextTurn();
                break;
            // Elimination message: confirm marks each CPU at zero or below as out and freezes it,
            // then advanceAfterAnswer moves on.
            case 14:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                for (byte i = 1; i < playerCount; i++) {
                    if (getPlayer(i).score <= 0) {
                        if (i == 1) {
                            player1Out = true;
                        } else if (i == 2) {
                            player2Out = true;
                        }
                        getPlayer(i).freeze();
                    }
                }
                advanceAfterAnswer();
                break;
            // CPU answers in the final round: after player 1, player 2 answers unless out, and
            // then the game result is shown.
            case 15:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                if (activePlayer == 1 && !player2Out) {
                    answerWithPlayer(2);
                    break;
                }
                clearPlayerBusy();
                showResult();
                break;
            // Game over: confirm leaves the board.
            case 16:
                if (!isFlagSet(18) && !isFlagSet(17)) {
                    if (isFlagSet(13)) {
                        clueBox.scrollUp();
                    } else if (isFlagSet(14)) {
                        clueBox.scrollDown();
                    } else {
                        needsRepaint = false;
                    }
                    break;
                }
                JeopardyApplet.instance.leaveBoard();
                break;
            default:
                break;
            }
        }
        // Flags are cleared every tick, so each key is handled only once.
        clearFlags();
        if (needsRepaint) {
            this.needsRepaint = true;
        }
        // Another screen has taken over, so the timed phase is skipped.
        if (repaintNow) {
            this.needsRepaint = true;
            return;
        }
        if (!overlayShown) {
            switch (stage) {
            case 0:
            case 5:
                // The post-increment sits inside the test, so idleTicks rises only when its
                // round's branch is tested. With the limit 20 on the first two boards, the branch
                // fires on the tick where the old value is 20, which is the 21st tick.
                if (roundMode != 2 && idleTicks++ >= 20 || roundMode == 2 && idleTicks++ >= 30) {
                    idleTicks = 0;
                    if (stage == 0) {
                        startNextRound();
                    } else {
                        stage = 18;
                        transitionStep = 0;
                        currentRect[0] = boardRect[0];
                        currentRect[1] = boardRect[1];
                        currentRect[2] = boardRect[2];
                        currentRect[3] = boardRect[3];
                    }
                    this.needsRepaint = true;
                }
                break;
            case 1:
                // One cell appears per tick. After the 15th, revealNext returns false, and the
                // pause that setTimer(15) started in startNextRound runs before the intro.
                if (!revealNext()) {
                    if (timeLimit <= 0 || stepCounter++ >= timeLimit) {
                        resetTimer();
                        highlightSelection();
                        startCategoryIntro();
                    }
                }
                this.needsRepaint = true;
                break;
            case 2:
                animFrame++;
                // Category intro. In the last category of a board (introCategory 2), or in the final
                // round, play starts after frame 15 without sliding.
                if ((introCategory == 2 || roundMode == 2) && animFrame > 15) {
                    beginRound();
                    this.needsRepaint = true;
                    break;
                }
                if (animFrame <= 25) {
                    if (animFrame > 15) {
                        // The panels move left by an eleventh of the width per frame. With width
                        // 176, frame 20 gives an offset of 176 * 5 / 11 = 80.
                        int offset = Layout.width * (animFrame - 15) / 11;
                        topLeftPanel.setBounds(0 - offset, 0, Layout.width, 43);
                        bottomLeftPanel.setBounds(0 - offset, Layout.height - 43, Layout.width, 43);
                        topRightPanel.setBounds(Layout.width - offset, 0, Layout.width, 43);
                        bottomRightPanel.setBounds(Layout.width - offset, Layout.height - 43, Layout.width, 43);
                        leftRect[0] = (Layout.width - 165) / 2 - offset;
                        rightRect[0] = Layout.width + (Layout.width - 165) / 2 - offset;
                        leftNameBox.setSize(leftRect[0] + 7, leftRect[1] + 7);
                        rightNameBox.setSize(rightRect[0] + 7, rightRect[1] + 7);
                        this.needsRepaint = true;
                    }
                    break;
                }
                // Next category: the panels snap back, and the left panel now carries the name the
                // right panel showed, so the slide seems to continue with the next pair.
                introCategory++;
                animFrame = 0;
                JeopardyApplet.instance.sound.play(3);
                topLeftPanel.setBounds(0, 0, Layout.width, 43);
                bottomLeftPanel.setBounds(0, Layout.height - 43, Layout.width, 43);
                topRightPanel.setBounds(Layout.width, 0, Layout.width, 43);
                bottomRightPanel.setBounds(Layout.width, Layout.height - 43, Layout.width, 43);
                leftRect[0] = (Layout.width - 165) / 2;
                rightRect[0] = Layout.width + (Layout.width - 165) / 2;
                leftNameBox.setSize(leftRect[0] + 7, leftRect[1] + 7);
                rightNameBox.setSize(rightRect[0] + 7, leftRect[1] + 7);
                // selectedColumn is borrowed so that categoryName() returns the name of category
                // introCategory, and then introCategory + 1. It must be restored afterwards, because the
                // board selection depends on it.
                int savedColumn = selectedColumn;
                selectedColumn = introCategory;
                leftNameBox.setData(categoryName());
                rightNameBox.clear();
                if (introCategory < 2) {
                    selectedColumn = introCategory + 1;
                    rightNameBox.setData(categoryName());
                }
                selectedColumn = savedColumn;
                this.needsRepaint = true;
                break;
            case 4:
            case 17:
            case 18:
                animateTransition();
                this.needsRepaint = true;
                break;
            case 6:
                // A CPU's wager is shown for timeLimit steps (20, set by beginSpecialWager), and
                // then the clue opens.
                if (stepCounter++ >= timeLimit) {
                    stage = 8;
                    resetPlayerStates();
                    resetKeypad(false);
                    answeredCount = 0;
                    prepareTurn();
                    this.needsRepaint = true;
                }
                break;
            case 8:
                // The first part of stage 8 is a reading pause whose length setReadingTimer took
                // from the text's line count.
                if (timeLimit > 0) {
                    if (stepCounter >= timeLimit) {
                        resetTimer();
                        break;
                    }
                    stepCounter++;
                    break;
                }
                // Buzz window: on every 17th tick two more keypad sprites disappear, bringing the
                // count to 2, 4, 6, 8 and then 9; the step after that closes the window.
                if (tickCounter++ >= 16) {
                    tickCounter = 0;
                    if (revealCountA >= 9) {
                        clearPlayersAnswered();
                        layoutLabelBounds();
                        // Special cell: its owner must answer now. Otherwise nobody buzzed: a lone
                        // player moves on to the next turn, and with three seats the right answer
                        // is shown (code 0) and play returns to lastPlayer.
                        if (isSpecialCell()) {
                            beginAnswer(activePlayer);
                        } else {
                            JeopardyApplet.instance.sound.play(9);
                            if (humanMode == 0) {
                                nextTurn();
                            } else {
                                stage = 13;
                                updateLabels(0, 0);
                                activePlayer = lastPlayer;
                            }
                            hideKeypad();
                        }
                    } else {
                        advanceKeypad(false);
                    }
                    this.needsRepaint = true;
                }
                break;
            case 9:
            case 10:
            case 11: {
                boolean timeExpired = false;
                // Answer countdown, tested before the increment. With limit 16 a step fires every
                // 17th tick, and with 50 every 51st tick.
                if (roundMode == 2 ? waitTicks >= 50 : waitTicks >= 16) {
                    timeExpired = true;
                }
                waitTicks++;
                if (timeExpired) {
                    waitTicks = 0;
                    // The answer timer ran out. judgeAnswer(-1) charges pendingAmount to the
                    // active player.
                    if (revealCountB >= 9) {
                        judgeAnswer(-1);
                    } else {
                        advanceKeypad(true);
                    }
                    this.needsRepaint = true;
                }
                break;
            }
            case 12:
                if (stepCounter++ >= timeLimit) {
                    resetTimer();
                    resumeClue();
                    this.needsRepaint = true;
                }
                break;
            default:
                break;
            }
            // CPUs act during selection, buzzing and answering. A true result from takeTurn asks
            // for a repaint.
            if ((stage == 3 || stage == 8 || stage == 9 || stage == 10 || stage == 11 || stage == 12) && players != null) {
                for (byte i = 0; i < playerCount; i++) {
                    if (i > 0 && players[i].owner.takeTurn(this)) {
                        this.needsRepaint = true;
                    }
                }
            }
            // Each text box advances its own scrolling, and any box that moved asks for a repaint.
            if (clueBox.tick()) {
                this.needsRepaint = true;
            }
            if (answerList.tick()) {
                this.needsRepaint = true;
            }
            if (pauseMenu.tick()) {
                this.needsRepaint = true;
            }
            // Seat and answer sprite animations run only while the board is on view, not during
            // clue, wager or result stages.
            switch (stage) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                break;
            default:
                if (players != null) {
                    for (byte i = 0; i < playerCount; i++) {
                        if (players[i].updateGroups()) {
                            this.needsRepaint = true;
                        }
                    }
                }
                if (answerGroup != null && answerGroup.advanceAnimations()) {
                    this.needsRepaint = true;
                }
                break;
            }
            // The status bar's scrolling advances only in the stages that show it.
            switch (stage) {
            case 1:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
                if (statusBar.tick()) {
                    this.needsRepaint = true;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Loads the board art for the round (image 4, 5 or 6, each with its own top), resets the
     * selection to column 0 row 0 and empties every cell, so the next reveal fills them one by
     * one.
     */
    private void setupRoundBoard() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        switch (roundMode) {
        case 0:
            boardPanel.loadImage(imageTable, 4);
            boardPanel.setBounds((Layout.width - 158) / 2, 17, 158, 104);
            break;
        case 1:
            boardPanel.loadImage(imageTable, 5);
            boardPanel.setBounds((Layout.width - 158) / 2, 26, 158, 104);
            break;
        case 2:
            boardPanel.loadImage(imageTable, 6);
            boardPanel.setBounds((Layout.width - 158) / 2, 28, 158, 104);
            break;
        default:
            break;
        }
        idleTicks = 0;
        selectedColumn = 0;
        selectedRow = 0;
        statusBar.setData(categoryName());
        clearCells();
    }

    /**
     * Fills the next cell in the reveal order and returns true, or returns false once all 15 are
     * done. markCell's result is ignored, so in the final round the index still advances.
     */
    private boolean revealNext() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return false;
        }
        if (revealIndex >= 15) {
            return false;
        }
        markCell(columnOf[revealIndex], rowOf[revealIndex]);
        revealIndex++;
        return true;
    }

    /**
     * Sets one cell's clue tile to offset + 2 * row, where offset is 0 on the first board and 1 on
     * the second, so each round and row has its own tile; row 3 on the second board gets tile 7.
     * In the final round nothing changes and false is returned.
     */
    public final boolean markCell(byte column, byte row) {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return false;
        }
        int offset = 0;
        switch (roundMode) {
        case 0:
            offset = 0;
            break;
        case 1:
            offset = 1;
            break;
        case 2:
            return false;
        default:
            break;
        }
        cellGroup.setCell(column, row, offset + 2 * row);
        cellHighlight.setCell(column, row, 0);
        return true;
    }

    /**
     * Uses the same tile mapping as markCell for all 15 cells at once and resets every highlight
     * to 0. The offset climbs by 2 per row.
     */
    private void initCells() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        int offset = 0;
        switch (roundMode) {
        case 0:
            offset = 0;
            break;
        case 1:
            offset = 1;
            break;
        case 2:
            return;
        default:
            break;
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                cellGroup.setCell(col, row, offset);
                cellHighlight.setCell(col, row, 0);
            }
            offset += 2;
        }
    }

    /**
     * Tile -1 marks a used or empty cell. moveSelectionVertical, moveSelectionHorizontal and
     * nextTurn all skip cells that hold it.
     */
    public final void clearCells() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                cellGroup.setCell(col, row, -1);
                cellHighlight.setCell(col, row, -1);
            }
        }
    }

    /**
     * Highlight tile 1 marks the selected cell; the other cells hold 0.
     */
    private void highlightSelection() {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return;
        }
        cellHighlight.setCell(selectedColumn, selectedRow, 1);
    }

    /**
     * Switches to the intro (stage 2). It puts the score boxes back, swaps the board art for the
     * intro background and fills in the first two category names. The left panels start on screen
     * and the right ones one screen width off.
     */
    public final void startCategoryIntro() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        stage = 2;
        pointsRight.clear();
        pointsLeft.setSize(3, Layout.height - 10 - 3 - 19);
        pointsRight.setSize(3, Layout.height - 10 - 3 - 19);
        pointsRight.setTextById(5);
        pointsRight.setFillColor(1655219);
        setTimer(5);
        setRightLabel("PAUSE");
        // -1 leaves neither single-player box chosen until placeLabels sets it to 1.
        choiceIndex = -1;
        animFrame = 0;
        introCategory = 0;
        JeopardyApplet.instance.sound.play(3);
        leftRect[0] = (Layout.width - 165) / 2;
        rightRect[0] = Layout.width + (Layout.width - 165) / 2;
        leftNameBox.setSize(leftRect[0] + 7, leftRect[1] + 7);
        rightNameBox.setSize(rightRect[0] + 7, rightRect[1] + 7);
        topLeftPanel.setBounds(0, 0, Layout.width, 43);
        bottomLeftPanel.setBounds(0, Layout.height - 43, Layout.width, 43);
        topRightPanel.setBounds(Layout.width, 0, Layout.width, 43);
        bottomRightPanel.setBounds(Layout.width, Layout.height - 43, Layout.width, 43);
        topPanel.clearImage();
        headerPanel.clearImage();
        boardPanel.clearImage();
        backgroundImage = imageTable.getImage(9);
        topLeftPanel.setImage(backgroundImage);
        bottomLeftPanel.setImage(backgroundImage);
        topRightPanel.setImage(backgroundImage);
        bottomRightPanel.setImage(backgroundImage);
        // selectedColumn is borrowed to read the names of categories introCategory and introCategory +
        // 1, then restored.
        int savedColumn = selectedColumn;
        selectedColumn = introCategory;
        leftNameBox.clear();
        leftNameBox.setData(categoryName());
        rightNameBox.clear();
        if (introCategory < 2) {
            selectedColumn = introCategory + 1;
            rightNameBox.setData(categoryName());
        }
        selectedColumn = savedColumn;
    }

    /**
     * Shows the keypad as it was at the given count: sprites below the count are hidden, the rest
     * are shown. resumeClue uses this to resume the clue countdown where it stopped.
     */
    public final void restoreKeypad(boolean alternate) {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        byte limit = alternate ? revealCountB : revealCountA;
        for (byte i = 0; i < limit; i++) {
            keySprites[i].hasImage = false;
        }
        for (byte i = limit; i < 9; i++) {
            keySprites[i].hasImage = true;
        }
    }

    /**
     * Shows all nine keypad sprites and zeroes one countdown: the answer countdown (waitTicks,
     * revealCountB) when alternate is true, otherwise the buzz countdown (tickCounter,
     * revealCountA).
     */
    private void resetKeypad(boolean alternate) {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        for (byte i = 0; i < 9; i++) {
            keySprites[i].hasImage = true;
        }
        if (alternate) {
            waitTicks = 0;
            revealCountB = 0;
            return;
        }
        tickCounter = 0;
        revealCountA = 0;
    }

    public final void hideKeypad() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        for (byte i = 0; i < 9; i++) {
            keySprites[i].hasImage = false;
        }
    }

    /**
     * Hides up to two more sprites from the chosen count and stops at 9; at count 8 only sprite 8
     * goes and the count becomes 9. limit is a local copy, so the field is raised separately.
     */
    private void advanceKeypad(boolean alternate) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        byte limit = alternate ? revealCountB : revealCountA;
        for (byte i = 0; i < 2; i++) {
            if (limit < 9) {
                keySprites[limit++].hasImage = false;
                if (alternate) {
                    revealCountB++;
                } else {
                    revealCountA++;
                }
            }
        }
    }

    /**
     * Page correctAnswer() of the answer options, that is, the right answer's text.
     */
    private byte[] correctAnswerText() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return null;
        }
        return PagedTextBox.extractPage(answerOptions(), correctAnswer());
    }

    private byte[] answerText(int i) {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return null;
        }
        return PagedTextBox.extractPage(answerOptions(), i);
    }

    /**
     * Largest allowed bet: the active seat's score, raised to 1000 outside the final round and
     * never below 0. A score of 600 on the second board gives 1000, -200 in the final gives 0, and
     * 5000 gives 5000.
     */
    private int maxBet() {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return 0;
        }
        int limit = players[activePlayer].score;
        if (limit < 1000 && roundMode != 2) {
            limit = 1000;
        }
        if (limit < 0) {
            limit = 0;
        }
        return limit;
    }

    /**
     * Smallest allowed bet: 5 on the first two boards, 0 in the final round.
     */
    private int minBet() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return 0;
        }
        return roundMode == 2 ? 0 : 5;
    }

    /**
     * Starts the bet at the minimum with the slider on the bet line. wagerStarted makes the first
     * digit replace the minimum.
     */
    public final void startWager() {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return;
        }
        wager = minBet();
        wagerStarted = true;
        layoutWagerBar();
        wagerSlider.gotoPage(wagerLine);
    }

    /**
     * Applies one key to wager and redraws the wager page. It returns true only when confirm is
     * pressed while the bet is already at or above the minimum.
     */
    private boolean handleWagerInput() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return false;
        }
        boolean result = false;
        int max = maxBet();
        int min = minBet();
        int digit = -1;
        if (!isFlagSet(17) && !isFlagSet(18)) {
            // Keys 1 to 10 are the digits 0 to 9.
            if (isFlagSet(1)) {
                digit = 0;
            } else if (isFlagSet(2)) {
                digit = 1;
            } else if (isFlagSet(3)) {
                digit = 2;
            } else if (isFlagSet(4)) {
                digit = 3;
            } else if (isFlagSet(5)) {
                digit = 4;
            } else if (isFlagSet(6)) {
                digit = 5;
            } else if (isFlagSet(7)) {
                digit = 6;
            } else if (isFlagSet(8)) {
                digit = 7;
            } else if (isFlagSet(9)) {
                digit = 8;
            } else if (isFlagSet(10)) {
                digit = 9;
            } else if (isFlagSet(16)) {
                // Up to the next hundred: 250 becomes 300, and 300 becomes 400.
                wager += 100;
                wager -= wager % 100;
            } else if (isFlagSet(15)) {
                // Drops the last digit, so 345 becomes 34. A result below the minimum snaps back
                // to it and the next digit starts fresh; for example 4 becomes 5 on a normal
                // board.
                wager /= 10;
                if (wager < min) {
                    wager = min;
                    wagerStarted = true;
                }
            }
        } else if (wager < min) {
            wager = min;
        } else {
            result = true;
        }
        if (digit != -1) {
            // Example: after startWager shows 5, typing 7 and then 2 gives 7 and then 72.
            if (wagerStarted) {
                wager = 0;
                wagerStarted = false;
            }
            wager *= 10;
            wager += digit;
        }
        // A negative result, which repeated multiplying by 10 can produce once the int range is
        // passed, is reset to the minimum.
        if (wager < 0) {
            wager = min;
            wagerStarted = true;
        }
        // The bet is then clamped to maxBet. With a limit of 1000, typing 1, 2, 3 and 4 gives 1,
        // 12, 123 and then 1000.
        if (wager > max) {
            wager = max;
        }
        layoutWagerBar();
        return result;
    }

    /**
     * Opens the selected cell: clears its tile so that it cannot be chosen again, counts one turn
     * off the board and rebuilds the answer header. A special cell goes to the announcement (stage
     * 5) with the special board art; a normal cell opens the clue (stage 8) with a reading pause
     * and sets the stake.
     */
    private void openCell() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        clearPlayerBusy();
        cellGroup.setCell(selectedColumn, selectedRow, -1);
        cellHighlight.setCell(selectedColumn, selectedRow, 0);
        if (humanMode == 1) {
            // With humanMode 1, each CPU's counters start over for the new clue.
            resetCpuCounters();
        }
        if (isSpecialCell()) {
            stage = 5;
            JeopardyApplet.instance.sound.play(2);
            idleTicks = 0;
            boardPanel.loadImage(imageTable, 7);
            boardPanel.setBounds((Layout.width - 158) / 2, 27, 158, 104);
            setPlayerBusy();
        } else {
            stage = 8;
            resetPlayerStates();
            if (humanMode == 0) {
                placeLabels();
                layoutPoints();
            }
            answeredCount = 0;
            prepareTurn();
            // The reading pause lasts one step for every three lines of text.
            setReadingTimer(clueBox.lineCount + hintBox.lineCount);
            // Stake by row: row 2 on the first board is 3 * 200 = 600, and row 4 on the second is
            // 5 * 400 = 2000.
            if (roundMode == 0) {
                pendingAmount = (selectedRow + 1) * 200;
            } else if (roundMode == 1) {
                pendingAmount = (selectedRow + 1) * 400;
            }
            resetKeypad(false);
        }
        refreshLabels();
        remainingTurns--;
    }

    /**
     * delta -1 moves up and +1 down. Passing the top or bottom continues from the far end of the
     * previous or next column; if no filled cell turns up before the board edge, the selection
     * stays where it is.
     */
    private void moveSelectionVertical(int delta) {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        int column = selectedColumn;
        int row = selectedRow;
        int startColumn = column;
        // Walk through the rows, wrapping into the next column, until a filled cell or the board edge.
        while (true) {
            row += delta;
            if (row < 4 && row >= 0 && cellGroup.getCell(column, row) == -1) {
                continue;
            }
            if (row >= 5 || row < 0) {
                column += delta;
                row = delta == -1 ? 4 : 0;
            }
            if (column >= 3 || column < 0 || cellGroup.getCell(column, row) != -1) {
                break;
            }
        }
        if (column < 3 && column >= 0 && row < 5 && row >= 0 && cellGroup.getCell(column, row) != -1) {
            cellHighlight.setCell(selectedColumn, selectedRow, 0);
            selectedColumn = column;
            selectedRow = row;
            cellHighlight.setCell(selectedColumn, selectedRow, 1);
            // The status bar names the category again only when the column changed.
            if (startColumn != column) {
                statusBar.setData(categoryName());
            }
        }
    }

    /**
     * Moves left (delta -1) or right (+1) within the current row first, then tries the other rows
     * along the rowSearchOrder chain until a filled cell is found. After a move the status bar
     * always shows the new category.
     */
    private void moveSelectionHorizontal(int delta) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        int column = selectedColumn;
        int row = selectedRow;
        // neighbors is fixed to the starting row's chain, and each step indexes it by the row just
        // tried. See rowSearchOrder.
        byte[] neighbors = rowSearchOrder[row];
        // Try the current row first, then the neighbouring rows listed in the table.
        while (row != -1) {
            while ((column += delta) < 2 && column >= 0 && cellGroup.getCell(column, row) == -1) {
            }
            if (column < 3 && column >= 0 && cellGroup.getCell(column, row) != -1) {
                cellHighlight.setCell(selectedColumn, selectedRow, 0);
                selectedColumn = column;
                selectedRow = row;
                cellHighlight.setCell(selectedColumn, selectedRow, 1);
                statusBar.setData(categoryName());
                return;
            }
            row = neighbors[row];
            column = selectedColumn;
        }
    }

    /**
     * Lets a seat answer. visible marks that the seat has buzzed on this clue, which
     * allPlayersAnswered reads; player 0 gets the answer list (stage 9) and a CPU gets a waiting
     * hint (stage 10). The answer countdown starts again from full.
     */
    public final void beginAnswer(int player) {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        activePlayer = player;
        setPlayerBusy();
        JeopardyApplet.instance.sound.play(1);
        players[player].visible = true;
        if (player == 0) {
            stage = 9;
        } else {
            stage = 10;
            updateLabels(3, 0);
        }
        resetKeypad(true);
    }

    /**
     * choice is the chosen answer 0..3, or -1 on timeout. Correct adds pendingAmount to the active
     * player's score; a wrong answer or a timeout subtracts it.
     */
    public final void judgeAnswer(int choice) {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        clearPlayerBusy();
        // A timeout costs the stake.
        if (choice == -1) {
            getPlayer(activePlayer).move(-pendingAmount);
            // Three seats on a normal board: a pause (stage 12) follows, after which the other
            // seats may still buzz.
            if (humanMode != 0 && !isSpecialCell() && roundMode != 2) {
                stage = 12;
                JeopardyApplet.instance.sound.play(9);
                updateLabels(7, 0);
                setReadingTimer(clueBox.lineCount + hintBox.lineCount);
                needsRepaint = true;
                hideKeypad();
                return;
            }
            // Otherwise the clue ends with the right answer shown: code 5 for a lone player, 6 for
            // three seats.
            stage = 13;
            JeopardyApplet.instance.sound.play(9);
            updateLabels(humanMode == 0 ? 5 : 6, 0);
            needsRepaint = true;
            clearPlayersAnswered();
            hideKeypad();
            return;
        }
        // Right answer: the buzz marks clear, the stake is added, and outside the final round this
        // seat picks the next cell.
        if (choice == correctAnswer()) {
            clearPlayersAnswered();
            stage = 13;
            if (roundMode == 2) {
                JeopardyApplet.instance.sound.stop();
            }
            updateLabels(humanMode == 1 ? 10 : 8, choice);
            getPlayer(activePlayer).move(pendingAmount);
            if (roundMode != 2) {
                lastPlayer = activePlayer;
            }
            needsRepaint = true;
            hideKeypad();
            return;
        }
        if (roundMode == 2) {
            JeopardyApplet.instance.sound.stop();
        }
        // Wrong answer with three seats on a normal board: the choice goes into answered, the
        // stake is taken, and the others may buzz after the pause.
        if (humanMode != 0 && !isSpecialCell() && roundMode != 2) {
            stage = 12;
            JeopardyApplet.instance.sound.play(5);
            updateLabels(12, choice);
            setReadingTimer(clueBox.lineCount + hintBox.lineCount);
            addAnswered(choice);
            getPlayer(activePlayer).move(-pendingAmount);
            needsRepaint = true;
            hideKeypad();
            return;
        }
        // Wrong answer in any other case: the clue ends with the right answer shown, code 11 for a
        // lone player and 9 for three seats.
        clearPlayersAnswered();
        stage = 13;
        JeopardyApplet.instance.sound.play(5);
        updateLabels(humanMode == 0 ? 11 : 9, choice);
        getPlayer(activePlayer).move(-pendingAmount);
        needsRepaint = true;
        hideKeypad();
    }

    /**
     * Clears every seat's buzz mark.
     */
    private void clearPlayersAnswered() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        for (byte i = 0; i < playerCount; i++) {
            players[i].visible = false;
        }
    }

    /**
     * Ends the game. scoreTier comes from player 0's score. previousTier keeps the previous value of
     * getCurrentMode(), which is read before setCurrentMode(scoreTier) overwrites it at the end,
     * so the result text can show both.
     */
    private void showResult() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        stage = 16;
        JeopardyApplet.instance.sound.play(7);
        int playerScore = getPlayer(0).score;
        scoreTier = scoreLevel(playerScore);
        previousTier = JeopardyApplet.instance.getCurrentMode();
        int labelId;
        // Result text: 13 when the game ends on the second board, 14 when player 0's score is zero
        // or less, 15 or 16 when player 0 has the top score (ties go to player 0, since only a
        // higher score replaces the best), and 17 when a CPU scored more.
        if (roundMode == 1) {
            labelId = 13;
        } else if (playerScore > 0) {
            byte bestIndex = 0;
            int bestValue = playerScore;
            for (byte i = 1; i < playerCount; i++) {
                if (getPlayer(i).score > bestValue) {
                    bestIndex = i;
                    bestValue = getPlayer(i).score;
                }
            }
            if (bestIndex == 0) {
                // The stored status only ever rises.
                if (scoreTier > JeopardyApplet.instance.getCurrentStatus()) {
                    JeopardyApplet.instance.setCurrentStatus(scoreTier);
                }
                labelId = humanMode == 0 ? 15 : 16;
            } else {
                labelId = 17;
            }
        } else {
            labelId = 14;
        }
        updateLabels(labelId, 0);
        JeopardyApplet.instance.setCurrentMode(scoreTier);
    }

    /**
     * Moves on after a board ends or after an elimination message. On the second board, a score of
     * zero or less for player 0 ends the game; with three seats and both CPUs still in, any CPU at
     * zero or less gets a message (stage 14) first. Otherwise the next round's board is set up and
     * stage 0 waits.
     */
    private void advanceAfterAnswer() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        clearPlayerBusy();
        if (roundMode == 1 && players[0].score <= 0) {
            JeopardyApplet.instance.sound.play(4);
            showResult();
            return;
        }
        // This check runs only while both CPUs are still in; once one is out the message step is
        // skipped.
        if (roundMode == 1 && playerCount > 1 && !player1Out && !player2Out) {
            boolean newPlayer1Out = false;
            boolean newPlayer2Out = false;
            for (byte i = 1; i < playerCount; i++) {
                if (getPlayer(i).score <= 0) {
                    if (i == 1) {
                        newPlayer1Out = true;
                    } else if (i == 2) {
                        newPlayer2Out = true;
                    }
                }
            }
            if (!newPlayer1Out && !newPlayer2Out) {
                advanceMode();
                setupRoundBoard();
                stage = 0;
                return;
            }
            stage = 14;
            JeopardyApplet.instance.sound.play(4);
            // Message code: 18 when both CPUs drop out, 19 for player 1 alone, 20 for player 2
            // alone.
            if (newPlayer1Out && newPlayer2Out) {
                updateLabels(18, 0);
                return;
            }
            if (newPlayer1Out) {
                updateLabels(19, 0);
                return;
            }
            updateLabels(20, 0);
            return;
        }
        if (!player1Out && !player2Out) {
            JeopardyApplet.instance.sound.play(4);
        }
        advanceMode();
        setupRoundBoard();
        stage = 0;
    }

    /**
     * Rebuilds the answer header from pendingAmount and the clue title, loads the answer options
     * as pages of answerList and returns the list to its first page.
     */
    public final void refreshLabels() {
        if (magicCode7 != SplashCanvas.keys[7]) {
            return;
        }
        byte[] label = PagedTextBox.emptyBytes();
        label = PagedTextBox.appendText(label, 32);
        label = PagedTextBox.appendNumber(label, pendingAmount);
        label = PagedTextBox.appendText(label, 34);
        label = PagedTextBox.appendByte(label, 0);
        label = PagedTextBox.concat(label, clueTitle());
        label = PagedTextBox.appendText(label, 33);
        label = PagedTextBox.appendText(label, 36);
        answerHeader.setData(label);
        answerList.setData(answerOptions());
        answerList.gotoPage(0);
    }

    /**
     * A CPU's final-round turn: it bets through rollWager within minBet and maxBet, picks an
     * answer, and wins or loses the bet at once; stage 15 shows the outcome.
     */
    private void answerWithPlayer(int player) {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        stage = 15;
        activePlayer = player;
        setPlayerBusy();
        int result = getPlayer(player).owner.rollWager(maxBet(), minBet(), this);
        // wager is stored so that the result text can show the bet.
        wager = result;
        byte choice = getPlayer(player).owner.chooseAnswer(this);
        if (choice == correctAnswer()) {
            getPlayer(player).move(result);
            updateLabels(22, choice);
            return;
        }
        getPlayer(player).move(-result);
        updateLabels(21, choice);
    }

    /**
     * Centres a 120 x 150 pause box. pauseMenu fills it between the title line and the button at
     * the bottom: 108 wide and 119 minus the button's height tall.
     */
    private void showOverlay() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        // With a width of 176 the box starts at x 28.
        overlayRect[0] = (Layout.width - 120) / 2;
        overlayRect[1] = (Layout.height - 150) / 2;
        overlayRect[2] = 120;
        overlayRect[3] = 150;
        pauseTitle.setBounds((Layout.width - 120) / 2 + 6, (Layout.height - 150) / 2 + 6, 108, 13);
        overlayTextRect[0] = (Layout.width - 120) / 2 + 6;
        // overlayTextRect is a horizontal rule 3 pixels under the 13-pixel title, inset 6 pixels
        // from each side of the box.
        overlayTextRect[1] = (Layout.height - 150) / 2 + 6 + 13 + 3;
        overlayTextRect[2] = (Layout.width - 120) / 2 + 120 - 6;
        overlayTextRect[3] = (Layout.height - 150) / 2 + 6 + 13 + 3;
        overlayImageOn = imageTable.getImage(14);
        overlayImageOff = imageTable.getImage(15);
        pauseMenu.setBounds((Layout.width - 120) / 2 + 6, (Layout.height - 150) / 2 + 6 + 13 + 3 + 3,
                (Layout.width - 120) / 2 + 120 - 6 - ((Layout.width - 120) / 2 + 6),
                (Layout.height - 150) / 2 + 150 - 6 - ((Layout.height - 150) / 2 + 6 + 13 + 3 + 3) - overlayImageOn.getHeight());
        pauseMenu.setTextById(8);
        pauseTitle.setTextById(9);
        pauseMenu.gotoPage(0);
        overlayLayer = new TileMap();
        int iconX = (Layout.width - overlayImageOn.getWidth()) / 2;
        // The sound icon is centred and sits 6 pixels above the bottom edge of the box.
        int iconY = (Layout.height + 150) / 2 - overlayImageOn.getHeight() - 6;
        soundOnIcon = new Animation(overlayImageOn, 1);
        soundOnIcon.setOffset(iconX, iconY);
        overlayLayer.addAnimation(soundOnIcon);
        // soundOffIcon shares the spot, and the next statement hides one of the two, so
        // soundOnIcon shows while sound is enabled and soundOffIcon while it is off.
        soundOffIcon = new Animation(overlayImageOff, 1);
        soundOffIcon.setOffset(iconX, iconY);
        overlayLayer.addAnimation(soundOffIcon);
        (JeopardyApplet.instance.sound.soundEnabled ? soundOffIcon : soundOnIcon).hasImage = false;
        // Sound stops while the game is paused.
        JeopardyApplet.instance.sound.stop();
        overlayShown = true;
    }

    /**
     * Closes the pause box and drops its images and icons; showOverlay builds them again on each
     * opening.
     */
    private void hideOverlay() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        pauseMenu.clear();
        pauseTitle.clear();
        overlayLayer = null;
        overlayImageOn = null;
        overlayImageOff = null;
        soundOnIcon = null;
        soundOffIcon = null;
        overlayShown = false;
    }

    /**
     * Builds the result text: hint goes into hintBox and the body into clueBox. Both are
     * replaced on every call, so a code that builds only one clears the other.
     */
    private void updateLabels(int code, int value) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        // label2 becomes clueBox's text and hint becomes hintBox's text.
        byte[] label2 = PagedTextBox.emptyBytes();
        byte[] hint = PagedTextBox.emptyBytes();
        // activeName is the active seat's frameSeq bytes, used wherever a text names the player.
        byte[] activeName = getPlayer(activePlayer).frameSeq;
        // playerScore is player 0's score, used by the end-of-game codes.
        int playerScore = getPlayer(0).score;
        switch (code) {
        // Code 0: nobody buzzed, so the clue title and the right answer are shown.
        case 0:
            label2 = PagedTextBox.appendText(label2, 56);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            break;
        // Code 1: a CPU announces its bet; beginSpecialWager builds it before copying the bet into
        // pendingAmount.
        case 1:
            label2 = PagedTextBox.concat(label2, activeName);
            label2 = PagedTextBox.appendText(label2, 51);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, wager);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 3: a hint naming the answering CPU and nothing else, so clueBox is emptied.
        case 3:
            hint = PagedTextBox.concat(hint, activeName);
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            break;
        // Code 4: every seat has buzzed; the same body as code 0 with a different opening text.
        case 4:
            label2 = PagedTextBox.appendText(label2, 83);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            break;
        // Code 5: a lone player timed out; the right answer and the stake lost are shown.
        case 5:
            label2 = PagedTextBox.appendText(label2, 71);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 75);
            label2 = PagedTextBox.appendText(label2, 58);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 72);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 6: a three-seat timeout that ends the clue. Codes 6, 7, 9, 10 and 12 open with a
        // hint naming who answered, text 75 for player 0 or the seat's name for a CPU.
        case 6:
            if (activePlayer == 0) {
                hint = PagedTextBox.appendText(hint, 75);
            } else {
                hint = PagedTextBox.concat(hint, activeName);
            }
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 56);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            if (activePlayer == 0) {
                label2 = PagedTextBox.appendText(label2, 72);
            } else {
                label2 = PagedTextBox.concat(label2, activeName);
                label2 = PagedTextBox.appendByte(label2, 0);
                label2 = PagedTextBox.appendText(label2, 73);
            }
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 7: a timeout with other seats still able to buzz, so the right answer is not
        // revealed.
        case 7:
            if (activePlayer == 0) {
                hint = PagedTextBox.appendText(hint, 75);
            } else {
                hint = PagedTextBox.concat(hint, activeName);
            }
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 56);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            if (activePlayer == 0) {
                label2 = PagedTextBox.appendText(label2, 72);
            } else {
                label2 = PagedTextBox.concat(label2, activeName);
                label2 = PagedTextBox.appendByte(label2, 0);
                label2 = PagedTextBox.appendText(label2, 73);
            }
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 8, used when humanMode is not 1: a right answer, with the chosen answer and the
        // stake won.
        case 8:
            label2 = PagedTextBox.appendText(label2, 69);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, answerText(value));
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 70);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 9: a three-seat wrong answer that ends the clue, on a special cell or in the final
        // round, with the right answer shown.
        case 9:
            if (activePlayer == 0) {
                hint = PagedTextBox.appendText(hint, 75);
            } else {
                hint = PagedTextBox.concat(hint, activeName);
            }
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 71);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            if (activePlayer == 0) {
                label2 = PagedTextBox.appendText(label2, 72);
            } else {
                label2 = PagedTextBox.concat(label2, activeName);
                label2 = PagedTextBox.appendByte(label2, 0);
                label2 = PagedTextBox.appendText(label2, 73);
            }
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 10: a right answer when humanMode is 1.
        case 10:
            if (activePlayer == 0) {
                hint = PagedTextBox.appendText(hint, 75);
            } else {
                hint = PagedTextBox.concat(hint, activeName);
            }
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 39);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, answerText(value));
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendText(label2, 39);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 48);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            if (activePlayer == 0) {
                label2 = PagedTextBox.appendText(label2, 70);
            } else {
                label2 = PagedTextBox.concat(label2, activeName);
                label2 = PagedTextBox.appendByte(label2, 0);
                label2 = PagedTextBox.appendText(label2, 74);
            }
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 11: a lone player's wrong answer, with the right answer and the stake lost.
        case 11:
            label2 = PagedTextBox.appendText(label2, 71);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 61);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, correctAnswerText());
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 72);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 12: a wrong answer with other seats still able to buzz; the chosen answer is shown,
        // not the right one.
        case 12:
            if (activePlayer == 0) {
                hint = PagedTextBox.appendText(hint, 75);
            } else {
                hint = PagedTextBox.concat(hint, activeName);
            }
            hint = PagedTextBox.appendByte(hint, 0);
            hint = PagedTextBox.appendText(hint, 78);
            hint = PagedTextBox.appendByte(hint, -3);
            hint = PagedTextBox.appendByte(hint, -5);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 39);
            label2 = PagedTextBox.concat(label2, clueTitle());
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.concat(label2, answerText(value));
            label2 = PagedTextBox.appendText(label2, 36);
            label2 = PagedTextBox.appendText(label2, 39);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 54);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            if (activePlayer == 0) {
                label2 = PagedTextBox.appendText(label2, 72);
            } else {
                label2 = PagedTextBox.concat(label2, activeName);
                label2 = PagedTextBox.appendByte(label2, 0);
                label2 = PagedTextBox.appendText(label2, 73);
            }
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, pendingAmount);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Codes 13 to 17 close the game and end with three ratings: this game's scoreTier, the
        // previous tier and the stored status.
        case 13:
        case 14: {
            byte[] playerName = getPlayer(0).frameSeq;
            label2 = PagedTextBox.appendText(label2, 62);
            label2 = PagedTextBox.concat(label2, playerName);
            label2 = PagedTextBox.appendText(label2, code == 13 ? 49 : 53);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, playerScore);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 80);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, scoreTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 81);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, previousTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 82);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, JeopardyApplet.instance.getCurrentStatus());
            break;
        }
        case 15:
            label2 = PagedTextBox.appendText(label2, 69);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 75);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = PagedTextBox.appendText(label2, 77);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, playerScore);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 80);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, scoreTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 81);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, previousTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 82);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, JeopardyApplet.instance.getCurrentStatus());
            break;
        case 16:
            label2 = PagedTextBox.appendText(label2, 66);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, playerScore);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 80);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, scoreTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 81);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, previousTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 82);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, JeopardyApplet.instance.getCurrentStatus());
            break;
        // Code 17 names the higher-scoring CPU. showResult picks it only after a CPU beat player
        // 0, which needs three seats, so getPlayer(2) exists here.
        case 17: {
            int bestIndex = 1;
            int bestValue = getPlayer(1).score;
            if (getPlayer(2).score > bestValue) {
                bestIndex = 2;
                bestValue = getPlayer(2).score;
            }
            byte[] playerName = getPlayer(0).frameSeq;
            byte[] bestName = getPlayer(bestIndex).frameSeq;
            label2 = PagedTextBox.appendText(label2, 62);
            label2 = PagedTextBox.concat(label2, playerName);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.concat(label2, bestName);
            label2 = PagedTextBox.appendText(label2, 67);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, bestValue);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 80);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, scoreTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 81);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, previousTier);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 82);
            label2 = PagedTextBox.appendByte(label2, 0);
            label2 = appendRating(label2, JeopardyApplet.instance.getCurrentStatus());
            break;
        }
        // Codes 18 to 20 name the CPU or CPUs that drop out.
        case 18:
        case 19:
        case 20: {
            byte[] hint2 = getPlayer(1).frameSeq;
            byte[] hint3 = getPlayer(2).frameSeq;
            if (code == 19 || code == 18) {
                label2 = PagedTextBox.concat(label2, hint2);
                if (code == 18) {
                    label2 = PagedTextBox.appendText(label2, 46);
                }
            }
            if (code == 20 || code == 18) {
                label2 = PagedTextBox.concat(label2, hint3);
            }
            label2 = PagedTextBox.appendText(label2, 50);
            break;
        }
        // Code 21: a CPU's final-round miss with the bet lost; a negative value leaves out the
        // answer text.
        case 21:
            label2 = PagedTextBox.concat(label2, activeName);
            label2 = PagedTextBox.appendText(label2, 59);
            if (value >= 0) {
                label2 = PagedTextBox.concat(label2, answerText(value));
                label2 = PagedTextBox.appendText(label2, 37);
            }
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 54);
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendText(label2, 65);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, wager);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        // Code 22: a CPU's final-round hit with the bet won.
        case 22:
            label2 = PagedTextBox.concat(label2, activeName);
            label2 = PagedTextBox.appendText(label2, 59);
            label2 = PagedTextBox.concat(label2, answerText(value));
            label2 = PagedTextBox.appendText(label2, 37);
            label2 = PagedTextBox.appendByte(label2, -3);
            label2 = PagedTextBox.appendText(label2, 48);
            label2 = PagedTextBox.appendText(label2, 42);
            label2 = PagedTextBox.appendText(label2, 65);
            label2 = PagedTextBox.appendText(label2, 35);
            label2 = PagedTextBox.appendNumber(label2, wager);
            label2 = PagedTextBox.appendText(label2, 37);
            break;
        default:
            break;
        }
        // Both boxes are set even when their text is empty, which clears any old text.
        hintBox.setData(hint);
        clueBox.setData(label2);
    }

    /**
     * Starts a round. The final round skips the board reveal and goes to the category intro; the
     * other rounds run the reveal (stage 1) with a 15-step pause after it.
     */
    private void startNextRound() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        if (roundMode == 2) {
            startCategoryIntro();
            refreshLabels();
        } else {
            stage = 1;
            setTimer(15);
            revealIndex = 0;
            JeopardyApplet.instance.sound.play(0);
        }
        // Second board with humanMode 1: the lowest scorer picks first. Ties keep the lowest seat,
        // since only a strictly smaller score replaces it.
        if (roundMode == 1 && humanMode == 1) {
            byte lowestPlayer = 0;
            int minValue = 300000;
            for (byte i = 0; i < playerCount; i++) {
                if (getPlayer(i).score < minValue) {
                    lowestPlayer = i;
                    minValue = getPlayer(i).score;
                }
            }
            activePlayer = lowestPlayer;
            lastPlayer = lowestPlayer;
        }
    }

    /**
     * Special cell or final wager: player 0 types a bet (stage 7), while a CPU bets at once
     * through rollWager and its bet is shown for 20 steps (stage 6).
     */
    private void beginSpecialWager() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        if (humanMode == 1) {
            setPlayerBusy();
        }
        if (activePlayer == 0) {
            stage = 7;
            startWager();
            return;
        }
        stage = 6;
        setTimer(20);
        wager = getPlayer(activePlayer).owner.rollWager(maxBet(), minBet(), this);
        updateLabels(1, 0);
        pendingAmount = wager;
        refreshLabels();
    }

    /**
     * Places the two single-player boxes at 2/7 and 5/7 across currentRect and 5/6 of its height
     * down, centred by the 35 and 9 offsets (half of 70 by 19). openCell calls this after
     * resetView, so with width 176 the boxes start at x 15 and 90. The right box starts chosen.
     */
    public final void placeLabels() {
        if (magicCode7 != SplashCanvas.keys[7]) {
            return;
        }
        pointsLeft.setSize((currentRect[0] * 5 + 2 * (currentRect[0] + currentRect[2])) / 7 - 35, (currentRect[1] + 5 * currentRect[3]) / 6 - 9);
        pointsRight.setSize((currentRect[0] * 2 + 5 * (currentRect[0] + currentRect[2])) / 7 - 35, (currentRect[1] + 5 * currentRect[3]) / 6 - 9);
        pointsRight.setTextById(2);
        pointsLeft.setTextById(1);
        choiceIndex = 1;
        pointsRight.setFillColor(2330835);
        pointsLeft.setFillColor(110);
    }

    /**
     * Starts the zoom from the selected cell's rectangle: stage 17 for a special cell, heading to
     * the board rectangle, and stage 4 for a normal one, heading to the full screen.
     */
    public final void selectCell() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        transitionStep = 0;
        startRect = cellHighlight.getCellRect(selectedColumn, selectedRow);
        currentRect[0] = startRect[0];
        currentRect[1] = startRect[1];
        currentRect[2] = startRect[2];
        currentRect[3] = startRect[3];
        if (isSpecialCell()) {
            stage = 17;
            return;
        }
        stage = 4;
    }

    /**
     * Ends any zoom and puts currentRect back on the full screen.
     */
    private void resetView() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        transitionStep = -1;
        currentRect[0] = homeRect[0];
        currentRect[1] = homeRect[1];
        currentRect[2] = homeRect[2];
        currentRect[3] = homeRect[3];
    }

    /**
     * Each step blends currentRect linearly in sixths: from startRect, or from boardRect in stage
     * 18, toward boardRect in stage 17 or homeRect in stages 4 and 18. At step 3, a start x of 40
     * heading to 0 gives (40 * 3 + 0 * 3) / 6 = 20. Once the step passes 6, resetView puts
     * currentRect on the full screen and the next part of the flow begins.
     */
    private void animateTransition() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        if (transitionStep < 0) {
            currentRect[0] = homeRect[0];
            currentRect[1] = homeRect[1];
            currentRect[2] = homeRect[2];
            currentRect[3] = homeRect[3];
            return;
        }
        if (stage == 17) {
            currentRect[0] = (startRect[0] * (6 - transitionStep) + boardRect[0] * transitionStep) / 6;
            currentRect[1] = (startRect[1] * (6 - transitionStep) + boardRect[1] * transitionStep) / 6;
            currentRect[2] = (startRect[2] * (6 - transitionStep) + boardRect[2] * transitionStep) / 6;
            currentRect[3] = (startRect[3] * (6 - transitionStep) + boardRect[3] * transitionStep) / 6;
            if (transitionStep > 6) {
                resetView();
                openCell();
            }
            transitionStep++;
            return;
        }
        if (stage == 18) {
            currentRect[0] = (boardRect[0] * (6 - transitionStep) + homeRect[0] * transitionStep) / 6;
            currentRect[1] = (boardRect[1] * (6 - transitionStep) + homeRect[1] * transitionStep) / 6;
            currentRect[2] = (boardRect[2] * (6 - transitionStep) + homeRect[2] * transitionStep) / 6;
            currentRect[3] = (boardRect[3] * (6 - transitionStep) + homeRect[3] * transitionStep) / 6;
            if (transitionStep > 6) {
                resetView();
                beginSpecialWager();
            }
            transitionStep++;
            return;
        }
        currentRect[0] = (startRect[0] * (6 - transitionStep) + homeRect[0] * transitionStep) / 6;
        currentRect[1] = (startRect[1] * (6 - transitionStep) + homeRect[1] * transitionStep) / 6;
        currentRect[2] = (startRect[2] * (6 - transitionStep) + homeRect[2] * transitionStep) / 6;
        currentRect[3] = (startRect[3] * (6 - transitionStep) + homeRect[3] * transitionStep) / 6;
        if (transitionStep > 6) {
            resetView();
            openCell();
        }
        transitionStep++;
    }

    private void showOverlayRects() {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return;
        }
        JeopardyApplet.instance.drawBorderedRect(currentRect, 0);
    }

    /**
     * Picks who plays next. In the final round the CPUs answer in turn through answerWithPlayer,
     * player 1 first unless out, and a lone player or two out CPUs go straight to the result.
     * Otherwise, with cells left, play returns to selection (stage 3) with the highlight on the
     * nearest filled cell; with none left, advanceAfterAnswer closes the board.
     */
    private void nextTurn() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        if (roundMode == 2) {
            if (playerCount <= 1) {
                showResult();
                return;
            }
            int nextPlayer = 0;
            if (player1Out) {
                if (player2Out) {
                    showResult();
                } else {
                    nextPlayer = 2;
                }
            } else {
                nextPlayer = 1;
            }
            if (nextPlayer != 0) {
                answerWithPlayer(nextPlayer);
            }
            return;
        }
        if (remainingTurns > 0) {
            stage = 3;
            setPlayerBusy();
            int column = selectedColumn;
            int row = selectedRow;
            boolean searchDown = true;
            boolean searchRight = true;
            // Find the nearest cell still on the board: down, up, then the columns to the right, then to the left.
            while (cellGroup.getCell(column, row) == -1) {
                if (searchDown) {
                    if (row < 4) {
                        row++;
                    } else {
                        row = selectedRow;
                        searchDown = false;
                    }
                    continue;
                }
                if (row > 0) {
                    row--;
                    continue;
                }
                if (searchRight) {
                    if (column < 2) {
                        column++;
                        row = 0;
                        searchDown = true;
                    } else {
                        searchRight = false;
                    }
                    continue;
                }
                if (column > 0) {
                    column--;
                    row = 0;
                    searchDown = true;
                    continue;
                }
                // With no filled cell anywhere, the selection stays where it was.
                column = selectedColumn;
                row = selectedRow;
                break;
            }
            selectedColumn = column;
            selectedRow = row;
            cellHighlight.setCell(selectedColumn, selectedRow, 1);
            statusBar.setData(categoryName());
            return;
        }
        advanceAfterAnswer();
    }

    /**
     * Starts a pause of limit steps, counted by stepCounter.
     */
    private void setTimer(int limit) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        stepCounter = 0;
        timeLimit = limit;
    }

    /**
     * One step for every three lines, cut to a byte: 10 lines give 3 steps.
     */
    private void setReadingTimer(int lines) {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        setTimer((byte) (lines / 3));
    }

    /**
     * timeLimit 0 means no pause, so stage 8 moves on to the buzz countdown.
     */
    private void resetTimer() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        stepCounter = 0;
        timeLimit = 0;
    }

    /**
     * After the pause that follows a miss: if every seat has buzzed, the clue ends with code 4 and
     * play returns to lastPlayer. Otherwise stage 8 resumes with the buzz countdown where it
     * stopped, because revealCountA is kept.
     */
    private void resumeClue() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        if (allPlayersAnswered()) {
            stage = 13;
            updateLabels(4, 0);
            activePlayer = lastPlayer;
            needsRepaint = true;
            clearPlayersAnswered();
            hideKeypad();
            return;
        }
        stage = 8;
        prepareTurn();
        restoreKeypad(false);
    }

    /**
     * Leaves the intro: clears the intro images and brings back the gradient and the header. The
     * final round goes straight to player 0's wager; the other rounds go to cell selection.
     */
    private void beginRound() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        backgroundImage = null;
        topLeftPanel.clearImage();
        bottomLeftPanel.clearImage();
        topRightPanel.clearImage();
        bottomRightPanel.clearImage();
        topPanel.setGradient(4673882, 13095901, 4673882, true);
        headerPanel.loadImage(imageTable, 8);
        if (roundMode == 2) {
            stage = 7;
            activePlayer = 0;
            setPlayerBusy();
            startWager();
            return;
        }
        stage = 3;
        setPlayerBusy();
    }

    /**
     * Loads the clue text. The play counter is raised once per board entry (playCounted), and only
     * when finalRound is 0.
     */
    private void prepareTurn() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        clueBox.setData(questionText());
        hintBox.clear();
        if (!playCounted) {
            playCounted = true;
            if (JeopardyApplet.instance.finalRound == 0) {
                JeopardyApplet.instance.setCurrentTimer(JeopardyApplet.instance.getCurrentTimer() + 1);
                JeopardyApplet.instance.saveProgress();
            }
        }
    }

    /**
     * clueBox covers the whole area above the bottom strip.
     */
    private void layoutLabelBounds() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return;
        }
        clueBox.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, Layout.height - 10 - 2 * Layout.margin);
    }

    /**
     * clueBox stops at the top of the score boxes, so the text does not run under them.
     */
    public final void layoutPoints() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        clueBox.setBounds(Layout.margin, Layout.margin, Layout.width - 2 * Layout.margin, pointsLeft.bounds[1] - Layout.margin);
    }

    /**
     * Builds the wager page: a score table of the seats still in, then the bet line, the minimum
     * line and the maximum line, and records the page indexes of the bet and last lines. The
     * padding makes one seat and three seats put the same number of separators before the bet
     * line.
     */
    private void layoutWagerBar() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        byte[] label = PagedTextBox.emptyBytes();
        byte[] hint = PagedTextBox.emptyBytes();
        hint = PagedTextBox.appendText(hint, isSpecialCell() ? 44 : 45);
        hint = PagedTextBox.appendByte(hint, -3);
        hint = PagedTextBox.appendByte(hint, -5);
        label = PagedTextBox.appendByte(label, -3);
        label = PagedTextBox.appendByte(label, -3);
        if (playerCount < 3) {
            label = PagedTextBox.appendByte(label, -3);
        }
        for (byte i = 0; i < playerCount; i++) {
            // An out seat still ends with a separator, so its line stays blank and the other lines
            // keep their places.
            if (!(i == 1 && player1Out || i == 2 && player2Out)) {
                if (i == 0) {
                    label = PagedTextBox.appendText(label, 76);
                } else {
                    label = PagedTextBox.concat(label, getPlayer(i).frameSeq);
                    label = PagedTextBox.appendText(label, 38);
                }
                label = PagedTextBox.appendByte(label, 0);
                label = PagedTextBox.appendText(label, 35);
                label = PagedTextBox.appendNumber(label, getPlayer(i).score);
            }
            label = PagedTextBox.appendByte(label, -3);
        }
        if (playerCount < 2) {
            label = PagedTextBox.appendByte(label, -3);
        }
        label = PagedTextBox.appendByte(label, -5);
        label = PagedTextBox.appendText(label, 52);
        label = PagedTextBox.appendByte(label, -3);
        label = PagedTextBox.appendText(label, 35);
        label = PagedTextBox.appendNumber(label, wager);
        // The bet line is the last separated line so far, so its page index is the separator count
        // minus 1; lastLine is taken the same way after the maximum line.
        wagerLine = PagedTextBox.countSeparators(label) - 1;
        label = PagedTextBox.appendByte(label, -3);
        label = PagedTextBox.appendText(label, 64);
        label = PagedTextBox.appendByte(label, 0);
        label = PagedTextBox.appendText(label, 35);
        label = PagedTextBox.appendNumber(label, minBet());
        label = PagedTextBox.appendByte(label, -3);
        label = PagedTextBox.appendText(label, 63);
        label = PagedTextBox.appendByte(label, 0);
        label = PagedTextBox.appendText(label, 35);
        label = PagedTextBox.appendNumber(label, maxBet());
        lastLine = PagedTextBox.countSeparators(label) - 1;
        wagerSlider.setData(label);
        hintBox.setData(hint);
    }

    // Appends five rating symbols: full, half or empty depending on the tier.
    private static byte[] appendRating(byte[] text, byte tier) {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return null;
        }
        byte[] result = text;
        // Five symbols, each worth two tier points. Tier 3 gives full (3 >= 2), then half (3 >=
        // 3), then three empty; tier 10 gives five full.
        for (byte i = 0; i < 5; i++) {
            int symbol;
            if (tier >= i * 2 + 2) {
                symbol = -62;
            } else if (tier >= i * 2 + 1) {
                symbol = -63;
            } else {
                symbol = -64;
            }
            result = PagedTextBox.appendByte(result, symbol);
        }
        return result;
    }

    /**
     * Zeroes buzzMeter, timer and chance on each CPU's owner.
     */
    private void resetCpuCounters() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return;
        }
        for (byte i = 0; i < playerCount; i++) {
            if (i != 0) {
                getPlayer(i).owner.buzzMeter = 0;
                getPlayer(i).owner.timer = 0;
                getPlayer(i).owner.chance = 0;
            }
        }
    }

    /**
     * True when every seat's buzz mark (visible) is set.
     */
    private boolean allPlayersAnswered() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return false;
        }
        for (byte i = 0; i < playerCount; i++) {
            if (!getPlayer(i).visible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the pause box on resume unless a selection is active or the box is already open, and
     * then stops the timer.
     */
    public final void onResume() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return;
        }
        if (!hasSelection() && !overlayShown) {
            showOverlay();
        }
        stopTimer();
    }

    public final CategoryData getCategory(int index) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return null;
        }
        return categories[index];
    }

    /**
     * Round 0 uses the column, round 1 the column plus 3, and the final round category 6;
     * currentCategory and isSpecialCell use the same mapping. For example, column 2 on the second
     * board is category 5.
     */
    public final int getCategoryIndex() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return 0;
        }
        if (roundMode == 0) {
            return selectedColumn;
        }
        if (roundMode == 1) {
            return selectedColumn + 3;
        }
        return 6;
    }

    private CategoryData currentCategory() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return null;
        }
        return categories[roundMode == 0 ? selectedColumn : roundMode == 1 ? selectedColumn + 3 : 6];
    }

    /**
     * Header text of the current category, shown in the status bar and the intro panels. Callers
     * point selectedColumn at the category they want first.
     */
    public final byte[] categoryName() {
        if (magicCode7 != SplashCanvas.keys[7]) {
            return null;
        }
        return currentCategory().header;
    }

    /**
     * Clue text of the selected row in the current category.
     */
    private byte[] questionText() {
        if (magicCode1 != SplashCanvas.keys[1]) {
            return null;
        }
        return currentCategory().getName(selectedRow);
    }

    /**
     * Description of the selected row, used as the clue title in the answer header and the result
     * texts.
     */
    private byte[] clueTitle() {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return null;
        }
        return currentCategory().getDescription(selectedRow);
    }

    /**
     * All answer choices of the selected row as one text; answer i is page i of it.
     */
    private byte[] answerOptions() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return null;
        }
        return currentCategory().getChoices(selectedRow);
    }

    public final byte correctAnswer() {
        if (magicCode4 != SplashCanvas.keys[4]) {
            return 0;
        }
        return currentCategory().getCorrectChoice(selectedRow);
    }

    /**
     * True when the selected cell matches any stored special cell. Category indexes are compared,
     * and startGame stores entry 0 unshifted and entries 1 and 2 with 3 added, matching the two
     * boards' index ranges.
     */
    public final boolean isSpecialCell() {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return false;
        }
        int categoryIndex = roundMode == 0 ? selectedColumn : roundMode == 1 ? selectedColumn + 3 : 6;
        for (byte i = 0; i < 3; i++) {
            if (categoryIndex == specialCategories[i] && selectedRow == specialRows[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without a bound check. answered holds 3 entries, and answeredCount is reset to 0 for
     * each clue.
     */
    public final void addAnswered(int answer) {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        answered[answeredCount++] = answer;
    }

    /**
     * True when answer is among the first answeredCount stored choices.
     */
    public final boolean wasAnswered(byte answer) {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return false;
        }
        for (byte i = 0; i < answeredCount; i++) {
            if (answered[i] == answer) {
                return true;
            }
        }
        return false;
    }

    public final int getAnswered(int index) {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return 0;
        }
        return answered[index];
    }

    /**
     * Resets the turn state for a new game and picks the special cells; onEnter then builds the
     * board. awaitingAnswer decides whether onEnter restores a saved slot or starts fresh.
     */
    public final void startGame(JeopardyApplet applet, byte humanMode, int difficulty, boolean awaitingAnswer) {
        if (magicCode0 != SplashCanvas.keys[0]) {
            return;
        }
        activePlayer = 0;
        lastPlayer = 0;
        player1Out = false;
        player2Out = false;
        stage = 0;
        this.humanMode = humanMode;
        roundMode = 0;
        this.difficulty = (byte) difficulty;
        this.awaitingAnswer = awaitingAnswer;
        remainingTurns = 15;
        for (byte i = 0; i < 3; i++) {
            answered[i] = 0;
        }
        answeredCount = 0;
        // One special cell in the first round and two distinct ones in the second.
        for (byte i = 0; i < 3; i++) {
            specialRows[i] = applet.nextRandom(5);
            specialCategories[i] = applet.nextRandom(3);
            if (i > 0) {
                specialCategories[i] = specialCategories[i] + 3;
            }
            if (i == 2) {
                // Only the second and third picks are compared, since both lie on the second
                // board.
                while (specialCategories[i] == specialCategories[i - 1] && specialRows[i] == specialRows[i - 1]) {
                    specialRows[i] = applet.nextRandom(5);
                    specialCategories[i] = applet.nextRandom(3) + 3;
                }
            }
        }
    }

    /**
     * Steps the round: 0 to 1 with a fresh 15 turns, and 1 to 2 for the final. In the final round
     * it changes nothing and returns false.
     */
    private boolean advanceMode() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return false;
        }
        boolean advanced = true;
        switch (roundMode) {
        case 0:
            roundMode = 1;
            remainingTurns = 15;
            break;
        case 1:
            roundMode = 2;
            break;
        default:
            advanced = false;
            break;
        }
        return advanced;
    }

    /**
     * Tier from score in steps of 19840 starting at 1. A score of 45000 lies between 39681 and
     * 59520 and gives 3; zero or less gives 0; 178561 or more gives 10.
     */
    private static byte scoreLevel(int score) {
        if (magicCode2 != SplashCanvas.keys[2]) {
            return 0;
        }
        if (score >= 178561) {
            return 10;
        }
        if (score >= 158721) {
            return 9;
        }
        if (score >= 138881) {
            return 8;
        }
        if (score >= 119041) {
            return 7;
        }
        if (score >= 99201) {
            return 6;
        }
        if (score >= 79361) {
            return 5;
        }
        if (score >= 59521) {
            return 4;
        }
        if (score >= 39681) {
            return 3;
        }
        if (score >= 19841) {
            return 2;
        }
        if (score >= 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Locks the bet in as the stake, reloads the header and the clue, and starts a reading pause.
     * The final round goes straight to answering with the answer countdown (stage 11); a special
     * cell goes to stage 8 with the buzz countdown.
     */
    private void commitWager() {
        if (magicCode3 != SplashCanvas.keys[3]) {
            return;
        }
        pendingAmount = wager;
        refreshLabels();
        answeredCount = 0;
        prepareTurn();
        setReadingTimer(clueBox.lineCount + hintBox.lineCount);
        resetPlayerStates();
        if (roundMode == 2) {
            stage = 11;
            resetKeypad(true);
            JeopardyApplet.instance.sound.play(8);
            return;
        }
        stage = 8;
        resetKeypad(false);
    }

    /**
     * Only when humanMode is 1: puts the active seat into state (2, 1). clearPlayerBusy sets (2,
     * 0).
     */
    public final void setPlayerBusy() {
        if (magicCode6 != SplashCanvas.keys[6]) {
            return;
        }
        if (humanMode == 1) {
            getPlayer(activePlayer).setState((byte) 2, (byte) 1);
        }
    }

    private void clearPlayerBusy() {
        if (magicCode7 != SplashCanvas.keys[7]) {
            return;
        }
        if (humanMode == 1) {
            getPlayer(activePlayer).setState((byte) 2, (byte) 0);
        }
    }

    /**
     * Puts every seat into state (1, 0) at the start of a clue.
     */
    private void resetPlayerStates() {
        if (magicCode5 != SplashCanvas.keys[5]) {
            return;
        }
        for (byte i = 0; i < playerCount; i++) {
            getPlayer(i).setState((byte) 1, (byte) 0);
        }
    }
}
