/*
 * Base for maze figures that move one step on each tick of a repeating JavaFX timeline. A subclass
 * fills images, creates imagex and imagey, and implements moveOneStep. imagebinding maps the
 * shared currentimage index to the picture shown, so a subclass changes the picture by setting an
 * index. startTimeline works out the tick period from the device and the maze level and builds the
 * timeline once; after that, start, pause and stop only drive it.
 */
package nl.valderio.games.corona.game;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.maze.MazeContext;

public abstract class MovingFigure extends Parent {

	public enum MOVE {STOP, LEFT, UP, RIGHT, DOWN, WAIT, START}
	private final static CoronaLogger LOG = CoronaUtil.getLogger(MovingFigure.class.getSimpleName());
	protected final MazeContext maze;
	protected ObjectBinding<Image> imagebinding;
	protected IntegerProperty currentimage;
	protected DoubleProperty imagex;
	protected DoubleProperty imagey;
	protected ImageView figure_node;
	protected Image[] images;
	protected Timeline timeline = null;
	protected double x_speed = 0.0;
	protected double y_speed = 0.0;

	public MovingFigure(MazeContext maze) {
		this.maze = maze;
		this.currentimage = new SimpleIntegerProperty(0);
		// The binding is computed lazily, so images may still be null here; the subclass must
		// assign images before anything reads the binding.
		this.imagebinding = new ObjectBinding<Image>() {
			{
				super.bind(currentimage);
			}

			@Override
			protected Image computeValue() {
				// An index past the end falls back to the last image: index 20 with 16 images
				// shows images[15]. The index must not be negative.
				if (currentimage.get() < images.length)
					return images[currentimage.get()];
				else
					return images[images.length - 1];
			}
		};
	}

	public abstract void moveOneStep();

	public String getID() {
		return figure_node.getId();
	}

	public void start() {
		if (timeline != null)
			timeline.play();
	}

	public void pause() {
		if (timeline != null)
			timeline.pause();
	}

	public void stop() {
		if (timeline != null)
			timeline.stop();
	}

	/**
	 * With no timeline yet, the figure counts as neither running nor paused.
	 */
	public boolean isRunning() {
		if (timeline != null)
			return (timeline.getStatus() == Animation.Status.RUNNING);
		else
			return false;
	}

	public boolean isPaused() {
		if (timeline != null)
			return (timeline.getStatus() == Animation.Status.PAUSED);
		else
			return false;
	}

	public MazeContext getMaze() {
		return maze;
	}

	public ImageView getView() {
		return figure_node;
	}

	public Bounds getBounds() {
		return figure_node.getBoundsInParent();
	}

	/**
	 * Adds the offsets to the current position, which needs imagex and imagey to have been created
	 * by the subclass.
	 */
	public void updatePosition(double x, double y) {
		imagex.set(imagex.get() + x);
		imagey.set(imagey.get() + y);
	}

	public double getXPos() {
		return imagex.get();
	}

	public void setXPos(double value) {
		imagex.set(value);
	}

	public double getYPos() {
		return imagey.get();
	}

	public void setYPos(double value) {
		imagey.set(value);
	}

	public double getAnimationStep() {
		return ApplicationDefines.ANIMATION_STEP;
	}

	protected void startTimeline() {
		startTimeline(1.0);
	}

	protected void startTimeline(double accelerate) {
		// Higher levels and larger accelerate values tick faster: on a phone at level 2 with
		// accelerate 2.0, the period is (5 - 2) / 2 = 1.5 ms before the lower bound of MIN_MILLIS
		// / accelerate is applied.
		double millis = (get_timer_millis() - maze.getLevel().intValue()) / accelerate;
		double min_speed = ApplicationDefines.MIN_MILLIS / accelerate;
		if (millis < min_speed)
			millis = min_speed;
		timeline = create_timeline(millis);
	}

	// Use 5 for mobiles, 10 or more for PC / Mac
	private double get_timer_millis() {
		switch (CoronaContext.getDeviceModel()) {
		case PHONE:
		case PHONEXL:
			return 5.0;
		default:
			return ApplicationDefines.TIMER_MILLIS;
		}
	}

	private Timeline create_timeline(double millis) {

		// The timeline is built only once; when one already exists it is returned as it is, and
		// the period computed in a later call is not applied.
		if (timeline == null) {
			timeline = new Timeline();
			timeline.setCycleCount(Timeline.INDEFINITE);
			// Each time the key frame expires, moveOneStep is called, and the indefinite cycle
			// count repeats this until stop or pause.
			KeyFrame kf = new KeyFrame(Duration.millis(millis), new EventHandler<ActionEvent>() {

				public void handle(ActionEvent event) {
					moveOneStep();
				}
			});
			timeline.getKeyFrames().add(kf);
		}
		return timeline;
	}
}
