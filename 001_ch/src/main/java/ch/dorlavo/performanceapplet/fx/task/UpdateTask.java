package ch.dorlavo.performanceapplet.fx.task;

import ch.dorlavo.performanceapplet.fx.model.json.Manifest;
import ch.dorlavo.performanceapplet.fx.model.json.ManifestEntry;
import ch.dorlavo.performanceapplet.fx.res.StringResource;
import ch.dorlavo.performanceapplet.fx.util.NetworkInfo;
import ch.dorlavo.performanceapplet.fx.util.VersionComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * The version check to see if an update is necessary.
 */
public class UpdateTask extends Task<Object[]>
{
  private static final Logger LOGGER = LogManager.getLogger(UpdateTask.class.getName());

  private final File dataDir;

  private Object[] results = new Object[2];

  /**
   * Standard constructor to build the task.
   */
  public UpdateTask()
  {
    this.dataDir = NetworkInfo.getDataDir();
  }

  /**
   * Checks whether an update is available.
   *
   * @return [0] = true if an update is needed, [1] = a clone of the fetched manifest (if any)
   * @throws Exception on unhandled exceptions (framework handling)
   */
  protected Object[] runUpdate() throws Exception
  {
    try
    {
      results[0] = isUpdateNeeded();
    } catch (Exception e)
    {
      results[0] = false;
      String message = "Exception during update operation"; //$NON-NLS-1$
      LOGGER.error(message, e);
      // if there is an exception, inform via the setException() method (task functionality)
      setException(e);
    }

    return results;
  }

  /**
   * Simple check to see if there is an update available
   *
   * @return true if update is needed, false if not
   */
  private boolean isUpdateNeeded()
  {
    // get the manifest from the server
    Manifest newManifest = fetchRemoteManifest();
    LOGGER.debug("newManifest " + newManifest); //$NON-NLS-1$
    if (newManifest == null)
    {
      LOGGER.warn("could not donwload the new manifest"); //$NON-NLS-1$
      return false;
    }
    results[1] = newManifest.createClone();

    LOGGER.debug("Version: intern=1.5.0" //$NON-NLS-1$
        + " ./. fetched-manifest=" + newManifest.getVersion()); //$NON-NLS-1$
    LOGGER.debug("Revison: intern=0e4c200" //$NON-NLS-1$
        + " ./. fetched-manifest=" + newManifest.getRevision()); //$NON-NLS-1$

    // update if the fetched version is higher than the local one
    if (VersionComparator.compareVersions("1.5.0", newManifest.getVersion()) < 0) //$NON-NLS-1$
    {
      LOGGER.debug("Update necessary.");
      return true;
    }
    LOGGER.debug("Versions are equal. Nothing to do.");
    return false;
  }

  /**
   * Controls the update scenario: fetches the manifest, compares it with the
   * local one and downloads the changed files.
   *
   * @return false if the content directory could not be created, otherwise true
   */
  private boolean performUpdate()
  {
    // prepare
    File tempFilesDir = new File(dataDir, "temp");
    deleteDirectory(tempFilesDir);
    if (!tempFilesDir.isDirectory())
    {
      tempFilesDir.mkdirs();
    }

    // get the manifest from the server
    Manifest newManifest = fetchRemoteManifest();
    LOGGER.debug("newManifest " + newManifest); //$NON-NLS-1$
    if (newManifest == null)
    {
      // a result unknown in case connection to remote did not work
      return true;
    }
    writeManifest(tempFilesDir, newManifest);

    // get the local manifest
    Manifest oldManifest = readLocalManifest(dataDir);
    LOGGER.debug("oldManifest " + oldManifest); //$NON-NLS-1$
    if (oldManifest != null)
    {
      // Compare the hashes
      if (oldManifest.getHash().equals(newManifest.getHash()))
      {
        LOGGER.debug("the hashes of both manifests are equal. Nothing to do.");
        deleteDirectory(tempFilesDir);
        return true;
      }
    }

    File currentWorkingDir = NetworkInfo.getContentDir();
    if (!currentWorkingDir.isDirectory() && !currentWorkingDir.mkdirs())
    {
      LOGGER.debug("could not create content directory: " + currentWorkingDir); //$NON-NLS-1$
      deleteDirectory(tempFilesDir);
      return false;
    }

    try
    {
      // download the changed files and move them to the appropriate location
      downloadChangedFiles(oldManifest, newManifest, currentWorkingDir, tempFilesDir);

      // update the local manifest
      writeManifest(dataDir, newManifest);
    } catch (IOException e)
    {
      LOGGER.error("Problem to check for updated data.", e); //$NON-NLS-1$
    }

    // Clean up
    deleteDirectory(tempFilesDir);

    // ok, update done
    return true;
  }

  /**
   * Remove an entire directory including all sub-directories and files.
   *
   * @param tempFilesDir The top directory that should be removed
   */
  private void deleteDirectory(File tempFilesDir)
  {
    if (!tempFilesDir.isDirectory())
    {
      return;
    }
    NetworkInfo.deleteRecursively(tempFilesDir);
  }

  /**
   * Read the local manifest from disk.
   *
   * @param contentDir the directory with all the contents (same as for update)
   * @return the data model
   */
  private Manifest readLocalManifest(File contentDir)
  {
    Manifest mf = null;
    try
    {
      File mfFile = new File(contentDir, "manifest.json"); //$NON-NLS-1$
      mf = NetworkInfo.readManifest(mfFile);
    } catch (JsonParseException e)
    {
      LOGGER.error("Problem to parse the data.", e); //$NON-NLS-1$
      mf = null;
    } catch (JsonMappingException e)
    {
      LOGGER.error("Problem to map the data to the manifest model.", e); //$NON-NLS-1$
      mf = null;
    } catch (FileNotFoundException e)
    {
      LOGGER.error("Problem with the path to the file.", e); //$NON-NLS-1$
      mf = null;
    } catch (IOException e)
    {
      LOGGER.error("Problem with data read from the file.", e); //$NON-NLS-1$
      mf = null;
    }

    return mf;
  }

  /**
   * Get the current version data from the remote server.
   *
   * @return the data model fetched from the server or null
   */
  private Manifest fetchRemoteManifest()
  {
    Manifest mf = null;
    try
    {
      String url = String.format(Locale.ENGLISH, "%s://%s%s", StringResource.getString("download.protocol"), StringResource.getString("download.url"), StringResource.getString("version.path.manifest"));
      mf = NetworkInfo.fetchManifest(url);
    } catch (JsonMappingException e)
    {
      LOGGER.error("Problem to map the returned data to the manifest model.", e); //$NON-NLS-1$
      mf = null;
    } catch (JsonParseException e)
    {
      LOGGER.error("Problem to parse the returned data.", e); //$NON-NLS-1$
      mf = null;
    } catch (IOException e)
    {
      LOGGER.error("Problem with either the network connection or the returned data.", e); //$NON-NLS-1$
      mf = null;
    }

    return mf;
  }

  /**
   * Save the manifest object into a physical file on the local disk.
   *
   * @param tempFilesDir the target directory
   * @param mf           the model that needs to be saved
   */
  private void writeManifest(File tempFilesDir, Manifest mf)
  {
    try
    {
      NetworkInfo.saveManifest(new File(tempFilesDir, "manifest.json"), mf); //$NON-NLS-1$
    } catch (JsonGenerationException e)
    {
      LOGGER.error("Problem with the JSON generation.", e); //$NON-NLS-1$
    } catch (JsonMappingException e)
    {
      LOGGER.error("Problem with the manifest model mapping.", e); //$NON-NLS-1$
    } catch (FileNotFoundException e)
    {
      LOGGER.error("Problem with the target directory.", e); //$NON-NLS-1$
    } catch (IOException e)
    {
      LOGGER.error("Problem with the network connection.", e); //$NON-NLS-1$
    }
  }

  /**
   * Download the files that are part of the rollout (if they are not local or
   * the hash is differing).
   *
   * @param oldManifest The current version data
   * @param newManifest The new version data
   * @param contentDir  The local top directory
   * @param tempFilesDir The temporary directory for copying files during the operation
   * @throws IOException something went wrong (file system, naming, fetching data)
   */
  private void downloadChangedFiles(Manifest oldManifest, Manifest newManifest,
                                    File contentDir,
                                    File tempFilesDir) throws IOException
  {
    File target;
    Map<String, File> fileMap = new HashMap<String, File>();
    // collect the files we have already
    NetworkInfo.collectFiles(fileMap, "/app", contentDir); //$NON-NLS-1$

    // map the entries of both manifests by their key
    Map<String, ManifestEntry> oldManifestMap
        = NetworkInfo.toManifestMap(oldManifest);
    Map<String, ManifestEntry> newManifestMap
        = NetworkInfo.toManifestMap(newManifest);

    // check what is different (hash) or existing (file)
    Set<String> toUpdate = new HashSet<String>();
    for (String key : newManifestMap.keySet())
    {
      if (oldManifestMap.get(key) == null)
      {
        // new file, download and copy it into the appropriate directory
        toUpdate.add(key);
      } else if (!oldManifestMap.get(key).getHash().equals(
          newManifestMap.get(key).getHash()))
      {
        // hash differs, update this item
        toUpdate.add(key);
      }
    }

    // download and install the changed files
    for (String key : toUpdate)
    {
      LOGGER.debug("file-to-update = '" + key + "'"); //$NON-NLS-1$

      File fetchTarget = resolveInDirectory(tempFilesDir, key);
      try
      {
        LOGGER.debug("fetch file for '" + key + "'"); //$NON-NLS-1$
        String url = String.format(Locale.ENGLISH, "%s://%s%s%s", StringResource.getString("download.protocol"), StringResource.getString("download.url"), StringResource.getString("version.path.data"), key);
        NetworkInfo.downloadFile(url, fetchTarget);
      } catch (IOException e)
      {
        String message = "Problem with fetching an updated file from the server.";
        LOGGER.error(message, e); //$NON-NLS-1$
        throw new IOException(message, e); //$NON-NLS-1$
      }

      target = fileMap.get(key);
      if (target == null)
      {
        target = resolveInDirectory(contentDir, key);
      }
      LOGGER.debug("rename fetched-file '" + fetchTarget + "' to '" + target + "'"); //$NON-NLS-1$
      if (!fetchTarget.renameTo(target))
      {
        throw new IOException("Problem with renaming the newer file (move the new file to the appropriate path).");
      }
    }
  }

  /**
   * Resolve a manifest entry name below the given directory.
   *
   * @param baseDir the directory the entry belongs to
   * @param name    the manifest entry name
   * @return the file for the entry inside the directory
   * @throws IOException if the entry does not resolve to a path inside the directory
   */
  private static File resolveInDirectory(File baseDir, String name) throws IOException
  {
    File base = baseDir.getCanonicalFile();
    File file = new File(base, name).getCanonicalFile();
    if (file.equals(base) || !file.toPath().startsWith(base.toPath()))
    {
      throw new IOException("Manifest entry does not resolve to a path inside the directory: " + name);
    }
    return file;
  }

  /**
   * JavaFX call to run the task.
   *
   * @return the result of the execution. [0] = true if an update is needed
   * @throws Exception on exception
   */
  @Override
  protected Object[] call() throws Exception
  {
    return runUpdate();
  }
}
