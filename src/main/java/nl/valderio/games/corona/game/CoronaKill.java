/*
 * Plays a short kill animation on a given ImageView together with a sound. An index property
 * drives the displayed image through a binding, and a repeating 500 ms timeline steps through two
 * kill images and then returns the view to the original player image on its own. Because the index
 * ends back at zero, start can be called again without reset.
 */
package nl.valderio.games.corona.game;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import nl.valderio.games.corona.context.AudioPlayer;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;

/**
 * The CoronaKill class shows an animation of the player killing a Corona,
 * together with a laughing sound, and then returns to the player image.
 */
public class CoronaKill
{
    // Index of image
    private static final int IMG_PLAYER = 0;
    private static final int IMG_KILL1 = 1;
    private static final int IMG_KILL2 = 2;
        
    // Images
    private static final Image PLAYER_KILL1 = new Image(CoronaKill.class.getResourceAsStream("/images/GotYou2.png"));
    private static final Image PLAYER_KILL2 = new Image(CoronaKill.class.getResourceAsStream("/images/ThumbsUp.png"));
    
    // Logger
    private static final CoronaLogger LOG = CoronaUtil.getLogger(CoronaKill.class.getSimpleName());
    
    private final ImageView hit_player;
    private final ObjectBinding<Image> imagebinding;
    private final IntegerProperty currentimage;
    private final Image[] images;
    private final AudioPlayer sound_player;
    
    private Timeline timeline;
    
    public CoronaKill(ImageView player)
    {
        hit_player = player;
        sound_player = AudioPlayer.createSound("NFF-dwarf-laugh.wav");
        
        // Init
        images = new Image[]
        {
            player.getImage(),
            PLAYER_KILL1,
            PLAYER_KILL2
        };
        currentimage = new SimpleIntegerProperty(IMG_PLAYER);
        imagebinding = new ObjectBinding<Image>()
        {
            {
                super.bind(currentimage);
            }

            @Override
            protected Image computeValue()
            {
                return images[currentimage.get()];
            }
        };
        // While bound, the view's image tracks currentimage and cannot be set directly.
        hit_player.imageProperty().bind(imagebinding);
        create_timeline(500.0d);
        sound_player.setCycleCount(1);
    }

    public void start()
    {
        timeline.play();
        sound_player.play();
    }

    public boolean isPlaying()
    {
        if (timeline.getStatus() == Animation.Status.RUNNING)
            return true;
        else
            return false;
    }

    /**
     * Puts the player image back without stopping the timeline, so a running animation continues
     * stepping from index 0.
     */
    public void restart()
    {
        currentimage.set(IMG_PLAYER);
    }

    public void reset()
    {
        // Only acts once the last image is showing; earlier calls change nothing.
        if (currentimage.get() >= IMG_KILL2)
        {
            timeline.stop();
            currentimage.set(IMG_PLAYER);
        }
    }

    private void animate_one_step()
    {   
        // Ticks at 500 ms and 1000 ms move the index from 0 to 1 to 2; the tick at 1500 ms stops
        // the timeline and shows the player image again.
        if (currentimage.get() < IMG_KILL2)
            currentimage.set(currentimage.get() + 1);
        else
        {
            timeline.stop();
            currentimage.set(IMG_PLAYER);
        }
    }

    private void create_timeline(double millis)
    {
        timeline = new Timeline();
        // Cycles repeat until animate_one_step calls stop, so each cycle produces exactly one
        // step.
        timeline.setCycleCount(Animation.INDEFINITE);
        KeyFrame kf = new KeyFrame(Duration.millis(millis), new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent event)
                {
                    animate_one_step();
                }
            });
        timeline.getKeyFrames().add(kf);
    }
}
