/*
 * Shows a transparent splash window while the JavaFX launcher loads the application and hides it
 * just before the application starts. start builds the window from an FXML layout and stores the
 * stage and an embedded flag in fields. The launcher's notification handlers later reuse both to
 * show the window again or hide it, animating the hide only when embedded.
 */
package ch.dorlavo.performanceapplet.fx;

import ch.dorlavo.performanceapplet.fx.res.StringResource;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Javafx preloader with a progress bar only
 */
public class AppletPreloader extends Preloader {
    

    private static final Logger LOGGER = LogManager.getLogger(AppletPreloader.class.getName());
    
	private Stage stage = null;
	private boolean isEmbedded = false;

	@Override
	public void start(Stage primaryStage) throws Exception {
		stage = primaryStage;
		// A stage that already has a positive width when start is called is treated as embedded,
		// and only then is the closing animation used.
		isEmbedded = primaryStage.getWidth() > 0;

		try {
			PreloaderController controller = new PreloaderController();
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setResources(StringResource.getResourceBundle());
			fxmlLoader.setLocation(Main.class.getResource("ui/layout/AppletPreloader.fxml"));
			fxmlLoader.setController(controller);

			Pane root = (Pane) fxmlLoader.load();

			Scene scene = new Scene(root, 550, 400);
			scene.getStylesheets().add(getClass().getResource("res/application.css").toExternalForm());
			scene.setFill(null);
			primaryStage.initStyle(StageStyle.TRANSPARENT);
			// try-with-resources closes the icon stream once the image has been created from it.
			try (InputStream iconStream = Main.class.getResourceAsStream("res/icon.png")) {
				primaryStage.getIcons().add(new Image(iconStream));
			}
			primaryStage.setScene(scene);
			primaryStage.setMinWidth(960);
			primaryStage.setMinHeight(450);
			primaryStage.show();
		} catch (Exception e) {
		
            // Any failure while building the window is fatal: it is logged and the whole JavaFX
            // platform exits.
            LOGGER.fatal("Could not initalize Applet preloader, " + e.getMessage(), e);
			Platform.exit();
		}
	}

	@Override
	public void handleProgressNotification(ProgressNotification info) {
		super.handleProgressNotification(info);
		// Shows a hidden splash window again while loading is still under way; a progress of
		// exactly 1 counts as complete and never reopens it.
		if (info.getProgress() != 1 && !stage.isShowing()) {
			stage.show();
		}
	}

	@Override
	public void handleStateChangeNotification(StateChangeNotification evt) {
		// Only the notification sent just before the application starts hides the window; other
		// state changes are ignored.
		if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
			if (isEmbedded && stage.isShowing()) {
				// Fading to 0 and shrinking to half size run in parallel for 150 ms, and the stage
				// hides only when both finish.
				Duration duration = Duration.millis(150);
				FadeTransition fadeTransition = new FadeTransition(duration, stage.getScene().getRoot());
				fadeTransition.setCycleCount(1);
				fadeTransition.setAutoReverse(false);
				fadeTransition.setFromValue(1);
				fadeTransition.setToValue(0);

				ScaleTransition scaleTransition = new ScaleTransition(duration, stage.getScene().getRoot());
				scaleTransition.setCycleCount(1);
				scaleTransition.setAutoReverse(false);
				scaleTransition.setFromX(1);
				scaleTransition.setToX(0.5);
				scaleTransition.setFromY(1);
				scaleTransition.setToY(0.5);

				ParallelTransition parallelTransition = new ParallelTransition(new Animation[] { fadeTransition,
						scaleTransition });
				parallelTransition.setCycleCount(1);
				parallelTransition.setAutoReverse(false);
				final Stage s = stage;
				EventHandler<ActionEvent> eh = new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent t) {
						s.hide();
					}
				};
				parallelTransition.setOnFinished(eh);

				parallelTransition.play();
			} else {
				stage.hide();
			}
		}
	}

	/**
	 * Controller for the FXML layout; FXMLLoader injects the element with fx:id progressBar into
	 * the field and then calls initialize.
	 */
	private class PreloaderController {

		@FXML
		private ProgressBar progressBar;

		@FXML
		public void initialize() {
		}

	}
}
