/*
 * Drives the maze game screen by wiring FXML controls to a MazeContext that runs the game, turning
 * arrow keys, swipes and scroll gestures into moves and routing pause, help and restart presses.
 * The MazeScene given to setMainScene holds the score, level, mask count and demo/game-over flags,
 * and this controller mirrors them into text nodes and a row of mask images. FXML loading must
 * call initialize first and setMainScene second, because every handler dereferences themaze and
 * main_scene, which stay null until then. Game events come back through addScore, deleteMask,
 * nextLevel and gameOver, which update the display, play sounds and run short flashing timelines.
 */
package nl.valderio.games.corona.scene.maze;

import com.gluonhq.attach.lifecycle.LifecycleEvent;
import com.gluonhq.attach.lifecycle.LifecycleService;
import com.gluonhq.attach.util.Services;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.SwipeEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;

import nl.valderio.games.corona.ApplicationDefines;
import nl.valderio.games.corona.ApplicationMain;
import nl.valderio.games.corona.context.AudioPlayer;
import nl.valderio.games.corona.context.CoronaContext;
import nl.valderio.games.corona.context.CoronaLogger;
import nl.valderio.games.corona.context.CoronaUtil;
import nl.valderio.games.corona.game.MovingFigure;
import nl.valderio.games.corona.scene.help.HelpScene;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

public class MazeSceneController implements Initializable {
    /**
     * Loaded once when the class is initialised and shared by every ImageView in the mask row.
     */
    private static final Image          MASK_IMAGE  = new Image(MazeSceneController.class.getResourceAsStream("/images/FaceMask.png"));
    private static final CoronaLogger   LOG         = CoronaUtil.getLogger(MazeSceneController.class.getSimpleName());

    private final MaskUpdater       mask_updater    = new MaskUpdater();
    private final AudioPlayer       sound_restart   = AudioPlayer.createSound("CGE-title-theme-intro.wav");
    private final AudioPlayer       sound_over      = AudioPlayer.createSound("NFF-zomboid.wav");
    private final AudioPlayer       sound_victory   = AudioPlayer.createSound("CGE-victory-jingle.wav");

    /**
     * Both references stay null until setMainScene runs; a handler firing earlier throws, and its
     * catch block absorbs the error.
     */
    private MazeScene               main_scene  = null;
    private MazeContext             themaze     = null;

    @FXML
    private AnchorPane  maze_scene;
    @FXML
    private AnchorPane  maze;
    @FXML
    private HBox        game_title;
    @FXML
    private HBox        high_score;
    @FXML
    private HBox        masks;
    @FXML
    private Text        app_name;
    @FXML
    private Text        score;
    @FXML
    private Text        high;
    @FXML
    private Text        level;
    @FXML
    private Button      pause;
    @FXML
    private Button      help_button;
    @FXML
    private StackPane   message_box;
    @FXML
    private Rectangle   message_rect;
    @FXML
    private  Text       message_text;
    @FXML
    private HBox        swipe_tip;
    @FXML
    private AnchorPane  demo_popup;
    @FXML
    private Text        demo_header;
    @FXML
    private Text        demo_text;
    @FXML
    private Hyperlink   demo_link;

    /**
     * Registered for SwipeEvent.ANY, so other swipe event types reach this handler but match no
     * branch and are ignored.
     */
    private final EventHandler<SwipeEvent> swipeHandler = event -> {
        try {
            if (event != null) {
                if (event.getEventType() == SwipeEvent.SWIPE_DOWN) {
                    themaze.onActionEvent(MovingFigure.MOVE.DOWN);
                }
                else if (event.getEventType() == SwipeEvent.SWIPE_UP) {
                    themaze.onActionEvent(MovingFigure.MOVE.UP);
                }
                else if (event.getEventType() == SwipeEvent.SWIPE_RIGHT) {
                    themaze.onActionEvent(MovingFigure.MOVE.RIGHT);
                }
                else if (event.getEventType() == SwipeEvent.SWIPE_LEFT) {
                    themaze.onActionEvent(MovingFigure.MOVE.LEFT);
                }
            }
        }
        catch (Exception e) {
            CoronaUtil.debugException(e);
        }
    };

    private final EventHandler<ScrollEvent> scrollHandler = event -> {
        try {
            if (event != null) {
                // The larger axis wins: dx=-30, dy=10 gives LEFT only. When both magnitudes are
                // equal, such as 5 and -5, neither block fires and no move is sent.
                if (Math.abs(event.getDeltaX()) > Math.abs(event.getDeltaY())) {
                    if (event.getDeltaX() < 0) {
                        themaze.onActionEvent(MovingFigure.MOVE.LEFT);
                    }
                    else if (event.getDeltaX() > 0) {
                        themaze.onActionEvent(MovingFigure.MOVE.RIGHT);
                    }
                }
                // A negative vertical delta maps to UP and a positive one to DOWN, so dx=2, dy=-40
                // sends UP. Unlike onKeyPressed, no pause or game-over check is made before
                // forwarding.
                if (Math.abs(event.getDeltaY()) > Math.abs(event.getDeltaX())) {
                    if (event.getDeltaY() < 0) {
                        themaze.onActionEvent(MovingFigure.MOVE.UP);
                    }
                    else if (event.getDeltaY() > 0) {
                        themaze.onActionEvent(MovingFigure.MOVE.DOWN);
                    }
                }
            }
        }
        catch (Exception e) {
            CoronaUtil.debugException(e);
        }
    };

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        app_name.setText("VirusMaze");

        // The pause button shows only a 32-pixel white icon; its text is cleared so the graphic
        // alone fills it.
        FontIcon icon = FontIcon.of(FontAwesome.PAUSE_CIRCLE_O);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        pause.setText(null);
        pause.setGraphic(icon);
        pause.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipPause")));

        icon = FontIcon.of(FontAwesome.QUESTION);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        help_button.setText(null);
        help_button.setGraphic(icon);
        help_button.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipHelp")));

        // The title stays visible until the stored high score reaches MIN_HIGH; from then on the
        // high-score box replaces it.
        if (CoronaContext.getHighScore() < ApplicationDefines.MIN_HIGH) {
            game_title.setVisible(true);
            high_score.setVisible(false);
        }
        else {
            game_title.setVisible(false);
            high_score.setVisible(true);
            high.setText(CoronaContext.getHighScore().toString());
        }
        maze_scene.addEventHandler(SwipeEvent.ANY,     swipeHandler);
        maze_scene.addEventHandler(ScrollEvent.SCROLL, scrollHandler);
        // Services.get returns an empty Optional when the lifecycle service is unavailable, and
        // then no app-lifecycle listeners are registered.
        Services.get(LifecycleService.class).ifPresent(service -> {
            // Pausing from the lifecycle only pauses the maze and leaves the button icon
            // unchanged. Resuming goes through set_pause, which restores the pause icon and hides
            // the message, and it is skipped after game over so the restart state is kept.
            service.addListener(LifecycleEvent.PAUSE, () -> themaze.setPause(true));
            service.addListener(LifecycleEvent.RESUME, () -> {
               if (!themaze.isGameOver()) set_pause(false);
            });
        });
    }

    /**
     * Creates a new MazeContext on every call, so score, level and masks carry over through
     * main_scene rather than through themaze.
     */
    public void setMainScene(MazeScene scene) {
        main_scene = scene;
        themaze= new MazeContext(this);
        themaze.setMaze(maze);
        setScore(main_scene.getScore());
        setLevel(main_scene.getLevel());
        // The swipe hint is optional in the FXML and is hidden from level 2 onward.
        if (swipe_tip != null) {
            if (getLevel() > 1) swipe_tip.setVisible(false);
        }
        mask_updater.updateMasks();
        // After the demo limit the maze is stopped and the popup shown; otherwise the popup is
        // hidden and play starts.
        if (main_scene.isDemoFinished()) {
            show_demo_message();
        }
        else {
            demo_popup.setVisible(false);
            themaze.start();
        }
    }

    @FXML
    private void handlePauseButtonAction(ActionEvent event) {
        try {
            // The checks run in order: a paused game resumes, a running game pauses, a game
            // neither over nor demo-finished gets a START move, and anything else restarts.
            if (themaze.isPaused()) set_pause(false);
            else if (themaze.isRunning()) set_pause(true);
            else if (!themaze.isGameOver() && !main_scene.isDemoFinished() ){
                if (!themaze.isGameOver()) themaze.onActionEvent(MovingFigure.MOVE.START);
            }
            else {
                // Game restart (end game)
                themaze.stop();
                sound_restart.play();
                Stage stage = (Stage) maze.getScene().getWindow();
                main_scene.resetGameData();
                main_scene.start(stage);
            }
        }
        catch (Exception e) {
            LOG.severe("handlePauseButtonAction " + e.getMessage());
        }
    }

    @FXML
    private void handleHelpButtonAction(ActionEvent event) {
        try {
            // The maze state is saved before it is stopped, and then the help scene takes over the
            // same stage.
            themaze.save();
            themaze.stop();
            new HelpScene().start((Stage) ((Node) event.getSource()).getScene().getWindow());
        }
        catch (Exception e) {
            LOG.severe("handleHelpButtonAction " + e.getMessage());
        }
    }

    @FXML
    private void onKeyPressed(KeyEvent event) {
        try {
            // Arrow keys are ignored while the game is paused or over; every other key falls
            // through to the default case.
            if (!themaze.isGameOver() && !themaze.isPaused()) {
                switch (event.getCode()) {
                    case DOWN: {
                        themaze.onActionEvent(MovingFigure.MOVE.DOWN);
                        break;
                    }
                    case UP: {
                        themaze.onActionEvent(MovingFigure.MOVE.UP);
                        break;
                    }
                    case RIGHT: {
                        themaze.onActionEvent(MovingFigure.MOVE.RIGHT);
                        break;
                    }
                    case LEFT: {
                        themaze.onActionEvent(MovingFigure.MOVE.LEFT);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            LOG.severe("onKeyPressed " + e.getMessage());
        }
    }

    /**
     * The value is written to main_scene and then read back for display, so the text always shows
     * what main_scene stores.
     */
    public void setScore(Integer score) {
        main_scene.setScore(score);
        this.score.setText(main_scene.getScore().toString());
    }

    public void addScore(Integer score) {
        // An extra mask is earned for every 1000 points crossed, up to 5 masks
        if (main_scene.getMaskCount() < ApplicationDefines.MAX_MASKS && main_scene.getScore()/ApplicationDefines.EXTRA_MASK < (main_scene.getScore() + score)/ApplicationDefines.EXTRA_MASK) {
            main_scene.addMaskCount(1);
            mask_updater.updateMasks();
        }
        main_scene.addScore(score);
        this.score.setText(main_scene.getScore().toString());
    }

    public void setLevel(Integer level) {
        main_scene.setLevel(level);
        this.level.setText(main_scene.getLevel().toString());
    }

    public  Integer  getLevel() {
        return main_scene.getLevel();
    }

    /**
     * The level is raised at once, but the scene is restarted only when the flashing timeline in
     * animate_nextlevel finishes.
     */
    public void nextLevel() {
        try {
            setMessage(true, CoronaContext.getRsrcString("NextLevel"));
            sound_restart.play();
            main_scene.addLevel(1);
            animate_nextlevel();
        }
        catch (Exception e) {
            LOG.severe("nextLevel " + e.getMessage());
        }
    }

    public Integer getMaskCount() {
        return main_scene.getMaskCount();
    }

    /**
     * The count never drops below zero, and the row is redrawn even when it was already zero.
     */
    public void deleteMask() {
        if (main_scene.getMaskCount() > 0) {
            main_scene.setMaskCount(main_scene.getMaskCount() - 1);
        }
        mask_updater.updateMasks();
    }
    
    /**
     * The text is replaced even when the box is hidden, so set_pause(false) also clears it to an
     * empty string.
     */
    public void  setMessage(boolean visible, String msg) {
        message_box.setVisible(visible);
        message_text.setText(msg);       
    }

    public void gameOver() {
        // Only a strictly higher score counts as a win, so matching the high score ends with the
        // game-over sound. A winning score is stored before the flashing starts.
        if (main_scene.getScore() > CoronaContext.getHighScore()) {
            sound_victory.play();
            setMessage(true, String.format(CoronaContext.getRsrcString("GameVictory"), main_scene.getScore()));
            CoronaContext.setHighScore(main_scene.getScore());
            animate_game_won();
        }
        else {
            sound_over.play();
            setMessage(true, CoronaContext.getRsrcString("GameOver"));
        }
        // Swapping to the rotate icon and the restart tooltip tells the player that the next press
        // restarts the game.
        FontIcon icon = FontIcon.of(FontAwesome.ROTATE_LEFT);
        icon.setIconSize(32);
        icon.setIconColor(Color.WHITE);
        pause.setGraphic(icon);
        pause.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipRestart")));
        // Keyboard focus goes back to the root pane after the message is shown.
        maze_scene.requestFocus();
        main_scene.setGameOver(true);
    }

    /**
     * Updates the maze state first, then swaps the icon, tooltip and message to match the new
     * state.
     */
    private void set_pause(boolean flag) {
        themaze.setPause(flag);
        if (flag) {
            FontIcon icon = FontIcon.of(FontAwesome.PLAY_CIRCLE_O);
            icon.setIconSize(32);
            icon.setIconColor(Color.WHITE);
            pause.setGraphic(icon);
            pause.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipPlay")));
            setMessage(true, CoronaContext.getRsrcString("Pause"));
        }
        else {
            FontIcon icon = FontIcon.of(FontAwesome.PAUSE_CIRCLE_O);
            icon.setIconSize(32);
            icon.setIconColor(Color.WHITE);
            pause.setGraphic(icon);
            pause.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipPause")));
            setMessage(false, "");
        }
    }

    private void show_demo_message() {
        try {
            // Stopping the maze first keeps the game from running behind the popup.
            themaze.stop();
            ImageView  background = new ImageView(new Image(MazeSceneController.class.getResourceAsStream("/images/Background.jpg")));
            // Inserted at index 0 so the background sits behind the popup's other children; each
            // call adds another ImageView.
            demo_popup.getChildren().add(0, background);
            demo_header.setText(CoronaContext.getRsrcString("DemoHeader"));
            demo_text.setText(CoronaContext.getRsrcString("DemoText"));
            // The shown text is filled in from the same address that the link opens when clicked.
            demo_link.setText(String.format(CoronaContext.getRsrcString("DemoUrl"), "http://www.mazemaker.example/virusmaze"));
            demo_link.setOnAction(new EventHandler<ActionEvent>(){
                @Override
                public void handle(ActionEvent event) {
                    ApplicationMain.openExternalLink("http://www.mazemaker.example/virusmaze");
                }
            });
            demo_popup.setVisible(true);

            FontIcon icon = FontIcon.of(FontAwesome.ROTATE_LEFT);
            icon.setIconSize(32);
            icon.setIconColor(Color.WHITE);
            pause.setGraphic(icon);
            pause.setTooltip(new Tooltip(CoronaContext.getRsrcString("TooltipRestart")));
            // When the demo ends, a better score is saved as the high score without the victory
            // sound or animation.
            if (main_scene.getScore() > CoronaContext.getHighScore()) {
                CoronaContext.setHighScore(main_scene.getScore());
            }
        }
        catch (Exception e) {
            LOG.severe("show_demo_message: " + e);
        }
    }

    private void animate_nextlevel() {
        Timeline  timeline = new Timeline();
        // Six 200 ms frames take 1.2 s. The flag starts true, so the colours run yellow, dark,
        // yellow, dark, yellow, dark and finish on the dark colour before onFinished restarts the
        // scene.
        timeline.setCycleCount(6);
        KeyFrame  keyframe = new KeyFrame(Duration.millis(200), new EventHandler<ActionEvent>() {
            boolean flag = true;
            @Override
            public void handle(ActionEvent event) {
                if (flag) themaze.changeRectColor(Color.YELLOW);
                else themaze.changeRectColor(Color.web("#2d3033"));
                flag = !flag;
            }
        });
        timeline.getKeyFrames().add(keyframe);
        timeline.setOnFinished(event -> {
            try {
                Stage stage = (Stage) maze.getScene().getWindow();
                main_scene.start(stage);
            }
            catch (Exception e) {
                LOG.severe("Timeline finished " + e.getMessage());
            }
        });
        timeline.play();
    }

    private void animate_game_won() {
        Timeline  timeline = new Timeline();
        // Five frames alternate the two styles; frames 1, 3 and 5 use the first, so the box stays
        // light with black text after 1 s. No finish handler is set.
        timeline.setCycleCount(5);
        KeyFrame  keyframe = new KeyFrame(Duration.millis(200), new EventHandler<ActionEvent>() {
            boolean flag = true;
            @Override
            public void handle(ActionEvent event) {
                if (flag) {
                    message_rect.setStyle("-fx-fill: #fff467;");
                    message_text.setStyle("-fx-fill: black;");
                }
                else {
                    message_rect.setStyle("-fx-fill: yellowgreen;");
                    message_text.setStyle("-fx-fill: #ee0a0a;");
                }
                flag = !flag;
            }
        });
        timeline.getKeyFrames().add(keyframe);
        timeline.play();
    }

    private class MaskUpdater  {
        public void updateMasks() {
            // The rebuild runs later on the FX thread and reads the mask count when it runs, not
            // when updateMasks is called. It clears the row and adds one ImageView per mask, with
            // ids Mask0, Mask1 and so on.
            Platform.runLater(new Runnable() {
                @Override
                public void run () {
                    masks.getChildren().clear();
                    for (int i=0; i<main_scene.getMaskCount(); i++) {
                        ImageView   iview = new ImageView(MASK_IMAGE);
                        iview.setId("Mask" + i);
                        masks.getChildren().add(iview);
                    }
                }
            });        
        }
    }
}
