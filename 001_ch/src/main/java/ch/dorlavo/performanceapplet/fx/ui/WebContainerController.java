/*
 * Hosts a WebView with a progress bar and toolbars, and loads a classpath resource, an arbitrary
 * URL or literal HTML into it. initialize runs during FXML loading: it takes the WebEngine from
 * the view and hands it, with the window, to WebDialogs. It also wires listeners that show the
 * progress bar during loads and pass mailto links to the host services. The setters store their
 * value and load it only once the engine exists.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;

import java.util.Locale;

import javafx.application.HostServices;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import unnamed.WebDialogs;

public class WebContainerController {
	
	@FXML
	private BorderPane paren1t;
	@FXML
	private ToolBar tbTop;
	@FXML
	private Region spacer;
	@FXML
	private WebView webView;
	@FXML
	private ProgressBar progressBar;
	@FXML
	private ToolBar tbBotton;
	@FXML
	private Label labelStatus;
	
	/* Host services for mailto links and the window where dialogs should be spawned */
	private HostServices hostServices = null ;
	/**
	 * Read in initialize, so only a window set before FXML loading reaches WebDialogs.configure.
	 */
	private Window window ;
	private String url ;
	private String content ;
	private WebEngine webEngine ;
	
	public void setHostServices(HostServices hostServices){
		this.hostServices = hostServices;
	}
	
	public void setWindow(Window window){
		this.window = window;
	}
	
	public void setInternalUrl(String url ) {
		this.url = url;
        // Before initialize the value is only stored, and initialize does not load it afterwards.
        if (webEngine != null) {
            // The path is resolved with getResource relative to this class, so it must name an
            // existing resource.
            webEngine.load(getClass().getResource(url).toExternalForm());
        }
    }
   
    public void setUrl(String url ) {
		this.url = url;
        if (webEngine != null) {
            webEngine.load(url);
        }
    }
    
    public String getUrl() {
        return url ;
    }
    
    public void loadContent(String content ) {
    	this.content = content;
        if (webEngine != null) {
            webEngine.loadContent(content);
        }
    }
    
    public String getContent() {
        return content ;
    }
	
	@FXML
	public void initialize(){
		HBox.setHgrow(spacer, Priority.ALWAYS);
		
		webEngine = webView.getEngine();
		WebDialogs.configure(window, webEngine, true, false);
		
		progressBar.setVisible(false);
		progressBar.setManaged(false);

		webView.setContextMenuEnabled(false);
		
		webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()  {
            @Override
			public void changed( ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState ) {
                // Any state other than SUCCEEDED, including FAILED and CANCELLED, shows the bar.
                if ( newState == Worker.State.SUCCEEDED )
                {
                    progressBar.setVisible(false);
                    progressBar.setManaged(false);
                }
                else 
                {
                	progressBar.setVisible(true);
                	progressBar.setManaged(true);
                }

            }
		});

		webEngine.getLoadWorker().progressProperty().addListener(new ChangeListener<Number>()  {              
			@Override
			public void changed( ObservableValue<? extends Number> ov, Number oldState, Number newState ) {
			     // Load progress runs from 0 to 1, or is -1 while unknown, which the ProgressBar
			     // shows as indeterminate.
			     progressBar.setProgress(newState.doubleValue());
			}
		});
				
		webEngine.locationProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(
					ObservableValue<? extends String> observable,
					String oldValue, String newValue) {

				// check for mailto Link
				if (newValue.toLowerCase(Locale.ENGLISH).startsWith("mailto")) 
				{
					hostServices.showDocument(newValue);
					webEngine.load(oldValue);
				} 
			}
		});
	}
	
	@FXML
	public void onClose(ActionEvent event) {
		// Fires a named event with its argument; this controller changes none of its own state
		// here.
		TypedEventDispatcher.getInstance().fireEvent("rootController.setCenterContent", "centerContent.default");
	}
}
