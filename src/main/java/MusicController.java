// Background music controller: starts, switches and stops tracks according to
// the requests and settings held in GameState.
public final class MusicController {
  // =================== FIELDS ===================
  private SoundPlayer player;
  private int currentTrack;
  private boolean needsRestart;
  private int lastSetting = GameState.musicSetting;  // volume setting last applied to the player
  private int restartDelay;      // frames before music can restart after stop
  public boolean ready;

  // =================== CONSTRUCTOR ===================

  public MusicController() {
    player = new SoundPlayer();
    currentTrack = -1;        // -1 = silent
    needsRestart = false;
    ready = false;
    GameState.soundReady = true;                 // sound ready: update() runs
    // Indexed by setting, so setting 0 (Off) plays at volume 0.
    GameState.volumeLevels = new int[] { 0, 100 };  // volume per setting: Off, On
  }

  // =================== UPDATE ===================

  // Per-frame music update. Handles: requested track switching, the menu theme,
  // other requested tracks, and restart delay after stop.
  public final void update() {
    // After stopAll, update does nothing for restartDelay frames.
    if ( needsRestart ) {
      restartDelay--;
      if ( restartDelay > 0 ) return;
    }
    if ( !GameState.soundReady ) return;
    // -2 asks for a stop; -1 means no request.
    if ( GameState.requestedSound == -2 ) {
      if ( player.isPlaying() ) player.stop();
      GameState.requestedSound = -1;
    }
    // theme music mode (theme wanted and Music on)
    if ( GameState.playTheme && GameState.musicSetting != 0 ) {
      if ( GameState.musicSetting > 0 ) {
        // start the theme when nothing plays or after a stop
        if ( ( !player.isPlaying() || needsRestart )
           && ( GameState.requestedSound == 0 || ready ) ) {
          needsRestart = false;
          player.trackName = "dummy";
          player.play( GameState.soundNames[ 0 ], GameState.volumeLevels[ GameState.musicSetting ] );
          currentTrack = 0;
          player.update();
        }
        // apply a change of the Music setting
        if ( GameState.musicSetting != lastSetting ) {
          lastSetting = GameState.musicSetting;
          player.setVolume( GameState.volumeLevels[ lastSetting ] );
        }
      }
    } else {
      // stop the theme when it is not wanted
      if ( currentTrack == 0 ) {
        if ( player.isPlaying() ) player.stop();
        currentTrack = -1;
      }
      // Resetting to 0 makes the next nonzero setting differ, so its volume gets applied.
      lastSetting = 0;
    }
    // play the requested track while the theme is off
    if ( GameState.soundSetting > 0 && ( GameState.musicSetting == 0 || !GameState.playTheme ) ) {
      if ( GameState.requestedSound != -1 && GameState.requestedSound != 0 ) {
        if ( currentTrack != GameState.requestedSound ) {
          player.play( GameState.soundNames[ GameState.requestedSound ],
             GameState.volumeLevels[ GameState.soundSetting ] );
          currentTrack = GameState.requestedSound;
        }
        if ( GameState.soundSetting != lastSetting ) {
          lastSetting = GameState.soundSetting;
          player.setVolume( GameState.volumeLevels[ lastSetting ] );
        }
        player.update();
      }
    }
    // The request is consumed here; the early returns above leave it pending for a later frame.
    GameState.requestedSound = -1;
  }

  // =================== STOP ALL ===================

  // Stop the music and delay the next restart by GameState.tick frames.
  public final synchronized void stopAll() {
    needsRestart = true;
    player.stop();
    player.trackName = "d";
    currentTrack = -1;
    // Delay is one tick of frames.
    restartDelay = GameState.tick * 1;
  }
}
