/*
 * Controller for the help pane of the measurement info popup, which shows a translated heading, a
 * help text and a hyperlink. The text and link label are pushed in from outside through
 * updateContent and updateLink. On initialize it registers once for language-change events, so the
 * heading is read again from the string resources when the language changes. Clicking the link
 * fires an event asking for the Q&A document, then fires the popup's trigger with show set to
 * false.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

public class MeasurementInfoHelpController {
	
	@FXML
	private Label labelHelp;
	
	@FXML
	private Label labelHelpContent;
	
	@FXML
	private Hyperlink helpLink;
	
	private TypedEventDispatcher.EventListener<?> languageListener = null;
	
	private EventHandler<ActionEvent> onSelectHandler = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            if(event.isConsumed()) {
                return;
            }
        }
	};
	
	public EventHandler<ActionEvent> getOnSelectHandler() {
		return onSelectHandler;
	}
	
	@FXML
	public void initialize() {
		// The null check stops a repeated initialize call from registering a second listener with
		// the dispatcher.
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}
		
		refreshLabels();
	}
	
	private void refreshLabels() {
		labelHelp.setText(StringResource.getString("dialog.measurement.info.table.column.help"));
	}
	
	public void updateContent(final String content) {
		labelHelpContent.setText(content);
	}
	
	public void updateLink(final String content) {
		helpLink.setText(content);
		// setOnAction replaces any earlier handler, so repeated calls leave one action; the action
		// does not use content and always requests the same preference document.
		helpLink.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
            	TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.qa", 
        				Preferences.getDocumentUri("preference.openDocument.qa"));
            	// Built with show false and null data, the same request the popup's close button
            	// fires.
            	TypedEventDispatcher.getInstance().fireEvent(MeasurementInfoPopupDialogController.getShowMeasurementInfoPopupDialogTrigger(false, null));
            }
        });
	}
	
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			// Unnamed events are dropped before the switch, because switching on a null string
			// throws NullPointerException.
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
				
			switch (event.getName()) {
			case "preference.language.changed":
				refreshLabels();
				break;
			default:
				break;
			}
		}

	}

}
