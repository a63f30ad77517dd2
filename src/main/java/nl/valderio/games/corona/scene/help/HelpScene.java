package nl.valderio.games.corona.scene.help;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;

/**
 * Shows the help page.
 */
public class HelpScene
{
    // Define logger for this class.
    private final static CoronaLogger LOG = CoronaUtil.getLogger(HelpScene.class.getSimpleName());
    private HelpSceneController controller = null;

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
            // Set the FXML layout
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(get_fxml_name()));
            // This is set before load() so that %key lookups in the FXML resolve against this
            // bundle.
            fxmlLoader.setResources(CoronaContext.getResourceBundle());
            AnchorPane root = fxmlLoader.load();

            // Create background
            ImageView background = new ImageView(new Image(HelpScene.class.getResourceAsStream("/images/Background.jpg")));
            // The window extent is divided by the scale. For example, a max Y of 1080 at scale 1.5
            // gives a fit height of 720.
            background.setFitWidth(CoronaContext.getWindowBounds().getMaxX() / CoronaContext.getScale());
            background.setFitHeight(CoronaContext.getWindowBounds().getMaxY() / CoronaContext.getScale());
            // Inserting at index 0 keeps the background behind all FXML content.
            root.getChildren().add(0, background);

            // Scale the window
            CoronaContext.ScaleWindow(root);

            // Give the controller access to the main app.
            controller = fxmlLoader.<HelpSceneController>getController();
            // This is valid only after load(), which creates the controller named in the FXML.
            controller.setMainScene(this);
            CoronaUtil.createDebugAlert(root);

            // Set the scene
            window.getScene().setRoot(root);
            // The window's existing scene is reused, so a scene must already be set on it.
            window.show();
        }
        catch (Exception e)
        {
            CoronaUtil.debugException(e);
        }
    }

    /**
     * Depending on the operating system and the device model, get the correct scene name.
     * 
     * @return The fxml file name
     */
    private String get_fxml_name()
    {
        // Choose the correct scene for the operating system and the device model
        switch (CoronaContext.getOperatingSystem())
        {
            case IOS:
            // iOS and Android share one device-model choice, and other systems use the default
            // layout.
            case ANDROID:
                switch (CoronaContext.getDeviceModel())
            {
                    case PHONE:
                        return "/fxml/HelpSceneMobile.fxml";
                    case PHONEPLUS:
                        return "/fxml/HelpSceneMobilePlus.fxml";
                    case PHONEXL:
                        return "/fxml/HelpSceneMobileXL.fxml";
                    default:
                        break;
            }
                // A model not listed above ends here and gets the default layout.
                break;
            default:
                break;
        }

        // Default to the default scene
        return "/fxml/HelpScene.fxml";
    }
}
