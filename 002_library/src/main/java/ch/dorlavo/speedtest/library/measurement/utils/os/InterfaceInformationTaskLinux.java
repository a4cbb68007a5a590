/*
 * Gathers network details on Linux into one combined InterfaceInformation by reading kernel files
 * and parsing the text output of system commands. execute first takes the default gateway and
 * local IPv4 address from /proc/net/route and the gateway MAC from arp. It then builds one record
 * per non-loopback ifconfig block and enriches each record with ethtool, lspci and iwconfig data
 * through applyPatterns and the static pattern tables. Next it copies WLAN values into the
 * combined record, adds scanned cells from iwlist, and adds DNS server details from nslookup.
 * After execute the list holds only the combined record; before it, getInterfaceInformation
 * returns null.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Results live in interfaceInformations between calls; execute refills it on every call, and the
 * two getters only read it.
 */
public class InterfaceInformationTaskLinux
{
    // ~ Fields ----------------------------------------------------------------

    private List<InterfaceInformation> interfaceInformations =
        new ArrayList<InterfaceInformation>();

    // ~ Static Fields ---------------------------------------------------------
    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger( InterfaceInformationTaskLinux.class.getName() );

    /**
     * Maps a value name to a regex and capture group; applyPatterns passes each key unchanged as
     * the setValue name, so keys must match the names InterfaceInformation understands.
     */
    private static final Map<String, RegexGroupSpec> ifconfigPatterns =
        new HashMap<String, RegexGroupSpec>();
    /**
     * Applied to ethtool output for each interface; the same key rules as ifconfigPatterns hold.
     */
    private static final Map<String, RegexGroupSpec> ethtoolPatterns =
        new HashMap<String, RegexGroupSpec>();
    /**
     * Applied to iwconfig output, but only for interfaces where a chip name was found.
     */
    private static final Map<String, RegexGroupSpec> iwconfigPatterns =
        new HashMap<String, RegexGroupSpec>();

    /**
     * Every pattern is compiled here once, and all instances share the compiled patterns
     * read-only.
     */
    static
    {
        // NOTE: patterns for e.g. "en0", "eth0", etc.

        // MAC Address: 00:11:22:33:44:55
        ifconfigPatterns.put( "macAddress",
                              new RegexGroupSpec(
                                  "((?:\\p{XDigit}{2}:){5}\\p{XDigit}{2})" ) );
        ifconfigPatterns
                .put(
                     "ipv4Address",
                     new RegexGroupSpec(
                         "inet\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})",
                         1 ) );
        // The lazy group stops at the next space, so "inet6 addr: fe80::1/64 Scope:Link" yields
        // "fe80::1/64".
        ifconfigPatterns.put(
                             "ipv6Address",
                             new RegexGroupSpec( "inet6\\s*\\S*: (.*?) \\S*" ) );
        // Group 2 of the shared inet regex, the middle address of the three.
        ifconfigPatterns
                .put(
                     "broadcastAddress",
                     new RegexGroupSpec(
                         "inet\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})",
                         2 ) );
        // Group 3 of the shared inet regex, the last address on the inet line.
        ifconfigPatterns
                .put(
                     "netmask",
                     new RegexGroupSpec(
                         "inet\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})\\s*\\S*:((?:\\d{1,3}\\.){3}\\d{1,3})",
                         3 ) );

        // RX packets:2265594 errors:0 dropped:0 overruns:0 frame:0
        ifconfigPatterns.put( "rxStats",
                              new RegexGroupSpec(
                                  "RX(?:\\s|\\S)(?![Bb]yte[s]?)\\S+[:](\\d+)" ) );

        // TX packets:936283 errors:0 dropped:0 overruns:0 carrier:0
        ifconfigPatterns.put( "txStats",
                              new RegexGroupSpec(
                                  "TX(?:\\s|\\S)(?![Bb]yte[s]?)\\S+[:](\\d+)" ) );

        // collisions:0 txqueuelen:1000
        ifconfigPatterns
                .put(
                     "collisions",
                     new RegexGroupSpec(
                         "\\s*collisions[:](\\d+)\\s+txqueuelen[:](\\d+)\\s*",
                         1 ) );

        // collisions:0 txqueuelen:1000
        ifconfigPatterns.put( "txQueueLength", new RegexGroupSpec(
                                  "\\s*collisions[:](\\d+)\\s+txqueuelen[:](\\d+)\\s*", 2 ) );

        // RX bytes:2214216338 (2.0 GiB) TX bytes:610282179 (582.0 MiB)
        ifconfigPatterns.put( "rxBytes", new RegexGroupSpec(
                                  "RX(?:\\S|\\s)[Bb]yte[s]?:(\\d+)" ) );
        // The byte counters need their own patterns because the stats patterns above use a
        // negative lookahead that skips "RX bytes"/"TX bytes"; here "TX bytes:610282179 (582.0
        // MiB)" yields 610282179.
        ifconfigPatterns.put( "txBytes", new RegexGroupSpec(
                                  "TX(?:\\S|\\s)[Bb]yte[s]?:(\\d+)" ) );

        // UP BROADCAST MULTICAST MTU:1500 Metric:1
        ifconfigPatterns.put( "mtu", new RegexGroupSpec( "MTU:(\\d+)" ) );

        // "Link detected: yes" yields "yes"; the speed pattern below is anchored to the whole
        // line, which works because applyPatterns matches one line at a time, and "Speed: 100Mb/s"
        // yields 100.
        ethtoolPatterns.put( "linkDetected", new RegexGroupSpec(
                                 "Link detected: (\\w+)" ) );

        // Speed: 100Mb/s
        ethtoolPatterns.put( "speed", new RegexGroupSpec(
                                 "^\\s*Speed:\\s(\\d+)\\S*$" ) );

        // Port: MII
        ethtoolPatterns.put( "port", new RegexGroupSpec( "Port: (\\S+ ?\\S*)" ) );

        // WLAN informations
        iwconfigPatterns.put( "wlanRouterMac", new RegexGroupSpec(
                                  "Access Point: ((\\p{XDigit}{2}:){5}\\p{XDigit}{2})" ) );
        // For wlanRouterMac above, group 1 is the outer group and holds the full MAC; the inner
        // group only holds the last repeated pair. Here "IEEE 802.11bgn" yields "802.11bgn".
        iwconfigPatterns.put( "wlanRadioType", new RegexGroupSpec(
                                  "IEEE (\\S+)" ) );
        // The text up to the first space after "Bit Rate=" is kept, so "Bit Rate=54 Mb/s" yields
        // "54".
        iwconfigPatterns.put( "wlanResv", new RegexGroupSpec(
                                  "Bit Rate=(.*?) " ) );
        // Same regex as wlanResv, so both keys always receive the same bit rate text.
        iwconfigPatterns.put( "wlanTran", new RegexGroupSpec(
                                  "Bit Rate=(.*?) " ) );
        // Numerator of the link quality; for "Link Quality=60/70" this is 60 and wlanSignalPegel2
        // is 70, and execute later turns the pair into a percentage.
        iwconfigPatterns.put( "wlanSignalPegel1", new RegexGroupSpec(
                                  ".*Link Quality=(\\d+)/(\\d+)", 1 ) );
        // Denominator of the same link quality fraction.
        iwconfigPatterns.put( "wlanSignalPegel2", new RegexGroupSpec(
                                  ".*Link Quality=(\\d+)/(\\d+)", 2 ) );
    }

    // ~ Methods ---------------------------------------------------------------

    public void execute()
    {
        // Clearing first stops results of an earlier call from mixing into this one.
        this.interfaceInformations.clear();

        // The record with an empty name collects device-wide values; it is the one kept at the
        // end.
        InterfaceInformation interfaceInformation =
            new InterfaceInformation( "" );

        // Get default gateway
        BufferedReader br = null;
        // /proc/net/route is tab-separated with the interface in column 0, the destination in 1
        // and the gateway in 2; the header row holds "Destination" in column 1 and so never
        // matches below.
        try {
            br = new BufferedReader( new FileReader( "/proc/net/route" ) );
            String line = null;
            String trimmed = null;

            while ((line = br.readLine()) != null) {
                trimmed = line.trim();

                // Default route has destination 00000000, gateway is little endian hex
                String[] fields = Tokenizer.parse(trimmed, '\t', true, true);
                // A destination of 00000000 marks the default route; only the first such row is
                // used.
                if (fields.length > 1 && "00000000".equals(fields[1])) {
                    String ipAddress = fields[2];
                    if (ipAddress.length() == 8) {
                        String[] octets = new String[4];
                        octets[3] =
                            String.valueOf(Integer.parseInt(
                                ipAddress.substring(0, 2), 16));
                        octets[2] =
                            String.valueOf(Integer.parseInt(
                                ipAddress.substring(2, 4), 16));
                        octets[1] =
                            String.valueOf(Integer.parseInt(
                                ipAddress.substring(4, 6), 16));
                        octets[0] =
                            String.valueOf(Integer.parseInt(
                                ipAddress.substring(6, 8), 16));

                        interfaceInformation.setValue(
                            "defaultGatewayIpv4",
                            octets[0] + "." + octets[1] + "." + octets[2] + "."
                                + octets[3] );
                    }

                    // get ip address of this device
                    NetworkInterface nif =
                        NetworkInterface.getByName( fields[0] );
                    // The local IPv4 is taken from the default route's interface, and the first
                    // Inet4Address found wins.
                    Enumeration<InetAddress> inetAddresses =
                        nif.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress ip = inetAddresses.nextElement();
                        if (ip instanceof Inet4Address) {
                            String ipToString = ip.toString();
                            if (ipToString.startsWith("/")) {
                                ipToString = ipToString.substring(1);
                            }

                            interfaceInformation.setValue("ipv4Address",
                                ipToString);

                            // Reading stops once an IPv4 address is found.
                            br.close();
                            break;
                        }
                    }

                    // Reached after the default route row whether or not an IPv4 address was
                    // found; later rows are not read.
                    br.close();
                    break;
                }
            }

            // Also reached when the file ends without any default route row.
            if (br != null) br.close();
        }
        catch (IOException ioException) {
            // On a read error only a log entry is made; the gateway and IPv4 values stay unset.
            logger.error( ioException.getMessage() );
        }

        // This MAC, resolved from the default-route IPv4, later selects which interface is scanned
        // with iwlist.
        interfaceInformation.setValue("macAddress", NetworkUtils
            .getMacAddress(interfaceInformation.getIpv4Address()));

        // Add default gateway MAC address
        OsCommandTask arpTask = new OsCommandTask( "arp", "-a" );
        // LANG=EN makes the tools print the English labels that every pattern in this class looks
        // for.
        arpTask.getEnvironment().put( "LANG", "EN" );
        arpTask.execute();
        List<String> lines;

        try {
            // When the output cannot be read, an empty list is used so the loops below simply do
            // nothing.
            lines = arpTask.getStdoutLines();
        }
        catch (PerformanceException performanceException) {
            logger.error( performanceException.getMessage(),
                          performanceException );
            lines = new ArrayList<String>();
        }

        for (String line : lines) {
            String trimmed = line.trim();
            String[] spaceSeparated =
                Tokenizer.parse(trimmed, ' ', true, true);

            if (spaceSeparated.length >= 4) {
                if (spaceSeparated[1].equals("("
                    + interfaceInformation.getDefaultGatewayIpv4() + ")")) {
                    // valid column count and the default gateway ipv4 address
                    // matching
                    interfaceInformation.setValue( "defaultGatewayMac",
                                                   spaceSeparated[3] );
                }
            }
        }

        // Read out the static data
        try {
            // readInterfaces returns one record per non-loopback ifconfig block; the loop below
            // adds details to each of them.
            interfaceInformations.addAll( readInterfaces() );

            for (InterfaceInformation ii : interfaceInformations) {
                // Check if ethernet interface has link
                OsCommandTask task = new OsCommandTask( "ethtool",
                    ii.getInterfaceName() );
                task.getEnvironment().put( "LANG", "EN" );
                task.execute();

                try {
                    lines = task.getStdoutLines();
                }
                catch (PerformanceException performanceException) {
                    logger.error( performanceException.getMessage(),
                                  performanceException );
                    lines = new ArrayList<String>();
                }

                // Later matching lines overwrite earlier ones for the same key.
                applyPatterns( lines, ii, ethtoolPatterns );

                // Read the manufacturer information from lspci via the PCI-ID
                ii.setPciId( readPciId( ii.getInterfaceName() ) );

                // Interfaces named wlan* are looked up as "Network controller" in lspci; all
                // others are looked up as "Ethernet controller".
                if (ii.getInterfaceName().toLowerCase().startsWith( "wlan" )) {
                    // WLAN, try to get wlan chip info
                    ii.setManufacturer( lookupWlanChip( ii.getPciId() ) );
                    ii.setValue( "wlanChip", ii.getManufacturer() );
                }
                else {
                    ii.setManufacturer( lookupEthernetChip( ii.getPciId() ) );
                }

                // If neither lookup found a chip, the Ethernet lookup runs once more and iwconfig
                // is skipped. If a chip was found by either lookup, iwconfig is run for the
                // interface.
                if (ii.getManufacturer() == null) {
                    ii.setManufacturer( lookupEthernetChip( ii.getPciId() ) );
                }
                else {
                    task =
                        new OsCommandTask("iwconfig", ii.getInterfaceName());
                    task.getEnvironment().put("LANG", "EN");
                    task.execute();

                    try {
                        lines = task.getStdoutLines();
                    }
                    catch (PerformanceException performanceException) {
                        logger.error(performanceException.getMessage(),
                            performanceException);
                        lines = new ArrayList<String>();
                    }

                    applyPatterns(lines, ii, iwconfigPatterns);

                    // wlanMac is filled only when iwconfig reported an access point for this
                    // interface.
                    if (ii.getWlanRouterMac() != null) {
                        ii.setValue("wlanMac", ii.getMacAddress());
                    }
                }
            }
        }
        catch (RuntimeException runtimeException) {
            // A runtime failure stops the enrichment of the remaining interfaces. Records already
            // added stay in the list with what they had gained so far.
            logger.error( "Could not get interface information from system, ...",
                          runtimeException );
        }

        // Copy speed and WLAN values of the WLAN interfaces into the combined
        // interface information
        for (InterfaceInformation ii : interfaceInformations) {
            // Each interface with WLAN copies its speed into the combined record, and later
            // interfaces overwrite earlier ones.
            if (ii.hasWlan()) {
                interfaceInformation.setValue("speed", ii.getSpeed());

                if (ii.isWlanMeasurement() && ii.hasWlan()) {
                    interfaceInformation.setValue("wlanChip", ii.getWlanChip());
                    interfaceInformation.setValue("wlanMac", ii.getWlanMac());
                    interfaceInformation
                        .setValue("wlanRouterMac", ii.getWlanRouterMac());
                    interfaceInformation.setValue("wlanRadioType",
                        ii.getWlanRadioType());
                    interfaceInformation.setValue("wlanResv", ii.getWlanResv());
                    interfaceInformation
                        .setValue("wlanTran", ii.getWlanTrans());

                    // For the measured WLAN interface, speed is replaced by the transmit bit rate
                    // text.
                    interfaceInformation.setValue("speed", ii.getWlanTrans());

                    try
                    {
                        // The percentage is pegel1 / pegel2 * 100 with no decimals, formatted in
                        // the default locale: 60/70 gives 85.71, shown as "86". Non-numeric text
                        // only causes a debug log and leaves the value unset.
                        NumberFormat numberFormat = NumberFormat.getInstance();
                        numberFormat.setMaximumFractionDigits(0);

                        interfaceInformation.setValue(
                            "wlanSignalPegel",
                            numberFormat.format(
                            Double.valueOf(ii.getValue("wlanSignalPegel1"))
                                / Double.valueOf(ii.getValue("wlanSignalPegel2"))
                                    * 100.0));
                    }
                    catch (NumberFormatException exception)
                    {
                        logger.debug("Could not get wlan signal pegel, ...");
                    }
                }
            }
        }

        // Scan patterns: cellPattern captures labels such as "Cell 01" that serve as map keys, and
        // bssidPattern keeps everything after "Address:", which is trimmed later.
        Pattern cellPattern = Pattern.compile(".*(Cell (\\d+)) -.*");
        Pattern essidPattern = Pattern.compile(".*ESSID:(.*)");
        Pattern bssidPattern = Pattern.compile(".*Address:\\w*(.*)");
        Pattern channelPattern = Pattern.compile(".*Channel:(.*)");
        Pattern qualityPattern =
            Pattern.compile(".*Quality=(\\d+)/(\\d+)");

        // Maps each cell label to all the scan output lines that belong to that cell.
        Map<String, List<String>> cell = null;
        String cellNo = "";

        for (InterfaceInformation ii : interfaceInformations) {
            // Only the interface whose MAC equals the default-route MAC (compared
            // case-insensitively) is considered for scanning.
            if (!interfaceInformation.getMacAddress().equalsIgnoreCase(
                ii.getMacAddress())) {
                // MAC does not match with already measured address from Ethernet
                continue;
            }

            if (!ii.isWlanMeasurement() || !ii.hasWlan()) {
                // Only scan on the measured wlan interface
                continue;
            }

            // Run iwlist program to get the wlan cell information
            OsCommandTask task = new OsCommandTask("iwlist", ii.getInterfaceName(), "scanning");
            // iwlist is run with the same English locale so that the Cell, ESSID, Address, Channel
            // and Quality labels appear.
            task.getEnvironment().put("LANG", "EN");
            task.execute();

            try {
                lines = task.getStdoutLines();
            }
            catch (PerformanceException performanceException) {
                logger.error(performanceException.getMessage(), performanceException);
                lines = new ArrayList<String>();
            }

            // Reset for each scanned interface so that cells from another interface are not mixed
            // in.
            cell = new HashMap<String, List<String>>();
            cellNo = "";

            // Read content line by line and map the line contents to cell map
            // Fill all lines of a cell entry to a cell entry
            for (String line : lines) {
                // The header line, e.g. "wlan0 Scan completed :", contains the interface name and
                // is skipped.
                if (line.contains(ii.getInterfaceName())) {
                    // Ignore first line which is not in a cell
                    continue;
                }

                Matcher m = cellPattern.matcher(line);

                // A "Cell xx -" line starts a new entry. Every following line is appended to the
                // most recently started cell, so cell membership depends on the order of the
                // output lines.
                if (m.find()) {
                    // Add new cell
                    cellNo = m.group(1);
                    List<String> cellEntry = new ArrayList<String>();
                    cellEntry.add(line);
                    cell.put(cellNo, cellEntry);
                }
                else {
                    // Line does not start with "Cell xx - " so add it to the
                    // current cell) which is identified by cellNo
                    cell.get(cellNo).add(line);
                }
            }

            // Read and fill each cell entry using the patterns defined above
            for (Map.Entry<String, List<String>> entry : cell.entrySet()) {
                // Cells are visited in HashMap order, not scan order, so the order of addWlanInfo
                // calls is not fixed.
                WlanInformation wi = null;
                BssidInformation bi = new BssidInformation();

                for (String cellEntry : entry.getValue()) {
                    Matcher m = essidPattern.matcher(cellEntry);

                    // Only the first ESSID line of a cell is used; ESSID:"Home" becomes Home once
                    // the surrounding quotes are removed and the text is trimmed.
                    if (m.find()) {
                        wi = new WlanInformation();

                        // Output sample
                        // ESSID:"Example WiFi"
                        // Use substring

                        String ssid = m.group(1);
                        if (ssid.startsWith("\"")) {
                            ssid = ssid.substring(1);
                        }

                        if (ssid.endsWith("\"")) {
                            ssid = ssid.substring(0, ssid.length() - 1);
                        }

                        ssid = ssid.trim();

                        wi.setSsid(ssid);
                        break;
                    }
                }

                // A cell without an ESSID adds nothing to the result.
                if (wi == null) {
                    // SSID was not found
                    continue;
                }

                // Each line is tested for address, then channel, then quality, and the continue
                // statements make sure at most one of these applies per line.
                for (String cellEntry : entry.getValue()) {
                    Matcher m = bssidPattern.matcher(cellEntry);

                    if (m.find()) {
                        // Output sample
                        // Cell 01 - Address: 00:11:22:33:44:55

                        bi.setBssid(m.group(1).trim());
                        // Exact string equality with the combined record's router MAC, so the
                        // upper or lower case must match as well.
                        bi.setConnectedToBssid( interfaceInformation
                                .getWlanRouterMac().equals( bi.getBssid() ) );
                        continue;
                    }

                    m = channelPattern.matcher(cellEntry);

                    if (m.find()) {
                        // Channel:5

                        bi.setChannel(m.group(1));
                        continue;
                    }

                    m = qualityPattern.matcher(cellEntry);

                    if (m.find()) {
                        // Quality=10/100 Signal level=-85 dBm

                        try
                        {
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setMaximumFractionDigits(0);

                            // "Quality=10/100" gives 10 / 100 * 100, shown as "10"; if parsing
                            // fails, the value is set to an empty string.
                            bi.setSignalPegel(numberFormat.format(
                                Double.parseDouble(m.group(1)) / Double.parseDouble(m.group(2)) * 100));
                        }
                        catch (NumberFormatException exception)
                        {
                            bi.setSignalPegel("");
                        }
                    }
                }

                // Each cell yields one WlanInformation holding exactly one BssidInformation, with
                // its radio type left empty.
                bi.setRadioType("");
                wi.getBssidList().add(bi);
                // Cells that share an SSID are still added as separate entries.
                interfaceInformation.addWlanInfo(wi);
            }
        }

        // Set before nslookup so the command can read the host name back through the getter.
        interfaceInformation.setValue("dnsTestServer", "google.com");

        // Get DNS server IP address and error
        OsCommandTask osCommand = new OsCommandTask( "nslookup",
            interfaceInformation.getDnsTestServer() );
        osCommand.getEnvironment().put( "LANG", "EN" );
        osCommand.execute();

        try {
            lines = osCommand.getStdoutLines();
        }
        catch (PerformanceException performanceException) {
            logger.error( performanceException.getMessage(),
                          performanceException );
            lines = new ArrayList<String>();
        }

        try {
            String trimmed = lines.get(0).trim(); // first line
            // Server: 192.168.0.1
            // Address: 192.168.0.1#53
            String[] colonSeparated =
                Tokenizer.parse(trimmed, ':', true, true);
            String dnsServerName = colonSeparated[1];
            interfaceInformation.setValue("dnsServerName", dnsServerName);
        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        }
        catch (NumberFormatException numberFormatException) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        }

        try {
            String trimmed = lines.get(1).trim(); // second line
            // Server: 192.168.0.1
            // Address: 192.168.0.1#53
            String[] colonSeparated =
                Tokenizer.parse(trimmed, ':', true, true);
            String firstValueWithoutPort =
                colonSeparated[1].substring(0,
                    colonSeparated[1].indexOf("#"));

            interfaceInformation.setValue("dnsServerIpAddress",
                firstValueWithoutPort);

        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        }
        catch (NumberFormatException numberFormatException) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        }

        // At this place, we have the InterfaceInformation we need...
        // now make it the one to pass on
        interfaceInformations.clear();
        // From here on the list holds only the combined record; the per-interface records are
        // dropped.
        interfaceInformations.add( interfaceInformation );
    }

    /**
     * Returns the text after "Ethernet controller: " on the first lspci line that starts with
     * pciId, or null. A null pciId returns null without running lspci, and every other call runs
     * lspci again.
     */
    private static String lookupEthernetChip(String pciId)
    {
        if (pciId == null) return null;

        // Try to get ethernet chip information from lspci
        String ethernetChip = null;

        List<String> lines;
        OsCommandTask osCommand = new OsCommandTask( "lspci" );
        osCommand.getEnvironment().put( "LANG", "EN" );
        osCommand.execute();

        try {
            lines = osCommand.getStdoutLines();
        }
        catch (PerformanceException performanceException) {
            logger.error( performanceException.getMessage(),
                          performanceException );
            lines = new ArrayList<String>();
        }

        for (String line : lines) {
            // lspci lines begin with the short bus address, e.g. "01:00.0 Ethernet controller:
            // ...", which is the same form readPciId returns.
            if (line.startsWith(pciId)) {
                Pattern p =
                        Pattern.compile(".*Ethernet controller: (.+)");
                Matcher m = p.matcher(line);

                if (m.find()) {
                    ethernetChip = m.group(1);
                    break;
                }
            }
        }

        return ethernetChip;
    }

    /**
     * Same flow as lookupEthernetChip, except that only lines containing "Network controller" can
     * match; null pciId or no match gives null.
     */
    private static String lookupWlanChip( String pciId )
    {
        if (pciId == null) return null;

        // Try to get wlan chip information from lspci
        String wlanChip = null;

        List<String> lines;
        OsCommandTask osCommand = new OsCommandTask( "lspci" );
        osCommand.getEnvironment().put( "LANG", "EN" );
        osCommand.execute();

        try {
            lines = osCommand.getStdoutLines();
        }
        catch (PerformanceException performanceException) {
            logger.error( performanceException.getMessage(),
                          performanceException );
            lines = new ArrayList<String>();
        }

        // The chip returned is the "Network controller" line whose bus address matches pciId.
        for (String line : lines) {
            // often would be "Network controller" for wlan. Additional
            // "Ethernet controller" would be real ethernet
            if (line.startsWith( pciId ) && line.contains( "Network controller" )) {
                // matching line: Network controller: Broadcom Corporation BCM4312
                // 802.11b/g LP-PHY (rev 01)
                Pattern p =
                    Pattern.compile( ".*Network controller: (.+)" );
                Matcher m = p.matcher( line );

                if (m.find()) {
                    // is 'Broadcom Corporation BCM4312
                    // 802.11b/g LP-PHY (rev 01)'
                    wlanChip = m.group( 1 );
                    break;
                }
            }
        }

        return wlanChip;
    }

    /**
     * Retrieves the PCI-ID for a given device name.
     * 
     * @param deviceName the network interface name
     * @return the PCI-ID for the device. Null if not available
     */
    private static String readPciId( String deviceName )
    {
        // /sys/class/net/<name>/device links to the device directory, whose canonical name is a
        // bus address such as "0000:01:00.0". For an interface without that link, the name stays
        // "device", which has no colon, so null is returned.
        File netDir = new File( "/sys/class/net", deviceName );
        File deviceDir = new File( netDir, "device" );

        String canonicalName;
        try {
            canonicalName = deviceDir.getCanonicalFile().getName();
            int pos = canonicalName.indexOf( ':' );
            if (pos == -1) {
                // Could not find ':' in "0000:01:00.0"
                // --> seems not to be a PCI device
                return null;
            }

            return canonicalName.substring( pos + 1 ); // "01:00.0"
        }
        catch (IOException ioException) {
            return null;
        }
    }

    /**
     * Runs ifconfig and splits its output into blocks at blank lines. A block is recorded only
     * when a blank line follows it, so lines after the last blank line are not collected.
     */
    private List<InterfaceInformation> readInterfaces()
    {
        List<InterfaceInformation> interfaces =
            new ArrayList<InterfaceInformation>();

        List<String> lines;
        OsCommandTask osCommand = new OsCommandTask( "ifconfig" );
        osCommand.getEnvironment().put( "LANG", "EN" );
        osCommand.execute();

        try {
            lines = osCommand.getStdoutLines();
        }
        catch (PerformanceException performanceException) {
            logger.error( performanceException.getMessage(),
                          performanceException );
            lines = new ArrayList<String>();
        }

        // Separate output in different interface blocks
        // Separation of each interface blocks is done via an empty new line

        Pattern pattern = Pattern.compile( "^(\\w+)" );

        List<List<String>> allInterfacesInfo = new ArrayList<List<String>>();
        List<String> interfaceSpecificInfo = new ArrayList<String>();

        for (String line : lines) {
            if (line.trim().isEmpty()) {
                allInterfacesInfo.add( interfaceSpecificInfo );
                interfaceSpecificInfo = new ArrayList<String>();
            }
            else {
                interfaceSpecificInfo.add( line );
            }
        }

        for (List<String> lines2 : allInterfacesInfo) {
            if (!lines2.isEmpty()) {
                // The name is the leading run of word characters on the block's first line: "eth0
                // Link encap:Ethernet" gives "eth0", and the loopback "lo" is skipped.
                Matcher matcher = pattern.matcher( lines2.get( 0 ) );
                if (matcher.find()) {
                    // Interface name is the first part of the block
                    String name = matcher.group( 1 );
                    if (!"lo".equals( name )) {
                        InterfaceInformation interfaceInformation =
                            new InterfaceInformation( name );
                        applyPatterns( lines2, interfaceInformation,
                                       ifconfigPatterns );
                        interfaces.add( interfaceInformation );
                    }
                }
            }
        }

        return interfaces;
    }

    /**
     * Tests every line against every pattern and stores any match under the pattern's key. When
     * several lines match one key, the last matching line wins.
     */
    private void applyPatterns(
        List<String> lines, InterfaceInformation ii,
        Map<String, RegexGroupSpec> patterns )
    {
        for (String line : lines) {
            for (Map.Entry<String, RegexGroupSpec> pattern : patterns.entrySet()) {
                String name = pattern.getKey();
                RegexGroupSpec value = pattern.getValue();
                Pattern p = value.getPattern();
                int group = value.getGroup();

                Matcher m = p.matcher( line );

                // Check if we really got the information we want. In this case
                // is the regex and the input (current line) matching and at
                // least one group in the regex is available
                String extractedValue = null;
                // Patterns without groups are never tried. A group that took no part in the match
                // returns null, and nothing is stored for it.
                if (m.groupCount() != 0 && m.find()) {
                    extractedValue = m.group( group );
                }

                if (extractedValue != null) {
                    ii.setValue( name, extractedValue );
                }
            }
        }
    }

    /**
     * Returns InterfaceInformation for this device
     * 
     * @return InterfaceInformation for this device
     */
    public InterfaceInformation getInterfaceInformation()
    {
        // Null before the first execute. After execute the list holds exactly the combined record.
        if (interfaceInformations.isEmpty()) {
            return null;
        }
        else {
            return interfaceInformations.get( 0 );
        }
    }

    public List<InterfaceInformation> getInterfaceInformations()
    {
        // Returns the field itself rather than a copy, so changes made by a caller affect this
        // object.
        return interfaceInformations;
    }

    // ~ Inner Classes ---------------------------------------------------------

    static final class RegexGroupSpec
    {
        // ~ Fields ------------------------------------------------------------

        private final Pattern pattern;
        /**
         * Index of the capture group whose text applyPatterns stores.
         */
        private final int group;

        // ~ Constructors ------------------------------------------------------

        public RegexGroupSpec( String regex, int group )
        {
            // Compiled once when the entry is built, so an invalid regex fails during class
            // initialisation.
            this.pattern = Pattern.compile( regex );
            this.group = group;
        }

        public RegexGroupSpec( String regex )
        {
            // Group 1 is the default, used by the patterns whose value is their first group.
            this( regex, 1 );
        }

        // ~ Methods -----------------------------------------------------------

        public final Pattern getPattern()
        {
            return pattern;
        }

        public final int getGroup()
        {
            return group;
        }
    }
}
