/*
 * Plays whole games against the two computer opponents by key presses alone and checks the board
 * after each settled tick. openBoard walks from a fresh start through the menus to a three-seat
 * board and checks each opponent's stats against the difficulty. play then reads the board's stage
 * to choose the next key, while checkScores compares each seat's score with the copy in last. The
 * fields last, answered, cpuPicks, board2 and lastRight are shared by play and checkScores and
 * start empty with each test instance, so each test opens exactly one board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Games against the two computer opponents on JeopardyBoardScreen, from the main menu, by keys. */
public class ComputerOpponentsTest {
    /**
     * The harness's phone key codes, so the presses read like the handset's keys.
     */
    private static final int FIRE = GameHarness.FIRE, DOWN = GameHarness.DOWN, RIGHT = GameHarness.RIGHT;
    private JeopardyBoardScreen board;
    /**
     * Each seat's score as of the last check; a difference from the board's score is the move of
     * exactly one clue.
     */
    private int[] last = new int[3];
    /**
     * Seats whose score already moved on the current clue; cleared when stage 13 or 15 is left for
     * the next clue.
     */
    private boolean[] answered = new boolean[3];
    /**
     * Cells opened by an opponent, indexed by roundMode (0 for board one, 1 for board two);
     * holdBack only looks at the entry of the current round.
     */
    private int[] cpuPicks = new int[2];
    /**
     * Set the first time board two is seen, so the seat that begins it is worked out only once.
     */
    private boolean board2;
    /**
     * The seat expected to pick next: the last seat to gain outside the final round, or the seat
     * chosen at the start of board two.
     */
    private int lastRight;

    /** First start, English, New game, Against the computer, the row of this difficulty. */
    private void openBoard(int difficulty) throws Exception {
        JeopardyApplet app = GameHarness.start(true);
        // A fresh start shows menu 7 first; FIRE takes its first row and leads to the main menu at
        // index 1.
        GameHarness.waitFor(() -> GameHarness.screen() == app.mainPanel && app.mainPanel.currentIndex == 7, 20000);
        GameHarness.key(FIRE);
        GameHarness.waitFor(() -> GameHarness.screen() == app.mainPanel && app.mainPanel.currentIndex == 1, 20000);
        GameHarness.key(FIRE);
        GameHarness.key(DOWN);
        GameHarness.key(FIRE);
        assertEquals(3, app.mainPanel.currentIndex);
        // Difficulty 1 is the first row, so difficulty n needs n - 1 DOWN presses; difficulty 3
        // needs two.
        for (int i = 1; i < difficulty; i++) {
            GameHarness.key(DOWN);
        }
        GameHarness.key(FIRE);
        board = app.boardPanel;
        assertSame(board, GameHarness.screen());
        assertEquals(3, board.playerCount);
        // Stats scale by this percent: at difficulty 3 it is 200, so id 0 needs 5 * 200 = 1000
        // health and 600 power, and id 1 needs 1400 health and 1000 power.
        int pct = difficulty == 1 ? 100 : difficulty == 2 ? 150 : 200;
        for (int i = 1; i < 3; i++) { // on a first game always Eve and Bob, as strong as the difficulty
            SpriteSet cpu = board.getPlayer(i);
            // Seat 1 holds id 1 and seat 2 holds id 0, each on the team numbered like its seat.
            assertEquals(2 - i, cpu.id);
            assertEquals(i, cpu.owner.team);
            assertArrayEquals(app.loadSlotBytes(cpu.id, true, false), cpu.frameSeq);
            assertEquals((cpu.id == 0 ? 5 : 7) * pct, cpu.owner.health);
            assertEquals((cpu.id == 0 ? 3 : 5) * pct, cpu.owner.power);
        }
    }

    private void press(int... keys) {
        for (int key : keys) {
            GameHarness.key(key);
        }
    }

    /**
     * Once no tick of the board is under way: a score moves for one player at a time, once a clue,
     * by the clue's value (the wager in the final round).
     */
    private int checkScores() {
        // Reads only once no tick is under way, so a score is never caught halfway through a
        // change.
        GameHarness.waitFor(GameHarness::settled, 10000);
        int moved = -1;
        for (int i = 0; i < 3; i++) {
            int now = board.getPlayer(i).score;
            if (now != last[i]) {
                // moved is still -1 only if no earlier seat moved in this call, which enforces one
                // mover per check.
                assertEquals(-1, moved);
                assertFalse(answered[i]);
                assertEquals(board.roundMode == 2 ? board.wager : board.pendingAmount, Math.abs(now - last[i]));
                answered[i] = true;
                // Only a gain outside the final round changes who picks; after a loss the previous
                // picker keeps the turn.
                lastRight = now > last[i] && board.roundMode < 2 ? i : lastRight;
                assertEquals(lastRight, board.lastPlayer); // who picks after a time-out or all wrong
                moved = i;
                last[i] = now;
            }
        }
        // The seat whose score moved, or -1 if none did.
        return moved;
    }

    /**
     * Plays by keys until done holds. Player 0 picks the cell highlighted, buzzes in at once,
     * wagers 100 and answers right; with holdBack it answers wrong until an opponent had a turn on
     * this board.
     */
    private void play(GameHarness.Condition done, boolean holdBack) {
        // Scores are checked before the first key and after every key, so no move between two
        // presses goes unseen.
        for (checkScores(); !done.holds(); checkScores()) {
            int stage = board.stage, round = board.roundMode;
            boolean mine = board.activePlayer == 0;
            if (round == 1 && !board2) { // board 2 begins with the lowest score, the lower seat on a tie
                board2 = true;
                // Worked case: last = {300, 100, 100} gives seat 1, since 100 < 300 and 100 <=
                // 100, so a tie between the opponents goes to seat 1; with all three at 0 neither
                // test holds and seat 0 begins.
                lastRight = last[1] < last[0] && last[1] <= last[2] ? 1 : last[2] < last[0] && last[2] < last[1] ? 2 : 0;
            }
            if (stage == 3) {
                // At stage 3 the seat picking must be the one this test expects.
                assertEquals(lastRight, board.activePlayer);
            }
            if (stage == 3 && !mine) { // the highlight goes to a free cell by itself, keys leave it, it opens it
                Fighter cpu = board.getPlayer(board.activePlayer).owner;
                // Waits until the opponent's lane is no longer -1 before reading its highlighted
                // cell.
                GameHarness.waitFor(() -> cpu.lane != -1, 10000);
                int column = board.selectedColumn, row = board.selectedRow;
                assertNotEquals(-1, board.cellGroup.getCell(column, row));
                // RIGHT must not move an opponent's highlight; the cell read before the key is
                // checked again once the stage moves on.
                press(RIGHT);
                GameHarness.waitFor(() -> board.stage != 3, 20000);
                assertEquals(column + "," + row, board.selectedColumn + "," + board.selectedRow);
                assertTrue(board.stage == 4 || board.stage == 17); // zooms into it
                cpuPicks[round]++;
            } else if (stage == 8 && (board.getPlayer(0).visible || board.isSpecialCell() && !mine)) {
                for (int i = 1; i < 3; i++) { // an opponent that answered does not buzz again
                    assertTrue(!board.getPlayer(i).visible || board.getPlayer(i).owner.buzzMeter == 0);
                }
                press(FIRE); // nor player 0, nor anyone but the holder on an opponent's special cell
                assertNotEquals(9, board.stage);
            } else if (stage == 9) {
                int right = board.correctAnswer();
                // A wrong choice is the next one round, e.g. right = 3 gives (3 + 1) % 4 = 0, the
                // key '1'; holdBack only holds while no opponent has picked this round and never
                // in the final round.
                press('1' + (holdBack && round < 2 && cpuPicks[round] == 0 ? (right + 1) % 4 : right));
            } else if (stage == 7) {
                // A wager of 100 typed as three digits, then confirmed.
                press('1', '0', '0', FIRE);
            } else if (stage == 6) { // an opponent's wager on its special cell
                // An opponent's wager must lie between 5 and the larger of 1000 and its own score.
                assertTrue(board.pendingAmount >= 5 && board.pendingAmount <= Math.max(1000, last[board.activePlayer]));
                press(FIRE);
            } else if (stage == 10) {
                // Stage 10 takes no key; the loop only waits for the board's next tick.
                GameHarness.tick(board);
            } else {
                if (stage == 12) { // a wrong choice is never the right one or one taken before
                    for (int i = 0, n = board.answeredCount; i < n; i++) {
                        assertNotEquals(board.correctAnswer(), board.getAnswered(i));
                        // Neighbouring entries, wrapping from the last back to the first, must
                        // differ, so no choice repeats.
                        assertTrue(n == 1 || board.getAnswered(i) != board.getAnswered((i + 1) % n));
                    }
                } else if (stage == 13) { // the right answer shown
                    assertTrue(contains(board.clueBox.data, PagedTextBox.extractPage(
                        board.getCategory(board.getCategoryIndex()).getChoices(board.selectedRow), board.correctAnswer())));
                }
                // A fresh array after stage 13 or 15, so each seat may score once more on the next
                // clue.
                answered = stage == 13 || stage == 15 ? new boolean[3] : answered;
                press(FIRE);
            }
        }
    }

    private static boolean shows(byte[] text, int id) {
        return contains(text, GameScreen.textTable.getResource(id));
    }

    private static boolean contains(byte[] text, byte[] part) {
        // ISO-8859-1 maps every byte to one char, so a substring search on the strings is a search
        // for the byte sequence.
        return new String(text, StandardCharsets.ISO_8859_1).contains(new String(part, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void playsAWholeGameAgainstTwoOpponents() throws Exception {
        // Hardest difficulty, with holdBack so both opponents get turns on each board.
        openBoard(3);
        play(() -> board.stage == 16, true);
        // Both boards must have had at least one opponent pick.
        assertTrue(cpuPicks[0] > 0 && cpuPicks[1] > 0);
        JeopardyApplet app = JeopardyApplet.instance;
        // A win needs a positive score that no opponent exceeds; a tie with an opponent counts as
        // a win.
        boolean won = last[0] > 0 && last[0] >= Math.max(last[1], last[2]);
        assertEquals(won, shows(board.clueBox.data, 66));
        assertEquals(won ? board.scoreTier : 0, app.getCurrentStatus()); // the best rating, on a win only
        assertEquals(board.scoreTier, app.getCurrentMode());
    }

    @Test
    public void aQuitGameContinuesWithTheOpponentsAsTheyWere() throws Exception {
        openBoard(2);
        // Opponents' health before quitting, to compare after continuing.
        int[] health = {board.getPlayer(1).owner.health, board.getPlayer(2).owner.health};
        press(GameHarness.SOFT_RIGHT, DOWN, DOWN, DOWN, FIRE); // the pause menu's quit
        JeopardyApplet app = JeopardyApplet.instance;
        GameHarness.waitFor(() -> GameHarness.screen() == app.mainPanel && app.mainPanel.currentIndex == 0, 20000);
        // The second row of menu 0 continues the saved game.
        press(DOWN, FIRE); // continue
        assertSame(board, GameHarness.screen());
        assertEquals(health[0], board.getPlayer(1).owner.health);
        assertEquals(health[1], board.getPlayer(2).owner.health);
    }

    @Test
    public void anOpponentAtOrBelowZeroAfterBoardTwoIsOutAndATieGoesToPlayerZero() throws Exception {
        openBoard(2);
        play(() -> board.roundMode == 1 && board.stage == 3, false);
        // Player 0 buzzes first and answers right, so no opponent scored on board one; seat 1 then
        // has the lowest score and wins the tie with seat 2, so it begins board two.
        assertEquals("0 0", last[1] + " " + last[2]);
        assertEquals(1, board.activePlayer);
        play(() -> board.stage == 14, false);
        for (int i = 1; i < 3; i++) {
            // The text names an opponent, by its frame sequence, exactly when its score is at or
            // below zero.
            assertEquals(last[i] <= 0, contains(board.clueBox.data, board.getPlayer(i).frameSeq));
        }
        assertTrue(shows(board.clueBox.data, 50));
        press(FIRE);
        // Seat 0 is never out.
        boolean[] out = {false, board.player1Out, board.player2Out};
        for (int i = 1; i < 3; i++) { // frozen: the figure is hidden
            SpriteSet cpu = board.getPlayer(i);
            assertEquals(last[i] <= 0, out[i]);
            assertEquals(out[i], cpu.frozen && !cpu.sprites[1][cpu.current[1]][0].hasImage);
        }
        play(() -> board.roundMode == 2 && board.stage == 13, false);
        // With seat 1 still in, one more FIRE leads to stage 15, and the final score move is
        // counted before the end.
        if (!out[1]) {
            press(FIRE);
            assertEquals(15, board.stage);
            checkScores();
        }
        // Seat 2 is set level with player 0, so the end screen must still give the win to player
        // 0.
        board.getPlayer(2).score = last[0]; // an opponent level with player 0
        press(FIRE);
        assertEquals(16, board.stage);
        assertTrue(shows(board.clueBox.data, 66));
        assertEquals(board.scoreTier, JeopardyApplet.instance.getCurrentStatus());
    }
}
