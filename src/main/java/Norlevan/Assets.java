package Norlevan;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images, sprites, tile maps and text drawing. Image n is the resource /n.png; a sprite cuts it
 * into square frames of its height, side by side.
 */
public final class Assets {

    public static Image backgroundTile;
    /** A strip of 8x8 frame tiles 0 to 12. */
    public static Image frameTiles;
    public static Image logoImage;
    public static Image overlayImage;
    public static Image heartImage;

    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int charWidth = font.charWidth('M');
    public static int fontHeight = font.getHeight();

    private static final Hashtable sprites = new Hashtable();

    public static Image loadImage(int n) {
        try {
            return Image.createImage("/" + n + ".png");
        } catch (java.io.IOException e) {
            throw new RuntimeException("image " + n);
        }
    }

    /** The sprite of image n, made once and kept. */
    public static Sprite loadSprite(int n) {
        Sprite sprite = (Sprite) sprites.get(new Integer(n));
        if (sprite == null) {
            Image image = loadImage(n);
            int h = image.getHeight();
            if (image.getWidth() % h == 0) sprite = new Sprite(image, h, h);
            else sprite = new Sprite(image);
            sprites.put(new Integer(n), sprite);
        }
        return sprite;
    }

    /**
     * Builds a tile map from /mapN.txt: a first line "columns rows tileWidth tileHeight image",
     * then one line of tile numbers per row.
     */
    public static TileMap loadTileMap(int n) {
        String[] lines = Intro.readLines("/map" + n + ".txt");
        int[] head = numbers(lines[0]);
        TileMap map = new TileMap();
        map.setSize(head[0], head[1]);
        map.setTileSheet(loadImage(head[4]), head[2], head[3]);
        for (int row = 0; row < head[1] && row + 1 < lines.length; row++) {
            int[] tiles = numbers(lines[row + 1]);
            for (int col = 0; col < tiles.length; col++) map.setTile(col, row, tiles[col]);
        }
        return map;
    }

    /** The whole numbers in a line, in order. */
    static int[] numbers(String line) {
        int[] result = new int[line.length()];
        int count = 0;
        int value = -1;
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
            } else if (value >= 0) {
                result[count++] = value;
                value = -1;
            }
        }
        int[] trimmed = new int[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    /** Draws text at (x, y) of the 128x128 area, in yellow when highlighted. */
    public static void drawText(Graphics g, boolean highlight, String text, int x, int y, boolean centred) {
        g.setFont(font);
        g.setColor(highlight ? 0xFFCC00 : 0xFFFFFF);
        g.drawString(text, x + NorlevanPets.offsetX, y + NorlevanPets.offsetY, Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT));
    }

    public static int textWidth(String text) {
        return font.stringWidth(text);
    }

    /** Writes a soft key label at the bottom left, or the bottom right. */
    public static void drawSoftKey(Graphics g, boolean right, String label) {
        int y = 128 - PetMenuScreen.tileSize - fontHeight / 2;
        drawText(g, false, label, right ? 124 - textWidth(label) : 4, y, false);
    }
}
