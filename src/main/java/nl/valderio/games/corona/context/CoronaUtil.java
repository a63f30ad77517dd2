/*
 * Offers static helpers for on-screen debugging, logging and screenshots. createDebugAlert must
 * run in debug mode before debugText and debugException can draw on screen; until then the shared
 * text node stays null and messages go only to the platform logger. getLogger picks a logger class
 * by the running platform, and the class's own logger is built through it when the class loads.
 * saveSnapshot renders the stage's scene, on iOS stretched to fixed sizes with a bar image over
 * its top, and writes it as a PNG.
 */
package nl.valderio.games.corona.context;

import com.gluonhq.attach.util.Platform;

import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Rectangle2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.android.AndroidLogger;
import nl.valderio.games.corona.context.desktop.DesktopLogger;
import nl.valderio.games.corona.context.ios.IOSLogger;

public class CoronaUtil {
	
	/**
	 * Built through getLogger, so it already matches the platform when any static method runs.
	 */
	private static final CoronaLogger LOG = getLogger(CoronaUtil.class.getSimpleName());

	private static Pane alert_pane = null;
	/**
	 * Shared by all debug methods; null unless createDebugAlert ran with debugging on, and that
	 * null is what switches them to plain logging.
	 */
	private static Text txt = null;
		
    // In DEBUG mode adds a small pane to the root, in which debugText and debugException show their text
    public static void createDebugAlert(Pane root) 
    {
        // Without debugging, txt stays null and nothing is added to the root.
        if (ApplicationDefines.DEBUGGING)
        {
            txt = new Text();
            txt.setWrappingWidth(600);
            alert_pane = new StackPane(txt);
            alert_pane.setLayoutX(20);
            alert_pane.setLayoutY(80);
            root.getChildren().add(alert_pane);
        }
    }

	public static void debugText(String msg) {
		if (txt != null) {
			// The parent is the StackPane holding the text, so its background turns light to mark
			// an ordinary message; each call replaces the previous text.
			txt.getParent().setStyle("-fx-background-color: whitesmoke;");
			txt.setText(msg);
		} else {
			LOG.info(msg);
		}
	}

	public static void debugException(Exception except) {
		// Logged in every case, whether or not the on-screen pane exists.
		LOG.severe(except.toString());
		if (txt != null) {
			// A red background tells errors apart from debugText output.
			txt.getParent().setStyle("-fx-background-color: red;");
			String msg = except.getClass().getSimpleName();
			msg += ":\n";
			msg += except.getMessage();
			// Example: an exception with message "x" and a cause shows its class name and a colon,
			// then "x" on the next line, then the cause's toString.
			if (except.getCause() != null) {
				msg += "\n Cause: ";
				msg += except.getCause().toString();
			}
			txt.setText(msg);
		}
	}

    public static void showSystemProps() {
    	// A missing property comes back as null and is appended as the text "null", so every
    	// numbered line still appears.
    	StringBuilder props = new StringBuilder();
    	props.append("0: ");    	
    	props.append(System.getProperty("os.name"));
    	props.append("\n");    	
    	props.append("1: ");
    	props.append(System.getProperty("java.runtime.name"));
    	props.append("\n");    	
    	props.append("2: ");    	
    	props.append(System.getProperty("java.vendor.version"));
    	props.append("\n");    	    	
    	props.append("3: ");
    	props.append(System.getProperty("os.arch"));
    	props.append("\n");    	    	
    	props.append("4: ");
    	props.append(System.getProperty("java.vm.vendor"));
    	props.append("\n");    	    	
    	props.append("5: ");
    	props.append(System.getProperty("java.vm.name"));
    	props.append("\n");    	    	
    	props.append("6: ");
    	props.append(System.getProperty("java.vm.version"));
    	props.append("\n");    	   
    	props.append("7: ");    	
    	props.append(System.getProperty("java.vm.info"));
    	props.append("\n");    	    	
		props.append("8: ");    	
		props.append(System.getProperty("java.vm.specification.name"));
		props.append("\n");    	    	
		props.append("9: ");    	
		props.append(System.getProperty("java.specification.name"));
		props.append("\n");    	   
		props.append("10: ");    	
		props.append(System.getProperty("javafx.version"));
		props.append("\n");    	    	
		props.append("11: ");
		props.append(System.getProperty("javafx.runtime.version"));
		props.append("\n");    	    	
		props.append("12: ");
		props.append(System.getProperty("javafx.platform"));
		props.append("\n");    	   
		props.append("13: ");    	
		props.append(System.getProperty("javafx.runtime.path"));
		props.append("\n");    	    	
		props.append("14: ");
		props.append(System.getProperty("jfxmedia.platforms"));
		props.append("\n");
    	debugText(props.toString());
    }

    public static void showWindowProps() {
    	StringBuilder props = new StringBuilder();
    	Rectangle2D bounds = CoronaContext.getWindowBounds();
    	props.append("Screen getMinX ");    	
    	props.append(bounds.getMinX());
    	props.append("\n");    	
    	props.append("Screen getMinY ");
    	props.append(bounds.getMinY());
    	props.append("\n");    	    	
		props.append("Screen getWidth ");    	
		props.append(bounds.getWidth());
		props.append("\n");    	    	
		props.append("Screen getHeight ");
		props.append(bounds.getHeight());
		props.append("\n");    	   
		props.append("Scale ");    	
		props.append(CoronaContext.getScale());
    	debugText(props.toString());
    }

	/**
	 * Each channel from 0.0 to 1.0 is multiplied by 255 and truncated, not rounded, so 1.0 gives
	 * FF and 0.5 gives 127, written 7F; opacity is dropped.
	 */
	public static String colorToHex(Color color) {
	    return String.format("#%02X%02X%02X", 
	        (int) (color.getRed()   * 255),
	        (int) (color.getGreen() * 255),
	        (int) (color.getBlue()  * 255));
	}

	/**
	 * Checks iOS first, then Android; any other platform gets a DesktopLogger.
	 */
	public static CoronaLogger getLogger(String name) {
        if (Platform.isIOS()) {
            return new IOSLogger(name);
        } else if (Platform.isAndroid()) {
        	return new AndroidLogger(name);
        } else {
        	return new DesktopLogger(name);
        }    
	}
	
	// Writes a screenshot of the stage, on iOS sized to the device and topped with a status bar image
	public static void saveSnapshot(Stage stage) {
		ImageView topview = null;
		try {
			ImageView scrnview;
		    switch (CoronaContext.getDeviceModel()) {
		    case PHONEXL:
				// The scene fill is set before snapshotting so that areas no node covers come out
				// in this colour.
				stage.getScene().setFill(Color.web("#B2DBE4"));
				scrnview = new ImageView( stage.getScene().snapshot(null));
				if (CoronaContext.getOperatingSystem() == CoronaContext.OS.IOS) {
					// ImageView does not keep the aspect ratio by default, so the snapshot is
					// stretched to exactly these pixel sizes whatever the window size.
					scrnview.setFitWidth(1242);
					scrnview.setFitHeight(2688);
					topview = new ImageView(new Image(CoronaUtil.class.getResourceAsStream("/develop/iPhoneTopBarXL.png")));
					topview.setFitWidth(1242);
					topview.setFitHeight(132);
					// StackPane centres both views, so the bar's top would sit (2688 - 132) / 2 =
					// 1278 pixels down; shifting it up by that amount puts it at the top edge.
					topview.setTranslateY(-1278);
				}
				break;
		    case PHONE:
				stage.getScene().setFill(Color.web("#B0DCE4"));
				scrnview = new ImageView( stage.getScene().snapshot(null));
				if (CoronaContext.getOperatingSystem() == CoronaContext.OS.IOS) {
					scrnview.setFitWidth(1242);
					scrnview.setFitHeight(2208);
					topview = new ImageView(new Image(CoronaUtil.class.getResourceAsStream("/develop/iPhoneTopBar.png")));
					topview.setFitWidth(1242);
					topview.setFitHeight(60);
					// Same centring rule: (2208 - 60) / 2 = 1074.
					topview.setTranslateY(-1074);
				}
		        break;
		    case TABLETMIN:
				stage.getScene().setFill(Color.web("#B0DCE4"));
				scrnview = new ImageView( stage.getScene().snapshot(null));
				if (CoronaContext.getOperatingSystem() == CoronaContext.OS.IOS) {
					scrnview.setFitWidth(2048);
					scrnview.setFitHeight(2732);
					topview = new ImageView(new Image(CoronaUtil.class.getResourceAsStream("/develop/iPadTopBar.png")));
					topview.setFitWidth(2048);
					topview.setFitHeight(60);
					// (2732 - 60) / 2 = 1336 moves the bar to the top edge.
					topview.setTranslateY(-1336);
				}
				break;
		    // Any other device model is handled like TABLETMIN.
		    default:
				stage.getScene().setFill(Color.web("#B0DCE4"));
				scrnview = new ImageView( stage.getScene().snapshot(null));
				if (CoronaContext.getOperatingSystem() == CoronaContext.OS.IOS) {
					scrnview.setFitWidth(2048);
					scrnview.setFitHeight(2732);
					topview = new ImageView(new Image(CoronaUtil.class.getResourceAsStream("/develop/iPadTopBar.png")));
					topview.setFitWidth(2048);
					topview.setFitHeight(60);
					topview.setTranslateY(-1336);
				}
				break;
		    }
			SnapshotParameters params = new SnapshotParameters();
			// The views are composed in a fresh pane that is snapshotted on its own, without being
			// added to any scene.
			StackPane pane = new StackPane();
			pane.getChildren().add(scrnview);
			if (topview != null) {
				pane.getChildren().add(topview);
			}
			WritableImage export = pane.snapshot(params, null);
			// The current time in milliseconds keeps each file name distinct between calls.
			File file = new File("/Users/someuser/Desktop/screendump-"+ System.currentTimeMillis() +".png");
			ImageIO.write(SwingFXUtils.fromFXImage(export, null), "png", file);
		} catch (IOException e) {
			LOG.severe("saveSnapshot " +e.getMessage());
		}
	}
}
