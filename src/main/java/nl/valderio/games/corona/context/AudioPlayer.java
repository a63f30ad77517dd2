/*
 * Wraps one sound behind a single set of controls that work on iOS, Android and the desktop JVM.
 * The two factory methods choose at most one backend: the iOS or Android player on those
 * platforms, otherwise a JavaFX AudioClip for effects or a MediaPlayer for music. If the user has
 * switched off effects or music, the factory returns a player with no backend, and every control
 * method then does nothing. Each control method forwards to whichever backend field is non-null.
 */
package nl.valderio.games.corona.context;

import com.gluonhq.attach.util.Platform;

import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.android.AndroidAudioPlayer;
import nl.valderio.games.corona.context.ios.IOSAudioPlayer;

public class AudioPlayer
{
  private static final CoronaLogger LOG = CoronaUtil.getLogger(AudioPlayer.class.getSimpleName());

  /**
   * Passed to setCycleCount to loop forever. It matches the -1 that JavaFX AudioClip and
   * MediaPlayer use for endless repetition.
   */
  public static final int INDEFINITE = -1;

  /**
   * The factory methods set at most one of these four fields, and leave all of them null when the
   * matching preference is off.
   */
  private AndroidAudioPlayer android_player = null;
  private IOSAudioPlayer     ios_player = null;
  private AudioClip          audio_player = null;
  private MediaPlayer        media_player = null;

  /**
   * The preference is read only here, at creation. A player made while effects are off stays
   * silent even if effects are turned on later.
   */
  public static AudioPlayer createSound(final String sound)
  {
    AudioPlayer player = new AudioPlayer();

    if (CoronaContext.getPlaySFX())
    {
      // The else, the blank line and the second if form an else-if chain: iOS first, then Android,
      // then the desktop AudioClip.
      if (Platform.isIOS())
        player.ios_player = new IOSAudioPlayer(sound, false);
      else

      if (Platform.isAndroid())
        player.android_player = new AndroidAudioPlayer(sound, false);
      else
        player.audio_player = new AudioClip(AudioPlayer.class.getResource(ApplicationDefines.SOUNDS_DIR + sound).toExternalForm());
    }

    return player;
  }

  /**
   * Passes true to the mobile players, where createSound passes false. On the desktop, music
   * streams through MediaPlayer instead of AudioClip.
   */
  public static AudioPlayer createMusic(final String music)
  {
    AudioPlayer player = new AudioPlayer();

    if (CoronaContext.getPlayMusic())
    {
      if (Platform.isIOS())
        player.ios_player = new IOSAudioPlayer(music, true);
      else

      if (Platform.isAndroid())
        player.android_player = new AndroidAudioPlayer(music, true);
      else
      {
        // The file must exist under SOUNDS_DIR on the classpath. Otherwise getResource returns
        // null and this line throws.
        Media media = new Media(AudioPlayer.class.getResource(ApplicationDefines.SOUNDS_DIR + music).toExternalForm());

        player.media_player = new MediaPlayer(media);
      }
    }

    return player;
  }

  /**
   * Pass INDEFINITE to loop. The count goes to whichever backend was created.
   */
  public void setCycleCount(final int count)
  {
    if (ios_player != null)
      ios_player.setCycleCount(count);

    if (android_player != null)
      android_player.setCycleCount(count);

    if (audio_player != null)
      audio_player.setCycleCount(count);

    if (media_player != null)
      media_player.setCycleCount(count);
  }

  public void setVolume(final double volume)
  {
    if (ios_player != null)
      ios_player.setVolume(volume);

    if (android_player != null)
      android_player.setVolume(volume);

    if (audio_player != null)
      audio_player.setVolume(volume);

    if (media_player != null)
      media_player.setVolume(volume);
  }

  public void play()
  {
    if (ios_player != null)
      ios_player.play();

    if (android_player != null)
      android_player.play();

    if (audio_player != null)
      audio_player.play();

    if (media_player != null)
      media_player.play();
  }

  public void stop()
  {
    if (ios_player != null)
      ios_player.stop();

    if (android_player != null)
      android_player.stop();

    if (audio_player != null)
      audio_player.stop();

    if (media_player != null)
      media_player.stop();
  }

  /**
   * AudioClip has no pause, so a desktop sound effect keeps playing through this call.
   */
  public void pause()
  {
    if (ios_player != null)
      ios_player.pause();

    if (android_player != null)
      android_player.pause();

    if (media_player != null)
      media_player.pause();
  }

  public void resume()
  {
    if (ios_player != null)
      ios_player.resume();

    if (android_player != null)
      android_player.resume();

    // MediaPlayer.play continues from the paused position, so it serves as resume. Desktop
    // AudioClip effects are not resumed.
    if (media_player != null)
      media_player.play();
  }
}
