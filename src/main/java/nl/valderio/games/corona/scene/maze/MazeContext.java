/*
 * Runs one maze level of the game on top of a JavaFX pane. setMaze sorts the pane's children into
 * player, walls, pills, syringes and coronas, and it must be called before start. The figures call
 * back into the checkHit methods to collide with walls and collect items. A repeating timeline
 * drives animate_maze to release coronas and pulse syringes. Pausing, stopping, game over and next
 * level are routed through here to the player, the coronas, the music and the controller, while
 * save and restore_saved carry positions and visibility across a restart through a static list.
 */
package nl.valderio.games.corona.scene.maze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import nl.valderio.games.corona.context.AudioPlayer;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.game.Corona;
import nl.valderio.games.corona.game.MovingFigure;
import nl.valderio.games.corona.game.Player;

/**
 * <p>
 * Implements the logic of the game.<br>
 * </p>
 */
public final class MazeContext {
	private static final CoronaLogger LOG = CoronaUtil.getLogger( MazeContext.class.getSimpleName()) ; 
	/**
	 * Static, so a snapshot taken by save outlives this instance and is applied by whichever
	 * MazeContext next calls start; entries follow the order of the maze children.
	 */
	private static final ArrayList< Map<String, Object>> saved_status = new ArrayList<>();
	
	private final MazeSceneController controller ;
	
	/**
	 * The constructor sets this to loop forever at volume 0.2.
	 */
	private AudioPlayer music_player 	= AudioPlayer.createMusic( "CGE-ingame-theme.wav") ;
	private Timeline timeline ;
	
	private AnchorPane maze ;
	
	private Player player ;
	private ArrayList< Node> walls, pills, syringes, altnodes ;
	private ArrayList< Corona> coronas ;
	
	private boolean game_over ;
	private double syringe_scale = 1 ;
	
	/* CONSTRUCTORS */
	
	public MazeContext( MazeSceneController controller) {
		this.controller = controller ;
		
		try {
			game_over = false ;
			// Ticks every 750 ms, and each tick calls animate_maze.
			timeline = create_timeline( 750) ;
			music_player.setCycleCount( AudioPlayer.INDEFINITE) ;
			music_player.setVolume( 0.2);
			
		} catch( Exception e) {
			CoronaUtil.debugException( e) ;
		}
	}
	
	/* PUBLIC METHODS */
	
	public void setMaze( AnchorPane maze) {
		// Counts every Corona node seen, including those dropped past the level limit.
		int cor_count = 0 ;
		
		this.maze = maze ;
		walls 	= new ArrayList<>() ;
		pills 	= new ArrayList<>() ;
		syringes = new ArrayList<>() ;
		coronas = new ArrayList<>() ;
		altnodes = new ArrayList<>() ;
		
		// A child with an id is classified by that id, and a Rectangle with an id becomes a wall
		// for collisions; a Rectangle without one goes to altnodes, which is only recoloured and
		// never tested for hits.
		Iterator< Node> iter = maze.getChildren().iterator() ;
		while( iter.hasNext()) {
			Node node ;
			node = iter.next() ;
			if( node.getId() != null) {
				if( node.getId().equals( "Player")) 
					player = new Player( this, ( ImageView) node) ; 
				
				if( node.getId().equals( "Pill"))
					pills.add( node) ;

				if( node.getId().equals( "Syringe"))
					syringes.add( node) ;
				
				// Coronas beyond the level's maximum are disabled by clearing their id
				if( node.getId().startsWith( "Corona")) {
					// Every corona starts hidden, including the kept ones; start reveals one of
					// them.
					node.setVisible( false) ;
					// The post-increment compares the old count: at level 1 the limit is 4, so
					// nodes 0 to 3 pass and the fifth onward lose their id, which also makes save
					// and restore_saved skip them.
					if( cor_count++ < max_coronas())
						coronas.add( new Corona( this, ( ImageView) node)) ;
					else
						node.setId( null) ;
				}

				if( node.getTypeSelector().equals( "Rectangle"))
					walls.add( node) ;
			}
			else
				if( node.getTypeSelector().equals( "Rectangle"))
					altnodes.add( node) ;
		}
	}
	
	public void start() {
		// Picks a random kept corona to show at once; the index ranges from 0 to size-1, so
		// setMaze must have found at least one corona.
		Corona corona = coronas.get( ( int) ( coronas.size() * Math.random())) ;
		corona.setVisible( true) ;
		
		music_player.play() ;
		
		// Restoring first lets saved positions and hidden flags decide which coronas start_coronas
		// then sets going.
		restore_saved() ;
		start_coronas() ;
		player.start() ;
		timeline.play() ;
	}
	
	public void stop() {
		stop_coronas() ;
		timeline.stop() ;
		player.stop() ;
		
		music_player.stop() ;
	}
	
	public void stopSound() {
		music_player.stop( ) ;
	}
	
	/**
	 * <p>
	 * Stores position and visibility of every named image in the maze,
	 * so the game can be resumed by {@link #start()}.
	 * </p>
	 */
	public void save() {
		// Any previous snapshot is dropped, and after game over nothing is stored, so the next
		// start begins from the layout as loaded.
		saved_status.clear() ;
		
		if( !isGameOver()) {
			Iterator< Node> iter = maze.getChildren().iterator() ;
			while( iter.hasNext()) {
				Node node ;
				node = iter.next() ;
				// This filter must match the one in restore_saved exactly, because that method
				// pairs entries with nodes by position alone.
				if( node.getId() != null && node.getTypeSelector().equals( "ImageView")) {
					HashMap< String, Object> data = new HashMap<>() ;
					
					data.put( "ID", node.getId()) ;
					if( node.getId().equals( "Player")) {
						// The player and the coronas report positions from their figure objects
						// rather than from the node layout.
						data.put( "XPos", player.getXPos()) ;
						data.put( "YPos", player.getYPos()) ;
						data.put( "Vis",  true) ;
						saved_status.add( data) ;
						continue ;
					}
					
					if( node.getId().startsWith( "Corona")) {
						for( int i = 0 ; i < coronas.size() ; i++) { 
							Corona corona = coronas.get( i) ;
							if( node.getId().equals( corona.getID())){ 
								data.put( "XPos", corona.getXPos()) ;
								data.put( "YPos", corona.getYPos()) ;
								data.put( "Vis",  !corona.isHidden()) ;
								saved_status.add( data) ;
								break ;
							}
						}
						// A Corona-named node with no matching Corona adds no entry.
						continue ;
					}
					
					data.put( "XPos", node.getLayoutX()) ;
					data.put( "YPos", node.getLayoutY()) ;
					data.put( "Vis",  node.isVisible()) ;
					saved_status.add( data) ;
				}
			}
		}
	}
	
	public void onActionEvent( MovingFigure.MOVE action) {
		player.setKeyboardBuffer( action);
	}
	
	/**
	 * <p>
	 * Checks whether the figure would hit a wall when moving in the given
	 * direction; if so, the figure is moved back against the wall.
	 * </p>
	 */
	public boolean checkHitWall( MovingFigure figure, MovingFigure.MOVE direction) {
	    double diff ;  
	    Node node ;
		// Only the first wall hit is handled; later walls are checked on a later call.
		Iterator< Node> iter = walls.iterator() ;
		while( iter.hasNext()) {
		    Bounds bound ;
		    
			node  = iter.next() ;
			bound = node.getBoundsInParent() ;
			switch( direction) {
			case LEFT :
				// Each probe widens the wall by one animation step on the side the figure comes
				// from, so a hit is found before the two overlap. Moving left, a wall with maxX
				// 100 and a figure with minX 98 give diff = 100 - 98 + 1 = 3, which leaves the
				// figure's minX at 101, one pixel clear.
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY(), 
						bound.getWidth() + figure.getAnimationStep(), 
						bound.getHeight())) {
					diff = bound.getMaxX() - figure.getBounds().getMinX() + 1 ;
					figure.updatePosition( diff, 0) ;
					return true ;
				}
				break ;
				
			case RIGHT :
				if( figure.getBounds().intersects( 
						bound.getMinX() - figure.getAnimationStep(), 
						bound.getMinY(), 
						bound.getWidth(), 
						bound.getHeight())) {
					// Moving right, the figure's right edge lands one pixel left of the wall's
					// minX.
					diff = bound.getMinX() - figure.getBounds().getMaxX() - 1 ;
					figure.updatePosition( diff, 0) ;
					return true ;
				}
				break ;
				
			case UP :
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY(), 
						bound.getWidth(), 
						bound.getHeight() + figure.getAnimationStep())) {
					// UP mirrors LEFT on the y axis and pushes the figure down below the wall's
					// bottom edge.
					diff = bound.getMaxY() - figure.getBounds().getMinY() + 1 ;
					figure.updatePosition( 0, diff) ;
					return true ;
				}
				break ;
				
			case DOWN :
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY() - figure.getAnimationStep(), 
						bound.getWidth(), 
						bound.getHeight())) {
					// Moving down with wall minY 200 and figure maxY 197 gives diff = 200 - 197 -
					// 1 = 2, so maxY ends at 199.
					diff = bound.getMinY() - figure.getBounds().getMaxY() - 1 ;
					figure.updatePosition( 0, diff) ;
					return true ;
				}
				break ;
			}
		}
		return false ;
	}
	
	public boolean checkHitPill( MovingFigure figure) {
	    Bounds bound ;
	    Node node ;
		Iterator< Node> iter = pills.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			// A hidden pill counts as eaten. Hiding the first overlapping one consumes at most one
			// pill per call, and getPillCount counts what is left.
			if( node.isVisible()) {
				bound = node.getBoundsInParent() ;
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY(), 
						bound.getWidth(), 
						bound.getHeight())) {
					node.setVisible( false) ;
					return true ;
				}
			}
		}
		return false ;
	}
	
	public boolean checkHitSyringe( MovingFigure figure) {
	    Bounds bound ;
	    Node node ;
		Iterator< Node> iter = syringes.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			// Syringes follow the pill rule: only visible ones collide, and at most one is hidden
			// per call.
			if( node.isVisible()) {
				bound = node.getBoundsInParent() ;
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY(), 
						bound.getWidth(), 
						bound.getHeight())) {
					node.setVisible( false) ;
					return true ;
				}
			}
		}
		return false ;
	}
	
	public Corona checkHitCorona( MovingFigure figure) {
	    Bounds bound ;
	    Corona corona ;
		Iterator< Corona> iter = coronas.iterator() ;
		while( iter.hasNext()) {
			corona = iter.next() ;
			// Invisible or hidden coronas cannot hit. The first overlap found is returned, or null
			// if there is none, and its box comes from the Corona rather than from the node.
			if( corona.isVisible() && !corona.isHidden()) {
				bound = corona.getBounds() ;
				if( figure.getBounds().intersects( 
						bound.getMinX(), 
						bound.getMinY(), 
						bound.getWidth(), 
						bound.getHeight())) {
					return corona ;
				}
			}
		}
		return null ;
	}
	
	public void changeRectColor( Color color) {
	    Node node ;
		Iterator< Node> iter = walls.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			// setStyle replaces the node's whole inline style with the fill; altnodes get the same
			// colour, so unnamed rectangles match the walls.
			node.setStyle( "-fx-fill: " + CoronaUtil.colorToHex( color)) ;
		}

		iter = altnodes.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			node.setStyle( "-fx-fill: " + CoronaUtil.colorToHex( color)) ;
		}
	}
	
	/* ACCESSORS */

	public MazeSceneController getController() { return controller ; }
	
	/* GAME LOGIC */
	
	public boolean isRunning() { return player.isRunning() ; }

	public boolean isPaused() { return player.isPaused() ; }

	public void setPause( boolean pause) {
		if( pause) {
			player.pause() ;
			music_player.pause() ;
		}
		else {
			// Resuming only acts if the player is actually paused, so calling with false during
			// play changes nothing here.
			if( isPaused()) {
				player.start() ;
				music_player.resume() ;
			}
		}
		
		// The coronas follow the player's resulting state rather than the argument.
		pause_coronas( player.isPaused()) ;
	}

	public boolean isGameOver() { return game_over ;}
	
	public void setGameOver() {
		// stop runs first, then the flag is set before controller.gameOver, so the controller
		// already sees isGameOver as true and any save from then on stores nothing.
		stop() ;
		game_over = true ;
		controller.gameOver( ) ;
	}
	
	public Integer getLevel( ) { return controller.getLevel() ;}
	
	public void nextLevel( ) {
		stop() ;
		controller.nextLevel( ) ;
	}
	
	public Integer getPillCount() {
		Node node ;
		Integer count = 0 ;
		Iterator< Node> iter = pills.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			if( node.isVisible())
				count++ ;
		}
		return count ;
	}
	
	/* PRIVATE METHODS */
	
	private void start_coronas() {
		Corona corona ;
		Iterator< Corona> iter ;
	
		iter = coronas.iterator() ;
		while( iter.hasNext()) {
			corona = iter.next() ;
			
			// A visible corona is started if idle; an invisible one starts only if it is not
			// hidden and the player overlaps no active corona at that moment.
			if( corona.isVisible()) {
				if( !corona.isRunning())
					corona.start() ;
			}
			else
				if( !corona.isHidden() && checkHitCorona( player) == null)
					corona.start() ;			
		}
	}
	
	private void pause_coronas( boolean ispause) {
		Corona corona ;
		Iterator< Corona> iter ;
	
		iter = coronas.iterator() ;
		while( iter.hasNext()) {
			corona = iter.next() ;
			
			// On resume, paused coronas restart only while the player overlaps no active corona;
			// otherwise they stay paused until a later call.
			if( ispause) {
				if( !corona.isPaused())
					corona.pause() ;
			}
			else
				if( corona.isPaused() && checkHitCorona( player) == null)
					corona.start() ;			
		}
	}
	
	private void stop_coronas() {
		Corona corona ;
		Iterator< Corona> iter ;
	
		iter = coronas.iterator() ;
		while( iter.hasNext()) {
			corona = iter.next() ;
			// Every corona ends stopped and invisible, so a following start shows only its
			// randomly chosen one plus any restored state.
			corona.stop() ;
			corona.setVisible( false) ;
		}

	}
	
	/**
	 * <p>
	 * Maximum number of coronas in the maze for the current level.
	 * </p>
	 */
	private int max_coronas() {
		// Levels 1 to 4 cap the coronas at 4, 5, 6 and 8; any other level keeps every Corona node
		// in the layout.
		switch( controller.getLevel( )) {
		case 1 :
			return 4 ;
			
		case 2 :
			return 5 ;
			
		case 3 :
			return 6 ;
			
		case 4 :
			return 8 ;

			default :
			return Integer.MAX_VALUE ;
		}
		
	}
	
	/**
	 * <p>
	 * Restores the state stored by {@link #save()}, in the same order of the maze children.
	 * </p>
	 */
	private void restore_saved( ) {
	    int         idx = 0 ;
	    Map<String, Object>    saved ;
	    Node        node ;
		Iterator< Node>		iter ;
		
		// Entries are consumed by a running index over the same filtered children as save, so the
		// maze must hold the same named images in the same order as when it was saved.
		if( !saved_status.isEmpty()) {
			iter = maze.getChildren().iterator() ;
			while( iter.hasNext()) {
				node = iter.next() ;
				if( node.getId() != null && node.getTypeSelector().equals( "ImageView")) {
					saved = saved_status.get( idx++) ;
					
					if( node.getId().equals( "Player")) {
						// The stored values are boxed Doubles and Booleans, and these casts unbox
						// them.
						player.setXPos(( double) saved.get( "XPos")) ;
						player.setYPos(( double) saved.get( "YPos")) ;
					}
					
					if( node.getId().startsWith( "Corona")) {
						for( int i = 0 ; i < coronas.size() ; i++) { 
							Corona corona = coronas.get( i) ;
							
							if( node.getId().equals( corona.getID())){ 
								corona.setXPos(( double) saved.get( "XPos")) ;
								corona.setYPos(( double) saved.get( "YPos")) ;
								// A corona saved as visible is started again, and any other is
								// hidden.
								if(( boolean) saved.get( "Vis"))
									corona.start() ;
								else
									corona.hide() ;
								break ;
							}
						}
					}
					
					// Images not named Player, Corona, Pill or Syringe still advance idx, but
					// their saved values are ignored.
					if( node.getId().equals( "Pill")) 
						node.setVisible(( boolean) saved.get( "Vis")) ;
					
					if( node.getId().equals( "Syringe")) 
						node.setVisible(( boolean) saved.get( "Vis")) ;
				}
			}
			// Clearing makes the snapshot apply to a single start only.
			saved_status.clear() ;
		}
	}
	
	/**
	 * <p>
	 * Called by the timeline: starts waiting coronas and lets the syringes pulse.
	 * </p>
	 */
	private void animate_maze() {
	    Node node ;
	    Iterator< Node> iter ;
	    
		// Coronas not yet released are retried on each tick, so they join over time once the
		// player no longer overlaps an active corona.
		if( isRunning())
			start_coronas() ;
		
		// While play continues, the scale alternates 1, 0.7, 1 on every tick; the exact comparison
		// holds because only the literals 1 and 0.7 are ever assigned. When paused or over,
		// syringes go back to full size.
		if( !isPaused() && !isGameOver()) 
			syringe_scale = syringe_scale == 0.7 ? 1 : 0.7 ;
		else
			syringe_scale = 1 ;
		
		iter = syringes.iterator() ;
		while( iter.hasNext()) {
			node = iter.next() ;
			if( node.isVisible()) {
				node.setScaleX( syringe_scale) ;
				node.setScaleY( syringe_scale) ;
			}
		}
	}
	
	private Timeline create_timeline( double millis) {
		// Stores the timeline in the field as well as returning it, and the constructor assigns
		// the same object again.
		timeline = new Timeline() ;
		timeline.setCycleCount( Timeline.INDEFINITE) ;
		
		// The handler runs on the JavaFX application thread, so animate_maze can touch scene nodes
		// directly.
		KeyFrame kf = new KeyFrame( Duration.millis( millis), new EventHandler< ActionEvent>() {

			@Override
			public void handle( ActionEvent event) { animate_maze() ; }
		}) ;
		timeline.getKeyFrames().add( kf) ;
		
		return timeline ;
	}
}
