/*
 * Walks the start path, every menu row, the help pages and the exit question using key presses
 * alone. where() reduces the current screen to a string such as "menu 1", "page 21 mode 6",
 * "profiles" or "board", so a whole table of paths can be compared against expected places. row()
 * steps the open menu to a row by its pageIndex and confirms it. Record stores "P" and "1" are
 * read directly to check what the game saved. Several tests rely on the root menu being 1 until a
 * solo game leaves a saved game, and 0 afterwards.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start path, the menus, the help pages and exit, driven with keys from behind the splash. */
public class StartMenuTest {

    /**
     * BACK is the right soft key.
     */
    static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, FIRE = GameHarness.FIRE,
            BACK = GameHarness.SOFT_RIGHT;

    static JeopardyApplet app() {
        return JeopardyApplet.instance;
    }

    static MenuScreen menu() {
        return app().mainPanel;
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            GameHarness.key(codes[i]);
        }
    }

    static void toMenu() {
        GameHarness.waitFor(() -> GameHarness.screen() == app().mainPanel, 15000);
    }

    /** A first start; FIRE on the language menu picks English. */
    static void startEnglish() throws Exception {
        GameHarness.start(true);
        toMenu();
        keys(FIRE);
    }

    /** Moves the open menu to row n and selects it. */
    static void row(int n) {
        // At most six steps, so an unreachable row cannot loop forever; FIRE is pressed either
        // way.
        for (int i = 0; i < 6 && menu().list.pageIndex != n; i++) {
            keys(menu().list.pageIndex > n ? UP : DOWN);
        }
        keys(FIRE);
    }

    /** Leaves the game board through its pause menu: "Quit to menu" is its fourth row. */
    static void quitBoard() {
        GameHarness.waitFor(() -> GameHarness.screen() == app().boardPanel, 5000);
        keys(BACK, DOWN, DOWN, DOWN, FIRE);
    }

    /** Picks "Yes" on the exit question: the MIDlet ends inside the key press, canvas and all. */
    static void yes() {
        // UP until the first row, which is "Yes".
        while (menu().list.pageIndex > 0) {
            keys(UP);
        }
        keys(FIRE);
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        // Reads record 1, the first record in the store.
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static int savedLanguage() throws Exception {
        // The first int of record "P" is the language: 1 for English, 2 for German in these tests.
        return new DataInputStream(new ByteArrayInputStream(record("P"))).readInt();
    }

    static String where() {
        GameScreen s = GameHarness.screen();
        if (s == app().mainPanel) {
            return "menu " + menu().currentIndex;
        }
        if (s == app().dialogScreen) {
            // Help pages: the title is text id n and the page text id n - 1.
            for (int id = 21; id <= 29; id += 2) {
                if (Arrays.equals(GameScreen.textTable.getResource(id), s.topBar.data)
                    && Arrays.equals(GameScreen.textTable.getResource(id - 1), app().dialogScreen.board.data)) {
                    return "page " + id + " mode " + app().dialogScreen.mode;
                }
            }
        }
        // Any other screen is named by its toString.
        return s == app().menuPanel ? "profiles" : s == app().boardPanel ? "board" : "" + s;
    }

    @Test
    public void titlePicturesThenLanguageMenuOnFirstStartThenMainMenu() throws Exception {
        JeopardyApplet a = GameHarness.start(true);
        Field image = Sprite.class.getDeclaredField("image");
        image.setAccessible(true);
        List<Integer> shown = new ArrayList<Integer>();
        // Polls every 50 ms while the splash shows, noting which picture the animator holds. A
        // repeat of the last index is skipped, so the list keeps the order the pictures appeared
        // in.
        while (GameHarness.screen() == a.startScreen) {
            int i = Arrays.asList(a.startScreen.images).indexOf(image.get(a.startScreen.animator));
            if (i >= 0 && (shown.isEmpty() || shown.get(shown.size() - 1) != i)) {
                shown.add(i);
            }
            GameHarness.pause(50);
        }
        assertEquals(Arrays.asList(0, 1, 2), shown);
        toMenu();
        // A first start opens menu 7, the language menu.
        assertEquals(7, menu().currentIndex);
        assertTrue(GameMidlet.firstStart);
        // the right soft key's box ends at the margin, inside the screen
        assertEquals(Layout.screenWidth - Layout.margin, menu().rightLabelBounds[0] + menu().rightLabelBounds[2]);
        keys(FIRE, BACK); // English, then the exit question: Yes saves record "P"
        yes();
        GameHarness.start(false);
        toMenu();
        // Once record "P" exists, the next start skips the language menu and opens root menu 1.
        assertEquals(1, menu().currentIndex);
        row(0);
        row(0); // a solo game, left through the pause menu, keeps a saved game
        quitBoard();
        keys(BACK);
        yes();
        GameHarness.start(false);
        toMenu();
        // The saved game makes menu 0 the root.
        assertEquals(0, menu().currentIndex);
    }

    @Test
    public void germanRestartsWithItsTextsAndCluePacksAndIsSaved() throws Exception {
        GameHarness.start(true);
        toMenu();
        // The second row of the language menu picks German.
        keys(DOWN, FIRE);
        assertEquals(2, JeopardyApplet.language);
        assertEquals("menu 1", where());
        // The menu's text holds all its rows, separated by '|'.
        assertArrayEquals(ResourceArchive.decode("Neues Spiel|Spieler|Hilfe|Info|Beenden"), menu().labels[1]);
        DataInputStream packs = new DataInputStream(getClass().getResourceAsStream("/jeop_ger.rsp"));
        // The pack file begins with an int length followed by the first pack; record "1" must hold
        // exactly those bytes.
        byte[] first = new byte[packs.readInt()];
        packs.readFully(first);
        assertArrayEquals(first, record("1"));
        keys(BACK);
        yes();
        assertEquals(2, savedLanguage());

        // back to English once a pause has saved progress: the clue packs follow the new language
        GameHarness.start(false);
        toMenu();
        // Hiding and showing the canvas imitates a pause, which saves progress.
        GameHarness.whenSettled(GameHarness.canvas()::hideNotify);
        GameHarness.whenSettled(GameHarness.canvas()::showNotify);
        // Profiles, then their language row, then English on menu 7.
        row(1);
        keys(DOWN, DOWN, FIRE);
        assertEquals("menu 7", where());
        row(0);
        toMenu();
        assertEquals(1, JeopardyApplet.language);
        packs = new DataInputStream(getClass().getResourceAsStream("/jeop_eng.rsp"));
        first = new byte[packs.readInt()];
        packs.readFully(first);
        assertArrayEquals(first, record("1"));
    }

    @Test
    public void everyMenuRowLeadsWhereTheActionTablesSay() throws Exception {
        // The first five cases start from root menu 1; the solo game in case 5 creates a saved
        // game, so later cases start from menu 0, which has an extra row.
        startEnglish();
        // Rows picked from the root menu on, and where the last one leads. Menu 1 is the root
        // until the solo game leaves a saved game; then menu 0 is.
        Object[][] cases = {
            {new int[] {0}, "menu 2"}, {new int[] {1}, "profiles"}, {new int[] {2}, "menu 4"},
            {new int[] {3}, "page 21 mode 6"}, {new int[] {4}, "menu 6"},
            {new int[] {0, 0}, "board"},
            {new int[] {0}, "menu 2"}, {new int[] {1}, "board"}, {new int[] {2}, "profiles"},
            {new int[] {3}, "menu 4"}, {new int[] {4}, "page 21 mode 6"}, {new int[] {5}, "menu 6"},
            {new int[] {0, 1}, "menu 3"}, {new int[] {0, 2}, "profiles"},
            {new int[] {0, 1, 0}, "board"}, {new int[] {0, 1, 1}, "board"}, {new int[] {0, 1, 2}, "board"},
            {new int[] {3, 0}, "page 29 mode 6"}, {new int[] {3, 1}, "page 27 mode 6"},
            {new int[] {3, 2}, "page 25 mode 6"}, {new int[] {5, 1}, "menu 0"},
        };
        for (int c = 0; c < cases.length; c++) {
            int[] path = (int[]) cases[c][0];
            String from = where();
            for (int i = 0; i < path.length; i++) {
                row(path[i]);
            }
            // The message names the starting place and the path, so a failure shows which row went
            // wrong.
            assertEquals(from + " " + Arrays.toString(path), cases[c][1], where());
            if (GameHarness.screen() == app().boardPanel) {
                quitBoard();
            }
            // Up to four BACKs, stopping once the main panel shows menu 0 or 1.
            for (int i = 0; i < 4 && (GameHarness.screen() != menu() || menu().currentIndex > 1); i++) {
                keys(BACK);
            }
            assertEquals("menu " + (c < 5 ? 1 : 0), where());
        }
    }

    @Test
    public void backReturnsToTheParentMenu() throws Exception {
        startEnglish();
        row(0);
        row(1);
        row(0);
        quitBoard(); // root is now menu 0
        row(0);
        row(1);
        keys(BACK);
        assertEquals("menu 2", where());
        keys(BACK);
        assertEquals("menu 0", where());
        row(3);
        row(1);
        keys(BACK);
        assertEquals("menu 4", where());
        keys(BACK);
        row(2); // profiles: their "Language" row opens menu 7, back goes to them, then to the root
        keys(DOWN, DOWN, FIRE);
        assertEquals("menu 7", where());
        keys(BACK);
        assertEquals("profiles", where());
        keys(BACK);
        assertEquals("menu 0", where());
        // "No" on the exit question makes menu 6 the parent of the root; back from a later
        // exit question must still reach the root.
        row(5);
        row(1);
        keys(BACK);
        assertEquals("menu 6", where());
        keys(BACK);
        assertEquals("menu 0", where());
    }

    @Test
    public void helpPageScrollsWithinItsTextAndGoesBack() throws Exception {
        GameHarness.start(true);
        toMenu();
        keys(DOWN, FIRE); // German: its about page is longer than the screen
        row(3);
        assertEquals("page 21 mode 6", where());
        PagedTextBox text = app().dialogScreen.board;
        String version = app().getAppProperty("MIDlet-Version");
        assertTrue(new String(text.data, "ISO-8859-1").contains(new String(ResourceArchive.decode(version), "ISO-8859-1")));
        keys(UP);
        // UP at the top leaves the scroll at 0.
        assertEquals(0, text.scrollTop);
        keys(DOWN, DOWN);
        assertEquals(2, text.scrollTop);
        keys(UP);
        assertEquals(1, text.scrollTop);
        // The furthest scroll is the line count minus the rows on one page.
        int last = text.lineCount - text.rowsPerPage;
        for (int i = 1; i <= last; i++) {
            keys(DOWN);
        }
        assertEquals(last, text.scrollTop);
        keys(BACK);
        assertEquals("menu 1", where());
        assertEquals(0, menu().list.pageIndex); // the root reopens at its first row
        keys(DOWN, DOWN, DOWN, DOWN, DOWN);
        // Five DOWNs stop on row 4, the last of five, without wrapping.
        assertEquals(4, menu().list.pageIndex);
    }

    @Test
    public void exitAsksYesNoAndYesSavesThenEnds() throws Exception {
        startEnglish();
        row(4);
        assertEquals("menu 6", where());
        row(1);
        // "No" returns to root menu 1.
        assertEquals("menu 1", where());
        row(4);
        // No "P" yet, so "No" did not save.
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("P"));
        assertEquals(1, GameHarness.destroyed); // the splash's own
        yes();
        // The second destroy is the MIDlet's own.
        assertEquals(2, GameHarness.destroyed);
        // English was saved as language 1.
        assertEquals(1, savedLanguage());
    }

    @Test
    public void everyMenuTextHasOnePagePerRowInBothLanguages() throws Exception {
        GameHarness.start(true);
        toMenu();
        for (int lang = 1; lang <= 2; lang++) {
            for (int m = 0; m < 8; m++) {
                if (m == 5) {
                    continue; // menu 5 has no rows and no text
                }
                // A box laid out like the menu area; the menu text must split into one page per
                // row listed in actionTypes.
                PagedTextBox box = new PagedTextBox((byte) 1);
                box.setBounds(0, Layout.top, Layout.width, Layout.height);
                box.setData(menu().labels[m]);
                assertEquals("language " + lang + " menu " + m, menu().actionTypes[m].length, box.pageCount);
            }
            // On the first pass this picks German on the language menu, so the second pass reads
            // the German texts.
            keys(DOWN, FIRE);
        }
    }
}
