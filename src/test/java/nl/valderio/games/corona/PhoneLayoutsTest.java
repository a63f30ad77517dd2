/*
 * Checks the phone and test layouts. Each FXML file is loaded with the game's resource bundle, the
 * root must be an AnchorPane, and the expected controller must be created. Maze layouts are bound
 * to the shared game at levels 1 and 2 to check the swipe tip. A second test sends swipe events to
 * the running game and watches the player move.
 */
package nl.valderio.games.corona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.SwipeEvent;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.Test;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.scene.about.AboutSceneController;
import nl.valderio.games.corona.scene.help.HelpSceneController;
import nl.valderio.games.corona.scene.maze.MazeSceneController;
import nl.valderio.games.corona.scene.settings.SettingsSceneController;

class PhoneLayoutsTest extends GameTest
{
  /** Loads a layout as the scene classes do. */
  private FXMLLoader load(String name) throws Exception
  {
    // The leading slash makes the path start at the classpath root.
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/" + name + ".fxml"));
    loader.setResources(CoronaContext.getResourceBundle());
    // load returns the root node; the layout name is the failure message.
    assertTrue(loader.load() instanceof AnchorPane, name);
    return loader;
  }

  @Test
  void everyLayoutOpensWithItsController() throws Exception
  {
    for (String name : new String[] { "MazeSceneMobile", "MazeSceneMobilePlus", "MazeSceneMobileXL", "MazeSceneMobileTest", "MazeSceneTest" })
    {
      for (int level = 1; level <= 2; level++)
      {
        // Copied because the lambda may only capture an effectively final variable.
        int at = level;
        interact(() ->
        {
          try
          {
            FXMLLoader loader = load(name);
            // The level is set before setMainScene, since the tip's visibility is checked right
            // after binding.
            game.resetGameData();
            game.setLevel(at);
            ((MazeSceneController) loader.getController()).setMainScene(game);
            Node root = loader.getRoot();
            Node tip = root.lookup("#swipe_tip");
            // A swipe tip must exist exactly in layouts whose name contains "Mobile", so
            // MazeSceneTest has none, and it must be visible only at level 1.
            assertEquals(name.contains("Mobile"), tip != null, name);
            if (tip != null)
              assertEquals(at == 1, tip.isVisible(), name + " at level " + at);
            ((Button) root.lookup("#pause")).fire();
          }
          catch (Exception e) { throw new IllegalStateException(name, e); }
        });
      }
    }
    // Help, about and settings each have one layout per phone size, each with its own controller
    // class.
    for (String device : new String[] { "Mobile", "MobilePlus", "MobileXL" })
    {
      interact(() ->
      {
        try
        {
          assertTrue(load("HelpScene" + device).getController() instanceof HelpSceneController);
          assertTrue(load("AboutScene" + device).getController() instanceof AboutSceneController);
          assertTrue(load("SettingsScene" + device).getController() instanceof SettingsSceneController);
        }
        catch (Exception e) { throw new IllegalStateException(device, e); }
      });
    }
  }

  /**
   * Builds a one-touch SwipeEvent at (100,100) and fires it straight at maze_scene on the FX
   * thread, with no real gesture.
   */
  private void swipe(EventType<SwipeEvent> type)
  {
    Node root = lookup("#maze_scene").query();
    interact(() -> Event.fireEvent(root, new SwipeEvent(type, 100, 100, 100, 100, false, false, false, false, false, 1, null)));
  }

  @Test
  void swipesSteerThePlayer() throws Exception
  {
    launch();
    swipe(SwipeEvent.SWIPE_UP);
    // Up must move the player more than 20 pixels up; down brings y back to at least 0, left moves
    // it past -20 in x, and right back above -10. No swipe may bring up the message box.
    waitUntil(3000, () -> player().getY() < -20);
    swipe(SwipeEvent.SWIPE_DOWN);
    waitUntil(3000, () -> player().getY() >= 0);
    swipe(SwipeEvent.SWIPE_LEFT);
    waitUntil(3000, () -> player().getX() < -20);
    swipe(SwipeEvent.SWIPE_RIGHT);
    waitUntil(3000, () -> player().getX() > -10);
    assertFalse(lookup("#message_box").query().isVisible());
  }
}
