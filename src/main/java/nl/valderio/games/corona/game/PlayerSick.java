/*
 * Game-over sequence for the player. It takes over the player's ImageView, steps through four sick
 * pictures, then shrinks the view to nothing and tells the maze the game is over. A 300 ms
 * timeline drives animate_one_step, which uses the image index in currentimage and the scale field
 * to choose the next step.
 */
package nl.valderio.games.corona.game;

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

public class PlayerSick {

	private static final int IMG_PLAYER = 0;
	private static final int IMG_SICK1 = 1;
	private static final int IMG_SICK2 = 2;
	private static final int IMG_SICK3 = 3;
	private static final int IMG_SICK4 = 4;
	private static final Image PLAYER_SICK1 = new Image(PlayerSick.class.getResourceAsStream("/images/PlayerSick1.png"));
	private static final Image PLAYER_SICK2 = new Image(PlayerSick.class.getResourceAsStream("/images/PlayerSick2.png"));
	private static final Image PLAYER_SICK3 = new Image(PlayerSick.class.getResourceAsStream("/images/PlayerBlurp.png"));
	private static final Image PLAYER_SICK4 = new Image(PlayerSick.class.getResourceAsStream("/images/PlayerGreen.png"));
	private final static CoronaLogger LOG = CoronaUtil.getLogger(PlayerSick.class.getSimpleName());
	private final ImageView sick_player;
	private final Player player;
	private final ObjectBinding<Image> imagebinding;
	private final IntegerProperty currentimage;
	private final Image[] images;
	private final AudioPlayer sound_sick;
	private Timeline timeline;
	private double scale = 1.0;

	public PlayerSick(Player player) {
		this.player = player;

		// Sick player
		sick_player = player.getView();
		sound_sick = AudioPlayer.createSound("NFF-aou.wav");
		// The sickness sound plays twice.
		sound_sick.setCycleCount(2);
		// Index 0 holds whatever image the player showed when this object was constructed.
		images = new Image[] { sick_player.getImage(), PLAYER_SICK1, PLAYER_SICK2, PLAYER_SICK3, PLAYER_SICK4 };
		currentimage = new SimpleIntegerProperty(IMG_PLAYER);
		imagebinding = new ObjectBinding<Image>() {
			{
				super.bind(currentimage);
			}

			@Override
			protected Image computeValue() {
				return images[currentimage.get()];
			}
		};
		// Replaces the view's binding to the player's imagebinding, so the player's index no
		// longer changes the picture.
		sick_player.imageProperty().bind(imagebinding);
		create_timeline(300);
	}

	public void start() {
		sound_sick.play();
		// The timeline already exists from the constructor, so start may be called straight after
		// construction.
		timeline.play();
	}

	/**
	 * Puts back the first picture and full size; the view stays bound to this object's binding.
	 */
	public void reset() {
		timeline.stop();
		currentimage.set(IMG_PLAYER);
		scale = 1.0;
		sick_player.setScaleX(scale);
		sick_player.setScaleY(scale);
	}

	private void animate_one_step() {
		// Ticks 1 to 4 step the image up to index 4, and ticks 5 to 8 shrink the scale from 1.0 to
		// 0.75, 0.5, 0.25 and 0.0. On tick 9 the timeline stops and the game ends, about 2.7 s
		// after start.
		if (currentimage.get() < IMG_SICK4)
			currentimage.set(currentimage.get() + 1);
		else if (scale > 0) {
			scale -= 0.25;
			sick_player.setScaleX(scale);
			sick_player.setScaleY(scale);
		} else {
			timeline.stop();
			player.getMaze().setGameOver();
		}
	}

	private void create_timeline(double millis) {

		timeline = new Timeline();
		timeline.setCycleCount(Timeline.INDEFINITE);
		KeyFrame kf = new KeyFrame(Duration.millis(millis), new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				animate_one_step();
			}
		});
		timeline.getKeyFrames().add(kf);
	}
}
