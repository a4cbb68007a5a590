/*
 * Backs an FXML settings form for a speed measurement. It fills combo boxes with the choices
 * offered by the shared Preferences.SpeedTestSettings instance, sets localized labels, tooltips
 * and help texts, and preselects each control from saved preferences or from the settings
 * defaults. initialize runs first and stores the settings instance in settingsSource. It ends by
 * calling localizeTexts, which in turn ends by calling restoreSettings, so selections are applied
 * only after items, converters and cell factories are in place. The protected getters read the
 * current selections back for the caller, and the nested cell factories and converters turn stored
 * numbers and keys into display text.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.AppState;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxListCell;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * FXML Controller class
 */
public class CombinedSettingsMeasurementController {

    @FXML
    private VBox vboxMeasurementContainer;

    /**
     * TCP settings
     */
    @FXML
    private Label labelTcpSettings;
    @FXML
    private Label labelStreamsDown;
    @FXML
    private ComboBox<Integer> comboBoxStreamsDown;

    @FXML
    private Label labelStreamsUp;
    @FXML
    private ComboBox<Integer> comboBoxStreamsUp;

    @FXML
    private Label labelBuffersize;
    @FXML
    private ComboBox<String> comboBoxBuffersize;

    @FXML
    private Label labelBuffersizeUp;
    @FXML
    private ComboBox<String> comboBoxBuffersizeUp;

    /**
     * Application settings
     */
    @FXML
    private Label labelDuration;
    @FXML
    private ComboBox<Integer> comboBoxDuration;

    @FXML
    private Label labelMulti;
    @FXML
    private ComboBox<String> comboBoxMulti;

    @FXML
    private Label labelAutostartToggle;
    @FXML
    private ToggleGroup toggleGroupAutostart;
    @FXML
    private ToggleButton toggleAutostartOff;
    @FXML
    private ToggleButton toggleAutostartOn;

    @FXML
    private Label labelLocationToggle;
    @FXML
    private ToggleGroup toggleGroupLocation;
    @FXML
    private ToggleButton toggleLocationOff;
    @FXML
    private ToggleButton toggleLocationOn;

    /**
     * Hidden together with the location controls when running as an applet.
     */
    @FXML
    private Separator locationSeperator;
    /**
     * Protocol settings
     */
    @FXML
    private Label labelHttpsToggle;
    @FXML
    private ToggleGroup toggleGroupHttps;
    @FXML
    private ToggleButton toggleHttpsOff;
    @FXML
    private ToggleButton toggleHttpsOn;

    /**
     * Help Box
     */
    @FXML
    private ScrollPane helpBox;

    /**
     * Heading and body pairs that localizeTexts fills from the same resource keys as the form
     * labels and their tooltips.
     */
    @FXML
    private Label helpLableDuration;
    @FXML
    private Label helpTextDuration;

    @FXML
    private Label helpLableMulti;
    @FXML
    private Label helpTextMulti;

    @FXML
    private Label helpLableDownStream;
    @FXML
    private Label helpTextDownStream;

    @FXML
    private Label helpLableUpStream;
    @FXML
    private Label helpTextUpStream;

    @FXML
    private Label helpLableRwinDown;
    @FXML
    private Label helpTextRwinDown;

    @FXML
    private Label helpLableRwinUp;
    @FXML
    private Label helpTextRwinUp;

    @FXML
    private Label helpLableAutostart;
    @FXML
    private Label helpTextAutostart;

    @FXML
    private Label helpLableLocation;
    @FXML
    private Label helpTextLocation;

    @FXML
    private Label helpLableProtocol;
    @FXML
    private Label helpTextProtocol;

    /**
     * Settings instance fetched in initialize. The getters, restoreSettings and the multi-stream
     * formatting all look up choices through it, and the multi formatters show the raw key while
     * it is still null.
     */
    private Preferences.SpeedTestSettings settingsSource = null;

    /**
     * Runs after FXML injection. It hides the help pane, then fills or empties the six combo boxes
     * depending on whether the settings have properties loaded. It fixes their widths, hides the
     * location controls in the applet environment and finally localizes texts, which also restores
     * the saved selections.
     */
    @FXML
    public void initialize() {
        // Both visibility and managed are cleared so the hidden pane also takes no layout space;
        // showHelpText flips the two flags together.
        helpBox.setVisible(false);
        helpBox.setManaged(false);

        settingsSource = Preferences.SpeedTestSettings.getInstance();
        // With properties loaded, each combo receives its list from the settings and is enabled.
        if (settingsSource.getProperties() != null) {
            comboBoxStreamsDown.show();
            comboBoxStreamsDown.setItems(FXCollections.observableArrayList(settingsSource.getDownStreams()));
            comboBoxStreamsDown.hide();
            comboBoxStreamsDown.setDisable(false);

            comboBoxStreamsUp.show();
            comboBoxStreamsUp.setItems(FXCollections.observableArrayList(settingsSource.getUpStreams()));
            comboBoxStreamsUp.hide();
            comboBoxStreamsUp.setDisable(false);

            comboBoxBuffersize.show();
            comboBoxBuffersize
                    .setItems(FXCollections.observableArrayList(settingsSource.getBufferSizeStrings()));
            comboBoxBuffersize.hide();
            comboBoxBuffersize.setDisable(false);

            comboBoxBuffersizeUp.show();
            comboBoxBuffersizeUp
                    .setItems(FXCollections.observableArrayList(settingsSource.getBufferSizeStrings()));
            comboBoxBuffersizeUp.hide();
            // Receives the same strings as the download buffer-size combo but stays disabled; none
            // of the getters below reads this combo.
            comboBoxBuffersizeUp.setDisable(true);

            comboBoxDuration.show();
            comboBoxDuration.setItems(FXCollections.observableArrayList(settingsSource.getDurations()));
            comboBoxDuration.hide();
            comboBoxDuration.setDisable(false);

            comboBoxMulti.show();
            // Only the map keys are offered. MultiCellFactory and MultiStringConverter look each
            // key up again to build the text the user sees.
            comboBoxMulti.setItems(FXCollections.observableArrayList(settingsSource.getMultiStreams().keySet()));
            comboBoxMulti.hide();
            comboBoxMulti.setDisable(false);
        } else {
            comboBoxStreamsDown.show();
            comboBoxStreamsDown.setItems(null);
            comboBoxStreamsDown.hide();
            comboBoxStreamsDown.setDisable(true);

            comboBoxStreamsUp.show();
            comboBoxStreamsUp.setItems(null);
            comboBoxStreamsUp.hide();
            comboBoxStreamsUp.setDisable(true);

            comboBoxBuffersize.show();
            comboBoxBuffersize.setItems(null);
            comboBoxBuffersize.hide();
            comboBoxBuffersize.setDisable(true);

            comboBoxBuffersizeUp.show();
            comboBoxBuffersizeUp.setItems(null);
            comboBoxBuffersizeUp.hide();
            comboBoxBuffersizeUp.setDisable(true);

            comboBoxDuration.show();
            comboBoxDuration.setItems(null);
            comboBoxDuration.hide();
            comboBoxDuration.setDisable(true);

            comboBoxMulti.show();
            comboBoxMulti.setItems(null);
            comboBoxMulti.hide();
            comboBoxMulti.setDisable(true);
        }

        // The preferred width is set equal to the 100-pixel minimum, so all six combos share one
        // width instead of sizing to their content.
        comboBoxStreamsDown.setMinWidth(100);
        comboBoxStreamsDown.setPrefWidth(comboBoxStreamsDown.getMinWidth());

        comboBoxStreamsUp.setMinWidth(100);
        comboBoxStreamsUp.setPrefWidth(comboBoxStreamsUp.getMinWidth());

        comboBoxBuffersize.setMinWidth(100);
        comboBoxBuffersize.setPrefWidth(comboBoxBuffersize.getMinWidth());

        comboBoxBuffersizeUp.setMinWidth(100);
        comboBoxBuffersizeUp.setPrefWidth(comboBoxBuffersizeUp.getMinWidth());

        comboBoxDuration.setMinWidth(100);
        comboBoxDuration.setPrefWidth(comboBoxDuration.getMinWidth());

        comboBoxMulti.setMinWidth(100);
        comboBoxMulti.setPrefWidth(comboBoxMulti.getMinWidth());

        // In the applet environment the location choice is not offered. Its label, both toggles,
        // the separator and the matching help entries are hidden, and all but the separator are
        // also disabled. restoreSettings still selects a toggle in the hidden group.
        if (AppState.getEnvironment() == AppState.Environment.APPLET) {
            labelLocationToggle.setVisible(false);
            labelLocationToggle.setDisable(true);
            toggleLocationOff.setVisible(false);
            toggleLocationOff.setDisable(true);
            toggleLocationOn.setVisible(false);
            toggleLocationOn.setDisable(true);
            locationSeperator.setVisible(false);

            helpLableLocation.setVisible(false);
            helpLableLocation.setDisable(true);
            helpTextLocation.setVisible(false);
            helpTextLocation.setDisable(true);
        }

        localizeTexts();
    }

    /**
     * Flips the help pane between shown and hidden, changing visibility and layout participation
     * together. The scroll bar policies are reapplied on each call: no horizontal bar, and a
     * vertical bar at all times.
     */
    public void showHelpText() {
        if (!helpBox.isVisible()) {
            helpBox.setVisible(true);
            helpBox.setManaged(true);
        } else {
            helpBox.setVisible(false);
            helpBox.setManaged(false);
        }
        helpBox.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        helpBox.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
    }

    /**
     * Returns the boxed selection, or null when nothing is selected.
     */
    protected Integer getStreamsDown() {
        return comboBoxStreamsDown.getSelectionModel().getSelectedItem();
    }

    protected Integer getStreamsUp() {
        return comboBoxStreamsUp.getSelectionModel().getSelectedItem();
    }

    /**
     * The combo shows buffer-size strings, but the value returned is the integer at the same index
     * in getBufferSizes, so both settings lists must keep the same order. For example, selecting
     * the third string returns getBufferSizes().get(2).
     */
    protected Integer getBuffersize() {
        return settingsSource.getBufferSizes().get(comboBoxBuffersize.getSelectionModel().getSelectedIndex());
    }

    protected Integer getDuration() {
        return comboBoxDuration.getSelectionModel().getSelectedItem();
    }

    protected String getMulti() {
        return comboBoxMulti.getSelectionModel().getSelectedItem();
    }
    
    /**
     * @return 0 = off, 1 = on, null if nothing is selected
     */
    protected Long getAutostart() {
        // Compares the selected toggle by identity with each button. Because the listener added in
        // localizeTexts puts back a deselected toggle, null is returned only while no toggle has
        // been chosen, as when restoreSettings found neither a saved value nor a default.
        Long autostart = null;
        if (toggleGroupAutostart.getSelectedToggle() == toggleAutostartOff) {
            autostart = 0L;
        } else {
            if (toggleGroupAutostart.getSelectedToggle() == toggleAutostartOn) {
                autostart = 1L;
            }
        }
        return autostart;
    }
    
    /**
     * @return 0 = off, 1 = on, null if nothing is selected
     */
    protected Long getLocation() {
        Long location = null;
        if (toggleGroupLocation.getSelectedToggle() == toggleLocationOff) {
            location = 0L;
        } else {
            if (toggleGroupLocation.getSelectedToggle() == toggleLocationOn) {
                location = 1L;
            }
        }
        return location;
    }

    /**
     * True only when the on button is selected; an empty group counts as off.
     */
    protected boolean isHttpsOn() {
        return toggleGroupHttps.getSelectedToggle() == toggleHttpsOn;
    }

    /**
     * Boolean form of the group that getLocation encodes as 0, 1 or null. An empty group gives
     * false here.
     */
    protected boolean isLocationOn() {
        return toggleGroupLocation.getSelectedToggle() == toggleLocationOn;
    }

    /**
     * Reset some settings
     */
    protected void localizeTexts() {
        // The settings are reset first. If properties are still available afterward, only the
        // download buffer-size combo is refilled from the fresh strings, and the other combos keep
        // the items set in initialize.
        settingsSource.reset();
        if (settingsSource.getProperties() != null) {
            if (comboBoxBuffersize.getItems() != null) {
                comboBoxBuffersize.getItems().clear();
            }
            comboBoxBuffersize.setItems(FXCollections.observableArrayList(settingsSource.getBufferSizeStrings()));
        }

        // Each label gets its text and a tooltip, and its combo gets a tooltip with the same text.
        // Every tooltip is capped at 300 pixels wide. New Tooltip objects are created on each
        // call, replacing the previous ones.
        labelTcpSettings.setText(StringResource.getString("dialog.settings.label.tcp"));

        labelStreamsDown.setText(StringResource.getString("dialog.settings.label.streams.down"));
        labelStreamsDown.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.streams.down.tooltip")));
        labelStreamsDown.getTooltip().setMaxWidth(300);
        comboBoxStreamsDown.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.streams.down.tooltip")));
        comboBoxStreamsDown.getTooltip().setMaxWidth(300);

        labelStreamsUp.setText(StringResource.getString("dialog.settings.label.streams.up"));
        labelStreamsUp.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.streams.up.tooltip")));
        labelStreamsUp.getTooltip().setMaxWidth(300);
        comboBoxStreamsUp.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.streams.up.tooltip")));
        comboBoxStreamsUp.getTooltip().setMaxWidth(300);

        labelBuffersize.setText(StringResource.getString("dialog.settings.label.buffersize"));
        labelBuffersize.setTooltip(new Tooltip(StringResource
                .getString("dialog.settings.label.buffersize.down.tooltip")));
        labelBuffersize.getTooltip().setMaxWidth(300);
        comboBoxBuffersize.setTooltip(new Tooltip(StringResource
                .getString("dialog.settings.label.buffersize.down.tooltip")));
        comboBoxBuffersize.getTooltip().setMaxWidth(300);

        labelBuffersizeUp.setText(StringResource.getString("dialog.settings.label.buffersize.up"));
        labelBuffersizeUp.setTooltip(new Tooltip(StringResource
                .getString("dialog.settings.label.buffersize.up.tooltip")));
        labelBuffersizeUp.getTooltip().setMaxWidth(300);
        comboBoxBuffersizeUp.setTooltip(new Tooltip(StringResource
                .getString("dialog.settings.label.buffersize.up.tooltip")));
        comboBoxBuffersizeUp.getTooltip().setMaxWidth(300);

        labelDuration.setText(StringResource.getString("dialog.settings.label.duration"));
        labelDuration.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.duration.tooltip")));
        labelDuration.getTooltip().setMaxWidth(300);
        comboBoxDuration.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.duration.tooltip")));
        comboBoxDuration.getTooltip().setMaxWidth(300);

        labelMulti.setText(StringResource.getString("dialog.settings.label.multi"));
        labelMulti.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.multi.tooltip")));
        labelMulti.getTooltip().setMaxWidth(300);
        comboBoxMulti.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.multi.tooltip")));
        comboBoxMulti.getTooltip().setMaxWidth(300);

        // Toggle rows get a tooltip on the label only; the off and on buttons receive just their
        // captions.
        labelAutostartToggle.setText(StringResource.getString("dialog.settings.label.autostart"));
        labelAutostartToggle.setTooltip(new Tooltip(StringResource
                .getString("dialog.settings.label.autostart.tooltip")));
        labelAutostartToggle.getTooltip().setMaxWidth(300);
        toggleAutostartOff.setText(StringResource.getString("dialog.settings.label.autostart.off"));
        toggleAutostartOn.setText(StringResource.getString("dialog.settings.label.autostart.on"));

        labelLocationToggle.setText(StringResource.getString("dialog.settings.label.location"));
        labelLocationToggle
                .setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.location.tooltip")));
        labelLocationToggle.getTooltip().setMaxWidth(300);
        toggleLocationOff.setText(StringResource.getString("dialog.settings.label.location.off"));
        toggleLocationOn.setText(StringResource.getString("dialog.settings.label.location.on"));

        labelHttpsToggle.setText(StringResource.getString("dialog.settings.label.https"));
        labelHttpsToggle.setTooltip(new Tooltip(StringResource.getString("dialog.settings.label.https.tooltip")));
        labelHttpsToggle.getTooltip().setMaxWidth(300);
        toggleHttpsOff.setText(StringResource.getString("dialog.settings.label.https.off"));
        toggleHttpsOn.setText(StringResource.getString("dialog.settings.label.https.on"));

        // The help pane repeats each setting as a heading plus its tooltip text, using the same
        // resource keys as the form above, so one translation serves both places.
        helpLableDuration.setText(StringResource.getString("dialog.settings.label.duration"));
        helpTextDuration.setText(StringResource.getString("dialog.settings.label.duration.tooltip"));

        helpLableMulti.setText(StringResource.getString("dialog.settings.label.multi"));
        helpTextMulti.setText(StringResource.getString("dialog.settings.label.multi.tooltip"));

        helpLableDownStream.setText(StringResource.getString("dialog.settings.label.streams.down"));
        helpTextDownStream.setText(StringResource.getString("dialog.settings.label.streams.down.tooltip"));

        helpLableUpStream.setText(StringResource.getString("dialog.settings.label.streams.up"));
        helpTextUpStream.setText(StringResource.getString("dialog.settings.label.streams.up.tooltip"));

        helpLableRwinDown.setText(StringResource.getString("dialog.settings.label.buffersize"));
        helpTextRwinDown.setText(StringResource.getString("dialog.settings.label.buffersize.down.tooltip"));

        helpLableRwinUp.setText(StringResource.getString("dialog.settings.label.buffersize.up"));
        helpTextRwinUp.setText(StringResource.getString("dialog.settings.label.buffersize.up.tooltip"));

        helpLableAutostart.setText(StringResource.getString("dialog.settings.label.autostart"));
        helpTextAutostart.setText(StringResource.getString("dialog.settings.label.autostart.tooltip"));

        helpLableLocation.setText(StringResource.getString("dialog.settings.label.location"));
        helpTextLocation.setText(StringResource.getString("dialog.settings.label.location.tooltip"));

        helpLableProtocol.setText(StringResource.getString("dialog.settings.label.https"));
        helpTextProtocol.setText(StringResource.getString("dialog.settings.label.https.tooltip"));

        // Cell factories and converters are installed before the selection is cleared. That way
        // the values picked by restoreSettings below render through them, and the integer combos
        // show the plain number.
        comboBoxStreamsDown.setCellFactory(new IntegerCellFactory());
        comboBoxStreamsDown.setConverter(new IntegerStringConverter());
        comboBoxStreamsDown.getSelectionModel().clearSelection();

        comboBoxStreamsUp.setCellFactory(new IntegerCellFactory());
        comboBoxStreamsUp.setConverter(new IntegerStringConverter());
        comboBoxStreamsUp.getSelectionModel().clearSelection();

        comboBoxBuffersize.setCellFactory(new StringCellFactory());
        comboBoxBuffersize.setConverter(new StringStringConverter());
        comboBoxBuffersize.getSelectionModel().clearSelection();

        comboBoxBuffersizeUp.setCellFactory(new StringCellFactory());
        comboBoxBuffersizeUp.setConverter(new StringStringConverter());
        comboBoxBuffersizeUp.getSelectionModel().clearSelection();
        // The upload buffer size is always disabled
        comboBoxBuffersizeUp.disableProperty().setValue(true);    

        // Durations have their own factory and converter, so the list entries and the closed
        // button both show the formatted text rather than the bare number.
        comboBoxDuration.setCellFactory(new DurationCellFactory());
        comboBoxDuration.setConverter(new DurationStringConverter());
        comboBoxDuration.getSelectionModel().clearSelection();

        comboBoxMulti.setCellFactory(new MultiCellFactory());
        comboBoxMulti.setConverter(new MultiStringConverter());
        comboBoxMulti.getSelectionModel().clearSelection();

        // Prevent buttons from being unselected
        toggleGroupAutostart.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue == null) {
                    toggleGroupAutostart.selectToggle(oldValue);
                }
            }
        });

        toggleGroupLocation.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue == null) {
                    toggleGroupLocation.selectToggle(oldValue);
                }
            }
        });

        toggleGroupHttps.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue == null) {
                    toggleGroupHttps.selectToggle(oldValue);
                }
            }
        });

        // Selections were cleared just above, so restoreSettings is what leaves each control
        // holding a value.
        restoreSettings();
    }

    /**
     * Reflect saved settings
     */
    protected void restoreSettings() {
        // Each combo tries the saved preference first and the settings default second. A saved
        // number that is missing from the current list of choices is discarded. For example, a
        // saved 8 with down streams [1, 2, 4] becomes null and the default is selected instead; if
        // there is no list, the saved value is used unchecked. Preferences come back as Long and
        // are converted to Integer because select matches items with equals, and a Long never
        // equals an Integer.
        Long def = (Long) Preferences.getPreference("settings.down");
        Integer intDef = settingsSource.getDefaultDownStreams();
        List<Integer> list = settingsSource.getDownStreams();
        if (list != null && def != null && !list.contains(new Integer(def.intValue()))) {
            def = null;
        }
        if (def != null || intDef != null) {
            comboBoxStreamsDown.getSelectionModel().select(def != null ? new Integer(def.intValue()) : intDef);
        }

        def = (Long) Preferences.getPreference("settings.up");
        intDef = settingsSource.getDefaultUpStreams();
        list = settingsSource.getUpStreams();
        if (list != null && def != null && !list.contains(new Integer(def.intValue()))) {
            def = null;
        }
        if (def != null || intDef != null) {
            comboBoxStreamsUp.getSelectionModel().select(def != null ? new Integer(def.intValue()) : intDef);
        }

        // Buffer sizes are selected by index, not by value. The saved size is located with indexOf
        // in getBufferSizes, while the settings default is passed straight to select as an index.
        // For example, a saved size found at position 3 selects the fourth string. The upload
        // combo is set only to the default index, never to the saved value.
        def = (Long) Preferences.getPreference("settings.buffersize");
        intDef = settingsSource.getDefaultBufferSize();
        list = settingsSource.getBufferSizes();
        if (list != null && def != null && !list.contains(new Integer(def.intValue()))) {
            def = null;
        }
        if (def != null || intDef != null) {
            comboBoxBuffersize.getSelectionModel().select(def != null ? settingsSource.getBufferSizes().indexOf(
                    Integer.valueOf(def.intValue())) : intDef.intValue());
            comboBoxBuffersizeUp.getSelectionModel().select(intDef.intValue());
        }

        def = (Long) Preferences.getPreference("settings.duration");
        intDef = settingsSource.getDefaultDuration();
        list = settingsSource.getDurations();
        if (list != null && def != null && !list.contains(new Integer(def.intValue()))) {
            def = null;
        }
        if (def != null || intDef != null) {
            comboBoxDuration.getSelectionModel().select(def != null ? new Integer(def.intValue()) : intDef);
        }

        // Multi-stream choices are keys of the settings map, so the saved string is checked with
        // containsKey and selected as the key itself.
        String defS = (String) Preferences.getPreference("settings.multi.value");
        String intDefS = settingsSource.getDefaultMultiString();
        Map<String, Integer[]> mapS = settingsSource.getMultiStreams();
        if (mapS != null && defS != null && !mapS.containsKey(defS)) {
            defS = null;
        }
        if (defS != null || intDefS != null) {
            comboBoxMulti.getSelectionModel().select(defS != null ? defS : intDefS);
        }

        // There is no list to check autostart against. The saved or default value selects off when
        // it is 0 and on for any other number; with neither present, the group is left without a
        // selection.
        Long autostartDef = (Long) Preferences.getPreference("settings.autostart");
        Long intAutostartDef = settingsSource.getAutostartDefault();
        if (autostartDef != null || intAutostartDef != null) {
            Long value = (autostartDef != null ? autostartDef : intAutostartDef);
            toggleGroupAutostart.selectToggle(value.longValue() == 0L ? toggleAutostartOff
                    : toggleAutostartOn);
        }

        // Location defaults to on: a missing preference or true selects on, and only an explicit
        // false selects off.
        Boolean locationEnabled = (Boolean) Preferences.getPreference("settings.location");
        toggleGroupLocation.selectToggle((locationEnabled == null || locationEnabled.booleanValue() == true) ? toggleLocationOn
                : toggleLocationOff);

        // HTTPS defaults to off: only an explicit true selects on, and a missing preference leaves
        // it off.
        Boolean httpsEnabled = (Boolean) Preferences.getPreference("settings.https");
        toggleGroupHttps.selectToggle((httpsEnabled == null || httpsEnabled.booleanValue() == false) ? toggleHttpsOff
                : toggleHttpsOn);
    }

    /**
     * Builds list cells for the integer combos. Each cell asks for 185 pixels, shows the number as
     * text and trims overflow with an ellipsis. Empty rows have their text cleared, so a reused
     * cell shows no stale value.
     */
    private final class IntegerCellFactory implements Callback<ListView<Integer>, ListCell<Integer>> {

        @Override
        public ListCell<Integer> call(ListView<Integer> param) {
            ComboBoxListCell<Integer> cell = new ComboBoxListCell<Integer>() {

                {
                    super.setPrefWidth(185);
                }

                @Override
                public void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty) {
                        setText(null);
                    } else {
                        setTextOverrun(OverrunStyle.ELLIPSIS);
                        setText(item.toString());
                    }
                }
            };
            return cell;
        }

    }

    /**
     * Maps integer items to their decimal text and back with parseInt; text that is not a number
     * makes fromString throw NumberFormatException.
     */
    private final class IntegerStringConverter extends StringConverter<Integer> {

        @Override
        public Integer fromString(String string) {
            return Integer.parseInt(string);
        }

        @Override
        public String toString(Integer item) {
            return item.toString();
        }

    }

    /**
     * Identity converter for string items: the displayed text is the item itself, in both
     * directions.
     */
    private final class StringStringConverter extends StringConverter<String> {

        @Override
        public String fromString(String string) {
            return string;
        }

        @Override
        public String toString(String item) {
            return item.toString();
        }

    }

    /**
     * String counterpart of IntegerCellFactory: 185-pixel cells, ellipsis on overflow, and empty
     * rows cleared.
     */
    private final class StringCellFactory implements Callback<ListView<String>, ListCell<String>> {

        @Override
        public ListCell<String> call(ListView<String> param) {
            ComboBoxListCell<String> cell = new ComboBoxListCell<String>() {

                {
                    super.setPrefWidth(185);
                }

                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty) {
                        setText(null);
                    } else {
                        setTextOverrun(OverrunStyle.ELLIPSIS);
                        setText(item.toString());
                    }
                }
            };
            return cell;
        }

    }

    /**
     * Duration cells format through the dialog.settings.cell.format resource with three arguments:
     * twice the value, then the value itself twice. For example, an item of 5 passes 10, 5 and 5.
     */
    private final class DurationCellFactory implements Callback<ListView<Integer>, ListCell<Integer>> {

        @Override
        public ListCell<Integer> call(ListView<Integer> param) {
            ComboBoxListCell<Integer> cell = new ComboBoxListCell<Integer>() {

                {
                    super.setPrefWidth(185);
                }

                @Override
                public void updateItem(Integer item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty) {
                        setText(null);
                    } else {
                        setTextOverrun(OverrunStyle.ELLIPSIS);
                        setText(StringResource.getString("dialog.settings.cell.format", item.intValue() * 2, item,
                                item));
                    }
                }
            };
            return cell;
        }

    }

    /**
     * Pairs with DurationCellFactory so the closed combo shows the same text as the open list.
     */
    private final class DurationStringConverter extends StringConverter<Integer> {

        /**
         * Expects text whose leading part is a number followed by one trailing character. "20x"
         * gives 20 / 2 = 10, and odd numbers round down, so "21x" also gives 10.
         */
        @Override
        public Integer fromString(String string) {
            // Drop the last character and halve the number
            return (Integer.parseInt(string.substring(0, string.length() - 1)) / 2);
        }

        /**
         * Uses the same resource and arguments as the cell text, so a selected value reads exactly
         * like its list entry.
         */
        @Override
        public String toString(Integer item) {
            return StringResource.getString("dialog.settings.cell.format", item.intValue() * 2, item,
                    item);
        }

    }

    /**
     * Multi cells start at 275 pixels and widen to 400 once they hold an item. Rather than showing
     * the key, they describe it through its Integer[] pair from getMultiStreams.
     */
    private final class MultiCellFactory implements Callback<ListView<String>, ListCell<String>> {

        @Override
        public ListCell<String> call(ListView<String> param) {
            ComboBoxListCell<String> cell = new ComboBoxListCell<String>() {

                {
                    super.setPrefWidth(275);
                }

                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty) {
                        setText(null);
                    } else {
                        setPrefWidth(400);
                        setTextOverrun(OverrunStyle.ELLIPSIS);
                        if (settingsSource != null) {
                            Integer[] value = (Integer[]) settingsSource.getMultiStreams().get(item);
                            // A pair of exactly two numbers is formatted; any other shape, or a
                            // key missing from the map, shows the raw key. value[1] is shown with
                            // the minute unit below 60, and from 60 up it is divided by 60 and
                            // shown with the hour unit. Iterations is value[1] divided by
                            // value[0]. For example, {15, 120} gives 2 with the hour unit and 8
                            // iterations, while {10, 45} gives 45 with the minute unit and 4
                            // iterations.
                            if (value != null && value.length == 2) {
                                int duration = value[1].intValue() >= 60 ? value[1].intValue() / 60
                                        : value[1].intValue();
                                String unit = value[1].intValue() >= 60 ? StringResource
                                        .getString("dialog.settings.multi.format.hour") : StringResource
                                        .getString("dialog.settings.multi.format.minute");
                                int iterations = value[1].intValue() / value[0].intValue();
                                setText(StringResource.getString("dialog.settings.multi.format",
                                        iterations, value[0],
                                        duration, unit));
                            } else
                                setText(item);
                        } else
                            setText(item);
                    }
                }
            };
            return cell;
        }
    }

    /**
     * Formats the selected key exactly as MultiCellFactory does and falls back to the raw key.
     * fromString returns null, so no text is ever parsed back into a key.
     */
    private final class MultiStringConverter extends StringConverter<String> {

        @Override
        public String fromString(String string) {
            return null;
        }

        @Override
        public String toString(String item) {
            if (settingsSource != null) {
                Integer[] value = (Integer[]) settingsSource.getMultiStreams().get(item);
                if (value != null && value.length == 2) {
                    // Integer division drops remainders: a value[1] of 90 shows as 1 with the hour
                    // unit.
                    int duration = value[1].intValue() >= 60 ? value[1].intValue() / 60 : value[1].intValue();
                    String unit = value[1].intValue() >= 60 ? StringResource
                            .getString("dialog.settings.multi.format.hour") : StringResource
                            .getString("dialog.settings.multi.format.minute");
                    // Integer division, as in the cell: 120 over 15 gives 8, and 45 over 10 gives
                    // 4.
                    int iterations = value[1].intValue() / value[0].intValue();
                    return StringResource.getString("dialog.settings.multi.format",
                            iterations, value[0],
                            duration, unit);
                } else
                    return item;
            } else
                return item;
        }

    }

}
