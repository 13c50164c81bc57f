/*
 * Tests the board's pause menu, saving through the help page, quitting and continuing, and the
 * progress record "P" across MIDlet starts. Each test starts fresh, moves through menus with menu
 * and row, and compares boards by the string that state builds. Record stores are read and written
 * directly through RMS, to see what the game writes and how it reads changed or short records.
 * startWith runs a start on another thread, so "P" can be overwritten after the old MIDlet's exit
 * writes it and before the new MIDlet reads it.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 7: the board's pause menu, saving and continuing a game, progress across starts. */
public class PauseSaveTest {
    /**
     * BACK is the right soft key: on the board it opens the pause overlay, and elsewhere it goes
     * back.
     */
    static final int FIRE = GameHarness.FIRE, UP = GameHarness.UP, DOWN = GameHarness.DOWN,
        LEFT = GameHarness.LEFT, BACK = GameHarness.SOFT_RIGHT;
    JeopardyApplet app;
    JeopardyBoardScreen board;

    /** Each key, until a tick of the board has taken it. */
    void press(int... keys) {
        for (int key : keys) {
            GameHarness.key(key);
        }
    }

    void menu(int index) {
        // Waits until the main panel is the screen and shows the menu with this index.
        GameHarness.waitFor(() -> GameHarness.screen() == app.mainPanel && app.mainPanel.currentIndex == index, 15000);
    }

    /** Moves the open menu to row n and selects it. */
    void row(int n) {
        // Each key moves pageIndex one step toward n.
        while (app.mainPanel.list.pageIndex != n) {
            GameHarness.key(app.mainPanel.list.pageIndex > n ? UP : DOWN);
        }
        GameHarness.key(FIRE);
        // Read again after every selection, since a row may open the board.
        board = app.boardPanel;
    }

    /** First start, English: the main menu. */
    void start() throws Exception {
        app = GameHarness.start(true);
        menu(7);
        GameHarness.key(FIRE);
        menu(1);
    }

    /** What a restored board must show again: stage, round, turn, cells, scores, the clue. */
    String state() {
        StringBuilder s = new StringBuilder(board.stage + " " + board.roundMode + " " + board.activePlayer
            + " " + board.remainingTurns + " " + board.selectedColumn + "," + board.selectedRow + " "
            + board.pendingAmount + " " + board.getPlayer(0).score + " " + Arrays.toString(board.specialCategories)
            + Arrays.toString(board.specialRows) + " " + board.revealCountA + " ");
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 5; r++) {
                s.append(board.cellGroup.getCell(c, r)).append(',');
            }
        }
        return s + Arrays.toString(board.clueBox.data);
    }

    static byte[] record(String store) throws Exception {
        // Record ID 1 is the first record added to a store, the one write creates.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static void write(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // An empty store gets its first record, ID 1; otherwise record 1 is overwritten.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    static boolean stored(String store) throws Exception {
        return Arrays.asList(RecordStore.listRecordStores()).contains(store);
    }

    /** A next start whose record "P" is replaced once the host has ended the game before (whose exit wrote "P"). */
    void startWith(byte[] progress) throws Exception {
        // Reset here, so that only the new start's splash raises the count above zero.
        GameHarness.destroyed = 0;
        Thread host = new Thread(() -> {
            try {
                GameHarness.start(false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        host.start();
        GameHarness.waitFor(() -> GameHarness.destroyed > 0, 15000); // the new splash: init reads "P" after it
        // Written after the old game's exit wrote "P" and before the new init reads it.
        write("P", progress);
        host.join();
        app = JeopardyApplet.instance;
    }

    Object field(String name) throws Exception {
        return GameHarness.field(JeopardyApplet.class, name, app);
    }

    @Test
    public void pauseMenuResumesTogglesSoundSavesToTheHelpPageAndQuits() throws Exception {
        start();
        row(0);
        row(0); // a solo game
        press(BACK);
        assertTrue(board.overlayShown);
        for (int i = 0; i < 21; i++) { // stage 0 moves on by itself after 21 ticks, but not while paused
            GameHarness.tick(board);
        }
        // Still 0 after more than 21 ticks, which proves the pause held the board.
        assertEquals(0, board.stage);
        press(FIRE); // resume
        assertFalse(board.overlayShown);
        assertEquals(0, board.stage);
        press(FIRE, FIRE, FIRE, FIRE, FIRE); // a cell, its clue
        assertEquals(8, board.stage);
        press(BACK, DOWN);
        boolean sound = app.sound.soundEnabled;
        // The shown icon matches the sound setting, and it swaps when the setting flips.
        assertTrue(board.soundOnIcon.hasImage == sound && board.soundOffIcon.hasImage != sound);
        press(FIRE); // sound
        assertEquals(!sound, app.sound.soundEnabled);
        assertTrue(board.soundOnIcon.hasImage != sound && board.soundOffIcon.hasImage == sound);
        String before = state();
        press(DOWN, FIRE); // save: the help page of the game
        assertSame(app.dialogScreen, GameHarness.screen());
        assertArrayEquals(GameScreen.textTable.getResource(27), app.dialogScreen.topBar.data);
        // The saved slot keeps the stage the board was paused in.
        assertEquals(8, app.getCurrentSlot().stage);
        GameHarness.key(BACK);
        assertSame(board, GameHarness.screen());
        assertTrue(board.overlayShown);
        // Leaving the help page restores the board exactly as it was saved.
        assertEquals(before, state());
        press(DOWN, DOWN, DOWN, FIRE); // quit
        menu(0);
    }

    @Test
    public void quittingKeepsTheGameToContinueUntilItIsOver() throws Exception {
        start();
        row(0);
        row(0);
        press(FIRE, FIRE, FIRE, FIRE, FIRE);
        // A special cell first asks for a wager: two FIREs, a wager of 1, then FIRE.
        if (board.isSpecialCell()) {
            press(FIRE, FIRE, '1', FIRE);
        }
        press(FIRE, '1' + board.correctAnswer(), FIRE, DOWN, FIRE, FIRE); // one right, the next clue
        assertEquals(8, board.stage);
        String before = state();
        press(BACK, DOWN, DOWN, DOWN, FIRE);
        menu(0);
        row(1); // continue
        assertSame(board, GameHarness.screen());
        assertEquals(before, state());
        press(FIRE);
        // The expected score after a wrong answer: the current score minus the clue's value.
        int score = board.getPlayer(0).score - board.pendingAmount;
        press('1' + (board.correctAnswer() + 1) % 4, FIRE);
        assertEquals(score, board.getPlayer(0).score);
        while (board.stage != 16) { // every other cell passed: no final round at a score below 1
            if (board.stage == 0) {
                press(FIRE, FIRE, FIRE);
            } else if (board.isSpecialCell()) {
                press(FIRE, FIRE, FIRE, FIRE, DOWN, FIRE, FIRE, '1' + (board.correctAnswer() + 1) % 4, FIRE);
            } else {
                press(FIRE, FIRE, LEFT, FIRE);
            }
        }
        // The saved slot exists until the end screen is left, and only then is it cleared.
        assertNotNull(app.getCurrentSlot());
        press(FIRE);
        menu(1);
        assertNull(app.getCurrentSlot());
    }

    @Test
    public void progressIsWrittenOnExitAndReadBackWholeOnTheNextStart() throws Exception {
        start();
        row(1);
        GameHarness.key(GameHarness.RIGHT);
        // RIGHT moves to the second profile and FIRE selects it.
        GameHarness.key(FIRE); // the second profile
        menu(1);
        app.finalRound = 0; // packs in turn, as an older record holds
        app.setCurrentStatus((byte) 3); // ratings, as a game's end sets them
        app.setCurrentMode((byte) 2);
        GameHarness.key(GameHarness.POUND); // sound off
        row(0);
        row(0);
        press(FIRE, FIRE, FIRE, DOWN, FIRE, FIRE); // the first clue counts the pack
        // Starting the game's first clue leaves the current timer at 0.
        assertEquals(0, app.getCurrentTimer());
        String game = state();
        press(BACK, DOWN, DOWN, DOWN, FIRE);
        menu(0);
        // Stray stores whose fate after the next start is checked: "X" must be gone and "1" must
        // hold the first pack.
        write("X", new byte[] {1});
        write("1", new byte[] {2});
        GameHarness.key(BACK);
        while (app.mainPanel.list.pageIndex > 0) {
            GameHarness.key(UP);
        }
        GameHarness.key(FIRE); // Yes: the MIDlet ends, saving
        // The record the exit wrote, compared byte for byte after the restart.
        byte[] saved = record("P");
        app = GameHarness.start(false);
        menu(0);
        assertEquals(1, JeopardyApplet.language);
        assertFalse(app.sound.soundEnabled);
        assertEquals(1, app.currentSlot);
        assertEquals(0, app.getCurrentTimer());
        assertEquals(0, app.finalRound);
        assertEquals(3, app.getCurrentStatus());
        assertEquals(2, app.getCurrentMode());
        // The clue texts read back after the restart.
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5"}, app.clueTexts);
        assertFalse(stored("X"));
        assertFalse(stored("P"));
        DataInputStream packs = new DataInputStream(getClass().getResourceAsStream("/jeop_eng.rsp"));
        byte[] first = new byte[packs.readInt()];
        packs.readFully(first);
        // The pack file starts with the first pack's length as an int, then its bytes, which
        // record "1" must hold.
        assertArrayEquals(first, record("1"));
        GameHarness.whenSettled(GameHarness.canvas()::hideNotify); // a pause writes it again, byte for byte
        GameHarness.whenSettled(GameHarness.canvas()::showNotify);
        assertArrayEquals(saved, record("P"));
        row(1);
        assertEquals(game, state());
    }

    @Test
    public void theHostHidingTheCanvasPausesAndShowingItResumes() throws Exception {
        start();
        GameCanvas canvas = GameHarness.canvas();
        GameHarness.waitFor(() -> app.sound.loopingSound == 6, 3000); // the menu music
        assertFalse(stored("P"));
        GameHarness.whenSettled(canvas::hideNotify);
        assertEquals(-1, app.sound.currentSound);
        assertFalse(app.mainPanel.running);
        assertTrue(stored("P"));
        GameHarness.whenSettled(canvas::showNotify);
        assertTrue(app.mainPanel.running);
        assertEquals(6, app.sound.loopingSound);
        row(0);
        row(0);
        GameHarness.whenSettled(canvas::hideNotify);
        assertTrue(board.overlayShown);
        assertFalse(board.running);
        assertEquals(-1, app.sound.currentSound);
        assertEquals(0, app.getCurrentSlot().stage);
        assertEquals(1, record("P")[11]); // the first profile's saved-game flag
        GameHarness.whenSettled(canvas::showNotify);
        assertTrue(board.running);
        press(FIRE); // resume
        GameHarness.waitFor(() -> board.stage == 1, 20000); // the board moves on by itself
        press(BACK, DOWN, DOWN, FIRE);
        GameHarness.whenSettled(canvas::hideNotify); // on the help page
        GameHarness.whenSettled(canvas::showNotify);
        assertTrue(app.dialogScreen.running);
        GameHarness.key(BACK);
        assertSame(board, GameHarness.screen());
        assertTrue(board.overlayShown);
    }

    @Test
    public void statesPastTheLevelDataResetAndAnUnreadableRecordIsAFirstStart() throws Exception {
        start();
        GameHarness.whenSettled(GameHarness.canvas()::hideNotify);
        GameHarness.whenSettled(GameHarness.canvas()::showNotify);
        byte[] p = record("P");
        byte[] counts = (byte[]) field("categoryItemCounts");
        byte[][] limitsA = (byte[][]) field("stateLimits"), limitsB = (byte[][]) field("alternateStateLimits");
        // profile 0, group 1, item 1: after the header, the saved-game flags and group 0
        int at = 11 + app.slotCount + 2 * (counts[0] + 1);
        // Each item takes two bytes, table A then table B: at is item 1 in A, at + 1 is item 1 in
        // B and at - 2 is item 0 in A. A value equal to the limit, or one above it, must be reset
        // to 0.
        p[at] = limitsA[1][1]; // from level data with more states
        p[at + 1] = (byte) (limitsB[1][1] + 1);
        // One below the limit is in range and must be kept.
        p[at - 2] = (byte) (limitsA[1][0] - 1); // in range: kept
        startWith(p);
        menu(1);
        byte[][][] a = (byte[][][]) field("slotStateA"), b = (byte[][][]) field("slotStateB");
        assertEquals(0, a[0][1][1]);
        assertEquals(0, b[0][1][1]);
        assertEquals(limitsA[1][0] - 1, a[0][1][0]);

        // A two-byte record cannot be read, so the next start must act as a first start.
        startWith(new byte[] {0, 1});
        menu(7); // the language menu of a first start
        assertTrue(GameMidlet.firstStart);
        assertEquals(1, JeopardyApplet.language);
        // The default number of slots on a first start.
        assertEquals(2, app.slotCount);
        assertNull(app.getCurrentSlot());
        assertFalse(stored("P"));
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5"}, app.clueTexts);
    }
}
