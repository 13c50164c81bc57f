import javax.microedition.lcdui.Image;

/**
 * Screen for selecting a slot from a scrollable list of three visible cells,
 * with an extra cell for adding a new slot and sound toggle icons.
 */

public final class CategoryScreen extends GameScreen {

    /** Top scroll position index (first visible item). */
    public int scrollOffset;

    /** Number of slots shown in the visible cells. */
    public int visibleCount;

    /** Currently selected cell within the visible range (0-2). */
    public int cursorPos;

    /** Paged text box below the list. */
    public PagedTextBox selector;

    /**
     * Tile map holding the sound and add icons.
     */
    public TileMap iconGroup;

    /**
     * Tile map holding the visible slot previews.
     */
    public TileMap itemGroup;

    /** Previews of the visible slots. */
    public SpriteSet[] items;

    /** Selection highlight over the current cell. */
    public Sprite highlight;

    /** Background panels of the cells. */
    public Sprite[] panels = new Sprite[4];
    /** Text labels of the cells. */
    public PagedTextBox[] labels = new PagedTextBox[4];

    /**
     * Image 14 of the image archive, shown while sound is off.
     */
    public Image iconA;

    /** Image 15 of the image archive, shown while sound is on. */
    public Image iconB;

    /**
     * Image 22 of the image archive, shown in the add cell.
     */
    public Image iconC;

    /**
     * Animation of iconA.
     */
    public Animation yesButton;

    /** Animation of iconB. */
    public Animation noButton;

    /**
     * Animation of iconC.
     */
    public Animation addButton;

    /**
     * Creates the sprites and text boxes and lays them out.
     *
     * @return always true
     */
    public final boolean buildLayout() {
        highlight = new Sprite();
        selector = new PagedTextBox((byte) 1);
        for (byte i = 0; i < 4; i++) {
            panels[i] = new Sprite();
            labels[i] = new PagedTextBox((byte) 0);
        }
        // Example: itemHeight 40 gives a vertical offset of (80 - 40 - 13) / 3 = 9 inside the 80
        // px cell.
        int itemHeight = JeopardyApplet.instance.getItemValue((byte) 2, 0) - 1;
        layoutTop();
        setTopText(12);
        selector.setBounds(Layout.gridX, Layout.panelY + 80 + 3 - Layout.gridOffset + 10,
                                    Layout.cellWidth * 3, Layout.rowSpan - 18);
        for (byte i = 0; i < 3; i++) {
            // Each label sits the same offset above the cell bottom as the preview sits below the
            // cell top, with 13 px left for the label.
            labels[i].setBounds(Layout.cellWidth * i + Layout.gridX, Layout.panelY + 80 - 13 - (80 - itemHeight - 13) / 3,
                                Layout.cellWidth, 13);
            panels[i].setBounds(Layout.cellWidth * i + Layout.gridX, Layout.panelY,
                                Layout.cellWidth, 80);
            labels[i].setVerticalFit();
            labels[i].setHorizontalCenter();
            panels[i].setBorderColor(0x000000);
            panels[i].setVerticalFit();
            panels[i].setHorizontalCenter();
        }
        // The highlight is inset 1 px inside the cell, hence 78 px high.
        highlight.setBounds(Layout.gridX + 1, Layout.panelY + 1,
                        Layout.cellWidth - 2, 78);
        selector.setVerticalCenter();
        selector.setHorizontalCenter();
        highlight.setBorderColor(0xffffff);


        layoutSoftBar();
        return true;
    }

    /**
     * Called when this screen becomes active.
     * Determines the scroll and cursor position, loads the icons and builds the list.
     * @return false if an icon could not be loaded
     */
    public final boolean onEnter() {
        int addedSlot = 0;
        this.scrollOffset = JeopardyApplet.instance.currentSlot;

        // With fewer than 6 slots, one extra cell for adding a slot follows the last slot.
        if (JeopardyApplet.instance.slotCount < 6) {
            addedSlot = 1;
        }
        if ((JeopardyApplet.instance.slotCount + addedSlot) < 3) {
            this.cursorPos = JeopardyApplet.instance.currentSlot;
            this.scrollOffset = 0;
        } else if (this.scrollOffset + 3 > (JeopardyApplet.instance.slotCount + addedSlot)) {
            this.cursorPos = this.scrollOffset + 3 - (JeopardyApplet.instance.slotCount + addedSlot);
            this.scrollOffset = JeopardyApplet.instance.slotCount + addedSlot + (-3);
        } else {
            this.cursorPos = 0;
        }
        drawCursor();

        // Load icons
        boolean success;
        iconA = imageTable.getImage(14);
        success = true & iconA != null;
        // Each later icon is loaded only if the earlier ones succeeded. The return value reports
        // any failure.
        if (success) {
            iconB = imageTable.getImage(15);
            success &= iconB != null;
        }
        if (success) {
            iconC = imageTable.getImage(22);
            success &= iconC != null;
        }

        // Set colors for all 3 panel sprites
        for (byte j = 0; j < 3; j++) {
            this.panels[j].setGradient(0x445cd5, 0x0db6ff, 0x3a4eb4, false);
        }

        // Create the icon buttons
        this.iconGroup = new TileMap();
        int y = Layout.panelY + 80 + 3 - Layout.gridOffset + Layout.gridOffset * 3 + 22 + 5 - iconA.getHeight() / 2 + 4;
        yesButton = new Animation(iconA, 1);
        yesButton.setOffset(125, y);
        noButton = new Animation(iconB, 1);
        noButton.setOffset(125, y);
        // Exactly one of the two sound icons has an image; which one follows soundEnabled.
        if (JeopardyApplet.instance.sound.soundEnabled) {
            noButton.hasImage = false;
        } else {
            yesButton.hasImage = false;
        }
        addButton = new Animation(iconC, 1);
        // Hidden here; buildItems decides whether the add cell is shown.
        addButton.hasImage = false;
        this.iconGroup.addAnimation(yesButton);
        this.iconGroup.addAnimation(noButton);
        this.iconGroup.addAnimation(addButton);

        buildItems();

        this.selector.setTextById(10);
        this.selector.gotoPage(0);

        setLeftLabel("Select");
        setRightLabel("Back");

        return success;
    }

    /**
     * Clears the slot previews.
     */
    private void clearLists() {
        this.itemGroup = null;
        this.items = null;
    }

    /**
     * Builds or rebuilds the visible slot previews based on the scroll position.
     * If fewer than 3 slots are visible and fewer than 6 exist, the next cell
     * shows the add icon and text entry 0.
     */
    private void buildItems() {
        int itemHeight = JeopardyApplet.instance.getItemValue((byte) 2, 0) - 1;

        clearLists();
        this.itemGroup = new TileMap();

        // visibleCount is the number of slots from scrollOffset, at most 3.
        this.visibleCount = JeopardyApplet.instance.slotCount - this.scrollOffset;
        if (this.visibleCount > 3) {
            this.visibleCount = 3;
        }
        // The add icon and text entry 0 go into the first free cell, at index visibleCount.
        if (this.visibleCount < 3 && JeopardyApplet.instance.slotCount < 6) {
            addButton.setOffset(Layout.gridX + Layout.cellWidth * this.visibleCount + (Layout.cellWidth - addButton.frameWidth) / 2,
                                 Layout.panelY + (80 - addButton.frameHeight - 13) / 3
                    );
            addButton.hasImage = true;
            // Show the "add new" text on the next position
            labels[this.visibleCount].setData(textTable.getResource(0));
        } else {
            addButton.hasImage = false;
        }
        // Build array of slot indices to display
        int[] slotList = new int[3];
        for (byte i = 0; i < this.visibleCount; i++) {
            slotList[i] = (this.scrollOffset + i);
        }

        // Build each preview and its label
        this.items = new SpriteSet[this.visibleCount];
        for (byte i = 0; i < this.visibleCount; i++) {
            int x = Layout.cellWidth * i + (Layout.gridX + Layout.cellWidth / 2);
            int y = Layout.panelY + (80 - itemHeight - 13) / 3;
            this.items[i] = JeopardyApplet.instance.buildPlayer(0, slotList[i], 0, this.itemGroup, x, y);
            // Groups 2 and 3 of every preview are hidden here.
            this.items[i].hideGroup(2);
            this.items[i].hideGroup(3);

            // Each cell's label text comes from its preview's frameSeq.
            labels[i].setData(items[i].frameSeq);
        }
    }

    /**
     * Called when the screen is removed.
     * Releases the panels, text boxes and previews.
     */
    public final void onExit() {
        for (byte i = 0; i < 3; i++) {
            panels[i].clearImage();
        }

        this.selector.clear();
        for (byte i = 0; i < 3; i++) {
            labels[i].clear();
        }

        clearLists();
    }

    /**
     * Periodic update; nothing to do on this screen.
     */
    public final void update() {
    }

    /**
     * Called when the screen starts; nothing to do on this screen.
     */
    public final void onStart() {
    }

    /**
     * Saves the current selection, releases the screen and stops the timer.
     */
    public final void onLeave() {
        // The selection is saved before the screen is released.
        saveSelection();
        GameCanvas.releaseScreen(this);
        stopTimer();
    }

    /**
     * Stops the timer.
     */
    public final void onResume() {
        stopTimer();
    }

    /**
     * Renders the list, the icons, the labels and the soft key bar.
     */
    public final void draw() {
        JeopardyApplet.instance.showDefaultFrame();
        this.selector.render();
        for (byte i = 0; i < 3; i++) {
            this.panels[i].render();
        }
        // The highlight is shown on pages 0 and 1 only
        if (this.selector.pageIndex == 0 || this.selector.pageIndex == 1) {
            // The highlight is drawn after the panels so it stays on top of them.
            this.highlight.render();
        }
        this.iconGroup.render();
        this.itemGroup.render();

        // Render the labels, including the "add new" cell
        int itemCount = this.visibleCount;
        // One extra label slot is kept for the add cell when fewer than 3 slots are shown.
        if (itemCount < 3) {
            itemCount += 1;
        }
        for (int i = 0; i < itemCount; i++) {
            labels[i].render();
        }

        // Render the softbar labels
        drawSoftBar();
    }

    /**
     * Handles a key event for selection and navigation.
     *
     * @param keyCode the key code
     * @return true if the key was handled
     */
    public final boolean onKey(int keyCode) {
        boolean handled = true;

        switch (keyCode) {
            case 11:
                {
                    // Swap the sound icons and forward to the applet
                    if (GameScreen.gameState.sound.soundEnabled) {
                        this.yesButton.hasImage = false;
                        this.noButton.hasImage = true;
                    } else {
                        this.yesButton.hasImage = true;
                        this.noButton.hasImage = false;
                    }
                    JeopardyApplet.instance.toggleSound();
                    break;
                }

            case 13:
                // Key 13 goes to showPrevPage, which moves to the previous page; key 14 goes to
                // showNextPage, which moves to the next page.
                handled = showPrevPage();
                break;

            case 14:
                handled = showNextPage();
                break;

            case 15:
                // Move selection up
                if (this.selector.pageIndex == 0) {
                    moveUp();
                }
                break;

            case 16:
                // Move selection down
                if (this.selector.pageIndex == 0) {
                    moveDown();
                }
                break;

            case 17:
            case 18:
                if (this.selector.pageIndex == 4) {
                    this.gameCanvas.popScreen();
                } else if (this.selector.pageIndex == 3) {
                    // Swap the sound icons and forward to the applet
                    if (GameScreen.gameState.sound.soundEnabled) {
                        this.yesButton.hasImage = false;
                        this.noButton.hasImage = true;
                    } else {
                        this.yesButton.hasImage = true;
                        this.noButton.hasImage = false;
                    }
                    JeopardyApplet.instance.toggleSound();
                } else if (this.selector.pageIndex == 2) {
                	this.gameCanvas.popScreen();
                	JeopardyApplet.instance.handleCommand((byte) 7);
                } else if (this.selector.pageIndex == 1 || (this.selector.pageIndex == 0 && this.cursorPos == this.visibleCount)) {
                    // Open the editor for the selected slot, or for a new one from the "add new" cell
                    JeopardyApplet.instance.introScreen.selected = (this.scrollOffset + this.cursorPos);
                    this.gameCanvas.changeScreen(JeopardyApplet.instance.introScreen);
                } else if (this.selector.pageIndex == 0) {
                    this.gameCanvas.popScreen();
                }
                break;

            case 19:
            	this.gameCanvas.popScreen();
                JeopardyApplet.instance.handleCommand((byte) 1);
                break;

            default:
                handled = false;
                break;
        }

        // The left label is refreshed after every key and reads Toggle only on page 3.
        String leftLabel = "Select";
        if (this.selector.pageIndex == 3) {
            leftLabel = "Toggle";
        }
        setLeftLabel(leftLabel);

        if (handled) {
            this.needsRepaint = true;
        }
        return handled;
    }

    /**
     * Saves the currently selected slot index to the applet.
     */
    private void saveSelection() {
         // On the add cell the index equals slotCount, so currentSlot keeps its old value.
         if (this.cursorPos + this.scrollOffset < JeopardyApplet.instance.slotCount) {
        	JeopardyApplet.instance.currentSlot = ((byte) (this.scrollOffset + this.cursorPos));
        }
    }

    /**
     * Moves the cursor up one cell, scrolling the list when at the top.
     */
    private void moveUp() {
        if (this.cursorPos == 0) {
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
                // A frame is painted with loading set before the previews are rebuilt;
                // serviceRepaints waits for that paint.
                GameCanvas.loading = true;
                this.gameCanvas.repaint();
                this.gameCanvas.serviceRepaints();
                buildItems();
                GameCanvas.loading = false;
            }
            return;
        }
        this.cursorPos--;
        drawCursor();
    }

    /**
     * Moves the cursor down one cell, scrolling the list when at the bottom.
     */
    private void moveDown() {
        int add = 0;
        if (JeopardyApplet.instance.slotCount < 6) {
            add = 1;
        }
        if (this.cursorPos >= 2) {
            // The list scrolls while cells remain, counting the add cell. Example: slotCount 4
            // gives 5 cells; at cursor 2 and scrollOffset 2, 2 + 2 + 1 = 5 is not below 5, so the
            // list stops.
            if (this.cursorPos + this.scrollOffset + 1 < JeopardyApplet.instance.slotCount + add) {
                this.scrollOffset++;
                GameCanvas.loading = true;
                this.gameCanvas.repaint();
                this.gameCanvas.serviceRepaints();
                buildItems();
                GameCanvas.loading = false;
            }
            return;
        }
        if (this.cursorPos + this.scrollOffset + 1 < JeopardyApplet.instance.slotCount + add) {
            this.cursorPos++;
            drawCursor();
        }
    }

    /**
     * Places the selection highlight over the current cell.
     */
    private void drawCursor() {
        this.highlight.setBounds(
            Layout.cellWidth * this.cursorPos + Layout.gridX + 1, Layout.panelY + 1,
                            Layout.cellWidth - 2, 78);
    }

    /**
     * Moves the text box to its previous page and reloads its text.
     *
     * @return true if the page changed
     */
    private boolean showPrevPage() {
        int oldPage = this.selector.pageIndex;
        this.selector.prevPage();
        // Text is reloaded only when the page really changed. The index is saved before
        // setTextById and reapplied with gotoPage; text 10 serves page 0 and text 11 all other
        // pages.
        if (this.selector.pageIndex != oldPage) {
            int page = this.selector.pageIndex;
            if (this.selector.pageIndex == 0) {
                this.selector.setTextById(10);
            } else {
                this.selector.setTextById(11);
            }
            this.selector.gotoPage(page);
            return true;
        }
        return false;
    }

    /**
     * Moves the text box to its next page and reloads its text.
     *
     * @return true if the page changed
     */
    private boolean showNextPage() {
        int oldPage = this.selector.pageIndex;
        this.selector.nextPage();
        if (this.selector.pageIndex != oldPage) {
            int page = this.selector.pageIndex;
            if (this.selector.pageIndex == 0) {
                this.selector.setTextById(10);
            } else {
                this.selector.setTextById(11);
            }
            this.selector.gotoPage(page);
            return true;
        }
        return false;
    }

}
