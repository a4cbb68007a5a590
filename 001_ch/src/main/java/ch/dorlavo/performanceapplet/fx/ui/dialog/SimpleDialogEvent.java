/*
 * An Event subclass with two event types, OPENED and CLOSED, each a direct child of Event.ANY with
 * its own name.
 */
package ch.dorlavo.performanceapplet.fx.ui.dialog;

import javafx.event.Event;
import javafx.event.EventType;

public class SimpleDialogEvent extends Event {

  private static final long serialVersionUID = 1L;

  /**
   * Create a new Event instance.
   */
  public SimpleDialogEvent(EventType<? extends Event> eventType) {
    super(eventType);
  }

  /**
   * A handler for CLOSED does not receive OPENED events, while one for Event.ANY receives both.
   */
  public static final EventType<SimpleDialogEvent> CLOSED =
      new EventType<>(Event.ANY, "DIALOG_CLOSED");

  public static final EventType<SimpleDialogEvent> OPENED =
          new EventType<>(Event.ANY, "DIALOG_OPENED");
}
