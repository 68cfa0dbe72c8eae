package Norlevan;

/**
 * Flags kept across screens: a log of the keys that reached the game screen, and whether the title
 * has been shown.
 */
public final class GameFlags {

    public static String flagsLog = "";
    public static boolean titleShown = false;
}
