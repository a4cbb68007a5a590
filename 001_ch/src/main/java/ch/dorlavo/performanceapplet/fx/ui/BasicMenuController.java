/*
 * Drives the basic side menu: it puts localized texts and tooltips on its section labels and
 * hyperlinks, and turns each hyperlink click into an event on the shared TypedEventDispatcher.
 * initialize registers three inner listeners. One enables or disables the settings link on event
 * "1357", one redoes all texts on a language change, and one stores the NetworkInformationTask
 * carried by event "2140". The network-info and WLAN-info links pass that stored task to their
 * dialogs, so those dialogs get null until "2140" has arrived. The other links either fire a
 * dialog trigger taken from another controller or fire a document-open event with a URI from
 * Preferences.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher.Event;
import ch.dorlavo.performanceapplet.fx.event.TypedEventDispatcher.EventListener;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.Preferences;
import ch.dorlavo.speedtest.library.measurement.utils.os.NetworkInformationTask;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class BasicMenuController {
	
	@FXML
	private Label labelControl;
	@FXML
	private Label labelDetails;
	@FXML
	private Label labelInfos;
	@FXML
	private Label labelFeedback;
	@FXML
	private Label labelAbout;
	@FXML
	private Hyperlink hyperlinkCombinedSettings;

	@FXML
	private Hyperlink hyperlinkLocalResults;
	@FXML
	private Hyperlink hyperlinkResults;
	@FXML
	private Hyperlink hyperlinkNetInfo;
	@FXML
	private Hyperlink hyperlinkWlanInfo;
	
	@FXML
	private Hyperlink hyperlinkStats;
	@FXML
	private Hyperlink hyperlinkSpeedTest;
	@FXML
	private Hyperlink hyperlinkQA;
	
	@FXML
	private Hyperlink hyperlinkAbout;
	@FXML
	private Hyperlink hyperlinkAboutSpeedtest;
	@FXML
	private Hyperlink hyperlinkLicense;
	
	@FXML
	private Hyperlink hyperlinkTroubleDorlavo;
	@FXML
	private Hyperlink hyperlinkTroubleIsp;

	/**
	 * Held so that initialize registers each listener at most once; no method in this class
	 * removes them.
	 */
	private EventListener<?> booleanListener = null;
	private EventListener<?> preferenceListener = null;
	private EventListener<?> netInfoListener = null;

	/**
	 * The last task delivered by event 2140; null until then and replaced by each later delivery.
	 */
	private NetworkInformationTask netInfoTask = null;

	@FXML
	public void initialize() {
		
		if(this.booleanListener == null) {
			this.booleanListener = new InternalBooleanEventListener();
			// Event names are numeric strings because the handlers parse the name back with
			// Integer.parseInt and switch on the number; 1357 controls the settings link.
			TypedEventDispatcher.getInstance().addListener(this.booleanListener, Integer.toString(1357));
		}
		
		if(this.preferenceListener == null) {
			this.preferenceListener = new InternalPreferenceEventListener();
			TypedEventDispatcher.getInstance().addListener(this.preferenceListener, "preference.language.changed");
		}

		if(this.netInfoListener == null){
			this.netInfoListener = new InternalNetInfoEventListener();
			// 2140 delivers the NetworkInformationTask that is cached in netInfoTask.
			TypedEventDispatcher.getInstance().addListener(this.netInfoListener, Integer.toString(2140));
		}

		// Runs after the listeners are in place so the menu shows text from its first display; the
		// @FXML fields are already injected when initialize is called.
		refreshTexts();
		
	}

	/**
	 * Every text and tooltip is looked up by key in StringResource, so calling this again after a
	 * language change replaces them all; each call creates fresh Tooltip objects.
	 */
	private void refreshTexts() {

		labelControl.setText(StringResource.getString("menu.basic.accordion.control"));
		labelDetails.setText(StringResource.getString("menu.basic.accordion.details"));
		labelInfos.setText(StringResource.getString("menu.basic.accordion.infos"));
		labelFeedback.setText(StringResource.getString("menu.basic.accordion.feedback"));
		labelAbout.setText(StringResource.getString("menu.basic.accordion.about"));
		
		hyperlinkCombinedSettings.setText(StringResource.getString("menu.basic.hyperlink.settings"));
		
		hyperlinkLocalResults.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.localResults.tooltip")));
		hyperlinkLocalResults.setText(StringResource.getString("menu.basic.hyperlink.localResults"));
		hyperlinkLocalResults.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.localResults.tooltip")));
		
		hyperlinkResults.setText(StringResource.getString("menu.basic.hyperlink.results"));
		hyperlinkResults.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.results.tooltip")));
		hyperlinkNetInfo.setText(StringResource.getString("menu.basic.hyperlink.netinfo"));
		hyperlinkNetInfo.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.netinfo.tooltip")));
		hyperlinkWlanInfo.setText(StringResource.getString("menu.basic.hyperlink.wlaninfo"));
		hyperlinkWlanInfo.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.wlaninfo.tooltip")));
		
		
		hyperlinkStats.setText(StringResource.getString("menu.basic.hyperlink.stats"));
		hyperlinkStats.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.stats.tooltip")));
		hyperlinkSpeedTest.setText(StringResource.getString("menu.basic.hyperlink.speedtest"));
		hyperlinkSpeedTest.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.speedtest.tooltip")));
		hyperlinkQA.setText(StringResource.getString("menu.basic.hyperlink.qa"));
		hyperlinkQA.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.qa.tooltip")));
		
		hyperlinkAbout.setText(StringResource.getString("menu.basic.hyperlink.about.dorlavo"));
		hyperlinkAbout.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.about.tooltip")));
		hyperlinkAboutSpeedtest.setText(StringResource.getString("menu.basic.hyperlink.about.speedtest"));
		hyperlinkAboutSpeedtest.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.speedtest.tooltip")));
		hyperlinkLicense.setText(StringResource.getString("menu.basic.hyperlink.license"));
		hyperlinkLicense.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.license.tooltip")));
		
		hyperlinkTroubleDorlavo.setText(StringResource.getString("menu.basic.hyperlink.troubleDorlavo"));
		hyperlinkTroubleDorlavo.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.troubleDorlavo.tooltip")));
		hyperlinkTroubleIsp.setText(StringResource.getString("menu.basic.hyperlink.troubleIsp"));
		hyperlinkTroubleIsp.setTooltip(new Tooltip(StringResource.getString("menu.basic.hyperlink.troubleIsp.tooltip")));
	}
	
	@FXML
	public void onHyperlinkCombinedSettings(ActionEvent event) {
		// Dialog links ask the target controller for a trigger with show set to true and fire it,
		// instead of opening the dialog here.
		TypedEventDispatcher.getInstance().fireEvent(CombinedSettingsDialogController.getShowDialogTrigger(true));
	}
	
	@FXML
	public void onHyperlinkLocalResults(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent(LocalResultsController.getShowDialogTrigger(true));
	}
	
	@FXML
	public void onHyperlinkNetinfo(ActionEvent event) {
		// Passes the cached netInfoTask, which is null if event 2140 has not arrived yet; the WLAN
		// link below does the same.
		TypedEventDispatcher.getInstance().fireEvent(MeasurementNetInfoController.getShowDialogTrigger(true, netInfoTask));
	}

	@FXML
	public void onHyperlinkWlaninfo(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent(CombinedMeasurementWlanInfoController.getShowDialogTrigger(true, netInfoTask));
	}

	@FXML
	public void onHyperlinkResults(ActionEvent event) {
		// Document links use one string as both the event name and the Preferences key for the
		// URI, so a new link must use the same key in both places.
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.myResults", Preferences.getDocumentUri("preference.openDocument.myResults"));
	}
	
	@FXML
	public void onHyperlinkStats(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.publicStats", Preferences.getDocumentUri("preference.openDocument.publicStats"));
	}
	
	@FXML
	public void onHyperlinkSpeedTest(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.speedtest", Preferences.getDocumentUri("preference.openDocument.speedtest"));
	}
	
	@FXML
	public void onHyperlinkQA(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.qa", Preferences.getDocumentUri("preference.openDocument.qa"));
	}
	
	@FXML
	public void onHyperlinkAbout(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.about", Preferences.getDocumentUri("preference.openDocument.about"));
	}
	
	@FXML
	public void onHyperlinkAboutSpeedtest(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.about.speedtest", Preferences.getDocumentUri("preference.openDocument.about.speedtest"));
	}
	
	@FXML
	public void onHyperlinkLicense(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.license", Preferences.getDocumentUri("preference.openDocument.license"));
	}
	
	@FXML
	public void onHyperlinkTroubleDorlavo(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.feedback.dorlavo", Preferences.getDocumentUri("preference.openDocument.feedback.dorlavo"));
	}
	
	@FXML
	public void onHyperlinkTroubleIsp(ActionEvent event) {
		TypedEventDispatcher.getInstance().fireEvent("preference.openDocument.feedback.isp", Preferences.getDocumentUri("preference.openDocument.feedback.isp"));
	}
	
	/**
	 * Listener for ui parts.
	 */
	private class InternalBooleanEventListener extends EventListener<Boolean> {
		@Override
		public void handleEvent(Event<Boolean> event) {
			if(event == null || event.getName() == null || event.getName().isEmpty()) return;
			// parseInt throws NumberFormatException on a non-numeric name; this listener is
			// registered only under 1357, so the name it expects is numeric.
			int what = Integer.parseInt(event.getName());
			// A null payload is ignored, leaving the link as it is.
			if(event.getContent() == null) return;
			Boolean b = event.getContent();
			switch(what) {
			case 1357:
				// The payload means enabled, so it is inverted for setDisable: true enables the
				// settings link and false disables it.
				setNodeDisabled(hyperlinkCombinedSettings, !b);
				break;
			}
		}
		
		private void setNodeDisabled(final Node n, final Boolean b) {
			
			// JavaFX scene nodes may only be changed on the application thread, so the change is
			// wrapped in a Runnable and handed to FxThread.run instead of being applied directly.
			FxThread.run(new Runnable() {
				
				@Override
				public void run() {
					n.setDisable(b);
				}
				
			});
		}
	}
	
	private class InternalPreferenceEventListener extends EventListener<Object> {

		@Override
		public void handleEvent(Event<Object> event) {
			// Any other event name is ignored; only a language change redoes the texts.
			if(event == null || event.getName() == null || event.getName().isEmpty()) return;

			switch(event.getName()) {
			case "preference.language.changed":
				refreshTexts();
				break;
			}
		}
	}

	private class InternalNetInfoEventListener extends EventListener<NetworkInformationTask> {

		@Override
		public void handleEvent(Event<NetworkInformationTask> event) {
			if(event == null || event.getName() == null || event.getName().isEmpty()) return;
			// A null task is ignored, so netInfoTask keeps its previous value and is not cleared.
			if(event.getContent() == null) return;
			NetworkInformationTask ni = event.getContent();
			int what = Integer.parseInt(event.getName());

			switch (what){
				case 2140:
					// Overwrites any earlier task; the next net-info or WLAN click passes this
					// one.
					netInfoTask = ni;
			}
		}
	}
}
