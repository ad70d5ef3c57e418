/*
 * Drives the game from startup onward. While loading, update runs one load step per call over nine
 * calls as paint shows a progress bar. After that it swaps screens whenever GameState.sceneId
 * changes and updates the current screen on every call. paint and the key handlers go to that
 * screen or to the loading and pause displays. The class also writes and reads the save stream and
 * maps device key codes to the game's own codes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Storage {

    protected GameMIDlet midlet;


    protected GameView canvas;


    private MainMenuScreen menu;


    /**
     * Static and public. It is built at load step 3 from the menu made at step 2.
     */
    public static GameWorld world;


    private SplashScreen titleScreen;


    private GameEntity currentScreen;


    /**
     * Static, so unpause can clear it without an instance.
     */
    public static boolean paused;


    private String[] strings;


    protected boolean loading;


    public int saveValue;
    /**
     * Counts update calls while loading. paint draws loadStep out of loadTotal as the progress
     * bar.
     */
    private int loadStep = 0;
    private int loadTotal = 8;

    private boolean overlayActive;

    /**
     * Fallback labels, used until load step 1 replaces them from the string table.
     */
    private String resumeLabel = "Resume";
    private String pausedLabel = "Paused";


    public Storage( GameView c, GameMIDlet m, int cw, int h ) {
        canvas = c;
        midlet = m;

        // Both scene ids start equal at -3, so no transition runs until loading ends and sets
        // sceneId to 0.
        GameState.currentSceneId = -3;
        GameState.sceneId = -3;

        GameState.screenWidth = cw;
        GameState.screenHeight = h;

        // The play area leaves out the control bar height.
        GameState.viewHeight = h - GameState.controlBarHeight;
        GameState.viewWidth = cw;

        GameState.centerX = cw / 2;
        GameState.centerY = h / 2;

        Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

        saveValue = 0;
    }


    public final void pause() {
        ControlBar.setLabels( "", (byte) 0, resumeLabel, (byte) 16 );

        paused = true;

        // The player is stopped only when the world is the active screen.
        if ( world != null && currentScreen == world ) {
            world.stopPlayer();
        }
    }


    public static void unpause() {
        paused = false;
    }


    public static boolean canContinue() {
        return true;
    }

    public final void quit() {
        canvas.loadGame();
        // enterTitle sets loading again. Because loadStep is not reset, the next update goes
        // straight to the default branch and returns to the title scene.
        enterTitle();
    }


    private void initTextStyles() {
        // lang.dat must hold at least 221 lines, since index 220 is read below.
        GameState.stringTable = GameUtil.loadTextLines( "lang.dat" );
        strings = GameState.stringTable;

        String str = "";

        // Each style takes a string and a byte code twice. str is the empty label used where a
        // side has none.
        GameState.softKeysSelectBack = new MenuStyle( strings[16], (byte) 6, strings[18], (byte) 8 );
        GameState.softKeysSelectExit = new MenuStyle( strings[16], (byte) 6, strings[5], (byte) 9 );
        GameState.softKeysBack = new MenuStyle( str, (byte) 0, strings[18], (byte) 8 );
        GameState.softKeysChangeExit = new MenuStyle( strings[20], (byte) 11, strings[5], (byte) 9 );
        new MenuStyle( strings[19], (byte) 13, strings[18], (byte) 8 );
        new MenuStyle( strings[27], (byte) 15, strings[26], (byte) 30 );
        GameState.softKeysChangeBack = new MenuStyle( strings[20], (byte) 11, strings[18], (byte) 8 );
        new MenuStyle( str, (byte) 0, strings[27], (byte) 15 );
        GameState.softKeysNone = new MenuStyle( str, (byte) 0, str, (byte) 0 );
        new MenuStyle( strings[16], (byte) 6, strings[22], (byte) 10 );
        GameState.softKeysSelect = new MenuStyle( strings[16], (byte) 6, str, (byte) 0 );
        new MenuStyle( strings[21], (byte) 12, strings[22], (byte) 10 );
        GameState.softKeysContinue = new MenuStyle( strings[21], (byte) 12, str, (byte) 0 );
        GameState.softKeysMenu = new MenuStyle( str, (byte) 0, strings[22], (byte) 10 );
        GameState.softKeysRemoveMenu = new MenuStyle( strings[17], (byte) 58, strings[22], (byte) 10 );
        GameState.softKeysSkipMenu = new MenuStyle( strings[220], (byte) 62, strings[22], (byte) 10 );
        GameState.softKeysPlayBack = new MenuStyle( strings[1], (byte) 59, strings[18], (byte) 8 );
        new MenuStyle( strings[19], (byte) 60, strings[22], (byte) 10 );
        new MenuStyle( str, (byte) 0, strings[6], (byte) 31 );
        GameState.softKeysYesNo = new MenuStyle( strings[14], (byte) 53, strings[15], (byte) 54 );
        GameState.softKeysGetOffMenu = new MenuStyle( strings[23], (byte) 54, strings[22], (byte) 10 );
        GameState.softKeysUnlabelled = new MenuStyle( "", (byte) 100, "", (byte) 101 );
    }


    private void enterTitle() {
        ControlBar.setLabels( GameState.playerName, (byte) 0, GameState.playerName, (byte) 0 );
        // The control bar is hidden while loading runs.
        ControlBar.setVisible( false );

        loading = true;
    }


    public final void newSaveData() {
        // A fresh game gets a random save value and two empty record slots.
        saveValue = GameUtil.randomInt( 99 );

        GameState.saveRecords = new byte[2][];
    }


    public final void readSave( DataInputStream d ) throws Exception {
        // Reads the layout that writeSave produces. Both marker ints are read and not checked.
        saveValue = d.readInt();

        d.readInt();

        int recordCount = d.readInt();

        // A count of zero leaves the current records as they are.
        if ( recordCount > 0 ) {
            GameState.saveRecords = new byte[2][];

            for ( int i = 0; i < recordCount; ++i ) {
                int len = d.readInt();

                // A length of zero marks an empty slot, which stays null.
                if ( len > 0 ) {
                    GameState.saveRecords[i] = new byte[len];
                    d.read( GameState.saveRecords[i], 0, len );
                }
            }
        }

        d.readInt();
    }


    public final void writeSave( DataOutputStream d ) throws Exception {
        // The layout is the save value, marker 69, the record count, then a length and its bytes
        // for each record, and finally marker 70.
        d.writeInt( saveValue );

        // Start marker.
        d.writeInt( 69 );

        if ( GameState.saveRecords != null ) {
            d.writeInt( GameState.saveRecords.length );

            for ( int i = 0; i < GameState.saveRecords.length; ++i ) {
                int len = 0;

                if ( GameState.saveRecords[i] == null ) {
                    // Write zero so that we know at resume time
                    // that it's an empty record.
                    d.writeInt( len );
                }
                else {
                    // Write length then data.
                    len = GameState.saveRecords[i].length;
                    d.writeInt( len );
                    d.write( GameState.saveRecords[i], 0, GameState.saveRecords[i].length );
                }

                GameUtil.logMessage( "Wrote save slot " + i + ": " + len + " bytes." );
            }
        }
        else {
            // With no records a count of 0 is written, so readSave keeps whatever records it
            // already has.
            d.writeInt( 0 );
        }

        // End marker.
        d.writeInt( 70 );
    }


    public final void update() {
        if ( loading ) {
            // Cases run by value, one per call: 1 loads strings and pause labels, 2 builds the
            // menu, 3 the world, and 7 the title screen. 0 and 4 to 6 only move the bar on.
            switch ( loadStep ) {
                case 0:
                    break;

                case 1:
                    initTextStyles();
                    pausedLabel = strings[36];
                    resumeLabel = strings[25];
                    break;

                case 7:
                    titleScreen = new SplashScreen();
                    break;

                case 2:
                    menu = new MainMenuScreen( canvas );
                    break;

                case 3:
                    world = new GameWorld( canvas, menu );
                    break;

                case 4:
                    break;

                case 5:
                    break;

                case 6:
                    break;

                // Reached at step 8, ending loading on the title screen. sceneId becomes 0 while
                // currentSceneId is still -3, so the next call runs the title transition and its
                // reset.
                default:
                    loading = false;
                    GameState.sceneId = 0;
                    currentScreen = titleScreen;

                    GameState.playTheme = false;

                    break;
            }

            ++loadStep;
        }
        else {
            // We're loaded and ready to go.

            if ( GameState.currentSceneId != GameState.sceneId ) {
                // We have transitioned.

                switch ( GameState.sceneId ) {
                    case 0:
                        currentScreen = titleScreen;

                        GameState.playTheme = false;

                        break;

                    case 1:
                        currentScreen = menu;

                        // The theme and sound request 0 start only when no level is paused.
                        if ( !GameState.levelPaused ) {
                            GameState.playTheme = true;
                            GameState.requestedSound = 0;
                        }

                        break;

                    case 84:
                        currentScreen = world;
                        GameState.playTheme = false;
                        break;

                    case 21: // Signals application quit.
                        break;

                    // Any scene id not listed falls back to the menu.
                    default:
                        currentScreen = menu;
                        break;
                }

                // Quit stops the canvas instead of resetting a screen.
                if ( GameState.sceneId == 21 ) {
                    // Quit the application.
                    GameState.playTheme = false;
                    canvas.stop();
                }
                else {
                    currentScreen.reset();
                }

                // Storing the id makes this block run only once per change.
                GameState.currentSceneId = GameState.sceneId;
            }

            // Runs on every call after loading, including the call that made the transition.
            currentScreen.update();
        }

        if ( GameState.openSiteRequested ) {
            // The flag is cleared before the attempt, so a failing request is not retried each
            // frame, and its exception is ignored.
            GameState.openSiteRequested = false;

            try {
                // The request is made only when GameState.ready is set. Operator mode 1 then exits
                // the game.
                if ( GameState.ready ) {
                    // Open the publisher's site, then exit if required.
                    midlet.platformRequest( "http://www.publisher.example" );

                    if ( GameState.operatorMode == 1 ) {
                        midlet.exitGame();
                    }
                }
            }
            catch ( Exception e ) {
            }
        }
    }

    public final void paint( Graphics j ) {
        // Overlay mode draws a dark blue backdrop, then either the paused text or the current
        // screen.
        if ( overlayActive ) {
            j.setColor( 0x10205A );
            j.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );

            j.setColor( 0x00FFFFFF );

            if ( paused ) {
                j.drawString( "Paused", GameState.screenWidth / 2, GameState.viewHeight / 2, Graphics.TOP | Graphics.HCENTER );
                return;
            }

            currentScreen.draw( j );

            return;
        }

        if ( loading ) {
            // While loading, sizes are taken from the canvas itself.
            int eh = ( (Displayable)canvas ).getHeight();
            int ew = ( (Displayable)canvas ).getWidth();

            j.setColor( 0x00 );
            j.fillRect( 0, 0, ew, eh );

            if ( paused ) {
                paintPaused( j );
                return;
            }

            // String 35 appears only once the table has loaded at step 1.
            if ( GameState.stringTable != null ) {
                j.setColor( 0x00FFFFFF );
                j.setColor( 0x00FFFFFF );
                j.drawString( GameState.stringTable[35], GameState.centerX, GameState.centerY, Graphics.TOP | Graphics.HCENTER );
            }

            // Loading progress bar.
            int w = ew / 2;
            // For a 176 by 208 canvas the bar is 88 by 10 at x 44, and at step 4 it fills 88*4/8-2
            // = 42 pixels.
            int h = eh / 20;
            int x = w / 2;
            int y = eh - h * 2 - GameState.controlBarHeight;

            j.setColor( 0x00FFFFFF );
            j.drawRect( x, y, w, h );
            // The clip keeps the fill inside the outline. It is restored to the whole canvas
            // afterwards.
            j.setClip( x + 1, y + 1, w - 1, h - 1 );
            j.fillRect( x + 1, y + 1, w * loadStep / loadTotal - 2, h - 1 );

            j.setClip( 0, 0, ew, eh );
            return;
        }

        if ( paused ) {
            paintPaused( j );
            return;
        }

        currentScreen.draw( j );
    }


    private void paintPaused( Graphics j ) {
        // The dark fill is covered at once by the blue one, and then by the background image if
        // one is loaded.
        j.setColor( 0x000033 );
        j.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );

        j.setColor( 0x3D82BD );
        j.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );

        if ( GameState.backgroundImage != null ) {
            GameUtil.drawFullImage( j, GameState.backgroundImage );
        }

        j.setColor( 0x00FFFFFF );

        j.drawString( pausedLabel, GameState.centerX, GameState.centerY, Graphics.TOP | Graphics.HCENTER );
    }


    public static int mapKeyCode( int keyCode, int gameAction ) {
        // Number, star and pound keys have their own codes;
        // any other key falls back to its game action.
        switch ( keyCode ) {
            // Keys 2, 4, 5, 6 and 8 give the same codes that mapDirection returns for up, left,
            // fire, right and down, so the keypad and the direction keys act alike.
            case Canvas.KEY_NUM0:
                return 27;

            case Canvas.KEY_NUM1:
                return 18;

            case Canvas.KEY_NUM2:
                return 3;

            case Canvas.KEY_NUM3:
                return 20;

            case Canvas.KEY_NUM4:
                return 1;

            case Canvas.KEY_NUM5:
                return 5;

            case Canvas.KEY_NUM6:
                return 2;

            case Canvas.KEY_NUM7:
                return 24;

            case Canvas.KEY_NUM8:
                return 4;

            case Canvas.KEY_NUM9:
                return 26;

            case Canvas.KEY_STAR:
                return 28;

            case Canvas.KEY_POUND:
                return 29;

            default:
                break;
        }

        return mapDirection( gameAction );
    }


    public static int mapDirection( int gameAction ) {
        int d;

        switch ( gameAction ) {
            case Canvas.RIGHT:
                d = 0x0002;
                break;

            case Canvas.LEFT:
                d = 0x0001;
                break;

            case Canvas.DOWN:
                d = 0x0004;
                break;

            case Canvas.UP:
                d = 0x0003;
                break;

            case Canvas.FIRE:
                d = 0x0005;
                break;

            default:
                // Any other game action, including none, maps to 7.
                d = 0x0007;
                break;
        }

        return d;
    }


    public final void keyPressed( int keyCode ) {
        // Keys are dropped while loading, since currentScreen is only set when loading ends.
        if ( loading ) {
            return;
        }

        currentScreen.scroll( keyCode );
    }

    public final void keyReleased( int keyCode ) {
        if ( loading ) {
            return;
        }

        // The release reaches the screen without the key code.
        currentScreen.release();
    }
}
