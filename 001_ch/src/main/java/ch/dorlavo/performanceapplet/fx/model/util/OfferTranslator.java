/*
 * Command-line tool that turns a colon-separated offer text file into a ConnectionModel and stores
 * it as XML. main reads the lines, loads an optional properties file of display texts and an
 * optional language code, builds the model and writes it. A failure to read the input stops early,
 * while translation and store failures are only logged. The model gets five fixed local connection
 * types and a Default type first, then the types and provider entries in the order the file
 * introduces them, and finally Company and Other. Display texts come from getString, which
 * prefixes keys with the language and follows @ redirects.
 */
package ch.dorlavo.performanceapplet.fx.model.util;

import ch.dorlavo.performanceapplet.fx.model.ConnectionDefault;
import ch.dorlavo.performanceapplet.fx.model.ConnectionLocal;
import ch.dorlavo.performanceapplet.fx.model.ConnectionLocalType;
import ch.dorlavo.performanceapplet.fx.model.ConnectionModel;
import ch.dorlavo.performanceapplet.fx.model.ConnectionProvider;
import ch.dorlavo.performanceapplet.fx.model.ConnectionSpeed;
import ch.dorlavo.performanceapplet.fx.model.ConnectionType;
import ch.dorlavo.performanceapplet.fx.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OfferTranslator
{

    private static final Logger LOGGER = LogManager.getLogger(OfferTranslator.class.getName());

    private OfferTranslator()
    {
    }

    public static void main(String[] args)
    {
        // With fewer than two arguments the method only logs the usage text, and nothing is read
        // or written.
        if (args.length < 2)
        {
            LOGGER.debug(getUsageString());
            return;
        }

        // readLines returns null after logging an I/O failure, so in that case main returns before
        // any output file is written.
        List<String> fileLines = readLines(new File(args[0]));
        if (fileLines == null)
        {
            return;
        }

        File outFile = new File(args[1]);

        // Get Strings
        Properties itemTranslation = readItemTranslation(args);
        String language = readLanguage(args);

        // Create
        ConnectionModel model = createConnectionModel(fileLines, itemTranslation, language);

        // Store
        storeConnectionModel(outFile, model);
    }

    /**
     * Collects every line in file order, empty ones included; createConnectionModel skips the
     * empty ones later.
     */
    private static List<String> readLines(File inFile)
    {
        // Read lines of offer file
        List<String> fileLines = new LinkedList<String>();

        try (Reader fileReader = new FileReader(inFile);
                BufferedReader reader = new BufferedReader(fileReader))
        {
            String line;

            while ((line = reader.readLine()) != null)
            {
                fileLines.add(line);
            }
        }
        catch (IOException e)
        {
            LOGGER.fatal("Could not read file, " + e.getMessage(), e.fillInStackTrace());
            return null;
        }

        return fileLines;
    }

    /**
     * The optional third argument names the properties file. When it is absent or not a regular
     * file, an empty Properties is returned, so every lookup yields null and speed texts fall back
     * to the offer file's own text. On a read error the partly loaded entries are cleared, which
     * gives the same result.
     */
    private static final Properties readItemTranslation(String[] args)
    {
        Properties itemTranslation = new Properties();

        if (args.length >= 3)
        {
            File itFile = new File(args[2]);

            if (itFile.isFile())
            {
                try (Reader itReader = new BufferedReader(new InputStreamReader(new FileInputStream(itFile))))
                {
                    itemTranslation.load(itReader);
                }
                catch (IOException e)
                {
                    itemTranslation.clear();
                    LOGGER.fatal("Could not read item translation file, " + e.getMessage(), e.fillInStackTrace());
                }
            }
        }

        return itemTranslation;
    }

    private static String readLanguage(String[] args)
    {
        /*
         * Language: If no language was specified, the keys are looked up
         * without a language prefix
         */
        String language = null;
        // An empty fourth argument, as OfferTranslatorWrapper passes for English, behaves like no
        // language at all, because getString treats an empty language as unprefixed.
        if (args.length >= 4)
        {
            language = args[3];
        }
        return language;
    }

    /**
     * Each non-empty line needs an id, a speed id and a fallback speed text separated by colons;
     * text after a third colon is dropped. For example, DSL:10000/1000:10'000/1'000 adds speed
     * 10000/1000 to the default type DSL. FTTH/xyz:100000/100000:100'000/100'000 adds that speed
     * to type FTTH under provider xyz, with the id split at the slash into type and provider.
     */
    private static ConnectionModel createConnectionModel(List<String> fileLines, Properties itemTranslation,
            String language)
    {
        // Create connection model
        ConnectionModel model = new ConnectionModel();

        // Local connection
        model.setConnectionLocal(createConnectionLocal(itemTranslation, language));

        // Default connection
        model.setConnectionDefault(new ConnectionDefault());
        // Default is built like every fixed default type: invisible, with one speed whose text
        // falls back to 500'000/100'000 when no translation exists.
        model.getConnectionDefault().getConnectionType().add(
                createDefaultConnectionType("Default", "500000/100000", "500'000/100'000", itemTranslation, language));

        for (String line : fileLines)
        {
            if (line.isEmpty())
            {
                continue;
            }

            String[] split = line.split("[:]");

            // Default connection
            if (split[0].contains("/") == false)
            {
                handleDefaultModelEntries(model, split[0], split[1], split[2], itemTranslation, language);
            }
            // Special provider connection
            else
            {
                String[] id = split[0].split("[/]");
                handleProviderSpecificModelEntries(model, id[0], id[1], split[1], split[2],
                        itemTranslation, language);
            }
        }

        // Always added as default connection types
        model.getConnectionDefault().getConnectionType().add(
                createDefaultConnectionType("Company", "other", "-", itemTranslation, language));
        // Other is appended with no lookup, even when a file line already created a type with id
        // Other, so the list can then hold that id twice.
        model.getConnectionDefault().getConnectionType().add(
                createDefaultConnectionType("Other", "other", "-", itemTranslation, language));

        return model;
    }

    /**
     * A linear search by exact id. It returns null when the id is absent, which callers take as
     * the signal to create the type.
     */
    private static ConnectionType findConnectionType(List<ConnectionType> connectionTypes, String id)
    {
        for (ConnectionType t : connectionTypes)
        {
            if (t.getId().equals(id))
            {
                return t;
            }
        }

        return null;
    }

    /**
     * Providers are matched by their translated name, looked up without a language prefix, not by
     * their id. So ids sharing a translation end up in one provider, and so do ids that all lack
     * one and therefore yield null. The Boolean tells the caller whether the provider is new and
     * still has to be added to the model's list.
     */
    private static Pair<ConnectionProvider, Boolean> findOrCreateConnectionProvider(
            List<ConnectionProvider> connectionProviders, String providerId, Properties itemTranslation,
            String language)
    {
        ConnectionProvider provider = null;
        Boolean add = Boolean.FALSE;
        for (ConnectionProvider p : connectionProviders)
        {
            if (Objects.equals(p.getProvider(), getString(itemTranslation, null, "provider." + providerId)))
            {
                provider = p;
                break;
            }
        }
        if (provider == null)
        {
            provider = new ConnectionProvider();
            provider.setProvider(getString(itemTranslation, null, "provider." + providerId));
            add = Boolean.TRUE;
        }

        return new Pair<>(provider, add);
    }

    private static ConnectionLocal createConnectionLocal(Properties itemTranslation, String language)
    {
        ConnectionLocal local = new ConnectionLocal();

        local.getConnectionLocalType().add(createConnectionLocalType("LAN", itemTranslation, language));
        local.getConnectionLocalType().add(createConnectionLocalType("WLAN", itemTranslation, language));
        local.getConnectionLocalType().add(createConnectionLocalType("PowerLine", itemTranslation, language));
        local.getConnectionLocalType().add(createConnectionLocalType("USB", itemTranslation, language));
        local.getConnectionLocalType().add(createConnectionLocalType("Other", itemTranslation, language));

        return local;
    }

    private static ConnectionLocalType createConnectionLocalType(String id, Properties itemTranslation,
            String language)
    {
        ConnectionLocalType localType = new ConnectionLocalType();

        localType.setId(id);
        // The text comes from the key connLocal.<id>, for example de.connLocal.WLAN with language
        // de, and stays null without a translation.
        localType.setText(getString(itemTranslation, language, "connLocal." + localType.getId()));

        return localType;
    }

    /**
     * These fixed default types are the only ones this class marks invisible, and each gets
     * exactly one speed when it is created.
     */
    private static ConnectionType createDefaultConnectionType(String id, String speedId,
            String fallbackSpeedText, Properties itemTranslation, String language)
    {
        ConnectionType defaultConnectionType = new ConnectionType();
        defaultConnectionType.setId(id);
        defaultConnectionType.setText(getString(itemTranslation, language, "connType."
                + defaultConnectionType.getId()));
        defaultConnectionType.setVisible(false);

        ConnectionSpeed defaultConnectionSpeed = createConnectionSpeed(speedId, fallbackSpeedText,
                itemTranslation, language);

        defaultConnectionType.getConnectionSpeed().add(defaultConnectionSpeed);

        return defaultConnectionType;
    }

    private static ConnectionSpeed createConnectionSpeed(String speedId, String fallbackSpeedText,
            Properties itemTranslation, String language)
    {
        ConnectionSpeed speed = new ConnectionSpeed();
        speed.setId(speedId);
        String speedString = getString(itemTranslation, language, "connSpeed." + speed.getId());
        // The fallback text is used only when the lookup returns null, so an empty translation is
        // kept as is.
        speed.setText(speedString != null ? speedString : fallbackSpeedText);
        return speed;
    }

    private static ConnectionType createConnectionType(String id, Properties itemTranslation, String language)
    {
        ConnectionType connType = new ConnectionType();
        connType.setId(id);
        connType.setText(getString(itemTranslation, language, "connType." + connType.getId()));

        return connType;
    }

    /**
     * The dontknow checks ignore case and run before anything is added, so a line with speed id
     * dontknow, or with a new type id dontknow, leaves the model unchanged. An existing type gets
     * the speed appended without a duplicate check, so repeated lines add repeated speeds.
     */
    private static void handleDefaultModelEntries(ConnectionModel model, String connectionId, String speedId,
            String fallbackSpeedText, Properties itemTranslation, String language)
    {
        ConnectionType connType = findConnectionType(model.getConnectionDefault().getConnectionType(),
                connectionId);
        ConnectionSpeed speed = createConnectionSpeed(speedId, fallbackSpeedText, itemTranslation, language);

        if ("dontknow".equalsIgnoreCase(speed.getId()))
        {
            return;
        }

        if (connType == null)
        {
            // create connection type with id which is given in file
            connType = createConnectionType(connectionId, itemTranslation, language);

            if ("dontknow".equalsIgnoreCase(connType.getId().toLowerCase()))
            {
                return;
            }
            model.getConnectionDefault().getConnectionType().add(connType);
        }
        connType.getConnectionSpeed().add(speed);
    }

    private static void handleProviderSpecificModelEntries(ConnectionModel model, String connectionId,
            String providerId, String speedId, String fallbackSpeedText, Properties itemTranslation,
            String language)
    {
        // String.matches needs the whole id to equal one of these six alternatives. Lines for
        // those ids are dropped entirely, while any other id, even one containing one of them, is
        // processed.
        if (!providerId
                .matches("datazugch|datazugnet|tbwilch|lsnech|lausannech|swisscomch"))
        {
            // Get provider
            Pair<ConnectionProvider, Boolean> pair = findOrCreateConnectionProvider(model.getConnectionProvider(),
                    providerId, itemTranslation, language);
            ConnectionProvider provider = pair.getFirst();
            // A new provider is added before the dontknow checks, so a provider whose only lines
            // are dontknow entries stays in the model with no connection types.
            if (pair.getSecond().booleanValue())
            {
                model.getConnectionProvider().add(provider);
            }

            // Get connection type
            ConnectionType connType = findConnectionType(provider.getConnectionType(), connectionId);
            ConnectionSpeed speed = createConnectionSpeed(speedId, fallbackSpeedText, itemTranslation,
                    language);

            if ("dontknow".equalsIgnoreCase(speed.getId()))
            {
                return;
            }

            if (connType == null)
            {
                connType = createConnectionType(connectionId, itemTranslation, language);

                if ("dontknow".equalsIgnoreCase(connType.getId().toLowerCase()))
                {
                    return;
                }

                provider.getConnectionType().add(connType);
            }

            connType.getConnectionSpeed().add(speed);
        }
    }

    /**
     * Failures are logged and swallowed, so main returns normally, which lets the loop in
     * OfferTranslatorWrapper go on with the next language.
     */
    private static void storeConnectionModel(File outFile, ConnectionModel model)
    {
        try
        {
            ConnectionModel.storeAsXml(model, outFile);
        }
        catch (Exception e)
        {
            LOGGER.fatal("Could not store XML file, " + e.getMessage(), e.fillInStackTrace());
        }
    }

    private static String getUsageString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("OfferTranslator <parameter1> [<parameter2> ...]\n");
        sb.append("Usage:\n");
        sb.append("==========================================================================\n");
        sb.append(" Parameter 1\tInput File (e.g. 'offer.txt')\n");
        sb.append(" Parameter 2\tOutput File (XML-File)\n");
        sb.append("*Parameter 3\tConnection items translation via Property-File\n");
        sb.append("            \tIt is sensible to specify the 4th parameter\n");
        sb.append("            \t(e.g. strings.properties)\n");
        sb.append("*Parameter 4\tTarget Language\n");
        sb.append("==========================================================================\n");
        sb.append("*\t\tOptional\n");

        return sb.toString();
    }

    /**
     * Builds the lookup key as <lang>.<key> when a language is set, otherwise as the trimmed key;
     * for example, de and connType.DSL give de.connType.DSL. A value starting with @ names another
     * key: the @ is removed, the rest is trimmed and looked up without a language prefix. This
     * repeats while the result again starts with @, and a missing target yields null.
     */
    private static String getString(Properties props, String lang, String key)
    {
        if (props == null)
        {
            return null;
        }

        String internalKey = ((lang == null || lang.isEmpty()) ? ("" + key.trim()) : (lang + "." + key));
        String value = props.getProperty(internalKey);
        LOGGER.debug(internalKey + " = " + value);

        if (value == null)
        {
            return null;
        }

        // Check for '@' character - this character indicates a key string
        // instead of a value string
        while (value != null && value.startsWith("@"))
        {
            // Remove the '@' character and trim the string -> key is found
            value = value.substring(1).trim();

            // Get the string for the key
            value = props.getProperty(value);
        }

        return value;
    }
}
