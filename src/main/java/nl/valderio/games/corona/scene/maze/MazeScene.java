/*
 * Shows the maze screen. start picks an FXML layout by operating system and device, loads it with
 * the app's resource bundle, places a scaled background image behind it, scales the tree and
 * installs it as the window's root. Score, level, mask count and the game-over flag live in static
 * fields, so every MazeScene instance reads and writes the same game data. That data persists
 * across reloads of the scene until start finds the game over and resets it.
 */
package nl.valderio.games.corona.scene.maze;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;

public class MazeScene {
	private static final CoronaLogger LOG = CoronaUtil.getLogger( MazeScene.class.getSimpleName()) ;

	/* ATTRIBUTES */
	
	private MazeSceneController			controller 		= null ;
		
	/**
	 * Until resetGameData runs, the level and mask count read 0.
	 */
	private static Integer				total_score		= 0 ;
	private static Integer				game_level		= 0 ;
	private static Integer				mask_count		= 0 ;
	private static boolean 				game_over 		= false ;
	
	/* PUBLIC METHODS */
	
	public void start( Stage window) throws Exception {
		try {
			// A finished game restarts at level 1 with 3 masks and a score of 0.
			if( game_over)
				resetGameData() ;
			
			FXMLLoader fxmlLoader = new FXMLLoader( getClass().getResource( get_fxml_name())) ;
            fxmlLoader.setResources( CoronaContext.getResourceBundle()) ;

            AnchorPane root = fxmlLoader.load() ;
            ImageView background = new ImageView( new Image( MazeScene.class.getResourceAsStream( "/images/BackgroundMaze.png"))) ;
            
			// The background is sized in unscaled units: a window maxX of 1200 at scale 2 gives a
			// fit width of 600, which ScaleWindow then stretches back to the window's size.
			background.setFitWidth( CoronaContext.getWindowBounds().getMaxX() / CoronaContext.getScale()) ;
			background.setFitHeight( CoronaContext.getWindowBounds().getMaxY() / CoronaContext.getScale()) ;
			// Index 0 puts the background behind every node from the layout.
			root.getChildren().add( 0, background) ;
			
			CoronaContext.ScaleWindow( root) ;

			// FXMLLoader only creates the controller during load, so this must come after it.
			controller = fxmlLoader.getController() ;
			controller.setMainScene( this) ;
			
			window.getScene().setRoot( root) ;
			window.show() ;
			
			// Keep the keyboard focus on the maze root
			root.requestFocus() ;
			// Any focus change sends focus back to the root, so key events keep reaching the maze.
			window.getScene().focusOwnerProperty().addListener(( observable, oldNode, newNode) -> {
			     root.requestFocus() ;
			}) ;
        }
        catch( UnsupportedOperationException e) {
            CoronaUtil.debugException( e) ;
        }
		catch( Exception e) {
			CoronaUtil.debugException( e) ;
		}
	}
	
	public void resetGameData() {
		total_score = 0 ;
		game_level	= 1 ;
		mask_count	= 3 ;
		game_over	= false ;
	}
	
	public void setScore( Integer score) { total_score = score ; }
	
	public void addScore( Integer score) { total_score = total_score + score ; }
	
	public Integer getScore() { return total_score ; }
	
	public void setLevel( Integer level) { game_level = level ; }
	
	public void addLevel( Integer level) { game_level = game_level + level ; }
	
	public Integer getLevel() { return game_level ; }
	
	public void setMaskCount( Integer masks) { mask_count = masks ; }
	
	public void addMaskCount( Integer masks) { mask_count += masks ; }
	
	public Integer getMaskCount() { return mask_count ; }
	
	public boolean isGameOver() { return game_over ; }
	
	public void setGameOver( boolean over) { game_over = over ; }
		
	public boolean isDemoFinished() {
		// The test is strictly greater, so playing the last demo level still counts as unfinished.
		if( game_level > ApplicationDefines.DEMO_LEVELS)
			return true ;
		return false ;
	}
	
	/* PRIVATE METHODS */
	
	/**
	 * <p>
	 * Selects the FXML layout for the operating system and device model.
	 * </p>
	 */
	private String get_fxml_name() {
		// The operating system is checked first, then the device model, and any combination not
		// listed falls back to MazeScene.fxml, as OSX always does. Test layouts differ between iOS
		// and other systems, and PHONEPLUS has its own layout only on Android.
		switch(CoronaContext.getOperatingSystem()) {
		case IOS :
			switch(CoronaContext.getDeviceModel()) {
			case TEST :
				return "/fxml/MazeSceneMobileTest.fxml" ;
			case PHONE :
				return "/fxml/MazeSceneMobile.fxml" ;
			case PHONEXL:
				return "/fxml/MazeSceneMobileXL.fxml" ;
			default :
				return "/fxml/MazeScene.fxml" ;
			}
			
		case OSX :
			switch(CoronaContext.getDeviceModel()) {
			default :
				return "/fxml/MazeScene.fxml" ;
			}

		case ANDROID :
			switch( CoronaContext.getDeviceModel()) {
			case PHONE :
				return "/fxml/MazeSceneMobile.fxml" ;
			case PHONEXL:
				return "/fxml/MazeSceneMobileXL.fxml" ;
			case PHONEPLUS :
				return "/fxml/MazeSceneMobilePlus.fxml" ;
			default :
				return "/fxml/MazeScene.fxml" ;
			}
			
		default :
			switch(CoronaContext.getDeviceModel()) {
			case TEST :
				return "/fxml/MazeSceneTest.fxml" ;
			default :
				return "/fxml/MazeScene.fxml" ;
			}
		}
			
	}
}
