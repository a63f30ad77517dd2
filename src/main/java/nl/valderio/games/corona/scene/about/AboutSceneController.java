/*
 * JavaFX controller for the about screen. Once FXML injection has filled the fields, initialize
 * styles the back button and fills the text nodes from localized resource patterns. The back
 * button's handler starts the help scene on the same window.
 */
package nl.valderio.games.corona.scene.about;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.scene.help.HelpScene;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Controls the about page.
 */
public class AboutSceneController implements Initializable
{
    // Define logger for this class.
    private final static CoronaLogger LOG = CoronaUtil.getLogger(AboutSceneController.class.getSimpleName());

    // This controller's main program
    private AboutScene main_scene = null;

    // Fields from the Panel about
    @FXML // fx:id="back_button"
    private Button back_button;
    @FXML // fx:id="about_title"
    private Text about_title;
    @FXML // fx:id="about_version"
    private Text about_version;
    @FXML // fx:id="about_line1"
    private Text about_line1;
    @FXML // fx:id="about_line2"
    private Text about_line2;
    @FXML // fx:id="about_line3"
    private Text about_line3;
    @FXML // fx:id="about_line4"
    private Text about_line4;
    @FXML // fx:id="about_line5"
    private Text about_line5;
    @FXML // fx:id="about_line6"
    private Text about_line6;
    @FXML // fx:id="about_line7"
    private Text about_line7;
    @FXML // fx:id="about_line8"
    private Text about_line8;
    @FXML // fx:id="about_line9"
    private Text about_line9;
    @FXML // fx:id="about_line11"
    private Text about_line11;

    /**
     * Initialize the controller. This is called automatically for every scene.
     */
    public void initialize(URL url, ResourceBundle rb)
    {
        // Set the back_button
        FontIcon icon = FontIcon.of(FontAwesome.ARROW_CIRCLE_O_LEFT);
        // A 32-pixel white icon replaces the button's text, and the tooltip takes its wording from
        // the resource bundle.
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        // Clearing the text leaves the icon as the only visible content, so the button stays
        // compact.
        back_button.setText(null);
        back_button.setGraphic(icon);
        back_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipBack")));

        // Set the about text
        set_about_text();
    }

    /**
     * Set the main scene.
     * 
     * @param about_scene
     *          The main scene
     */
    public void setMainScene(AboutScene about_scene)
    {
        // Stores the owning scene passed in by the caller.
        this.main_scene = about_scene;
    }

    //
    // Handle Panel Back
    //
    @FXML
    private void handleBackButtonAction(ActionEvent event)
    {
        try
        {
            // The event source is cast to a Node to reach its window, and the resulting Stage is
            // passed to the help scene's start method, so the help scene opens in the existing
            // stage rather than a new one.
            new HelpScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e)
        {
            // Any failure, such as a bad cast or an error inside start, is only logged, and the
            // about screen stays where it is.
            LOG.severe("handleBackButtonAction " + e.getMessage());
        }
    }

    /**
     * Get the about text and format any parameter inside the text.
     */
    private void set_about_text()
    {
        // Each resource string is used as a format pattern. String.format fills its placeholders
        // in order; for example, AboutVersion gets three values: name, version and a demo label.
        // Extra values are ignored, but a pattern asking for more values than given throws.
        about_title.setText(CoronaContext.getRsrcString("AboutTitle"));
        about_version.setText(String.format(CoronaContext.getRsrcString("AboutVersion"), "VirusMaze",
                "1.1.0", "(Demo)"));
        about_line1.setText(String.format(CoronaContext.getRsrcString("AboutCreatedBy"), "VirusMaze"));
        about_line2.setText(String.format(CoronaContext.getRsrcString("AboutCompany"), "Sample Studio"));
        about_line3.setText(String.format(CoronaContext.getRsrcString("AboutCity"), "Amsterdam"));
        about_line4.setText(String.format(CoronaContext.getRsrcString("AboutCountry"), "The Netherlands"));
        about_line5.setText(String.format(CoronaContext.getRsrcString("AboutWebsite"), "http://www.studio.example/virusmaze"));
        // This line is set straight from the resource without formatting, so its text needs no
        // placeholder values.
        about_line7.setText(CoronaContext.getRsrcString("AboutSoundsBy"));
        about_line9.setText(String.format(CoronaContext.getRsrcString("AboutPrivacy"), "http://www.studio.example/privacy/virusmaze"));
        about_line11.setText(String.format(CoronaContext.getRsrcString("AboutCopy"), "Sample Studio"));
    }
}
