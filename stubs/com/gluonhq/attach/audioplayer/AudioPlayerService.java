/*
 * Stand-in for the phone's own audio player service, used only by context/android and
 * context/ios: an interface with just the members they call. The desktop has no
 * implementation; there the game plays its sounds through javafx-media.
 */
package com.gluonhq.attach.audioplayer;

public interface AudioPlayerService
{
  long initMusic(String file);

  long initSound(String file);

  void setCycleCount(long ref, int count);

  void setVolume(long ref, float volume);

  void play(long ref);

  void stop(long ref);

  void pause(long ref);

  void resume(long ref);

  void cleanup(long ref);
}
