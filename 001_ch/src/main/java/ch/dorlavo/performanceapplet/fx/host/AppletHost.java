package ch.dorlavo.performanceapplet.fx.host;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.Main;

import javafx.application.Application;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

/**
 * Example host of the applet mode, kept apart from the program: it loads applet-host.html (the page
 * keeps settings, preferences and history in its local storage), hands the page's window to Main
 * through AppState, lets the page call Main as "app" and starts Main without main(), so Main takes
 * the applet path.
 */
public class AppletHost extends Application {

    private final WebEngine engine = new WebEngine();

    @Override
    public void start(final Stage stage) {
        engine.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
            if (state == Worker.State.SUCCEEDED) {
                final Main main = new Main();
                final JSObject window = (JSObject) engine.executeScript("window");
                window.setMember("app", main);
                AppState.setWebContext(window);
                main.start(stage);
            }
        });
        engine.load(AppletHost.class.getResource("applet-host.html").toExternalForm());
    }
}
