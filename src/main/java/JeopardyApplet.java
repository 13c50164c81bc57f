/*
 * Runs the quiz game's MIDlet. At startup it loads the art archive, reads the item and slot tables
 * from art stream 27, reads saved progress from record store "P", and copies the current
 * language's clue packs into record stores named "1", "2" and so on, which loadCategories later
 * opens. Per-slot state is held in parallel arrays indexed by slot: SaveState snapshots, text
 * bytes, status, mode, timer, and A/B state bytes for each category item. currentSlot picks the
 * slot that the accessors use. saveProgress writes these values in exactly the order loadSavedGame
 * reads them, so the two must change together. Every method first compares one integrityToken
 * field with an entry of SplashCanvas.keys, and on a mismatch does nothing or returns false, zero
 * or null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * display, sound, firstStart, quit, reset, resumeGame, loadArchive, createSprite and nextRandom
 * are used here without being declared, so they are inherited members of GameMidlet.
 */
public class JeopardyApplet extends GameMidlet {

    /**
     * Each gated method compares one of these values with its paired entry of SplashCanvas.keys: A
     * with index 8, B with 9, and so on up to F with 13. Changing a value here, or in that table,
     * silently disables every method gated by it.
     */
    public static int integrityTokenA = 60365, integrityTokenB = 14797, integrityTokenC = 24720, integrityTokenD = 8171, integrityTokenE = 41116, integrityTokenF = 39676;

    /**
     * Static handle to the running MIDlet, assigned by both init and restartGame.
     */
    public static JeopardyApplet instance;
    public ResourceArchive textTable;
    public ResourceArchive artResources;
    public TileSheet scoreFont;
    public TileSheet textFont;
    public JeopardyBoardScreen boardPanel;
    public CategoryScreen menuPanel;
    public QuestionScreen introScreen;
    public LevelScreen dialogScreen;
    public SplashScreen startScreen;
    public MenuScreen mainPanel;
    public static boolean drawLocked = true;
    /**
     * Cleared by restartGame before it reloads everything; it is not read anywhere in this class.
     */
    public static boolean initialized = true;
    /**
     * The value 1 selects lang_eng.txt and jeop_eng.rsp; any other value selects the _ger files.
     * The first int of record "P" overwrites it, both in init and in loadSavedGame.
     */
    public static int language = 2;
    public static Image splashImage;
    public byte formatVersion;
    public byte categoryCount;
    /**
     * Stays null until loadLevelData runs; saveGame uses this to skip saveProgress, which walks
     * these tables.
     */
    private byte[] categoryItemCounts;
    private byte[][] itemPosX;
    private byte[][] itemPosY;
    private byte[][] tileIds;
    /**
     * Number of A states per item. cycleSlotState wraps A over 0 to limit-1, and a saved A at or
     * above the limit is reset to 0 on load.
     */
    private byte[][] stateLimits;
    private byte[][] itemWidths;
    /**
     * Highest B state per item. B runs over 0 to limit inclusive, one more state than A with the
     * same limit.
     */
    private byte[][] alternateStateLimits;
    private byte[][] itemHeights;
    /**
     * Per category, the number of subtype rows. A zero means buildPlayerInternal builds no images
     * for that category's items.
     */
    private byte[] tileValues;
    private byte[][] subTypeCounts;
    private byte[][][][] subTypes;
    public byte groupCount;
    private byte[] groupItemCounts;
    /**
     * For each group entry, the id byte names a category, the flag byte names an item in it, and a
     * type of 1 means toggleItems cycles the B state instead of A.
     */
    private byte[][] groupItemIds, groupItemFlags, groupItemTypes;
    /**
     * Default A/B state per item, copied into each slot that addSlot creates.
     */
    private byte[][] defaultStateA, defaultStateB;
    /**
     * Slot count taken from the level data and never changed by saves or addSlot. loadSlotBytes
     * places the alternate text pages after this many slot pages.
     */
    private byte baseSlotCount;
    public byte slotCount;
    /**
     * Per slot, category and item, the current A and B state. These are written and read back in
     * full by saveProgress and loadSavedGame.
     */
    private byte[][][] slotStateA, slotStateB;
    public byte variantCount;
    /**
     * State tables used instead of slotStateA/B when buildPlayer runs with a nonzero mode; there
     * the slot index selects a variant.
     */
    private byte[][][] altStateA, altStateB;
    private byte[] variantCols, variantRows, variantTypes[];
    public byte currentSlot;
    /**
     * A value of -1 means the slot's text has not been loaded yet, so loadSlotBytes reads the
     * default page from art entry 109 instead of slotData.
     */
    private int[] slotDataLengths;
    /**
     * Per-slot text bytes. editSlotText keeps them at 5 bytes or fewer, so they fit the single
     * length byte that saveProgress writes.
     */
    public byte[][] slotData;
    public byte[] slotModes, slotStatuses;
    public SaveState[] slots;
    /**
     * Holds -1 until the slot has played a board. loadCategories uses the value plus one as the
     * clue index, so -1 leads to the first pack.
     */
    public int[] slotTimers;
    public short gridWidth;
    public short gridHeight;
    public int gridOffset;
    /**
     * Clue indices run from gridOffset to gridOffset+clueCount-1, and clueTexts holds one
     * record-store name for each of the clueCount packs.
     */
    public int clueCount;
    /**
     * A value of 1 makes loadCategories fill the board with random categories from all packs, and
     * makes showClueScreen skip its end-of-packs dialog.
     */
    public byte finalRound;
    /**
     * pointIds and pointValues are parallel arrays capped at 20 entries by setPointValue.
     */
    public short[] pointIds, pointValues, dailyIds;
    public String[] clueTexts;
    /**
     * Set while buildPlayer is running, so a second call made during a build returns null instead
     * of building again.
     */
    public boolean busy;

    /**
     * Startup sequence. It loads the art, reads the language, builds and pushes the splash screen,
     * loads all game data and creates the screens. It returns false, with nothing pushed, when the
     * gate fails or the art archive cannot be loaded.
     */
    public final boolean init() {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return false;
        }
        int[] palette;
        instance = this;
        // The art is loaded before the record read but checked only after it, so language and
        // firstStart are set even when init then fails.
        artResources = loadArchive("jeopardy_art.rsp", false);
        RecordStore recordStore = null;
        DataInputStream dataInput = null;
        try {
            recordStore = RecordStore.openRecordStore("P", false);
            byte[] data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            // Only the leading int of record "P" is read here. If the store is missing or
            // unreadable, language 1 is used and firstStart is set.
            language = dataInput.readInt();
            dataInput.close();
        } catch (Exception e) {
            language = 1;
            firstStart = true;
        }
        if (artResources == null) {
            return false;
        }
        // The image table is published before loadGameData and createScreens, which build fonts
        // and screens from the same archive.
        GameScreen.imageTable = artResources;
        palette = new int[]{
            0, 1, 2
        };
        startScreen = new SplashScreen((byte) 3, palette, 0);
        // The splash screen's frames are allocated before the slow loadGameData step, but the
        // screen is pushed only after every screen object exists.
        startScreen.allocateFrames();
        loadGameData();
        createScreens();
        display.pushScreen(startScreen);
        return true;
    }

    /**
     * Resets the inherited state, clears the build guard and loads the splash image. A failed
     * image load is only printed and leaves splashImage null.
     */
    public void onCreate() {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        reset();
        busy = false;
        try {
            splashImage = Image.createImage("/3.png");
        } catch (Exception e) {
            System.out.println("Error " + e);
        }
    }

    /**
     * Delegates to the inherited resumeGame; a failed gate returns without throwing.
     */
    public void onStart() throws MIDletStateChangeException {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        resumeGame();
    }

    /**
     * Called on exit. It saves progress, then stops and releases the player and sets sound to
     * null.
     */
    public final void shutdown() {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        saveGame();
        // saveGame runs first so progress is saved before the sound is released.
        if (sound != null) {
            sound.stop();
            sound.release();
            sound = null;
        }
    }

    /**
     * Calls onStart on the top screen, restarts music loop 6 only when the main menu is on top,
     * and forces an immediate repaint. It does nothing while no screen is pushed.
     */
    public final void resume() {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        if (display.peekScreen() != null) {
            display.peekScreen().onStart();
            if (display.peekScreen() == mainPanel) {
                sound.playLoop(6);
            }
            display.repaint();
            display.serviceRepaints();
        }
    }

    /**
     * Saves progress, stops the music and calls onResume on the top screen, as a counterpart to
     * resume.
     */
    public final void pause() {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        saveGame();
        if (sound != null) {
            sound.stop();
        }
        if (display.peekScreen() != null) {
            display.peekScreen().onResume();
        }
    }

    public final void saveGame() {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        // The board is snapshotted into the current slot only when it is the top screen and
        // nothing is selected. createCurrentSlot replaces any older snapshot with a fresh
        // SaveState, which copyFrom then fills.
        if (display.peekScreen() == boardPanel && boardPanel != null && !boardPanel.hasSelection()) {
            createCurrentSlot();
            getCurrentSlot().copyFrom(boardPanel);
        }
        if (categoryItemCounts != null) {
            saveProgress();
        }
    }

    /**
     * Returns to the main menu from the board. With no active selection, a board in stage 16 drops
     * the slot's snapshot and any other stage is saved into it. With a selection active, the slot
     * is left untouched.
     */
    public final void leaveBoard() {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return;
        }
        if (!boardPanel.hasSelection()) {
            if (boardPanel.stage != 16) {
                createCurrentSlot();
                getCurrentSlot().copyFrom(boardPanel);
            } else {
                clearCurrentSlot();
            }
        }
        handleEvent(0);
    }

    /**
     * The argument is only stored as the main menu's targetIndex before the menu is pushed. Any
     * exception from pushing is swallowed.
     */
    public final void handleEvent(int timer) {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return;
        }
        mainPanel.targetIndex = timer;
        try {
            display.pushScreen(mainPanel);
        } catch (Exception e) {
        }
    }

    public final void showClueScreen(byte variant) {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        // Variant 0 starts with diff 0 and clue 1. Variants 1 and 4 use diff 1 and clue 1, and
        // variants 2 and 3 use diff 1 with clue 2 or 3. Only variant 4 sets the art flag.
        int diff = variant != 0 ? 1 : 0;
        int clue = 1;
        switch (variant) {
            case 2: {
                clue = 2;
                break;
            }
            case 3: {
                clue = 3;
                break;
            }
        }
        boolean art = false;
        if (variant == 4) {
            art = true;
        }
        // The board is prepared before the check below, so it is initialised even when the dialog
        // is shown instead.
        boardPanel.startGame(this, (byte) diff, clue, art);
        // One past the last clue index. With gridOffset 5 and clueCount 5 this is 10, so a slot
        // whose timer is already 9, the last pack, gets dialog mode 4 instead of the board.
        int timer = gridOffset + clueCount;
        if (finalRound != 1 && !art && getCurrentTimer() >= timer - 1) {
            dialogScreen.mode = 4;
            display.pushScreen(dialogScreen);
            return;
        }
        display.pushScreen(boardPanel);
    }

    /**
     * Dispatches menu commands by index; any index not listed is ignored.
     */
    public final void handleCommand(byte bIdx) {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        switch (bIdx) {
            case 0: {
                // The loading flag is painted synchronously before the screen change and cleared
                // afterwards, so a loading frame shows while the category menu is set up.
                GameCanvas.loading = true;
                display.repaint();
                display.serviceRepaints();
                display.changeScreen(menuPanel);
                GameCanvas.loading = false;
                break;
            }
            case 1: {
                // Commands 1 and 7 give the target menu entry the parent of the current entry, so
                // leaving the target skips back past the current menu.
                mainPanel.parentMenu[0] = mainPanel.parentMenu[mainPanel.currentIndex];
                mainPanel.onEnter();
                mainPanel.select(0);
                break;
            }
            case 2: {
                quit();
                break;
            }
            case 6: {
                // Command 6 records the current entry itself as the parent of entry 6.
                mainPanel.parentMenu[6] = mainPanel.currentIndex;
                mainPanel.select(6);
                break;
            }
            case 7: {
                mainPanel.parentMenu[7] = mainPanel.parentMenu[mainPanel.currentIndex];
                mainPanel.onEnter();
                mainPanel.select(7);
                break;
            }
            case 30: {
                // Commands 30 and 31 restart in language 1 or 2; any failure during the restart is
                // ignored.
                try {
                    restartGame(1);
                } catch (Exception e) {
                }
                break;
            }
            case 31: {
                try {
                    restartGame(2);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Shows the dialog in mode 6 with a text pair chosen by the argument: 0 gives 28/29, 1 gives
     * 26/27, 2 gives 24/25, 3 gives 22/23 and 4 gives 20/21. Only 4 uses numbered pages, and any
     * other value keeps the dialog's previous texts.
     */
    public final void showSettingsMenu(int lang) {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        dialogScreen.mode = 6;
        switch (lang) {
            case 0: {
                dialogScreen.setNumberedPages(false);
                dialogScreen.setBoardText(28);
                dialogScreen.setTopText(29);
                break;
            }
            case 1: {
                dialogScreen.setNumberedPages(false);
                dialogScreen.setBoardText(26);
                dialogScreen.setTopText(27);
                break;
            }
            case 2: {
                dialogScreen.setNumberedPages(false);
                dialogScreen.setBoardText(24);
                dialogScreen.setTopText(25);
                break;
            }
            case 3: {
                dialogScreen.setNumberedPages(false);
                dialogScreen.setBoardText(22);
                dialogScreen.setTopText(23);
                break;
            }
            case 4: {
                dialogScreen.setNumberedPages(true);
                dialogScreen.setBoardText(20);
                dialogScreen.setTopText(21);
                break;
            }
        }
        display.changeScreen(dialogScreen);
    }

    public final void loadGameData() {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return;
        }
        if (language == 1) {
            textTable = new ResourceArchive("/lang_eng.txt");
        } else {
            textTable = new ResourceArchive("/lang_ger.txt");
        }
        textTable.load(this);
        GameScreen.textTable = textTable;
        // The sound manager must exist before loadSavedGame, which stores the saved sound flag
        // into it.
        sound = new SoundManager(this);
        sound.initPlayers();
        // Level tables are loaded first because loadSavedGame sizes and validates the saved slot
        // states with them.
        loadLevelData();
        loadSavedGame();
        // Each font sprite is built from a pair of art entries, and textFont becomes the display's
        // default font.
        scoreFont = createSprite(artResources, 24, 23);
        textFont = createSprite(artResources, 26, 25);
        display.font = textFont;
        // Art entries 16 to 18 become the display's three image frames.
        Image[] cursorFrames = new Image[]{
            artResources.getImage(16), artResources.getImage(17), artResources.getImage(18)
        };
        display.images = cursorFrames;
    }

    /**
     * Builds the five screens, each followed by its own setup call. restartGame calls this again,
     * so every call replaces the previous screen objects.
     */
    public final void createScreens() {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        mainPanel = new MenuScreen();
        mainPanel.build();
        dialogScreen = new LevelScreen();
        dialogScreen.buildLayout();
        boardPanel = new JeopardyBoardScreen();
        boardPanel.initBoard();
        menuPanel = new CategoryScreen();
        menuPanel.buildLayout();
        introScreen = new QuestionScreen();
        introScreen.buildLayout();
    }

    /**
     * Fills board categories 0 to 5 and the extra category 6 from clue packs, then always returns
     * true unless the gate fails.
     */
    public final boolean loadCategories() {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return false;
        }
        CategoryData catData = null;
        if (finalRound == 1) {
            // In the mixed round, the pool holds every (pack, sub-block) pair as two parallel
            // arrays. With clueCount 5 that is 30 pairs, entry j*6+k holding pack j and block k.
            int[] indexArray = new int[clueCount * 3 * 2];
            int[] subArray = new int[clueCount * 3 * 2];
            int len = clueCount * 3 * 2;
            for (int j = 0; j < clueCount; j++) {
                for (int k = 0; k < 6; k++) {
                    indexArray[j * 3 * 2 + k] = j;
                    subArray[j * 3 * 2 + k] = k;
                }
            }
            for (byte i = 0; i < 6; i++) {
                // Each draw takes a pair at a random index among the len that remain, then moves
                // the last live pair into its place and shrinks len, so no pair is used twice. Two
                // categories can still come from the same pack.
                int pickIdx = nextRandom(len);
                int selected = indexArray[pickIdx];
                int subSelected = subArray[pickIdx];
                indexArray[pickIdx] = indexArray[len - 1];
                subArray[pickIdx] = subArray[len - 1];
                len--;
                ResourceArchive clueData = loadArchive(clueTexts[selected], true);
                // Each sub-block is 16 entries wide after a leading entry. For example, pack 2
                // with block 3 loads from position 49 with clue index gridOffset+2.
                int subPos = 1 + subSelected * 16;
                int clueIdx = selected + gridOffset;
                boardPanel.getCategory(i).load(this, clueData, subPos, clueIdx, false);
            }
            // Category 6 comes from an independently chosen pack at position 0x61, which is 97,
            // the first entry after the six 16-wide blocks.
            int pickIdx = nextRandom(clueCount);
            ResourceArchive clueData = loadArchive(clueTexts[pickIdx], true);
            int clueIdx = pickIdx + gridOffset;
            catData = boardPanel.getCategory(6);
            catData.load(this, clueData, 0x61, clueIdx, true);
        } else {
            int offset = 0;
            // The next pack is the one after the slot's timer. With gridOffset 5 and a timer of 6,
            // timer becomes 7 and offset 2, so clueTexts[2] is opened.
            int timer = getCurrentTimer() + 1;
            offset = timer - gridOffset;
            // An index outside the packs wraps to the first pack. The stored timer is set to
            // gridOffset-1, so the next call again computes gridOffset.
            if (offset < 0 || offset >= clueCount) {
                offset = 0;
                timer = gridOffset;
                setCurrentTimer(gridOffset - 1);
            }
            ResourceArchive clueData = loadArchive(clueTexts[offset], true);
            int subPos = 1;
            byte i = 0;
            while (i < 6) {
                boardPanel.getCategory(i).load(this, clueData, subPos, timer, false);
                i++;
                // Categories 0 to 5 load from positions 1, 17, 33, 49, 65 and 81, and the loop
                // leaves subPos at 97 for category 6.
                subPos = (subPos + 15) + 1;
            }
            catData = boardPanel.getCategory(6);
            catData.load(this, clueData, subPos, timer, true);
        }
        return true;
    }

    /**
     * Flips the sound flag. Turning sound off stops playback, and turning it on restarts music
     * loop 6 only when the main or category menu is on top.
     */
    public final void toggleSound() {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return;
        }
        if (sound != null) {
            if (sound.soundEnabled) {
                sound.soundEnabled = false;
                sound.stop();
            } else {
                sound.soundEnabled = true;
                System.out.println("toggle wnd = " + display.peekScreen());
                if (display.peekScreen() == mainPanel || display.peekScreen() == menuPanel) {
                    sound.playLoop(6);
                }
            }
        }
    }

    /**
     * Draws the bordered frame over the whole screen with the default skin.
     */
    public final void showDefaultFrame() {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        int[] frame = new int[4];
        frame[0] = 0;
        frame[1] = 0;
        frame[2] = Layout.screenWidth;
        frame[3] = Layout.screenHeight;
        drawBorderedRect(frame, 0);
    }

    public final void drawBorderedRect(int[] framePanel, int skin) {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        display.fillRect(framePanel, 1056916);
        // The border is 3% of the frame width, truncated, and is used on all four sides. A width
        // of 240 gives 720/100 = 7, so the content rectangle is 14 pixels narrower and 14 pixels
        // shorter.
        int fill = (3 * framePanel[2]) / 0x64;
        int[] contentPanel = new int[4];
        contentPanel[0] = framePanel[0] + fill;
        contentPanel[1] = framePanel[1] + fill;
        contentPanel[2] = framePanel[2] - 2 * fill;
        contentPanel[3] = framePanel[3] - 2 * fill;
        // Skin 1 gets its own content colour; every other skin value shares the second one.
        if (skin == 1) {
            display.fillRect(contentPanel, 1852081);
        } else {
            display.fillRect(contentPanel, 2176222);
        }
    }

    public final void clearCurrentSlot() {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return;
        }
        // Drops the current slot's snapshot; it is then written as absent by saveProgress.
        slots[currentSlot] = null;
    }

    public final void createCurrentSlot() {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return;
        }
        slots[currentSlot] = new SaveState();
    }

    public final SaveState getCurrentSlot() {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return null;
        }
        // An out-of-range currentSlot is caught here and yields null. The other current-slot
        // accessors below have no such guard and throw instead.
        try {
            return slots[currentSlot];
        } catch (Exception e) {
        }
        return null;
    }

    public final byte getCurrentStatus() {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return 0;
        }
        return slotStatuses[currentSlot];
    }

    public final void setCurrentStatus(byte status) {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        slotStatuses[currentSlot] = status;
    }

    public final byte getCurrentMode() {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return 0;
        }
        return slotModes[currentSlot];
    }

    public final void setCurrentMode(byte mode) {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        slotModes[currentSlot] = mode;
    }

    /**
     * Returns the tile id that loadLevelData read as the seventh byte of the item's record.
     */
    public final byte getItemValue(byte entity, int item) {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return 0;
        }
        return tileIds[entity][item];
    }

    public final int getCurrentTimer() {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return 0;
        }
        return slotTimers[currentSlot];
    }

    public final void setCurrentTimer(int timer) {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return;
        }
        slotTimers[currentSlot] = timer;
    }

    /**
     * Parses art stream 27 in this fixed order: a version byte, one skipped byte, the category
     * count, the categories, the groups, the default states, the slots and the variants. It ends
     * by installing the default clue pack.
     */
    public final void loadLevelData() {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return;
        }
        StreamReader featureGroup = artResources.openStream(27);
        formatVersion = featureGroup.readByte();
        featureGroup.readByte();
        categoryCount = featureGroup.readByte();
        categoryItemCounts = new byte[categoryCount];
        itemPosX = new byte[categoryCount][];
        itemPosY = new byte[categoryCount][];
        tileIds = new byte[categoryCount][];
        stateLimits = new byte[categoryCount][];
        itemWidths = new byte[categoryCount][];
        alternateStateLimits = new byte[categoryCount][];
        itemHeights = new byte[categoryCount][];
        tileValues = new byte[categoryCount];
        subTypeCounts = new byte[categoryCount][];
        subTypes = new byte[categoryCount][][][];
        for (byte i = 0; i < categoryCount; i++) {
            categoryItemCounts[i] = featureGroup.readByte();
            itemPosX[i] = new byte[categoryItemCounts[i]];
            itemPosY[i] = new byte[categoryItemCounts[i]];
            tileIds[i] = new byte[categoryItemCounts[i]];
            stateLimits[i] = new byte[categoryItemCounts[i]];
            itemWidths[i] = new byte[categoryItemCounts[i]];
            alternateStateLimits[i] = new byte[categoryItemCounts[i]];
            itemHeights[i] = new byte[categoryItemCounts[i]];
            for (byte j = 0; j < categoryItemCounts[i]; j++) {
                // Each item is seven bytes: A limit, width, B limit, height, x, y and tile id.
                stateLimits[i][j] = featureGroup.readByte();
                itemWidths[i][j] = featureGroup.readByte();
                alternateStateLimits[i][j] = featureGroup.readByte();
                itemHeights[i][j] = featureGroup.readByte();
                itemPosX[i][j] = featureGroup.readByte();
                itemPosY[i][j] = featureGroup.readByte();
                tileIds[i][j] = featureGroup.readByte();
            }
            // After the items come the category's subtype rows. Each row gives its length and then
            // that many bytes for every item, so subTypes is indexed [category][row][item][n].
            tileValues[i] = featureGroup.readByte();
            subTypeCounts[i] = new byte[tileValues[i]];
            subTypes[i] = new byte[tileValues[i]][][];
            for (byte j = 0; j < tileValues[i]; j++) {
                subTypeCounts[i][j] = featureGroup.readByte();
                subTypes[i][j] = new byte[categoryItemCounts[i]][];
                for (byte k = 0; k < categoryItemCounts[i]; k++) {
                    subTypes[i][j][k] = new byte[subTypeCounts[i][j]];
                    for (byte l = 0; l < subTypeCounts[i][j]; l++) {
                        subTypes[i][j][k][l] = featureGroup.readByte();
                    }
                }
            }
        }
        groupCount = featureGroup.readByte();
        groupItemCounts = new byte[groupCount];
        groupItemIds = new byte[groupCount][];
        groupItemFlags = new byte[groupCount][];
        groupItemTypes = new byte[groupCount][];
        for (byte i = 0; i < groupCount; i++) {
            // Each group lists items as triples of category id, item index and state type.
            groupItemCounts[i] = featureGroup.readByte();
            groupItemIds[i] = new byte[groupItemCounts[i]];
            groupItemFlags[i] = new byte[groupItemCounts[i]];
            groupItemTypes[i] = new byte[groupItemCounts[i]];
            for (byte j = 0; j < groupItemCounts[i]; j++) {
                groupItemIds[i][j] = featureGroup.readByte();
                groupItemFlags[i][j] = featureGroup.readByte();
                groupItemTypes[i][j] = featureGroup.readByte();
            }
        }
        defaultStateA = new byte[categoryCount][];
        defaultStateB = new byte[categoryCount][];
        for (byte i = 0; i < categoryCount; i++) {
            defaultStateA[i] = new byte[categoryItemCounts[i]];
            defaultStateB[i] = new byte[categoryItemCounts[i]];
            for (byte j = 0; j < categoryItemCounts[i]; j++) {
                defaultStateA[i][j] = featureGroup.readByte();
                defaultStateB[i][j] = featureGroup.readByte();
            }
        }
        // Built-in slots store an A/B byte pair per item, in the same category and item order as
        // the defaults above.
        slotCount = featureGroup.readByte();
        slotStateA = new byte[slotCount][][];
        slotStateB = new byte[slotCount][][];
        for (byte i = 0; i < slotCount; i++) {
            slotStateA[i] = new byte[categoryCount][];
            slotStateB[i] = new byte[categoryCount][];
            for (byte j = 0; j < categoryCount; j++) {
                slotStateA[i][j] = new byte[categoryItemCounts[j]];
                slotStateB[i][j] = new byte[categoryItemCounts[j]];
                for (byte k = 0; k < categoryItemCounts[j]; k++) {
                    slotStateA[i][j][k] = featureGroup.readByte();
                    slotStateB[i][j][k] = featureGroup.readByte();
                }
            }
        }
        // Recorded before any save or addSlot can change slotCount.
        baseSlotCount = slotCount;
        variantCount = featureGroup.readByte();
        altStateA = new byte[variantCount][][];
        altStateB = new byte[variantCount][][];
        variantCols = new byte[variantCount];
        variantRows = new byte[variantCount];
        variantTypes = new byte[variantCount][];
        for (byte i = 0; i < variantCount; i++) {
            altStateA[i] = new byte[categoryCount][];
            altStateB[i] = new byte[categoryCount][];
            for (byte j = 0; j < categoryCount; j++) {
                altStateA[i][j] = new byte[categoryItemCounts[j]];
                altStateB[i][j] = new byte[categoryItemCounts[j]];
                for (byte k = 0; k < categoryItemCounts[j]; k++) {
                    altStateA[i][j][k] = featureGroup.readByte();
                    altStateB[i][j][k] = featureGroup.readByte();
                }
            }
            // After its state pairs, each variant has a column byte, a row byte and seven type
            // bytes.
            variantCols[i] = featureGroup.readByte();
            variantRows[i] = featureGroup.readByte();
            variantTypes[i] = new byte[7];
            for (byte j = 0; j < 7; j++) {
                variantTypes[i][j] = featureGroup.readByte();
            }
        }
        loadDefaultPack();
    }

    public final SpriteSet buildPlayer(int mode, int slotIdx, int variant, TileMap table, int col, int row) {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return null;
        }
        if (busy) {
            return null;
        }
        busy = true;
        // The guard is cleared only after a normal return from the build.
        SpriteSet screen = buildPlayerInternal(mode, slotIdx, variant, table, col, row);
        busy = false;
        return screen;
    }

    /**
     * Builds a slot's player from its item images, its text and, in a nonzero mode, a variant
     * overlay.
     */
    private SpriteSet buildPlayerInternal(int mode, int slotIdx, int variant, TileMap table, int col, int row) {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return null;
        }
        // In a nonzero mode the alternate text page for this index is used, otherwise the slot's
        // own text.
        byte[] labelData = loadSlotBytes(slotIdx, mode != 0, false);
        Image[][] itemImages = new Image[categoryCount][];
        // x and y are running art image indexes. Each item owns itemWidths consecutive x images
        // and itemHeights consecutive y images, and its state picks one of them.
        int x = 0x1C;
        int y = 0x35;
        byte[][][] stateA = mode != 0 ? altStateA : slotStateA;
        byte[][][] stateB = mode != 0 ? altStateB : slotStateB;
        for (byte i = 0; i < categoryCount; i++) {
            itemImages[i] = new Image[categoryItemCounts[i]];
            for (byte j = 0; j < categoryItemCounts[i]; j++) {
                // For example, with x at 28, width 3 and A state 2, the item uses image 30. The
                // step at the end of the loop then moves x to 31, the start of the next item,
                // whatever the state.
                x += stateA[slotIdx][i][j];
                y += stateB[slotIdx][i][j] - 1;
                // Items of categories with no subtype rows, or with an A limit of 0, keep a null
                // image, but x and y still advance past them.
                if (tileValues[i] != 0 && stateLimits[i][j] != 0) {
                    // A positive B state combines the x image with the y image at index y, offset
                    // by B-1; a B of 0 uses the x image alone.
                    if (stateB[slotIdx][i][j] > 0) {
                        itemImages[i][j] = artResources.getImage(x, y, 0x2D);
                    } else {
                        itemImages[i][j] = artResources.getImage(x);
                    }
                }
                x += itemWidths[i][j] - stateA[slotIdx][i][j];
                y += itemHeights[i][j] - stateB[slotIdx][i][j] + 1;
            }
        }
        Fighter overlay = null;
        if (mode != 0) {
            int[] arr = new int[7];
            for (byte i = 0; i < 7; i++) {
                arr[i] = variantTypes[slotIdx][i];
            }
            // The overlay gets the variant's row before its column, along with its seven type
            // bytes.
            overlay = new Fighter(variantRows[slotIdx], variantCols[slotIdx], arr, mode, variant, this);
        }
        return new SpriteSet(slotIdx, overlay, itemImages, categoryCount, categoryItemCounts, itemPosX, itemPosY, tileIds, tileValues, subTypeCounts, subTypes, col, row, table, labelData, this);
    }

    /**
     * Loads saved progress from record "P", then replaces all record stores with a fresh copy of
     * the language's clue packs.
     */
    public final void loadSavedGame() {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        // Defaults sized from the level data's slot count are set first, so a missing or
        // unreadable save still leaves usable empty slots.
        slots = new SaveState[slotCount];
        slotDataLengths = new int[slotCount];
        for (byte idx = 0; idx < slotCount; idx++) {
            slotDataLengths[idx] = -1;
        }
        slotData = new byte[slotCount][];
        slotStatuses = new byte[slotCount];
        slotModes = new byte[slotCount];
        slotTimers = new int[slotCount];
        for (byte idx = 0; idx < slotCount; idx++) {
            slotTimers[idx] = -1;
        }
        RecordStore recordStore = null;
        DataInputStream dataInput = null;
        try {
            recordStore = RecordStore.openRecordStore("P", false);
            byte[] data = recordStore.getRecord(1);
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
            language = dataInput.readInt();
            int marker = dataInput.readShort();
            int version = dataInput.readShort();
            int bitset = 0;
            int keysLen = 0;
            // Only a record with marker 106 and version 2 is parsed further. Any other record
            // keeps just its language and the defaults.
            if (marker == 106 && version == 2) {
                bitset = dataInput.readByte();
                sound.soundEnabled = bitset != 0 ? true : false;
                currentSlot = dataInput.readByte();
                // The saved slot count replaces the level data's count, and every per-slot array
                // is rebuilt at that size.
                slotCount = dataInput.readByte();
                slots = new SaveState[slotCount];
                for (byte idx = 0; idx < slotCount; idx++) {
                    bitset = dataInput.readByte();
                    if (bitset == 1) {
                        slots[idx] = new SaveState();
                        slots[idx].readFrom(dataInput);
                    }
                }
                slotDataLengths = new int[slotCount];
                slotData = new byte[slotCount][];
                slotStatuses = new byte[slotCount];
                slotModes = new byte[slotCount];
                slotTimers = new int[slotCount];
                for (byte idx = 0; idx < slotCount; idx++) {
                    slotTimers[idx] = -1;
                }
                slotStateA = new byte[slotCount][][];
                slotStateB = new byte[slotCount][][];
                // States are read per item using the current level's item counts, so the save must
                // match the level layout.
                for (byte slot = 0; slot < slotCount; slot++) {
                    slotStateA[slot] = new byte[categoryCount][];
                    slotStateB[slot] = new byte[categoryCount][];
                    for (byte cat = 0; cat < categoryCount; cat++) {
                        slotStateA[slot][cat] = new byte[categoryItemCounts[cat]];
                        slotStateB[slot][cat] = new byte[categoryItemCounts[cat]];
                        for (byte item = 0; item < categoryItemCounts[cat]; item++) {
                            slotStateA[slot][cat][item] = dataInput.readByte();
                            slotStateB[slot][cat][item] = dataInput.readByte();
                            // Saved states past the item's range (A below its limit, B up to its
                            // limit, as cycleSlotState wraps them) are reset to 0, so a save
                            // from different level data cannot index past an item's states.
                            if (slotStateA[slot][cat][item] >= stateLimits[cat][item]) {
                                slotStateA[slot][cat][item] = 0;
                            }
                            if (slotStateB[slot][cat][item] > alternateStateLimits[cat][item]) {
                                slotStateB[slot][cat][item] = 0;
                            }
                        }
                    }
                    // The text length is one signed byte, followed by that many text bytes, then
                    // status, mode and the int timer.
                    slotDataLengths[slot] = dataInput.readByte();
                    byte[] slotBytes = new byte[slotDataLengths[slot]];
                    dataInput.read(slotBytes, 0, slotDataLengths[slot]);
                    slotData[slot] = slotBytes;
                    slotStatuses[slot] = dataInput.readByte();
                    slotModes[slot] = dataInput.readByte();
                    slotTimers[slot] = dataInput.readInt();
                }
                gridWidth = dataInput.readShort();
                gridHeight = dataInput.readShort();
                gridOffset = dataInput.readShort();
                clueCount = dataInput.readShort();
                finalRound = dataInput.readByte();
                keysLen = dataInput.readShort();
                pointIds = new short[keysLen];
                pointValues = new short[keysLen];
                for (byte idx = 0; idx < keysLen; idx++) {
                    pointIds[idx] = dataInput.readShort();
                    pointValues[idx] = dataInput.readShort();
                }
                keysLen = dataInput.readShort();
                dailyIds = new short[keysLen];
                for (byte idx = 0; idx < keysLen; idx++) {
                    dailyIds[idx] = dataInput.readShort();
                }
                // Clue pack names are read as length-prefixed bytes in the platform charset. They
                // are replaced below by the names of the freshly written stores.
                keysLen = dataInput.readByte();
                clueTexts = new String[keysLen];
                for (byte len = 0; len < keysLen; len++) {
                    byte[] textBytes = new byte[dataInput.readByte()];
                    dataInput.read(textBytes, 0, textBytes.length);
                    clueTexts[len] = new String(textBytes);
                }
            }
        } catch (Exception e) {
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // Every record store of this suite is deleted, including "P". "P" is created again only
        // when saveProgress next runs.
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    RecordStore.deleteRecordStore(stores[i]);
                }
            }
            // clueTexts becomes "1" to clueCount, using whichever clueCount the save or
            // loadDefaultPack supplied.
            clueTexts = new String[clueCount];
            InputStream resourceStream = null;
            if (language == 1) {
                resourceStream = ResourceHelper.openResource(getClass(), "jeop_eng.rsp");
            } else {
                resourceStream = ResourceHelper.openResource(getClass(), "jeop_ger.rsp");
            }
            DataInputStream packInput = new DataInputStream(resourceStream);
            // The pack resource holds, for each clue, an int length and then that many bytes. Each
            // pack is stored as record 1 of the store named after its position.
            for (byte idx = 0; idx < clueCount; idx++) {
                byte[] bytes = new byte[packInput.readInt()];
                packInput.readFully(bytes);
                String name = "" + (idx + 1);
                recordStore = RecordStore.openRecordStore(name, true);
                clueTexts[idx] = name;
                if (recordStore.getNumRecords() < 1) {
                    recordStore.addRecord(bytes, 0, bytes.length);
                } else {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                }
                recordStore.closeRecordStore();
            }
            packInput.close();
        } catch (Exception e) {
        }
    }

    /**
     * Serialises all progress into one buffer in the order loadSavedGame expects, then stores it
     * as record 1 of "P".
     */
    public final void saveProgress() {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        ByteArrayOutputStream buffer = null;
        DataOutputStream dataOutput = null;
        RecordStore recordStore = null;
        try {
            buffer = new ByteArrayOutputStream(4096);
            dataOutput = new DataOutputStream(buffer);
            int bitset = 0;
            if (sound.soundEnabled) {
                bitset = 1;
            }
            // The language int comes first because init reads only that leading int.
            dataOutput.writeInt(language);
            dataOutput.writeShort(106);
            dataOutput.writeShort(2);
            dataOutput.writeByte(bitset);
            dataOutput.writeByte(currentSlot);
            dataOutput.writeByte(slotCount);
            for (byte idx = 0; idx < slotCount; idx++) {
                if (slots[idx] != null) {
                    dataOutput.writeByte(1);
                    slots[idx].writeTo(dataOutput);
                } else {
                    dataOutput.writeByte(0);
                }
            }
            for (byte slot = 0; slot < slotCount; slot++) {
                for (byte cat = 0; cat < categoryCount; cat++) {
                    for (byte item = 0; item < categoryItemCounts[cat]; item++) {
                        dataOutput.writeByte(slotStateA[slot][cat][item]);
                        dataOutput.writeByte(slotStateB[slot][cat][item]);
                    }
                }
                // Slots whose text was never loaded get their default page now, so every slot
                // writes a concrete length.
                if (slotDataLengths[slot] == -1) {
                    slotData[slot] = loadSlotBytes(slot, false, false);
                    slotDataLengths[slot] = slotData[slot].length;
                }
                // Lengths are written as single bytes, which the 5-byte cap in editSlotText keeps
                // in range.
                dataOutput.writeByte(slotDataLengths[slot]);
                dataOutput.write(slotData[slot], 0, slotDataLengths[slot]);
                dataOutput.writeByte(slotStatuses[slot]);
                dataOutput.writeByte(slotModes[slot]);
                dataOutput.writeInt(slotTimers[slot]);
            }
            dataOutput.writeShort(gridWidth);
            dataOutput.writeShort(gridHeight);
            dataOutput.writeShort(gridOffset);
            dataOutput.writeShort(clueCount);
            dataOutput.writeByte(finalRound);
            dataOutput.writeShort(pointIds.length);
            for (byte idx = 0; idx < pointIds.length; idx++) {
                dataOutput.writeShort(pointIds[idx]);
                dataOutput.writeShort(pointValues[idx]);
            }
            dataOutput.writeShort(dailyIds.length);
            for (byte idx = 0; idx < dailyIds.length; idx++) {
                dataOutput.writeShort(dailyIds[idx]);
            }
            int count = clueTexts.length;
            dataOutput.writeByte((byte) count);
            for (byte len = 0; len < count; len++) {
                byte[] strBytes = clueTexts[len].getBytes();
                dataOutput.writeByte((byte) strBytes.length);
                dataOutput.write(strBytes, 0, strBytes.length);
            }
        } catch (Exception e) {
            return;
        }
        try {
            // The store is created if it is missing. Its first record is added on first save and
            // overwritten after that.
            recordStore = RecordStore.openRecordStore("P", true);
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
            } else {
                recordStore.setRecord(1, buffer.toByteArray(), 0, buffer.toByteArray().length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Cycles every item listed in one group for the given slot, one step forward or backward. A
     * group index past groupCount is ignored.
     */
    public final synchronized void toggleItems(int slot, int groupIndex, boolean forward) {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        if (groupIndex >= groupCount) {
            return;
        }
        for (byte i = 0; i < groupItemCounts[groupIndex]; i++) {
            boolean secondary = false;
            if (groupItemTypes[groupIndex][i] == 1) {
                secondary = true;
            }
            cycleSlotState(slot, groupItemIds[groupIndex][i], groupItemFlags[groupIndex][i], secondary, forward);
        }
    }

    /**
     * Steps one item's A or B state with wraparound. With an A limit of 3, forward goes 2 to 0 and
     * backward goes 0 to 2. With a B limit of 2, B runs 0, 1, 2 and wraps the same way.
     */
    private void cycleSlotState(int slot, int entityIndex, byte bIdx, boolean altBit, boolean forward) {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        if (!altBit) {
            if (forward) {
                if (slotStateA[slot][entityIndex][bIdx] >= stateLimits[entityIndex][bIdx] - 1) {
                    slotStateA[slot][entityIndex][bIdx] = 0;
                } else {
                    slotStateA[slot][entityIndex][bIdx]++;
                }
            } else if (slotStateA[slot][entityIndex][bIdx] == 0) {
                slotStateA[slot][entityIndex][bIdx] = (byte) (stateLimits[entityIndex][bIdx] - 1);
            } else {
                slotStateA[slot][entityIndex][bIdx]--;
            }
        } else if (forward) {
            if (slotStateB[slot][entityIndex][bIdx] >= alternateStateLimits[entityIndex][bIdx] + 1 - 1) {
                slotStateB[slot][entityIndex][bIdx] = 0;
            } else {
                slotStateB[slot][entityIndex][bIdx]++;
            }
        } else if (slotStateB[slot][entityIndex][bIdx] == 0) {
            slotStateB[slot][entityIndex][bIdx] = (byte) (alternateStateLimits[entityIndex][bIdx] + 1 - 1);
        } else {
            slotStateB[slot][entityIndex][bIdx]--;
        }
    }

    /**
     * Handles one key press on a slot's text: delete the last byte, append a character, or cycle
     * or replace the last character.
     */
    public final void editSlotText(int slot, byte keyCode, boolean addChar, boolean deleteChar) {
        if (integrityTokenE != SplashCanvas.keys[12]) {
            return;
        }
        // The text is loaded on first edit, so the edit applies to the default page when the slot
        // had no text yet.
        if (slotDataLengths[slot] == -1) {
            slotData[slot] = loadSlotBytes(slot, false, false);
            slotDataLengths[slot] = slotData[slot].length;
        }
        if (deleteChar) {
            slotData[slot] = PagedTextBox.dropLast(slotData[slot]);
            slotDataLengths[slot] = slotData[slot].length;
        } else {
            byte newCode;
            // Slot text is capped at 5 bytes, which keeps it within the single length byte written
            // by saveProgress. A key other than the last letter's starts a new letter.
            boolean otherKey = slotData[slot].length > 0 && getCharGroup(PagedTextBox.byteAt(slotData[slot], slotData[slot].length - 1)) != keyCode;
            if ((addChar || otherKey) && slotData[slot].length + 1 <= 5) {
                // A new character starts at the first code of the key's group. Key 3 gives 36,
                // which becomes 68 when it is not the first character.
                newCode = mapCodeToChar(keyCode);
                if (newCode != -1) {
                    // characters after the first are shifted into the upper-case range
                    if (slotData[slot].length > 0) {
                        newCode = (byte) (newCode - 33 + 65);
                    }
                    slotData[slot] = PagedTextBox.appendByte(slotData[slot], newCode);
                    slotDataLengths[slot] = slotData[slot].length;
                }
            } else if (slotData[slot].length > 0) {
                // A press that isn't an append edits the last character. The same key again cycles
                // it within its group, and a different key on a full text replaces it with that
                // key's first character. The length does not change here, so slotDataLengths is
                // not touched.
                byte lastChar = PagedTextBox.byteAt(slotData[slot], slotData[slot].length - 1);
                newCode = -1;
                if (getCharGroup(lastChar) == keyCode) {
                    newCode = nextCharCode(lastChar);
                } else {
                    newCode = mapCodeToChar(keyCode);
                }
                if (newCode != -1) {
                    slotData[slot] = PagedTextBox.dropLast(slotData[slot]);
                    if (slotData[slot].length > 0) {
                        newCode = (byte) (newCode - 33 + 65);
                    }
                    slotData[slot] = PagedTextBox.appendByte(slotData[slot], newCode);
                }
            }
        }
    }

    /**
     * Returns a slot's text. Unless a default or alternate page is asked for, a slot whose text is
     * loaded gets a copy of its bytes. Otherwise it gets a page of art entry 109.
     */
    public final byte[] loadSlotBytes(int slotIdx, boolean alternate, boolean defaultEntry) {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return null;
        }
        byte[] result = null;
        if (!defaultEntry && !alternate && slotDataLengths[slotIdx] != -1) {
            result = PagedTextBox.copyBytes(slotData[slotIdx]);
        } else {
            byte[] rawData = artResources.readEntry(109);
            int dataIndex = 0;
            if (!defaultEntry) {
                // Page 0 is the default text, slot i uses page i+1, and alternate i uses page
                // baseSlotCount+1+i. With 4 built-in slots, alternate 2 is page 7.
                dataIndex = slotIdx + (alternate ? baseSlotCount + 1 : 1);
            }
            result = PagedTextBox.extractPage(rawData, dataIndex);
        }
        return result;
    }

    /**
     * Grows every per-slot array by one. Existing entries are kept, and the new slot gets the
     * default states, the default text, status 0, mode 0, timer -1 and no snapshot.
     */
    public final void addSlot() {
        if (integrityTokenC != SplashCanvas.keys[10]) {
            return;
        }
        slotCount++;
        byte[][][] oldA = slotStateA;
        slotStateA = new byte[slotCount][][];
        System.arraycopy(oldA, 0, slotStateA, 0, slotCount - 1);
        slotStateA[slotCount - 1] = new byte[categoryCount][];
        for (byte cat = 0; cat < categoryCount; cat++) {
            slotStateA[slotCount - 1][cat] = new byte[categoryItemCounts[cat]];
            for (byte item = 0; item < categoryItemCounts[cat]; item++) {
                slotStateA[slotCount - 1][cat][item] = defaultStateA[cat][item];
            }
        }
        byte[][][] oldB = slotStateB;
        slotStateB = new byte[slotCount][][];
        System.arraycopy(oldB, 0, slotStateB, 0, slotCount - 1);
        slotStateB[slotCount - 1] = new byte[categoryCount][];
        for (byte cat = 0; cat < categoryCount; cat++) {
            slotStateB[slotCount - 1][cat] = new byte[categoryItemCounts[cat]];
            for (byte item = 0; item < categoryItemCounts[cat]; item++) {
                slotStateB[slotCount - 1][cat][item] = defaultStateB[cat][item];
            }
        }
        int[] oldLen = slotDataLengths;
        slotDataLengths = new int[slotCount];
        System.arraycopy(oldLen, 0, slotDataLengths, 0, slotCount - 1);
        byte[][] oldData = slotData;
        slotData = new byte[slotCount][];
        for (byte slot = 0; slot < slotCount - 1; slot++) {
            slotData[slot] = oldData[slot];
        }
        // New slots always receive text here, so their length is never -1. loadSlotBytes therefore
        // never maps them to a slot page past the built-in ones.
        slotData[slotCount - 1] = loadSlotBytes(0, false, true);
        // In language 2, default text beginning with the bytes ".EW" has its third byte changed to
        // 'U'.
        if (language == 2) {
            byte[] loaded = slotData[slotCount - 1];
            if (loaded[0] == '.' && loaded[1] == 'E' && loaded[2] == 'W') {
                loaded[2] = 'U';
            }
        }
        slotDataLengths[slotCount - 1] = slotData[slotCount - 1].length;
        SaveState[] oldSlots = slots;
        slots = new SaveState[slotCount];
        for (byte slot = 0; slot < slotCount - 1; slot++) {
            slots[slot] = oldSlots[slot];
        }
        slots[slotCount - 1] = null;
        byte[] oldStatus = slotStatuses;
        slotStatuses = new byte[slotCount];
        System.arraycopy(oldStatus, 0, slotStatuses, 0, slotCount - 1);
        slotStatuses[slotCount - 1] = 0;
        byte[] oldMode = slotModes;
        slotModes = new byte[slotCount];
        System.arraycopy(oldMode, 0, slotModes, 0, slotCount - 1);
        slotModes[slotCount - 1] = 0;
        int[] oldTimers = slotTimers;
        slotTimers = new int[slotCount];
        System.arraycopy(oldTimers, 0, slotTimers, 0, slotCount - 1);
        slotTimers[slotCount - 1] = -1;
    }

    /**
     * Maps digit keys 2 to 9 to the first code of their group: 33, 36, 39, 42, 45, 48, 52 and 55.
     * Keys 0 and 1, and any other value, give -1.
     */
    public static byte mapCodeToChar(byte keyCode) {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return 0;
        }
        int ch = 32;
        switch (keyCode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                ch = 33;
                break;
            }
            case 3: {
                ch = 36;
                break;
            }
            case 4: {
                ch = 39;
                break;
            }
            case 5: {
                ch = 42;
                break;
            }
            case 6: {
                ch = 45;
                break;
            }
            case 7: {
                ch = 48;
                break;
            }
            case 8: {
                ch = 52;
                break;
            }
            case 9: {
                ch = 55;
                break;
            }
        }
        if (ch <= 32) {
            ch = -1;
        }
        return (byte) ch;
    }

    public static byte nextCharCode(byte ch) {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return 0;
        }
        // Codes 33 to 58 and 65 to 90 both map to positions 1 to 26, so a character and its
        // upper-case shifted form cycle the same way.
        int next = -1;
        if (ch >= 33 && ch <= 58) {
            next = ch - 33 + 1;
        } else if (ch >= 65 && ch <= 90) {
            next = ch - 65 + 1;
        }
        // Positions are grouped as 1-3, 4-6, 7-9, 10-12, 13-15, 16-19, 20-22 and 23-26, and the
        // next code wraps within its group. Position 3 goes to 1, and position 19 goes to 16.
        if (ch >= 33) {
            if (next < 4) {
                next++;
                if (next >= 4) {
                    next = 1;
                }
            } else if (next < 7) {
                next++;
                if (next >= 7) {
                    next = 4;
                }
            } else if (next < 10) {
                next++;
                if (next >= 10) {
                    next = 7;
                }
            } else if (next < 13) {
                next++;
                if (next >= 13) {
                    next = 10;
                }
            } else if (next < 16) {
                next++;
                if (next >= 16) {
                    next = 13;
                }
            } else if (next < 20) {
                next++;
                if (next >= 20) {
                    next = 16;
                }
            } else if (next < 23) {
                next++;
                if (next >= 23) {
                    next = 20;
                }
            } else if (next < 27) {
                next++;
                if (next >= 27) {
                    next = 23;
                }
            } else if (next >= 27) {
                next = -1;
            }
        } else {
            next = -1;
        }
        // The result is always in the 33-based range, so editSlotText shifts it again when it is
        // not the first character.
        return (byte) (next + 33 - 1);
    }

    /**
     * Returns the digit key, 2 to 9, whose group holds the character, using the same position
     * grouping as nextCharCode. This lets editSlotText tell whether a press repeats the last
     * character's key.
     */
    public static byte getCharGroup(byte ch) {
        if (integrityTokenD != SplashCanvas.keys[11]) {
            return 0;
        }
        int pos = -1;
        if (ch >= 33 && ch <= 58) {
            pos = ch - 33 + 1;
        } else if (ch >= 65 && ch <= 90) {
            pos = ch - 65 + 1;
        }
        // A code outside both letter ranges keeps position -1 and so falls into group 2.
        if (pos < 4) {
            return 2;
        }
        if (pos < 7) {
            return 3;
        }
        if (pos < 10) {
            return 4;
        }
        if (pos < 13) {
            return 5;
        }
        if (pos < 16) {
            return 6;
        }
        if (pos < 20) {
            return 7;
        }
        if (pos < 23) {
            return 8;
        }
        if (pos < 27) {
            return 9;
        }
        if (pos >= 27) {
            return -1;
        }
        return -1;
    }

    /**
     * Installs a built-in single-pack setup that applies until a version-2 save overrides it. It
     * holds a mixed final round, no daily ids, and one point entry keyed by gridWidth with value
     * -1.
     */
    public final void loadDefaultPack() {
        if (integrityTokenF != SplashCanvas.keys[13]) {
            return;
        }
        try {
            byte[] rawData = new byte[8];
            rawData[0] = 0;
            rawData[1] = -103;
            rawData[2] = 0;
            rawData[3] = 5;
            rawData[4] = 0;
            rawData[5] = 0;
            rawData[6] = 0;
            rawData[7] = 5;
            // The eight bytes are read as four shorts: gridWidth, gridHeight, gridOffset and
            // clueCount, in that order.
            StreamReader reader = new StreamReader(rawData, false);
            gridWidth = reader.readShort();
            gridHeight = reader.readShort();
            gridOffset = reader.readShort();
            clueCount = reader.readShort();
            dailyIds = new short[0];
            finalRound = 1;
            pointIds = new short[1];
            pointIds[0] = gridWidth;
            pointValues = new short[1];
            pointValues[0] = -1;
        } catch (Exception e) {
            System.out.println("loadDefaultPack Exception: " + e);
        }
    }

    /**
     * Sets the value for an id. A new id is appended, and once 20 entries exist the oldest one at
     * index 0 is dropped to make room.
     */
    public final void setPointValue(short id, int point) {
        if (integrityTokenB != SplashCanvas.keys[9]) {
            return;
        }
        for (short i = 0; i < pointIds.length; i++) {
            if (pointIds[i] == id) {
                pointValues[i] = (short) point;
                return;
            }
        }
        // With 20 entries, ids 1 to 19 shift down to 0 to 18 and the new id goes at index 19, so
        // the length stays 20.
        if (pointIds.length >= 20) {
            short[] newIds = new short[pointIds.length];
            System.arraycopy(pointIds, 1, newIds, 0, pointIds.length - 1);
            short[] newValues = new short[pointIds.length];
            System.arraycopy(pointValues, 1, newValues, 0, pointIds.length - 1);
            pointIds = newIds;
            pointValues = newValues;
        } else {
            short[] newIds = new short[pointIds.length + 1];
            System.arraycopy(pointIds, 0, newIds, 0, pointIds.length);
            short[] newValues = new short[pointIds.length + 1];
            System.arraycopy(pointValues, 0, newValues, 0, pointIds.length);
            pointIds = newIds;
            pointValues = newValues;
        }
        pointIds[pointIds.length - 1] = id;
        pointValues[pointIds.length - 1] = (short) point;
    }

    /**
     * Reloads the whole game in another language while keeping the sound setting, then shows the
     * main menu. A loading frame is painted first.
     */
    public final void restartGame(int newLang) {
        if (integrityTokenA != SplashCanvas.keys[8]) {
            return;
        }
        GameCanvas.loading = true;
        display.repaint();
        display.serviceRepaints();
        boolean soundEnabled = sound.soundEnabled;
        initialized = false;
        language = newLang;
        // The numbered clue stores of the old language are deleted, and loadSavedGame refills them
        // from the new language's pack.
        for (byte i = 0; i < clueCount; i++) {
            try {
                String name = "" + (i + 1);
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                System.out.println("Cannot delete record store");
            }
        }
        RecordStore recordStore = null;
        try {
            // Progress is saved again only when a "P" record already exists; otherwise the reload
            // starts from defaults.
            recordStore = RecordStore.openRecordStore("P", false);
            recordStore.getRecord(1);
            recordStore.closeRecordStore();
            // Saved progress is written again with the new language, which loadSavedGame reads back.
            saveProgress();
        } catch (Exception e) {
        }
        firstStart = false;
        instance = this;
        // The art archive is re-initialised and published again before loadGameData builds fonts
        // and screens from it.
        artResources.init();
        GameScreen.imageTable = artResources;
        loadGameData();
        createScreens();
        // language is set again because loadGameData runs loadSavedGame, which reads language
        // back from record "P".
        language = newLang;
        // loadGameData creates a new SoundManager and loadSavedGame may load a saved flag, so the
        // setting captured before the restart is put back.
        sound.soundEnabled = soundEnabled;
        display.pushScreen(mainPanel);
        GameCanvas.loading = false;
        display.repaint();
    }
}
