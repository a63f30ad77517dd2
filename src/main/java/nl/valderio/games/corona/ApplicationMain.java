/*
 * JavaFX entry point for the game. init builds the home scene. start computes the screen scale,
 * sizes a fixed root pane to the scaled window bounds, shows the stage and hands it to the home
 * scene. stop delegates shutdown to the Android audio cleanup. The host services are kept in a
 * static field, so openExternalLink can be called from anywhere once start has stored them; before
 * that it does nothing.
 */
package nl.valderio.games.corona;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.context.android.AndroidAudioPlayer;
import nl.valderio.games.corona.scene.home.HomeScene;
import nl.valderio.games.corona.scene.maze.MazeScene;

public class ApplicationMain extends Application
{
  private static final CoronaLogger LOG = CoronaUtil.getLogger(ApplicationMain.class.getSimpleName());

  static { System.setProperty("com.gluonhq.attach.debug", "false"); }

  /**
   * Static so openExternalLink needs no instance. It stays null until the end of start, and stays
   * null if start throws before reaching that point.
   */
  private static HostServices host_service = null;

  private HomeScene root_scene = null;
  private MazeScene maze_scene = null;

  @Override
  public void init() throws Exception
  {
    super.init();

    initialize();

    // Created in init, which JavaFX runs before start, so start can hand the stage to an existing
    // home scene.
    root_scene = new HomeScene();
  }

  @Override
  public void start(final Stage stage) throws Exception
  {
    try
    {
      stage.setTitle(ApplicationDefines.APPLIC_NAME);

      // Must run before getWindowBounds, which reads the screen bounds and scale that calcScale
      // sets.
      CoronaContext.calcScale();

      AnchorPane root = new AnchorPane();

      // Preferred, maximum and minimum sizes are all set to the same value, so the root pane keeps
      // exactly the window bounds and does not stretch with the stage.
      root.setPrefSize(CoronaContext.getWindowBounds().getWidth(), CoronaContext.getWindowBounds().getHeight());
      root.setMaxSize(CoronaContext.getWindowBounds().getWidth(), CoronaContext.getWindowBounds().getHeight());
      root.setMinSize(CoronaContext.getWindowBounds().getWidth(), CoronaContext.getWindowBounds().getHeight());

      Scene scene = new Scene(root);

      scene.setFill(Color.web("#2d3033"));

      // Typing p or P anywhere in the scene saves a snapshot of the stage.
      scene.addEventHandler(KeyEvent.KEY_TYPED, e -> saveSnapshotOnPKey(stage, e));

      stage.setScene(scene);
      stage.show();

      // Runs after show, so the home scene receives a stage that is already visible with this
      // scene attached.
      root_scene.start(stage);

      host_service = getHostServices();
    }
    catch (Exception e) { CoronaUtil.debugException(e); }
  }

  @Override
  public void stop()
  {
    AndroidAudioPlayer.cleanup();
  }

  public static void main(String[] _args)
  {
    launch(_args);
  }

  /**
   * Does nothing when called before start has stored the host services.
   */
  public static void openExternalLink(final String url)
  { if (host_service != null) host_service.showDocument(url); }

  private void initialize()
  {
  }

  private static void saveSnapshotOnPKey(Stage stage, KeyEvent e)
  {
    // KEY_TYPED events carry the typed character, so upper-casing it matches both p and P.
    if ("P".equals(e.getCharacter().toUpperCase()))
      CoronaUtil.saveSnapshot(stage);
  }
}
