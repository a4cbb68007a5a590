/*
 * Base for modal or modeless dialog windows that return a typed result. Subclasses supply the
 * centre content through createContent and register buttons with createButton or addButton before
 * calling display. display then builds a fresh scene with the content above a right-aligned button
 * bar and shows it, blocking when asked to. Standard buttons route to onOk, onCancel, onNext,
 * onBack and onHelp, and onOk and onCancel record the outcome in confirmed and close the window.
 * adapt exposes the shared button list.
 */
package unnamed;

import ch.dorlavo.performanceapplet.fx.res.ImageResource;
import ch.dorlavo.performanceapplet.fx.res.StringResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public abstract class BaseDialog<T> extends Stage implements Adaptable {
	
	/**
	 * Each constant pairs a localised label with an icon, both looked up once when the enum class
	 * loads.
	 */
	public enum ButtonType {
		
		OK(StringResource.getString("dialog.button.ok"), ImageResource.getCachedImage("fugue_tick.png")),
		YES(StringResource.getString("dialog.button.yes"), ImageResource.getCachedImage("fugue_tick.png")),
		ACCEPT(StringResource.getString("dialog.button.accept"), ImageResource.getCachedImage("fugue_tick.png")),
		
		CANCEL(StringResource.getString("dialog.button.cancel"), ImageResource.getCachedImage("fugue_cross.png")),
		NO(StringResource.getString("dialog.button.no"), ImageResource.getCachedImage("fugue_cross.png")),
		DECLINE(StringResource.getString("dialog.button.decline"), ImageResource.getCachedImage("fugue_cross.png")),
		
		NEXT(StringResource.getString("dialog.button.next"), ImageResource.getCachedImage("fugue_arrow.png")),
		BACK(StringResource.getString("dialog.button.back"), ImageResource.getCachedImage("fugue_arrow-180.png")),
		
		HELP(StringResource.getString("dialog.button.help"), ImageResource.getCachedImage("fugue_question.png"));
		
		private final String title;
		private final Image icon;
		
		private ButtonType(String title, Image icon) {
			this.title = title;
			this.icon = icon;
		}

		public String getTitle() { return title; }
		public Image getIcon() { return icon; }

	}

	/**
	 * These stay null until setMinSize is called, and while null, buildScene leaves the pane's
	 * minimum size alone.
	 */
	private Double minHeight;
	private Double minWidth;
	
	/**
	 * Subclasses set result and confirmed; confirmed stays null if the window is closed without OK
	 * or Cancel.
	 */
	protected T result;
	protected Boolean confirmed;
	
	protected BorderPane borderPane;
	private Node content;
	private HBox buttonBar;

	/**
	 * The title is only applied when non-empty, so a null or empty title leaves the stage
	 * untitled.
	 */
	public BaseDialog(Window owner, Modality modality, StageStyle style, String title) {
		super(style);
		initOwner(owner);
		initModality(modality);
		setOpacity(1);
		if (title != null && !title.isEmpty()) {
			setTitle(title);
		}
	}
	
	public BaseDialog(Window owner, Modality modality, StageStyle style) {
		this(owner, modality, style, null);
	}
	
	public BaseDialog(Window owner, Modality modality, String title) {
		this(owner, modality, StageStyle.DECORATED, title);
	}

	/**
	 * Skips owner and modality setup, leaving the stage's defaults.
	 */
	public BaseDialog() {
	}
	
	public void setMinSize(double minHeight, double minWidth) {
        this.minHeight = Double.valueOf(minHeight);
        this.minWidth = Double.valueOf(minWidth);	    
	}

	/**
	 * With wait false the window opens and result is returned at once, before the user has acted.
	 */
	public T display(boolean wait) {
		buildScene();
		if (wait) {
			super.showAndWait(); // blockiert bis dialog wieder geschlossen
									// wurde
		} else {
			super.show();
		}
		return result;
	}

	public T display() {
		return display(true);
	}

	/**
	 * Buttons are kept in creation order in buttons, which decides their order in the bar; the
	 * maps only serve lookups by type or name.
	 */
	private Map<ButtonType, Button> buttonsByType = new HashMap<>();
	private Map<String, Button> buttonsByName = new HashMap<>();
	private List<Button> buttons = new ArrayList<>();
	private List<String> styleClasses = new ArrayList<String>();

	protected List<String> getStyleClasses() {
		return styleClasses;
	}

	private String stylesheet = null;
	/**
	 * Guards the showing listener, since buildScene runs on every display call and would otherwise
	 * stack duplicate listeners.
	 */
	private boolean layoutListenerAdded = false;

	private void buildScene() {
		// rough setup
		borderPane = new BorderPane();
		borderPane.setUserData(this);
		borderPane.setId("dialog");
		
		buttonBar = new HBox(5);
		buttonBar.setUserData(this);
		buttonBar.setAlignment(Pos.BOTTOM_RIGHT);
		buttonBar.setPadding(new Insets(10, 5, 5, 5));
		// Only buttons created before display appear, because the bar is filled from the list at
		// this point.
		for (Button button : buttons) {
			buttonBar.getChildren().add(button);
		}
		
		content = createContent();
		if (content != null) {
			content.setUserData(this);
			borderPane.setCenter(content);
		}
		borderPane.setBottom(buttonBar);
		
		if (minHeight != null) {
		    borderPane.setMinHeight(minHeight.doubleValue());
		}
		if (minWidth != null) {
            borderPane.setMinWidth(minWidth.doubleValue());
        }

        if (content != null) {
            BorderPane.setAlignment(content, Pos.CENTER);
        }
		BorderPane.setAlignment(buttonBar, Pos.BOTTOM_RIGHT);

		// equalize button widths once the dialog is shown
		if (!layoutListenerAdded) {
			layoutListenerAdded = true;
			// Runs layout each time the window becomes shown, so the buttons' preferred widths are
			// measured with the scene in place.
			showingProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(
						ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
					if (newValue) {
						layout();
					}
				}
			});
		}

		Scene scene = new Scene(borderPane);
		if (!styleClasses.isEmpty()) {
			scene.getRoot().getStyleClass().addAll(styleClasses);
		}
		if (stylesheet != null) {
			scene.getStylesheets().add(stylesheet);
		}

		setScene(scene);
	}

	/**
	 * Sets every button to the widest preferred width; for example, buttons measuring 60 and 85
	 * pixels both become 85 wide.
	 */
	void layout() {
		// make all buttons have equal width
		double maxWidth = 0;
		for (Button button : buttons) {
			maxWidth = Math.max(maxWidth, button.prefWidth(-1.0));
		}
		
		for (Button button : buttons) {
			button.setPrefWidth(maxWidth);
		}
	}

	public void setStylesheet(String stylesheetLocation) {
		this.stylesheet = stylesheetLocation;
	}

	protected abstract Node createContent();

	public T getResult() {
		return this.result;
	}

	public Boolean getConfirmed() {
		return this.confirmed;
	}

	/**
	 * YES, NO, ACCEPT and DECLINE buttons get no action handler here; pressing them does nothing
	 * unless the caller sets one.
	 */
	public Button createButton(ButtonType buttonId) {
		Button button = new Button();
		button.setText(buttonId.title);
		if (buttonId.icon != null) {
			button.setGraphic(new ImageView(buttonId.icon));
		}
		
		switch (buttonId) {
		case OK: 
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					onOk(event);
				}
			});
			break;
		case CANCEL: 
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					onCancel(event);
				}
			});
			break;
		case NEXT: 
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					onNext(event);
				}
			});
			break;
		case BACK: 
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					onBack(event);
				}
			});
			break;
		case HELP: 
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					onHelp(event);
				}
			});
			break;
		default: break;
		}

		buttons.add(button);
		buttonsByType.put(buttonId, button);
		return button;
	}

	public Button addButton(String id, Button button) {
		buttons.add(button);
		buttonsByName.put(id, button);
		return button;
	}
	
	/**
	 * Marks the dialog confirmed and closes it, which releases a blocking display call.
	 */
	protected void onOk(ActionEvent event) {
		this.confirmed = Boolean.TRUE;
		close();
	}
	
	protected void onCancel(ActionEvent event) {
		this.confirmed = Boolean.FALSE;
		close();
	}
	
	protected void onNext(ActionEvent event) {
		// subclass override
	}
	
	protected void onBack(ActionEvent event) {
		// subclass override
	}
	
	protected void onHelp(ActionEvent event) {
		// subclass override
	}

	public Button getButton(ButtonType buttonID) {
		return buttonsByType.get(buttonID);
	}

	public Button getButton(String id) {
		return buttonsByName.get(id);
	}

	/**
	 * Returns the live button list when the requested class is List or one of its supertypes, and
	 * null otherwise.
	 */
	@Override
	public <T> T adapt(Class<T> adapter) {
		if (adapter.isAssignableFrom(List.class)) {
			return (T) buttons;
		}
		return null;
	}

}
