/*
 * Drives the settings screen loaded from FXML. initialize() groups the two language radio buttons
 * and selects one from the current locale. It also sets the music, sound-effect and back buttons
 * to icon-only graphics and wires a logo click to the about screen. The language, music and
 * sound-effect choices are read from and written to the shared CoronaContext, and the toggle icons
 * are rebuilt from those values after each change. The back handler and the logo click both reuse
 * the stage that holds the clicked node.
 */
package nl.valderio.games.corona.scene.settings;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.about.AboutScene;
import nl.valderio.games.corona.scene.help.HelpScene;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

public class SettingsSceneController implements Initializable
{

    private static final CoronaLogger LOG = CoronaUtil.getLogger(SettingsSceneController.class.getSimpleName());

    /**
     * Stays null while initialize() runs, because setMainScene is called only after the FXML load
     * returns.
     */
    private SettingsScene main_scene = null;

    private ToggleGroup language_group;

    @FXML
    private Label language_label;
    @FXML
    private Label music_label;
    @FXML
    private Label sfx_label;

    @FXML
    private Button back_button;
    @FXML
    private Button music_button;
    @FXML
    private Button sfx_button;

    @FXML
    private ImageView about_boa;

    @FXML
    private Text settings_title;
    @FXML
    private Text settings_version;

    @FXML
    private RadioButton radio_e;
    @FXML
    private RadioButton radio_nl;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // A shared ToggleGroup makes the two radio buttons mutually exclusive, so the listener
        // below can tell the language from radio_nl alone.
        language_group = new ToggleGroup();
        radio_e.setToggleGroup(language_group);
        radio_nl.setToggleGroup(language_group);

        // Locale.equals also compares country and variant, so only a plain "nl" locale matches; a
        // locale such as nl_NL selects English.
        if (CoronaContext.getLocale().equals(new Locale("nl")))
        {
            radio_nl.setSelected(true);
        }
        else
        {
            radio_e.setSelected(true);
        }

        // The listener is added after the first selection, so that selection does not call
        // setLocale. It uses an invalidation listener, so a new choice reaches it as a change.
        language_group.selectedToggleProperty().addListener((Observable toggle) ->
        {
            if (radio_nl.isSelected())
            {
                CoronaContext.setLocale(new Locale("nl"));
            }
            else
            {
                CoronaContext.setLocale(Locale.ENGLISH);
            }

            // After the locale is set, the titles, labels and tooltips are read again by key. The
            // version text and the about image are not touched here.
            settings_title.setText(CoronaContext.getRsrcString("SettingsTitle"));
            language_label.setText(CoronaContext.getRsrcString("LabelLanguage"));
            music_label.setText(CoronaContext.getRsrcString("LabelMusic"));
            music_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipMusic")));
            sfx_label.setText(CoronaContext.getRsrcString("LabelSFX"));
            sfx_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipSFX")));
            back_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipBack")));
        });

        // The icon shows the current music flag: TOGGLE_ON when music is enabled, TOGGLE_OFF
        // otherwise.
        FontIcon icon;
        if (CoronaContext.getPlayMusic())
        {
            icon = FontIcon.of(FontAwesome.TOGGLE_ON);
        }
        else
        {
            icon = FontIcon.of(FontAwesome.TOGGLE_OFF);
        }

        icon.setIconSize(24);
        icon.setIconColor(Color.WHITE);

        // Clearing the text leaves the button with only the icon.
        music_button.setText(null);
        music_button.setGraphic(icon);
        music_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipMusic")));

        if (CoronaContext.getPlaySFX())
        {
            icon = FontIcon.of(FontAwesome.TOGGLE_ON);
        }
        else
        {
            icon = FontIcon.of(FontAwesome.TOGGLE_OFF);
        }

        icon.setIconSize(24);
        icon.setIconColor(Color.WHITE);

        sfx_button.setText(null);
        sfx_button.setGraphic(icon);
        sfx_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipSFX")));

        icon = FontIcon.of(FontAwesome.ARROW_CIRCLE_O_LEFT);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);

        back_button.setText(null);
        back_button.setGraphic(icon);
        back_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipBack")));

        settings_title.setText(CoronaContext.getRsrcString("SettingsTitle"));
        // The format string gets three arguments, filled in order with the name, the version and
        // the demo marker.
        settings_version.setText(String.format(CoronaContext.getRsrcString("SettingsVersion"),
            "VirusMaze", "1.1.0", "(Demo)"));

        about_boa.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                try
                {
                    // The stage comes from the clicked node's scene, so the about screen replaces
                    // the settings root in the same window.
                    new AboutScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
                }
                catch (Exception e)
                {
                    LOG.severe("Logo OnMouseClicked " + e.getMessage());
                }
            }
        });
    }

    public void setMainScene(SettingsScene scene)
    {
        main_scene = scene;
    }

    @FXML
    private void handleMusicButtonAction(ActionEvent event)
    {
        try
        {
            // The flag is flipped first and then read back, so the icon always matches the value
            // now stored.
            CoronaContext.setPlayMusic(!CoronaContext.getPlayMusic());

            FontIcon icon;
            if (CoronaContext.getPlayMusic())
            {
                icon = FontIcon.of(FontAwesome.TOGGLE_ON);
            }
            else
            {
                icon = FontIcon.of(FontAwesome.TOGGLE_OFF);
            }

            icon.setIconSize(24);
            icon.setIconColor(Color.WHITE);
            music_button.setGraphic(icon);
        }
        catch (Exception e)
        {
            LOG.severe("handleMusicButtonAction " + e.getMessage());
        }
    }

    /**
     * Same pattern as the music handler, applied to the sound-effect flag and button.
     */
    @FXML
    private void handleSFXButtonAction(ActionEvent event)
    {
        try
        {
            CoronaContext.setPlaySFX(!CoronaContext.getPlaySFX());

            FontIcon icon;
            if (CoronaContext.getPlaySFX())
            {
                icon = FontIcon.of(FontAwesome.TOGGLE_ON);
            }
            else
            {
                icon = FontIcon.of(FontAwesome.TOGGLE_OFF);
            }

            icon.setIconSize(24);
            icon.setIconColor(Color.WHITE);
            sfx_button.setGraphic(icon);
        }
        catch (Exception e)
        {
            LOG.severe("handleSFXButtonAction " + e.getMessage());
        }
    }

    @FXML
    private void handleBackButtonAction(ActionEvent event)
    {
        try
        {
            // Back leads to HelpScene on the same stage. Failures are only logged, so the settings
            // screen stays on show.
            new HelpScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e)
        {
            LOG.severe("handleBackButtonAction " + e.getMessage());
        }
    }
}
