package Norlevan;

/**
 * One level of /levels.txt: its pets, its platform tiles, the player's speed and item. Levels
 * start with a line "L speedFactor altItem"; "P type col row stage direction" places a pet and "T
 * col row length tile" lays a row of tiles.
 */
public final class Level {

    public int tileWidth = 8;
    public int tileHeight = 8;
    public int speedFactor = 3;
    public boolean altItem;
    /** For each size index: the body size in pixels and the box size in 8 px tiles. */
    public int[][] frameTable = {{32, 4}, {24, 3}, {16, 2}, {12, 2}, {8, 1}};
    /** Per tile: 0 lets the item pass; 1 is solid; 2 is solid and breaks when the item hits it. */
    public int[] tileFlags = {0, 1, 2};
    /** Pets as type, column, row, start stage and direction. */
    public int[][] pets;
    public TileMap map = new TileMap();

    private static String[] lines;

    public static Level load(int number) {
        if (lines == null) lines = Intro.readLines("/levels.txt");
        Level level = new Level();
        level.map.setSize(16, 16);
        level.map.setTileSheet(Assets.loadImage(5), 8, 8);
        int found = -1;
        int count = 0;
        int[][] pets = new int[16][];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0) continue;
            char kind = lines[i].charAt(0);
            int[] v = Assets.numbers(lines[i]);
            if (kind == 'L') {
                if (++found > number) break;
                if (found == number) {
                    level.speedFactor = v[0];
                    level.altItem = v[1] == 1;
                }
            } else if (found == number && kind == 'P') {
                pets[count++] = v;
            } else if (found == number && kind == 'T') {
                level.map.fillTiles(v[0], v[1], v[2], 1, v[3]);
            }
        }
        level.pets = new int[count][];
        System.arraycopy(pets, 0, level.pets, 0, count);
        return level;
    }

    /** The tile at (col, row) of the given map, or of the level's own when it is null. */
    public final int tileAt(int col, int row, TileMap other) {
        return (other != null ? other : map).getTile(col, row);
    }

    /** The item hit a tile: a breakable one is gone. */
    public final void hitTile(int tile, int col, int row, TileMap other, int unused) {
        if (tile == 2) (other != null ? other : map).setTile(col, row, 0);
    }

    /**
     * Collision flags for a pet whose box, size tiles square, has its top-left tile at (col, row):
     * 1 solid just below it, 2 solid in its top row, and below the top row 8 solid in its left
     * column, 4 solid just right of it.
     */
    public final int flagsAt(int col, int row, int size) {
        int n = size < frameTable.length ? frameTable[size][1] : 1;
        int flags = 0;
        for (int i = 0; i < n; i++) {
            if (solid(col + i, row + n)) flags |= 1;
            if (solid(col + i, row)) flags |= 2;
            if (i > 0 && solid(col, row + i)) flags |= 8;
            if (i > 0 && solid(col + n, row + i)) flags |= 4;
        }
        return flags;
    }

    private boolean solid(int col, int row) {
        return tileFlags[map.getTile(col, row)] != 0;
    }
}
