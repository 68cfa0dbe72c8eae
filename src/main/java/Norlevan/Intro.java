package Norlevan;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The intro screen. Its update loads the shared images and the texts of the current language;
 * the intro then shows the logo for a short while, or until a key, and opens the menu.
 */
public final class Intro {

    /** Non-zero while the intro runs. */
    public static int active = 0;
    /** The texts of the current language, from /textsN.txt: 38 entries, then the three lists. */
    public static String[] texts;
    public static int languageCount;
    /** One name per language from /languages.txt, and an empty last entry. */
    public static String[] languageNames;
    public static String[] storyLines;
    public static String[] helpLines;
    public static String[] creditsLines;

    private int ticks = 0;

    public static boolean update() {
        loadImages();
        loadTexts();
        active = 1;
        return true;
    }

    public static void loadImages() {
        Assets.backgroundTile = Assets.loadImage(1);
        Assets.frameTiles = Assets.loadImage(2);
        PetMenuScreen.tileSize = Assets.frameTiles.getHeight();
        Assets.heartImage = Assets.loadImage(3);
        Assets.logoImage = Assets.loadImage(56);
        Assets.overlayImage = Assets.logoImage;
    }

    /**
     * Reads the language list and the texts of NorlevanPets.language. In a texts file the 38
     * entries come first, then story, help and credits lines, each list ended by a line "--".
     */
    public static void loadTexts() {
        String[] names = readLines("/languages.txt");
        languageCount = names.length;
        languageNames = new String[languageCount + 1];
        System.arraycopy(names, 0, languageNames, 0, languageCount);
        languageNames[languageCount] = "";
        String[] lines = readLines("/texts" + NorlevanPets.language + ".txt");
        texts = new String[38];
        System.arraycopy(lines, 0, texts, 0, 38);
        int at = 38;
        String[][] lists = new String[3][];
        for (int i = 0; i < 3; i++) {
            int end = at;
            while (end < lines.length && !lines[end].equals("--")) end++;
            lists[i] = new String[end - at];
            System.arraycopy(lines, at, lists[i], 0, end - at);
            at = end + 1;
        }
        storyLines = lists[0];
        helpLines = lists[1];
        creditsLines = lists[2];
    }

    /** The lines of a UTF-8 text resource. */
    public static String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(Intro.class.getResourceAsStream(name), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
            if (line.length() > 0) lines.addElement(line.toString());
        } catch (Exception e) {
            // what was read is kept
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final void step() {
        if (++ticks > 50) NorlevanPets.game.screen.setMode(1);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
        g.drawImage(Assets.logoImage, NorlevanPets.offsetX + 64, NorlevanPets.offsetY + 64, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void handleKey(int keyCode) {
        NorlevanPets.game.screen.setMode(1);
    }

    public static void release() {
        active = 0;
    }
}
