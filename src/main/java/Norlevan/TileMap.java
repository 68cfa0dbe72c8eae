package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-based map.
 * Stores a 2D grid of tile indices and renders them from a tile sheet.
 */
public final class TileMap {

    /**
     * Indexed [column][row]. getRows reads column 0, so a grid with no columns throws there.
     */
    private int[][] grid;
    private Image tileSheet;
    public int tileWidth;
    public int tileHeight;

    /**
     * Creates the grid with the given dimensions.
     * @param columns number of columns
     * @param rows    number of rows
     */
    public final void setSize(int columns, int rows) {
        grid = new int[columns][rows];
        for (int col = 0; col < grid.length; col++) {
            for (int row = 0; row < grid[0].length; row++) {
                grid[col][row] = 0;
            }
        }
    }

    /**
     * Set the tile sheet image and tile dimensions.
     * @param sheet   source image
     * @param tileW   width of each tile in pixels
     * @param tileH   height of each tile in pixels
     */
    public final void setTileSheet(Image sheet, int tileW, int tileH) {
        tileSheet = sheet;
        tileWidth = tileW;
        tileHeight = tileH;
    }

    /**
     * Set a single tile value in the grid.
     * @param col grid column (0-based)
     * @param row grid row (0-based)
     * @param tile new tile index (0 = empty, 1 = top-left, 2 = next, etc.)
     */
    public final void setTile(int col, int row, int tile) {
        // Positions outside the grid are ignored.
        if (col < 0 || col >= grid.length) return;
        if (row < 0 || row >= grid[col].length) return;
        grid[col][row] = tile;
    }

    /**
     * Set the draw rectangle for the tile map.
     * This is a no-op; drawing uses the grid dimensions.
     */
    public final void setRect(int x, int y, int w, int h) {
        // Values are not kept
    }

    /**
     * Get the tile index at a grid position.
     * @param col grid column (0-based)
     * @param row grid row (0-based)
     * @return tile index, or 0 if out of bounds
     */
    public final int getTile(int col, int row) {
        if (col < 0 || col >= grid.length) return 0;
        if (row < 0 || row >= grid[col].length) return 0;
        return grid[col][row];
    }

    /**
     * Get the tile at a linear index (col-major: index = col + row * cols).
     * @param index linear grid index
     * @return tile index
     */
    public final int getTileAt(int index) {
        // Column-major with no bounds check. With 10 columns, index 23 is column 3, row 2.
        return grid[index % grid.length][index / grid.length];
    }

    /**
     * @return number of columns in the grid.
     */
    public final int getColumns() {
        return grid.length;
    }

    /**
     * @return number of rows in the grid.
     */
    public final int getRows() {
        return grid[0].length;
    }

    /**
     * Fill a rectangular region with a single tile.
     * @param x      start column
     * @param y      start row
     * @param width  number of columns to fill
     * @param height number of rows to fill
     * @param tile   tile index to fill with (0 = clear back to blank)
     */
    public final void fillTiles(int x, int y, int width, int height, int tile) {
        // Cells outside the grid are skipped by setTile. A width or height of 0 or less fills
        // nothing.
        for (int col = x; col < x + width; col++) {
            for (int row = y; row < y + height; row++) {
                setTile(col, row, tile);
            }
        }
    }

    /**
     * Draw the tile map onto the graphics context.
     * Tiles are cut from the tile sheet in cells of tileWidth by tileHeight
     * pixels, row by row.  Tile index 0 is not drawn.
     * @param g     graphics context to draw onto
     * @param offsetX horizontal pixel offset for rendering
     * @param offsetY vertical pixel offset for rendering
     */
    public final void draw(Graphics g, int offsetX, int offsetY) {
        for (int col = 0; col < grid.length; col++) {
            for (int row = 0; row < grid[col].length; row++) {
                if (grid[col][row] == 0) continue;

                // Tile n uses sheet cell n - 1, counted row by row. A 64 px sheet with 16 px tiles
                // has 4 cells per row, so tile 6 is cut at (16, 16). A sheet narrower than one
                // tile divides by zero.
                int sx = (grid[col][row] - 1) % (tileSheet.getWidth() / tileWidth) * tileWidth;
                int sy = ((grid[col][row] - 1) / (tileSheet.getWidth() / tileWidth)) * tileHeight;
                g.drawRegion(tileSheet, sx, sy,
                    tileWidth, tileHeight, 0,
                    offsetX + col * tileWidth,
                    offsetY + row * tileHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
