/*
 * Builds simple modal message dialogs for errors, warnings, information and confirmation. Each
 * public method gets a dialog from createDialog, differing only by its icon, and shows it with
 * display, which blocks until the dialog closes. createDialog supplies the content as an anonymous
 * BaseDialog subclass and always adds a default OK button; showConfirm adds a Cancel button after
 * it and reads the stored confirmation.
 */
package unnamed;

import ch.dorlavo.performanceapplet.fx.res.ImageResource;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class Dialogs {

	public static final String STYLESHEET = "ch/dorlavo/performanceapplet/fx/res/application.css";

	public static void showError(Window owner, String title, String message) {
		BaseDialog<Boolean> dialog = createDialog("fugue_32_cross-circle.png", owner, title, message);
		dialog.display();
	}

	public static void showWarning(Window owner, String title, String message) {
		BaseDialog<Boolean> dialog = createDialog("fugue_32_exclamation.png", owner, title, message);
		dialog.display();
	}

	public static void showInfo(Window owner, String title, String message) {
		BaseDialog<Boolean> dialog = createDialog("fugue_32_information.png", owner, title, message);
		dialog.display();
	}

	public static boolean showConfirm(Window owner, String title, String message) {
		BaseDialog<Boolean> dialog = createDialog("fugue_32_question.png", owner, title, message);
		dialog.createButton(BaseDialog.ButtonType.CANCEL);
		dialog.display();
		// Reference comparison works because onOk stores Boolean.TRUE; Cancel stores FALSE and
		// closing the window leaves null, both of which give false.
		return Boolean.TRUE == dialog.confirmed;
	}

	private static BaseDialog<Boolean> createDialog(
			final String type, Window owner, final String title,
			final String message) {
		BaseDialog<Boolean> dialog = new BaseDialog<Boolean>(owner,
				Modality.APPLICATION_MODAL, StageStyle.DECORATED, title) {

			@Override
			protected Node createContent() {
				ImageView icon = ImageResource.getCachedImageView(type);
				// The title string is shown again as a wrapped heading beside the icon, capped at
				// 300 pixels wide like the message.
				final Label label = new Label(title);
				label.setId("label-title");
				label.setWrapText(true);
				label.setMaxWidth(300);

				HBox hbox = new HBox(10);
				hbox.getChildren().addAll(icon, label);
				hbox.setAlignment(Pos.TOP_LEFT);
				hbox.setPadding(new Insets(5, 5, 0, 5));

				HBox.setHgrow(label, Priority.ALWAYS);

				// The separator gets a soft grey shadow to set the heading apart from the message.
				Separator separator = new Separator();
				final DropShadow sepEffect = new DropShadow();
				sepEffect.setBlurType(BlurType.GAUSSIAN);
				sepEffect.setColor(Color.DIMGREY);
				sepEffect.setRadius(5);
				sepEffect.setSpread(0.75);
				sepEffect.setWidth(5);
				sepEffect.setHeight(5);
				separator.setEffect(sepEffect);

				Label labelMsg = new Label(message);
				labelMsg.setWrapText(true);
				labelMsg.setMaxWidth(300);

				VBox vbox = new VBox(10);
				vbox.getChildren().addAll(hbox, separator, labelMsg);
				return vbox;
			}
		};
		if (STYLESHEET != null) {
			dialog.setStylesheet(STYLESHEET);
		}
		// Height comes first: the dialog is at least 200 high and 400 wide.
		dialog.setMinSize(200, 400);
		// Default button, so Enter closes the dialog as confirmed.
		dialog.createButton(BaseDialog.ButtonType.OK).setDefaultButton(true);
		return dialog;
	}
	
}
