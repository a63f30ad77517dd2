/*
 * Plays one bundled sound or music clip through the Attach AudioPlayerService, which is given an
 * absolute file path rather than a classpath resource. The constructor makes a "sounds" folder in
 * private storage and copies the clip there from "/sounds/<clip>" if no stored copy exists. It
 * then registers that file with the service to get a reference that play, stop, pause and resume
 * act on. Cycle count and volume are only stored, and are sent to the service each time play runs.
 * The service instance is static, so every player shares it.
 */
package nl.valderio.games.corona.context.ios;

import com.gluonhq.attach.audioplayer.AudioPlayerService;
import com.gluonhq.attach.storage.StorageService;
import com.gluonhq.attach.util.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;

public class IOSAudioPlayer
{
    // Logger
    private static final CoronaLogger LOG = CoronaUtil.getLogger(IOSAudioPlayer.class.getSimpleName());

    /**
     * Shared by all players; the first constructor that finds it null fetches it, and later
     * constructors reuse it.
     */
    private static AudioPlayerService audio_service = null;

    private File sounds_folder = null;
    private String audio_clip = null;
    private double audio_volume = 1.0d;
    /**
     * Reference returned by initMusic or initSound; it stays 0 when the clip could not be stored
     * or registered.
     */
    private long audio_ref = 0;
    /**
     * Number of repeats after the first play, as passed to the service on play.
     */
    private int cycle_count = 0;

    public IOSAudioPlayer(String clip, boolean ismusic)
    {
        try
        {
            LOG.info("IOSAudioPlayer " + clip);
            // If the storage service or its private folder is missing, orElseThrow lands in the
            // catch at the end, so the player is left without a clip and audio_ref stays 0.
            sounds_folder = new File(Services.get(StorageService.class)
                                .flatMap(service -> service.getPrivateStorage())
                                .orElseThrow(() -> new RuntimeException("Error accessing Private Storage folder")),
                                "sounds");
            if (sounds_folder != null)
            {
                if (!sounds_folder.exists())
                    sounds_folder.mkdir();
                LOG.info("sounds_folder " + sounds_folder.getAbsolutePath());
                LOG.info("content " + Arrays.asList(sounds_folder.list()));

                if (audio_service == null)
                    Services.get(AudioPlayerService.class).ifPresent(service -> audio_service = service);
                if (audio_service != null)
                {
                    // The stored name flattens the clip path, e.g. "music/theme.mp3" becomes
                    // "music_theme.mp3", so a clip is copied only when that flattened file is
                    // absent.
                    if (!get_file_from_storage(clip).exists())
                    {
                        LOG.info("File " + clip + " not exists, start copy");
                        new CopyFile().copy(clip);
                    }
                    // Checked again because the copy may have failed and written nothing.
                    File fname = get_file_from_storage(clip);
                    if (fname.exists())
                    {
                        audio_clip = fname.getAbsolutePath();
                        LOG.info("File " + clip + " exists (" + audio_clip + ")");
                        // ismusic chooses between initMusic and initSound for the same stored
                        // file.
                        if (ismusic)
                            audio_ref = audio_service.initMusic(audio_clip);
                        else
                            audio_ref = audio_service.initSound(audio_clip);
                    }
                    else
                        LOG.severe("File " + clip + " don't exists (" + fname.getAbsolutePath() + ")");
                }
                else
                    LOG.severe("AudioService not created");
            }
            else
                LOG.info("sounds_folder == NULL");
        }
        catch (Exception ex)
        {
            LOG.severe("Player error " + ex);
        }
    }

    /**
     * Set audio cycle count
     */
    public void setCycleCount(int count)
    {
        // Converts a total play count into repeats: setCycleCount(3) stores 2, 1 and 0 both store
        // 0, and a negative count is kept unchanged.
        if (count > 1)
            cycle_count = count - 1; // the service counts the repeats after the first play
        else
        if (count < 0)
            cycle_count = count;
        else
            cycle_count = 0;
    }

    /**
     * Set audio volume
     */
    public void setVolume(double volume)
    {
        audio_volume = volume;
    }

    /**
     * Start audio player
     */
    public void play()
    {
        if (audio_service != null)
        {
            // The service calls run on a new thread so the caller does not wait on them; cycle
            // count and volume are applied after play is issued, with volume narrowed to float.
            new Thread(() ->
            {
                audio_service.play(audio_ref);
                audio_service.setCycleCount(audio_ref, cycle_count);
                audio_service.setVolume(audio_ref, (float) audio_volume);
            }).start();
        }
    }

    /**
     * Stop audio player
     */
    public void stop()
    {
        // Acts on audio_ref as set by the constructor, which is 0 if registration did not happen.
        if (audio_service != null)
            audio_service.stop(audio_ref);
    }

    /**
     * Pause audio player
     */
    public void pause()
    {
        if (audio_service != null)
            audio_service.pause(audio_ref);
    }

    /**
     * Resume audio player
     */
    public void resume()
    {
        if (audio_service != null)
            audio_service.resume(audio_ref);
    }

    /**
     * Check if file exists in the resources
     */
    private boolean check_file_in_resources(String file_path)
    {
        // Null or empty paths give false; a missing leading slash is added, so "sounds/a.wav" is
        // looked up as "/sounds/a.wav" from the classpath root.
        if ((file_path != null) && !file_path.isEmpty())
        {
            String pathIni = file_path;
            if (!file_path.startsWith("/"))
                pathIni = "/" + pathIni;
            return (IOSAudioPlayer.class.getResource(pathIni) != null);
        }
        return false;
    }

    /**
     * Get a file currently stored
     */
    private File get_file_from_storage(final String file_path)
    {
        // Slashes become underscores so nested resource paths map to single files directly inside
        // sounds_folder.
        return new File(sounds_folder, file_path.replaceAll("/", "_"));
    }

    /**
     * Copy files from JAR to Storage
     */
    private class CopyFile
    {
        public CopyFile() { }

        /**
         * Copy a file from JAR to Filesystem, only if it is not stored yet
         */
        public Boolean copy(String clip) throws Exception
        {
            // Returns TRUE when a stored copy already exists or the copy succeeds, and FALSE for a
            // null or empty clip or a failed copy; the resource is read from "/sounds/" plus the
            // unflattened clip, while the target uses the flattened name.
            if ((clip != null) && !clip.isEmpty())
            {
                File audio_file = get_file_from_storage(clip);
                if (!audio_file.exists())
                {
                    if (!copy_file("/sounds/" + clip, audio_file.getAbsolutePath()))
                    {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        /**
         * Duplicate file from JAR to Filesystem
         */
        private boolean copy_file(final String path_in, final String path_out)
        {
            try
            {
                InputStream audio_input;
                // A missing resource returns false before the output stream is opened, so no
                // target file is created.
                if ((audio_input = IOSAudioPlayer.class.getResourceAsStream(path_in)) == null)
                {
                    return false;
                }

                // Try-with-resources on the existing stream variable closes both the input and the
                // output file on every exit path.
                try (audio_input; OutputStream output_file = new FileOutputStream(path_out))
                {
                    // Transfer bytes from in to out
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = audio_input.read(buffer)) > 0)
                    {
                        output_file.write(buffer, 0, length);
                    }
                    output_file.flush();

                    return true;
                }
                catch (IOException ex)
                {
                    LOG.severe("Error copying file" + ex);
                    return false;
                }

            }
            catch (Exception ex)
            {
                // Catches anything the inner catch does not, so copy_file reports failure by its
                // return value instead of throwing.
                LOG.severe("Error copying file" + ex);
                return false;
            }
        }    
    }
}
