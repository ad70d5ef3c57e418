/*
 * Drives a chain of menu states numbered 0 to 18. Each parallel table (kind, title, items, action
 * codes, sub-items, option values, soft-key styles, saved cursor) holds one entry per state and is
 * handed to the base menu's load. update compares result with lastKey, and when they differ
 * handleResult treats result as a state to open or an action code, then records it in lastKey.
 * scroll turns key presses into new result values or passes them to the base menu. Player progress
 * lives in GameState; encodeProgress packs it into save record 1, and restoreSaveData reads it
 * back on the first reset.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Menu controller that chains multiple sub-menus, including level selection.
 */
public final class MainMenuScreen extends GadgetMenu {

    // Reference to parent game view
    private GameView gameCanvas;

    // Translation strings from game state
    private String[] texts = GameState.stringTable;

    // State flags
    private boolean firstRun;
    /**
     * Gates scroll: stays false until reset opens state 2, so keys pressed before then are
     * ignored.
     */
    private boolean active;
    /**
     * Set by reset when returning from play; the default branch of handleResult saves once and
     * clears it.
     */
    private boolean pendingSave;
    /**
     * True when operatorMode is 0 or 3; decides what action code 190 does.
     */
    private boolean noOperatorItem;
    /**
     * Set by key 101 or 5 in state 15; makes state 12 load as a menu instead of a dialog and
     * changes how scroll treats keys there.
     */
    private boolean exiting;

    // Toggle option labels
    private final String[] optionLabels = new String[] {
        GameState.stringTable[13],
        GameState.stringTable[12]
    };

    // Menu kind per state
    private int[] stateKinds = new int[] {
        0, 1, 9, 0, 10, 10, 10, 0, 0, 20, 0, 1, 13, 1, 0, 12, 8, 8, 8
    };

    // Menu labels
    private String[][] menuItems = new String[][] {
        {"ENGLISH", "FRENCH"},
        {texts[10], texts[11], texts[27]},
        {texts[1], texts[257], texts[2], texts[3], texts[4]},
        {texts[40], texts[41], texts[42]},
        {texts[102], texts[103], texts[104], texts[105], texts[106]},
        {texts[107], texts[108], texts[109], texts[110], texts[111], texts[112]},
        {texts[113], texts[114], texts[115], texts[116]},
        {"LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"},
        {"LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"},
        new String[0],
        {texts[47], texts[48], texts[49]},
        {texts[10], texts[11], texts[30]},
        new String[0],
        {texts[10], texts[11], texts[9], texts[31], texts[0]},
        {texts[14], texts[15]},
        new String[0],
        {texts[14], texts[15]},
        {texts[14], texts[15]},
        {texts[14], texts[15]}
    };

    // Menu action codes
    private int[][] menuCodes = new int[][] {
        {-5, -5},  // Language selection
        {102, 101, 2},
        {3, 12, 11, 10, 75},
        {4, 5, 6, 7, 8},
        {31, 31, 31, 31, 31, 31},
        {31, 31, 31, 31, 31, 31},
        {31, 31, 31, 31, 31, 31},
        {31, 31, 31, 31, 31, 31},
        {31, 31, 31, 31, 31, 31},
        new int[0],
        {71, 72, 73},
        {102, 101, 16},
        {160, 160},
        {102, 101, 14, 85, 17},
        {30, 150},
        {160, 160},
        {160, 160},
        {160, 160},
        {160, 160}
    };

    // Menu text styles
    private MenuStyle[][] menuStyles = new MenuStyle[][] {
        {GameState.softKeysSelectExit},
        {GameState.softKeysChangeExit, GameState.softKeysChangeExit, GameState.softKeysSelectExit},
        {GameState.softKeysUnlabelled},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack},
        {GameState.softKeysChangeBack, GameState.softKeysChangeBack, GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack, GameState.softKeysSelectBack},
        {GameState.softKeysChangeBack, GameState.softKeysChangeBack, GameState.softKeysSelectBack, GameState.softKeysSelectBack, GameState.softKeysSelectBack},
        {GameState.softKeysSelectBack, GameState.softKeysSelectBack},
        {GameState.softKeysUnlabelled, GameState.softKeysUnlabelled},
        {GameState.softKeysYesNo, GameState.softKeysYesNo},
        {GameState.softKeysYesNo, GameState.softKeysYesNo},
        {GameState.softKeysYesNo, GameState.softKeysYesNo}
    };

    // Sub-menu items
    private String[][][] subMenuItems = new String[][][] {
        new String[0][],
        {optionLabels, optionLabels},
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        {optionLabels, optionLabels},
        new String[0][],
        {optionLabels, optionLabels},
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][],
        new String[0][]
    };

    // Current option values per menu
    public static int[][] levelBounds = new int[][] {
        new int[0], {0, 0}, new int[0], new int[0], new int[0], new int[0], new int[0],
        new int[0], new int[0], new int[0], new int[0], {0, 0}, new int[0], {0, 0},
        new int[0], new int[0], new int[0], new int[0], new int[0]
    };

    // Saved cursor positions
    private int[] savedCursors = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1
    };

    // Menu titles
    private String[] titles = new String[] {
        "-LANG-",
        texts[10], texts[0], texts[32], texts[40], texts[41], texts[42],
        texts[43], texts[44], texts[4], texts[3], texts[2], texts[257],
        texts[22], texts[9], texts[5], texts[30], texts[0], ""
    };

    /**
     * Creates a new main menu.
     */
    public MainMenuScreen(GameView view) {
        gameCanvas = view;
        // result and lastKey start equal at -100, so update does not call handleResult until reset
        // assigns a state.
        result = -100;
        lastKey = -100;
        firstRun = true;
        active = false;
        pendingSave = false;
        GameState.levelPaused = false;

        // Convert all titles to uppercase
        for (int i = 0; i < menuItems.length; i++) {
            // Uses menuItems.length as the bound, which equals the 19 entries of titles.
            titles[i] = titles[i].toUpperCase();
        }

        // Check operator mode
        if (GameState.operatorMode == 0 || GameState.operatorMode == 3) {
            noOperatorItem = true;
        } else {
            // Replaces the last item of state 2 and the title of state 12 with operator text; the
            // item's action code in menuCodes[2] stays 75.
            int lastIdx = menuItems[2].length - 1;
            menuItems[2][lastIdx] = GameState.operatorMenu;
            titles[12] = menuItems[2][lastIdx].toUpperCase();
        }

        // Zeroes progress and uppercases item labels; titles were already uppercased above.
        initData();
    }

    public final void reset() {
        super.reset();

        // Four entry paths: first reset restores the save and opens state 2; lastKey -5 also opens
        // 2; a paused level opens state 13; otherwise the player is returning from a level.
        if (firstRun) {
            restoreSaveData();
            result = 2;
            active = true;
        } else if (lastKey == -5) {
            result = 2;
            active = true;
        } else if (GameState.levelPaused) {
            result = 13;
        } else {
            pendingSave = true;

            if (GameState.creditsEnded) {
                GameState.creditsEnded = false;
                stackTop = 0;
                result = 2;
            } else {
                // Rebuilds the back stack as 2 then 3, so backing out of a level list passes
                // through the chapter menu and then the main menu.
                stackTop = 0;
                pushKey(2);
                pushKey(3);

                // The chapter cursor must be set before firstLevelOfChapter runs, because it reads
                // savedCursors[3]. Example: selectedLevel 12 gives chapter 2, result 6, chapter
                // start 11 and in-list cursor 1.
                savedCursors[3] = chapterOf(GameState.selectedLevel);

                int idx = 4 + chapterOf(GameState.selectedLevel);
                result = idx;
                savedCursors[idx] = GameState.selectedLevel - firstLevelOfChapter();
            }

            Storage.world.unloadAll();
            
            if (GameState.backgroundImage == null) {
                GameState.backgroundImage = GameUtil.loadBackground();
            }
        }

        // Cleared here so every later reset takes one of the other branches.
        firstRun = false;
    }

    private void handleResult() {
        // Re-encodes progress whenever a result is handled, so save record 1 is current before any
        // saveGame.
        refreshLevelInfo();
        handleQuitToMenu();

        // The message is set before the switch so the dialog for state 16 or 17 shows the matching
        // text.
        if (result == 16) {
            message = texts[76];
        } else if (result == 17) {
            message = texts[77];
        }

        // Code 100 restores result to lastKey; lastKey is not reassigned in this branch, so
        // nothing reloads.
        if (result == 100) {
            result = lastKey;
        } else if (result == 190) {
            result = lastKey;

            // Code 190 depends on operator mode: open state 15, show the operator dialog via 76,
            // or request the site and return to state 2 with an empty stack.
            if (noOperatorItem) {
                 result = 15;
            } else if (GameState.operatorMode == 3) {
                 result = 76;
            } else {
                GameState.openSiteRequested = true;
                stackTop = 0;
                result = 2;
            }
        } else {
            switch (result) {
            case -5:
                GameState.sceneId = 0;
                break;

            case 9:
                break;

            case 12:
                if (exiting) {
                    // In the exiting variant, state 12 loads with cursor 1 and the soft keys of
                    // state 15, passing payload through.
                    selected = 1;
                    load(stateKinds[result], titles[result], menuItems[result], menuCodes[result],
                         subMenuItems[result], levelBounds[result], payload, menuStyles[15], selected, null);
                } else {
                    showDialog(GameState.softKeysPlayBack, texts[257], texts[258]);
                }
                break;

            case 16:
            case 17:
                showDialog(GameState.softKeysYesNo, titles[result], message);
                break;

            case 31:
                // Action 31 comes from a level list in states 4 to 8, so lastKey is that list's
                // state and its cursor plus the chapter offset gives the flat level. Example:
                // chapter cursor 1 and list cursor 3 give 5 + 3 = 8.
                GameState.gameMode = 0;
                GameState.saveRecords[GameState.gameMode] = null;
                GameState.sceneId = 84;
                levelBase = firstLevelOfChapter() + savedCursors[lastKey];
                GameState.selectedLevel = levelBase;
                GameState.creditsEnded = false;
                break;

            case 46:
                GameState.sceneId = 84;
                GameState.creditsEnded = false;
                break;

            case 71:
                showDialog(GameState.softKeysBack, texts[47], texts[72]);
                break;

            case 72:
                showUpgrade(texts[48]);
                break;

            case 73:
                showDialog(GameState.softKeysBack, texts[49], texts[73]);
                break;

            case 75:
                showDialog(GameState.softKeysBack, titles[9],
                    GameUtil.replaceDelimiter(texts[75], "%1", GameState.gameVersion));
                break;

            case 76:
                showDialog(GameState.softKeysBack, titles[12],
                    GameState.operatorPrompt + "\n\n" + GameState.operatorUrl);
                break;

            case 85:
                showDialog(GameState.softKeysBack, texts[31],
                    texts[165 + GameState.selectedLevel] + "\n\n" + texts[49].toUpperCase() + "\n\n" + texts[73]);
                break;

            case 101:
            case 102:
                // 102 copies the first toggle of the current menu into soundSetting; 101 copies
                // the second into musicSetting and resets requestedSound.
                if (result == 102) {
                    GameState.soundSetting = levelBounds[lastKey][0];
                } else {
                    GameState.musicSetting = levelBounds[lastKey][1];
                    GameState.requestedSound = 0;
                }

                // Mirrors both values into rows 1, 13 and 11, so every options menu shows the same
                // settings the next time it loads.
                levelBounds[1][0] = GameState.soundSetting;
                levelBounds[1][1] = GameState.musicSetting;
                levelBounds[13][0] = GameState.soundSetting;
                levelBounds[13][1] = GameState.musicSetting;
                levelBounds[11][0] = GameState.soundSetting;
                levelBounds[11][1] = GameState.musicSetting;
                // Returning result to lastKey keeps them equal after the assignment below, so the
                // current menu is not reloaded.
                result = lastKey;
                break;

            default:
                // Any other result is a state number used to index every table, so it must lie in
                // 0 to 18.
                if (pendingSave) {
                    gameCanvas.saveGame();
                }

                pendingSave = false;
                levelBase = firstLevelOfChapter();

                int restoreValue = savedCursors[result];

                // States 14 to 17 always open with the cursor on item 1, whatever cursor was
                // saved.
                if (result == 14 || result == 15 ||
                    result == 16 || result == 17) {
                    restoreValue = 1;
                }

                load(stateKinds[result], titles[result], menuItems[result], menuCodes[result],
                     subMenuItems[result], levelBounds[result], null, menuStyles[result], restoreValue, null);
                break;
            }

            // Recording result stops update from handling it again; dialog codes such as 12, 16
            // and 17 also land here, which is what scroll's lastKey checks rely on.
            lastKey = result;
        }

        // The level image is kept only while a level-list state, 4 to 8, is being handled.
        if (result < 4 || result > 8) {
            super.clearLevelImage();
        }
    }

    public final void update() {
        super.update();

        // handleResult runs only when result has changed since it was last handled.
        if (lastKey != result) {
            handleResult();
        }
    }

    public final void scroll(int key) {
        // Ignores keys until the first reset sets active, and after the base menu reports
        // finished.
        if (!active || finished) {
            return;
        }

        // Branches are tested in order against the state last handled; the generic 101 and
        // fallthrough branches run only when no state-specific branch matched, so state 14 with
        // other keys falls through to them.
        if (lastKey == 13 && key == 8) {
            GameState.sceneId = 84;
            lastKey = -100;
        } else if (lastKey == 15) {
            // In state 15, key 100 is passed on as key 8, while 101 or 5 sets exiting and opens
            // state 12.
            if (key == 100) {
                super.scroll(8);
            } else if (key == 101 || key == 5) {
                exiting = true;
                result = 12;
            }
        } else if (lastKey == 12) {
            if (exiting) {
                // While exiting, both choices move to scene 21; only 100 or 5 also requests the
                // site.
                if (key == 100 || key == 5) {
                    GameState.openSiteRequested = true;
                    GameState.sceneId = 21;
                } else if (key == 101) {
                    GameState.sceneId = 21;
                }
            } else if (key == 59 || key == 5) {
                // Otherwise, confirming in state 12 requests the site, stops the theme and returns
                // to state 2 with an empty stack.
                GameState.openSiteRequested = true;
                GameState.playTheme = false;
                stackTop = 0;
                result = 2;
            } else if (key == 8) {
                super.scroll(8);
            }
        } else if (lastKey == 16) {
            if (key == 53) {
                // Confirming in state 16 clears every save record, resets progress through
                // initData, writes the save, zeroes all cursors, then passes key 8 twice.
                for (int i = 0, len = GameState.saveRecords.length; i < len; i++) {
                    GameState.saveRecords[i] = null;
                }

                initData();
                gameCanvas.saveGame();

                for (int i = 0, len = savedCursors.length; i < len; i++) {
                    savedCursors[i] = 0;
                }

                super.scroll(8);
                super.scroll(8);
            } else if (key == 54) {
                super.scroll(8);
            }
        } else if (lastKey == 17 || lastKey == 18) {
            if (key == 53) {
                // Confirming in state 17 or 18 sets 111, which handleQuitToMenu acts on during the
                // next update.
                result = 111;
            } else if (key == 54) {
                super.scroll(8);
            }
        } else if (lastKey == 14 && (key == 6 || key == 5)) {
            // Item 0 of state 14 drops one stack entry, returns to scene 84, unpauses and clears
            // the record of the current game mode.
            if (selected == 0) {
                stackTop--;
                GameState.sceneId = 84;
                GameState.levelPaused = false;
                GameState.saveRecords[GameState.gameMode] = null;
            } else {
                super.scroll(8);
            }
        } else if (key == 101) {
            // Pushes the current state so it can be returned to, then opens state 15.
            pushKey(lastKey);
            result = 15;
        } else {
            if (key == 100) {
                // Key 100 reaches the base menu as key 6.
                key = 6;
            }

            super.scroll(key);
        }

        // Runs after every handled key, including the state-specific branches above.
        rememberCursor();
    }

    public final void draw(Graphics g) {
        // Black while no state has been handled (-100) or lastKey is -5; blue otherwise.
        g.setColor(lastKey == -100 || lastKey == -5 ? 0 : 0x3D82BD);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        super.draw(g);
    }

    private void handleQuitToMenu() {
        // Code 111 returns to the main menu: reloads the background if needed, unpauses, restarts
        // the theme, empties the stack, unloads the world and opens state 2.
        if (result == 111) {
            if (GameState.backgroundImage == null) {
                 GameState.backgroundImage = GameUtil.loadBackground();
            }

            GameState.levelPaused = false;
            GameState.playTheme = true;
            GameState.requestedSound = 0;
            stackTop = 0;
            Storage.world.unloadAll();
            result = 2;
        }
    }

    private void rememberCursor() {
        // Saves only once the current result has been handled and lastKey indexes the table, so a
        // pending state change is skipped.
        if (lastKey == result && lastKey >= 0 && lastKey < savedCursors.length) {
            if (screenState == 2 && selected >= 100) {
                // In screen state 2 with selected at or above 100, stores mode times 20 instead;
                // mode 2 stores 40.
                savedCursors[lastKey] = mode * 4 * 5;
            } else {
                savedCursors[lastKey] = selected;
            }
        }
    }

    public final void refreshLevelInfo() {
        GameState.saveRecords[1] = encodeProgress();
    }

    private static byte[] encodeProgress() {
        byte[] data = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            // Record layout: 2 bytes, then 20 entries of 16 bytes each (int, four bytes, long),
            // 322 bytes in all. writeByte keeps only the low 8 bits and readByte sign-extends, so
            // byte fields read back unchanged only within 0 to 127.
            out.writeByte(GameState.selectedLevel);
            out.writeByte(GameState.unlockedLevel);

            int maxLevels = 20;
            for (int i = 0; i < maxLevels; i++) {
                out.writeInt(GameState.bestScores[i]);
                out.writeByte(GameState.bestParts[i][0]);
                out.writeByte(GameState.bestParts[i][1]);
                out.writeByte(GameState.bestCheese[i][0]);
                out.writeByte(GameState.bestCheese[i][1]);
                out.writeLong(GameState.bestTimes[i]);
            }

            out.flush();
            data = baos.toByteArray();
            out.close();
        } catch (Exception e) {
        }

        // Returns null if any write throws, and refreshLevelInfo then stores null in record 1.
        return data;
    }

    private static boolean restoreSaveData() {
        byte[] data = GameState.saveRecords[1];

        if (data == null) {
            // With no record, progress keeps the values from initData; the cheat flag only raises
            // unlockedLevel to 20.
            if (GameState.cheatEnabled) {
                GameState.unlockedLevel = 20;
            }
            return false;
        }

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bais);

            // Fields are read in exactly the order encodeProgress writes them, so a change to one
            // must be made in both. A record shorter than 322 bytes throws, returning false with
            // the fields read so far already overwritten.
            GameState.selectedLevel = in.readByte();
            GameState.unlockedLevel = in.readByte();

            for (int i = 0; i < 20; i++) {
                GameState.bestScores[i] = in.readInt();
                GameState.bestParts[i][0] = in.readByte();
                GameState.bestParts[i][1] = in.readByte();
                GameState.bestCheese[i][0] = in.readByte();
                GameState.bestCheese[i][1] = in.readByte();
                GameState.bestTimes[i] = in.readLong();
            }

            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void initData() {
        GameState.selectedLevel = 0;
        GameState.unlockedLevel = 0;
        // Fresh arrays of 20 entries match the fixed 20-entry loops in encodeProgress and
        // restoreSaveData.
        GameState.bestScores = new int[20];
        GameState.bestParts = new int[20][2];
        GameState.bestCheese = new int[20][2];
        GameState.bestTimes = new long[20];

        // Convert menu items to uppercase, except for the level lists (states 4 to 8)
        for (int i = 0; i < menuItems.length; i++) {
            // Skips the level-list states 4 to 8.
            if (i < 4 || i > 8) {
                for (int j = 0; j < menuItems[i].length; j++) {
                    menuItems[i][j] = menuItems[i][j].toUpperCase();
                }
            }
        }

        // Convert sub-menu items to uppercase
        for (int i = 0; i < subMenuItems.length; i++) {
            // optionLabels is the same array in rows 1, 11 and 13, so it is uppercased six times;
            // toUpperCase gives the same result when repeated, including when scroll calls
            // initData again.
            for (int j = 0; j < subMenuItems[i].length; j++) {
                for (int k = 0; k < subMenuItems[i][j].length; k++) {
                    subMenuItems[i][j][k] = subMenuItems[i][j][k].toUpperCase();
                }
            }
        }
    }

    private int firstLevelOfChapter() {
        // Chapter sizes come from the level lists: 5, 6, 4, 5 and 5.
        int[] itemCounts = new int[] {
            menuItems[4].length,
            menuItems[5].length,
            menuItems[6].length,
            menuItems[7].length,
            menuItems[8].length
        };

        int offset = 0;
        // Sums the sizes of the chapters before the one under the chapter cursor; cursor 2 gives 5
        // + 6 = 11.
        int chapter = savedCursors[3];

        for (int i = 0; i < chapter; i++) {
            offset += itemCounts[i];
        }

        return offset;
    }

    private int chapterOf(int level) {
        int chapter = 0;
        int offset = 0;

        int[] levelCounts = new int[] {
            menuItems[4].length,
            menuItems[5].length,
            menuItems[6].length,
            menuItems[7].length,
            menuItems[8].length
        };

        // Cumulative ends are 5, 11, 15, 20 and 25; returns the first chapter whose end exceeds
        // level. Level 11 gives 2, since 11 is not above 11 but 15 is, and any level of 25 or more
        // gives 5.
        for (int i = 0; i < levelCounts.length; i++) {
            offset += levelCounts[i];

            if (offset > level) {
                break;
            }

            chapter++;
        }

        return chapter;
    }
}
