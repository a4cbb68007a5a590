/*
 * Controls the attention popup loaded from ui/layout/AttentionPopup.fxml, together with the nested
 * dialog descriptor that other code fires through TypedEventDispatcher to show or hide it. The
 * static getShowAttentionPopupDialogTrigger reuses one shared ShowAttentionPopupDialog, writing
 * the show flag, transition duration and message into it before returning it. The controller's
 * setData takes a message resource key and resolves it and the fixed labels through
 * StringResource. It redoes these texts on a "preference.language.changed" event, and dispose
 * removes that listener.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher.Event;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher.EventListener;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class AttentionPopupDialogController implements AbstractDialog.DataReceiver<String>, Disposable {
	
	/**
	 * One shared descriptor that each trigger call mutates, so a reference returned earlier shows
	 * the latest show flag, duration and message.
	 */
	private static ShowAttentionPopupDialog popupDialog = null;
	
	public static AbstractDialog<?> getShowAttentionPopupDialogTrigger(boolean show, Duration duration, String message) {
		
		if(popupDialog == null) {
			popupDialog = new ShowAttentionPopupDialog();
		}
		
		popupDialog.show = show;
		popupDialog.transitionDuration = duration;
		popupDialog.setData(message);
		
		return popupDialog;
	}
	
	/**
	 * A resource key, not display text; null or empty falls back to the generic message key.
	 */
	private String message = null;

	@Override
	public void setData(String data) {
		// refreshTexts writes to the @FXML controls, so this must run after the FXML loader has
		// injected them, since the labels are null before that.
		message = data;
		refreshTexts();
	}
	

	@FXML
	private Label labelTitle;
	
	@FXML
	private Label labelMsg;
	
	@FXML
	private Hyperlink link;
	
	@FXML
	private Button buttonOk;
	
	private EventListener<?> preferenceListener = null;

	@Override
	public void dispose() {
		if(preferenceListener != null) TypedEventDispatcher.getInstance().removeListener(preferenceListener, "preference.language.changed");
	}

	@FXML
	public void initialize() {
		
		// The null check stops a repeated initialize from registering a second listener.
		if(this.preferenceListener == null) {
			this.preferenceListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(this.preferenceListener, "preference.language.changed");
		}
		
		refreshTexts();
		
	}

	private void refreshTexts() {
		labelTitle.setText(StringResource.getString("dialog.attention.label.title"));
		labelMsg.setText(StringResource.getString((message != null && !message.isEmpty()) ? message : "dialog.attention.label.msg.generic"));
		buttonOk.setText(StringResource.getString("dialog.button.ok"));
		// Only this key disables OK and shows the link, which opens the Java document through
		// onHyperlinkJava; every other message hides and disables the link.
		if(message != null && message.equals("dialog.attention.label.msg.jsErrorDuringInit")) {
			buttonOk.setDisable(true);
			link.setVisible(true);
			link.setDisable(false);
			link.setText(StringResource.getString("dialog.attention.label.link"));
		}
		else {
			link.setVisible(false);
			link.setDisable(true);
			link.setText("");
		}
	}
	
	@FXML
	public void onButtonOk(ActionEvent event) {
		// Fires the shared descriptor with show false, which also clears its duration and message,
		// so the next show must supply them again.
		TypedEventDispatcher.getInstance().fireEvent(getShowAttentionPopupDialogTrigger(false, null, null));
	}
	
	@FXML
	public void onHyperlinkJava(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.java", Preferences.getDocumentUri("preference.openDocument.java"));
	}
	
	private class InternalPreferenceEventListener extends EventListener<Object> {

		@Override
		public void handleEvent(Event<Object> event) {
			if(event == null || event.getName() == null || event.getName().isEmpty()) return;

			switch(event.getName()) {
			case "preference.language.changed":
				refreshTexts();
				break;
			}
		}
	}
	
	public static class ShowAttentionPopupDialog extends AbstractDialog<String> {
		
		protected boolean show;
		
		/**
		 * This constant path is the only field equals and hashCode use, so any two
		 * ShowAttentionPopupDialog objects compare equal whatever their flag or message.
		 */
		private final String path = "ui/layout/AttentionPopup.fxml";

		@Override
		public boolean isShowDialog() {
			return show;
		}

		@Override
		public String getFxmlPath() {
			return path;
		}

		private Duration transitionDuration = null;
		private String data;
		
		@Override
		public Duration getTransitionDuration() {
			return transitionDuration;
		}

		@Override
		public DialogType getDialogType() {
			return DialogType.NOTIFICATION;
		}
		
		@Override
		public boolean isDisableUI() {
			return true;
		}
		
		@Override
		public double[] getSize() {
			// With a message, a fixed 350 by 250 size is requested; without one, null is returned.
			if(data != null) {
				return new double[]{350, 250};
			}
			return null;
		}

		@Override
		public void setData(String data) {
			this.data = data;
		}

		@Override
		public String getData() {
			return data;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((path == null) ? 0 : path.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ShowAttentionPopupDialog other = (ShowAttentionPopupDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}

	}
}
