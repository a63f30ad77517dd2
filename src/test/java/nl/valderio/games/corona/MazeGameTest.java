/*
 * Plays the maze through the helpers of GameTest and checks what a player sees: score text, player
 * image colour, mask count, message box and level. Tests set up a situation by moving nodes with
 * clearPlayersRow, putLeftOfPlayer or coronaOnPlayer, or by changing data through game, always
 * inside interact. They then wait, with a time limit, for the effect. A high score stored before
 * launch chooses between the title and the high-score display.
 */
package nl.valderio.games.corona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.VerticalDirection;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.fontawesome.FontAwesome;

import nl.valderio.games.corona.context.CoronaContext;

class MazeGameTest extends GameTest
{
  /**
   * Colours of the player image's pixel at (1,1), as read by playerColor, during syringe time,
   * after a corona hit and after killing a corona.
   */
  private static final Color SYRINGE_TIME = Color.web("#ff9800");
  private static final Color SICK         = Color.web("#7cb342");
  private static final Color KILL         = Color.web("#e040fb");

  /**
   * The mouse is put over the maze before LEFT is typed, as in the other key and scroll tests.
   */
  private void steerLeft()
  {
    moveTo("#maze");
    type(KeyCode.LEFT);
  }

  /**
   * On level 2, hiding every pill empties the level, which must end the demo and show the popup
   * within five seconds.
   */
  private void reachTheDemoEnd(int score) throws Exception
  {
    interact(() ->
    {
      game.setLevel(2);
      game.setScore(score);
      lookup("#Pill").queryAll().forEach(p -> p.setVisible(false));
    });
    waitUntil(5000, () -> lookup("#demo_popup").query().isVisible());
  }

  @Test
  void startShowsLevelOneWithTitleOrHighScore() throws Exception
  {
    // With high score 40 the title shows and the high score is hidden; with 150 the title is
    // hidden and "150" shows.
    CoronaContext.setHighScore(40);
    launch();
    assertEquals("VirusMaze", ((Stage) Window.getWindows().get(0)).getTitle());
    assertEquals("1", text("#level"));
    assertEquals("0", text("#score"));
    waitUntil(1000, () -> maskCount() == 3);
    assertTrue(lookup("#game_title").query().isVisible());
    assertFalse(lookup("#high_score").query().isVisible());
    // Called directly to close the first game before the second launch; the @AfterEach call then
    // closes the second.
    stopGame();

    CoronaContext.setHighScore(150);
    launch();
    assertFalse(lookup("#game_title").query().isVisible());
    assertEquals("150", text("#high"));
  }

  @Test
  void arrowKeysSteerThePlayerToPillAndSyringe() throws Exception
  {
    launch();
    interact(() ->
    {
      // The row is cleared so only the placed pill and syringe score. The pill is 10 pixels away
      // and the syringe 60, so the pill is eaten first: 10 + 25 = 35, with the syringe's 25 as in
      // inSyringeTimeACoronaIsKilled.
      clearPlayersRow();
      putLeftOfPlayer(visiblePill(), 10);
      putLeftOfPlayer(lookup("#Syringe").query(), 60);
    });
    steerLeft();
    waitUntil(3000, () -> "35".equals(text("#score")));
    assertEquals(SYRINGE_TIME, playerColor());
  }

  @Test
  void scrollingSteersThePlayer() throws Exception
  {
    launch();
    double y = player().getBoundsInParent().getMinY();
    moveTo("#maze");
    scroll(2, VerticalDirection.DOWN);
    scroll(2, VerticalDirection.UP);
    // Passes as soon as the player's top edge differs from where it was before scrolling.
    waitUntil(3000, () -> player().getBoundsInParent().getMinY() != y);
  }

  @Test
  void coronasRoamAndAHitCostsAMask() throws Exception
  {
    launch();
    // Corona1's starting corner is kept, so the second wait can see that it has moved.
    Node first = lookup(n -> "Corona1".equals(n.getId())).query();
    double x = first.getBoundsInParent().getMinX(), y = first.getBoundsInParent().getMinY();
    waitUntil(10000, () -> lookup(GameTest::isCoronaOut).queryAll().size() >= 2);
    waitUntil(10000, () -> first.getBoundsInParent().getMinX() != x || first.getBoundsInParent().getMinY() != y);

    steerLeft();
    // x is the player's offset from its start, so below -20 means it has walked left more than 20
    // pixels.
    waitUntil(3000, () -> player().getX() < -20);
    AtomicBoolean backAtStart = new AtomicBoolean();
    // The listener keeps any moment x was 0. A later poll alone could miss it, since the player
    // moves on from the start.
    player().xProperty().addListener((o, a, b) -> backAtStart.set(backAtStart.get() || b.doubleValue() == 0));
    coronaOnPlayer();
    waitUntil(3000, () -> SICK.equals(playerColor()));
    waitUntil(3000, () -> maskCount() == 2);
    waitUntil(3000, backAtStart::get);
    // From the start the player sets off on its own
    waitUntil(3000, () -> player().getX() > 0 && player().getY() == 0);
  }

  @Test
  void inSyringeTimeACoronaIsKilled() throws Exception
  {
    launch();
    interact(() ->
    {
      clearPlayersRow();
      putLeftOfPlayer(lookup("#Syringe").query(), 5);
    });
    steerLeft();
    waitUntil(3000, () -> "25".equals(text("#score")));
    coronaOnPlayer();
    // A kill in syringe time adds 500 to the 25 from the syringe, 25 + 500 = 525, and no mask is
    // lost.
    waitUntil(3000, () -> "525".equals(text("#score")));
    waitUntil(3000, () -> KILL.equals(playerColor()));
    assertEquals(3, maskCount());
  }

  @Test
  void everyThousandPointsGivesAMaskUpToFive() throws Exception
  {
    launch();
    interact(() ->
    {
      clearPlayersRow();
      // 990 + 10 for the pill reaches 1000, which gives a fourth mask.
      game.setScore(990);
      putLeftOfPlayer(visiblePill(), 5);
    });
    steerLeft();
    waitUntil(3000, () -> maskCount() == 4);

    interact(() ->
    {
      // 1990 + 10 reaches 2000 with five masks already, and the count must stay at five.
      game.setScore(1990);
      game.setMaskCount(5);
      putLeftOfPlayer(visiblePill(), 5);
    });
    waitUntil(3000, () -> game.getScore() == 2000);
    assertEquals(5, game.getMaskCount());
  }

  @Test
  void noMaskLeftEndsTheGameAndANewGameFollows() throws Exception
  {
    // A high score this large keeps the end a plain game over; compare the victory test below.
    CoronaContext.setHighScore(100000);
    launch();
    interact(() -> game.setMaskCount(0));
    coronaOnPlayer();
    waitUntil(3000, () -> SICK.equals(playerColor()));
    waitUntil(6000, () -> lookup("#message_box").query().isVisible());
    assertEquals(CoronaContext.getRsrcString("GameOver"), text("#message_text"));

    // With the end message shown, the pause button starts a new game at level 1 with three masks.
    clickOn("#pause");
    waitUntil(3000, () -> !lookup("#message_box").query().isVisible());
    assertEquals("1", text("#level"));
    waitUntil(1000, () -> maskCount() == 3);
  }

  @Test
  void aScoreAboveTheHighScoreIsAVictoryAndStored() throws Exception
  {
    CoronaContext.setHighScore(200);
    launch();
    interact(() ->
    {
      game.setMaskCount(0);
      // 300 is above the stored 200, so losing the last mask shows the victory text with 300 and
      // stores 300.
      game.setScore(300);
    });
    coronaOnPlayer();
    waitUntil(8000, () -> lookup("#message_box").query().isVisible());
    assertEquals(String.format(CoronaContext.getRsrcString("GameVictory"), 300), text("#message_text"));
    assertEquals(300, CoronaContext.getHighScore());

    clickOn("#pause");
    waitUntil(3000, () -> "300".equals(text("#high")));
    assertTrue(lookup("#high_score").query().isVisible());
  }

  @Test
  void allPillsEatenGoesToTheNextLevel() throws Exception
  {
    launch();
    Rectangle wall = lookup("#Wall").queryAs(Rectangle.class);
    AtomicBoolean flashed = new AtomicBoolean();
    interact(() ->
    {
      // The listener is added in the same interact, before the pills are hidden, so no style
      // change from the level end is missed. It keeps whether the wall style ever contained that
      // colour code.
      wall.styleProperty().addListener((o, a, b) -> flashed.set(flashed.get() || b.contains("#FFFF00")));
      lookup("#Pill").queryAll().forEach(p -> p.setVisible(false));
    });
    waitUntil(3000, () -> lookup("#message_box").query().isVisible());
    assertEquals(CoronaContext.getRsrcString("NextLevel"), text("#message_text"));
    waitUntil(5000, () -> "2".equals(text("#level")) && lookup("#Player").query() != null);
    assertTrue(flashed.get());
    // Level 2 uses five coronas.
    assertEquals(5, lookup(GameTest::isCorona).queryAll().size());
  }

  @Test
  void pauseButtonPausesAndResumes() throws Exception
  {
    launch();
    clickOn("#pause");
    assertTrue(lookup("#message_box").query().isVisible());
    assertEquals(CoronaContext.getRsrcString("Pause"), text("#message_text"));
    assertEquals(FontAwesome.PLAY_CIRCLE_O, icon("#pause"));

    clickOn("#pause");
    assertFalse(lookup("#message_box").query().isVisible());
    assertEquals(FontAwesome.PAUSE_CIRCLE_O, icon("#pause"));
  }

  @Test
  void theDemoEndsAfterLevelTwo() throws Exception
  {
    CoronaContext.setHighScore(150);
    launch();
    // Score 20 is below the high score 150, so it stays 150. The second run with 200 replaces it.
    reachTheDemoEnd(20);
    assertEquals("3", text("#level"));
    // The demo link text must contain the game's web address.
    assertTrue(lookup("#demo_link").queryAs(Hyperlink.class).getText().contains("http://www.mazemaker.example/virusmaze"));
    assertEquals(150, CoronaContext.getHighScore());

    clickOn("#pause");
    waitUntil(3000, () -> "1".equals(text("#level")) && !lookup("#demo_popup").query().isVisible());
    assertEquals("150", text("#high"));

    reachTheDemoEnd(200);
    assertEquals(200, CoronaContext.getHighScore());
  }

  @Test
  void pSavesASnapshot() throws Exception
  {
    // The folder is created when absent, so list() gives a count and not null.
    File folder = new File("/Users/someuser/Desktop");
    folder.mkdirs();
    int before = folder.list().length;
    // One second earlier than now, so a file written during the test is newer even where file
    // times are coarse.
    long start = System.currentTimeMillis() - 1000;
    launch();
    moveTo("#maze");
    type(KeyCode.P);
    waitUntil(3000, () -> folder.list().length == before + 1);
    // Only screendump- files newer than start are deleted, so files already in the folder stay.
    for (File f : folder.listFiles((d, name) -> name.startsWith("screendump-") && new File(d, name).lastModified() > start))
      f.delete();
  }
}
