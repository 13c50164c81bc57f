/*
 * A Sprite that draws a grid of tiles cut from one image, plus a linked list of animations drawn
 * before the tiles. initTiles must run before any cell access or layout, because it sets the grid
 * size, the tile size and the cells array. Each cell holds a tile number counted row by row across
 * the tile image, or -1 for an empty cell. computeOrigin turns the sprite's bounds and alignment
 * flags into the grid origin and spacing that both render and getCellRect use.
 */
import javax.microedition.lcdui.Image;

public final class TileMap extends Sprite {
    public Animation head;
    public Animation tail;
    private Image tiles = null;
    private int columns = 0;
    private int rows = 0;
    private int tilesAcross = 0;
    private int tilesDown = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int[] cells = null;
    public int[] rect;

    public final void addAnimation(Animation a)
    {
        // Appends at the tail; clearing a.next cuts off any chain the animation carried.
        if(tail == null) head = a; else tail.next = a;
        tail = a;
        a.next=null;
    }    
    
    public final boolean advanceAnimations()
    {
        boolean changed = false;
        Animation a = head;

        while(a != null)
        {
            // The non-short-circuit |= makes every animation advance, even after one reports a
            // change.
            changed |= a.nextFrame();
            a = a.next;
        }

        return changed;
    }	

    public final int getCell(int c, int r) {
        // Cells are stored row by row: with 5 columns, cell (2, 3) is at index 17.
        return cells[r * columns + c];
    }

    public final void setCell(int c, int r, int v) {
        cells[r * columns + c] = v;
    }

    public final boolean initTiles(int tColumns, int tRows, int aTilesX,
            int aTilesY, Image tilesImage) {
        rect = new int[4];
        columns = tColumns;
        rows = tRows;
        tilesAcross = aTilesX;
        tilesDown = aTilesY;
        tiles = tilesImage;
        // Tile size is the image size divided by the tile counts, so a 64x32 image with 4 by 2
        // tiles gives 16x16 tiles; cells start at 0, so every cell shows tile 0 until it is set.
        tileWidth = tiles.getWidth() / tilesAcross;
        tileHeight = tiles.getHeight() / tilesDown;
        rect[2] = tileWidth;
        rect[3] = tileHeight;
        cells = new int[rows * columns];
				
        if (cells == null)
            return false;
        else
            return true;
    }

    public final int[] getCellRect(int col, int row) {
        int[] res = computeOrigin();
        // For example, origin x 48, no spacing and 16-pixel tiles put column 2 at x 80.
        res[0] = res[0] + col * (tileWidth + res[2]);
        res[1] += row * (tileHeight + res[3]);
        res[2] = tileWidth;
        res[3] = tileHeight;
        return res;
    }

    // Returns the grid origin in [0],[1] and the extra spacing between cells in [2],[3]
    private int[] computeOrigin() {
        int[] res = new int[4];
        res[0] = bounds[0];
        res[1] = bounds[1];

        if (isHorizontalCenter()) {
            // Centring shifts x by half the spare width: a width of 176 with 5 columns of 16 gives
            // 48.
            res[0] = bounds[0] + (bounds[2] - columns * tileWidth) / 2;
        } else if (isHorizontalFit()) {
            // Spreading places the spare width between columns, so it needs at least two columns.
            res[2] = (bounds[2] - columns * tileWidth) / (columns - 1);
        }

        if (isVerticalCenter()) {
            // The vertical flags split the same way: one spreads the spare height between rows,
            // which needs at least two rows, and the other centres the block.
            res[3] = (bounds[3] - rows * tileHeight) / (rows - 1);
        } else if (isVerticalFit()) {
            res[1] = bounds[1] + (bounds[3] - rows * tileHeight) / 2;
        } 
				
        return res;
    }

    public final void render() {
        super.render();
        Animation a = head;
        while(a != null)
        {
            if(a.isActive())a.draw(canvas);
            a = a.next;
        }

        if (tiles != null) {
            int[] origin = computeOrigin();

            for (int r = 0; r < rows; r++) {
                int offset = r * columns;
                rect[1] = origin[1] + r * (tileHeight + origin[3]);

                for (int c = 0; c < columns; c++) {
                    int sourcePos;

                    // A cell holding -1 is skipped, leaving that spot empty.
                    if ((sourcePos = cells[offset + c]) == -1)
                        continue;

                    rect[0] = origin[0] + c * (tileWidth + origin[2]);

									  // Tile n is cut from column n mod tilesAcross and row n /
									  // tilesAcross, so with 4 across and 16-pixel tiles, tile 6
									  // is taken from (32, 16); rect is reused for every tile, and
									  // its size was set by initTiles.
									  canvas.drawImageClipped(rect, tiles,  sourcePos % tilesAcross * tileWidth, sourcePos / tilesAcross * tileHeight, null);
                }
            }
        }
    }
}
