/*
 * Drives the game through GameHarness key presses and checks the board's public fields after each
 * step: stage, highlighted cell, cell group, pending amount, wager and score. Each test first
 * calls openBoard, which starts the game on its first run and walks the menus to a one-player
 * board. The first test plays all 30 cells and the final round. The second lets one clue time out,
 * passes every other cell and ends after board 2. The third moves the highlight around taken cells
 * and tests the wager limits on the special cell.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A one-player game on JeopardyBoardScreen, from the main menu to its result, played by keys. */
public class BoardGameTest {
    /**
     * The key codes come from GameHarness. Digit keys are pressed as the chars '0' to '9'
     * themselves.
     */
    private static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
        LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT;
    private JeopardyBoardScreen board;

    /** First start, English, New game, Solo game: the board of player 0 on its first stage. */
    private void openBoard() throws Exception {
        // Each waitFor polls for up to 20 s. Index 7 is the panel of the first start, where FIRE
        // picks English, and index 1 is the menu where two FIREs pick New game and Solo game.
        GameHarness.start(true);
        GameHarness.waitFor(() -> GameHarness.screen() == JeopardyApplet.instance.mainPanel
            && JeopardyApplet.instance.mainPanel.currentIndex == 7, 20000);
        GameHarness.key(FIRE);
        GameHarness.waitFor(() -> GameHarness.screen() == JeopardyApplet.instance.mainPanel
            && JeopardyApplet.instance.mainPanel.currentIndex == 1, 20000);
        GameHarness.key(FIRE);
        GameHarness.key(FIRE);
        // The board is kept for the helpers below, which all read player 0 on it.
        board = JeopardyApplet.instance.boardPanel;
        assertSame(board, GameHarness.screen());
        assertEquals(1, board.playerCount);
        assertEquals(0, board.stage);
    }

    /** Each key, until a tick of the board has taken it. */
    private void press(int... keys) {
        for (int key : keys) {
            GameHarness.key(key);
        }
    }

    private int score() {
        return board.getPlayer(0).score;
    }

    /**
     * Presses one key and compares column and row as one string, so a failure shows both values.
     */
    private void move(int key, int column, int row) {
        press(key);
        assertEquals(column + "," + row, board.selectedColumn + "," + board.selectedRow);
    }

    @Test
    public void playsAGameFromTheMainMenuToItsResult() throws Exception {
        openBoard();
        // FIRE on stage 0 starts the reveal, and waiting for revealIndex 3 catches it partway.
        press(FIRE); // the reveal, a cell a tick
        GameHarness.waitFor(() -> board.revealIndex >= 3, 10000);
        assertEquals(-1, board.cellGroup.getCell(2, 1)); // the last one revealed
        press(FIRE); // confirm fills the board at once
        assertEquals(2, board.stage); // category intro
        // The tile code is 2 * row plus the board, so board 1 shows tile 8 in row 4 and board 2
        // shows tile 9 there.
        assertEquals(8, board.cellGroup.getCell(2, 4)); // board 1 values: tiles 0, 2, .., 8 by row
        press(FIRE);
        int score = 0;
        // score tracks the expected total. passed ensures exactly one ordinary clue is passed.
        boolean passed = false;
        for (int clue = 0; clue < 30; clue++) { // 15 cells on each board
            if (clue == 15) { // board 2 after 15 cells
                assertEquals(1, board.roundMode);
                assertEquals(0, board.stage);
                press(FIRE, FIRE);
                assertEquals(9, board.cellGroup.getCell(2, 4));
                press(FIRE);
            }
            assertEquals(3, board.stage);
            int row = board.selectedRow;
            // Board 1 rows are worth 200 to 1000 and board 2 rows 400 to 2000; for example, row 2
            // on board 2 is worth 1200.
            int value = (row + 1) * (board.roundMode == 0 ? 200 : 400);
            boolean special = board.isSpecialCell();
            press(FIRE, FIRE); // picks the cell and skips its zoom
            assertEquals(-1, board.cellGroup.getCell(board.selectedColumn, row));
            if (special) {
                assertEquals(5, board.stage); // its own picture, then the wager
                // Two FIREs get past the picture to the wager, then 1, 2 and 3 type 123, and FIRE
                // confirms it. 123 lies between the 5 minimum and 1000 maximum that the third test
                // checks, so it is taken as typed.
                press(FIRE, FIRE, '1', '2', '3', FIRE);
                value = 123;
            }
            assertEquals(8, board.stage);
            assertEquals(value, board.pendingAmount);
            // The pass comes no earlier than the third clue and never on a special cell, which
            // allows no pass.
            if (!passed && clue >= 2 && !special) {
                passed = true;
                press(LEFT, FIRE); // pass: costs nothing
                assertEquals(score, score());
                continue;
            }
            press(FIRE); // answer: the four choices
            assertEquals(9, board.stage);
            CategoryData category = board.getCategory(board.getCategoryIndex());
            // correctAnswer is the index of the right choice among the four shown, from 0 to 3.
            int right = board.correctAnswer();
            byte[] rightText = PagedTextBox.extractPage(category.getChoices(row), right);
            if (clue == 0) { // the right choice is the first one listed in its clue pack
                JeopardyApplet app = JeopardyApplet.instance;
                // categoryId is the entry of the category's name. Because each row adds a clue, a
                // title and choices, categoryId + 3 + 3 * row is that row's choices entry.
                byte[] listed = GameMidlet.loadArchive(app.clueTexts[category.questionCount - app.gridOffset],
                    true).getResource(category.categoryId + 3 + 3 * row);
                assertArrayEquals(PagedTextBox.extractPage(listed, 0), rightText);
                // Scrolling down right lines before FIRE tests list navigation instead of a digit
                // key.
                for (int i = 0; i < right; i++) {
                    press(DOWN);
                }
                press(FIRE); // scroll and confirm
            } else {
                // The digit '1' picks the first choice. On clue 1 the choice after the right one,
                // modulo 4, is always wrong, so that clue costs its value.
                press('1' + (clue == 1 ? (right + 1) % 4 : right));
            }
            score += clue == 1 ? -value : value;
            assertEquals(13, board.stage);
            assertEquals(score, score());
            // contains checks that the right answer's bytes appear somewhere in the clue box's
            // text.
            assertTrue(contains(board.clueBox.data, rightText)); // the right answer is shown
            press(FIRE);
        }
        assertEquals(2, board.roundMode); // the final round: intro, then a wager from 0 to the score
        assertEquals(0, board.stage);
        press(FIRE, FIRE);
        assertEquals(7, board.stage);
        assertEquals(0, board.wager);
        // Six nines ask for far more than the score, and the wager stays capped at the score.
        press('9', '9', '9', '9', '9', '9');
        assertEquals(score, board.wager);
        press(FIRE);
        assertEquals(11, board.stage); // its one clue
        press(FIRE, '1' + board.correctAnswer());
        // A right final answer adds the whole wager, which equals the score, so the score doubles.
        score *= 2;
        assertEquals(score, score());
        press(FIRE);
        assertEquals(16, board.stage);
        // The tier is one per 19840 points, rounded up and capped at 10. For example, 19840 gives
        // 1 and 19841 gives 2.
        int tier = Math.min(10, (score - 1) / 19840 + 1);
        assertEquals(tier, board.scoreTier);
        assertEquals(tier, JeopardyApplet.instance.getCurrentStatus()); // best rating, beaten
        assertEquals(tier, JeopardyApplet.instance.getCurrentMode()); // last rating
        press(FIRE);
        assertSame(JeopardyApplet.instance.mainPanel, GameHarness.screen());
        assertEquals(1, JeopardyApplet.instance.mainPanel.currentIndex);
    }

    @Test
    public void aTimeOutCostsTheValueAPassNothingAndNoScoreAfterBoardTwoEndsTheGame() throws Exception {
        openBoard();
        // Three FIREs start the reveal, fill the board and pass the category intro. If the first
        // cell is special, DOWN moves the highlight to the next row.
        press(FIRE, FIRE, FIRE);
        if (board.isSpecialCell()) {
            press(DOWN);
        }
        // The expected score after the time-out is minus the cell's board 1 value.
        int score = -(board.selectedRow + 1) * 200;
        press(FIRE, FIRE, FIRE);
        assertEquals(9, board.stage);
        // This allows up to 60 s for the answer time to run out on its own.
        GameHarness.waitFor(() -> board.stage == 13, 60000); // no choice before the time runs out
        assertEquals(score, score());
        press(FIRE);
        for (int cell = 1; cell < 30; cell++) {
            // Stage 0 is the board 2 intro after the 15th cell. Three FIREs bring it to cell
            // selection, as at the start.
            if (board.stage == 0) {
                press(FIRE, FIRE, FIRE);
            }
            if (board.isSpecialCell()) {
                // Four FIREs reach the wager, as in the third test, and DOWN moves to the Min
                // line.
                press(FIRE, FIRE, FIRE, FIRE, DOWN, FIRE); // the Min line takes the least wager
                assertEquals(5, board.pendingAmount);
                // The choice after the right one is wrong, so the 5 wagered is lost.
                press(FIRE, '1' + (board.correctAnswer() + 1) % 4, FIRE);
                score -= 5;
            } else {
                // Every ordinary cell is passed: pick, skip the zoom, then LEFT and FIRE.
                press(FIRE, FIRE, LEFT, FIRE);
            }
            assertEquals(score, score());
        }
        assertEquals(16, board.stage); // the result right after board 2, no final round
        assertEquals(1, board.roundMode);
        // The negative score gives tier 0.
        assertEquals(0, board.scoreTier);
        assertEquals(0, JeopardyApplet.instance.getCurrentMode());
    }

    @Test
    public void theHighlightMovesOverTheCellsLeftAndAWagerKeepsItsLimits() throws Exception {
        openBoard();
        press(FIRE, FIRE, FIRE);
        move(UP, 0, 0);
        move(LEFT, 0, 0);
        move(RIGHT, 1, 0);
        move(LEFT, 0, 0);
        press(DOWN, DOWN, DOWN);
        move(DOWN, 0, 4);
        move(DOWN, 1, 0); // past the bottom into the next column
        move(UP, 0, 4);
        // r is 1 if the special cell is at (1, 2) and 2 otherwise, so the cell passed below is
        // never the special one.
        int r = board.specialCategories[0] == 1 && board.specialRows[0] == 2 ? 1 : 2;
        move(RIGHT, 1, 4);
        // Moves up from row 4 to row r in column 1.
        while (board.selectedRow > r) {
            press(UP);
        }
        press(FIRE, FIRE, LEFT, FIRE); // passes (1, r): it leaves the board
        assertEquals(-1, board.cellGroup.getCell(1, r));
        // Passing a cell moves the highlight to the next row down in its column.
        assertEquals(r + 1, board.selectedRow);
        move(UP, 1, r - 1); // over the cell taken
        move(DOWN, 1, r + 1);
        move(LEFT, 0, r + 1);
        move(UP, 0, r);
        // RIGHT and LEFT on row r skip column 1, whose cell there is gone.
        move(RIGHT, 2, r);
        move(LEFT, 0, r);
        int column = board.specialCategories[0], row = board.specialRows[0];
        // These bounded loops walk to the special cell, rows first and then columns.
        for (int i = 0; i < 5 && board.selectedRow != row; i++) {
            press(board.selectedRow < row ? DOWN : UP);
        }
        for (int i = 0; i < 3 && board.selectedColumn != column; i++) {
            press(board.selectedColumn < column ? RIGHT : LEFT);
        }
        assertTrue(board.isSpecialCell());
        press(FIRE);
        assertEquals(17, board.stage); // zooms into the board frame
        press(FIRE, FIRE, FIRE);
        assertEquals(7, board.stage);
        assertEquals(5, board.wager); // minBet as the default
        press('3');
        assertEquals(3, board.wager); // the first digit replaces the default
        press(FIRE);
        assertEquals(7, board.stage); // a confirm below minBet raises it and takes nothing
        assertEquals(5, board.wager);
        press('2', '0', '0', '0');
        assertEquals(1000, board.wager); // maxBet: under 1000 points one may still bet 1000
        press(LEFT);
        assertEquals(100, board.wager);
        press(RIGHT);
        assertEquals(200, board.wager);
        press(DOWN, DOWN, FIRE); // the Max line
        assertEquals(8, board.stage);
        assertEquals(1000, board.pendingAmount);
        press(LEFT);
        assertEquals(8, board.stage); // no pass on a special cell
        press(FIRE, '1' + board.correctAnswer());
        assertEquals(1000, score());
    }

    /**
     * A plain substring search: returns true when part occurs at some offset in text. An empty
     * part matches at offset 0.
     */
    private static boolean contains(byte[] text, byte[] part) {
        for (int i = 0; i + part.length <= text.length; i++) {
            int j = 0;
            while (j < part.length && text[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return true;
            }
        }
        return false;
    }
}
