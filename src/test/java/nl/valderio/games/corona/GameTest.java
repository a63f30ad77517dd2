package nl.valderio.games.corona;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import java.util.concurrent.Callable;

import javafx.application.Application;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import nl.valderio.games.corona.scene.maze.MazeScene;

/**
 * Starts the game as a player does (ApplicationMain, splash, maze) and helps to drive it.
 */
abstract class GameTest extends FxRobot
{
  /**
   * Tests set level, score and masks through this instance while the launched game is running.
   */
  protected final MazeScene game = new MazeScene();

  private Application app;

  /**
   * Registers the primary stage once per class; FxToolkit.setupApplication needs it before any
   * launch.
   */
  @BeforeAll
  static void registerStage() throws Exception
  { FxToolkit.registerPrimaryStage(); }

  protected void launch() throws Exception
  {
    app = FxToolkit.setupApplication(ApplicationMain.class);
    // The player node appears only once the splash has given way to the maze, so this waits up to
    // 10 seconds.
    waitUntil(10000, () -> lookup("#Player").tryQuery().isPresent());
  }

  @AfterEach
  void stopGame() throws Exception
  {
    // Pause a game still running, so that it can't touch the next test's game data
    if (app != null && lookup("#pause").tryQuery().isPresent() && icon("#pause") == FontAwesome.PAUSE_CIRCLE_O)
      interact(() -> lookup("#pause").queryAs(Button.class).fire());
    // Tests that call stopGame themselves and then launch again leave app set, so the second game
    // is cleaned up here too.
    if (app != null)
      FxToolkit.cleanupApplication(app);
  }

  protected static void waitUntil(long millis, Callable<Boolean> condition) throws Exception
  {
    // Throws a TimeoutException if the condition is still false after millis.
    WaitForAsyncUtils.waitFor(millis, MILLISECONDS, condition);
    // Lets queued FX events run, so the assertions that follow see the state the condition saw.
    WaitForAsyncUtils.waitForFxEvents();
  }

  protected String text(String id)
  { return lookup(id).queryAs(Text.class).getText(); }

  /** The icon a button shows. */
  protected Ikon icon(String id)
  { return ((FontIcon) lookup(id).queryAs(Button.class).getGraphic()).getIconCode(); }

  /** Coronas that the level uses, and those of them that are out in the maze. */
  protected static boolean isCorona(Node n)
  { return n.getId() != null && n.getId().startsWith("Corona"); }

  protected static boolean isCoronaOut(Node n)
  { return isCorona(n) && n.isVisible(); }

  protected ImageView player()
  { return lookup("#Player").queryAs(ImageView.class); }

  /**
   * The game swaps the player's image by state, and pixel (1, 1) shows which state it is in.
   */
  protected Color playerColor()
  { return player().getImage().getPixelReader().getColor(1, 1); }

  /**
   * Counts every child of the node that holds #masks, so that node must hold only the mask icons.
   */
  protected int maskCount()
  { return lookup("#masks").queryParent().getChildrenUnmodifiable().size(); }

  /** Moves a node so that its top left corner stands at the given place in the maze. */
  protected void moveTo(Node node, double x, double y)
  {
    // Bounds in parent include any translation, so the layout is shifted by the difference. With
    // layoutX 100, minX 110 and x 50, layoutX becomes 40.
    Bounds b = node.getBoundsInParent();
    node.setLayoutX(node.getLayoutX() + x - b.getMinX());
    node.setLayoutY(node.getLayoutY() + y - b.getMinY());
  }

  /** Puts a node in the player's way to the left, gap pixels from the player, centred in the corridor. */
  protected void putLeftOfPlayer(Node node, double gap)
  {
    Bounds p = player().getBoundsInParent();
    Bounds b = node.getBoundsInParent();
    // Player minY 200, height 30 and node height 20 give y 205.
    moveTo(node, p.getMinX() - gap - b.getWidth(), p.getMinY() + (p.getHeight() - b.getHeight()) / 2);
  }

  /** Hides the pills in the player's row, so that only what a test puts there is eaten. */
  protected void clearPlayersRow()
  {
    Bounds p = player().getBoundsInParent();
    // A pill is in the row when its bounds overlap the player's vertically; touching edges do not
    // count.
    lookup("#Pill").queryAll().stream().filter(n -> n.getBoundsInParent().getMinY() < p.getMaxY() && n.getBoundsInParent().getMaxY() > p.getMinY()).forEach(n -> n.setVisible(false));
  }

  protected Node visiblePill()
  { return lookup("#Pill").match(Node::isVisible).query(); }

  /** A corona that is out in the maze, moved onto the player. */
  protected void coronaOnPlayer() throws Exception
  {
    waitUntil(10000, () -> lookup(GameTest::isCoronaOut).tryQuery().isPresent());
    // Coronas move on the FX thread, so the move is made there too.
    interact(() ->
    {
      Node corona = lookup(GameTest::isCoronaOut).query();
      Bounds p = player().getBoundsInParent();
      moveTo(corona, p.getMinX(), p.getMinY());
    });
  }
}
