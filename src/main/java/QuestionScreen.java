/**
 * Screen for editing the text and items of a single slot.
 */
public final class QuestionScreen extends GameScreen {

    /** Key repeat counter: -1 when idle, otherwise the timer ticks since the last text key. */
    private int timer;

    /**
     * Tile map holding the preview of the edited slot.
     */
    public TileMap popup;

    /**
     * Background panel behind the text box.
     */
    public Sprite panel;

    /**
     * Paged text box showing the editor pages.
     */
    public PagedTextBox menu;

    /** Index of the slot being edited. */
    public int selected = 0;

    /**
     * Constructs a new QuestionScreen.
     */
    public QuestionScreen() {
        // Starting at -1 makes the first text key count as a fresh key rather than a repeat.
        timer = -1;
        panel = new Sprite();
    }

    /**
     * Lays out the panel, the text box and the soft key bar.
     *
     * @return always true
     */
    public final boolean buildLayout() {
        menu = new PagedTextBox((byte) 1);

        // Vertical offset taken from the applet's format version
        int gap = JeopardyApplet.instance.formatVersion - 11;

        // gap moves the panel and the text box down by the same amount and shortens both by it;
        // e.g. formatVersion 13 gives gap 2. The extra 15 px kept free at the bottom matches the
        // 15 px soft key bar.
        layoutTop();
        setTopText(14);

        // Set up the panel sprite area
        panel.setBounds(Layout.panelX,
                        gap + Layout.panelY,
                        Layout.panelWidth,
                        Layout.panelHeight - gap - 15
                );
        // Menu text area
        menu.setBounds(Layout.panelX + 4 + 8,
                       Layout.panelY + 4 + gap,
                       Layout.panelWidth - 8 - 16,
                       Layout.panelHeight - 8 - gap - 15);
        // The text box sits 12 px right of the panel, 4 px below its top, and is 24 px narrower
        // and 8 px shorter, so it stays inside the panel for any gap.
        panel.setBorderColor(0xffffff);
        menu.setVerticalCenter();
        menu.setHorizontalCenter();

        // Must run before onEnter, because setLeftLabel and setRightLabel read the label bounds
        // created here.
        layoutSoftBar();
        return true;
    }

    /**
     * Called when this screen becomes active.
     * Adds a new slot if the selected index is one past the last slot.
     * @return always true
     */
    public final boolean onEnter() {
        // Set up the panel colors
        panel.setGradient(0x628fff, 0x59adff, 0x628fff, true);
        // If this slot index equals the slot count, add a new slot for it
        if (selected == JeopardyApplet.instance.slotCount) {
            // After addSlot, selected is always recomputed as slotCount - 1 instead of keeping the
            // index it had.
            JeopardyApplet.instance.addSlot();
            selected = JeopardyApplet.instance.slotCount - 1;
            // Select the newly added slot in the manager
            JeopardyApplet.instance.currentSlot = (byte) (JeopardyApplet.instance.slotCount - 1);
        }

        // Build the preview of the selected slot
        showPopup();

        // Set up the menu with its text
        menu.setTextById(13);
        // refreshMenu rewrites page 1 from the slot text and calls updateLabels, so labels and
        // highlight match page 0 at entry.
        menu.gotoPage(0);
        refreshMenu();

        // Set softbar labels
        setLeftLabel("Select");
        setRightLabel("Back");
        return true;
    }

    private void clearPopup() {
        popup = null;
    }

    private void showPopup() {
        // Each call replaces the preview with a new TileMap, dropping the previous one.
        popup = new TileMap();
        JeopardyApplet.instance.buildPlayer(0, selected, 0, popup, Layout.screenWidth / 2, Layout.panelY);
    }

    /**
     * Called when the screen is removed.
     * Releases the panel, the text box and the preview.
     */
    public final void onExit() {
        panel.clearImage();
        menu.clear();
        clearPopup();
    }

    /**
     * Starts the timer with a 100 ms interval.
     */
    public final void onStart() {
        // Ten ticks of this interval make up the key repeat window that update() measures.
        startTimer(100);
    }

    /**
     * Releases the screen from the canvas and stops the timer.
     */
    public final void onLeave() {
        GameCanvas.releaseScreen(this);
        stopTimer();
    }

    /**
     * Renders the frame, the slot preview, the panel, the text box and the soft key bar.
     */
    public final void draw() {
        JeopardyApplet.instance.showDefaultFrame();

        // Render the slot preview
        if (popup != null) {
            popup.render();
        }

        // Render the panel area
        panel.render();

        // Render the menu text box
        menu.render();

        // Render the softbar labels
        drawSoftBar();
    }

    /**
     * Handles a key event.
     * Processes page navigation, text entry and item toggling.
     *
     * @param keyCode the key code
     * @return true if the key was handled
     */
    public final synchronized boolean onKey(int keyCode) {
        System.out.println("Events - " + keyCode);

        // Ignore input while the applet is busy
        boolean handled = true;
        // While busy, keys are reported as handled but no repaint is requested.
        if (JeopardyApplet.instance.busy) {
            return true;
        }

        if (keyCode == 11) {
            JeopardyApplet.instance.toggleSound();
        } else if (keyCode == 19) {
            if (this.menu.pageIndex == 1) {
                this.gameCanvas.popScreen();
            } else {
                this.gameCanvas.popScreen();
            }
        } else if (keyCode == 13) {
            // A page change ends any pending key repeat, so the next text key on page 1 counts as
            // fresh.
            this.menu.prevPage();
            this.timer = -1;
            updateLabels();
        } else if (keyCode == 14) {
            this.menu.nextPage();
            this.timer = -1;
            updateLabels();
        } else if (this.menu.pageIndex == 0) {
            if (keyCode == 17 || keyCode == 18) {
                this.gameCanvas.popScreen();
            }
        } else if (this.menu.pageIndex == 1) {
            // Keys 2 to 10 pass bytes 1 to 9. The third argument is true only when no earlier key
            // is still inside the repeat window, and each key restarts that window at 0.
            if (keyCode <= '\n' && keyCode >= '\002') {
                if (this.timer == -1) {
                    JeopardyApplet.instance.editSlotText(this.selected, (byte) (keyCode - 1), true, false);
                } else {
                    JeopardyApplet.instance.editSlotText(this.selected, (byte) (keyCode - 1), false, false);
                }
                this.timer = 0;
            } else if (keyCode == 15) {
                JeopardyApplet.instance.editSlotText(this.selected, (byte) 0, false, true);
                this.timer = -1;
            }
            // Every key that reaches page 1 counts as handled, even one that edits nothing.
            refreshMenu();

        } else if (this.menu.pageIndex == 2 + JeopardyApplet.instance.groupCount) {
            if (keyCode == 17 || keyCode == 18) {
                this.gameCanvas.popScreen();
            }

        } else if (keyCode == 17 || keyCode == 18
        		|| keyCode == 15 || keyCode == 16) {
            // Only key 15 passes false; keys 16, 17 and 18 pass true.
            JeopardyApplet.instance.toggleItems(this.selected, (this.menu.pageIndex - 2), keyCode != 15);
            showPopup();
        } else {
            handled = false;
        }

        if (handled) {
            this.needsRepaint = true;
        }
        return handled;
    }

    /**
     * Periodic update called by the timer thread.
     * After 10 ticks without a text key the key repeat counter is reset and the text refreshed.
     * Also requests a repaint when the text box reports a change.
     */
    public final synchronized void update() {
        // The compare uses the value before the increment, so the reset happens on the 11th tick
        // after a key. Example: a key sets 0, ticks see 0 to 9, and the tick that sees 10 resets
        // to -1 (about 1.1 s at 100 ms).
        if (timer >= 0 && timer++ >= 10) {
            timer = -1;
            refreshMenu();
            if (menu.pageIndex == 1) {
                needsRepaint = true;
            }
        }
        if (menu.tick()) {
            needsRepaint = true;
        }
    }

    /**
     * Stops the timer.
     */
    public final void onResume() {
        stopTimer();
    }

    /**
     * Refreshes the menu text.
     * Replaces the second page with text entry 43 followed by the current slot's text.
     */
    private void refreshMenu() {
        byte[] allData = menu.getData();

        // Split the concatenated text data back into individual page buffers
        int count = PagedTextBox.countSeparators(allData);
        // pages[1] is written below, so the data must hold at least two pages.
        byte[][] pages = new byte[count][];
        for (int c = 0; c < count; c++) {
            pages[c] = PagedTextBox.extractPage(allData, c);
        }

        // Rebuild the second page from text entry 43 and the slot bytes
        byte[] slotBytes = JeopardyApplet.instance.loadSlotBytes(selected, false, false);
        pages[1] = textTable.getResource(43);
        pages[1] = PagedTextBox.concat(pages[1], slotBytes);

        // With no key pending and a short slot text, append a 0 byte
        if (this.timer < 0) {
            // The 0 byte is added only when no key repeat is pending and the slot text is at most
            // 4 bytes; e.g. 3 bytes gets it, 5 bytes does not.
            if (slotBytes.length + 1 <= 5) {
                pages[1] = PagedTextBox.appendByte(pages[1], 0);
            }
        }

        // Rebuild the concatenated data with separators between pages
        byte[] buffer = PagedTextBox.emptyBytes();
        for (int c = 0; c < count; c++) {
            buffer = PagedTextBox.concat(buffer, pages[c]);
            if (c != count - 1) {
                // -3 separates pages, with none after the last one.
                buffer = PagedTextBox.appendByte(buffer, -3);
            }
        }
        menu.setData(buffer);
        // Must follow setData, since the highlight index is computed from the new data.
        updateLabels();
    }

    /**
     * Updates the softbar labels based on the current menu page.
     * Pages 0 and 8: left label "Select".
     * Page 1: left label empty, and the highlight is placed near the end of the first two pages.
     * Other pages: left label "Next".
     */
    private void updateLabels() {
        String leftLabel = "Next";

        switch (this.menu.pageIndex) {
            case 0:
            case 8:
                leftLabel = "Select";
                break;
            case 1: {
                leftLabel = "";
                break;
            }
            default:
                break;
        }

        setLeftLabel(leftLabel);

        if (this.menu.pageIndex == 1) {
            int totalLen = 0;
            byte[] buffer = this.menu.getData();
            // Each page adds its length plus one separator. Example: pages of 10 and 6 bytes give
            // 18, so the highlight is 16, the last byte of page 1 (page 1 spans 11 to 16).
            for (int i = 0; i < 2; i++) {
                totalLen += PagedTextBox.extractPage(buffer, i).length + 1;
            }
            this.menu.highlightIndex = totalLen - 2;
        } else {
            this.menu.highlightIndex = -1;
        }
    }
}
