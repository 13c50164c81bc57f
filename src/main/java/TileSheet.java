/*
 * Loads a grid-based glyph or tile sheet and draws single cells from it. The constructor reads the
 * sheet size, grid shape and two per-tile byte tables from a StreamReader. drawTile turns a
 * character code into a grid position and draws that cell clipped through the painter. drawTile
 * and charWidth both report a tile's typeCodes entry as its width, and both use normalizeCode to
 * map negative codes to extra tiles.
 */
import javax.microedition.lcdui.Image;

public final class TileSheet {
    public GameCanvas painter;
    public Image sheet;
    public int[] cell = new int[4];
    public int columns;
    public int rows;
    public int tileCount;
    public int cellWidth;
    public int cellHeight;
    public int sheetWidth;
    public int sheetHeight;
    public byte[] typeCodes;
    public byte[] frameCodes;

    /**
     * The header is read as four ints, 10 skipped bytes, a tile count, then tileCount frame bytes
     * and tileCount type bytes. Any exception is swallowed and leaves the fields read so far. For
     * example, a sheet 160 pixels wide with 16 columns gives a cellWidth of 10.
     */
    public TileSheet(GameCanvas painter, StreamReader reader, Image sheet) {
        this.painter = painter;
        this.sheet = sheet;
        reader.swapBytes = false;
        try {
            this.sheetWidth = reader.readInt();
            this.sheetHeight = reader.readInt();
            this.columns = reader.readInt();
            this.rows = reader.readInt();
            this.cellWidth = this.sheetWidth / this.columns;
            this.cellHeight = this.sheetHeight / this.rows;
            reader.skip(10L);
            this.tileCount = reader.readInt();
            this.frameCodes = new byte[this.tileCount];
            int i;
            for (i = 0; i < this.tileCount; i++) {
                this.frameCodes[i] = reader.readByte();
            }
            this.typeCodes = new byte[this.tileCount];
            for (i = 0; i < this.tileCount; i++) {
                this.typeCodes[i] = reader.readByte();
            }
        } catch (Exception e) {
            // ignore errors
        }
    }

    /**
     * Returns 0 and draws nothing for codes outside both the tile table and the grid. The shared
     * cell array carries x, y - 1, the width from typeCodes and the height as frameCodes + 1. For
     * example, with 16 columns and cells of 10 by 12 pixels, code 35 is taken from x 30, y 24.
     */
    public final byte drawTile(int code, int x, int y, int[] clip) {
        if ((code = normalizeCode(code)) < 0 || code >= this.tileCount || code >= this.columns * this.rows) {
            return 0;
        }
        this.cell[0] = x;
        this.cell[1] = y - 1;
        this.cell[2] = this.typeCodes[code];
        this.cell[3] = this.frameCodes[code] + 1;
        if (code < 96) {
            this.painter.drawImageClipped(this.cell, this.sheet, code % this.columns * this.cellWidth, code / this.columns * this.cellHeight, clip);
        } else {
            // codes from 96 up are taken 4 pixels lower in the sheet
            this.painter.drawImageClipped(this.cell, this.sheet, code % this.columns * this.cellWidth, code / this.columns * this.cellHeight + 4, clip);
        }
        return this.typeCodes[code];
    }

    /**
     * Only negative codes are normalized; a code of 0 or more indexes typeCodes directly.
     */
    public final int charWidth(byte code) {
        if (code < 0) {
            code = (byte) normalizeCode(code);
        }
        return this.typeCodes[code];
    }

    // maps the negative codes of extra characters to sheet indices 96..102; other negatives become 0
    private static int normalizeCode(int code) {
        int result;
        switch (code) {
            case -92:
                result = 96;
                break;
            case -74:
                result = 97;
                break;
            case -68:
                result = 98;
                break;
            case -65:
                result = 102;
                break;
            case -60:
                result = 99;
                break;
            case -42:
                result = 100;
                break;
            case -36:
                result = 101;
                break;
            default:
                // Negative codes not listed become tile 0, and codes of 0 or more pass through
                // unchanged.
                result = code < 0 ? 0 : code;
        }
        return result;
    }
}
