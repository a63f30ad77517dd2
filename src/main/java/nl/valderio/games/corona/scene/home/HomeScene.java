package nl.valderio.games.corona.scene.home;

import javafx.animation.PauseTransition;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Duration;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.maze.MazeScene;

/**
 * Starts the game: shows the splash screen for a moment, then a new game in the maze.
 */
public class HomeScene
{
    // Define logger for this class.
    private final static CoronaLogger LOG = CoronaUtil.getLogger(HomeScene.class.getSimpleName());

    private static final double SPLASH_MILLIS = 2000.0;

    /**
     * Start function.
     *
     * @param window
     *          The game window.
     * @throws Exception
     *          Whenever an exception occurs.
     */
    public void start(Stage window) throws Exception
    {
        try
        {
            if (ApplicationDefines.SKIP_SPLASH)
            {
                start_maze(window);
                return;
            }

            // Show the splash image over the whole window
            ImageView splash = new ImageView(new Image(HomeScene.class.getResourceAsStream(ApplicationDefines.SPLASH_DIR + "Splash.png")));
            splash.setFitWidth(CoronaContext.getWindowBounds().getWidth());
            splash.setFitHeight(CoronaContext.getWindowBounds().getHeight());
            ((Pane) window.getScene().getRoot()).getChildren().add(splash);

            PauseTransition pause = new PauseTransition(Duration.millis(SPLASH_MILLIS));
            pause.setOnFinished(event -> start_maze(window));
            pause.play();
        }
        catch (Exception e)
        {
            CoronaUtil.debugException(e);
        }
    }

    /**
     * Resets the game data and starts a new game in the maze.
     */
    private void start_maze(Stage window)
    {
        MazeScene maze_scene = new MazeScene();
        maze_scene.resetGameData();
        try
        {
            maze_scene.start(window);
        }
        catch (Exception e)
        {
            LOG.severe("start_maze " + e.getMessage());
        }
    }
}
