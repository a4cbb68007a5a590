package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.Main;
import ch.dorlavo.performanceapplet.fx.model.ConnectionModel;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Arrays;

import javafx.concurrent.Task;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This task handles the fetch of the connection data. The procedure has some steps:
 * <ul>
 *   <li>Create a HTTP client connection to the server</li>
 *   <li>Download the data (XML file)</li>
 *   <li>Create the model from the returned data</li>
 *   <li>If not successful, use the build in connection data</li>
 * </ul>
 *
 */
public class ConnectionModelTask extends Task<ConnectionModel>
{
  private static final Logger LOGGER = LogManager.getLogger(ConnectionModelTask.class.getName());

  private ConnectionModel connectionModel = null;

  /**
   * This is the call on the task to start the fetching of the data.
   * Returned is the constructed model. In error cases, it may be nothing
   * returned or just the internal fallback data (e.g. when the request to
   * the server fails).
   *
   * @return the model that has all the data for the connection page
   * @throws Exception if there is something wrong
   */
  protected ConnectionModel loadConnectionModel() throws Exception
  {
    // find current locale or English as default
    String lang = StringResource.getResourceBundle().getLocale().getLanguage();
    String[] allowedLangs = {"en", "de", "fr", "it"};
    if (!Arrays.asList(allowedLangs).contains(lang))
    {
      lang = "en";
    }

    // prepare URL to the data on the server
    HttpUrl url = new HttpUrl.Builder()
        .scheme(StringResource.getString("performance.protocol"))
        .host(StringResource.getString("performance.url"))
        .addPathSegments(StringResource.getString("connectiontypes.path", lang))
        .build();
    updateMessage(StringResource.getString("serverlist.task.msg"));


    LOGGER.trace("getConnectionModel --> url: " + url);

    // default data, build in
    String path = StringResource.getString("connectionData.defaults.path") + "/" + StringResource.getString("connectionData.defaults.file");
    if (connectionModel == null || connectionModel.isInternalModel() || connectionModel.getUrl() == null
        || connectionModel.getUrl().host().isEmpty() || !connectionModel.getUrl().equals(url))
    {
      // if it is possible to fetch the data from remote, try to load the data
      remoteFetch:
      if (Preferences.getPreference("ServerName") != null &&
          Preferences.getPreference("CgiPath") != null)
      {
        OkHttpClient okHttpClient = NetworkInfo.createHttpClient();


          LOGGER.debug("GET HSI Server List URL: " + url);
        // build request and receive result
        Request request = new Request.Builder().url(url).build();

        Response response = null;
        try
        {
          response = okHttpClient.newCall(request).execute();
        } catch (IOException requestError)
        {
          LOGGER.error("getConnectionModel --> Exception while receiving the result", requestError.fillInStackTrace());
          break remoteFetch;
        }

        if (!response.isSuccessful())
        {
          LOGGER.error("getConnectionModel --> Exception while receiving the result, request not successful");
        }

        int status = response.code();

        // read response data and copy to a string builder for later usage
        StringBuilder sb = new StringBuilder();
        try (final ResponseBody body = response.body();
             BufferedReader in = new BufferedReader(new InputStreamReader(body.byteStream()), 4 * 1024))
        {
          String line;
          while ((line = in.readLine()) != null)
          {
            sb.append(line);
          }
        } catch (Exception readFailure)
        {
          LOGGER.error("getConnectionModel --> Exception while receiving the result", readFailure.fillInStackTrace());
        } finally
        {
          response.body().close();
        }

        // depeding on the status of the response, do something...
        if (status == 302)
        {
          // redirects are not followed
          LOGGER.trace("getConnectionModel --> The file was moved. Don't follow the redirect: " + response.header("location"));
        } else if (status == 404)
        {
          // the file is missing on the server
          LOGGER.trace("getConnectionModel --> Could not find the file on the server."); //$NON-NLS-1$
        } else
        {
          String resultString = sb.toString();
          LOGGER.trace("getConnectionModel --> Found on server, try to parse.");
          // parse the returned result (XML data)
          if (!resultString.isEmpty())
          {
            try
            {
              // use XML mapping mechanism to create the model in memory
              connectionModel = ConnectionModel.readFromXml(new StringReader(resultString));
              // mark the model as loaded from the server
              connectionModel.setInternalModel(false);
              connectionModel.setUrl(url);
            } catch (Exception parseError)
            {
              // something went wrong
              connectionModel = null;
              LOGGER.error("getConnectionModel --> Exception while parsing the data from the server side source: " + resultString, parseError.fillInStackTrace());
            }
          }
        }
      }

      if (connectionModel == null)
      {
        LOGGER.debug("getConnectionModel --> Could not fetch the connection data from remote. Try to load the build-in defaults.");
        try (InputStream defaults = Main.class.getResourceAsStream(path))
        {
          // use the internal file
          connectionModel = ConnectionModel.readFromXml(defaults);
          // mark the model as loaded from the build-in defaults
          connectionModel.setInternalModel(true);
        } catch (Exception otherError)
        {
          // something went wrong
          connectionModel = null;
          LOGGER.error("getConnectionModel --> Exception while parsing the data from the internal source", otherError.fillInStackTrace());
        }
      }
    }

    return connectionModel;
  }

  /**
   * JavaFX call to run the task.
   *
   * @return the model instance or null
   * @throws Exception on unhandled exceptions
   */
  @Override
  protected ConnectionModel call() throws Exception
  {
    return loadConnectionModel();
  }
}
