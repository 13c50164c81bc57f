/**
 * Abstract base class for all game screens.
 *
 * <p>Screens run their own timer thread that calls update() at the
 * interval set via startTimer().
 */
public abstract class GameScreen implements Runnable {

    /**
     * Shared midlet instance.
     */
    public static GameMidlet gameState;

    /**
     * Shared canvas used for drawing and screen changes.
     */
    public static GameCanvas gameCanvas;

    /**
     * Image resource archive.
     */
    public static ResourceArchive imageTable;

    /**
     * Text resource archive.
     */
    public static ResourceArchive textTable;

    /**
     * Text box of the top bar.
     */
    public PagedTextBox topBar = new PagedTextBox((byte) 0);

    /**
     * Coordinates of the line drawn under the top bar.
     */
    public int[] topBounds;

    /**
     * Key flags for keys 33 and above.
     */
    public int flagsHigh;

    /**
     * Key flags for keys 1 to 32.
     */
    public int flagsLow;

    /**
     * Left bar frame coordinates.
     */
    public int[] leftBounds;

    /**
     * Right bar frame coordinates.
     */
    public int[] rightBounds;

    /**
     * Left bar text panel.
     */
    public PagedTextBox leftBar;

    /**
     * Right bar text panel.
     */
    public PagedTextBox rightBar;

    /**
     * Left soft key label. Set via setLeftLabel().
     */
    public PagedTextBox leftLabel;

    /**
     * Right soft key label. Set via setRightLabel().
     */
    public PagedTextBox rightLabel;

    /**
     * Timer thread running this screen's update loop.
     */
    private Thread thread;

    /** Interval between update() calls in ms. */
    public long interval;

    /** Current system time in ms (cached each frame). */
    public long now;

    /** System time when the next update() should fire. */
    public long nextTime;

    /**
     * Left soft key label position [x, y, width, height] in pixels.
     */
    public int[] leftLabelBounds;

    /**
     * Right soft key label position [x, y, width, height] in pixels.
     */
    public int[] rightLabelBounds;

    /** True while the timer thread is active. */
    public boolean running;

    /** Visibility flag. */
    public boolean visible;

    /** True when the display needs to be redrawn. */
    public boolean needsRepaint;

    /**
     * Constructor. Initializes the top bar and the side bar text panels.
     */
    public GameScreen() {
        topBar.setHorizontalCenter();
        topBar.setVerticalFit();
        topBounds = new int[4];
        leftBounds = new int[4];
        rightBounds = new int[4];
        leftBar = new PagedTextBox((byte) 0);
        leftBar.setVisible();
        leftBar.setVerticalFit();
        rightBar = new PagedTextBox((byte) 0);
        rightBar.setVerticalFit();
    }

    /**
     * Prepares the screen when it becomes active.
     *
     * @return true on success
     */
    public abstract boolean onEnter();

    /**
     * Releases the screen's resources.
     */
    public abstract void onExit();

    /**
     * Renders the screen.
     */
    public abstract void draw();

    /**
     * Called periodically by the timer thread.
     */
    public abstract void update();

    /**
     * Called when the screen is left.
     */
    public abstract void onLeave();

    /**
     * Called when the screen is resumed.
     */
    public abstract void onResume();

    /**
     * Called when the screen starts.
     */
    public abstract void onStart();

    /**
     * Starts the timer thread.
     *
     * @param intervalMs the interval between update() calls in ms
     */
    public final void startTimer(int intervalMs) {
        // running is set before the thread starts, so the loop condition holds from its first
        // check.
        running = true;
        interval = intervalMs;
        // Each call makes a new thread. An older thread leaves its loop once thread no longer
        // refers to it.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops the timer thread.
     */
    public final void stopTimer() {
        // The thread is neither interrupted nor joined. The loop sees the change only at its next
        // check, after up to one 60 ms sleep, and an update() already under way still finishes.
        running = false;
        thread = null;
    }

    /**
     * Timer thread loop.
     *
     * <p>Calls update() whenever the interval has elapsed, repaints if needed,
     * and sleeps between checks.
     */
    public final void run() {
        try {
            Thread currentThread = Thread.currentThread();
            now = System.currentTimeMillis();

            // The loop runs only while running is true and this thread is still the registered
            // one.
            for (nextTime = now + interval; running && currentThread == thread;) {
                if (now >= nextTime) {
                    // Stop the sound while the canvas is not shown
                    if (!gameCanvas.isShown() && gameState.sound != null) {
                        gameState.sound.stop();
                    }
                    // The next deadline is measured from now, not from the old deadline, so a late
                    // pass never brings catch-up update() calls.
                    nextTime = now + interval;

                    if (running) {
                        update();
                    }
                    // update() may switch screens and restart or stop the timer. A thread retired
                    // that way must not repaint.
                    if (currentThread != thread) {
                        break;
                    }

                    if (needsRepaint) {
                        gameCanvas.repaint();
                        gameCanvas.serviceRepaints();
                    }
                }

                Thread.yield();
                try {
                    // now is read before the sleep, so the next compare sees a time up to 60 ms
                    // old. Updates land on 60 ms steps, and a 100 ms interval gives roughly one
                    // update every 120 ms.
                    now = System.currentTimeMillis();
                    Thread.sleep(60L);
                } catch (InterruptedException ignored) {
                }
            }

        } catch (Exception e) {
            // Any exception ends this thread quietly, and running stays as it was. No update()
            // runs again until startTimer.
            return;
        }
    }

    /**
     * Lays out the top bar and the frames of the left and right bars.
     */
    public final void layoutTop() {
        // The top bar is 14 px high at the margin, and the line under it spans the width inside
        // the margins.
        topBar.setBounds(Layout.margin, Layout.margin, Layout.screenWidth - 2 * Layout.margin, 14);
        topBounds[0] = Layout.margin;
        topBounds[1] = Layout.margin + topBar.getHeight();
        topBounds[2] = Layout.screenWidth - Layout.margin;
        topBounds[3] = Layout.margin + topBar.getHeight();
        // Each side bar takes 44% of the width inside the margins, rounded down; e.g. width 176
        // and margin 2 give 172 * 44 / 100 = 75.
        rightBounds[2] = leftBounds[2] = (Layout.screenWidth - (Layout.margin + Layout.margin)) * 44 / 100;
        leftBounds[3] = 17;
        rightBounds[3] = 17;
        leftBounds[0] = Layout.margin;
        leftBounds[1] = Layout.screenHeight - Layout.margin - 17;
        // The right bar ends at the right margin: 176 - 2 - 75 = 99 in the same example.
        rightBounds[0] = Layout.screenWidth - Layout.margin - (Layout.screenWidth - (Layout.margin + Layout.margin)) * 44 / 100;
        rightBounds[1] = Layout.screenHeight - Layout.margin - 17;
    }

    /**
     * Builds the softbar layout. Called during screen initialization.
     */
    public final void layoutSoftBar() {
        leftLabelBounds = new int[4];
        rightLabelBounds = new int[4];
        leftLabel = new PagedTextBox((byte) 0);
        leftLabel.setVisible();
        leftLabel.setVerticalFit();
        rightLabel = new PagedTextBox((byte) 0);
        rightLabel.setHorizontalCenter();
        rightLabel.setVerticalFit();
        leftLabelBounds[0] = Layout.margin;
        // The labels fill the 15 px band that drawSoftBar paints at the bottom.
        leftLabelBounds[1] = Layout.screenHeight - 15;
        leftLabelBounds[2] = ((Layout.screenWidth - Layout.margin * 2) * 44) / 100 + 8;
        leftLabelBounds[3] = 15;
        rightLabelBounds[0] = Layout.screenWidth - Layout.margin - Layout.screenWidth/3;
        rightLabelBounds[1] = leftLabelBounds[1];
        // A third of the screen wide, so the right label ends at the margin.
        rightLabelBounds[2] = Layout.screenWidth/3;
        rightLabelBounds[3] = leftLabelBounds[3];
        // The left label is 10 px narrower than computed above; with width 176 and margin 2 it is
        // 75 + 8 - 10 = 73.
        leftLabelBounds[2] -= 10;
    }

    /**
     * Sets the left soft key label from a text entry.
     *
     * @param textId the text entry ID
     */
    public final void setLeftText(int textId) {
        drawLeftLabel(GameScreen.textTable.getResource(textId));
    }

    /**
     * Sets the right soft key label from a text entry.
     *
     * @param textId the text entry ID
     */
    public final void setRightText(int textId) {
        drawRightLabel(GameScreen.textTable.getResource(textId));
    }

    /**
     * Clears both side bar panels.
     */
    public final void clearBars() {
        rightBar.clear();
        leftBar.clear();
        rightBar.setBounds(0, 0, 0, 0);
        leftBar.setBounds(0, 0, 0, 0);
    }

    /**
     * Sets the top bar text from a text entry.
     *
     * @param textId the text entry ID
     */
    public final void setTopText(int textId) {
        topBar.setTextById(textId);
    }

    /**
     * Renders the screen followed by the top bar and the side bars that have text.
     */
    public final void drawBars() {
        // The screen is drawn first, so the bars overlay it.
        draw();
        // A bar is drawn only while it holds text; clearBars also zeroes the bar bounds.
        if (topBar.dataLength > 0) {
            topBar.render();
            gameCanvas.drawLine(topBounds, 0xffffff);
        }
        if (rightBar.dataLength > 0) {
            gameCanvas.fillRect(rightBounds, 110);
            gameCanvas.drawRect(rightBounds, 0xffffff);
            rightBar.render();
        }
        if (leftBar.dataLength > 0) {
            gameCanvas.fillRect(leftBounds, 110);
            gameCanvas.drawRect(leftBounds, 0xffffff);
            leftBar.render();
        }
    }

    /**
     * Handles a key event by recording its flag.
     *
     * @param keyCode the key code
     * @return always false
     */
    public boolean onKey(int keyCode) {
        setFlag(keyCode);
        return false;
    }

    /**
     * Checks if a flag bit is set in the key state.
     *
     * @param key the key flag to check
     * @return true if the flag is set
     */
    public final boolean isFlagSet(int key) {
        // Key 1 maps to bit 0 of flagsLow and key 33 to bit 0 of flagsHigh.
        int bit = key - 0 - 1;
        if (bit < 32) {
            if ((flagsLow & 1 << bit) != 0) {
                return true;
            }
        } else if ((flagsHigh & 1 << bit - 32) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets a flag bit in the key state.
     *
     * @param key the key flag to set
     */
    public final void setFlag(int key) {
        byte bit = (byte) (key - 0 - 1);
        if (bit < 32) {
            flagsLow = flagsLow | 1 << bit;
        } else {
            flagsHigh = flagsHigh | 1 << bit - 32;
        }
    }

    /**
     * Clears all key flags to 0.
     */
    public final void clearFlags() {
        flagsHigh = 0;
        flagsLow = 0;
    }

    /**
     * Draws the soft key bar background and labels.
     * Menu screens draw no background.
     */
    public final void drawSoftBar() {
        // Menu screens draw only the labels, without the dark band.
        if (!(this instanceof MenuScreen)) {
            // Dark background
            int[] bounds = new int[4];
            bounds[0] = 0;
            bounds[1] = Layout.screenHeight - 15;
            bounds[2] = Layout.screenWidth;
            bounds[3] = 15;
            gameCanvas.fillRect(bounds, 0x0f2d95);
        }
        leftLabel.render();
        rightLabel.render();
    }

    /**
     * Sets the left soft key label text, translated when the language is German.
     *
     * @param label the label text
     */
    public final void setLeftLabel(String label) {
        // Only the listed English labels are replaced; any other text passes through. new
        // String(byte[]) decodes the single byte with the platform default encoding.
        if (JeopardyApplet.language == 2) {
            if (label.equals("Select")) {
                label = "Ausw" + new String(new byte[]{(byte) 0xE4}) + "hlen";
            } else if (label.equals("Exit")) {
                label = "Beenden";
            } else if (label.equals("Back")) {
                label = "Zur" + new String(new byte[]{(byte) 0xFC}) + "ck";
            } else if (label.equals("Toggle")) {
                label = "Knebelknopf";
            }
        }
        drawLeftLabel(ResourceArchive.decode(label));
    }
    public final void drawLeftLabel(byte[] text) {
        // The bounds come from layoutSoftBar, which must run first.
        leftLabel.setBounds(leftLabelBounds[0], leftLabelBounds[1],
                        leftLabelBounds[2], leftLabelBounds[3]);
        leftLabel.setData(text);
    }

    /**
     * Sets the right soft key label text, translated when the language is German.
     *
     * @param label the label text
     */
    public final void setRightLabel(String label) {
        // Unlike the left label, only Select, Exit and Back are replaced here.
        if (JeopardyApplet.language == 2) {
            if (label.equals("Select")) {
                label = "Ausw" + new String(new byte[]{(byte) 0xE4}) + "hlen";
            } else if (label.equals("Exit")) {
                label = "Beenden";
            } else if (label.equals("Back")) {
                label = "Zur" + new String(new byte[]{(byte) 0xFC}) + "ck";
            }
        }
        drawRightLabel(ResourceArchive.decode(label));
    }
    public final void drawRightLabel(byte[] text) {
        rightLabel.setBounds(rightLabelBounds[0], rightLabelBounds[1],
            rightLabelBounds[2], rightLabelBounds[3]);
        rightLabel.setData(text);
    }
}
