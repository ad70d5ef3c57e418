// Background music controller: starts, switches and stops tracks according to
// the requests and settings held in GameState.
public final class MusicController {
  // =================== FIELDS ===================
  private SoundPlayer player;
  private int currentTrack;
  private boolean needsRestart;
  private int lastSetting = GameState.cameraY;  // volume setting last applied to the player
  private int restartDelay;      // frames before music can restart after stop
  public boolean ready;

  // =================== CONSTRUCTOR ===================

  public MusicController() {
    player = new SoundPlayer();
    currentTrack = -1;        // -1 = silent
    needsRestart = false;
    ready = false;
    GameState.isPaused = true;                 // sound ready: update() runs
    GameState.tileIds = new int[] { 0, 100 };  // volume per setting: Off, On
  }

  // =================== UPDATE ===================

  // Per-frame music update. Handles: requested track switching, the menu theme,
  // other requested tracks, and restart delay after stop.
  public final void update() {
    if ( needsRestart ) {
      restartDelay--;
      if ( restartDelay > 0 ) return;
    }
    if ( !GameState.isPaused ) return;
    if ( GameState.nextState == -2 ) {
      if ( player.isPlaying() ) player.stop();
      GameState.nextState = -1;
    }
    // theme music mode (theme wanted and Music on)
    if ( GameState.isLoaded && GameState.cameraY != 0 ) {
      if ( GameState.cameraY > 0 ) {
        // start the theme when nothing plays or after a stop
        if ( ( !player.isPlaying() || needsRestart )
           && ( GameState.nextState == 0 || ready ) ) {
          needsRestart = false;
          player.trackName = "dummy";
          player.play( GameState.soundNames[ 0 ], GameState.tileIds[ GameState.cameraY ] );
          currentTrack = 0;
          player.update();
        }
        // apply a change of the Music setting
        if ( GameState.cameraY != lastSetting ) {
          lastSetting = GameState.cameraY;
          player.setTrack( GameState.tileIds[ lastSetting ] );
        }
      }
    } else {
      // stop the theme when it is not wanted
      if ( currentTrack == 0 ) {
        if ( player.isPlaying() ) player.stop();
        currentTrack = -1;
      }
      lastSetting = 0;
    }
    // play the requested track while the theme is off
    if ( GameState.cameraX > 0 && ( GameState.cameraY == 0 || !GameState.isLoaded ) ) {
      if ( GameState.nextState != -1 && GameState.nextState != 0 ) {
        if ( currentTrack != GameState.nextState ) {
          player.play( GameState.soundNames[ GameState.nextState ],
             GameState.tileIds[ GameState.cameraX ] );
          currentTrack = GameState.nextState;
        }
        if ( GameState.cameraX != lastSetting ) {
          lastSetting = GameState.cameraX;
          player.setTrack( GameState.tileIds[ lastSetting ] );
        }
        player.update();
      }
    }
    GameState.nextState = -1;
  }

  // =================== STOP ALL ===================

  // Stop the music and delay the next restart by GameState.tick frames.
  public final synchronized void stopAll() {
    needsRestart = true;
    player.stop();
    player.trackName = "d";
    currentTrack = -1;
    restartDelay = GameState.tick * 1;
  }
}
