/*
 * Connects a JavaFX WebEngine's JavaScript alert, confirm and prompt calls to the application's
 * own modal dialogs. configure switches JavaScript on or off, installs one handler per call type
 * bound to the owner window, and can refuse popups. Alerts and confirms go through Dialogs with
 * localised titles and the page's text appended. Prompts use PromptDialog, whose text field result
 * is returned to the page when the dialog closes.
 */
package unnamed;

import ch.dorlavo.performanceapplet.fx.res.StringResource;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

public class WebDialogs {

	private WebDialogs() {
	}
	
	public static void configure(Window window, WebEngine webEngine, boolean enableJavaScript, boolean allowPopups) {
		// set JavaScript support and install alert, confirm and prompt dialogs
		webEngine.setJavaScriptEnabled(enableJavaScript);
		webEngine.setOnAlert(new AlertHandler(window, webEngine));
		webEngine.setConfirmHandler(new ConfirmHandler(window, webEngine));
		webEngine.setPromptHandler(new PromptHandler(window, webEngine));
		if (!allowPopups) {
			// Returning null from the popup handler tells the engine not to open a new window, so
			// page popups are dropped.
			webEngine.setCreatePopupHandler(new Callback<PopupFeatures, WebEngine>() {
				@Override
				public WebEngine call(PopupFeatures features) {
					return null;
				}
			});
		}
	}

	private static final class AlertHandler implements EventHandler<WebEvent<String>> {

		private final Window window;
		private final WebEngine engine;

		public AlertHandler(Window window, WebEngine webEngine) {
			this.window = window;
			this.engine = webEngine;
		}

		@Override
		public void handle(WebEvent<String> event) {
			String title = engine.getTitle();
			String url = engine.getLocation();
			String data = event.getData();

			// The page's text is appended after a blank line only when non-empty; consuming the
			// event stops further handling.
			Dialogs.showInfo(window, StringResource.getString("dialog.web.alert.title"), 
					StringResource.getString("dialog.web.alert.msg") + (data != null && !data.isEmpty() ? "\n\n" + data : ""));
			event.consume();
		}

	}

	private static final class ConfirmHandler implements Callback<String, Boolean> {

		private final Window window;
		private final WebEngine engine;

		public ConfirmHandler(Window window, WebEngine webEngine) {
			this.window = window;
			this.engine = webEngine;
		}

		@Override
		public Boolean call(String event) {
			String title = engine.getTitle();
			String url = engine.getLocation();
			String question = event;
			
			// Blocks until the dialog closes; the page receives true only if OK was pressed.
			boolean result = Dialogs.showConfirm(window, StringResource.getString("dialog.web.confirm.title"), 
					StringResource.getString("dialog.web.confirm.msg") + (question != null && !question.isEmpty() ? "\n\n" + question : ""));
			return Boolean.valueOf(result);
		}
		
	}

	private static final class PromptHandler implements Callback<PromptData, String> {

		private final Window window;
		private final WebEngine engine;

		public PromptHandler(Window window, WebEngine webEngine) {
			this.window = window;
			this.engine = webEngine;
		}

		@Override
		public String call(PromptData promptData) {
			PromptDialog dialog = new PromptDialog(
					window, engine.getTitle(), engine.getLocation(), promptData.getMessage(),
					promptData.getDefaultValue());
			// Waits for the dialog to close and hands the current result, initially the prompt's
			// default, back to the page.
			String result = dialog.display(true);
			return result;
		}
		
	}

	private static final class PromptDialog extends BaseDialog<String> {

		private final String message;
		private final String defaultValue;
		private Button buttonOk;

		public PromptDialog(Window parent,
				String pageTitle, String pageLocation, 
				String promptMessage, String promptDefault) {
			super(parent, Modality.WINDOW_MODAL, StageStyle.UTILITY);

			// A null or empty message or default becomes an empty string, so the label and text
			// field never receive null.
			this.message = promptMessage != null && !promptMessage.isEmpty() ? promptMessage : "";
			this.defaultValue = promptDefault != null && !promptDefault.isEmpty() ? promptDefault : "";
			
			setTitle(StringResource.getString("dialog.web.prompt.title"));
			setStylesheet(Dialogs.STYLESHEET);
			setMinSize(100, 300);

			// buttons
			buttonOk = createButton(ButtonType.OK);
			buttonOk.setDefaultButton(true);
			// OK starts disabled when there is no default value, and is enabled again by the first
			// key released in the text field.
			buttonOk.setDisable(promptDefault == null || promptDefault.isEmpty());

			createButton(ButtonType.CANCEL);

			// by default, result is the default value of the text field
			this.result = promptDefault;
		}

		@Override
		protected Node createContent() {
			final Label label = new Label(message);
			label.setWrapText(true);
			label.setMaxWidth(300);

			final TextField text = new TextField(defaultValue);
			// Every key release copies the field's text into result, so result tracks what the
			// user typed and closing by OK returns it.
			text.setOnKeyReleased(new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					String tmpRes = text.getText();
					if (tmpRes != null) {
						result = tmpRes;
						buttonOk.setDisable(false);
					} else {
						result = null;
						buttonOk.setDisable(true);
					}
					event.consume();
				}
			});

			VBox vbox = new VBox(10);
			vbox.getChildren().addAll(label, text);
			vbox.setAlignment(Pos.TOP_CENTER);
			vbox.setPadding(new Insets(0, 5, 5, 5));

			return vbox;
		}
	}

}
