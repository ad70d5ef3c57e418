/*
 * Runs the game's screen flow as a state machine: update() advances the current state once per
 * frame, draw(Graphics) paints it, and scroll(int) passes key codes to it. A level goes from level
 * select through a step-by-step load to a ready screen, then play, score summaries, and finally
 * the next level, the credits or game over. A state change asked for during a frame is held in
 * nextState and takes effect at the start of the next update, where the soft-key labels for the
 * new state are also set. Play time is measured per frame and frozen while an intro, the gadget
 * selector or a message is open. Progress records are written to GameState when a level ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Publishes its live object in the static instance, which saveProgress reads for the play time.
 */
public final class GameWorld implements GameEntity {
    /**
     * State codes only need to be distinct, because each switch in this class matches them one by
     * one.
     */
    static final int STATE_MENU = 1;
    static final int STATE_READY = 4;
    static final int STATE_PLAYING = 5;
    static final int STATE_LOADING = 3;
    static final int STATE_LEVEL_SELECT = 2;
    
    /**
     * Maps a slot to a level id. selectedSlot indexes this table, menu navigation wraps over its
     * 15 entries, and drawQuote adds the id to string-table base offsets.
     */
    final static int[] LEVELS = {
        0,  1,  2,  3,  4,  5,  6,  7,  8,
        9, 10, 11, 12, 13, 14
    };
    
    // Layout table, not referenced anywhere
    final static int[][] SELECTOR_POSITIONS = {
            {4, 10, 5, 20, 20}, // 0
            {0, 31, 5, 20, 20}, // 1
            {5, 53, 5, 20, 20}, // 2
            {2, 10, 27, 20, 20}, // 3
            {6, 31, 27, 20, 20}, // 4
            {3, 53, 27, 20, 20}, // 5            
        };
    
    final static int STATE_WIN_SUMMARY = 6;
    final static int STATE_WIN_SUMMARY_QUOTE = 7;
    final static int STATE_MESSAGE_SUMMARY = 8;
    final static int STATE_MESSAGE_SUMMARY_QUOTE = 9;
    
    final static int STATE_GAME_OVER = 10;
    final static int STATE_CREDITS = 11;
    
    final static int STATE_SETUP = 0;
    
    /**
     * Index of the next loading step for runStep. Only restartSteps sets it back to zero, when
     * play starts from the ready screen.
     */
    private int step = 0;
    /**
     * Loading ends once step passes this value, so the default branch in runStep is first reached
     * at step 11.
     */
    private int maxSteps = 10;
    
    static GameWorld instance;    
   
    PlayerWallace player;
    Landscape landscape;
    GadgetSelector gadgetSelector;
    Messages messages;
    ParticleSystem particles;
    Hud hud;
    
    Image congratsImage;    
    
    /**
     * Counts only frames with no message shown. frameTick counts every frame and drives the
     * blinking text.
     */
    int tickCount;
    int frameTick;
    /**
     * update and draw act on state. nextState holds a requested change until applyState copies it
     * at the start of the next update.
     */
    int state;
    int nextState; // state to switch to on the next update

    long lastTime = -1; // last time when we calculated timeDelta
    long timeDelta; // milliseconds since last update
    long playTimeMillis; // total play time of a level
    /**
     * Wall-clock time until which the message summary stays up. finishLevel sets it to two seconds
     * after the win.
     */
    long deadline;
    /**
     * Set at the start of loading so the level title is offered once when play begins.
     */
    boolean pendingMessage;
    
    /**
     * Slot in LEVELS that is currently chosen or being played.
     */
    int selectedSlot;
    
    /**
     * Set during loading so that a sound is requested once, on the first play frame with the
     * gadget selector closed.
     */
    boolean startPending;
    
    
    /**
     * True from loading step 0 until unloadAll runs, so each loaded level is unloaded at most
     * once.
     */
    boolean resourcesLoaded;
    private GameView gameView;
    private MainMenuScreen menuScreen;
    
    /**
     * Builds every game part and loads the gadget selector's images up front. lastTime is set
     * last, so the first frame's delta covers only the time since construction.
     */
    public GameWorld(GameView gameView, MainMenuScreen menuScreen) {
        this.gameView = gameView;
        this.menuScreen = menuScreen;
        
        // Created before the other parts; this class does not keep the object.
        new GameUtil();
        
        // Set before the parts are built, and read later by saveProgress.
        instance = this;
        
        player = new PlayerWallace();
        landscape = new Landscape();
        gadgetSelector = new GadgetSelector();
        gadgetSelector.loadImages();
        messages = new Messages();
        particles = new ParticleSystem();
        hud = new Hud();
        
        lastTime = System.currentTimeMillis();
    }
       

    /**
     * Prepares the world for entry. With a paused level it keeps the current state and only clears
     * the soft keys. Otherwise it takes the chosen level from GameState and switches to level
     * select at once, without waiting for an update.
     */
    public final void reset() {
        ControlBar.setLabelsFrom(GameState.softKeysNone);
        
        if (GameState.levelPaused) return;
        
        selectedSlot = GameState.selectedLevel;
        setState(STATE_LEVEL_SELECT, true);
    }

    

    /**
     * Sets timeDelta for this frame and adds it to the play time. The delta is zero while an
     * intro, the gadget selector, a message or game over (lives below zero) is active, so that
     * time is never counted. lastTime moves on every frame either way, so a pause is not charged
     * when play resumes.
     */
    private void updateTimeDelta()
    {
        long now = System.currentTimeMillis();
        if (    Landscape.instance.introActive ||
                GadgetSelector.instance.active ||
                Messages.instance.visible ||
                Hud.instance.lives < 0
            ) {
            timeDelta = 0;
            
        } else {
            timeDelta = now - lastTime;
            // A clock that runs backwards gives zero. A gap over 500 ms is capped, so a 3000 ms
            // stall adds only 500.
            if (timeDelta < 0) {
                timeDelta = 0;
            } else if (timeDelta > 500) {
                timeDelta = 500;
                if (PlayerWallace.instance != null) {
                    // long gap: stop the walking animation
                    PlayerWallace.instance.stopWalking();
                }
            }
            playTimeMillis += timeDelta;
        }
        lastTime = now; 
    }
    /**
     * Runs one frame: time and counters first, then any requested state change, then the work of
     * the state now current. Because a change waits for the next call, LEVEL_SELECT lasts exactly
     * one update before LOADING takes over.
     */
    public final void update() {
        updateTimeDelta();
        if (!messages.visible) tickCount++;
        frameTick++;
        
        applyState();
        
        switch (state) {
            
            case STATE_SETUP:
                
                break;
                
            case STATE_MENU:
                
                break;
                
            case STATE_LEVEL_SELECT:
                changeState(STATE_LOADING);
                break;
                
            // Runs one loading step per frame, so the load is spread over about a dozen frames
            // instead of blocking one.
            case STATE_LOADING:
                runStep();
                break;
                
            case STATE_PLAYING:
                updatePlaying();
                break;
            // After a win, WIN_SUMMARY becomes WIN_SUMMARY_QUOTE one update later. The single
            // update in that state saves, unloads and moves on to MESSAGE_SUMMARY.
            case STATE_WIN_SUMMARY:
                changeState(STATE_WIN_SUMMARY_QUOTE);
                break;
            case STATE_WIN_SUMMARY_QUOTE:
                endSequence();
                break;
                
            case STATE_MESSAGE_SUMMARY:
                // Stays until the deadline set by finishLevel has passed, then moves to the
                // summary that waits for a key.
                if (deadline < System.currentTimeMillis()) 
                    changeState(STATE_MESSAGE_SUMMARY_QUOTE);
                break;
                
            // These states wait for input, which scroll handles.
            case STATE_MESSAGE_SUMMARY_QUOTE:
                break;
                
            case STATE_GAME_OVER:
                break;
                
            case STATE_CREDITS:
                break;                
        }
    }

    public final void stopPlayer() {
        PlayerWallace.instance.stopWalking();
    }
    
    /**
     * Entry point for key codes. Codes 10 and 62 act in every state. All other codes go to the
     * current state, and the states that wait for confirmation react to codes 5 and 12. It checks
     * state, not nextState, so a key pressed right after a change request is still handled by the
     * old state.
     */
    public final void scroll(int direction) {
        if (direction == 10) {
            // Code 10 marks the level paused and sets GameState.sceneId to 1. A later reset then
            // keeps the current state instead of restarting level select.
            GameState.levelPaused = true;
            GameState.sceneId = 1;
            return;
        }
        
        if (direction == 62) {
            Landscape.instance.endIntro();
            return;
        }
        
        switch (state) {

            case STATE_SETUP:
                break;

            case STATE_MENU:
                handleMenuKey(direction);
                break;

            // Keys are ignored while a level is being chosen or loaded.
            case STATE_LEVEL_SELECT:
            case STATE_LOADING:
                break;
            case STATE_READY:
                if (direction == 5 || direction == 12) {
                    restartSteps();
                }
                break;
            case STATE_GAME_OVER:
                if (direction == 5 || direction == 12) {
                    // Clears the pause so that the next reset starts at level select instead of
                    // keeping this state.
                    GameState.levelPaused = false;
                    GameState.sceneId = 1;
                }
                break;

            case STATE_CREDITS:
                if (direction == 5 || direction == 12) {
                    GameState.levelPaused = false;
                    GameState.creditsEnded = true;
                    // Points the saved selection at the last slot, 14.
                    GameState.selectedLevel = LEVELS.length - 1;
                            
                    GameState.sceneId = 1;
                }
                break;
                
            case STATE_PLAYING:
                handlePlayKey(direction);
                break;
                
            case STATE_WIN_SUMMARY:
            case STATE_WIN_SUMMARY_QUOTE:
            case STATE_MESSAGE_SUMMARY:
                break;
            case STATE_MESSAGE_SUMMARY_QUOTE:
                // Only the summary that follows the two-second wait accepts the key to move on.
                if (direction == 5 || direction == 12) {
                    advanceLevel();
                }
                break;
        }
    }
    
    /**
     * Starts play from the ready screen. step goes back to zero so the next load runs every step.
     * Play time counted while the ready screen was up is discarded, and lastTime is refreshed.
     */
    private void restartSteps() {
        step = 0;
        lastTime = System.currentTimeMillis();
        playTimeMillis = 0;
        changeState(STATE_PLAYING);
    }

    /**
     * Paints the current state. Level select and loading both show the level's quote screen, and
     * the four summary states share one score dialog.
     */
    public final void draw(Graphics g) {
        switch (state) {
            
            case STATE_SETUP:
                
                break;
                
            case STATE_MENU:
                drawLevelNumber(g);
                break;
                
            case STATE_LEVEL_SELECT:            
            case STATE_LOADING:
                drawLoadingScreen(g);
                break;
                
            case STATE_READY:
                drawQuote(g);
                break;
                
            case STATE_PLAYING:                
                drawGame(g);
                break;
                
            case STATE_GAME_OVER:
                drawGameOver(g);
                break;
            case STATE_MESSAGE_SUMMARY:
            case STATE_MESSAGE_SUMMARY_QUOTE:
            case STATE_WIN_SUMMARY:
            case STATE_WIN_SUMMARY_QUOTE:
                drawScoreSummary(g);
                break;

            case STATE_CREDITS:
                drawCongrats(g);
                break;
        }
    }
    
    /**
     * Releases level resources in this order: hide the selector, destroy the level, then clear
     * objects, pickups and gadgets. The resourcesLoaded guard makes a second call do nothing.
     */
    public final void unloadAll() {
        if (!resourcesLoaded)  return;
        
        GadgetSelector.instance.hide();
        landscape.destroyLevel();
        ObjectManager.instance.clear();
        PickupManager.instance.unload();
        GadgetManager.instance.releaseGadgets();

        resourcesLoaded = false;
    }
   
    /**
     * Applies a pending change and sets the soft-key labels for the new state. The labels are left
     * alone when the state stays the same.
     */
    private void applyState() {
        if (nextState == state) return;
        
        state = nextState;
        applyMenuStyle();
    }
   
    /**
     * Chooses soft-key labels per state. PLAYING works them out from the play situation instead,
     * and an unknown state leaves the labels as they are.
     */
    private void applyMenuStyle() {
        MenuStyle menu;
        switch (state) {
            case STATE_SETUP:
                menu = GameState.softKeysNone;
                break;
            case STATE_MENU:
                menu = GameState.softKeysSelect;
                break;
                
            case STATE_LEVEL_SELECT:
                menu = GameState.softKeysNone;
                break;
                
            case STATE_LOADING:
                menu = GameState.softKeysNone;
                break;
                
            case STATE_READY:
            case STATE_GAME_OVER:
                menu = GameState.softKeysContinue;
                break;
                
            case STATE_PLAYING: 
                // soft keys depend on the play situation
                updateSoftKeys();
                return;
                
            case STATE_WIN_SUMMARY:
            case STATE_WIN_SUMMARY_QUOTE:
                menu = GameState.softKeysNone;
                break;
                
            case STATE_MESSAGE_SUMMARY:
                menu = GameState.softKeysNone;
                break;
                
            case STATE_MESSAGE_SUMMARY_QUOTE:
                menu = GameState.softKeysContinue;
                break;
                
            case STATE_CREDITS:
                menu = GameState.softKeysContinue;
                break;
            default:
                return;
        }
        
        ControlBar.setLabelsFrom(menu);
    }

    /**
     * Runs one loading step per call and then advances step. Step 0 marks resources as loaded and
     * arms the title message and the start sound. The level itself loads at step 2, before the HUD
     * images, view reset, player, selector, particles and pickups. The call with step 11 asks for
     * READY, which takes effect on the next update, so the default branch runs only once.
     */
    private void runStep() {
        switch (step) {
            case 0:
                resourcesLoaded = true;
                pendingMessage = true;
                startPending = true;
                playTimeMillis = 0;
                break;
                
            case 1:
                hud.reset();
                                
                break;
                
            case 2:
                // Loads the level id for the chosen slot, so selectedSlot must be within LEVELS
                // here.
                landscape.loadLevel(LEVELS[selectedSlot]);
                break;
                
            case 3:
                hud.loadImages();
                
                break;
                
            case 4:
                landscape.resetView();                 
                break;
                
            case 5:
                player.loadImages();
                player.reset();
                break;
                
            case 6:
                gadgetSelector.reset();
                break;
                
            case 7:
                particles.loadImages();                
                particles.reset();
                break;
                
            case 8:
                PickupManager.instance.update();
                break;
                
            case 9:
                Messages.resetFlags();
                break;
                
            case 10:
                // cleanup dialog
                Messages.instance.hide();
                break;
                
            default:
                if (step >= maxSteps) changeState(STATE_READY);
        }
        
        step++;
    }
   
    private void changeState(int newState) {
        setState(newState, false);
    }
    
    /**
     * changeState defers the switch to the next update. With immediate set, state and nextState
     * are set together, so applyState sees no change and applyMenuStyle does not run.
     */
    private void setState(int newState, boolean immediate) {
        if (immediate) {
            this.state = newState;
            nextState = state;
        } else {
            nextState = newState;
        } 
    }
    
    /**
     * Offers the level title once per load. The flag is cleared first, so when Ticker.nextId is
     * above zero the title is skipped, not retried.
     */
    private void showPendingMessage() {
        if (!pendingMessage) return;
        
        pendingMessage = false;
                      
        if (Ticker.nextId > 0) return;
        
        messages.show(Landscape.instance.levelData.levelTitle);
    }

    /**
     * Sets the labels during play. Removal is offered only when
     * GadgetManager.activateNearby(false) returns true and no message, hidden player or game over
     * blocks it. Riding a mount on layer 11, 3 or 9 overrides everything with the get-off labels.
     * Otherwise an active intro shows the skip labels.
     */
    private void updateSoftKeys() {
        boolean canRemove = GadgetManager.instance.activateNearby(false);
        if (messages.visible) canRemove = false;
        if (PlayerWallace.instance.hidden) canRemove = false;
        if (Hud.instance.lives < 0) canRemove = false;

        if (PlayerWallace.instance.mount != null && (PlayerWallace.instance.mount.layer == 11 || PlayerWallace.instance.mount.layer == 3 || PlayerWallace.instance.mount.layer == 9)) {
            ControlBar.setLabelsFrom(GameState.softKeysGetOffMenu);
            return;
        }
        

        if (Landscape.instance.introActive) {
            ControlBar.setLabelsFrom(GameState.softKeysSkipMenu);
            
        } else {
            if (canRemove) {
                ControlBar.setLabelsFrom(GameState.softKeysRemoveMenu);
            } else {
                ControlBar.setLabelsFrom(GameState.softKeysMenu);
            }
        }
         
    }
    
    /**
     * The order matters. Soft keys and the title message come first, then the gadget selector,
     * which freezes the rest of the frame while it is open. The start sound is requested on the
     * first frame with the selector closed. An open message stops the player, landscape and
     * particles from updating.
     */
    private void updatePlaying() {
        updateSoftKeys();

        showPendingMessage();

        gadgetSelector.update();
        if (gadgetSelector.active) {
            return;
        }

        if (startPending) {
            startPending = false;
            GameState.requestedSound = 9;
        }

        if (messages.visible) return;
        
        player.update();
        landscape.update();
        particles.updateParticles();
    }

  
    /**
     * Shows the string-table label followed by the 1-based slot, so slot 0 shows 1.
     */
    private void drawLevelNumber(Graphics g) {
        GameUtil.instance.drawTextScreen(g,
                GameState.stringTable[231] + " " + (selectedSlot + 1));
    }
    
    private void drawLoadingScreen(Graphics g) {
        drawQuote(g);
    }
    
    /**
     * Draws a full-screen dialog: black background, a frame or book box, a title half a line below
     * the box top, wrapped body text with an optional image, and a footer half a line above the
     * box bottom. Screens 132 pixels wide or less always use the whole view. Otherwise a frame is
     * 4/5 of the shorter view side wide and 4/5 of the landscape draw height tall, and a
     * horizontal dialog is a square of 3/4 the shorter side. For example, a 176 by 180 view gives
     * a 140-wide frame at x 18, or a 132 square at x 22.
     */
    private static void drawDialog(Graphics g, Image bmp, String title, String message, String footer, boolean horizontal) {
        // draw whole screen black
        GameUtil.setClipScreen(g);
        g.setColor(0x000000);
        // Covers the control bar area as well as the view.
        g.fillRect(0, 0, GameState.viewWidth, GameState.viewHeight + GameState.controlBarHeight);
        
        final int BORDER_COLOR = 0xFFFFFF;
        g.setColor(BORDER_COLOR);
        
        int topX = 0;
        
        int topWidth;
        
        int topY;
        int topHeight;
        
        if (GameState.screenWidth <= 132) {
            topWidth = GameState.viewWidth;
            topY = 0;
            topHeight = GameState.viewHeight;
            
            
        } else {
           topWidth = Math.min(GameState.viewWidth, GameState.viewHeight) * 4 / 5;
           topHeight = Landscape.instance.drawHeight * 4 / 5;
           topY = (Landscape.instance.drawHeight - topHeight) / 2;
        }
        
        if (horizontal) {
            int wh = Math.min(GameState.viewWidth, GameState.viewHeight) * 3 / 4;
            topWidth = wh;
            topHeight = wh;
            topY = (Landscape.instance.drawHeight - topHeight) / 2;
            
            if (GameState.screenWidth <= 132) {
                topWidth = GameState.viewWidth;
                topY = 0;
                topHeight = GameState.viewHeight;
            }
        }
        
        topX = (GameState.viewWidth - topWidth) / 2;
        
        if (horizontal) GadgetSelector.instance.drawBook(g, topX, topY, topWidth, topHeight);
        else GadgetSelector.instance.drawFrame(g, topX, topY, topWidth, topHeight);
        
        BitmapFont font = GameState.font;
        
        int SIZE_TITLE_TOP = font.lineHeight / 2;
        int SIZE_BY_BOTTOM = font.lineHeight / 2;
        
        
        int titleTopY = topY + SIZE_TITLE_TOP;
        int byBotY = topY + topHeight - SIZE_BY_BOTTOM;
        
        // draw title
            
        font.drawString(g, 
                title,
                GameState.centerX,            
                titleTopY,
                Graphics.HCENTER | Graphics.TOP);
        
        // Lines are wrapped to 9/10 of the box width.
        String[] msgLines = font.wrap(message, topWidth * 9 / 10);
     
        int bodyY = 0;
        
        int totalTextHeight = msgLines.length * font.lineHeight;
        int bodyHeight = 0;
        // Without an image, the text block is centred on the screen's centre line.
        if (bmp == null) {
            bodyY = GameState.centerY - totalTextHeight / 2;
        } else { // bmp != null
            // With an image, the block is the text plus the image plus half a line of gap. If that
            // leaves less than four lines of the box free, the image is dropped. For example, 60
            // pixels of text, an 80-pixel image and a 12-pixel line give 146, which is above 144
            // minus 48, so the block shrinks to 66.
            bodyHeight = totalTextHeight + bmp.getHeight() + font.lineHeight / 2;
            // image does not fit: show the text only
            if (bodyHeight > topHeight - font.lineHeight * 4) {
                bodyHeight -= bmp.getHeight();
                bmp = null;
            }
            
            int vCenter = GameState.centerY;
            int screenY = vCenter - bodyHeight / 2;

            GameUtil.setClipScreen(g);

            if (bmp != null) {
                g.drawImage(bmp,
                    GameState.centerX,
                    screenY,
                    Graphics.HCENTER | Graphics.TOP);

                screenY += bmp.getHeight();
            }
            
            // Text starts half a line below the image, or half a line below the block top when the
            // image was dropped.
            bodyY = screenY + font.lineHeight / 2;
        }
        
        
        font.drawLines(g,
                msgLines,
                GameState.centerX,
                bodyY,
                font.lineHeight,
                Graphics.HCENTER | Graphics.TOP);        
        
        font.drawString(g, 
                footer,
                GameState.centerX,            
                byBotY,
                Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    /**
     * Draws the quote screen for the chosen level, with the title and body taken from string-table
     * entries 102 and 150 plus the level id. On the ready screen the footer blinks: it is blank
     * for the first quarter of every GameState.tick frames, for example 5 of every 20. While
     * loading, the footer shows a fixed entry.
     */
    private void drawQuote(Graphics g) {
        String footer;
        if (state == STATE_READY) {
            // blinking footer
            if ((frameTick % GameState.tick) < (GameState.tick / 4)) {
                footer = "";
            } else {
                footer = GameState.stringTable[230];
            }
        } else {
            footer = GameState.stringTable[35];
        }
        
        String title = "\"" + GameState.stringTable[102 + LEVELS[selectedSlot]] + "\"";
        
        String message = GameState.stringTable[150 + LEVELS[selectedSlot]];
        
        
        drawDialog(g, null, title, message, footer, false);
        
        
    }
    
    /**
     * Lists each score source with the multiplier finishLevel used for it, so the lines match the
     * bonus already added: points x100, cheese x1000, unlocks x500, uses x250. In the final
     * summary state the heading blinks like the ready footer. The footer shows Hud.instance.bonus.
     */
    private void drawScoreSummary(Graphics g) {
        String score = "";
        
        score += GameState.stringTable[241] + ": " + GadgetSelector.instance.earnedPoints + "x" + 100 + "\n";
        score += GameState.stringTable[242] + ": " + Hud.instance.cheeseCount + "x" + 1000 + "\n";
        score += GameState.stringTable[243] + ": " + GadgetSelector.instance.unlockCount + "x" + 500 + "\n";
        score += GameState.stringTable[48] + ": " + GadgetSelector.instance.useCount + "x" + 250 + "\n";
               
            
        String heading;
        
        if (state == STATE_MESSAGE_SUMMARY_QUOTE) {
            if ((frameTick % GameState.tick) < (GameState.tick / 4)) {
                heading = "";
            } else {
                heading = GameState.stringTable[230];
            }
        } else {
            heading = GameState.stringTable[228];
        }

       
        String scoreLine = GameState.stringTable[252] + ": " + Hud.instance.bonus;
        
        
        drawDialog(g, null, heading, score, scoreLine, true);
              
        
        
    }
    
    private static void drawGameOver(Graphics g) {
        GameUtil.instance.drawTextScreen(g,  
                GameState.stringTable[34]);
              
    }
    
    /**
     * The credits dialog needs the image that showCongrats loads; until it is loaded, only a black
     * screen is drawn.
     */
    private void drawCongrats(Graphics g) {

        if (congratsImage == null) {
            GameUtil.instance.fillScreen(g, 0x000000);
            return;
        }

        String title = GameState.stringTable[245];
        String message = GameState.stringTable[244];
        String footer = GameState.stringTable[246];

        drawDialog(g, congratsImage, title, message, footer, false);
        
    }
    
    /**
     * The painting order sets the layering: world, player, particles, selector, HUD, messages, and
     * the game-over text on top when lives drop below zero.
     */
    private void drawGame(Graphics g) {
        landscape.paint(g);
        player.render(g);
        
        particles.drawParticles(g);
        gadgetSelector.paint(g);
        
        
        hud.draw(g);
        
        messages.paint(g);
        
        if (Hud.instance.lives < 0) {
            drawGameOverText(g);
        }
    }
    
    private static void drawGameOverText(Graphics g) {
                    
        GadgetSelector.drawCentered(g, GameState.stringTable[34], GameState.centerY);
    }
    
    /**
     * Codes 4 and 1 move to the previous slot and codes 3 and 2 to the next, both wrapping over
     * LEVELS (0 back to 14, 14 on to 0). Codes 5 and 6 request level select for the chosen slot.
     */
    private void handleMenuKey(int direction) {
        switch (direction) {
            case 4:
            case 1:
                selectedSlot--;
                if (selectedSlot < 0) selectedSlot = LEVELS.length - 1;
                break;
                
            case 3:
            case 2:
                selectedSlot++;
                if (selectedSlot >= LEVELS.length) selectedSlot = 0;
                break;
                
            case 5:
            case 6:
                changeState(STATE_LEVEL_SELECT);
                break;
        }
    }
    
    /**
     * Passes a play key on by priority: an open message first, then an open gadget selector, then
     * codes 58 and 54, and only then the movement, action and cheat codes.
     */
    private void handlePlayKey(int direction) {
        // an open dialog takes the key
        if (messages.visible) {
            messages.handleKey(direction);
            return;
        }
        
        // an open gadget selector takes the key
        if (gadgetSelector.active) {
            gadgetSelector.onKey(direction);
            return;
        }
        
        if (direction == 58) {
            GadgetManager.instance.activateNearby(true);
            return;
        }
            
        if (direction == 54) {
            PlayerWallace.instance.releaseMount();
            return;
        }
            
        switch (direction) {

            case 1:
            case 2:
            case 3:
            case 4:
                player.handleKey(direction);
                break;

            case 5:
                tryAction();
                break;
                
            // Codes 18 and 20 set the player's facing to -1 or 1, then send code 4 to the player.
            case 18:
                player.setFacing(-1);
                player.handleKey(4);
                break;
                
            case 20:
                player.setFacing(1);
                player.handleKey(4);
                break;
                
            // Cheat codes act only when GameState.cheatEnabled is set.
            case 24:
                if (GameState.cheatEnabled) cheatLift();
                break;
                
            case 26:
                if (GameState.cheatEnabled) PlayerWallace.instance.toggleNoClip();
                break;
                
            case 27:
                if (GameState.cheatEnabled)
                    cheatTeleport();
                break;
                
            case 28:
                if (GameState.cheatEnabled) Landscape.instance.showDebug = !Landscape.instance.showDebug;
                break;
                
            case 29:
                if (GameState.cheatEnabled) {
                    GadgetSelector.instance.addBonus();
                    Hud.instance.showAllIcons();
                    Landscape.instance.showDebug = true;
                    Hud.instance.lives = 3;
                }
                break;
        }
        
    }

    /**
     * Subtracts three player heights from posY, for example 48 for a height of 16.
     */
    private static void cheatLift() {
        // move player up
        PlayerWallace.instance.posY -= PlayerWallace.instance.height * 3;
    }    

    /**
     * Puts the player back at the level's start position.
     */
    private static void cheatTeleport() {
        PlayerWallace.instance.placeAt(Landscape.instance.startX, Landscape.instance.startY);
            
    }

    
    /**
     * Handles the action key. Nothing happens during game over, while input is locked, or while
     * the landscape focus timer runs. A free player first tries a ready gadget, then an object. If
     * neither takes the key, or the player is not free, code 5 goes to the player.
     */
    private void tryAction() {
        if (Hud.instance.lives < 0) return;
        if (PlayerWallace.instance.inputLocked) return;
        if (Landscape.instance.focusTimer > 0) return;
        
        if (player.isFree()) {
            if (landscape.gadgetManager.activateReady(true)) return;
            if (ObjectManager.instance.tryActivate(true)) return;
        }
        
        if (player.handleKey(5)) return;
    }
    
    /**
     * Stops walking only during play; in any other state the call does nothing.
     */
    public final void release() {        
        if (state == STATE_PLAYING) {
            player.stopWalking();
        }        
    }

    /**
     * Ends a won level. It adds each score source times its weight to the HUD bonus (3 points and
     * 2 cheese add 300 and 2000), saves the records and moves the saved level on, then starts the
     * two-second deadline that the message summary waits on.
     */
    final void finishLevel() {
        GameState.requestedSound = 1;
        Hud.instance.addBonus(GadgetSelector.instance.earnedPoints * 100);
        Hud.instance.addBonus(Hud.instance.cheeseCount * 1000);
        
        Hud.instance.addBonus(GadgetSelector.instance.unlockCount * 500);
        Hud.instance.addBonus(GadgetSelector.instance.useCount * 250);
        
        // save score and next level
        saveProgress(true);
        
        deadline = System.currentTimeMillis() + 2000;
        changeState(STATE_WIN_SUMMARY);
    }

    /**
     * Runs once from WIN_SUMMARY_QUOTE. The menu info is refreshed and the game saved after
     * saveProgress has already updated the records, then the level resources are released.
     */
    private void endSequence() {
        menuScreen.refreshLevelInfo();
        gameView.saveGame();
        unloadAll();
        
        changeState(STATE_MESSAGE_SUMMARY);
    }

    /**
     * Loads the credits image and requests sound 0 before moving to the credits.
     */
    private void showCongrats() {
        congratsImage = GameUtil.loadImage("/congrats.png");
        GameState.requestedSound = 0;
        changeState(STATE_CREDITS);
        
    }

    /**
     * Moves to the next slot. When the level just played, as LevelLoader reports it, is the last
     * id in LEVELS, the credits follow instead of another load.
     */
    private void advanceLevel() {
        selectedSlot++;
        
        if (LevelLoader.currentLevel == LEVELS[LEVELS.length - 1]) {
            showCongrats();
            return;
        }
        
        changeState(STATE_LEVEL_SELECT);
        
    }
   
    /**
     * Saves records without counting a win, sets the continue labels at once, queues GAME_OVER and
     * clears the pause flag.
     */
    final void gameOver() {
        saveProgress(false);
        
        ControlBar.setLabelsFrom(GameState.softKeysContinue);
        changeState(STATE_GAME_OVER);
        GameState.levelPaused = false;
        
        GameState.sceneId = 1;
    }

    /**
     * Writes the per-level records for GameState.selectedLevel. Best cheese, best parts and best
     * score keep the higher value, while the second entries of the cheese and parts records take
     * the current maximum and bonus. On a win, the best time is replaced when the new time is
     * lower or the stored time is still zero, for example 41000 over 52000. selectedLevel then
     * moves on, and unlockedLevel is raised when selectedLevel passes it.
     */
    private static void saveProgress(boolean win) {
        int lvl = GameState.selectedLevel;

        if (Hud.instance.cheeseCount > GameState.bestCheese[lvl][0])
                GameState.bestCheese[lvl][0] = Hud.instance.cheeseCount;

        GameState.bestCheese[lvl][1] = Hud.instance.maxCheese;


        if (GadgetSelector.instance.earnedPoints > GameState.bestParts[lvl][0])
            GameState.bestParts[lvl][0] = GadgetSelector.instance.earnedPoints;

        GameState.bestParts[lvl][1] = GadgetSelector.instance.bonus;
            


        if (Hud.instance.bonus > GameState.bestScores[lvl])
            GameState.bestScores[lvl] = Hud.instance.bonus;

        if (win) {
            if (instance.playTimeMillis < GameState.bestTimes[lvl] || GameState.bestTimes[lvl] == 0) GameState.bestTimes[lvl] = instance.playTimeMillis;

            GameState.selectedLevel++;
            if (GameState.selectedLevel > GameState.unlockedLevel)
                GameState.unlockedLevel = GameState.selectedLevel;
        }
            
    }
    
    
}
