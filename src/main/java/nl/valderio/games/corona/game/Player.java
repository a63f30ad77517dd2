/*
 * Player-controlled figure. On each timer tick it turns buffered keyboard input into a direction,
 * moves one unit unless a wall blocks it, and reacts to the coronas, pills and syringes it meets.
 * The images array is laid out as a mode base (0 mask, 5 syringe, 10 scared) plus a direction
 * offset (0 stopped, 1 up, 2 down, 3 left, 4 right), with 15 for the happy start picture;
 * set_image_type keeps currentimage within that layout. corona_event carries the hit and kill
 * sequences across ticks: while one plays, moveOneStep returns without moving, and when it ends
 * the player either loses a mask and restarts or carries on. A hit with no masks left hands the
 * view to PlayerSick and stops the timer.
 */
package nl.valderio.games.corona.game;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.AudioPlayer;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.maze.MazeContext;

public class Player extends MovingFigure {

	/**
	 * Direction offsets, added to one of the mode bases below to index images.
	 */
	private static final int IMG_STOPPED = 0;
	private static final int IMG_UP = 1;
	private static final int IMG_DOWN = 2;
	private static final int IMG_LEFT = 3;
	private static final int IMG_RIGHT = 4;
	/**
	 * Mode bases: syringe picture k is images[5 + k] and scared picture k is images[10 + k].
	 * IMG_HAPPY is a plain index.
	 */
	private static final int IMG_MASK = 0;
	private static final int IMG_SYRINGE = 5;
	private static final int IMG_SCARED = 10;
	private static final int IMG_HAPPY = 15;
	private static final Image PLAYER_HAPPY = new Image(Player.class.getResourceAsStream("/images/PlayerHappy.png"));
	// Mask images
	private static final Image PLAYER_MASK = new Image(Player.class.getResourceAsStream("/images/PlayerMask.png"));
	private static final Image PLAYER_MASK_UP = new Image(Player.class.getResourceAsStream("/images/PlayerMaskUp.png"));
	private static final Image PLAYER_MASK_DOWN = new Image(
			Player.class.getResourceAsStream("/images/PlayerMaskDown.png"));
	private static final Image PLAYER_MASK_LEFT = new Image(
			Player.class.getResourceAsStream("/images/PlayerMaskLeft.png"));
	private static final Image PLAYER_MASK_RIGHT = new Image(
			Player.class.getResourceAsStream("/images/PlayerMaskRight.png"));
	// No mask images
	private static final Image PLAYER_SCARED = new Image(Player.class.getResourceAsStream("/images/PlayerScared.png"));
	private static final Image PLAYER_SCARED_UP = new Image(
			Player.class.getResourceAsStream("/images/PlayerScaredUp.png"));
	private static final Image PLAYER_SCARED_DOWN = new Image(
			Player.class.getResourceAsStream("/images/PlayerScaredDown.png"));
	private static final Image PLAYER_SCARED_LEFT = new Image(
			Player.class.getResourceAsStream("/images/PlayerScaredLeft.png"));
	private static final Image PLAYER_SCARED_RIGHT = new Image(
			Player.class.getResourceAsStream("/images/PlayerScaredRight.png"));
	// Syringe images
	private static final Image PLAYER_SYRINGE = new Image(Player.class.getResourceAsStream("/images/PlayerSyringe.png"));
	private static final Image PLAYER_SYRINGE_UP = new Image(
			Player.class.getResourceAsStream("/images/PlayerSyringeUp.png"));
	private static final Image PLAYER_SYRINGE_DOWN = new Image(
			Player.class.getResourceAsStream("/images/PlayerSyringeDown.png"));
	private static final Image PLAYER_SYRINGE_RIGHT = new Image(
			Player.class.getResourceAsStream("/images/PlayerSyringeRight.png"));
	private static final Image PLAYER_SYRINGE_LEFT = new Image(
			Player.class.getResourceAsStream("/images/PlayerSyringeLeft.png"));
	private final static CoronaLogger LOG = CoronaUtil.getLogger(Player.class.getSimpleName());
	private final SimpleObjectProperty<MOVE> current_direction;
	private final AudioPlayer sound_pill;
	private final AudioPlayer sound_syringe;
	private PlayerSick player_sick = null;
	private CoronaHit corona_hit = null;
	private CoronaKill corona_kill = null;
	/**
	 * Absolute end of the syringe period in epoch milliseconds; 0 until a syringe is collected.
	 */
	private long syringe_time;
	/**
	 * The buffer stays set after use, so a turn towards a blocked side is tried again on every
	 * tick until that side opens.
	 */
	private MOVE keyboard_buffer = MOVE.STOP;
	/**
	 * Mode base of the picture now shown; subtracting it from currentimage gives back the
	 * direction offset.
	 */
	private int image_mode;

	public Player(MazeContext maze, ImageView player) {
		super(maze);
		this.figure_node = player;
		x_speed = 0.0;
		y_speed = 0.0;
		syringe_time = 0;
		image_mode = IMG_MASK;
		images = new Image[] { PLAYER_MASK, PLAYER_MASK_UP, PLAYER_MASK_DOWN, PLAYER_MASK_LEFT, PLAYER_MASK_RIGHT,
				PLAYER_SYRINGE, PLAYER_SYRINGE_UP, PLAYER_SYRINGE_DOWN, PLAYER_SYRINGE_LEFT, PLAYER_SYRINGE_RIGHT,
				PLAYER_SCARED, PLAYER_SCARED_UP, PLAYER_SCARED_DOWN, PLAYER_SCARED_LEFT, PLAYER_SCARED_RIGHT,
				PLAYER_HAPPY };
		// The happy picture shows until resetStatus switches to the stopped image.
		currentimage.set(IMG_HAPPY);
		figure_node.setImage(PLAYER_HAPPY);
		figure_node.imageProperty().bind(imagebinding);
		figure_node.setCache(true);

		// Movement
		current_direction = new SimpleObjectProperty<>(MOVE.STOP);
		imagex = new SimpleDoubleProperty(0);
		imagey = new SimpleDoubleProperty(0);
		// The position lives in imagex and imagey, and these bindings keep the view's x and y in
		// step with them.
		figure_node.xProperty().bind(imagex);
		figure_node.yProperty().bind(imagey);

		sound_pill = AudioPlayer.createSound("NFF-stuff-up.wav");
		sound_pill.setVolume(0.2);
		sound_syringe = AudioPlayer.createSound("NFF-clog-up.wav");
	}

	public void moveOneStep() {
		// This runs before any movement, so when the last pill is eaten on one tick, the level
		// advances on the next tick.
		if (maze.getPillCount().intValue() == 0) {
			// Progress to next level
			maze.nextLevel();
		}
		// While a hit or kill sequence plays, no movement happens. The image is recomputed for the
		// same direction offset, so the mode can change when a syringe period ends.
		if (corona_event(null)) {
			// Keep same direction
			set_image_type(currentimage.get() - image_mode);
			return;
		}
		handle_keyboard_input();
		if (current_direction.get() != MOVE.STOP) {
			if (x_speed != 0.0)
				move_horizontally();
			if (y_speed != 0.0)
				move_vertically();
		} else {
			// A stopped player can still be reached by a corona, so collisions are checked here as
			// well.
			Corona corona;
			if ((corona = maze.checkHitCorona(this)) != null) {
				corona_event(corona);
			}
		}
	}

	public void setKeyboardBuffer(MOVE key) {
		keyboard_buffer = key;
	}

	@Override
	public void start() {
		// Skipped while running, so repeated calls leave the timer as it is. Passing 2.0 halves
		// the period computed by MovingFigure.
		if (!isRunning()) {
			// Player timer runs at double rate
			startTimeline(2.0);
			super.start();
		}
	}

	public void hide() {
		setVisible(false);
		stop();
	}

	public void resetStatus() {

		// START makes the next tick take the first open direction in the order right, left, down,
		// up.
		keyboard_buffer = MOVE.START;
		x_speed = 0.0;
		y_speed = 0.0;
		current_direction.set(MOVE.STOP);
		imagex.set(0);
		imagey.set(0);
		// Restores the index-driven image in case another binding, such as the one PlayerSick
		// sets, replaced it.
		figure_node.imageProperty().bind(imagebinding);
		set_image_type(IMG_STOPPED);
		setVisible(true);
		start();
	}

	private void move_horizontally() {
		// Moves one unit, then handles at most one pickup per step, checked in the order corona,
		// pill, syringe.
		if (current_direction.get() == MOVE.RIGHT) {
			if (!maze.checkHitWall(this, MOVE.RIGHT)) {
				imagex.set(imagex.get() + x_speed);
				Corona corona;
				if ((corona = maze.checkHitCorona(this)) != null) {
					corona_event(corona);
				} else if (maze.checkHitPill(this)) {
					// Pill gobbled up
					maze.getController().addScore(ApplicationDefines.PILL_SCORE);
					sound_pill.play();
				} else if (maze.checkHitSyringe(this)) {
					// Syringe gobbled up
					maze.getController().addScore(ApplicationDefines.SYRINGE_SCORE);
					sound_syringe.play();
					// Clearing the buffer after a syringe leaves handle_keyboard_input idle, so
					// the player keeps its current direction.
					syringe_time = calc_syringe_time();
					// syringe_time now lies in the future, so this selects a syringe-mode picture,
					// for example images[9] for right.
					set_image_type(IMG_RIGHT);
					setKeyboardBuffer(MOVE.STOP);
				}
			} else {
				// A wall ahead stops the player and shows the stopped picture of the current mode.
				current_direction.set(MOVE.STOP);
				set_image_type(IMG_STOPPED);
			}
		} else if (current_direction.get() == MOVE.LEFT) {
			if (!maze.checkHitWall(this, MOVE.LEFT)) {
				imagex.set(imagex.get() + x_speed);
				Corona corona;
				if ((corona = maze.checkHitCorona(this)) != null) {
					corona_event(corona);
				} else if (maze.checkHitPill(this)) {
					// Pill gobbled up
					maze.getController().addScore(ApplicationDefines.PILL_SCORE);
					sound_pill.play();
				} else if (maze.checkHitSyringe(this)) {
					// Syringe gobbled up
					maze.getController().addScore(ApplicationDefines.SYRINGE_SCORE);
					sound_syringe.play();
					syringe_time = calc_syringe_time();
					set_image_type(IMG_LEFT);
					setKeyboardBuffer(MOVE.STOP);
				}
			} else {
				current_direction.set(MOVE.STOP);
				set_image_type(IMG_STOPPED);
			}
		}
	}

	/**
	 * Same steps as move_horizontally, applied along y.
	 */
	private void move_vertically() {
		if (current_direction.get() == MOVE.DOWN) {
			if (!maze.checkHitWall(this, MOVE.DOWN)) {
				imagey.set(imagey.get() + y_speed);
				Corona corona;
				if ((corona = maze.checkHitCorona(this)) != null) {
					corona_event(corona);
				} else if (maze.checkHitPill(this)) {
					// Pill gobbled up
					maze.getController().addScore(ApplicationDefines.PILL_SCORE);
					sound_pill.play();
				} else if (maze.checkHitSyringe(this)) {
					// Syringe gobbled up
					maze.getController().addScore(ApplicationDefines.SYRINGE_SCORE);
					sound_syringe.play();
					syringe_time = calc_syringe_time();
					set_image_type(IMG_DOWN);
					setKeyboardBuffer(MOVE.STOP);
				}
			} else {
				current_direction.set(MOVE.STOP);
				set_image_type(IMG_STOPPED);
			}
		} else if (current_direction.get() == MOVE.UP) {
			if (!maze.checkHitWall(this, MOVE.UP)) {
				imagey.set(imagey.get() + y_speed);
				Corona corona;
				if ((corona = maze.checkHitCorona(this)) != null) {
					corona_event(corona);
				} else if (maze.checkHitPill(this)) {
					// Pill gobbled up
					maze.getController().addScore(ApplicationDefines.PILL_SCORE);
					sound_pill.play();
				} else if (maze.checkHitSyringe(this)) {
					// Syringe gobbled up
					maze.getController().addScore(ApplicationDefines.SYRINGE_SCORE);
					sound_syringe.play();
					syringe_time = calc_syringe_time();
					set_image_type(IMG_UP);
					setKeyboardBuffer(MOVE.STOP);
				}
			} else {
				current_direction.set(MOVE.STOP);
				set_image_type(IMG_STOPPED);
			}
		}
	}

	private void move_right() {
		if (current_direction.get() == MOVE.RIGHT)
			return;
		// A turn from the other axis needs the new side to be open. Reversing, or setting off from
		// STOP, is not wall-checked here.
		if ((current_direction.get() == MOVE.DOWN) || (current_direction.get() == MOVE.UP)) {
			if (!maze.checkHitWall(this, MOVE.RIGHT)) {
				x_speed = 1.0;
				y_speed = 0;
				current_direction.set(MOVE.RIGHT);
				set_image_type(IMG_RIGHT);
			} else {
				// A blocked turn stops the player instead of letting it continue straight.
				current_direction.set(MOVE.STOP);
			}
		} else {
			x_speed = 1.0;
			y_speed = 0;
			current_direction.set(MOVE.RIGHT);
			set_image_type(IMG_RIGHT);
		}
	}

	private void move_left() {
		if (current_direction.get() == MOVE.LEFT)
			return;
		if ((current_direction.get() == MOVE.DOWN) || (current_direction.get() == MOVE.UP)) {
			if (!maze.checkHitWall(this, MOVE.LEFT)) {
				x_speed = -1.0;
				y_speed = 0;
				current_direction.set(MOVE.LEFT);
				set_image_type(IMG_LEFT);
			} else {
				current_direction.set(MOVE.STOP);
			}
		} else {
			x_speed = -1.0;
			y_speed = 0;
			current_direction.set(MOVE.LEFT);
			set_image_type(IMG_LEFT);
		}
	}

	private void move_up() {
		if (current_direction.get() == MOVE.UP)
			return;
		if ((current_direction.get() == MOVE.LEFT) || (current_direction.get() == MOVE.RIGHT)) {
			if (!maze.checkHitWall(this, MOVE.UP)) {
				x_speed = 0;
				y_speed = -1.0;
				current_direction.set(MOVE.UP);
				set_image_type(IMG_UP);
			} else {
				current_direction.set(MOVE.STOP);
			}
		} else {
			x_speed = 0;
			y_speed = -1.0;
			current_direction.set(MOVE.UP);
			set_image_type(IMG_UP);
		}
	}

	private void move_down() {
		if (current_direction.get() == MOVE.DOWN)
			return;
		if ((current_direction.get() == MOVE.LEFT) || (current_direction.get() == MOVE.RIGHT)) {
			if (!maze.checkHitWall(this, MOVE.DOWN)) {
				x_speed = 0;
				y_speed = 1.0;
				current_direction.set(MOVE.DOWN);
				set_image_type(IMG_DOWN);
			} else {
				current_direction.set(MOVE.STOP);
			}
		} else {
			x_speed = 0;
			y_speed = 1.0;
			current_direction.set(MOVE.DOWN);
			set_image_type(IMG_DOWN);
		}
	}

	private void move_start() {
		// Only acts while stopped. With the START buffer, the player therefore picks a new open
		// direction each time it runs into a wall, until a key press replaces the buffer.
		if (current_direction.get() != MOVE.STOP)
			return;
		if (!maze.checkHitWall(this, MOVE.RIGHT)) {
			move_right();
		} else if (!maze.checkHitWall(this, MOVE.LEFT)) {
			move_left();
		} else if (!maze.checkHitWall(this, MOVE.DOWN)) {
			move_down();
		} else if (!maze.checkHitWall(this, MOVE.UP)) {
			move_up();
		}
	}

	private void handle_keyboard_input() {
		// A key towards a wall leaves the current direction unchanged, while the buffer keeps the
		// request for later ticks.
		if (keyboard_buffer == MOVE.LEFT) {
			if (!maze.checkHitWall(this, MOVE.LEFT))
				move_left();
		} else if (keyboard_buffer == MOVE.RIGHT) {
			if (!maze.checkHitWall(this, MOVE.RIGHT))
				move_right();
		} else if (keyboard_buffer == MOVE.UP) {
			if (!maze.checkHitWall(this, MOVE.UP))
				move_up();
		} else if (keyboard_buffer == MOVE.DOWN) {
			if (!maze.checkHitWall(this, MOVE.DOWN))
				move_down();
		} else if (keyboard_buffer == MOVE.START) {
			move_start();
		}
	}

	// Returns true when corona event is handled
	private boolean corona_event(Corona corona) {
		// A corona that is not visible is treated like null and goes to the cleanup branch.
		if ((corona != null) && corona.isVisible()) {
			corona.hide();
			// During a syringe period the corona is eaten: points are scored, and the kill
			// sequence is started the first time or restarted on later kills.
			if (is_syringe_time()) {
				maze.getController().addScore(ApplicationDefines.CORONA_SCORE);
				if (corona_kill == null) {
					// CoronaKill is only created for the first baddie
					corona_kill = new CoronaKill(figure_node);
					corona_kill.start();
					return true;
				} else {
					corona_kill.restart();
					return true;
				}
			} else if (maze.getController().getMaskCount().intValue() == 0) {
				game_over();
				return true;
			} else if (corona_hit == null) {
				// CoronaHit is only created for the first baddie
				corona_hit = new CoronaHit(figure_node);
				corona_hit.start();
				// The player stays still until the hit sequence finishes.
				current_direction.set(MOVE.STOP);
				return true;
			}
		} else {
			// Once the hit sequence has finished, one mask is removed and resetStatus puts the
			// player back at position 0,0 with the START buffer.
			if (corona_hit != null) {
				if (corona_hit.isPlaying())
					return true;
				corona_hit.reset();
				corona_hit = null;
				maze.getController().deleteMask();
				resetStatus();
			} else if (corona_kill != null) {
				// After a finished kill sequence, the direction image is restored and the view is
				// bound to imagebinding again.
				if (corona_kill.isPlaying())
					return true;
				corona_kill.reset();
				corona_kill = null;
				set_image_type(currentimage.get() - image_mode);
				figure_node.imageProperty().bind(imagebinding);
			}
			// Outside mask mode, the image is recomputed so that it follows the end of a syringe
			// period or a change in the mask count.
			if ((image_mode != IMG_MASK) && (image_mode != IMG_HAPPY))
				set_image_type(currentimage.get() - image_mode);
		}
		return false;
	}

	private void game_over() {
		// Stops this player's timer, so moveOneStep no longer runs while PlayerSick animates the
		// same view.
		stop();
		maze.stopSound();
		current_direction.set(MOVE.STOP);
		player_sick = new PlayerSick(this);
		player_sick.start();
	}

	private long calc_syringe_time() {
		// Leftover syringe time is carried over; tdiff is the time remaining, set to 0 once the
		// period has expired.
		long tdiff = syringe_time - System.currentTimeMillis();
		if (tdiff < 0) {
			tdiff = 0;
		}
		// With SYRINGE_TIME 5000 and 2000 ms left, the period would end between 7000 and just
		// under 17000 ms from now.
		tdiff = ApplicationDefines.SYRINGE_TIME + (long) (Math.random() * ApplicationDefines.SYRINGE_TIME * 2) + tdiff;
		return (System.currentTimeMillis() + tdiff);
	}

	private boolean is_syringe_time() {
		if (System.currentTimeMillis() < syringe_time) {
			return true;
		} else {
			return false;
		}
	}

	private void set_image_type(int dir) {
		// Mode priority is syringe, then mask, then scared. For example, dir IMG_LEFT (3) with no
		// syringe and no masks gives index 13, PLAYER_SCARED_LEFT.
		if (is_syringe_time()) {
			image_mode = IMG_SYRINGE;
		} else if (maze.getController().getMaskCount().intValue() > 0) {
			image_mode = IMG_MASK;
		} else {
			image_mode = IMG_SCARED;
		}
		currentimage.set(dir + image_mode);
	}
}
