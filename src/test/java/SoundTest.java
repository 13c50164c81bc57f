/*
 * Checks sound through the app's SoundManager and the static SoundPlayer.currentPlayer. Reflection
 * reaches the private player and data fields of the first entry in players. assertPlaying polls
 * until a Player is started, then checks that it is the same one held in players[0]. assertSilent
 * checks the off state: sound disabled, no current sound, and the last Player not started. The
 * tests cover the pound key on the menu, profile and board screens, the off setting surviving a
 * restart through record "P", and getMimeType's choice from leading bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Sound: the # key, the menu music and the board's effects through MicroEmulator's Players. */
public class SoundTest {

    private static SoundManager sound() {
        // A static instance set by the started game, so every helper needs GameHarness.start
        // first.
        return JeopardyApplet.instance.sound;
    }

    private static Object field(Object owner, String name) throws Exception {
        return GameHarness.field(owner.getClass(), name, owner);
    }

    /** The game's SoundPlayer holds the Player it started, and MicroEmulator has it started. */
    private static void assertPlaying() throws Exception {
        GameHarness.waitFor(() -> sound().players[0] != null && SoundPlayer.currentPlayer != null
            && SoundPlayer.currentPlayer.getState() == Player.STARTED, 10000); // started after currentSound is set
        assertTrue(sound().soundEnabled);
        // The started Player must be the one held in players[0], not some other Player.
        assertSame(SoundPlayer.currentPlayer, field(sound().players[0], "player"));
        assertEquals(Player.STARTED, SoundPlayer.currentPlayer.getState());
    }

    /** playLoop(6): /7.ott, started. */
    private static void assertMenuMusic() throws Exception {
        assertPlaying();
        assertEquals(6, sound().loopingSound);
        // The bytes in players[0] must equal the whole file, compared byte by byte.
        assertArrayEquals(AppGlobals.readResource(SoundTest.class, "/7.ott"),
            (byte[]) field(sound().players[0], "data"));
    }

    private static void assertSilent() {
        assertFalse(sound().soundEnabled);
        // -1 means no current sound; the Player may be in any state except STARTED.
        assertEquals(-1, sound().currentSound);
        assertTrue(SoundPlayer.currentPlayer.getState() != Player.STARTED);
    }

    /** The menu, once its onStart has run: menu music, then its timer. */
    private static void awaitMenu(final int menu) {
        // running is checked so that the menu's onStart has run; a negative menu accepts any menu.
        GameHarness.waitFor(() -> GameHarness.screen() instanceof MenuScreen && GameHarness.screen().running
            && (menu < 0 || ((MenuScreen) GameHarness.screen()).currentIndex == menu), 15000);
    }

    @Test
    public void poundKeyTogglesSoundOnEveryScreen() throws Exception {
        GameHarness.start(true);
        // A fresh start opens menu 7, the language menu, first.
        awaitMenu(7);
        GameHarness.key(GameHarness.FIRE); // English
        awaitMenu(1);
        assertMenuMusic();
        Player music = SoundPlayer.currentPlayer;
        GameHarness.key(GameHarness.POUND);
        assertSilent();
        assertEquals(Player.CLOSED, music.getState()); // a stopped sound lets its Player go
        GameHarness.key(GameHarness.POUND);
        assertMenuMusic();

        GameHarness.key(GameHarness.DOWN); // Players
        GameHarness.key(GameHarness.FIRE);
        CategoryScreen players = (CategoryScreen) GameHarness.screen();
        // While sound is on, the yes icon shows and the no icon does not.
        assertTrue(players.yesButton.hasImage && !players.noButton.hasImage);
        GameHarness.key(GameHarness.POUND);
        assertSilent();
        assertTrue(!players.yesButton.hasImage && players.noButton.hasImage);
        GameHarness.key(GameHarness.POUND);
        assertMenuMusic();
        assertTrue(players.yesButton.hasImage && !players.noButton.hasImage);

        GameHarness.key(GameHarness.SOFT_RIGHT); // back to the main menu
        GameHarness.key(GameHarness.UP);
        GameHarness.key(GameHarness.FIRE); // New game
        GameHarness.key(GameHarness.FIRE); // Solo game
        final JeopardyBoardScreen board = (JeopardyBoardScreen) GameHarness.screen();
        // The board plays effect 0 when it opens.
        GameHarness.waitFor(() -> sound().currentSound == 0, 10000); // the board's opening effect
        assertPlaying();
        GameHarness.key(GameHarness.POUND);
        assertSilent();
        GameHarness.key(GameHarness.POUND);
        // Turning sound back on while on the board starts no loop.
        assertEquals(-1, sound().loopingSound); // no menu music on the board
        GameHarness.waitFor(() -> sound().currentSound != -1, 10000); // the next effect
        assertPlaying();

        GameHarness.key(GameHarness.SOFT_RIGHT); // pause menu
        assertTrue(board.soundOnIcon.hasImage && !board.soundOffIcon.hasImage);
        GameHarness.key(GameHarness.POUND);
        assertSilent();
        assertTrue(!board.soundOnIcon.hasImage && board.soundOffIcon.hasImage);
    }

    @Test
    public void soundNeverPlaysWhileOff() throws Exception {
        GameHarness.start(true);
        awaitMenu(7);
        // The language menu already plays the menu music.
        assertMenuMusic(); // Default-Sound: ON
        GameHarness.key(GameHarness.POUND);
        // The last Player before sound goes off; the later assertSame checks show no new Player
        // was made.
        Player last = SoundPlayer.currentPlayer;
        GameHarness.key(GameHarness.FIRE); // English: the game restarts with its sound setting
        awaitMenu(1);
        GameHarness.key(GameHarness.FIRE); // New game
        GameHarness.key(GameHarness.FIRE); // Solo game
        final JeopardyBoardScreen board = (JeopardyBoardScreen) GameHarness.screen();
        GameHarness.waitFor(() -> board.stage == 2, 15000); // effects were asked for
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.FIRE); // a clue
        GameHarness.waitFor(() -> board.stage == 8, 10000);
        GameHarness.key(GameHarness.FIRE); // answer
        GameHarness.key(GameHarness.SOFT_RIGHT); // pause menu: Help saves record "P"
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertSilent();
        assertSame(last, SoundPlayer.currentPlayer);

        GameHarness.start(false); // sound off from record "P"
        awaitMenu(-1);
        assertSilent();
        assertSame(last, SoundPlayer.currentPlayer);
    }

    @Test
    public void mimeTypeFollowsTheLeadingBytes() throws Exception {
        GameHarness.start(true); // AppGlobals' class set-up makes a Canvas: it needs the device
        // Each row holds leading bytes written as a Latin-1 string and the type expected for them.
        String[][] cases = {
            {"RIFF\0\0\0\0WAVEfmt ", "audio/x-wav"},
            {"RIFF\0\0\0\0QLCMfmt ", "audio/vnd.qcelp"},
            {"RIFF\0\0\0\0AVI LIST", "audio/midi"},
            {"MThd\0\0\0\6", "audio/midi"},
            {"#!AMR\n", "audio/amr"},
            {"MMMD\0\0\0\0CNTI\0\0\0\5abcdeATR", "audio/adpmc"},
            {"MMMD\0\0\0\0CNTI\0\0\0\5abcdeMTR", "audio/adpmc"},
            {"MMMD\0\0\0\0CNTI\0\0\0\5abcdeMMM", "audio/smaf-phrase"},
            {"MMMD\0\0\0\0CNTI\0\0\0\5abcdeOPD", "audio/midi"},
            {"\u00ff\u00fb\u0090\0", "audio/mp3"},
            {"OggS\0\0\0\0\0\0", "audio/midi"},
        };
        for (int i = 0; i < cases.length; i++) {
            // The input string is the failure message, so a failing row names itself.
            assertEquals(cases[i][0], cases[i][1],
                AppGlobals.getMimeType(cases[i][0].getBytes("ISO-8859-1")));
        }
    }
}
