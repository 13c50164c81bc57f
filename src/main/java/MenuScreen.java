/**
 * Runs eight text menus, numbered 0 to 7 and shown one at a time through a paged list in which
 * each page is one entry. select loads a menu's label text, restores its remembered page and sets
 * the soft labels. onKey looks up the open menu and page in two parallel tables, then either opens
 * another menu and records its parent for Back, or passes the value to the application. onLeave
 * stores the open menu in targetIndex so that the next onEnter reopens it, and build must run
 * first because it fills the tables that select and onKey index.
 */
public final class MenuScreen extends GameScreen {
    public Sprite menu = new Sprite();
    public PagedTextBox list = new PagedTextBox((byte) 1);
    public PagedTextBox softKeyBar = new PagedTextBox((byte) 0);
    public TileMap tileMap;
    public int currentIndex = -1;
    public int targetIndex;
    /**
     * Menu from which each menu was last opened, read by the back key; it is written only when an
     * entry opens a submenu.
     */
    public int[] parentMenu = new int[8];
    /**
     * Page last shown in each menu, saved by select when a menu is left and restored when it
     * reopens.
     */
    public int[] savedPage = new int[8];
    /**
     * Label text per menu, passed whole as the list's data; menu 5 has none.
     */
    public byte[][] labels = new byte[8][];
    /**
     * Rows per menu, indexed by list page: the value an entry passes on, which is a menu index
     * when its flag is 1.
     */
    public byte[][] actionTypes;
    /**
     * Parallel to actionTypes; the low six bits choose what selecting the entry does.
     */
    public byte[][] actionFlags;

    public final boolean build() {
        menu.setHorizontalCenter();
        menu.setVerticalFit();
        menu.setFillColor(0x0f2d95);
        list.setHorizontalCenter();
        list.setVerticalFit();
        softKeyBar.setHorizontalCenter();
        softKeyBar.setData(ResourceArchive.decode(JeopardyApplet.language == 1 ? "Exit?" : "Ende?"));
        softKeyBar.setBounds(0, Layout.top + 11, Layout.width, 13);
        // Row r is menu r and column p is its page p; for example, menu 0 page 0 has flag 1 and
        // value 2, so selecting it opens menu 2, while page 1 has flag 8 and value 4, so it shows
        // clue screen 4.
        byte[][] actions = {
            {2, 4, 0, 4, 4, 6},
            {2, 0, 4, 4, 6},
            {0, 3, 0},
            {1, 2, 3},
            {0, 1, 2},
            new byte[0],
            {2, 0},
            {30, 31}
        };
        // Flags 1, 2, 8 and 16 open a submenu, the settings menu, the clue screen or a command;
        // each row must be as long as its actions row.
        byte[][] flags = {
            {1, 8, 16, 1, 2, 16},
            {1, 16, 1, 2, 16},
            {8, 1, 16},
            {8, 8, 8},
            {2, 2, 2},
            new byte[0],
            {16, 1},
            {16, 16}
        };
        actionTypes = actions;
        actionFlags = flags;
        labels[0] = textTable.getResource(15);
        labels[1] = textTable.getResource(16);
        labels[2] = textTable.getResource(17);
        labels[3] = textTable.getResource(19);
        labels[4] = textTable.getResource(18);
        labels[5] = null;
        labels[6] = ResourceArchive.decode(JeopardyApplet.language == 1 ? "Yes|No" : "Ja|Nein");
        labels[7] = textTable.getResource(112);
        layoutSoftBar();
        return true;
    }

    public final boolean onEnter() {
        menu.loadImage(imageTable, 3);
        // Entering toward a root menu starts both root menus from their first page.
        if (targetIndex == 0 || targetIndex == 1) {
            savedPage[0] = 0;
            savedPage[1] = 0;
            // No menu is open, so select keeps no page over the reset.
            currentIndex = -1;
        }
        select(targetIndex);
        return true;
    }

    public final void onExit() {
        clearMap();
        menu.clearImage();
    }

    public final void onStart() {
        JeopardyApplet.instance.sound.playLoop(6);
        startTimer(100);
    }

    public final void onLeave() {
        // Remembers the open menu so the next onEnter reopens it.
        targetIndex = currentIndex;
        GameCanvas.releaseScreen(this);
        stopTimer();
    }

    public final void onResume() {
        stopTimer();
    }

    public final boolean onKey(int key) {
        boolean handled = true;
        switch (key) {
            case 11:
                JeopardyApplet.instance.toggleSound();
                break;
            case 13:
                list.prevPage();
                break;
            case 14:
                list.nextPage();
                break;
            case 17:
            case 18:
                // The open menu and its current page pick the entry; the mask keeps the low six
                // bits, so a flag other than 1, 2, 8 or 16 does nothing.
                switch (actionFlags[currentIndex][list.pageIndex] & 0x3f) {
                    case 1:
                        targetIndex = actionTypes[currentIndex][list.pageIndex];
                        // Back from the newly opened menu returns to the menu recorded here.
                        parentMenu[targetIndex] = currentIndex;
                        select(targetIndex);
                        break;
                    case 2:
                        JeopardyApplet.instance.showSettingsMenu(actionTypes[currentIndex][list.pageIndex]);
                        break;
                    case 8:
                        JeopardyApplet.instance.showClueScreen(actionTypes[currentIndex][list.pageIndex]);
                        break;
                    case 16:
                        JeopardyApplet.instance.handleCommand(actionTypes[currentIndex][list.pageIndex]);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                // Menus 2 to 6 return to their recorded parent; menu 7 issues command 0 only while
                // the application is not initialized; the root menus and the no-menu state issue
                // command 6.
                if (currentIndex != 0 && currentIndex != 1 && currentIndex != -1 && currentIndex != 7) {
                    select(parentMenu[currentIndex]);
                } else if (currentIndex == 7) {
                    if (!JeopardyApplet.initialized) {
                        JeopardyApplet.instance.handleCommand((byte) 0);
                    }
                } else {
                    JeopardyApplet.instance.handleCommand((byte) 6);
                }
                break;
            default:
                handled = false;
                break;
        }
        // Only handled keys request a repaint, and an unhandled key returns false so the caller
        // can deal with it.
        if (handled) {
            needsRepaint = true;
        }
        return handled;
    }

    public final void draw() {
        menu.render();
        // The question bar is drawn only over menu 6, whose entries are Yes and No.
        if (currentIndex == 6) {
            softKeyBar.render();
        }
        list.render();
        if (tileMap != null) {
            tileMap.render();
        }
        if (currentIndex >= 0 && currentIndex <= 7) {
            drawSoftBar();
        }
    }

    public final void update() {
        if (list.tick()) {
            needsRepaint = true;
        }
    }

    public final void select(int index) {
        if (index == -1) {
            return;
        }
        // Indices 0 and 1 both mean the root menu: 1 when there is no current slot, otherwise 0.
        if (index == 0 || index == 1) {
            index = JeopardyApplet.instance.getCurrentSlot() == null ? 1 : 0;
        }
        // Saves the page of the menu being left; this is skipped when no menu is open, because
        // savedPage has no slot for -1.
        if (currentIndex != -1) {
            savedPage[currentIndex] = list.pageIndex;
        }
        list.setBounds(0, Layout.top, Layout.width, Layout.height);
        setLeftLabel("Select");
        if (index >= 2 && index <= 7) {
            // Menu 7 gets Back only while the application is not initialized; otherwise this call
            // sets no right label.
            if (index != 7 || !JeopardyApplet.initialized) {
                setRightLabel("Back");
            }
        } else if (index == 0 || index == 1) {
            setRightLabel("Exit");
        }
        list.setData(labels[index]);
        // currentIndex is updated only after this, so the save above used the menu being left.
        list.gotoPage(savedPage[index]);
        currentIndex = index;
        needsRepaint = true;
    }

    private void clearMap() {
        tileMap = null;
    }
}
