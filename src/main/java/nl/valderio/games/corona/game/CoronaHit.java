/*
 * Plays a one-shot sickness animation on a given ImageView together with a sound. An index
 * property selects one of three images through a binding, and a repeating 500 ms timeline advances
 * the index until the last image, where it stops and leaves that image showing. Calling start
 * again without reset only stops at the first tick, because the index is still at the last image,
 * so reset must come before a replay.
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
 * The CoronaHit class shows an animation of the player getting sick,
 * together with a sick sound.
 */
public class CoronaHit
{
    // Index of image
    private static final int IMG_PLAYER = 0;
    private static final int IMG_SICK1 = 1;
    private static final int IMG_SICK2 = 2;
        
    // Images
    private static final Image PLAYER_SICK1 = new Image(CoronaHit.class.getResourceAsStream("/images/PlayerSick2.png"));
    private static final Image PLAYER_SICK2 = new Image(CoronaHit.class.getResourceAsStream("/images/PlayerGreen.png"));
    
    // Logger
    private static final CoronaLogger LOG = CoronaUtil.getLogger(CoronaHit.class.getSimpleName());
    
    private final ImageView hit_player;
    private final ObjectBinding<Image> imagebinding;
    private final IntegerProperty currentimage;
    private final Image[] images;
    private final AudioPlayer sound_player;
    
    private Timeline timeline;
    
    public CoronaHit(ImageView player)
    {
        hit_player = player;
        sound_player = AudioPlayer.createSound("NFF-sick.wav");
        
        // Init
        images = new Image[]
        {
            player.getImage(),
            PLAYER_SICK1,
            PLAYER_SICK2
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
        // Once bound, the view's image follows currentimage and can no longer be set directly.
        hit_player.imageProperty().bind(imagebinding);
        create_timeline(500.0d);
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

    public void reset()
    {
        // Acts only after the animation has reached the last image; called earlier it leaves the
        // timeline running and the index unchanged.
        if (currentimage.get() >= IMG_SICK2)
        {
            timeline.stop();
            currentimage.set(IMG_PLAYER);
        }
    }

    private void animate_one_step()
    {   
        // Ticks at 500 ms and 1000 ms move the index from 0 to 1 to 2; the tick at 1500 ms stops
        // the timeline, leaving the sick image shown.
        if (currentimage.get() < IMG_SICK2)
            currentimage.set(currentimage.get() + 1);
        else
            timeline.stop();
    }

    private void create_timeline(double millis)
    {
        timeline = new Timeline();
        // Indefinite cycles let the key frame fire every interval until animate_one_step stops the
        // timeline.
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
