/*
 * Starts one fresh game and reads each packaged resource back through the game's own loaders:
 * fonts, level data, profile names, pictures, text tables, clue packs and sound files. Texts are
 * glyph codes rather than characters, so the helpers turn glyph bytes into ISO-8859-1 strings.
 * That lets decoded texts be compared, searched and split with String methods. number parses a run
 * of digit glyphs to check each sum clue against its correct choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each resource read back through the code that uses it, in a game started behind its splash. */
public class ResourceTest {

    /** The glyph codes of a text, as ResourceArchive.decode gives them. */
    private static String codes(String text) {
        // ISO-8859-1 maps each byte 0 to 255 to one char, so every glyph code survives as one
        // char.
        return new String(ResourceArchive.decode(text), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String codes(byte[] glyphs) {
        return new String(glyphs, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int number(String glyphs) {
        int value = 0;
        for (int i = 0; i < glyphs.length(); i++) {
            // Each digit's value is its offset from the glyph code of "0", which relies on the
            // digit glyphs being consecutive; "12" gives (0*10+1)*10+2 = 12.
            value = value * 10 + glyphs.charAt(i) - codes("0").charAt(0);
        }
        return value;
    }

    @Test
    public void everyResourceReadsThroughItsCode() throws Exception {
        JeopardyApplet app = GameHarness.start(true);

        // the art archive: both fonts with a real size for every glyph
        TileSheet[] fonts = {app.scoreFont, app.textFont};
        for (int f = 0; f < fonts.length; f++) {
            // Every one of the 103 glyphs must have a positive type code and a non-negative frame
            // code.
            assertEquals(103, fonts[f].tileCount);
            for (int code = 0; code < 103; code++) {
                assertTrue(fonts[f].typeCodes[code] > 0 && fonts[f].frameCodes[code] >= 0);
            }
        }
        // the figures' level data: groups, profiles and at least two computer opponents
        assertTrue(app.categoryCount >= 4 && app.slotCount >= 1 && app.variantCount >= 2);
        assertTrue(app.getItemValue((byte) 2, 0) > 0);
        // names: a new profile's name, then the profiles
        assertEquals(codes("New"), codes(app.loadSlotBytes(0, false, true)));
        assertTrue(app.loadSlotBytes(0, false, false).length > 0);
        // pictures, board art at its size, and a palette patched into a figure part
        for (int png = 0; png <= 18; png++) {
            // The failure message names the file of the missing index.
            assertNotNull("/" + png + ".png", app.artResources.getImage(png));
        }
        assertEquals(158, app.artResources.getImage(4).getWidth());
        assertEquals(104, app.artResources.getImage(4).getHeight());
        assertNotNull(app.artResources.getImage(29, 53, 0x2D));

        // the text tables: the about text carries the MIDlet's version, German loads alike
        assertTrue(codes(GameScreen.textTable.getResource(20)).indexOf(codes("1.0.2")) >= 0);
        ResourceArchive german = new ResourceArchive("/lang_ger.txt");
        assertTrue(german.load(app));
        // The German table must hold as many entries as the loaded English one.
        assertEquals(GameScreen.textTable.cache.length, german.cache.length);

        // a clue pack copied into its record store: a category of five clues, four choices each,
        // the right one (the clue's sum) wherever the shuffle put it
        CategoryData sums = new CategoryData();
        // The first clue pack, read from its record store, loaded as category 1.
        sums.load(app, GameMidlet.loadArchive(app.clueTexts[0], true), 1, 0, false);
        assertEquals(codes("Sums"), codes(sums.header));
        for (int row = 0; row < 5; row++) {
            String clue = codes(sums.getName(row));
            String[] terms = clue.substring(0, clue.indexOf(codes(" = ?"))).split(codes(" + "));
            int sum = 0;
            for (int t = 0; t < terms.length; t++) {
                sum += number(terms[t]);
            }
            assertEquals(4, PagedTextBox.countSeparators(sums.getChoices(row)));
            // The choice at the correct index must be the text of the sum worked out from the
            // clue.
            assertEquals(codes(String.valueOf(sum)),
                codes(PagedTextBox.extractPage(sums.getChoices(row), sums.getCorrectChoice(row))));
        }
        CategoryData last = new CategoryData();
        last.load(app, GameMidlet.loadArchive(app.clueTexts[4], true), 97, 0, true);
        assertNotNull(last.getName(0));

        // a sound for every effect
        for (int sound = 1; sound <= 10; sound++) {
            // Sound files are numbered 1 to 10.
            assertNotNull(AppGlobals.readResource(getClass(), "/" + sound + ".ott"));
        }
    }
}
