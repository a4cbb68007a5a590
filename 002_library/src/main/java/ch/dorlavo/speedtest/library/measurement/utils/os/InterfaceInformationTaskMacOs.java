/*
 * Gathers network details on macOS by running route, ifconfig, arp, system_profiler, airport and
 * nslookup one after another and parsing their text output into one InterfaceInformation. The
 * steps depend on each other: the route lookups pick the interface name passed to ifconfig and the
 * gateway address that arp matches, and system_profiler supplies the connected BSSID that airport
 * scan results are compared with. A command whose output cannot be read is logged and treated as
 * empty output, so the remaining steps still run. Each execute call replaces the previously
 * collected result.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Collects interface information on macOS from the output of
 * route, ifconfig, arp, system_profiler, airport and nslookup.
 */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class InterfaceInformationTaskMacOs {

    // ------------------------------------------------
    // //Variablen
    // -----------------------------------------------

    // gesammelte Interface-Informationen
    private List<InterfaceInformation> interfaceInformations = new ArrayList<InterfaceInformation>();

    // logger
    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(InterfaceInformationTaskMacOs.class.getName());

    // Map fuer pattern matching der system_profiler Ausgabe
    private static final Map<String, PatternRule> patterns;
    static {
        // Built once for the class, so each regex is compiled a single time and shared by every
        // instance; each key is the InterfaceInformation field that receives the matched group.
        patterns = new HashMap<String, PatternRule>();
        patterns.put("interfaceName", new PatternRule("(en\\d{1,2}):"));
        patterns.put("wlanChip", new PatternRule("Card Type: (.*)"));
        patterns.put("wlanMac", new PatternRule("MAC Address: ((\\p{XDigit}{2}:){5}\\p{XDigit}{2})"));
        patterns.put("wlanRouterMac", new PatternRule("BSSID: ((\\p{XDigit}{2}:){5}\\p{XDigit}{2})"));
        patterns.put("wlanRadioType", new PatternRule("PHY Mode: (.*)"));
        patterns.put("wlanChannel", new PatternRule("Channel: (\\d{1,3})"));
        patterns.put("wlanResv", new PatternRule("Transmit Rate: (\\d{1,5})"));
        patterns.put("wlanTran", new PatternRule("Transmit Rate: (\\d{1,5})"));
        // Quality of Signal (Qualitaet des Funkverkehrs)
        patterns.put("wlanSignalPegel", new PatternRule("Signal / Noise: -(\\d+)"));
        // Funkstoerung
        patterns.put("wlanSignalNoise", new PatternRule("Signal / Noise: -\\d+ dBm / -(\\d+)"));
    }

    // ------------------------------------------------
    // //Konstruktoren
    // -----------------------------------------------

    private Boolean refSerIpv6 = false;

    // The flag decides whether the MAC address is looked up through the IPv6 or the IPv4 address
    // found by ifconfig.
    public InterfaceInformationTaskMacOs(Boolean isRefSerIpv6) {
        refSerIpv6 = isRefSerIpv6;
    }

    // ------------------------------------------------
    // //Hauptmethoden
    // -----------------------------------------------

    /*
     * hier werden die Verschiedenen Befehle ausgefuehrt
     * 1. route (IPv4 und IPv6)
     * 2. ifconfig
     * 3. arp -a
     * 4. system profiler (bei WLAN)
     * 5. airport -s
     * 6. DNS -> nslookup, Server und Address
     */
    public void execute() {
        // Clearing first means a repeated execute leaves only the newest result in the list.
        this.interfaceInformations.clear();
        String interfaceName = "";
        // The object is created with an empty name; the route lookups below change only the local
        // variable, which is used solely as the ifconfig argument.
        InterfaceInformation interfaceInformation = new InterfaceInformation(interfaceName);

        // IPv4 Adresse aus der "inet" Zeile
        Pattern pattern = Pattern.compile("inet ((\\d{1,3}\\.){3}\\d{1,3})");
        Pattern patternIpV6 = Pattern.compile("inet6 ([0-9a-f:]+) prefixlen");
        // Captures the link speed digits, e.g. "1000" from "(1000baseT <full-duplex>)".
        Pattern patternSpeed = Pattern.compile("((\\d{1,5}))baseT");

        OsCommandTask task;
        List<String> directories;

        // route -n get 8.8.8.8 ----------------------------------------------------------------
        // default auf 8.8.8.8 routen, um default gateway zu erfahren
        task = new OsCommandTask("route", "-n", "get", "8.8.8.8");
        // Forcing English output keeps labels such as "gateway" and "interface" matching the
        // literal keys compared below.
        task.getEnvironment().put("LANG", "EN");
        task.execute();

        try {
            // If stdout cannot be read the list is empty, the loop does nothing and the gateway
            // and interface stay unset.
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        for (String directory : directories) {
            String line = directory;
            line = line.trim();
            String[] arr = Tokenizer.parse(line, ':', true, true);

            // The first token is the label before the colon, so a line "gateway: x" stores x as
            // the IPv4 default gateway.
            if ("gateway".equals(arr[0])) {
                interfaceInformation.setValue("defaultGatewayIpv4", arr[1]);
            } else if ("interface".equals(arr[0])) {
                interfaceName = arr[1];
            }
        }
        // route -n get -inet6 2001:4860:4860::8888 ---------------------------------------------
        // gateway: <adresse>%<interface> -------------> gateway, ohne den Teil ab %
        // interface: <interface> -------> interface

        task = new OsCommandTask("route", "-n", "get", "-inet6", "2001:4860:4860::8888");
        task.getEnvironment().put("LANG", "EN");
        task.execute();

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        for (String directory : directories) {
            String line = directory;
            line = line.trim();
            String[] arr = Tokenizer.parse(line, ' ', true, true);

            if ("gateway:".equals(arr[0])) {
                // A link-local gateway like "fe80::1%en0" carries a scope suffix; everything from
                // "%" on is cut off, and a gateway without "%" is kept whole.
                int scopeIndex = arr[1].indexOf("%");
                interfaceInformation.setValue("defaultGatewayIpv6", scopeIndex < 0 ? arr[1] : arr[1].substring(0, scopeIndex));
            } else if ("interface:".equals(arr[0])) {
                interfaceName = arr[1];
            }
        }
        // "ifconfig <interface>" -------------------------------------------------------------
        // man -- ifconfig primary configuration utility for TCP/IP network
        // interfaces
        String cmdifcfg = "ifconfig";
        // If neither route lookup reported an interface, ifconfig is called with an empty name.
        task = new OsCommandTask(cmdifcfg, interfaceName);
        task.getEnvironment().put("LANG", "EN");
        task.execute();

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        for (String directory : directories) {
            String line = directory;
            line = line.trim();
            // Every line is tested against all three patterns, so when several inet or inet6 lines
            // exist the last matching one wins.
            Matcher matcher = pattern.matcher(line);
            Matcher matcherIpV6 = patternIpV6.matcher(line);
            Matcher matcherSpeed = patternSpeed.matcher(line);
            if (matcher.find()) {
                interfaceInformation.setValue("ipv4Address", matcher.group(1));
            }
            if (matcherIpV6.find()) {
                interfaceInformation.setValue("ipv6Address", matcherIpV6.group(1));
            }
            if (matcherSpeed.find()) {
                // A NumberFormatException raised while storing the speed is only logged, leaving
                // the speed unset.
                try {
                    interfaceInformation.setValue("speed", matcherSpeed.group(1));
                } catch (NumberFormatException e) {
                    logger.debug("Could not get Speed from ifconfig, ...");
                }
            }
        }
        // ----------------------------------- 
        // Ermittlung MAC Adresse
        if (interfaceInformation.getIpv6Address() != null && this.refSerIpv6) {
            interfaceInformation.setValue("macAddress", NetworkUtils.getMacAddress(interfaceInformation.getIpv6Address()));
        } else if (interfaceInformation.getIpv4Address() != null && !this.refSerIpv6) {
            interfaceInformation.setValue("macAddress", NetworkUtils.getMacAddress(interfaceInformation.getIpv4Address()));
        }

        // "arp -a" ---------------------------------------------------------------------------
        // man -- arp display, set or delete the arp table entry
        String cmdarpa = "arp";
        task = new OsCommandTask(cmdarpa, "-a");
        task.getEnvironment().put("LANG", "EN");
        task.execute();

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        for (String directory : directories) {
            String line = directory;
            line = line.trim();
            // An arp line looks like "? (gw) at mac on en0 ...", so the gateway sits in
            // parentheses at index 1 and the MAC at index 3.
            String[] arr = Tokenizer.parse(line, ' ', true, true);

            // 0 = Name
            // 1 = Gateway
            // 2 = "at"
            // 3 = MAC
            if (arr.length >= 4 && arr[1].equals("(" + interfaceInformation.getDefaultGatewayIpv4() + ")")) {
                interfaceInformation.setValue("defaultGatewayMac", arr[3]);
            }
        }

        // System_profiler ---------------------------------------------------------------------
        // man -- Reports on the hardware and software configuration of your Mac

        String process = "/usr/sbin/system_profiler";
        String parameter1 = "-detailLevel";
        String parameter2 = "basic";
        String parameter3 = "SPAirPortDataType";

        // Asks only for the Wi-Fi section; its connection details feed the pattern map.
        task = new OsCommandTask(process, parameter1, parameter2, parameter3);
        task.getEnvironment().put("LANG", "EN");// setzt die environment variables
        task.execute();// fuehrt den task aus

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        // apply all patterns
        applyPatterns(directories, interfaceInformation, patterns);

        // Calculate signal pegel quality
        if (interfaceInformation.isWlanMeasurement()) {
            try {
                // Both values are stored without sign, so noise minus signal is the margin in dB;
                // with signal 55 and noise 90 the difference 35 falls in the band above 25 and the
                // stored signal becomes "80".
                int diffSignalNoiseSignalStrength = Integer.valueOf(interfaceInformation.getWlanSignalNoise()) - Integer.valueOf(interfaceInformation.getWlanSignalPegel());
                if (diffSignalNoiseSignalStrength > 40) {
                    interfaceInformation.setValue("wlanSignalPegel", "100");
                } else if (diffSignalNoiseSignalStrength > 25 && diffSignalNoiseSignalStrength <= 40) {
                    interfaceInformation.setValue("wlanSignalPegel", "80");
                } else if (diffSignalNoiseSignalStrength > 15 && diffSignalNoiseSignalStrength <= 25) {
                    interfaceInformation.setValue("wlanSignalPegel", "60");
                } else if (diffSignalNoiseSignalStrength > 10 && diffSignalNoiseSignalStrength <= 15) {
                    interfaceInformation.setValue("wlanSignalPegel", "40");
                } else if (diffSignalNoiseSignalStrength <= 10) {
                    interfaceInformation.setValue("wlanSignalPegel", "20");
                }

            } catch (NumberFormatException e) {
                logger.debug("Could not get wlanSignalPegel, ...");
            } catch (NullPointerException e) {
                logger.debug("Could not get wlanSignalPegel, ...");
            }
        }

        // airport -s -----------------------------------------------------------------------
        // man -- airport: The normal way to use it is with the -s flag:
        String cmdairport = "/System/Library/PrivateFrameworks/Apple80211.framework"
            + "/Versions/A/Resources/airport";
        task = new OsCommandTask(cmdairport, "-s");
        task.getEnvironment().put("LANG", "EN");
        task.execute();

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }
        /*
         * Spalten der Ausgabe:
         * SSID BSSID RSSI CHANNEL HT SECURITY
         */
        Pattern p = Pattern.compile("(.*)((\\p{XDigit}{2}:){5}\\p{XDigit}{2})\\s-(\\d*)\\s*(\\d*)");

        for (String directory : directories) {
            Matcher m = p.matcher(directory);

            if (m.find()) {
                // Every matching scan line creates its own WlanInformation holding exactly one
                // BSSID entry.
                WlanInformation wlanInformation = new WlanInformation();
                wlanInformation.setSsid(m.group(1).trim());

                BssidInformation bssidInformation = new BssidInformation();
                bssidInformation.setBssid(m.group(2).trim());

                // Marks the access point whose BSSID equals the one system_profiler reported as
                // connected.
                if (bssidInformation.getBssid().equals(interfaceInformation.getWlanRouterMac())) {
                    bssidInformation.setConnectedToBssid(true);
                }

                String rssiValue = m.group(4).trim();
                // The RSSI digits were captured without the minus, so they are negated back, e.g.
                // "50" becomes -50.
                int negRssiValue = -Integer.valueOf(rssiValue);
                if (negRssiValue >= -30) {
                    bssidInformation.setSignalPegel("100");
                } else if (negRssiValue >= -67 && (negRssiValue < -30)) {
                    // Linear scale in this band: -50 gives 75 + 17 * 100/148 = 86.49, rounded to
                    // "86".
                    bssidInformation.setSignalPegel(String.valueOf(Math.round(75F + (-67F - negRssiValue) * (-1 * (100F / 148F)))));

                } else if (negRssiValue >= -70 && (negRssiValue < -67)) {
                    // Example: -68 gives 50 + 2 * 100/12 = 66.67, rounded to "67".
                    bssidInformation.setSignalPegel(String.valueOf(Math.round(50F + (-70F - negRssiValue) * (-1 * (100F / 12F)))));

                } else if (negRssiValue >= -80 && (negRssiValue < -70)) {
                    // Example: -75 gives 25 + 5 * 2.5 = 37.5, which Math.round turns into "38".
                    bssidInformation.setSignalPegel(String.valueOf(Math.round(25F + (-80F - negRssiValue) * (-1 * (100F / 40F)))));

                } else if (negRssiValue >= -90 && (negRssiValue < -80)) {
                    // Example: -85 gives 5 * 2.5 = 12.5, rounded to "13"; values below -90 fall to
                    // "0".
                    bssidInformation.setSignalPegel(String.valueOf(Math.round(0F + (-90F - negRssiValue) * (-1 * (100F / 40F)))));

                } else {
                    bssidInformation.setSignalPegel("0");
                }

                // The scan output parsed here carries no radio type, so it is left empty.
                bssidInformation.setRadioType("");
                bssidInformation.setChannel(m.group(5).trim());

                wlanInformation.getBssidList().add(bssidInformation);
                interfaceInformation.addWlanInfo(wlanInformation);
            }
        }
        if (interfaceInformation.isWlanMeasurement()) {
            // For Wi-Fi the speed from ifconfig is replaced by the transmit rate read from
            // system_profiler.
            interfaceInformation.setValue("speed", interfaceInformation.getWlanResv());
        }
        // DNS ------------------------------------------------------------------------------
        String dnsTestServer = "google.com";
        interfaceInformation.setValue("dnsTestServer", dnsTestServer);

        String process6 = "nslookup";

        task = new OsCommandTask(process6, interfaceInformation.getDnsTestServer());

        task.getEnvironment().put("LANG", "EN");// setzt die environment variables

        task.execute();// fuehrt den task aus

        try {
            directories = task.getStdoutLines();
        } catch (PerformanceException e) {
            logger.error(e.getMessage(), e);
            directories = new ArrayList<String>();
        }

        try {
            // The first nslookup line has the form "Server:<tabs>name"; the second tab-separated
            // token is stored as the DNS server name.
            String line = directories.get(0);
            line = line.trim();
            String[] arr = Tokenizer.parse(line, '\t', true, true);
            interfaceInformation.setValue("dnsServerName", arr[1]);
        } catch (IndexOutOfBoundsException e) {
            logger.debug("Could not get dnsServerName, ...");
        } catch (NullPointerException e) {
            logger.debug("Could not get dnsServerName, ...");
        }

        try {
            String line = directories.get(1);
            line = line.trim();
            String[] arr = Tokenizer.parse(line, '\t', true, true);

            // The address line reads like "Address:<tab>ip#53"; the text before "#" drops the
            // port, and a line without "#" makes substring throw an IndexOutOfBoundsException that
            // the catch below logs.
            interfaceInformation.setValue("dnsServerIpAddress", arr[1].substring(0, arr[1].indexOf("#")));
        } catch (IndexOutOfBoundsException e) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        } catch (NullPointerException e) {
            logger.debug("Could not get dnsServerIpAddress, ...");
        }
        // Exactly one InterfaceInformation is added per execute.
        this.interfaceInformations.add(interfaceInformation);
    }

    /**
     * Apply all patterns
     * 
     * @param directories
     * @param interfaceInformation
     * @param patterns
     */
    private void applyPatterns(List<String> directories, InterfaceInformation interfaceInformation,
        Map<String, PatternRule> patterns) {
        // Every line is tested against every rule, so a key matched on several lines keeps the
        // value from the last one; the map's order does not matter because each rule writes its
        // own key.
        for (String directory : directories) {
            String line = directory;
            line = line.trim();
            for (Map.Entry<String, PatternRule> entry : patterns.entrySet()) {
                String key = entry.getKey();
                PatternRule rule = entry.getValue();
                Pattern pattern = rule.getPattern();
                int group = rule.getGroup();

                Matcher matcher = pattern.matcher(line);
                String value = null;
                // The groupCount check avoids calling group on a pattern without capture groups;
                // all rules defined here have at least one.
                if (matcher.groupCount() != 0 && matcher.find()) {
                    value = matcher.group(group);
                }
                if (value != null) {
                    interfaceInformation.setValue(key, value);
                }
            }
        }
    }

    // ------------------------------------------------
    // GETTERS AND SETTERS
    // -----------------------------------------------

    public InterfaceInformation getInterfaceInformation() {
        // Returns null until execute has run, otherwise the single collected entry.
        return interfaceInformations.isEmpty() ? null : interfaceInformations.get(0);
    }

    public List<InterfaceInformation> getInterfaceInformations() {
        // Hands out the internal list itself, so callers see the entries of later execute calls.
        return interfaceInformations;
    }

    // ------------------------------------------------
    // Helpers
    // -----------------------------------------------

    /*
     * Class for matching rules
     */
    final static class PatternRule {
        /**
         * Compiled once when the rule is constructed and reused for every line.
         */
        private final Pattern pattern;
        private final int group;

        public PatternRule(String pattern) {
            // Rules built through this constructor read capture group 1.
            this(pattern, 1);
        }

        private PatternRule(String pattern, int group) {
            this.pattern = Pattern.compile(pattern);
            this.group = group;
        }

        public final Pattern getPattern() {
            return this.pattern;
        }

        public final int getGroup() {
            return this.group;
        }
    }
}
