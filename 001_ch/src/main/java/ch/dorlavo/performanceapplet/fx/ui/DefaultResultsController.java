/*
 * A JavaFX controller that shows download, upload, round-trip and trace-hop results in rows. A row
 * fades in when any of its value labels has text and fades out when they are all empty. Callers
 * write labels by index through setResultText, and every write, including resets, goes through
 * setLabelText. setLabelText moves the work onto the FX thread with FxThread.run, sets the text
 * and then rechecks the visibility of all four rows. The rows share state only through label texts
 * and HBox visibility, so the order of writes decides which fades start. The ICMP and message
 * labels never affect any row's visibility.
 */
package ch.dorlavo.performanceapplet.fx.ui;

import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.FxThread;

import javafx.animation.FadeTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

public class DefaultResultsController {

    private Default2Controller parentController;

    @FXML
    private HBox hboxDown;
    @FXML
    private ImageView imageViewDownIcon;
    @FXML
    private Label labelDown;
    @FXML
    private Label labelDownResult;
    @FXML
    private Label labelDownAvg;
    @FXML
    private HBox hboxUp;
    @FXML
    private ImageView imageViewUpIcon;
    @FXML
    private Label labelUp;
    @FXML
    private Label labelUpResult;
    @FXML
    private Label labelUpAvg;
    @FXML
    private HBox hboxRtt;
    @FXML
    private ImageView imageViewRttIcon;
    @FXML
    private Label labelRtt;
    @FXML
    private Label labelRttResult;
    @FXML
    private Label labelRttAvg;
    @FXML
    private Label labelIcmpResult;
    @FXML
    private Label labelIcmpAvg;

    @FXML
    private HBox hboxTraceHop;
    @FXML
    private Label labelTraceHop;
    @FXML
    private Label labelTraceHopResult;

    @FXML
    private Label labelMsg;

    // Label indices used by setResultText
    protected static final int DOWN_RESULT = 0;
    protected static final int DOWN_AVG = 1;
    protected static final int UP_RESULT = 2;
    protected static final int UP_AVG = 3;
    protected static final int RTT_RESULT = 4;
    protected static final int RTT_AVG = 5;
    protected static final int ICMP_RESULT = 6;
    protected static final int ICMP_AVG = 7;

    protected static final int TRACE_HOP_RESULT = 8;

    protected static final int MSG = 9;

    /**
     * One more than the highest index (MSG = 9), so it counts the ten labels that setResultText
     * can address.
     */
    protected static final int LABEL_COUNT = 10;

    public void setParentController(Default2Controller parentController) {
        this.parentController = parentController;
    }

    @FXML
    public void initialize() {
        // hboxTraceHop is not hidden here. If the FXML leaves it visible, the first setLabelText
        // pass finds an empty trace-hop result in a visible box and fades the box out.
        this.hboxDown.setVisible(false);
        this.hboxUp.setVisible(false);
        this.hboxRtt.setVisible(false);

        // Runs after the three rows are hidden, so clearing their empty value labels starts no
        // fade for them.
        resetLabels();
    }

    /**
     * The title labels are written directly rather than through FxThread, so this must run on the
     * FX thread. Clearing the value labels goes through setLabelText, which fades out any row that
     * was showing.
     */
    protected void resetLabels() {
        this.labelDown.setText(StringResource.getString("default.label.down"));
        this.labelUp.setText(StringResource.getString("default.label.up"));
        this.labelRtt.setText(StringResource.getString("default.label.rtt"));

        this.labelTraceHop.setText(StringResource.getString("default.label.tracehop"));

        setLabelText(this.labelDownResult, "");
        setLabelText(this.labelDownAvg, "");
        setLabelText(this.labelUpResult, "");
        setLabelText(this.labelUpAvg, "");
        setLabelText(this.labelRttResult, "");
        setLabelText(this.labelRttAvg, "");
        setLabelText(this.labelIcmpResult, "");
        setLabelText(this.labelIcmpAvg, "");

        setLabelText(this.labelTraceHopResult, "");

        setLabelText(this.labelMsg, "");
    }

    /**
     * An index outside 0 to 9, for example LABEL_COUNT (10), reaches the default branch and
     * changes nothing.
     */
    protected void setResultText(final int index, final String text) {
        switch (index) {
            case DOWN_RESULT:
                setLabelText(this.labelDownResult, text);
                break;
            case DOWN_AVG:
                setLabelText(this.labelDownAvg, text);
                break;
            case UP_RESULT:
                setLabelText(this.labelUpResult, text);
                break;
            case UP_AVG:
                setLabelText(this.labelUpAvg, text);
                break;
            case RTT_RESULT:
                setLabelText(this.labelRttResult, text);
                break;
            case RTT_AVG:
                setLabelText(this.labelRttAvg, text);
                break;
            case ICMP_RESULT:
                setLabelText(this.labelIcmpResult, text);
                break;
            case ICMP_AVG:
                setLabelText(this.labelIcmpAvg, text);
                break;
            case TRACE_HOP_RESULT:
                setLabelText(this.labelTraceHopResult, text);
                break;
            case MSG:
                setLabelText(this.labelMsg, text);
                break;
            default:
                break;
        }
    }

    /**
     * Each call queues one pass on the FX thread. The pass writes the label, then compares the
     * wanted state of every row against its current visibility, so a write to one label can also
     * start fades on other rows.
     */
    private void setLabelText(final Label label, final String text) {
        FxThread.run(new Runnable() {
            @Override
            public void run() {
                label.setText(text);

                // The download row is wanted while either its result or its average has text, so
                // empty strings on both hide it.
                final boolean downVisible = !labelDownResult.getText().isEmpty() || !labelDownAvg.getText().isEmpty();
                // A fade starts only when the wanted state differs from the current visibility.
                // Because a fade-in sets visibility at once, repeated writes of non-empty text do
                // not restart it.
                if ((downVisible && !hboxDown.isVisible()) || (!downVisible && hboxDown.isVisible())) {
                    // Fading in takes 500 ms and fading out takes 250 ms.
                    final FadeTransition fadeTransition = new FadeTransition((downVisible ? Duration.millis(500) : Duration.millis(250)), hboxDown);
                    fadeTransition.setFromValue(downVisible ? 0.0 : 1.0);
                    fadeTransition.setToValue(downVisible ? 1.0 : 0.0);
                    fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            // Hiding waits until the fade-out ends so the fade stays on screen.
                            // Showing has already been done before play.
                            hboxDown.setVisible(downVisible);
                            // Text may arrive during a fade-out. For example, a result is cleared
                            // and a new value comes 100 ms later: the check at that moment sees a
                            // visible box that is wanted visible and starts nothing, and at 250 ms
                            // the box is hidden with content. Rewriting the title with its own
                            // text runs another pass, which fades the row back in.
                            if (!downVisible && (!labelDownResult.getText().isEmpty() || !labelDownAvg.getText().isEmpty())) {
                                setLabelText(labelDown, labelDown.getText());
                            }
                        }
                    });
                    if (downVisible) {
                        // The box is made visible before play so the fade from opacity 0 is drawn
                        // and later passes treat the row as shown.
                        hboxDown.setVisible(true);
                    }

                    fadeTransition.play();
                }

                // The upload row follows the same rules as the download row.
                final boolean upVisible = !labelUpResult.getText().isEmpty() || !labelUpAvg.getText().isEmpty();
                if ((upVisible && !hboxUp.isVisible()) || (!upVisible && hboxUp.isVisible())) {
                    final FadeTransition fadeTransition = new FadeTransition((upVisible ? Duration.millis(500) : Duration.millis(250)), hboxUp);
                    fadeTransition.setFromValue(upVisible ? 0.0 : 1.0);
                    fadeTransition.setToValue(upVisible ? 1.0 : 0.0);
                    fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            hboxUp.setVisible(upVisible);
                            // Same recovery as for the download row: rewriting the title reruns
                            // the checks.
                            if (!upVisible && (!labelUpResult.getText().isEmpty() || !labelUpAvg.getText().isEmpty())) {
                                setLabelText(labelUp, labelUp.getText());
                            }
                        }
                    });
                    if (upVisible) {
                        hboxUp.setVisible(true);
                    }

                    fadeTransition.play();
                }

                // The round-trip row follows the same rules, and it ignores the ICMP labels.
                final boolean rttVisible = !labelRttResult.getText().isEmpty() || !labelRttAvg.getText().isEmpty();
                if ((rttVisible && !hboxRtt.isVisible()) || (!rttVisible && hboxRtt.isVisible())) {
                    final FadeTransition fadeTransition = new FadeTransition((rttVisible ? Duration.millis(500) : Duration.millis(250)), hboxRtt);
                    fadeTransition.setFromValue(rttVisible ? 0.0 : 1.0);
                    fadeTransition.setToValue(rttVisible ? 1.0 : 0.0);
                    fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            hboxRtt.setVisible(rttVisible);
                            if (!rttVisible && (!labelRttResult.getText().isEmpty() || !labelRttAvg.getText().isEmpty())) {
                                setLabelText(labelRtt, labelRtt.getText());
                            }
                        }
                    });
                    if (rttVisible) {
                        hboxRtt.setVisible(true);
                    }

                    fadeTransition.play();
                }

                // The trace-hop row depends only on its result label.
                final boolean traceHopVisible = !labelTraceHopResult.getText().isEmpty();
                if ((traceHopVisible && !hboxTraceHop.isVisible()) || (!traceHopVisible && hboxTraceHop.isVisible())) {
                    final FadeTransition fadeTransition = new FadeTransition((traceHopVisible ? Duration.millis(500) : Duration.millis(250)), hboxTraceHop);
                    fadeTransition.setFromValue(traceHopVisible ? 0.0 : 1.0);
                    fadeTransition.setToValue(traceHopVisible ? 1.0 : 0.0);
                    fadeTransition.setOnFinished(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            hboxTraceHop.setVisible(traceHopVisible);
                            // Same recovery as for the other rows: rewriting the title reruns the
                            // checks.
                            if (!traceHopVisible && !labelTraceHopResult.getText().isEmpty()) {
                                setLabelText(labelTraceHop, labelTraceHop.getText());
                            }
                        }
                    });
                    if (traceHopVisible) {
                        hboxTraceHop.setVisible(true);
                    }

                    fadeTransition.play();
                }
            }
        });
    }
}
