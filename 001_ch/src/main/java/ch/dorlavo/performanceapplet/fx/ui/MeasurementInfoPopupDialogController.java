/*
 * Controller of the measurement info popup, which stacks a limit-selection pane and a help pane in
 * one StackPane and cross-fades between them when the details button is pressed. The static
 * trigger method hands out one shared ShowMeasurementInfoPopupDialog descriptor and updates its
 * data and visibility on each call; firing that descriptor through the event dispatcher is how the
 * popup is requested, and firing it with show false closes it. Data given to setData is forwarded
 * to the select controller, which fills its list and then feeds the help controller wired to it in
 * initialize. A language listener reloads the title and button texts and is unregistered in
 * dispose.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.AbstractDialog;
import ch.dorlavo.performanceapplet.fx.event.Disposable;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class MeasurementInfoPopupDialogController implements AbstractDialog.DataReceiver<NetworkInformationTask>, Disposable {
	
	/**
	 * Created lazily and then reused, so every trigger call changes and returns the same object; a
	 * caller holding an earlier result sees the later show and data values.
	 */
	private static ShowMeasurementInfoPopupDialog dialogInstance = null;
	public static AbstractDialog<?> getShowMeasurementInfoPopupDialogTrigger(boolean show, NetworkInformationTask netInfo) {
		if (dialogInstance == null) {
			dialogInstance = new ShowMeasurementInfoPopupDialog();
		}
		dialogInstance.setData(netInfo);
		dialogInstance.visible = show; 
		return dialogInstance;
	}
	
	private NetworkInformationTask networkInfo = null;
	
	@FXML
	private VBox select;
	
	@FXML
	private MeasurementInfoSelectController selectController;
	
	@FXML
	private VBox help;
	
	@FXML
	private MeasurementInfoHelpController helpController;
	
	@FXML
	private Label labelTitle;
	
	@FXML
	private VBox vboxContainer;
	
	@FXML
	private StackPane container;
	
	@FXML
	private Button buttonOk;
	
	@FXML
	private Button buttonDetails;
	
	@Override
	public void setData(NetworkInformationTask data) {
		networkInfo = data;
		refreshTexts();
		// The select controller rebuilds its combo box rows from this data.
		if (selectController != null)
			selectController.setNetworkInformation(networkInfo);
	}
	
	/**
	 * True while the help pane is in front; it flips only when a fade finishes, not when the
	 * button is pressed.
	 */
	private boolean showingHelp = false;

	private TypedEventDispatcher.EventListener<?> languageListener = null;
	
	@Override
	public void dispose() {
		if (languageListener != null) {
			TypedEventDispatcher.getInstance().removeListener(languageListener, "preference.language.changed");
		}
	}
	
	@FXML
	public void initialize() {
		if (languageListener == null) {
			languageListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(languageListener, "preference.language.changed");
		}

		// Both panes go into the stack here; help starts behind, fully transparent and disabled so
		// it takes no input, while select is in front.
		container.getChildren().addAll(select, help);
		help.toBack();
		help.setOpacity(0);
		help.setDisable(true);
		select.toFront();
		showingHelp = false;
		// Gives the select controller the help controller that it updates whenever a different row
		// is chosen.
		selectController.setHelpController(helpController);
		refreshTexts();
	}
	
	private void refreshTexts() {
		labelTitle.setText(StringResource.getString("dialog.measurement.info.label.title"));
		buttonOk.setText(StringResource.getString("dialog.button.close"));
 
		// The button offers the help label while the select pane is shown and the back label while
		// the help pane is shown.
		buttonDetails.setText(!showingHelp ? StringResource.getString("dialog.measurement.info.table.column.help")
				: StringResource.getString("dialog.measurement.info.help.back"));
	}
	
	@FXML
	public void onButtonOk(ActionEvent event) {
		// Closing reuses the shared trigger with show false; passing null also clears the
		// descriptor's data.
		TypedEventDispatcher.getInstance().fireEvent(getShowMeasurementInfoPopupDialogTrigger(false, null));
	}
	
	private FadeTransition selectFade = null;
	private FadeTransition helpFade = null;
	private ParallelTransition flipTransition = null;
	private EventHandler<ActionEvent> onFlipFinished = null;
	
	@FXML
	public void onButtonDetails(ActionEvent event) {
		// The two fades, the parallel transition and the finish handler are built on the first
		// click and reused afterwards; only from/to values and delays change per click.
		if (selectFade == null || helpFade == null || flipTransition == null) {
			selectFade = new FadeTransition(Duration.millis(100), select);
			helpFade = new FadeTransition(Duration.millis(100), help);
			flipTransition = new ParallelTransition(helpFade, selectFade);
			onFlipFinished = new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// showingHelp still holds the state from before the fade, so this branch
					// completes a select-to-help flip: select goes behind and is disabled, help
					// comes forward and is enabled.
					if(!showingHelp) {
						select.toBack();
						select.setDisable(true);
						help.toFront();
						help.setDisable(false);
					} else {
						help.toBack();
						help.setDisable(true);
						select.toFront();
						select.setDisable(false);
					}
					
					// Toggled only after the panes are swapped, and the button text is refreshed
					// to match the new state.
					showingHelp = !showingHelp;
					buttonDetails.setText(!showingHelp ? StringResource.getString("dialog.measurement.info.table.column.help")
						 : StringResource.getString("dialog.measurement.info.help.back") );
				}
			};
			flipTransition.setOnFinished(onFlipFinished);
		}
		
		// Going to help: select fades from 1 to 0 at once, and help fades from 0 to 1 after a
		// delay equal to select's 100 ms, so the parallel transition runs the two fades one after
		// the other, about 200 ms in total.
		if (!showingHelp) {
			selectFade.setDelay(Duration.ZERO);
			selectFade.setFromValue(1);
			selectFade.setToValue(0);
			helpFade.setFromValue(0);
			helpFade.setToValue(1);
			helpFade.setDelay(selectFade.getDuration());
		} else {
			helpFade.setDelay(Duration.ZERO);
			helpFade.setFromValue(1);
			helpFade.setToValue(0);
			selectFade.setFromValue(0);
			selectFade.setToValue(1);
			selectFade.setDelay(helpFade.getDuration());
		}
		flipTransition.play();
	}
	
	private class InternalPreferenceEventListener extends TypedEventDispatcher.EventListener<Object> {

		@Override
		public void handleEvent(TypedEventDispatcher.Event<Object> event) {
			if (event == null || event.getName() == null || event.getName().isEmpty()) {
				return;
			}
				
			switch (event.getName()) {
			case "preference.language.changed":
				refreshTexts();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Descriptor the dialog framework reads to build the popup: the FXML layout path, notification
	 * type, UI disabled while shown, a size of 450 by 300, and the visibility flag set by the
	 * trigger.
	 */
	public static class ShowMeasurementInfoPopupDialog extends AbstractDialog<NetworkInformationTask> {
		
		protected boolean visible;
		private final String path = "ui/layout/MeasurementInfoPopup.fxml";
		
		public ShowMeasurementInfoPopupDialog() {
		}

		@Override
		public boolean isShowDialog() {
			return visible;
		}

		@Override
		public String getFxmlPath() {
			return path;
		}

		/**
		 * Never assigned in this class, so getTransitionDuration returns null.
		 */
		private Duration transitionDuration = null;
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
			// Both branches return 450 by 300, so the size does not depend on whether data is set.
			if(data != null) {
				return new double[] { 450, 300 };
			} else {
				return new double[] { 450, 300 };
			}	
		}	

		private NetworkInformationTask data; 
		
		@Override
		public void setData(NetworkInformationTask data) {
			this.data = data;
		}

		@Override
		public NetworkInformationTask getData() {
			return data;
		}

		/**
		 * Hash and equality depend only on the fixed layout path, so any two instances of this
		 * class are equal whatever their data or visibility.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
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
			ShowMeasurementInfoPopupDialog other = (ShowMeasurementInfoPopupDialog) obj;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}

	}

}
