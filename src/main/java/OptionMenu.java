/*
 * Plays MIDI tracks loaded from /audio/<index>.mid through a single Player. play loads the track
 * through loadTrack, which first releases any earlier player, then starts it. For looping tracks
 * this object registers as listener and restarts playback at end of media. The muted and disabled
 * flags are static, so they block every later play call, but setting them releases only this
 * instance's player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class OptionMenu implements PlayerListener {
  private Player player;
  private static boolean disabled=false;
  public static boolean muted=false;
  private boolean looping=false;
  public int currentTrack=-1;
  public boolean playing=false;

  public OptionMenu() throws Exception {}

  void setMuted(boolean state) {
    muted=state;
    if (muted) {
      releasePlayer();
    }
  }

  void setDisabled(boolean state) {
    disabled=state;
    if (disabled) {
      releasePlayer();
    }
  }

  private void loadTrack(int index,boolean loop) {
    // Asking for the track already loaded, with the same loop flag, reuses its player, so play()
    // restarts it without reading the file again.
    if (currentTrack==index&&looping==loop&&player!=null) {return;}
    releasePlayer();
    currentTrack=index;
    String filename="/audio/"+String.valueOf(currentTrack)+".mid";
    InputStream in=null;
    try {
      in=getClass().getResourceAsStream(filename);
      player=Manager.createPlayer(in,"audio/midi");
      looping=loop;
      if (looping) {player.addPlayerListener(this);}
      player.realize();
      player.prefetch();
      System.gc();
    } catch (Exception e) {e.printStackTrace();
    } finally {
      if (in!=null) {try {in.close();} catch (Exception e) {e.printStackTrace();}}
    }
  }

  private void startPlayback() {
    if (disabled||muted||currentTrack==-1) {return;}
    try {
      player.start();
      playing=true;
    } catch (Exception e) {e.printStackTrace();}
  }

  /**
   * Does nothing while disabled or muted. If loading fails, player stays null, and the exception
   * from starting it is caught and printed.
   */
  void play(int index,boolean loop) {
    if (disabled||muted) {return;}
    loadTrack(index,loop);
    currentTrack=index;
    looping=loop;
    startPlayback();
  }

  /**
   * For non-looping tracks, end of media only clears playing.
   */
  public void playerUpdate(Player player,String event,Object eventData){
    if (looping) {
      if (event==PlayerListener.END_OF_MEDIA) {startPlayback();}
    } else {
      if (event==PlayerListener.END_OF_MEDIA) {playing=false;}
    }
  }

  /**
   * Steps the player down through its states: stop, then deallocate, then close. It clears
   * currentTrack to -1 so the next play reloads the file.
   */
  public void releasePlayer() {
    playing=false;
    if (player==null) {return;}
    try {
      if (looping) {player.removePlayerListener(this);}
      if (player.getState()==Player.STARTED) {player.stop();}
      if (player.getState()==Player.PREFETCHED) {player.deallocate();}
      if (player.getState()==Player.REALIZED
        ||player.getState()==Player.UNREALIZED) {player.close();}
      player=null;
      currentTrack=-1;
      looping=false;
    } catch (Exception e) {e.printStackTrace();}
  }
}
