/*
 * Checks, with the game harness running, that a resource stream keeps mark and reset after partial
 * reads, that a missing resource opens as null, and that the paged text box accepts empty data,
 * all-zero data and an empty final page.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import org.junit.Test;

/** The resource streams and text boxes that every screen reads through, at the edges of their input. */
public class TextAndStreamTest {

    @Test
    public void aResourceStreamResetsToItsMarkAndAMissingResourceIsNull() throws Exception {
        GameHarness.start(true); // AppGlobals' class set-up makes a Canvas: it needs the device
        byte[] data = AppGlobals.readResource(getClass(), "/lang_eng.txt");
        InputStream in = ResourceHelper.openResource(getClass(), "/lang_eng.txt");
        in.read();
        in.read();
        // After two reads the mark sits at the third byte, and the & 255 turns signed data[2] into
        // the 0–255 value read() returns.
        in.mark(3);
        assertEquals(data[2] & 255, in.read());
        // Reset returns to the mark, so the same byte comes back.
        in.reset();
        assertEquals(data[2] & 255, in.read());
        assertNull(ResourceHelper.openResource(getClass(), "/none.txt"));
    }

    @Test
    public void textBoxesTakeEmptyAndBlankTextsAndAnEmptyLastPage() throws Exception {
        GameHarness.start(true); // the text boxes run behind the splash
        PagedTextBox pages = new PagedTextBox((byte) 1);
        pages.setBounds(0, Layout.top, Layout.width, Layout.height);
        pages.setData(new byte[0]);
        assertEquals(0, pages.pageCount);
        PagedTextBox line = new PagedTextBox((byte) 0);
        line.setBounds(0, 0, Layout.width, 13);
        // Three zero bytes still make one line.
        line.setData(new byte[] {0, 0, 0});
        assertEquals(1, line.lineCount);
        byte[] a = ResourceArchive.decode("a");
        // Page 1 of this two-byte text, the decoded "a" byte followed by -3, must come out empty.
        assertArrayEquals(new byte[0], PagedTextBox.extractPage(new byte[] {a[0], -3}, 1));
    }
}
