/*
 * Runs the front-end menus and the in-game pause menu inside a 128 by 128 area shifted by
 * NorlevanPets.offsetX and offsetY. Each menu is a state machine: handleKey or handleSubKey turns
 * a key code into a new state, cursor, scroll speed or pending flag. tick or tickSub runs each
 * frame, moves the scroll animation and carries out the pending actions. paint or paintSub then
 * draws the current state with the static drawPanel, drawSoftKeys and drawScrollList helpers. Most
 * state is static and shared with NorlevanPets, GameScreen and Intro, and every item id in the
 * menu tables also indexes Intro.texts for its label.
 */
package Norlevan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds the front-end images and most of the front-end pending flags. Everything the
 * pause menu needs is static, so tickSub, handleSubKey and paintSub can run without an instance.
 */
public final class PetMenuScreen {
    /**
     * Row of menuLayouts in use. refreshMode sets it to 1 when NorlevanPets.savedLevel lies
     * between 1 and 41, which selects the layout that also holds item 27 (continue); otherwise it
     * is 0.
     */
    public static byte rowSet = 0;
    /**
     * State the language picker goes back to on cancel or after a change; it is reset to -1 once a
     * change has been applied.
     */
    public static byte pendingState = -1;
    /**
     * Front-end state: 0 start screen, 1 scrolling main list, 2 two-item settings, 3 language
     * picker, 5 story pages, 6 name and score table, 7 help pages, 8 credits pages, 9 exit
     * confirmation, 10 new-game confirmation. State 4 ignores keys and paint draws nothing for it.
     */
    public static byte state = 0;
    /**
     * Index into menuLayouts[rowSet] of the item in the centre row; tick wraps it at both ends
     * after each scroll step.
     */
    public static byte cursor = 0;
    /**
     * Item ids per rowSet. handleKey switches on the id under the cursor, and paint uses the same
     * id as the Intro.texts index of the label. The constructor replaces this initial table
     * through initMenuLayouts.
     */
    public static byte[][] menuLayouts = new byte[][]{new byte[]{12,11,31,13,15,10,25},new byte[]{12,27,11,31,13,15,10,25}};
    /**
     * Highlighted row of the two settings entries, always 0 or 1; any up or down key flips it with
     * (i + 1) % 2.
     */
    public static byte toggleIndex = 0;
    /**
     * Entry 0 (id 14) opens the language picker. Entry 1 is 23 or 24 depending on soundOn when the
     * class loads, and every sound toggle rewrites the current slot so the label follows the
     * setting.
     */
    public static byte[] toggleItems = new byte[]{14, NorlevanPets.soundOn ? (byte)23 : (byte)24};
    /**
     * Pause-menu state used by handleSubKey, tickSub and paintSub: 0 scrolling list, 1 help pages,
     * 2 settings, 3 confirm going back to the main menu, 4 exit confirmation, 5 language picker.
     */
    public static byte subState = 0;
    /**
     * subState restored by tickSub after a language change made from the pause menu; handleSubKey
     * stores 2 here before opening the picker.
     */
    public static byte savedState = -1;
    public static byte subCursor = 0;
    /**
     * Pause-list item ids, used like menuLayouts with subCursor as the index; initMenuLayouts
     * rebuilds this table as well.
     */
    public static byte[] subItems = new byte[]{27,15,11,37,25};
    /**
     * Pixel offset added to every list row while a scroll step runs; it goes back to 0 when the
     * step ends.
     */
    public static int scrollPos = 0;
    /**
     * Non-zero only while a scroll step runs, and its sign gives the direction. Both key handlers
     * ignore all keys until it is 0 again.
     */
    public static int scrollSpeed = 0;
    /**
     * Pixels moved per tick during a scroll step.
     */
    public static int scrollStep = 4;
    public static int listIndex = 0;
    /**
     * Edge length in pixels of one square tile in Assets.frameTiles. Panel positions, highlight
     * bars and scroll distances are computed in these tile steps.
     */
    public static int tileSize = -1;
    /**
     * Incremented by tick and tickSub. Blinking text, cursors and arrows test frameCounter % 10 <
     * 5, giving five frames on and five off.
     */
    public static int frameCounter = 0;
    private Image pageImage;
    private Image backgroundImage;
    /**
     * Static so the static drawPanel and drawScrollList can draw the animated arrows.
     */
    private static Image arrowImage;
    /**
     * Language index highlighted in the picker; it is copied into NorlevanPets.language only when
     * the choice is confirmed.
     */
    public static int selectedIndex = 0;
    /**
     * Slot 0 to 2 of the letter being typed, or 3 once all three are fixed. Only advanceNameChar
     * can reach 3, because handleKey caps its own advance at slot 2.
     */
    private static int nameCharIndex = 0;
    /**
     * Last multi-tap key code in the current slot, or -1 when the next key should start a slot
     * without advancing.
     */
    private static int lastKey = -1;
    /**
     * The three letters of the name being entered; code 32 is the space that key 48 produces and
     * that backing up writes.
     */
    private char[] nameChars = new char[]{32,32,32};
    /**
     * These flags are set by the key handlers and carried out, then cleared, on the next tick
     * (pendingExit, pendingLanguage and pendingMainMenu by tickSub too). The heavy work therefore
     * runs in the frame update, not in the key handler.
     */
    public boolean pendingSelect = false;
    public boolean pendingNewGame = false;
    public boolean pendingContinue = false;
    public static boolean toggleChanged = false;
    public boolean pendingStory = false;
    public static boolean pendingExit = false;
    public static boolean pendingLanguage = false;
    public boolean musicPlaying = false;
    public static boolean pendingMainMenu = false;
    /**
     * Copy of nameChars as a String, rebuilt on every paint of the name table while entry is
     * active.
     */
    public String nameText = null;
    /**
     * Multi-tap table indexed by keyCode - 48: row 0 holds the first character code for the key
     * and row 1 how many further codes one key cycles through. Key 48 has 32 with no extra codes,
     * so repeated presses keep a space.
     */
    private int[][] charLimits = new int[][]{{32,0,65,68,71,74,77,80,84,87},{0,0,2,2,2,2,2,3,2,3}};
    /**
     * Number of rows the scrolling list is laid out for. The clip window and the range of drawn
     * rows are derived from it; paintSub sets 3 while drawing and restores 2.
     */
    public static int rowCount = 2;
    /**
     * Number of name and score lines drawn in state 6.
     */
    public static int scoreRows = 6;
    /**
     * Width and height in tiles of the name and score panel.
     */
    public static int menuWidth = 15;
    public static int menuHeight = 11;
    /**
     * Width in tiles of the story, help and credits panels.
     */
    public static int listCols = 16;
    /**
     * Width in tiles of the confirmation panels; 15 tiles of 128 / 16 pixels centred on x 64 puts
     * the panel at x 4.
     */
    public static int titleCols = 15;
    /**
     * Computed once at class initialisation as 2 * 2 + 3 = 7 tiles. Later writes to rowCount, such
     * as paintSub's 3, do not change it.
     */
    public static final int listHeight = PetMenuScreen.rowCount * 2 + 3;

    public PetMenuScreen() {
        // Builds the layouts for the current language count, then picks the layout row that
        // matches the saved progress.
        PetMenuScreen.initMenuLayouts();
        PetMenuScreen.refreshMode();
    }

    /**
     * Chooses rowSet from the saved progress; startNewGame calls it again so the row matches the
     * progress after a game starts.
     */
    public static void refreshMode() {
        if (NorlevanPets.savedLevel > 0 && NorlevanPets.savedLevel < 42) {
            PetMenuScreen.rowSet = 1;
        } else {
            PetMenuScreen.rowSet = 0;
            // Only the exact value 99999999 in stateTimer also sets GameScreen.barState to -1; any
            // other value leaves barState alone.
            if (NorlevanPets.stateTimer == 99999999) {
                GameScreen.barState = -1;
            }
        }
    }

    /**
     * Builds menuLayouts and subItems from Intro.languageCount. For any count other than 1, item
     * 11 opens the settings screen, which holds both the language picker and the sound toggle.
     */
    private static void initMenuLayouts() {
        if (Intro.languageCount != 1) {
            menuLayouts = new byte[][]{{12,31,11,13,15,10,25},{12,27,31,11,13,15,10,25}};
            subItems = new byte[]{27,15,11,37,25};
            return;
        }
        // with a single language the settings entry is replaced by the sound toggle
        menuLayouts = new byte[][]{{12,31,NorlevanPets.soundOn ? (byte)23 : (byte)24,13,15,10,25},{12,27,31,NorlevanPets.soundOn ? (byte)23 : (byte)24,13,15,10,25}};
        // The pause list gets the same swap at index 2, and handleSubKey's 23 and 24 case rewrites
        // that slot in place when sound changes.
        subItems = new byte[]{27,15,NorlevanPets.soundOn ? (byte)23 : (byte)24,37,25};
    }

    /**
     * Per-frame update of the front end. The state switch runs first, then the pending flags are
     * handled in a fixed order, and finally the menu sound is started or stopped to match
     * NorlevanPets.soundOn.
     */
    public final void tick() {
        ++frameCounter;
        switch (PetMenuScreen.state) {
            case 1: {
                // Scroll step: scrollPos grows by scrollSpeed each tick until it reaches tileSize
                // * 2 - 5. With tileSize 8 that limit is 11, so a step of 4 passes it on the third
                // tick at 12, the row spacing paint uses.
                if (scrollSpeed == 0) break;
                PetMenuScreen.scrollPos += PetMenuScreen.scrollSpeed;
                if (Math.abs(PetMenuScreen.scrollPos) < PetMenuScreen.tileSize * 2 - 5) break;
                // A positive speed (keys 50 or -1) moves to the previous item, and a negative
                // speed to the next one.
                PetMenuScreen.cursor = (byte)(PetMenuScreen.cursor + (PetMenuScreen.scrollSpeed > 0 ? -1 : 1));
                if (PetMenuScreen.cursor < 0) {
                    // Stepping back from item 0 wraps to the last item of the current layout.
                    PetMenuScreen.cursor = (byte)(PetMenuScreen.menuLayouts[PetMenuScreen.rowSet].length - 1);
                }
                // Any index still inside the layout ends the step here; only a step past the last
                // item falls through and wraps to 0.
                if (PetMenuScreen.cursor < PetMenuScreen.menuLayouts[PetMenuScreen.rowSet].length) {
                    PetMenuScreen.scrollSpeed = 0;
                    PetMenuScreen.scrollPos = 0;
                    break;
                }
                PetMenuScreen.cursor = 0;
                PetMenuScreen.scrollSpeed = 0;
                PetMenuScreen.scrollPos = 0;
                break;
            }
            case 0: {
                // Sets GameFlags.titleShown on every tick of the start screen. The key that set
                // pendingSelect opens the main list one tick later.
                GameFlags.titleShown = true;
                if (!this.pendingSelect) break;
                PetMenuScreen.state = 1;
                this.pendingSelect = false;
                break;
            }
        }
        if (PetMenuScreen.toggleChanged) {
            PetMenuScreen.toggleChanged = false;
        }
        // handleKey already reset listIndex to 0 for the story pages.
        if (this.pendingStory) {
            this.pendingStory = false;
            PetMenuScreen.state = 5;
        }
        if (PetMenuScreen.pendingExit) {
            PetMenuScreen.pendingExit = false;
            // Stops the sound before clearing NorlevanPets.running.
            NorlevanPets.stopSound();
            NorlevanPets.running = false;
        }
        if (PetMenuScreen.pendingLanguage) {
            PetMenuScreen.pendingLanguage = false;
            // Unloads the texts, assigns the new language, reloads assets with argument 0, returns
            // to the state saved when the picker opened and saves. Unlike the pause-menu version
            // in tickSub, it does not call reloadAssets(3).
            NorlevanPets.unloadTexts();
            NorlevanPets.language = selectedIndex;
            NorlevanPets.game.reloadAssets(0);
            PetMenuScreen.state = pendingState;
            PetMenuScreen.pendingState = -1;
            NorlevanPets.save();
        }
        if (this.pendingNewGame) {
            PetMenuScreen.startNewGame();
            this.pendingNewGame = false;
        }
        if (this.pendingContinue) {
            this.pendingContinue = false;
            // Same hand-off to the game as startNewGame, except that it calls continueGame and
            // leaves rowSet unchanged.
            NorlevanPets.game.continueGame();
            NorlevanPets.game.screen.setMode(2);
            NorlevanPets.stateTimer = 3000;
            NorlevanPets.inMenu = false;
        }
        // musicPlaying records whether the looping menu sound is playing. This starts the sound once
        // when sound turns on and stops it once when sound turns off.
        if (NorlevanPets.soundOn && !this.musicPlaying) {
            NorlevanPets.stopSound();
            NorlevanPets.playSound((byte)0, true);
            this.musicPlaying = true;
            // Returning here skips the stop check, which cannot apply while sound is on.
            return;
        }
        if (!NorlevanPets.soundOn && this.musicPlaying) {
            NorlevanPets.stopSound();
            this.musicPlaying = false;
        }
    }

    /**
     * Order matters here. Cheat digits and name letters are taken from every key first, whatever
     * the state; after that, all keys are ignored while a scroll step runs, and only then does the
     * state switch act.
     */
    public final void handleKey(int keyCode) {
        // cheat code: '3', '1' and two level digits, confirmed with '#'
        if (NorlevanPets.cheatEntry && keyCode != 35) {
            // The slots fill in order. A wrong first or second key, or any key after the fourth
            // slot is filled, calls resetCheat.
            if (NorlevanPets.cheatDigits[0] == -1) {
                if (keyCode == 51) {
                    NorlevanPets.cheatDigits[0] = 3;
                } else {
                    NorlevanPets.resetCheat();
                }
            } else if (NorlevanPets.cheatDigits[1] == -1) {
                if (keyCode == 49) {
                    NorlevanPets.cheatDigits[1] = 1;
                } else {
                    NorlevanPets.resetCheat();
                }
            } else if (NorlevanPets.cheatDigits[2] == -1) {
                // The third and fourth slots take any key as keyCode - 48. A non-digit key
                // therefore stores a value outside 0 to 9, which the range check on '#' rejects
                // when the resulting level falls outside 0 to 42.
                NorlevanPets.cheatDigits[2] = keyCode - 48;
            } else if (NorlevanPets.cheatDigits[3] == -1) {
                NorlevanPets.cheatDigits[3] = keyCode - 48;
            } else {
                NorlevanPets.resetCheat();
            }
        }
        // multi-tap entry of the three letter name
        if (NorlevanPets.enteringName && nameCharIndex <= 2) {
            // Only keys 48 and 50 to 57 change letters; key 49 and every other code leave
            // nameChars as it is.
            switch (keyCode) {
                case 48: 
                case 50: 
                case 51: 
                case 52: 
                case 53: 
                case 54: 
                case 55: 
                case 56: 
                case 57: {
                    // The same key again steps the current letter. For key 50 the table gives
                    // start 65 with 2 extra codes, so presses give 65, 66, 67 and then 65 again.
                    if (keyCode == lastKey) {
                        nameChars[nameCharIndex]++;
                        if (nameChars[nameCharIndex] > charLimits[0][keyCode - 48] + charLimits[1][keyCode - 48]) {
                            nameChars[nameCharIndex] = (char)charLimits[0][keyCode - 48];
                        }
                        NorlevanPets.keyIdleTicks = 0;
                        break;
                    }
                    // A different key first moves to the next slot, capped at slot 2, when a key
                    // was already pressed there. It then starts that slot at the key's first code.
                    if (lastKey > -1) {
                        nameCharIndex = Math.min(nameCharIndex + 1, 2);
                    }
                    NorlevanPets.keyIdleTicks = 0;
                    nameChars[nameCharIndex] = (char)charLimits[0][keyCode - 48];
                    lastKey = keyCode;
                    break;
                }
                default:
                    break;
            }
            // A letter below 'A' wraps to 'Z', except the space from key 48. A letter above 'Z'
            // wraps to 'A'.
            if (nameChars[nameCharIndex] < 'A' && nameChars[nameCharIndex] != ' ') {
                nameChars[nameCharIndex] = 'Z';
            }
            if (nameChars[nameCharIndex] > 'Z') {
                nameChars[nameCharIndex] = 'A';
            }
        }
        // Keys arriving during a scroll step are dropped, so the cursor cannot move again before
        // tick finishes the step.
        if (scrollSpeed != 0) {
            return;
        }
        switch (PetMenuScreen.state) {
            case 0: {
                // Only 53 ('5'), -5 and -6 leave the start screen; state 1 is set by tick, not
                // here.
                if (keyCode != 53 && keyCode != -5 && keyCode != -6) {
                    return;
                }
                this.pendingSelect = true;
                return;
            }
            case 1: {
                switch (keyCode) {
                    case -6: 
                    case -5: 
                    case 53: {
                        // The id under the cursor chooses the action. Most ids switch state
                        // directly, while new game, continue and story only raise flags for tick.
                        switch (menuLayouts[PetMenuScreen.rowSet][PetMenuScreen.cursor]) {
                            case 10: {
                                PetMenuScreen.state = 8;
                                PetMenuScreen.listIndex = 0;
                                break;
                            }
                            case 11: {
                                PetMenuScreen.toggleIndex = 0;
                                PetMenuScreen.state = 2;
                                break;
                            }
                            case 12: {
                                // With saved progress (rowSet 1), starting a new game first asks
                                // for confirmation in state 10.
                                if (PetMenuScreen.rowSet == 1) {
                                    PetMenuScreen.state = 10;
                                    break;
                                }
                                this.pendingNewGame = true;
                                break;
                            }
                            case 13: {
                                PetMenuScreen.state = 6;
                                break;
                            }
                            case 14: {
                                // The picker starts on the current language and records state 1 as
                                // the state to return to.
                                PetMenuScreen.selectedIndex = NorlevanPets.language;
                                PetMenuScreen.pendingState = state;
                                PetMenuScreen.state = 3;
                                break;
                            }
                            case 15: {
                                PetMenuScreen.state = 7;
                                PetMenuScreen.listIndex = 0;
                                break;
                            }
                            case 23: 
                            case 24: {
                                NorlevanPets.soundOn = !NorlevanPets.soundOn;
                                // Writes the new label into the layout slot under the cursor so
                                // the list shows the current sound setting.
                                menuLayouts[PetMenuScreen.rowSet][PetMenuScreen.cursor] = NorlevanPets.soundOn ? (byte)23 : (byte)24;
                                PetMenuScreen.toggleChanged = true;
                                break;
                            }
                            case 25: {
                                PetMenuScreen.state = 9;
                                break;
                            }
                            case 27: {
                                this.pendingContinue = true;
                                break;
                            }
                            case 31: {
                                this.pendingStory = true;
                                PetMenuScreen.listIndex = 0;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case -2: 
                    case 56: {
                        // Keys 56 ('8') and -2 start a step that tick ends by moving to the next
                        // item; 50 and -1 below move to the previous one.
                        PetMenuScreen.scrollSpeed = -scrollStep;
                        break;
                    }
                    case -1: 
                    case 50: {
                        PetMenuScreen.scrollSpeed = scrollStep;
                        break;
                    }
                    case 35: {
                        // The first '#' only arms cheat entry; the next '#' checks the four
                        // collected slots.
                        if (!NorlevanPets.cheatEntry) {
                            NorlevanPets.cheatEntry = true;
                            break;
                        }
                        if (NorlevanPets.cheatDigits[0] == 3 && NorlevanPets.cheatDigits[1] == 1 && NorlevanPets.cheatDigits[2] != -1 && NorlevanPets.cheatDigits[3] != -1) {
                            // Keys 3, 1, 1, 2 give 1 * 10 + 2 - 1 = 11. Two digits can reach 98,
                            // so any result outside 0 to 42 is refused.
                            NorlevanPets.cheatLevel = NorlevanPets.cheatDigits[2] * 10 + NorlevanPets.cheatDigits[3] - 1;
                            if (NorlevanPets.cheatLevel < 0 || NorlevanPets.cheatLevel >= 43) {
                                NorlevanPets.resetCheat();
                                break;
                            }
                            NorlevanPets.setStage(2);
                            NorlevanPets.stopSound();
                            GameScreen.barState = -1;
                            NorlevanPets.game.startLevel(NorlevanPets.cheatLevel);
                            NorlevanPets.game.screen.setMode(2);
                            NorlevanPets.stateTimer = 3000;
                        }
                        // Runs after a successful jump as well, so resetCheat is called after
                        // every confirming '#'.
                        NorlevanPets.resetCheat();
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 2: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        switch (toggleItems[PetMenuScreen.toggleIndex]) {
                            case 14: {
                                PetMenuScreen.selectedIndex = NorlevanPets.language;
                                PetMenuScreen.pendingState = state;
                                PetMenuScreen.state = 3;
                                break;
                            }
                            case 23: 
                            case 24: {
                                NorlevanPets.soundOn = !NorlevanPets.soundOn;
                                toggleItems[PetMenuScreen.toggleIndex] = NorlevanPets.soundOn ? (byte)23 : (byte)24;
                                PetMenuScreen.toggleChanged = true;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case -2: 
                    case -1: 
                    case 50: 
                    case 56: {
                        // Both up and down keys flip between the two entries.
                        PetMenuScreen.toggleIndex = (byte)((PetMenuScreen.toggleIndex + 1) % 2);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 3: {
                switch (keyCode) {
                    case -7: {
                        // Cancel returns to the recorded state without changing the language.
                        PetMenuScreen.state = pendingState;
                        break;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        PetMenuScreen.pendingLanguage = true;
                        break;
                    }
                    case -2: 
                    case 56: {
                        // Adding languageCount keeps the sum positive before %, so the choice
                        // wraps both ways. With 3 languages, going down from 2 gives (2 + 3 + 1) %
                        // 3 = 0, and going up from 0 gives (0 + 3 - 1) % 3 = 2.
                        PetMenuScreen.selectedIndex = (PetMenuScreen.selectedIndex + Intro.languageCount + 1) % Intro.languageCount;
                        break;
                    }
                    case -1: 
                    case 50: {
                        PetMenuScreen.selectedIndex = (PetMenuScreen.selectedIndex + Intro.languageCount - 1) % Intro.languageCount;
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -2: 
                    case 56: {
                        if ((Intro.storyLines.length - 1) / 4 > PetMenuScreen.listIndex) {
                            ++PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    case -1: 
                    case 50: {
                        if (PetMenuScreen.listIndex > 0) {
                            --PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 6: {
                switch (keyCode) {
                    case -7: {
                        if (NorlevanPets.enteringName) {
                            if (nameCharIndex == 0) {
                                // Backing out at the first letter stores the fixed name "PET" for
                                // the new entry, saves and ends entry.
                                NorlevanPets.names[NorlevanPets.newEntryIndex] = "PET";
                                NorlevanPets.save();
                                NorlevanPets.enteringName = false;
                                break;
                            }
                            // Otherwise it steps back one slot and blanks it, so that letter can
                            // be typed again.
                            if (nameCharIndex > 0) {
                                nameCharIndex--;
                                nameChars[nameCharIndex] = ' ';
                            }
                            break;
                        }
                        // Outside name entry, the same key just returns to the main list.
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        // Confirm is accepted only once all three letters are fixed, which needs
                        // advanceNameChar to have moved the index to 3.
                        if (NorlevanPets.enteringName && nameCharIndex == 3) {
                            NorlevanPets.names[NorlevanPets.newEntryIndex] = new String(nameChars);
                            NorlevanPets.save();
                            NorlevanPets.enteringName = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 7: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -2: 
                    case 56: {
                        if ((Intro.helpLines.length - 1) / 4 > PetMenuScreen.listIndex) {
                            ++PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    case -1: 
                    case 50: {
                        if (PetMenuScreen.listIndex > 0) {
                            --PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 8: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -2: 
                    case 56: {
                        if ((Intro.creditsLines.length - 1) / 4 > PetMenuScreen.listIndex) {
                            ++PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    case -1: 
                    case 50: {
                        if (PetMenuScreen.listIndex > 0) {
                            --PetMenuScreen.listIndex;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 9: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        break;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        PetMenuScreen.pendingExit = true;
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 10: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.state = 1;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        // Confirming starts over through the same pendingNewGame path the plain
                        // new-game item uses.
                        this.pendingNewGame = true;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the current front-end state. Every state except the start screen begins with the tiled
     * backdrop, then a framed panel, its contents and the soft-key boxes, in that order so later
     * layers cover earlier ones.
     */
    public final void paint(Graphics graphics) {
        switch (PetMenuScreen.state) {
            case 0: {
                graphics.drawImage(this.backgroundImage, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
                // The prompt is drawn only when frameCounter % 10 is below 5, so it blinks.
                if (frameCounter % 10 >= 5) break;
                Assets.drawText(graphics, false, Intro.texts[17], 64, 128 - Assets.fontHeight * 2, true);
                break;
            }
            case 1: {
                this.drawBackdrop(graphics);
                // Main list panel, listHeight (7) tiles high and 14 wide, with the animated arrows
                // turned on.
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 10 + 3, NorlevanPets.offsetY + 128 * (10 - PetMenuScreen.listHeight / 2) / 16 + 5 - 5, null, 14, PetMenuScreen.listHeight, true);
                int currentRow = 0;
                // Highlight bar behind the centre row, drawn only while no scroll step runs: tile
                // 12 on the left, 10 in the middle and 11 on the right of the frame strip.
                while (currentRow < 14 && scrollSpeed == 0) {
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 13 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + 10 + 3 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 80 + 5 - 8, 0);
                    ++currentRow;
                }
                // With rowCount 2 the clip starts 128 * 8 / 16 + 5 + 5 = 74 pixels down and is 128
                // * 4 / 16 - 10 = 22 pixels high, so rows outside this window stay hidden as they
                // scroll in.
                graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY + 128 * (10 + -rowCount / 2 * 2) / 16 + 5 + rowCount / 2 * 5, 150, 128 * (rowCount * 2) / 16 - 5 * rowCount);
                // Rows -2 to 2 are drawn, one beyond each visible edge, so an item is already in
                // place when scrollPos slides it into the window.
                for (int i = -(rowCount + 2) / 2; i <= (rowCount + 2) / 2; ++i) {
                    if (i == 0 && scrollSpeed == 0) {
                        // (cursor + i + length) % length wraps the item index; with 7 items and
                        // cursor 0, row -2 shows item 5. The row y is 128 * (10 + 2i) / 16 - 5i -
                        // 4 + scrollPos, which gives 76 for row 0 and rows 11 pixels apart.
                        Assets.drawText(graphics, true, Intro.texts[menuLayouts[PetMenuScreen.rowSet][(cursor + i + menuLayouts[PetMenuScreen.rowSet].length) % menuLayouts[PetMenuScreen.rowSet].length]], 10 + 14 * Assets.frameTiles.getHeight() / 2 + 3, 128 * (10 + i * 2) / 16 + -i * 5 + scrollPos - 9 + 5, true);
                        continue;
                    }
                    Assets.drawText(graphics, false, Intro.texts[menuLayouts[PetMenuScreen.rowSet][(cursor + i + menuLayouts[PetMenuScreen.rowSet].length) % menuLayouts[PetMenuScreen.rowSet].length]], 10 + 14 * Assets.frameTiles.getHeight() / 2 + 3, 128 * (10 + i * 2) / 16 + -i * 5 + scrollPos - 9 + 5, true);
                }
                // Restores the full 128 by 128 clip so the soft keys are not cut off.
                graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
                PetMenuScreen.drawSoftKeys(Intro.texts[26], null, graphics);
                break;
            }
            case 2: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 10, NorlevanPets.offsetY + 128 * (10 - PetMenuScreen.listHeight / 2) / 16 + -15, null, 14, PetMenuScreen.listHeight, false);
                int currentRow = 0;
                while (currentRow < 14 && scrollSpeed == 0) {
                    // The bar sits at 128 * 9 / 16 - 15 = 57 or 128 * 11 / 16 - 15 = 73, the same
                    // y values used for the two labels below.
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 13 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + 10 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 128 * (toggleIndex == 0 ? 9 : 11) / 16 - 15, 0);
                    ++currentRow;
                }
                if (PetMenuScreen.toggleIndex == 0) {
                    Assets.drawText(graphics, true, Intro.texts[14], 10 + 14 * Assets.frameTiles.getHeight() / 2, 57, true);
                } else {
                    Assets.drawText(graphics, false, Intro.texts[14], 10 + 14 * Assets.frameTiles.getHeight() / 2, 57, true);
                }
                if (PetMenuScreen.toggleIndex == 1) {
                    Assets.drawText(graphics, true, Intro.texts[toggleItems[1]], 10 + 14 * Assets.frameTiles.getHeight() / 2, 73, true);
                } else {
                    Assets.drawText(graphics, false, Intro.texts[toggleItems[1]], 10 + 14 * Assets.frameTiles.getHeight() / 2, 73, true);
                }
                PetMenuScreen.drawSoftKeys(Intro.texts[26], Intro.texts[22], graphics);
                break;
            }
            case 3: {
                this.drawBackdrop(graphics);
                // The panel is languageCount * 2 + 2 tiles high and is raised by languageCount
                // rows so the list stays near the middle.
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0, NorlevanPets.offsetY + 128 * (9 - Intro.languageCount * 2 / 2) / 16, null, 14, Intro.languageCount * 2 + 2, false);
                int currentRow = 0;
                while (currentRow < 14 && scrollSpeed == 0) {
                    // The bar follows the chosen row. With 2 languages and selectedIndex 1, y is
                    // 128 * (9 - 2 + 4) / 16 - 5 = 83, the y of that language's label.
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 13 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + 0 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 128 * (9 - Intro.languageCount * 2 / 2 + (selectedIndex + 1) * 2) / 16 + -selectedIndex * 5, 0);
                    ++currentRow;
                }
                int i = 0;
                while (i <= Intro.languageCount) {
                    if (i == PetMenuScreen.selectedIndex) {
                        Assets.drawText(graphics, true, Intro.languageNames[i], 14 * Assets.frameTiles.getHeight() / 2, 128 * (9 - Intro.languageCount * 2 / 2 + (i + 1) * 2) / 16 + -i * 5, true);
                    } else {
                        Assets.drawText(graphics, false, Intro.languageNames[i], 14 * Assets.frameTiles.getHeight() / 2, 128 * (9 - Intro.languageCount * 2 / 2 + (i + 1) * 2) / 16 + -i * 5, true);
                    }
                    ++i;
                }
                PetMenuScreen.drawSoftKeys(Intro.texts[21], Intro.texts[22], graphics);
                break;
            }
            case 7: {
                this.drawBackdrop(graphics);
                // Help, credits and story share one layout: a listCols by 9 panel and four lines
                // per page centred on the panel.
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0, NorlevanPets.offsetY + 40, null, listCols, 9, false);
                PetMenuScreen.drawScrollList(Intro.helpLines, listIndex, listCols * PetMenuScreen.tileSize / 2, 56, true, graphics);
                PetMenuScreen.drawSoftKeys(null, Intro.texts[22], graphics);
                break;
            }
            case 8: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0, NorlevanPets.offsetY + 40, null, listCols, 9, false);
                PetMenuScreen.drawScrollList(Intro.creditsLines, listIndex, listCols * PetMenuScreen.tileSize / 2, 56, true, graphics);
                PetMenuScreen.drawSoftKeys(null, Intro.texts[22], graphics);
                break;
            }
            case 5: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0, NorlevanPets.offsetY + 40, null, listCols, 9, false);
                PetMenuScreen.drawScrollList(Intro.storyLines, listIndex, listCols * PetMenuScreen.tileSize / 2, 56, true, graphics);
                PetMenuScreen.drawSoftKeys(null, Intro.texts[22], graphics);
                break;
            }
            case 6: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0, NorlevanPets.offsetY + 128 * (8 - menuHeight / 2) / 16, Intro.texts[6], menuWidth, menuHeight, false);
                // The cursor block blinks under the current letter, 7 pixels per slot; the row y
                // uses the same formula as the table rows at newEntryIndex.
                if (NorlevanPets.enteringName && nameCharIndex < 3 && frameCounter % 10 < 5) {
                    graphics.setColor(16762880);
                    graphics.fillRect(NorlevanPets.offsetX + PetMenuScreen.tileSize * 3 - 10 + 7 * nameCharIndex, NorlevanPets.offsetY + 128 * (8 - menuHeight / 2 + 2 + NorlevanPets.newEntryIndex * 2) / 16 - NorlevanPets.newEntryIndex * 5, 7, 10);
                } else if (NorlevanPets.enteringName && nameCharIndex == 3 && frameCounter % 10 < 5) {
                    // With all three letters fixed, one 21-pixel block covers the whole name.
                    graphics.fillRect(NorlevanPets.offsetX + PetMenuScreen.tileSize * 3 - 10, NorlevanPets.offsetY + 128 * (8 - menuHeight / 2 + 2 + NorlevanPets.newEntryIndex * 2) / 16 - NorlevanPets.newEntryIndex * 5, 21, 10);
                }
                int currentRow = 0;
                // Rows are 128 * 2 / 16 - 5 = 11 pixels apart; names start at 3 tiles from the
                // left.
                while (currentRow < scoreRows) {
                    Assets.drawText(graphics, false, NorlevanPets.names[currentRow], PetMenuScreen.tileSize * 3, 128 * (8 - menuHeight / 2 + 2 + currentRow * 2) / 16 - currentRow * 5, true);
                    // Scores are right-aligned by subtracting their text width from 13 tiles.
                    Assets.drawText(graphics, false, NorlevanPets.scores[currentRow], PetMenuScreen.tileSize * 13 - Assets.textWidth(NorlevanPets.scores[currentRow]), 128 * (8 - menuHeight / 2 + 2 + currentRow * 2) / 16 - currentRow * 5, false);
                    ++currentRow;
                }
                // The name being typed is drawn highlighted over the stored name in the new
                // entry's row.
                if (NorlevanPets.enteringName) {
                    this.nameText = new String(nameChars);
                    Assets.drawText(graphics, true, this.nameText, PetMenuScreen.tileSize * 3, 128 * (8 - menuHeight / 2 + 2 + NorlevanPets.newEntryIndex * 2) / 16 - NorlevanPets.newEntryIndex * 5, true);
                }
                // Soft-key labels follow handleKey: at slot 0 the back key stores the fixed name,
                // at later slots it deletes a letter, and the confirm label appears only when the
                // index is 3.
                if (NorlevanPets.enteringName) {
                    if (nameCharIndex == 0) {
                        PetMenuScreen.drawSoftKeys(null, Intro.texts[29], graphics);
                    } else {
                        PetMenuScreen.drawSoftKeys(null, Intro.texts[20], graphics);
                    }
                    if (nameCharIndex == 3) {
                        PetMenuScreen.drawSoftKeys(Intro.texts[21], null, graphics);
                        break;
                    }
                    break;
                }
                PetMenuScreen.drawSoftKeys(null, Intro.texts[22], graphics);
                break;
            }
            case 9: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 64 - titleCols * 128 / 16 / 2, NorlevanPets.offsetY + 44 + 0, null, titleCols, 5, false);
                Assets.drawText(graphics, false, Intro.texts[28], 64, 60, true);
                PetMenuScreen.drawSoftKeys(Intro.texts[2], Intro.texts[3], graphics);
                break;
            }
            case 10: {
                this.drawBackdrop(graphics);
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 64 - titleCols * 128 / 16 / 2, NorlevanPets.offsetY + 28 + 0, null, titleCols, 9, false);
                Assets.drawText(graphics, false, Intro.texts[32], 64, 37, true);
                Assets.drawText(graphics, false, Intro.texts[33], 64, 47, true);
                Assets.drawText(graphics, false, Intro.texts[34], 64, 57, true);
                Assets.drawText(graphics, false, Intro.texts[35], 64, 67, true);
                Assets.drawText(graphics, false, Intro.texts[36], 64, 77, true);
                PetMenuScreen.drawSoftKeys(Intro.texts[2], Intro.texts[3], graphics);
            }
        }
    }

    /**
     * Draws the prebuilt page image at the screen offset.
     */
    private void drawBackdrop(Graphics graphics) {
        graphics.drawImage(pageImage, NorlevanPets.offsetX, NorlevanPets.offsetY, 0);
        if (PetMenuScreen.state == 1) {
            // The logo is centred on the page; it is drawn only on the main list.
            graphics.drawImage(Assets.logoImage, this.pageImage.getWidth() / 2, NorlevanPets.offsetY + 13 - 7, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Loads the start-screen picture and arrow strip by asset number and builds the page image.
     * paint draws these images, so this must run before the first paint.
     */
    public final void loadImages() {
        this.backgroundImage = Assets.loadImage(68);
        arrowImage = Assets.loadImage(69);
        this.pageImage = PetMenuScreen.createBackground(false);
    }

    /**
     * Builds a 128 by 128 image from a single row of Assets.backgroundTile copies, starting at y
     * 0. Any exception while drawing, such as a missing tile, leaves the image as far as it was
     * drawn.
     */
    public static Image createBackground(boolean isDark) {
        Image result = Image.createImage(128, 128);
        try {
            // One extra tile covers any remainder: a 32-pixel tile gives 128 / 32 + 1 = 5 copies.
            int count = result.getWidth() / Assets.backgroundTile.getWidth() + 1;
            for (int idx = 0; idx < count; ++idx) {
                // The transform values are the Sprite constants (0 none, 2 mirror, 3 rotate 180, 1
                // mirror rotated 180). Even tiles are mirrors of odd ones, so neighbours meet edge
                // to edge, and isDark flips the whole strip vertically.
                if (idx % 2 == 0) {
                    if (isDark) {
                        result.getGraphics().drawRegion(Assets.backgroundTile, 0, 0, Assets.backgroundTile.getWidth(), Assets.backgroundTile.getHeight(), 1, Assets.backgroundTile.getWidth() * idx, 0, 0);
                        continue;
                    }
                    result.getGraphics().drawRegion(Assets.backgroundTile, 0, 0, Assets.backgroundTile.getWidth(), Assets.backgroundTile.getHeight(), 2, Assets.backgroundTile.getWidth() * idx, 0, 0);
                    continue;
                }
                if (isDark) {
                    result.getGraphics().drawRegion(Assets.backgroundTile, 0, 0, Assets.backgroundTile.getWidth(), Assets.backgroundTile.getHeight(), 3, Assets.backgroundTile.getWidth() * idx, 0, 0);
                    continue;
                }
                result.getGraphics().drawRegion(Assets.backgroundTile, 0, 0, Assets.backgroundTile.getWidth(), Assets.backgroundTile.getHeight(), 0, Assets.backgroundTile.getWidth() * idx, 0, 0);
            }
        }
        catch (Exception exception) {
            // the image is returned as far as it was drawn
        }
        return result;
    }

    /**
     * Draws a width by height tile frame at pixel x and y from columns of the Assets.frameTiles
     * strip: 0 to 2 for the top edge, 4 to 6 for the sides and fill, and 7 to 9 for the bottom. It
     * can add a title row and blinking arrows at the top and bottom centre.
     */
    public static void drawPanel(Graphics graphics, int x, int y, String title, int width, int height, boolean showArrows) {
        int col;
        // A title adds row -1 above y, so the frame then starts one tile higher than the given y.
        int row = title != null ? -1 : 0;
        while (row < height) {
            col = 0;
            while (col < width) {
                if (row == -1) {
                    // The title tab covers only the first 11 columns.
                    if (col < 11) {
                        graphics.drawRegion(Assets.frameTiles, col == 0 ? 0 : (col != 10 ? PetMenuScreen.tileSize : PetMenuScreen.tileSize * 2), 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                    }
                } else if (row == 0) {
                    // Under a title, the first 11 columns become fill or side tiles (column 3
                    // where the tab ends at column 10) so the tab joins the body. The columns
                    // after it keep the normal top edge.
                    if (title != null) {
                        if (col == 0) {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 4, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x, y, 0);
                        } else if (col == 10) {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 3, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y, 0);
                        } else if (col < 10) {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 5, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y, 0);
                        } else if (col < width - 1) {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y, 0);
                        } else {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 2, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y, 0);
                        }
                    } else {
                        graphics.drawRegion(Assets.frameTiles, col == 0 ? 0 : (col != width - 1 ? PetMenuScreen.tileSize : PetMenuScreen.tileSize * 2), 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y, 0);
                    }
                } else if (row < height - 1) {
                    graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * (col == 0 ? 4 : (col != width - 1 ? 5 : 6)), 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                } else {
                    graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * (col == 0 ? 7 : (col != width - 1 ? 8 : 9)), 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, x + col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                }
                ++col;
            }
            ++row;
        }
        if (title != null) {
            // Text coordinates elsewhere in this class are given without the screen offsets, so
            // offsetY is removed from the panel's y here.
            Assets.drawText(graphics, true, title, x + PetMenuScreen.tileSize * 11 / 2, y + PetMenuScreen.tileSize * 0 - NorlevanPets.offsetY, true);
        }
        if (showArrows) {
            // Each arrow shows through a 9 by 6 clip centred on the panel. Moving the image 9
            // pixels every five frames swaps the slice that shows through, and the lower arrow
            // uses slices 18 pixels further along the strip.
            graphics.setClip(x - 4 + width * PetMenuScreen.tileSize / 2, y + PetMenuScreen.tileSize - 3, 9, 6);
            if (frameCounter % 10 < 5) {
                graphics.drawImage(arrowImage, x - 4 + width * PetMenuScreen.tileSize / 2, y + PetMenuScreen.tileSize - 3, 0);
            } else {
                graphics.drawImage(arrowImage, x - 9 - 4 + width * PetMenuScreen.tileSize / 2, y + PetMenuScreen.tileSize - 3, 0);
            }
            graphics.setClip(x - 4 + width * PetMenuScreen.tileSize / 2, y + height * PetMenuScreen.tileSize - 6 - PetMenuScreen.tileSize + 3, 9, 6);
            if (frameCounter % 10 < 5) {
                graphics.drawImage(arrowImage, x - 4 - 18 + width * PetMenuScreen.tileSize / 2, y + height * PetMenuScreen.tileSize - 6 - PetMenuScreen.tileSize + 3, 0);
            } else {
                graphics.drawImage(arrowImage, x - 9 - 4 - 18 + width * PetMenuScreen.tileSize / 2, y + height * PetMenuScreen.tileSize - 6 - PetMenuScreen.tileSize + 3, 0);
            }
            // Restores the full screen clip that callers expect.
            graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
        }
    }

    /**
     * left labels the left box at x 0 and right labels the right box starting 8 tiles from the
     * right edge. Each box is 8 tiles by 2 rows on the last two tile rows of the screen.
     */
    public static void drawSoftKeys(String left, String right, Graphics graphics) {
        // Top of the two tile rows at the bottom of the screen that both boxes share.
        int y = NorlevanPets.offsetY + 128 - PetMenuScreen.tileSize * 2;
        if (left != null) {
            int row = 0;
            while (row < 2) {
                int col = 0;
                while (col < 8) {
                    if (row == 0) {
                        if (col != 7) {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 0 + col * PetMenuScreen.tileSize, y, 0);
                        } else {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 2, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 0 + col * PetMenuScreen.tileSize, y, 0);
                        }
                    } else if (col != 7) {
                        graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 5, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                    } else {
                        graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 6, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                    }
                    ++col;
                }
                ++row;
            }
            Assets.drawSoftKey(graphics, false, left);
        }
        if (right != null) {
            int row = 0;
            while (row < 2) {
                int col = 0;
                while (col < 8) {
                    if (row == 0) {
                        if (col == 0) {
                            graphics.drawRegion(Assets.frameTiles, 0, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 128 - PetMenuScreen.tileSize * 8 + col * PetMenuScreen.tileSize, y, 0);
                        } else {
                            graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 1, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 128 - PetMenuScreen.tileSize * 8 + col * PetMenuScreen.tileSize, y, 0);
                        }
                    } else if (col == 0) {
                        graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 4, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 128 - PetMenuScreen.tileSize * 8 + col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                    } else {
                        graphics.drawRegion(Assets.frameTiles, PetMenuScreen.tileSize * 5, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, 128 - PetMenuScreen.tileSize * 8 + col * PetMenuScreen.tileSize, y + row * PetMenuScreen.tileSize, 0);
                    }
                    ++col;
                }
                ++row;
            }
            Assets.drawSoftKey(graphics, true, right);
        }
    }

    /**
     * Hands control to the game at level 0, leaves the menu, and updates rowSet from the current
     * saved progress.
     */
    private static void startNewGame() {
        NorlevanPets.game.startLevel(0);
        NorlevanPets.game.screen.setMode(2);
        NorlevanPets.stateTimer = 3000;
        NorlevanPets.inMenu = false;
        PetMenuScreen.refreshMode();
    }

    /**
     * Draws up to four lines starting at line page * 4, spaced tileSize * 2 - 5 apart, and adds
     * blinking arrows when more pages lie before or after.
     */
    private static void drawScrollList(String[] items, int page, int x, int y, boolean centred, Graphics graphics) {
        int i = 0;
        while (i < 4 && i + page * 4 < items.length) {
            Assets.drawText(graphics, false, items[i + page * 4], x, y + i * (PetMenuScreen.tileSize * 2 - 5), centred);
            ++i;
        }
        // The up arrow needs both a non-zero page and more than one page of lines.
        if (page != 0 && items.length > 4) {
            graphics.setClip(NorlevanPets.offsetX + x - 4, NorlevanPets.offsetY + y - 6 - 3, 9, 6);
            if (frameCounter % 10 < 5) {
                graphics.drawImage(arrowImage, NorlevanPets.offsetX + x - 4, NorlevanPets.offsetY + y - 6 - 3, 0);
            } else {
                graphics.drawImage(arrowImage, NorlevanPets.offsetX + x - 9 - 4, NorlevanPets.offsetY + y - 6 - 3, 0);
            }
        }
        // The down arrow appears while page is below the last page (length - 1) / 4, the same
        // limit the key handlers use.
        if ((items.length - 1) / 4 > page) {
            graphics.setClip(NorlevanPets.offsetX + x - 4, NorlevanPets.offsetY + y + 5 * PetMenuScreen.tileSize + 3, 9, 6);
            if (frameCounter % 10 < 5) {
                graphics.drawImage(arrowImage, NorlevanPets.offsetX + x - 4 - 18, NorlevanPets.offsetY + y + 5 * PetMenuScreen.tileSize + 3, 0);
            } else {
                graphics.drawImage(arrowImage, NorlevanPets.offsetX + x - 9 - 4 - 18, NorlevanPets.offsetY + y + 5 * PetMenuScreen.tileSize + 3, 0);
            }
        }
        // Resets the clip changed by the arrows.
        graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
    }

    /**
     * Fixes the current letter and moves to the next slot, and it also resets keyIdleTicks. It is
     * the only way nameCharIndex reaches 3, which the confirm key requires.
     */
    public static void advanceNameChar() {
        NorlevanPets.keyIdleTicks = 0;
        // Acts only after a key was pressed in this slot. Clearing lastKey makes the next key
        // start the new slot without handleKey advancing a second time.
        if (nameCharIndex < 3 && lastKey > 0) {
            ++nameCharIndex;
            lastKey = -1;
        }
    }

    /**
     * Puts the pause menu back on its list with the first item centred.
     */
    public static void resetSubState() {
        PetMenuScreen.subState = 0;
        PetMenuScreen.subCursor = 0;
    }

    /**
     * Per-frame update of the pause menu: the same scroll step as tick, applied to subCursor and
     * subItems, followed by the pause-menu pending flags.
     */
    public static void tickSub() {
        ++frameCounter;
        switch (PetMenuScreen.subState) {
            case 0: {
                if (scrollSpeed != 0) {
                    PetMenuScreen.scrollPos += PetMenuScreen.scrollSpeed;
                    // The step ends at the same limit as tick, tileSize * 2 - 5 pixels, after
                    // which subCursor moves by one and wraps at either end.
                    if (Math.abs(PetMenuScreen.scrollPos) < PetMenuScreen.tileSize * 2 - 5) break;
                    PetMenuScreen.subCursor = (byte)(PetMenuScreen.subCursor + (PetMenuScreen.scrollSpeed > 0 ? -1 : 1));
                    if (PetMenuScreen.subCursor < 0) {
                        PetMenuScreen.subCursor = (byte)(PetMenuScreen.subItems.length - 1);
                    }
                    if (PetMenuScreen.subCursor < PetMenuScreen.subItems.length) {
                        PetMenuScreen.scrollSpeed = 0;
                        PetMenuScreen.scrollPos = 0;
                        break;
                    }
                    PetMenuScreen.subCursor = 0;
                    PetMenuScreen.scrollSpeed = 0;
                    PetMenuScreen.scrollPos = 0;
                }
                break;
            }
        }
        // Reloads assets with argument 3 and then 0 for the new language, and returns to the
        // settings state recorded in savedState.
        if (PetMenuScreen.pendingLanguage) {
            PetMenuScreen.pendingLanguage = false;
            NorlevanPets.unloadTexts();
            NorlevanPets.language = PetMenuScreen.selectedIndex;
            NorlevanPets.game.reloadAssets(3);
            NorlevanPets.game.reloadAssets(0);
            PetMenuScreen.subState = PetMenuScreen.savedState;
            PetMenuScreen.pendingState = -1;
            NorlevanPets.save();
        }
        if (PetMenuScreen.pendingExit) {
            PetMenuScreen.pendingExit = false;
            NorlevanPets.stopSound();
            NorlevanPets.running = false;
        }
        // Going back to the main menu drops the board, switches the screen to mode 1, reopens the
        // main list and resets focus, score, combo and timer. Reloading the logo may fail, in
        // which case the old logo stays. paused is flipped, not set.
        if (PetMenuScreen.pendingMainMenu) {
            NorlevanPets.game.board = null;
            NorlevanPets.game.screen.setMode(1);
            PetMenuScreen.state = 1;
            try {
                Assets.logoImage = Assets.loadImage(56);
            }
            catch (Exception e) {
                // the previous logo stays in use
            }
            NorlevanPets.focusIndex = -1;
            NorlevanPets.game.score = 0;
            NorlevanPets.game.combo = 0;
            NorlevanPets.game.timer = 0;
            NorlevanPets.paused = !NorlevanPets.paused;
            PetMenuScreen.pendingMainMenu = false;
        }
    }

    /**
     * Key handling for the pause menu, using the same key codes as handleKey. The label handled
     * lets each action leave both switches at once.
     */
    public static void handleSubKey(int keyCode) {
        if (scrollSpeed != 0) {
            return;
        }
        handled : switch (PetMenuScreen.subState) {
            case 0: {
                switch (keyCode) {
                    case 56: 
                    case -2: {
                        PetMenuScreen.scrollSpeed = -PetMenuScreen.scrollStep;
                        break handled;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        switch (subItems[PetMenuScreen.subCursor]) {
                            case 27: {
                                // Resuming only raises resumeRequested, flips paused and saves; it
                                // does not touch subState.
                                NorlevanPets.resumeRequested = true;
                                NorlevanPets.paused = !NorlevanPets.paused;
                                NorlevanPets.save();
                                break handled;
                            }
                            case 15: {
                                PetMenuScreen.subState = 1;
                                break handled;
                            }
                            case 11: {
                                PetMenuScreen.toggleIndex = 0;
                                PetMenuScreen.subState = 2;
                                break handled;
                            }
                            case 37: {
                                PetMenuScreen.subState = 3;
                                break handled;
                            }
                            case 23: 
                            case 24: {
                                NorlevanPets.soundOn = !NorlevanPets.soundOn;
                                // Writes the new sound label into the slot under the cursor, which
                                // holds 23 or 24 only in the single-language layout.
                                subItems[PetMenuScreen.subCursor] = NorlevanPets.soundOn ? (byte)23 : (byte)24;
                                PetMenuScreen.toggleChanged = true;
                                break handled;
                            }
                            case 25: {
                                PetMenuScreen.subState = 4;
                            }
                        }
                        break handled;
                    }
                    case -1: 
                    case 50: {
                        PetMenuScreen.scrollSpeed = PetMenuScreen.scrollStep;
                    }
                }
                break;
            }
            case 1: {
                switch (keyCode) {
                    case 56: 
                    case -2: {
                        // At the last help page the inner break leaves the key with no effect.
                        if ((Intro.helpLines.length - 1) / 4 <= PetMenuScreen.listIndex) break;
                        ++PetMenuScreen.listIndex;
                        break handled;
                    }
                    case 50: 
                    case -1: {
                        if (PetMenuScreen.listIndex <= 0) break;
                        --PetMenuScreen.listIndex;
                        break handled;
                    }
                    case -7: {
                        PetMenuScreen.subState = 0;
                        break handled;
                    }
                }
                break;
            }
            case 2: {
                switch (keyCode) {
                    case 50: 
                    case 56: 
                    case -2: 
                    case -1: {
                        PetMenuScreen.toggleIndex = (byte)((PetMenuScreen.toggleIndex + 1) % 2);
                        break handled;
                    }
                    case -7: {
                        PetMenuScreen.subState = 0;
                        break handled;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        switch (toggleItems[PetMenuScreen.toggleIndex]) {
                            case 23: 
                            case 24: {
                                NorlevanPets.soundOn = !NorlevanPets.soundOn;
                                toggleItems[PetMenuScreen.toggleIndex] = NorlevanPets.soundOn ? (byte)23 : (byte)24;
                                PetMenuScreen.toggleChanged = true;
                                break handled;
                            }
                            case 14: {
                                PetMenuScreen.selectedIndex = NorlevanPets.language;
                                // Records subState 2 so that confirming a language returns to
                                // settings.
                                PetMenuScreen.savedState = subState;
                                PetMenuScreen.subState = 5;
                            }
                        }
                        break handled;
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.subState = 0;
                        break handled;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        // Confirmation only raises pendingMainMenu; tickSub performs the return.
                        PetMenuScreen.pendingMainMenu = true;
                    }
                }
                break;
            }
            case 4: {
                switch (keyCode) {
                    case -7: {
                        PetMenuScreen.subState = 0;
                        break handled;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        PetMenuScreen.pendingExit = true;
                    }
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    case 56: 
                    case -2: {
                        PetMenuScreen.selectedIndex = (PetMenuScreen.selectedIndex + Intro.languageCount + 1) % Intro.languageCount;
                        break handled;
                    }
                    case 50: 
                    case -1: {
                        PetMenuScreen.selectedIndex = (PetMenuScreen.selectedIndex + Intro.languageCount - 1) % Intro.languageCount;
                        break handled;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        PetMenuScreen.pendingLanguage = true;
                        break handled;
                    }
                    case -7: {
                        // Cancelling the picker goes back to settings, not to the pause list.
                        PetMenuScreen.subState = 2;
                    }
                }
            }
        }
    }

    /**
     * Draws the pause-menu state over whatever is already on screen; no backdrop is drawn, unlike
     * paint.
     */
    public static void paintSub(Graphics graphics) {
        switch (PetMenuScreen.subState) {
            // Sub-states 3 and 4 draw the same confirmation panel and labels, and only the key
            // handler's action differs.
            case 4: {
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0 + 64 - titleCols * 128 / 16 / 2, NorlevanPets.offsetY + 44, null, titleCols, 5, false);
                Assets.drawText(graphics, false, Intro.texts[28], 64, 60, true);
                PetMenuScreen.drawSoftKeys(Intro.texts[2], Intro.texts[3], graphics);
                break;
            }
            case 5: {
                // The panel is centred using (128 - 14 * tileSize) / 2. The bar and labels use the
                // language-row formula with base 8 rather than 9, so the list sits one row higher
                // than in paint.
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + (128 - PetMenuScreen.tileSize * 14) / 2, NorlevanPets.offsetY + 128 * (8 - Intro.languageCount * 2 / 2) / 16, null, 14, Intro.languageCount * 2 + 2, false);
                int currentRow = 0;
                while (currentRow < 14 && scrollSpeed == 0) {
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 13 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + (128 - PetMenuScreen.tileSize * 14) / 2 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 128 * (8 - Intro.languageCount * 2 / 2 + (selectedIndex + 1) * 2) / 16 + -selectedIndex * 5, 0);
                    ++currentRow;
                }
                int i = 0;
                while (i <= Intro.languageCount) {
                    if (i == PetMenuScreen.selectedIndex) {
                        Assets.drawText(graphics, true, Intro.languageNames[i], (128 - PetMenuScreen.tileSize * 14) / 2 + 14 * Assets.frameTiles.getHeight() / 2, 128 * (8 - Intro.languageCount * 2 / 2 + (i + 1) * 2) / 16 + -i * 5, true);
                    } else {
                        Assets.drawText(graphics, false, Intro.languageNames[i], (128 - PetMenuScreen.tileSize * 14) / 2 + 14 * Assets.frameTiles.getHeight() / 2, 128 * (8 - Intro.languageCount * 2 / 2 + (i + 1) * 2) / 16 + -i * 5, true);
                    }
                    ++i;
                }
                PetMenuScreen.drawSoftKeys(Intro.texts[21], Intro.texts[22], graphics);
                break;
            }
            case 3: {
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + 0 + 64 - titleCols * 8 / 2, NorlevanPets.offsetY + 44, null, titleCols, 5, false);
                Assets.drawText(graphics, false, Intro.texts[28], 64, 60, true);
                PetMenuScreen.drawSoftKeys(Intro.texts[2], Intro.texts[3], graphics);
                break;
            }
            case 1: {
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + (128 - 15 * PetMenuScreen.tileSize) / 2, NorlevanPets.offsetY + 32, null, listCols, 9, false);
                PetMenuScreen.drawScrollList(Intro.helpLines, listIndex, 64, 48, true, graphics);
                PetMenuScreen.drawSoftKeys(null, Intro.texts[22], graphics);
                break;
            }
            case 2: {
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + (128 - 15 * PetMenuScreen.tileSize) / 2, NorlevanPets.offsetY + 40, null, 15, 7, false);
                int currentRow = 0;
                while (currentRow < 15 && scrollSpeed == 0) {
                    // The bar lands at 128 * 7 / 16 = 56 or 128 * 9 / 16 = 72, matching the two
                    // label rows.
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 14 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + (128 - 15 * PetMenuScreen.tileSize) / 2 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 128 * (8 + (toggleIndex == 0 ? -1 : 1)) / 16, 0);
                    ++currentRow;
                }
                Assets.drawText(graphics, toggleIndex == 0, Intro.texts[14], 64, 56, true);
                Assets.drawText(graphics, toggleIndex == 1, Intro.texts[toggleItems[1]], 64, 72, true);
                PetMenuScreen.drawSoftKeys(Intro.texts[26], Intro.texts[22], graphics);
                break;
            }
            case 0: {
                // the pause menu shows one more row than the main menu
                rowCount = 3;
                PetMenuScreen.drawPanel(graphics, NorlevanPets.offsetX + (128 - 15 * PetMenuScreen.tileSize) / 2, NorlevanPets.offsetY + 40, null, 15, 7, true);
                int currentRow = 0;
                while (currentRow < 15 && scrollSpeed == 0) {
                    graphics.drawRegion(Assets.frameTiles, (currentRow == 0 ? 12 : (currentRow < 14 ? 10 : 11)) * PetMenuScreen.tileSize, 0, PetMenuScreen.tileSize, PetMenuScreen.tileSize, 0, NorlevanPets.offsetX + (128 - 15 * PetMenuScreen.tileSize) / 2 + currentRow * PetMenuScreen.tileSize, NorlevanPets.offsetY + 64, 0);
                    ++currentRow;
                }
                // With rowCount 3 the clip starts 128 * 6 / 16 + 5 = 53 pixels down and is 48 - 15
                // = 33 pixels high, so rows -1, 0 and 1 at y 53, 64 and 75 are visible.
                graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY + 128 * (8 + -rowCount / 2 * 2) / 16 + rowCount / 2 * 5, 128, 128 * (rowCount * 2) / 16 - 5 * rowCount);
                for (int i = -(rowCount + 2) / 2; i <= (rowCount + 2) / 2; ++i) {
                    if (i == 0 && scrollSpeed == 0) {
                        // The centre row is highlighted only while no scroll step runs, and
                        // subCursor wraps the same way the main list cursor does.
                        Assets.drawText(graphics, true, Intro.texts[subItems[(subCursor + i + subItems.length) % subItems.length]], 64, 128 * (8 + i * 2) / 16 + -i * 5 + scrollPos, true);
                        continue;
                    }
                    Assets.drawText(graphics, false, Intro.texts[subItems[(subCursor + i + subItems.length) % subItems.length]], 64, 128 * (8 + i * 2) / 16 + -i * 5 + scrollPos, true);
                }
                graphics.setClip(NorlevanPets.offsetX, NorlevanPets.offsetY, 128, 128);
                PetMenuScreen.drawSoftKeys(Intro.texts[26], null, graphics);
                // Puts rowCount back to 2 so the main list keeps its two-row window.
                rowCount = 2;
            }
        }
    }
}
