/*
 * Drives the help, about and settings screens of a game started through GameTest.launch, the way a
 * player would, by clicking buttons. Every screen change goes through open, which waits for a node
 * that only the target screen has, so later lookups see the new screen. Stored choices are read
 * back from the settings service, and the sound test reads private fields of audio objects by
 * reflection. The first test checks that leaving the game for help and coming back keeps score,
 * level, player place and the remaining pills.
 */
package nl.valderio.games.corona;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import javafx.scene.control.RadioButton;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.fontawesome.FontAwesome;

import com.gluonhq.attach.settings.SettingsService;
import com.gluonhq.attach.util.Services;

import nl.valderio.games.corona.context.AudioPlayer;
import nl.valderio.games.corona.context.CoronaContext;

class HelpScreensTest extends GameTest
{
  /**
   * Waits up to three seconds for the shows selector to match. Without this wait, the next lookup
   * could run against the screen that is being left.
   */
  private void open(String button, String shows) throws Exception
  {
    clickOn(button);
    waitUntil(3000, () -> lookup(shows).tryQuery().isPresent());
  }

  /**
   * get() on the Optional from Services.get throws when no SettingsService is found, so a missing
   * service fails the test instead of returning null.
   */
  private String stored(String key)
  { return Services.get(SettingsService.class).get().retrieve(key); }

  /**
   * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
   * gives NoSuchFieldException.
   */
  private static Object field(Object owner, String name) throws Exception
  {
    var f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  @Test
  void helpSavesTheGameAndBackResumesIt() throws Exception
  {
    launch();
    moveTo("#maze");
    // The wait until the score leaves "0" makes sure at least one pill is eaten before help opens.
    type(KeyCode.LEFT);
    waitUntil(3000, () -> !"0".equals(text("#score")));
    var stopped = player();
    var eaten = lookup("#Pill").queryAll();
    open("#help_button", "#help_line1");
    // Score, player x and visible pill count are read once help is showing, from the nodes of the
    // maze that was left, so the check after Back compares against the game exactly as it was
    // paused.
    String score = game.getScore().toString();
    double x = stopped.getX();
    long pills = eaten.stream().filter(n -> n.isVisible()).count();
    assertEquals(CoronaContext.getRsrcString("HelpLine1Desk"), text("#help_line1"));
    assertEquals(String.format(CoronaContext.getRsrcString("HelpLineDemo"), 2), text("#help_line10"));

    open("#back_button", "#Player");
    assertEquals(score, text("#score"));
    assertEquals("1", text("#level"));
    assertEquals(x, player().getX());
    assertEquals(pills, lookup("#Pill").queryAll().stream().filter(n -> n.isVisible()).count());
    waitUntil(1000, () -> maskCount() == 3);
  }

  @Test
  void aboutOpensFromHelpAndBothLogos() throws Exception
  {
    launch();
    open("#help_button", "#about_button");
    open("#about_button", "#about_title");
    for (int i : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 11 })
      assertFalse(lookup("#about_line" + i).queryAs(Text.class).getText().isEmpty(), "about_line" + i);

    // About is reached three ways: from the help button, from the about_boa logo on help, and from
    // the same logo on settings. Back from about returns to help each time.
    open("#back_button", "#help_welcome");
    open("#about_boa", "#about_title");
    open("#back_button", "#settings_button");
    open("#settings_button", "#settings_title");
    open("#about_boa", "#about_title");
  }

  @Test
  void theChosenLanguageRelabelsAndIsKept() throws Exception
  {
    // Expected Dutch texts come straight from the resource file, not from the game's current
    // bundle, so a relabel that failed would not match.
    ResourceBundle dutch = ResourceBundle.getBundle("rsrc.RsrcContext_nl");
    launch();
    open("#help_button", "#settings_button");
    open("#settings_button", "#radio_nl");
    clickOn("#radio_nl");
    assertEquals(dutch.getString("SettingsTitle"), text("#settings_title"));
    assertEquals("nl", stored(CoronaContext.PREF_LANG));

    open("#back_button", "#help_welcome");
    assertEquals(String.format(dutch.getString("HelpWelcome"), "VirusMaze"), text("#help_welcome"));
    // Reopening settings must show radio_nl still selected, so the choice is read back and not
    // only shown once.
    open("#settings_button", "#radio_nl");
    assertTrue(lookup("#radio_nl").queryAs(RadioButton.class).isSelected());

    clickOn("#radio_e");
    assertEquals("en", stored(CoronaContext.PREF_LANG));
    // Compared with a literal, so this depends on the English SettingsTitle text.
    assertEquals("Settings", text("#settings_title"));
  }

  @Test
  void musicAndSoundSwitchesAreKeptAndHeeded() throws Exception
  {
    launch();
    open("#help_button", "#settings_button");
    open("#settings_button", "#music_button");
    clickOn("#music_button");
    clickOn("#sfx_button");
    assertEquals(FontAwesome.TOGGLE_OFF, icon("#music_button"));
    assertEquals(FontAwesome.TOGGLE_OFF, icon("#sfx_button"));
    assertEquals("false", stored(CoronaContext.PREF_MUSIC));
    assertEquals("false", stored(CoronaContext.PREF_SFX));
    // Music and sound objects created while both switches are off must have no player in their
    // private player fields.
    assertNull(field(AudioPlayer.createMusic("CGE-ingame-theme.wav"), "media_player"));
    assertNull(field(AudioPlayer.createSound("NFF-stuff-up.wav"), "audio_player"));

    // After switching back on, only the stored music value and the sound icon are checked.
    clickOn("#music_button");
    clickOn("#sfx_button");
    assertEquals("true", stored(CoronaContext.PREF_MUSIC));
    assertEquals(FontAwesome.TOGGLE_ON, icon("#sfx_button"));
    open("#back_button", "#help_welcome");
  }
}
