/*
 * Drives one maze enemy sprite that wanders in random directions and can hide for a random time.
 * The ImageView's visibility, image and position are bound to this figure's properties, so
 * changing them here moves and shows the node. Each moveOneStep either picks a direction when
 * stopped or advances by the current speed. Movement stops when a wall blocks the way or when a
 * side opening appears, so the next step can choose again. back_direction keeps the corona from
 * reversing unless it is in a dead end.
 */
package nl.valderio.games.corona.game;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.maze.MazeContext;

/**
 * The Corona class is used to control the Corona Image.
 * The Corona moves through the maze in random directions.
 */
public class Corona extends MovingFigure
{
    // Index of image
    private static final int IMG_GREEN = 0;

    // Direction chances 
    private static final double CHANGE_LEFT = 0.25d;
    /**
     * Cumulative thresholds for one Math.random draw, giving each direction a quarter: below 0.25
     * left, below 0.5 down, below 0.75 right, otherwise up.
     */
    private static final double CHANGE_DOWN = 0.50d;
    private static final double CHANGE_RIGHT = 0.75d;
    private static final double CHANGE_UP = 1.00d;
    
    // Images
    private static final Image CORONA_GREEN = new Image(Corona.class.getResourceAsStream("/images/Corona.png"));
    
    // Logger
    private static final CoronaLogger LOG = CoronaUtil.getLogger(Corona.class.getSimpleName());    
    
    private MOVE current_direction;
    /**
     * Reverse of the current move; START at first, which matches no case in decide_direction and
     * excludes nothing.
     */
    private MOVE back_direction;
    /**
     * Wall-clock deadline in milliseconds until which isHidden reports true; 0 means not hidden.
     */
    private long hide_time = 0;

    public Corona(final MazeContext maze, ImageView corona)
    {
        super(maze);
        
        figure_node = corona;
        x_speed = 0.0d;
        y_speed = 0.0d;
        
        // These methods are already declared in MovingFigure, but in this case there is another visibility variation
        setVisible(corona.isVisible());
        // After binding, the node's visibility follows this figure and can no longer be set on the
        // node directly.
        figure_node.visibleProperty().bind(this.visibleProperty());
        // A corona that begins invisible gets a hide deadline straight away.
        if (!this.isVisible())
            hide_time = calc_hide_time();
        
        // Init
        images = new Image[]
        {
            CORONA_GREEN
        };
        currentimage.set(IMG_GREEN);
        
        figure_node.setImage(CORONA_GREEN);
        figure_node.imageProperty().bind(imagebinding);
        figure_node.setCache(true);
        // Starting at STOP makes the first moveOneStep choose a direction.
        current_direction = MOVE.STOP;
        back_direction = MOVE.START;
        imagex = new SimpleDoubleProperty(0.0d);
        imagey = new SimpleDoubleProperty(0.0d);
        figure_node.xProperty().bind(imagex);
        figure_node.yProperty().bind(imagey);
    }
    
    @Override
    public void moveOneStep()
    {
        // Choosing a direction only sets the speeds; the first position change happens on the
        // following step.
        if (current_direction != MOVE.STOP)
        {
            if (x_speed != 0.0d)
                move_horizontally();
            if (y_speed !=0.0d)
                move_vertically();
        }
        else
        {   
            // decide_direction returns STOP when the random pick hits a wall, in which case
            // nothing moves and the next step draws again.
            switch (decide_direction())
            {
            case LEFT:  move_left(); break;
            case DOWN:  move_down(); break;
            case RIGHT: move_right(); break;
            case UP:    move_up(); break;
            default:    break;
            }
        }
    }
    
    @Override
    public void start()
    {
        setVisible(true);
        startTimeline();
        super.start();
        // Clearing the deadline makes isHidden false at once, even if the hide time has not run
        // out.
        hide_time = 0;
    }
    
    public void hide()
    {
        setVisible(false);
        hide_time = calc_hide_time();
    }
    
    public boolean isHidden()
    {
        // True only until the deadline passes, e.g. hide at t=1000 with a 4000 ms delay stays
        // hidden until t=5000.
        if (System.currentTimeMillis() < hide_time)
            return true;
        else
            return false;
    }
    
    private void move_horizontally()
    {
        if (current_direction == MOVE.RIGHT)
        {
            if (!maze.checkHitWall(this, MOVE.RIGHT))
                imagex.set(imagex.get() + x_speed);
            else
            {
                current_direction = MOVE.STOP;
                currentimage.set(IMG_GREEN);
            }
        }
        else
        if (current_direction == MOVE.LEFT)
        {
            if (!maze.checkHitWall(this, MOVE.LEFT))
                imagex.set(imagex.get() + x_speed);
            else
            {
                current_direction = MOVE.STOP;
                currentimage.set(IMG_GREEN);
            }
        }

        // Position has already advanced; if up or down is open the corona stops, so the next step
        // can turn into the opening without resetting the image.
        if (!maze.checkHitWall(this, MOVE.UP) || !maze.checkHitWall(this, MOVE.DOWN))
            current_direction = MOVE.STOP;
    }
    
    private void move_vertically()
    {
        if (current_direction == MOVE.DOWN)
        {
            if (!maze.checkHitWall(this, MOVE.DOWN))
                imagey.set(imagey.get() + y_speed);
            else
            {
                current_direction = MOVE.STOP;
                currentimage.set(IMG_GREEN);
            }
        }
        else
        if (current_direction == MOVE.UP)
        {
            if (!maze.checkHitWall(this, MOVE.UP))
                imagey.set(imagey.get() + y_speed);
            else
            {
                current_direction = MOVE.STOP;
                currentimage.set(IMG_GREEN);
            }
        }

        // Same rule for vertical movement: an open left or right side stops it so a new direction
        // can be drawn.
        if (!maze.checkHitWall(this, MOVE.LEFT) || !maze.checkHitWall(this, MOVE.RIGHT))
            current_direction = MOVE.STOP;
    }
    
    private void move_right()
    {
        // Repeating the current direction returns early and keeps the existing speed.
        if (current_direction == MOVE.RIGHT)
            return;

        // Speed is one animation step per tick, and its sign gives the direction.
        x_speed = getAnimationStep();
        y_speed = 0.0d;        
        current_direction = MOVE.RIGHT;
        back_direction = MOVE.LEFT;
        currentimage.set(IMG_GREEN);
    }
    
    private void move_left()
    {
        if (current_direction == MOVE.LEFT)
            return;   

        x_speed = -getAnimationStep();
        y_speed = 0.0d;         
        current_direction = MOVE.LEFT;
        back_direction = MOVE.RIGHT;
        currentimage.set(IMG_GREEN);
    }
    
    private void move_up()
    {
        if (current_direction == MOVE.UP)
            return;

        x_speed = 0.0d;
        y_speed = -getAnimationStep();         
        current_direction = MOVE.UP;
        back_direction = MOVE.DOWN;
        currentimage.set(IMG_GREEN);
    }
    
    private void move_down()
    {
        if (current_direction == MOVE.DOWN)
            return;

        x_speed = 0.0d;
        y_speed = getAnimationStep();         
        current_direction = MOVE.DOWN;
        back_direction = MOVE.UP;
        currentimage.set(IMG_GREEN);
    }

    private MOVE decide_direction()
    {
        // Back to the previous position if there is no other way
        switch (back_direction)
        {
        // Dead-end check: moving right (back LEFT) with right, up and down all walled, the only
        // way out is back.
        case LEFT:
            if (maze.checkHitWall(this, MOVE.RIGHT) && maze.checkHitWall(this, MOVE.UP) && maze.checkHitWall(this, MOVE.DOWN))
                return back_direction;
            break;
        case DOWN:
            if (maze.checkHitWall(this, MOVE.UP) && maze.checkHitWall(this, MOVE.LEFT) && maze.checkHitWall(this, MOVE.RIGHT))
                return back_direction;
            break;
        case RIGHT:
            if (maze.checkHitWall(this, MOVE.LEFT) && maze.checkHitWall(this, MOVE.UP) && maze.checkHitWall(this, MOVE.DOWN))
                return back_direction;
            break;
        case UP:
            if (maze.checkHitWall(this, MOVE.DOWN) && maze.checkHitWall(this, MOVE.LEFT) && maze.checkHitWall(this, MOVE.RIGHT))
                return back_direction;
            break;
        default:
            break;
        }

        MOVE direction;
        // Redraws only while the pick equals back_direction; a walled pick yields STOP, which ends
        // the loop. E.g. back LEFT: 0.1 with left open gives LEFT, so it redraws; 0.6 with a wall
        // on the right returns STOP.
        do
        {
            double change = Math.random();
            direction = MOVE.STOP;
            if (change < CHANGE_LEFT)
            {
                if (!maze.checkHitWall(this, MOVE.LEFT))
                    direction = MOVE.LEFT;
            }
            else
            if (change < CHANGE_DOWN)
            {
                if (!maze.checkHitWall(this, MOVE.DOWN))
                    direction = MOVE.DOWN;
            }
            else
            if (change < CHANGE_RIGHT)
            {
                if (!maze.checkHitWall(this, MOVE.RIGHT))
                    direction = MOVE.RIGHT;
            }
            else
            {
                if (!maze.checkHitWall(this, MOVE.UP))
                    direction = MOVE.UP;
            }

        }
        while(direction == back_direction);
        return direction;
    }
        
    /**
     * A draw in [0,1) times 2*HIDE_TIME plus HIDE_TIME gives a delay from one up to three times
     * HIDE_TIME; a draw of 0.5 gives exactly 2*HIDE_TIME.
     */
    private long calc_hide_time()
    {
        // Calculate hide time in milliseconds (between 2,5 and 7,5 seconds)
        long tdiff = (long)(Math.random() * ApplicationDefines.HIDE_TIME * 2.0d) + ApplicationDefines.HIDE_TIME;
        // Returned as an absolute time, so isHidden can compare it directly with the current
        // clock.
        return System.currentTimeMillis() + tdiff;
    }
}
