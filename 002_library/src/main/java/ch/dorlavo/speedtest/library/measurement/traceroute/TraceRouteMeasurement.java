/*
 * Runs the system's traceroute tool toward the reference server and turns its output into a list
 * of hop records. runMeasurement first resolves the server's IP if the configuration has none,
 * using IPv6 unless IPv4 is forced or no IPv6 address exists. It then picks a command and a regex
 * by OS: on Unix it probes with whereis for mtr and then traceroute, on Mac it uses traceroute,
 * and on Windows it uses tracert. Each stdout line that matches the regex becomes a TraceHopData
 * with the hop number, host, IP and the minimum of up to three round-trip times in nanoseconds; a
 * hop with no time at all gets -1 and "n/a". getResult returns the list, while prepareMeasurement
 * and notifyListener do nothing and getCurrentResult returns null.
 */
package ch.dorlavo.speedtest.library.measurement.traceroute;

import ch.dorlavo.speedtest.library.data.traceroute.TraceHopData;
import ch.dorlavo.speedtest.library.data.traceroute.TraceRouteResult;
import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.Measurement;
import ch.dorlavo.speedtest.library.measurement.configuration.MeasurementConfiguration;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.measurement.utils.os.OsCommandTask;
import ch.dorlavo.speedtest.library.measurement.utils.os.SystemDetection;
import ch.dorlavo.speedtest.library.utils.IpAddressUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceRouteMeasurement implements Measurement<Long>
{

    /**
     * Passed only to tracert's -w option, in milliseconds.
     */
    private int timeoutMs = 1000;

    /**
     * Passed to the traceroute and traceroute6 -w option. Windows uses timeoutMs instead.
     */
    private int waitTime = 1;

    /**
     * Sent as -m to traceroute and as -h to tracert. The mtr commands get no hop limit.
     */
    private int maxHops = 16;

    /**
     * Shared with the caller: runMeasurement may store the resolved reference server IP into it.
     */
    private MeasurementConfiguration configuration;

    private TraceRouteResult result;

    private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(TraceRouteMeasurement.class
        .getName());

    public TraceRouteMeasurement(final MeasurementConfiguration configuration)
    {
        super();

        this.configuration = configuration;

    }

    @Override
    public void prepareMeasurement() throws PerformanceException
    {

    }

    @Override
    public void runMeasurement() throws PerformanceException
    {

        logger.info("Start Traceroute Measurement");
        final Date date = new Date();

        // The resolved address is written back into the configuration, so later runs that use the
        // same configuration skip this lookup.
        if (configuration.getReferenceServerIp() == null)
        {
            try
            {
                final IpAddressUtils ipAddressUtils = new IpAddressUtils(configuration.getReferenceServer());
                configuration.setReferenceServerIp((configuration.isForceIpv4() || ipAddressUtils.getIPv6Address() == null) ? ipAddressUtils
                    .getIPv4Address() : ipAddressUtils.getIPv6Address());
            }
            catch (final UnknownHostException e)
            {
                logger.fatal("Could not get IP Address of Referenz Server " + configuration.getReferenceServer(), e);
                throw new PerformanceException("Could not get IP Address of Referenz Server "
                    + configuration.getReferenceServer() + "\n" + e.getLocalizedMessage(), e.fillInStackTrace());
            }
        }

        // version: 1 = traceroute, 2 = mtr, 3 = no program found
        int version = 3;

        // choose right traceroute command and regex
        OsCommandTask processTask;
        Pattern pattern;
        if (SystemDetection.isUnix())
        {
            // test presence of mtr
            OsCommandTask task = new OsCommandTask("whereis", "mtr");
            // The same LANG=EN environment entry is set on every command run here, including the
            // final trace.
            task.getEnvironment().put("LANG", "EN");
            task.execute();
            // A path after the name in whereis output is taken as "found". mtr is preferred over
            // traceroute.
            List<String> whereisLines = task.getStdoutLines();
            if (!whereisLines.isEmpty() && whereisLines.get(0).trim().length() > "mtr:".length())
            {
                version = 2;
            } // test presence of traceroute
            else
            {
                task = new OsCommandTask("whereis", "traceroute");
                task.getEnvironment().put("LANG", "EN");
                task.execute();
                whereisLines = task.getStdoutLines();
                if (!whereisLines.isEmpty() && whereisLines.get(0).trim().length() > "traceroute:".length())
                {
                    version = 1;
                }
            }

            // Groups: 1 is the hop number, 2 is the host or "*", 3 is the parenthesised IP or "*",
            // and 4 to 6 are times such as "12.3 ms" or "*". Groups 5 and 6 are optional.
            if (version == 1)
            {
                // regular linux traceroute
                pattern = Pattern
                    .compile("(\\d+)\\s+((?:[a-zA-Z_\\-.0-9:]+)|\\*)\\s+((?:\\([.0-9a-fA-F:]+\\))|\\*)\\s+((?:[<.0-9]+\\sms)|\\*)\\s*((?:[<.0-9]+\\sms)|\\*)?\\s*((?:[<.0-9]+\\sms)|\\*)?");

                // The IPv6 test uses the resolved address, but the command itself is given the
                // server name.
                if (!configuration.isForceIpv4()
                    && NetworkUtils.isValidIpv6(configuration.getReferenceServerIp().getHostAddress()))
                {
                    processTask = new OsCommandTask("traceroute6", "-w", String.valueOf(waitTime), "-m",
                        String.valueOf(maxHops), configuration.getReferenceServer());
                }
                else
                {
                    processTask = new OsCommandTask("traceroute", "-w", String.valueOf(waitTime), "-m",
                        String.valueOf(maxHops), configuration.getReferenceServer());
                }
            }
            else if (version == 2)
            {

                // Group 1 is the number before ".|--", group 2 is the host or "???", and group 3
                // is an optional parenthesised IP. The loss percentage is matched without being
                // captured, and groups 4 to 9 are the six numeric columns that follow it.
                pattern = Pattern
                    .compile("(\\d+)\\.\\|--\\s+((?:[a-zA-Z_\\-.0-9:]+)|\\?\\?\\?)(\\s+(?:\\([.0-9a-fA-F:]+\\)))?\\s+(?:[.0-9]+)%*\\s+((?:[<.0-9]+))\\s+((?:[<.0-9]+))\\s+((?:[<.0-9]+))\\s+((?:[<.0-9]+))\\s+((?:[<.0-9]+))\\s+((?:[<.0-9]+))");

                if (!configuration.isForceIpv4()
                    && NetworkUtils.isValidIpv6(configuration.getReferenceServerIp().getHostAddress()))
                {
                    processTask = new OsCommandTask("mtr", "-6", "-b", "-w", configuration.getReferenceServer());
                }
                else
                {
                    processTask = new OsCommandTask("mtr", "-b", "-w", configuration.getReferenceServer());
                }
            }
            else
            {
                // No result is stored when the tool is missing, so getResult keeps its previous
                // value.
                logger.debug("Could not detect traceroute program on UNIX system, skip test.");
                throw new PerformanceException("Could not detect traceroute program on UNIX system.");
            }
        }
        else if (SystemDetection.isMac())
        {

            // BSD traceroute
            pattern = Pattern
                .compile("(\\d+)\\s+((?:[a-zA-Z_\\-.0-9:]+)|\\*)\\s+((?:\\([.0-9a-fA-F:]+\\))|\\*)\\s+((?:[<.0-9]+\\sms)|\\*)\\s*((?:[<.0-9]+\\sms)|\\*)?\\s*((?:[<.0-9]+\\sms)|\\*)?");
            if (!configuration.isForceIpv4()
                && NetworkUtils.isValidIpv6(configuration.getReferenceServerIp().getHostAddress()))
            {
                processTask = new OsCommandTask("traceroute6", "-w", String.valueOf(waitTime), "-m",
                    String.valueOf(maxHops), "-l", configuration.getReferenceServer());
            }
            else
            {
                processTask = new OsCommandTask("traceroute", "-w", String.valueOf(waitTime), "-m",
                    String.valueOf(maxHops), configuration.getReferenceServer());
            }
        }
        else if (SystemDetection.isWindows())
        {
            // Groups 2 to 4 are whole-millisecond times, possibly with "<", or "*". Group 5 is an
            // optional host and group 6 an optional IP in square brackets.
            pattern = Pattern
                .compile("(\\d+)\\s+((?:[<0-9]+\\sms)|\\*)\\s+((?:[<0-9]+\\sms)|\\*)\\s+((?:[<0-9]+\\sms)|\\*)\\s*([a-zA-Z_\\-.0-9:]+)?\\s*(?:\\[([.0-9a-fA-F:]+)\\])?");
            if (!configuration.isForceIpv4()
                && NetworkUtils.isValidIpv6(configuration.getReferenceServerIp().getHostAddress()))
            {
                processTask = new OsCommandTask("tracert", "-6", "-w", String.valueOf(timeoutMs), "-h",
                    String.valueOf(maxHops), configuration.getReferenceServer());
            }
            else
            {
                processTask = new OsCommandTask("tracert", "-w", String.valueOf(timeoutMs), "-h",
                    String.valueOf(maxHops), configuration.getReferenceServer());
            }

        }
        else
        {
            logger.debug("Could not detect OS, skip test.");
            throw new PerformanceException("Could not detect OS.");
        }

        // The command built in whichever branch above runs here.
        processTask.getEnvironment().put("LANG", "EN");
        processTask.execute();

        final List<String> response = processTask.getStdoutLines();
        final List<String> error = processTask.getStderrLines();

        logger.info("Traceroute Measurement - response " + response.toString());
        logger.info("Traceroute Measurement - error " + error.toString());

        Matcher matcher;
        String hopNumber;
        String ms1 = null;
        String ms2 = null;
        String ms3 = null;
        String rtt1, rtt2, rtt3;
        String hopHostName;
        String hopIp;
        List<TraceHopData> hops = new ArrayList<TraceHopData>();

        // Lines that do not match, such as headers or blank lines, add no hop.
        for (final String respLine : response)
        {
            // use regex on 1 line
            matcher = pattern.matcher(respLine);
            rtt1 = null;
            rtt2 = null;
            rtt3 = null;

            if (matcher.find())
            {
                // The OS checks repeat on each line in the same order as when the command was
                // chosen, so the group layout used here matches the pattern that was compiled.
                if (SystemDetection.isUnix() && version == 2)
                {
                    hopNumber = matcher.group(1);
                    hopHostName = matcher.group(2);

                    // When mtr prints no parenthesised IP, the host field is taken as the IP.
                    if (matcher.group(3) != null)
                    {
                        // group3 = ip address
                        hopIp = matcher.group(3).trim();
                    }
                    else
                    {
                        // group2 = ip address
                        hopIp = matcher.group(2);
                    }

                    // An unanswered mtr hop gets three "*" times, so it is stored below as a hop
                    // with -1 and "n/a".
                    if ("???".equals(hopHostName))
                    {
                        // no roundtrip time
                        rtt1 = "*";
                        rtt2 = "*";
                        rtt3 = "*";
                    }
                    else
                    {
                        // single roundtrip time
                        rtt1 = matcher.group(7);
                        // All three times take the same column, so the minimum computed later
                        // equals that column's value.
                        rtt2 = matcher.group(7);
                        rtt3 = matcher.group(7);
                    }
                }
                else if ((SystemDetection.isUnix() && version == 1) || SystemDetection.isMac())
                {
                    hopNumber = matcher.group(1);
                    hopHostName = matcher.group(2);
                    hopIp = matcher.group(3);
                    rtt1 = matcher.group(4);
                    rtt2 = matcher.group(5);
                    rtt3 = matcher.group(6);

                    // For a line whose host and IP are both "*", only the first time column is
                    // kept.
                    if ("*".equals(hopHostName) && "*".equals(hopIp))
                    {
                        rtt2 = "*";
                        rtt3 = "*";
                    }
                }
                else if (SystemDetection.isWindows())
                {
                    hopNumber = matcher.group(1);
                    rtt1 = matcher.group(2);
                    rtt2 = matcher.group(3);
                    rtt3 = matcher.group(4);
                    hopHostName = matcher.group(5);
                    // Group 6 is null when tracert prints no bracketed IP. The hostname then
                    // serves as the IP further down.
                    hopIp = matcher.group(6);
                }
                else
                {
                    logger.debug("Could not detect OS, skip test.");
                    throw new PerformanceException("Could not detect OS.");
                }

                // Optional groups that did not match come back as null and are treated as no
                // reply.
                if (rtt1 == null)
                {
                    rtt1 = "*";
                }
                if (rtt2 == null)
                {
                    rtt2 = "*";
                }
                if (rtt3 == null)
                {
                    rtt3 = "*";
                }

                logger.trace(hopNumber + " - " + rtt1 + " - " + rtt2 + " - " + rtt3 + " - " + hopHostName + " - "
                    + hopIp);

                final TraceHopData data = new TraceHopData();

                // A hop with no reply at all is still added, so hop numbering in the result
                // follows the tool's output.
                if ("*".equals(rtt1) && "*".equals(rtt2) && "*".equals(rtt3))
                {
                    data.setHop(Long.parseLong(hopNumber));
                    data.setMinIcmp(-1L);
                    data.setHopIp("n/a");
                    data.setHopHostName("n/a");
                }
                else
                {
                    if ("*".equals(rtt1))
                    {
                        // A large value stands in for a missing time so that it loses the minimum
                        // against any real time. For example, "1.2 ms", "*" and "0.9 ms" give a
                        // minimum of 0.9 ms.
                        rtt1 = "99999999";
                    }
                    if ("*".equals(rtt2))
                    {
                        rtt2 = "99999999";
                    }
                    if ("*".equals(rtt3))
                    {
                        rtt3 = "99999999";
                    }

                    // Splitting on the space drops the unit, so "12.3 ms" becomes "12.3".
                    ms1 = rtt1.trim().split(" ")[0];
                    ms2 = rtt2.trim().split(" ")[0];
                    ms3 = rtt3.trim().split(" ")[0];

                    // remove < from time values
                    if (ms1.contains("<"))
                    {
                        // Drops the leading "<", so "<1" becomes "1".
                        ms1 = ms1.substring(1);
                    }
                    if (ms2.contains("<"))
                    {
                        ms2 = ms2.substring(1);
                    }
                    if (ms3.contains("<"))
                    {
                        ms3 = ms3.substring(1);
                    }

                    if (hopIp == null)
                    {
                        hopIp = hopHostName;
                    }

                    // remove () from IP values
                    if (hopIp.contains("("))
                    {
                        hopIp = hopIp.substring(1, hopIp.length() - 1);
                    }

                    data.setHop(Long.parseLong(hopNumber));
                    data.setHopHostName(hopHostName);
                    final long minIcmp;
                    // Unix and Mac times are parsed as doubles and truncated after scaling, so
                    // 0.35 ms becomes 350000 ns.
                    if (SystemDetection.isUnix() || SystemDetection.isMac())
                    {
                        // milliseconds converted to nanoseconds
                        minIcmp = (long) (Math.min(Double.parseDouble(ms3),
                            Math.min(Double.parseDouble(ms1), Double.parseDouble(ms2)))
                            * 1000 * 1000);
                        data.setMinIcmp(minIcmp);
                    }
                    else if (SystemDetection.isWindows())
                    {
                        // milliseconds converted to nanoseconds
                        minIcmp = Math.min(Long.parseLong(ms3),
                            Math.min(Long.parseLong(ms1), Long.parseLong(ms2)))
                            * 1000 * 1000;
                        data.setMinIcmp(minIcmp);
                    }
                    data.setHopIp(hopIp);

                }

                // Hops are kept in the order the tool printed them.
                hops.add(data);
            }
        }

        // The result is stored only when the whole run gets this far, and any exception above
        // leaves it unchanged.
        result = new TraceRouteResult(date, hops);
        logger.trace(result.toString());
        logger.info("END of Traceroute Measurement");

    }

    @Override
    public Long getCurrentResult()
    {
        return null;
    }

    @Override
    public void notifyListener()
    {

    }

    /**
     * Returns null until runMeasurement has completed at least once.
     */
    @Override
    public TraceRouteResult getResult()
    {
        return result;
    }
}
