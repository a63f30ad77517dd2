/*
 * Builds the help screen that HelpScene loads from FXML. The loader injects the @FXML fields and
 * then calls initialize, which gives the three toolbar buttons white 32-pixel icons with localized
 * tooltips, fills the text lines from the resource bundle, and makes the logo open the about page.
 * Each navigation handler creates a new scene object and starts it on the Stage that owns the
 * clicked node, so the same window just gets a new root. HelpScene calls setMainScene only after
 * load returns, so main_scene is still null while initialize runs.
 */
package nl.valderio.games.corona.scene.help;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.about.AboutScene;
import nl.valderio.games.corona.scene.maze.MazeScene;
import nl.valderio.games.corona.scene.settings.SettingsScene;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Controls the help page.
 */
public class HelpSceneController implements Initializable
{
    // Define logger for this class.
    private final static CoronaLogger LOG = CoronaUtil.getLogger(HelpSceneController.class.getSimpleName());

    // This controller's main program
    private HelpScene main_scene = null;

    // Fields from the Panel help
    @FXML // fx:id="help_scene"
    private AnchorPane help_scene;
    @FXML // fx:id="back_button"
    private Button back_button;
    @FXML // fx:id="about_button"
    private Button about_button;
    @FXML // fx:id="settings_button"
    private Button settings_button;
    /**
     * Clicking this image opens the about page, the same as about_button.
     */
    @FXML // fx:id="about_boa"
    private ImageView about_boa;
    @FXML // fx:id="help_welcome"
    private Text help_welcome;
    @FXML // fx:id="help_version"
    private Text help_version;
    @FXML // fx:id="help_line1"
    private Text help_line1;
    @FXML // fx:id="help_line2"
    private Text help_line2;
    @FXML // fx:id="help_line3"
    private Text help_line3;
    @FXML // fx:id="help_line4"
    private Text help_line4;
    @FXML // fx:id="help_line5"
    private Text help_line5;
    @FXML // fx:id="help_line6"
    private Text help_line6;
    @FXML // fx:id="help_line7"
    private Text help_line7;
    @FXML // fx:id="help_line8"
    private Text help_line8;
    @FXML // fx:id="help_line9"
    private Text help_line9;
    /**
     * set_help_text makes this box visible whatever the device or edition.
     */
    @FXML // fx:id="highscore_box"
    private HBox highscore_box;
    @FXML // fx:id="help_line10"
    private Text help_line10;

    /**
     * Initialize the controller. This is called automatically for every scene.
     */
    public void initialize(URL url, ResourceBundle rb)
    {
        // Set the back_button
        FontIcon icon = FontIcon.of(FontAwesome.ARROW_CIRCLE_O_LEFT);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        // Clearing the text leaves only the icon graphic on the button.
        back_button.setText(null);
        back_button.setGraphic(icon);
        back_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipBack")));

        // Set the about_button
        icon = FontIcon.of(FontAwesome.COMMENTING);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        about_button.setText(null);
        about_button.setGraphic(icon);
        // The tooltip resource is a format pattern, and the game name fills its placeholder.
        about_button.setTooltip(new Tooltip(String.format(CoronaContext.getRsrcString("TooltipAbout"), "VirusMaze")));

        // Set the settings_button
        icon = FontIcon.of(FontAwesome.COG);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        settings_button.setText(null);
        settings_button.setGraphic(icon);

        // Unlike the about tooltip, this one uses the bundle string as is, with no format
        // arguments.
        settings_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipSettings")));

        // Set the help text
        set_help_text();

        // Set the onMouseClicked event for the logo
        about_boa.setOnMouseClicked(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event)
            {
                try
                {
                    // The event source's scene window is cast to Stage; AboutScene.start swaps
                    // that window's scene root instead of opening a new window.
                    new AboutScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
                }
                catch (Exception e)
                {
                    // A failure is only logged, so the help page stays on screen.
                    LOG.severe("Logo OnMouseClicked " + e.getMessage());
                }
            }
        });
    }

    /**
     * Set the main scene.
     *
     * @param help_scene
     *          The main scene
     */
    public void setMainScene(HelpScene help_scene)
    {
        // This runs after initialize, so nothing in initialize may use main_scene.
        this.main_scene = help_scene;
    }

    //
    // Handle Panel Back
    //
    @FXML
    private void handleBackButtonAction(ActionEvent event)
    {
        // Change the scene to the maze scene
        MazeScene maze_scene = new MazeScene();
        try
        {
            // Back always starts the maze scene, whichever screen opened the help page.
            maze_scene.start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e)
        {
            LOG.severe("handleBackButtonAction " + e.getMessage());
        }
    }

    //
    // Handle Panel About
    //
    @FXML
    private void handleAboutButtonAction(ActionEvent event)
    {
        try
        {
            // Does the same as clicking the logo image in initialize.
            new AboutScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e)
        {
            LOG.severe("handleAboutButtonAction " + e.getMessage());
        }
    }

    //
    // Handle Settings
    //
    @FXML
    private void handleSettingsButtonAction(ActionEvent event)
    {
        try
        {
            // Opens the settings page in the same window by the same Stage lookup as the other
            // handlers.
            new SettingsScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e)
        {
            LOG.severe("handleSettingsButtonAction " + e.getMessage());
        }
    }

    /**
     * Get the help text and add any additional parameters.
     */
    private void set_help_text()
    {
        // The game name fills the first placeholder of the welcome pattern.
        help_welcome.setText(String.format(CoronaContext.getRsrcString("HelpWelcome"), "VirusMaze"));
        // The version and edition are fixed strings passed as two format arguments, so the
        // HelpVersion pattern must take both in that order.
        help_version.setText(String.format(CoronaContext.getRsrcString("HelpVersion"), "1.1.0", "(Demo)"));
        // Desktop and laptop get the HelpLine1Desk wording; every other device model, phones
        // included, gets HelpLine1.
        if (CoronaContext.getDeviceModel() == CoronaContext.DEVICE.DESKTOP || CoronaContext.getDeviceModel() == CoronaContext.DEVICE.LAPTOP)
        {
            help_line1.setText(CoronaContext.getRsrcString("HelpLine1Desk"));
        }
        else
        {
            help_line1.setText(CoronaContext.getRsrcString("HelpLine1"));
        }
        help_line2.setText(CoronaContext.getRsrcString("HelpLine2"));
        // Score values come from ApplicationDefines, so changing a constant updates this text
        // without editing the resource bundle, as long as the pattern keeps its placeholder.
        help_line3.setText(String.format(CoronaContext.getRsrcString("HelpLine3"), ApplicationDefines.PILL_SCORE));
        help_line4.setText(String.format(CoronaContext.getRsrcString("HelpLine4"), ApplicationDefines.SYRINGE_SCORE));
        help_line5.setText(CoronaContext.getRsrcString("HelpLine5"));
        help_line6.setText(String.format(CoronaContext.getRsrcString("HelpLine6"), ApplicationDefines.CORONA_SCORE));
        help_line7.setText(String.format(CoronaContext.getRsrcString("HelpLine7"), ApplicationDefines.EXTRA_MASK));
        help_line8.setText(CoronaContext.getRsrcString("HelpLine8"));
        help_line9.setText(CoronaContext.getRsrcString("HelpLine9"));
        highscore_box.setVisible(true);
        // The demo line reports the number of levels in ApplicationDefines.DEMO_LEVELS through the
        // HelpLineDemo pattern.
        help_line10.setText(String.format(CoronaContext.getRsrcString("HelpLineDemo"), ApplicationDefines.DEMO_LEVELS));
    }
}
