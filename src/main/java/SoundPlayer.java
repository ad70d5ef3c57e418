import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays one track at a time through an MMAPI player over the resource
// "/<name>.mid"; the "wng_" tracks loop.
public final class SoundPlayer {
  // name of the track the current player holds
  public String trackName;
  private Player player;
  private int volume;

  // Start the named track at the given volume (0 = off, else on).
  public final void play( String name, int volume ) {
    // Any playing track stops first. Asking again for the current name reuses its player, and
    // setVolume restarts it.
    stop();
    if ( !name.equals( trackName ) ) {
      close();
      try {
        InputStream in = getClass().getResourceAsStream( "/" + name + ".mid" );
        player = Manager.createPlayer( in, "audio/midi" );
        player.realize();
        if ( name.startsWith( "wng_" ) ) player.setLoopCount( -1 );
        trackName = name;
      } catch ( Exception e ) {
        // No track is held after a failure, so the next play of that name tries again.
        close();
        return;
      }
    }
    setVolume( volume );
  }

  public final boolean isPlaying() {
    return player != null && player.getState() == Player.STARTED;
  }

  public final void stop() {
    try {
      if ( isPlaying() ) player.stop();
    } catch ( Exception e ) {
    }
  }

  // Apply a volume setting: 0 stops the track, any other starts it.
  public final void setVolume( int volume ) {
    // Stored even without a player, so update checks the last setting.
    this.volume = volume;
    if ( player == null ) return;
    if ( volume == 0 ) {
      stop();
      return;
    }
    try {
      VolumeControl vc = (VolumeControl) player.getControl( "VolumeControl" );
      if ( vc != null ) vc.setLevel( volume );
      if ( !isPlaying() ) player.start();
    } catch ( Exception e ) {
    }
  }

  // Free a finished effect that does not loop.
  public final void update() {
    // After play returns, trackName is set whenever player is, so the name read here is not null.
    if ( player != null && !isPlaying() && volume != 0 && !trackName.startsWith( "wng_" ) ) close();
  }

  private void close() {
    if ( player != null ) player.close();
    player = null;
    trackName = null;
  }
}
