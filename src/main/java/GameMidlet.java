/*
 * Provides the game's base lifecycle: the first startApp shows a splash screen, and later calls go
 * through resumeGame. resumeGame either resumes a paused game or, once, builds the GameCanvas,
 * publishes it through Sprite and GameScreen statics, and calls the subclass init. pauseApp
 * releases sound and calls pause only on the first of repeated pauses, and destroyApp runs
 * shutdown before dropping the canvas. Static and instance helpers add a seeded pseudo-random
 * generator, archive and tile-sheet loading, PNG palette replacement with CRC recomputation, and
 * linear gradient images.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;


public abstract class GameMidlet extends MIDlet {

    public static boolean firstStart = false;

    /**
     * Static, and this class only raises it from 0 to 1, so only the first startApp shows the
     * splash and every later one resumes.
     */
    public static int launchCount = 0;

    /**
     * paused means pause() ran and resume() is still owed; started means the display was created
     * and init ran. resumeGame reads both.
     */
    public boolean paused;
    boolean started;
    /**
     * State for nextRandom; reset sets it to 0, so the sequence then repeats from the same start.
     */
    private int seed;
    public GameCanvas display;
    public SoundManager sound;

    public final void startApp() throws MIDletStateChangeException {

        if (launchCount == 0) {

            SplashCanvas splash = new SplashCanvas(this);
            splash.start2();
            launchCount++;
        } else {
            resumeGame();
        }
    }

    public final void destroyApp(boolean uncond) {
        // shutdown runs while display is still set, so subclass cleanup can still reach the
        // canvas.
        shutdown();
        releaseDisplay();

        notifyDestroyed();
    }

    public final void pauseApp() {
        JeopardyApplet.instance.sound.release();

        try {
            // The flag makes repeated pauseApp calls call pause only once until resumeGame clears
            // it; a NullPointerException from pause is ignored.
            if (!paused) {
                paused = true;
                pause();
            }
        } catch (NullPointerException ne) {
        }
    }

    private void createDisplay() {

        // Sprite and GameScreen reach the canvas and this midlet through static fields, so this
        // must run before init and before any screen is used.
        display = new GameCanvas();
        Sprite.canvas = display;
        display.midlet = this;
        Display.getDisplay(this).setCurrent(display);

        GameScreen.gameState = this;
        GameScreen.gameCanvas = display;
    }

    private void releaseDisplay() {
        display = null;
    }

    public final void quit() {
        destroyApp(true);
    }

    public static ResourceArchive loadArchive(String name, boolean updated) {

        ResourceArchive arch = null;
        arch = new ResourceArchive(name);
        // A failed load gives null rather than a partly filled archive.
        if (!arch.loadData(updated)) {
            arch = null;
        }

        return arch;
    }

    public final TileSheet createSprite(ResourceArchive file, int archResID, int imgResID) {

        // Layout data comes from an archive entry and the image from /imgResID.png through
        // getImage(int); if either is missing the result is null.
        StreamReader reader = file.openStream(archResID);
        Image tSheet = file.getImage(imgResID);

        TileSheet tiles = null;

        if (reader != null && tSheet != null) {

            tiles = new TileSheet(display, reader, tSheet);

        }

        tSheet = null;
        reader = null;
        return tiles;
    }


    public final int nextRandom(int range) {

        // Linear congruential step that wraps on int overflow; bits 16 to 30 give 0..32767,
        // reduced modulo range. From seed 0 the seed becomes 0x269ec3, bits 16 up give 38, and
        // range 10 returns 8. range must be nonzero, since 0 throws ArithmeticException.
        this.seed = this.seed * 0x343fd + 0x269ec3;
        return ((this.seed >> 16) & 0x7fff) % range;
    }

    public abstract boolean init();

    public abstract void shutdown();

    public abstract void pause();

    public abstract void resume();

    public abstract void handleEvent(int event);

    public abstract void toggleSound();

    public void reset() {

        // Clearing started makes the next resumeGame create a new display and call init again.
        this.paused = false;
        this.started = false;

        this.seed = 0;
    }

    public void resumeGame() throws MIDletStateChangeException {

        // A pending pause takes priority: resume() runs and initialization is not repeated.
        // Otherwise the display is created before init so init can use it, then a first paint is
        // requested.
        if (paused) {
            paused = false;
            resume();
            return;
        }
        if (!this.started) {
            this.started = true;
            createDisplay();
            init();
            display.repaint();
        }
    }

    /**
     * Swaps a palette into a PNG byte array in place and decodes it. bgcolor is used as the number
     * of palette bytes to copy, clamped to palData.length. Without palData the PNG is decoded
     * unchanged; a decode failure returns null.
     */
    public final static Image embedPng(byte[] png, byte[] palData, int bgcolor) {

        Image image = null;

        if (palData != null && png != null) {
            if (bgcolor > palData.length) {
                bgcolor = palData.length;
            }
            byte b1 = 0;
            byte b2 = 0;
            byte b3 = 0;
            short pos = 0;
            // scan for the "PLTE" chunk tag
            while (true) {
                // The scan gives up with null once copying bgcolor bytes after the current
                // position would run past the array, so a PNG with no reachable PLTE tag yields
                // null.
                if (pos + 1 + bgcolor >= png.length) {
                    return null;
                }
                // b0 to b3 hold the last four bytes read; on a match pos points at the 'E', so the
                // palette body starts at pos + 1.
                byte b0 = b1;
                b1 = b2;
                b2 = b3;
                b3 = png[pos];
                if (b0 == 'P' && b1 == 'L' && b2 == 'T' && b3 == 'E') {
                    break;
                }
                pos++;
            }
            short dataStart = (short) (pos + 1);
            System.arraycopy(palData, 0, png, dataStart, bgcolor);
            // CRC covers the chunk tag plus 48 bytes of palette data
            byte[] crcD = new byte[52];
            System.arraycopy(png, dataStart - 4, crcD, 0, 52);
            int crc = crc32(crcD);
            // The CRC is written big-endian right after 48 palette bytes, so it lands on the
            // chunk's CRC field only when the PLTE body is exactly 48 bytes, 16 RGB entries.
            png[dataStart + 48] = (byte) ((crc >> 24) & 0xff);
            png[dataStart + 48 + 1] = (byte) ((crc >> 16) & 0xff);
            png[dataStart + 48 + 2] = (byte) ((crc >> 8) & 0xff);
            png[dataStart + 48 + 3] = (byte) (crc & 0xff);
        }
        if (png != null) {
            try {
                image = Image.createImage(png, 0, png.length);
            } catch (Exception e) {
            }
        }
        return image;
    }

    /**
     * Table for CRC-32 with the reflected polynomial 0xedb88320, the checksum PNG chunks use;
     * entry i is byte i after eight shift-and-xor steps.
     */
    private static void buildCrcTable() {
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int j = 0; j < 8; j++) {
                if ((r & 1) == 1) {
                    r = (r >>> 1) ^ 0xedb88320;
                } else {
                    r = r >>> 1;
                }
            }
            crcTable[i] = r;
        }
    }

    private final static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;

        for (int i = 0; i < data.length; i++) {
            // Sign extension of a negative byte only sets bits above the low eight, which the mask
            // removes, so the table index is still the byte's unsigned value.
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }

        return ~crc;
    }
    static {
        crcTable = new int[256];

        buildCrcTable();
    }
    /**
     * No initializer here: static initializers run in textual order, so one on this line would
     * replace the table built above.
     */
    private static int[] crcTable;

    /**
     * Draws a linear gradient one line at a time, from color1 to color2, or with tri from color1
     * to color2 over the first half and color2 to color3 over the rest. Each line is start + i *
     * (end - start) / steps in integer math; for width 100 and red going 0 to 200 in the first
     * half, column 25 gets 0 + 25 * 200 / 50 = 100. With tri the extent must be at least 2, since
     * steps are divided by half of it.
     */
    public final static Image createGradientImage(int width, int height, int color1, int color2, int color3, boolean horizontal, boolean tri) {

        Graphics g;
        Image gradient = null;
        gradient = Image.createImage(width, height);
        g = gradient.getGraphics();

        int[] colorComponents = new int[9];
        // Setting each color and reading the components back splits a 0xRRGGBB value into its
        // channels.
        g.setColor(color1);
        colorComponents[0] = g.getRedComponent();
        colorComponents[1] = g.getGreenComponent();
        colorComponents[2] = g.getBlueComponent();
        g.setColor(color2);
        colorComponents[3] = g.getRedComponent();
        colorComponents[4] = g.getGreenComponent();
        colorComponents[5] = g.getBlueComponent();
        if (tri == true) {
            g.setColor(color3);
            colorComponents[6] = g.getRedComponent();
            colorComponents[7] = g.getGreenComponent();
            colorComponents[8] = g.getBlueComponent();
        }
        
        
        height = gradient.getHeight();
        width = gradient.getWidth();
        if (tri == true) {
            if (horizontal) {
                for (int i = 0; i < width / 2; i++) {
                    g.setColor(colorComponents[0] + (i * (colorComponents[3] - colorComponents[0]) / (width / 2)),
                                    colorComponents[1] + (i * (colorComponents[4] - colorComponents[1]) / (width / 2)),
                                    colorComponents[2] + (i * (colorComponents[5] - colorComponents[2]) / (width / 2)));
                    g.drawLine(i, 0, i, height);
                }

                // This half covers width - width / 2 columns but divides by width / 2, so for odd
                // widths its last column lands exactly on color3, and for even widths it stops one
                // step short.
                for (int i = 0; i < width - width / 2; i++) {
                    g.setColor(colorComponents[3] + (i * (colorComponents[6] - colorComponents[3]) / (width / 2)),
                                    colorComponents[4] + (i * (colorComponents[7] - colorComponents[4]) / (width / 2)),
                                    colorComponents[5] + (i * (colorComponents[8] - colorComponents[5]) / (width / 2)));
                    g.drawLine(i + (width / 2), 0, i + (width / 2), height);
                }

            } else {
                for (int i = 0; i < height / 2; i++) {
                    g.setColor(colorComponents[0] + (i * (colorComponents[3] - colorComponents[0]) / (height / 2)),
                                    colorComponents[1] + (i * (colorComponents[4] - colorComponents[1]) / (height / 2)),
                                    colorComponents[2] + (i * (colorComponents[5] - colorComponents[2]) / (height / 2)));
                    g.drawLine(0, i, width, i);
                }

                for (int i = 0; i < height - height / 2; i++) {
                    g.setColor(colorComponents[3] + (i * (colorComponents[6] - colorComponents[3]) / (height / 2)),
                                    colorComponents[4] + (i * (colorComponents[7] - colorComponents[4]) / (height / 2)),
                                    colorComponents[5] + (i * (colorComponents[8] - colorComponents[5]) / (height / 2)));
                    g.drawLine(0, i + (height / 2), width, i + (height / 2));
                }

            }
        } else {
            if (horizontal) {
                for (int i = 0; i < width; i++) {
                    g.setColor(colorComponents[0] + (i * (colorComponents[3] - colorComponents[0]) / width),
                                    colorComponents[1] + (i * (colorComponents[4] - colorComponents[1]) / width),
                                    colorComponents[2] + (i * (colorComponents[5] - colorComponents[2]) / width));
                    g.drawLine(i, 0, i, height);
                }
            } else {
                for (int i = 0; i < height; i++) {
                    g.setColor(colorComponents[0] + (i * (colorComponents[3] - colorComponents[0]) / height),
                                    colorComponents[1] + (i * (colorComponents[4] - colorComponents[1]) / height),
                                    colorComponents[2] + (i * (colorComponents[5] - colorComponents[2]) / height));
                    g.drawLine(0, i, width, i);
                }
            }
        }

        return gradient;
    }
}
