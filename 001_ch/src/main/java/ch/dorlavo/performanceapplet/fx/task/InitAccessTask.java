package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.model.InitAccessData;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.FxThread;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;

import java.net.UnknownHostException;

import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This task tries to detect if the access account data can be found.
 */
public class InitAccessTask extends Task<InitAccessData>
{
  private static final Logger LOGGER = LogManager.getLogger(InitAccessTask.class.getName());

  /**
   * Key for the connection type information
   */
  private static final String connTypeKey = "ConnectionType";
  /**
   * Key for the downstream bandwidth information
   */
  private static final String speedDownKey = "ShapingSpeedDownStream";
  /**
   * Key for the upstream bandwidth information
   */
  private static final String speedUpKey = "ShapingSpeedUpStream";

  /**
   * Property to hold the style class for error handling
   */
  private final StringProperty styleProperty;

  /**
   * The task needs to know about the UI label property that should be updated
   * when there is something to be done.
   *
   * @param idProperty The string property that is used in the initial UI information panel
   */
  public InitAccessTask(StringProperty idProperty)
  {
    this.styleProperty = idProperty;

    if (idProperty != null)
    {
      updateMessage(StringResource.getString("initAccess.task.msg"));
    }
  }

  /**
   * This call does the work (fetching and processing of the data).
   *
   * @return the initial service data (based on the network detection)
   * @throws Exception on unhandled exceptions
   */
  protected InitAccessData loadAccessData() throws Exception
  {
    InitAccessData result = new InitAccessData();

    // retrieve the external IP
    String tmp = NetworkInfo.getExternalIP();
    result.setExternalIP(tmp != null ? tmp : "");
    LOGGER.debug("external IP: " + result.getExternalIP()); //$NON-NLS-1$
    // if there is a result, look for the name of the Internet service provider
    if (result.getExternalIP() != null)
    {
      try
      {
        tmp = NetworkInfo.getExternalHostname();
        result.setExternalHostname(tmp != null ? tmp : "");
        LOGGER.debug("external hostname: " + result.getExternalHostname());  //$NON-NLS-1$
      } catch (UnknownHostException e)
      {
        LOGGER.error("Could not get external host name, " + e.getMessage(), e.fillInStackTrace()); //$NON-NLS-1$
      }
    }

    // if either of both helps, do something
    if (result.getExternalHostname() != null)
    {
      if (result.getExternalHostname().toLowerCase().contains("swisscom") ||
          result.getExternalHostname().toLowerCase().contains("bluewin"))
      {
        LOGGER.debug("Initialize Swisscom Access Data");
        result.setInitAccessData(NetworkInfo.getInitAccessData());
      }
    } else
    {
      // if the service provider can't be detected, try it anyway
      result.setInitAccessData(NetworkInfo.getInitAccessData());
    }

    // do some verification and data propagation
    if (result.getInitAccessData() != null && !result.getInitAccessData().isEmpty())
    {
      // get the initial connect-type info
      result.setInitConnType(NetworkInfo.getAccessValue(result.getInitAccessData(), connTypeKey, ""));
      result.setInitConnType(result.getInitConnType().equals("VDSL") ? "DSL" : result.getInitConnType());
      // get the initial download-speed info
      result.setInitSpeedDown(NetworkInfo.getAccessValue(result.getInitAccessData(), speedDownKey, ""));
      // get the initial upload-speed info
      result.setInitSpeedUp(NetworkInfo.getAccessValue(result.getInitAccessData(), speedUpKey, ""));
      LOGGER.debug("Access Data -- initConnType:" + result.getInitConnType()  //$NON-NLS-1$
          + " -- initSpeedDown:" + result.getInitSpeedDown()  //$NON-NLS-1$
          + " -- initSpeedUp:" + result.getInitSpeedUp());  //$NON-NLS-1$
      applyErrorStyle(false);
      updateMessage(StringResource.getString("initAccess.task.done"));
    } else
    {
      result.setInitConnType("");
      result.setInitConnType("");
      result.setInitSpeedDown("");
      result.setInitSpeedUp("");
      applyErrorStyle(true);
      LOGGER.debug("Init Access Data is empty.");
      updateMessage(StringResource.getString("initAccess.task.err"));
    }

    return result;
  }

  /**
   * Update the UI through the property that was handed over when creating this
   * task instance. The change is run on the UI thread.
   *
   * @param error true if error is to be shown, otherwise false
   */
  private void applyErrorStyle(final boolean error)
  {
    FxThread.run(new Runnable()
    {
      @Override
      public void run()
      {
        // execute modification in the UI task
        if (styleProperty != null)
        {
          styleProperty.set(error ? "label-error" : "");
        }
      }
    });
  }

  /**
   * JavaFX call to run the task.
   *
   * @return the initial access data model or null
   * @throws Exception on unhandled exceptions
   */
  @Override
  protected InitAccessData call() throws Exception
  {
    return loadAccessData();
  }
}
