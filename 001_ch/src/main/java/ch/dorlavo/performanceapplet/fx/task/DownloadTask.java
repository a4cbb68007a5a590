package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Locale;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This task is used for downloading an update from the server to local disk.
 */
public class DownloadTask extends Task<Boolean>
{
  private static final Logger LOGGER = LogManager.getLogger(DownloadTask.class.getName());

  /**
   * The content file that is used to save the downloaded data
   */
  private File targetFile;

  /**
   * We need to know where the new file should be put to.
   *
   * @param downloadFilePath The target path
   */
  public DownloadTask(String downloadFilePath)
  {
    this.targetFile = new File(downloadFilePath);
  }

  /**
   * Runs the task.
   *
   * @return successful or failed
   */
  @Override
  protected Boolean call() throws Exception
  {
    URL url = null;

    try
    {
      if (SystemDetection.isWindows())
      {
        if (SystemDetection.isWin64bit())
        {
          url = new URL(String.format(Locale.ENGLISH, "%s://%s%s%s%s", StringResource.getString("download.protocol"), StringResource.getString("download.url"), StringResource.getString("download.path"), StringResource.getString("download.path.win64"), StringResource.getString("download.file.exe")));
        } else if (SystemDetection.isWin32bit())
        {
          url = new URL(String.format(Locale.ENGLISH, "%s://%s%s%s%s", StringResource.getString("download.protocol"), StringResource.getString("download.url"), StringResource.getString("download.path"), StringResource.getString("download.path.win32"), StringResource.getString("download.file.exe")));
        }
      } else if (SystemDetection.isMac())
      {
        url = new URL(String.format(Locale.ENGLISH, "%s://%s%s%s%s", StringResource.getString("download.protocol"), StringResource.getString("download.url"), StringResource.getString("download.path"), StringResource.getString("download.path.macos"), StringResource.getString("download.file.dmg")));
      } else
      {
        LOGGER.debug("Could not determinate operation system."); //$NON-NLS-1$
        // operating system unknown
        return false;
      }

      // no URL, not possible to download
      if (url == null)
      {
        LOGGER.debug("Could not determinate the target URL."); //$NON-NLS-1$
        return false;
      }

      LOGGER.debug("Start File Saving to Disk - " + this.targetFile.getAbsoluteFile() + " from " + url); //$NON-NLS-1$
      // if there is a URL, try to get the file from url
      try (ReadableByteChannel in = Channels.newChannel(url.openStream());
           FileOutputStream out = new FileOutputStream(this.targetFile.getAbsoluteFile());
           FileChannel channel = out.getChannel())
      {
        // copy the content
        channel.transferFrom(in, 0, Long.MAX_VALUE);
        LOGGER.debug("Finished File Saving to Disk");
      }
    } catch (MalformedURLException e)
    {
      LOGGER.debug("Error in downloading the update", e);
      return false;
    } catch (FileNotFoundException e)
    {
      LOGGER.debug("Error in downloading the update", e);
      return false;
    } catch (IOException e)
    {
      LOGGER.debug("Error in downloading the update", e);
      return false;
    }
    return true;
  }
}
