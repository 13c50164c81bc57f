/**
 * Screen measures shared by every screen of the quiz game. GameCanvas calls setSize with its own
 * size once it is in full-screen mode (176 x 220 on MicroEmulator's default device).
 */
public final class Layout {

    /** The canvas; Sprite clips to it and the board draws edge to edge across it. */
    public static int width;
    public static int height;

    /** The canvas as the soft bar, the top bar and the default frame read it. */
    public static int screenWidth;
    public static int screenHeight;

    /** Gap around the top bar, side bars and board text boxes ("width 176 and margin 2"). */
    public static int margin;

    /** Top of the menu list; the list spans height from here, so it stays on screen at 0. */
    public static int top;

    /** Slot cells of CategoryScreen: three cells side by side, 80 px high, from gridX. */
    public static int cellWidth;
    public static int gridX;
    /** Row pitch of the CategoryScreen selector; the sound icon sits three rows down. */
    public static int gridOffset;
    /** Height of the CategoryScreen selector plus 18. */
    public static int rowSpan;

    /** QuestionScreen: preview at panelY, panel under it down to the soft key bar. */
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;

    /** LevelScreen text board, down to the soft key bar or the side bars. */
    public static int boardX;
    public static int boardY;
    public static int boardWidth;
    public static int boardHeight;

    /**
     * Every field is derived from w and h alone, so calling this again with a new size recomputes
     * the whole layout. Before the first call all fields are 0.
     */
    public static void setSize(int w, int h) {
        width = w;
        height = h;
        screenWidth = w;
        screenHeight = h;
        margin = 2;
        top = 0;
        // The MIDlet's drawBorderedRect paints a border of 3% of the width behind the Category,
        // Question and Level screens; their content goes inside it: 176 gives 5, 166 px inside,
        // so three cells of 55 starting at x 5.
        int frame = 3 * w / 100;
        // With w 240: frame = 7, cellWidth = (240 - 14) / 3 = 75 and gridX = (240 - 225) / 2 = 7.
        // Centring on the integer quotient splits any leftover pixels between both sides.
        cellWidth = (w - 2 * frame) / 3;
        gridX = (w - 3 * cellWidth) / 2;
        // Content starts under the top bar of layoutTop (margin, 14 high, line at margin + 14).
        panelY = margin + 14 + margin;
        // The selector starts at panelY + 80 + 3 - gridOffset + 10, right under the cells; its five
        // pages sit one font row (10 px glyphs + 2 px gap) apart, and the sound icon at
        // 3 * gridOffset + 21 below its top lands on page 3 for a selector 82 px high.
        gridOffset = 12;
        // The selector height of 82 plus 18 gives 100. The panel and board start at panelY = 2 +
        // 14 + 2 = 18.
        rowSpan = 82 + 18;
        // The panel spans the three cells exactly, from gridX to gridX + 3 * cellWidth.
        panelX = gridX;
        panelWidth = 3 * cellWidth;
        // QuestionScreen keeps 15 px free under the panel for the soft key bar, so the panel ends
        // at its top edge.
        panelHeight = h - panelY;
        // LevelScreen leaves 15 px (soft key bar) or 19 px (side bars at margin + 17) under the
        // board, so the board too reaches the bottom of the screen.
        boardX = gridX;
        // The board shares the panel's rectangle, so with h 220 both are 202 px high, starting 18
        // px down.
        boardY = panelY;
        boardWidth = 3 * cellWidth;
        boardHeight = h - boardY;
    }
}
