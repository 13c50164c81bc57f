/*
 * These tests drive a started game with key presses to reach the profile list (the app's
 * menuPanel) and the profile editor (its introScreen). They then check the app's fields, reading
 * the private state arrays by reflection. Each test goes through the same chain: startToMenu
 * starts the game, openProfiles picks English and the profiles row, and addProfile confirms the
 * add cell. Profile state is read as a byte array indexed by slot, group and item. Names come back
 * as glyph bytes, so they are compared with ResourceArchive.decode of the expected text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Issue 8: the profile screen (CategoryScreen) and the profile editor (QuestionScreen). */
public class ProfilesTest {
    /**
     * Key codes are copied from GameHarness so that key(...) calls read as plain directions.
     */
    private static final int LEFT = GameHarness.LEFT, RIGHT = GameHarness.RIGHT,
        DOWN = GameHarness.DOWN, FIRE = GameHarness.FIRE;
    /**
     * Set by startToMenu in each test; waitOn, field, hair and assertName all read it, so they
     * work only after a start.
     */
    private JeopardyApplet app;

    private static void key(int... codes) {
        for (int code : codes) {
            GameHarness.key(code);
        }
    }

    /**
     * "menu" waits for the main panel and "profiles" for the menuPanel; any other string, such as
     * "editor", waits for the introScreen. The wait gives up after 15000 ms.
     */
    private void waitOn(final String which) {
        GameHarness.waitFor(() -> GameHarness.screen() == (which.equals("menu") ? app.mainPanel
            : which.equals("profiles") ? app.menuPanel : app.introScreen), 15000);
    }

    /** Starts the game, steps through the splash with a key no menu takes, waits for the menu. */
    private void startToMenu(boolean fresh) throws Exception {
        app = GameHarness.start(fresh);
        // The key press sits inside the polled condition, so the splash keeps getting '0' on every
        // poll until the main panel appears.
        GameHarness.waitFor(() -> {
            GameHarness.key('0');
            return GameHarness.screen() == app.mainPanel;
        }, 15000);
    }

    /** First start: English on the language menu, then the profiles row of the main menu. */
    private CategoryScreen openProfiles() throws Exception {
        startToMenu(true);
        key(FIRE);
        waitOn("menu");
        // DOWN moves from the main menu's first row to the profiles row below it.
        key(DOWN, FIRE);
        waitOn("profiles");
        return app.menuPanel;
    }

    /** Confirms the add cell behind the two profiles of the level data. */
    private QuestionScreen addProfile() throws Exception {
        openProfiles();
        // The two RIGHTs pass cells 0 and 1, which hold the two stored profiles, and land on the
        // add cell at index 2.
        key(RIGHT, RIGHT, FIRE);
        waitOn("editor");
        return app.introScreen;
    }

    private Object field(String name) throws Exception {
        return GameHarness.field(JeopardyApplet.class, name, app);
    }

    /** State A or B of the hair (group 1, item 1) of a profile. */
    private int hair(String states, int slot) throws Exception {
        // Indexed by slot, then group 1, then item 1; the cast assumes the field holds a
        // byte[][][].
        return ((byte[][][]) field(states))[slot][1][1];
    }

    private void repeatWindowEnds() {
        // The editor's timer reads -1 once the key-repeat window is over; the wait allows 10 s.
        GameHarness.waitFor(() -> (Integer) GameHarness.field(QuestionScreen.class, "timer", app.introScreen) == -1, 10000);
    }

    private void assertName(String name, int slot) {
        // The expected name doubles as the failure message; the slot's bytes are read with both
        // flags false.
        assertArrayEquals(name, ResourceArchive.decode(name), app.loadSlotBytes(slot, false, false));
    }

    @Test
    public void chooseMovesTheHighlightAndMakesTheProfileCurrent() throws Exception {
        CategoryScreen list = openProfiles();
        // The highlight's left edge before moving; RIGHT, RIGHT, LEFT ends on cell 1, one
        // cellWidth to the right of cell 0.
        int x = list.highlight.bounds[0];
        key(RIGHT, RIGHT, LEFT);
        assertEquals(1, list.cursorPos);
        assertEquals(x + Layout.cellWidth, list.highlight.bounds[0]);
        key(FIRE);
        waitOn("menu");
        assertEquals(1, app.currentSlot);
    }

    @Test
    public void addCreatesADefaultProfileAndOpensTheEditor() throws Exception {
        QuestionScreen editor = addProfile();
        // The count goes from the two stored profiles to 3; the new one gets index 2, which
        // becomes both current and the editor's selection.
        assertEquals(3, app.slotCount);
        assertEquals(2, app.currentSlot);
        assertEquals(2, editor.selected);
        assertName("New", 2);
        // deepEquals compares each group's bytes, so the new slot must match the defaults in
        // content.
        assertTrue(Arrays.deepEquals((byte[][]) field("defaultStateA"), ((byte[][][]) field("slotStateA"))[2]));
        assertTrue(Arrays.deepEquals((byte[][]) field("defaultStateB"), ((byte[][][]) field("slotStateB"))[2]));
    }

    @Test
    public void nameTypesAsOnAPhoneKeypad() throws Exception {
        addProfile();
        key(DOWN, LEFT, LEFT);         // page 1, the name; left deletes
        // Two deletes take "New" down to "N".
        assertName("N", 2);
        key('2', '2', '3');            // 2 again cycles, 3 starts a new letter
        // The first '2' adds a, the second within the window turns it into b, and '3' adds d.
        assertName("Nbd", 2);
        repeatWindowEnds();            // past the repeat window the same key starts a new letter
        key('3');
        assertName("Nbdd", 2);
    }

    @Test
    public void letterCyclingWrapsInItsGroupAndTheNameStopsAtFive() throws Exception {
        addProfile();
        // Three deletes empty the name, so the next letter typed is the first one and comes out as
        // a capital.
        key(DOWN, LEFT, LEFT, LEFT);
        key('2', '2', '2', '2');       // A B C A: the first letter is a capital
        key('7', '7', '7', '7', '7');  // p q r s p
        key('9', '9', '9', '9', '9');  // w x y z w
        assertName("Apw", 2);
        // Each of these keys starts a new letter, but only two fit: "Apw" plus two letters is the
        // five-glyph limit.
        key('4', '5', '6', '8');
        assertEquals(5, app.loadSlotBytes(2, false, false).length);
        repeatWindowEnds();
        key('3');
        // Even a fresh letter after the window is refused once five glyphs are stored.
        assertEquals(5, app.loadSlotBytes(2, false, false).length);
    }

    @Test
    public void figurePagesCycleTheirPartsAndRebuildThePreview() throws Exception {
        QuestionScreen editor = addProfile();
        key(DOWN, DOWN);               // page 2: hair shape
        // The preview before the change is kept so that assertNotSame can show a new one was
        // built.
        TileMap preview = editor.popup;
        key(RIGHT);
        // RIGHT moves the hair shape from 0 to 1.
        assertEquals(1, hair("slotStateA", 2));
        assertNotSame(preview, editor.popup);
        Animation part = editor.popup.head.next.next; // shirt, face, hair: one frame each
        // A frame width equal to the image width means the part's image holds exactly one frame.
        assertEquals(part.image.getWidth(), part.frameWidth);
        key(DOWN, LEFT);               // page 3: hair colour
        // On the colour page LEFT steps the default colour 1 down to 0.
        assertEquals(0, hair("slotStateB", 2));
    }

    @Test
    public void partStatesWrapAtBothEnds() throws Exception {
        addProfile();
        key(DOWN, DOWN, LEFT);         // shape 0 back to the last of 3
        assertEquals(2, hair("slotStateA", 2));
        // RIGHT from the last shape, 2, wraps around to 0.
        key(RIGHT);
        assertEquals(0, hair("slotStateA", 2));
        key(DOWN, LEFT, LEFT);         // colour 1, 0, then back to the last, 3 (0 is uncoloured)
        assertEquals(3, hair("slotStateB", 2));
        key(RIGHT);
        assertEquals(0, hair("slotStateB", 2));
    }

    @Test
    public void listScrollsPastThreeCellsWithTheAddCellWhileFewerThanSix() throws Exception {
        CategoryScreen list = openProfiles();
        key(RIGHT, RIGHT);
        // Each pass adds a profile through the add cell and leaves the editor at once, so the
        // count runs 3, 4, 5, 6.
        for (int count = 3; count <= 6; count++) {
            key(FIRE);                 // the add cell
            waitOn("editor");
            key(FIRE);                 // page 0 of the editor: done
            waitOn("profiles");
            assertEquals(count, app.slotCount);
            // The new profile stays highlighted: its index is the scroll offset plus the cursor
            // position.
            assertEquals(count - 1, list.scrollOffset + list.cursorPos);
            // The add cell shows its image only while there are fewer than six profiles.
            assertEquals(count < 6, list.addButton.hasImage);
            key(RIGHT);                // onto the add cell while there is one, else nowhere
        }
        // With six profiles and no add cell, offset 3 and cursor 2 point at slot 5.
        assertEquals(3, list.scrollOffset);
        assertEquals(2, list.cursorPos);
        // Four LEFTs move the cursor 2 to 1 to 0, then scroll the list 3 to 2 to 1.
        key(LEFT, LEFT, LEFT, LEFT);
        assertEquals(1, list.scrollOffset);
        assertEquals(0, list.cursorPos);
        // The first visible cell then holds profile 1.
        assertEquals(1, list.items[0].id);
    }

    @Test
    public void otherPagesEditLanguageSoundAndBack() throws Exception {
        CategoryScreen list = openProfiles();
        key(RIGHT, DOWN, FIRE);        // page 1: edit the highlighted profile
        waitOn("editor");
        // The editor opens on the highlighted profile 1, and the count shows that no profile was
        // added.
        assertEquals(1, app.introScreen.selected);
        assertEquals(2, app.slotCount);
        key(FIRE);
        waitOn("profiles");
        // The state is recorded before the toggle, so the test holds whichever way sound started.
        boolean sound = app.sound.soundEnabled, icon = list.yesButton.hasImage;
        key(DOWN, DOWN, DOWN, FIRE);   // page 3: sound
        assertEquals(!sound, app.sound.soundEnabled);
        assertEquals(!icon, list.yesButton.hasImage);
        // After the toggle the no icon shows what the yes icon showed before, so the two icons
        // always swap.
        assertEquals(icon, list.noButton.hasImage);
        key(DOWN, FIRE);               // page 4: back
        waitOn("menu");
        // Back leads to menu 1, the root while no saved game exists.
        assertEquals(1, app.mainPanel.currentIndex);
        key(GameHarness.UP, DOWN, FIRE); // the profiles row again, whichever row the menu kept
        waitOn("profiles");
        key(DOWN, DOWN, FIRE);         // page 2: language
        waitOn("menu");
        // The language row opens menu 7, the language menu.
        assertEquals(7, app.mainPanel.currentIndex);
    }

    @Test
    public void namesAndFiguresComeBackOnTheNextStart() throws Exception {
        addProfile();
        // DOWN opens the name page, three deletes empty the name, and '2' then '3' type "Ad" with
        // a capital first letter.
        key(DOWN, LEFT, LEFT, LEFT, '2', '3');
        key(DOWN, RIGHT, DOWN, LEFT, LEFT); // hair shape 1, hair colour 3, the last
        // References to the edited arrays; after the restart, the field's contents are compared
        // with them.
        byte[][][] a = (byte[][][]) field("slotStateA"), b = (byte[][][]) field("slotStateB");
        // The profiles must be written to the record stores before the restart reads them back.
        app.saveProgress();
        // false keeps the stored records, so the three profiles come back.
        startToMenu(false);
        assertEquals(3, app.slotCount);
        // Slot 0 keeps the name it has in the level data.
        assertName("Anna", 0);
        assertName("Ad", 2);
        assertTrue(Arrays.deepEquals(a, (byte[][][]) field("slotStateA")));
        assertTrue(Arrays.deepEquals(b, (byte[][][]) field("slotStateB")));
    }
}
