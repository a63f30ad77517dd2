/*
 * Builds the settings screen on an existing stage. It loads an FXML layout chosen by operating
 * system and device model, puts a background image behind it, and applies the window scaling from
 * CoronaContext. It then hands the controller a reference to this scene and swaps the layout in as
 * the root of the stage's current Scene. start() needs a stage that already has a Scene, because
 * only the root is replaced.
 */
package nl.valderio.games.corona.scene.settings;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;

public class SettingsScene
{

    private static final CoronaLogger LOG = CoronaUtil.getLogger(SettingsScene.class.getSimpleName());
    /**
     * Filled in by start() after the FXML load, because the controller only exists once the load
     * has run.
     */
    private SettingsSceneController controller = null;

    public void start(Stage window) throws Exception
    {
        try
        {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(get_fxml_name()));
            fxmlLoader.setResources(CoronaContext.getResourceBundle());
            AnchorPane root = fxmlLoader.load();

            // The fit size is the window extent divided by the scale factor; with a max X of 1080
            // and scale 2 the width is 540. ScaleWindow then runs on the root that holds this
            // image.
            ImageView background = new ImageView(new Image(SettingsScene.class.getResourceAsStream("/images/Background.jpg")));
            background.setFitWidth(CoronaContext.getWindowBounds().getMaxX() / CoronaContext.getScale());
            background.setFitHeight(CoronaContext.getWindowBounds().getMaxY() / CoronaContext.getScale());

            // Index 0 puts the image first in the child list, so it is drawn behind every node
            // from the FXML.
            root.getChildren().add(0, background);

            CoronaContext.ScaleWindow(root);

            controller = fxmlLoader.getController();
            controller.setMainScene(this);

            CoronaUtil.createDebugAlert(root);

            // Only the root is swapped, so the stage keeps its Scene; getScene() must not be null
            // here.
            window.getScene().setRoot(root);
            window.show();
            root.requestFocus();
        }
        catch (Exception e)
        {
            // Errors go to debugException and are not rethrown, so callers never see them despite
            // the throws clause.
            CoronaUtil.debugException(e);
        }
    }

    /**
     * Only iOS and Android with a known phone model get a mobile layout. Every other case,
     * including desktop, uses the default SettingsScene.fxml.
     */
    private String get_fxml_name()
    {
        switch (CoronaContext.getOperatingSystem())
        {
            case IOS:
            case ANDROID:
                switch (CoronaContext.getDeviceModel())
                {
                    case PHONE:
                        return "/fxml/SettingsSceneMobile.fxml";
                    case PHONEPLUS:
                        return "/fxml/SettingsSceneMobilePlus.fxml";
                    case PHONEXL:
                        return "/fxml/SettingsSceneMobileXL.fxml";
                    default:
                        return "/fxml/SettingsScene.fxml";
                }
            default:
                return "/fxml/SettingsScene.fxml";
        }
    }
}
