/*
 * Collects details about the active Windows network connection by running a fixed sequence of
 * console commands (route print, arp -A, wmic, netsh wlan, netsh mbn, nslookup) and reading their
 * output by token position and fixed line index into one InterfaceInformation. Later steps depend
 * on earlier results: the chosen local address gives the MAC used to match the wmic speed row, the
 * IPv4 gateway selects the arp row, wlanRouterMac marks the connected BSSID, and
 * mobileConnectionName drives the mobile queries. A command that fails leaves an empty line list,
 * so its fields stay unset and the rest continues. Call execute before getInterfaceInformation.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.exception.PerformanceException;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkUtils;
import ch.dorlavo.speedtest.library.utils.SpeedtestLogger;
import ch.dorlavo.speedtest.library.utils.SpeedtestLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class InterfaceInformationTaskWindows{
  private static final SpeedtestLogger logger = SpeedtestLoggerFactory.getLogger(InterfaceInformationTaskWindows.class.getName());
  /**
   * Selects which address family's MAC is looked up; it is unboxed at the MAC step, so it must not
   * be null once an address has been found.
   */
  private Boolean preferIpv6 = false;

  /**
   * Stays null until execute runs; each execute call replaces it, discarding earlier results.
   */
  private InterfaceInformation interfaceInformation;

  public InterfaceInformationTaskWindows(Boolean isRefSerIpv6) {
    preferIpv6 = isRefSerIpv6;
  }

  public void execute(){
    interfaceInformation = new InterfaceInformation("");

    String str;
    String[] arr;

    // Lowest metric seen so far per category; starting at Integer.MAX_VALUE lets the first
    // matching row win, and the strict less-than keeps the earlier row on ties.
    int lowestRouteMetricIpv4 = Integer.MAX_VALUE;
    int lowestRouteMetricIpv6 = Integer.MAX_VALUE;
    int lowestRouteMetricDefaultGatewayIpv6 = Integer.MAX_VALUE;

    // --- routing table ---
    OsCommandTask routeTask = new OsCommandTask("cmd.exe", "/c", "route", "print");
    // LANG is set in the child environment because the parsing below matches English keywords and
    // fixed line positions.
    routeTask.getEnvironment().put("LANG", "EN");
    routeTask.execute();

    List<String> lines;
    try {
      lines = routeTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      // An empty list makes the loop below do nothing, so no route data is set.
      lines = new ArrayList<String>();
    }

    for (String line : lines) {
      str = line.trim();

      // check default route ipv4
      arr = Tokenizer.parse(str, ' ', true, true);
      if(arr.length == 5 && arr[0].equals("0.0.0.0") && Integer.valueOf(arr[4]) < lowestRouteMetricIpv4){
        // only use the default route with the lowest route metric
        interfaceInformation.setValue("defaultGatewayIpv4", arr[2]);
        interfaceInformation.setValue("ipv4Address", arr[3]);

        lowestRouteMetricIpv4 = Integer.valueOf(arr[4]);
      }

      // check default route ipv6
      if(arr.length == 4 && arr[2].equals("::/0") && Integer.valueOf(arr[1]) < lowestRouteMetricDefaultGatewayIpv6){
        // only use the default route
        interfaceInformation.setValue("defaultGatewayIpv6", arr[3]);
        lowestRouteMetricDefaultGatewayIpv6 = Integer.valueOf(arr[1]);
      }

      // check new value for ipv6
      if(arr.length == 3 && !arr[2].contains("fe80::") && !arr[2].contains("2001:0:") && "/128".equals(arr[2].subSequence(arr[2].length() - 4, arr[2].length())) && Integer.valueOf(arr[1]) < lowestRouteMetricIpv6) {
        // --> only ipv6 addresses + without fe80::/10 and without 2001:0
        interfaceInformation.setValue("ipv6Address", arr[2].substring(0, arr[2].length() - 4));
        lowestRouteMetricIpv6 = Integer.valueOf(arr[1]);
      }
    }
    // --- get mac address ---
    if(interfaceInformation.getIpv6Address() != null && preferIpv6){
      // get mac address for ipv6
      interfaceInformation.setValue("macAddress", NetworkUtils.getMacAddress(interfaceInformation.getIpv6Address()));

    }else if(interfaceInformation.getIpv4Address() != null && !preferIpv6){
      // get mac address for ipv4
      interfaceInformation.setValue("macAddress", NetworkUtils.getMacAddress(interfaceInformation.getIpv4Address()));
    }

    // --- get default gateway mac address ---
    OsCommandTask arpTask = new OsCommandTask("cmd.exe", "/c", "arp", "-A");
    arpTask.getEnvironment().put("LANG", "EN");
    arpTask.execute();

    try {
      lines = arpTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }

    for (String line : lines) {
      str = line.trim();
      arr = Tokenizer.parse(str, ' ', true, true);
      // An arp row is IP, physical address, type; only the row for the IPv4 gateway is used. There
      // is no break, so a later matching row under another interface overwrites an earlier one.
      if(arr.length == 3 && arr[0].equals(interfaceInformation.getDefaultGatewayIpv4())){
        // --> default gateway entry found
        String[] macAddress = Tokenizer.parse(arr[1], '-', true, true);
        try{
          // Dash-separated octets are rejoined with colons, e.g. "aa-bb-cc-dd-ee-ff" becomes
          // "aa:bb:cc:dd:ee:ff"; fewer than six parts throws IndexOutOfBoundsException, handled
          // below.
          interfaceInformation.setValue("defaultGatewayMac", macAddress[0].concat(":").concat(macAddress[1]).concat(":").concat(macAddress[2]).concat(":").concat(macAddress[3]).concat(":").concat(macAddress[4]).concat(":").concat(macAddress[5]));
        }catch(IndexOutOfBoundsException e){
          logger.debug("Could not get defaultGatewayMac, ...");
        }
      }
    }

    // --- get speed ---
    OsCommandTask wmicTask = new OsCommandTask("cmd.exe", "/c", "wmic", "NIC", "where", "NetEnabled=true", "get", "MACAddress,Speed");
    wmicTask.getEnvironment().put("LANG", "EN");
    wmicTask.execute();

    try {
      lines = wmicTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }

    for (String line : lines) {
      str = line.trim();
      arr = Tokenizer.parse(str, ' ', true, true);
      // The match is exact string equality, so it only succeeds when NetworkUtils.getMacAddress
      // returns the same text form wmic prints.
      if(arr.length == 2 && arr[0].equals(interfaceInformation.getMacAddress())){
        // --> matching interface found
        try{
          // wmic reports bits per second; dividing by a million gives Mbit/s, e.g. "1000000000"
          // becomes "1000.0".
          double speed = Double.parseDouble(arr[1]) / 1000 / 1000;
          interfaceInformation.setValue("speed", String.valueOf(speed));

        }catch(NumberFormatException e){
          logger.debug("Could not get speed, ...");
        }
        break; // only first
      }
    }

    // --- check if WLAN is used ---
    OsCommandTask netshWlanTask = new OsCommandTask("cmd.exe", "/c", "netsh", "wlan", "show", "interfaces");
    netshWlanTask.getEnvironment().put("LANG", "EN");
    netshWlanTask.execute();

    try {
      lines = netshWlanTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }

    // The netsh wlan interfaces output is read by fixed line index, and each field has its own try
    // so a missing or short line only loses that field; with no WLAN the list is short and all
    // fields stay unset.
    try{
      str = lines.get(4).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("wlanChip", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanChip, ...");
    }

    try{
      str = lines.get(6).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      // Splitting on ':' also splits the MAC, so tokens 1 to 6 are the octets and are rejoined
      // with colons.
      interfaceInformation.setValue("wlanMac", arr[1].concat(":").concat(arr[2]).concat(":").concat(arr[3]).concat(":").concat(arr[4]).concat(":").concat(arr[5]).concat(":").concat(arr[6]));
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanMac, ...");
    }

    try{
      str = lines.get(9).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      // The seven-token check stores the router MAC only when label plus six octets are present,
      // leaving it unset otherwise.
      if(arr.length == 7){
        interfaceInformation.setValue("wlanRouterMac", arr[1].concat(":").concat(arr[2]).concat(":").concat(arr[3]).concat(":").concat(arr[4]).concat(":").concat(arr[5]).concat(":").concat(arr[6]));
      }
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanRouterMac, ...");
    }

    try{
      str = lines.get(11).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("wlanRadioType", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanRadioType, ...");
    }

    try{
      str = lines.get(15).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("wlanChannel", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanChannel, ...");
    }

    try{
      str = lines.get(16).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("wlanResv", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanResv, ...");
    }

    try{
      str = lines.get(17).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("wlanTran", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanTran, ...");
    }

    try{
      str = lines.get(18).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      // The percent sign is removed, so "83%" is stored as "83".
      interfaceInformation.setValue("wlanSignalPegel", arr[1].replace("%", ""));
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get wlanSignalPegel, ...");
    }

    // netsh wlan show networks mode=bssid
    OsCommandTask netshNetworksTask = new OsCommandTask("cmd.exe", "/c", "netsh", "wlan", "show", "networks", "mode=bssid");
    netshNetworksTask.getEnvironment().put("LANG", "EN");
    netshNetworksTask.execute();

    try {
      lines = netshNetworksTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }

    // An index loop is used because the BSSID parsing below advances index across the lines it
    // consumes, so the outer loop continues after them.
    for (int index=0; index<lines.size(); index++) {
      str = lines.get(index).trim();

      if(str.startsWith("SSID")){
        WlanInformation wlan = new WlanInformation();

        // SSID 1 : example-ssid
        arr = Tokenizer.parse(lines.get(index), ':', true, true);
        if(arr.length > 1) {
          wlan.setSsid(arr[1]);
        }else{
          wlan.setSsid(arr[0]);
        }

        // The first BSSID line is assumed to be four lines below the SSID header.
        index += 4;

        try{
        // Each block is read as BSSID, Signal, Radio type and Channel lines, then three further
        // lines are skipped to reach the next BSSID; the loop ends at the first line not starting
        // with BSSID.
        while(index < lines.size() && lines.get(index).trim().startsWith("BSSID")){
          BssidInformation bssid = new BssidInformation();

          // BSSID 1: aa:bb:cc:dd:ee:ff
          arr = Tokenizer.parse(lines.get(index),':', true, true);
          bssid.setBssid(arr[1]
              .concat(":").concat(arr[2])
              .concat(":").concat(arr[3])
              .concat(":").concat(arr[4])
              .concat(":").concat(arr[5])
              .concat(":").concat(arr[6])
          );
          // wlanRouterMac may be unset, in which case equals returns false and no BSSID is marked;
          // case differences also prevent a match.
          if(bssid.getBssid().equals(interfaceInformation.getWlanRouterMac())){
            // this is the bssid we are connected
            bssid.setConnectedToBssid(true);
          }
          // extractValue below throws ArrayIndexOutOfBoundsException on a line without a colon,
          // which the IndexOutOfBoundsException catch also handles.
          index += 1;

          // Signal : 83%
          arr = Tokenizer.parse(lines.get(index), ':', true, true);
          bssid.setSignalPegel(arr[1].replace("%", ""));
          index += 1;

          // Radio type : 802.11n
          bssid.setRadioType(extractValue(lines.get(index)));
          index += 1;

          // Channel : 1
          bssid.setChannel(extractValue(lines.get(index)));

          wlan.getBssidList().add(bssid);

          // skip to the next BSSID block
          index += 3;
        }
        }catch(IndexOutOfBoundsException e){
          // BSSIDs parsed before the failure stay in the list, and the network is still added
          // below.
          logger.debug("Could not get bssid, ...");
        }
        interfaceInformation.addWlanInfo(wlan);
      }
    }

    // --- check if USB Modem is used ---
    OsCommandTask mbnTask = new OsCommandTask("cmd.exe", "/c", "netsh", "mbn", "show", "interfaces");
    mbnTask.getEnvironment().put("LANG", "EN");
    mbnTask.execute();

    try {
      lines = mbnTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }
    // The netsh mbn interfaces output is read by fixed line index in the same way; without a
    // mobile interface the name stays unset and the connection query below is skipped.
    try{
      str = lines.get(3).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("mobileConnectionName", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileConnectionName, ...");
    }

    try{
      str = lines.get(6).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("mobileMac", arr[1].concat(":").concat(arr[2]).concat(":").concat(arr[3]).concat(":").concat(arr[4]).concat(":").concat(arr[5]).concat(":").concat(arr[6]));
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileMac, ...");
    }

    try{
      str = lines.get(9).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("mobileClass", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileClass, ...");
    }

    try{
      StringBuilder tmpMobileChip = new StringBuilder();

      str = lines.get(11).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      tmpMobileChip.append(arr[1]);
      tmpMobileChip.append(" - ");

      str = lines.get(12).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      tmpMobileChip.append(arr[1]);

      interfaceInformation.setValue("mobileChip", tmpMobileChip.toString());
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileChip, ...");
    }

    try{
      str = lines.get(14).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("mobileProvider", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileProvider, ...");
    }

    try{
      str = lines.get(16).trim();
      arr = Tokenizer.parse(str, ':', true, true);
      interfaceInformation.setValue("mobileSignalPegel", arr[1].replace("%", ""));
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileSignalPegel, ...");
    }

    String[] arr2;
    try{
      str = lines.get(17).trim(); // line 17 -->   Signal (RSSI/RSCP): -51dBm / -70dBm
      arr = Tokenizer.parse(str, ':', true, true);
      // E.g. "Signal (RSSI/RSCP): -51dBm / -70dBm" splits on ':' to give "-51dBm / -70dBm" and on
      // '/' to give RSSI "-51dBm" and RSCP "-70dBm"; the slash in the label lies in the first
      // token and is ignored.
      arr2 = Tokenizer.parse(arr[1], '/', true, true);
      interfaceInformation.setValue("mobileRssi", arr2[0].trim());
      interfaceInformation.setValue("mobileRscp", arr2[1].trim());
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get mobileRssi and mobileRscp, ...");
    }

    // --- connection is over usb modem ---
    if(interfaceInformation.getMobileConnectionName() != null){
      // netsh mbn show connection interface="Ethernet 13"
      OsCommandTask mbnConnectionTask = new OsCommandTask("cmd.exe", "/c", "netsh", "mbn", "show", "connection", "interface=", "\"".concat(interfaceInformation.getMobileConnectionName()).concat("\""));
      mbnConnectionTask.getEnvironment().put("LANG", "EN");
      mbnConnectionTask.execute();

      try {
        lines = mbnConnectionTask.getStdoutLines();
      }catch(PerformanceException e){
        logger.error(e.getMessage(), e);
        lines = new ArrayList<String>();
      }

      try{
        str = lines.get(7).trim();
        arr = Tokenizer.parse(str, ':', true, true);
        // The first three characters are stored as mobileMcc and the rest as mobileMnc, e.g.
        // "22801" gives "228" and "01"; a shorter value throws and neither is stored.
        interfaceInformation.setValue("mobileMcc", arr[1].substring(0, 3));
        interfaceInformation.setValue("mobileMnc", arr[1].substring(3));
      }catch(IndexOutOfBoundsException | NumberFormatException e){
        logger.debug("Could not get mobileMcc and mobileMnc, ...");
      }

      try{
        str = lines.get(8).trim();
        arr = Tokenizer.parse(str, ':', true, true);
        interfaceInformation.setValue("mobileConnectionType", arr[1]);
      }catch(IndexOutOfBoundsException | NumberFormatException e){
        logger.debug("Could not get mobileConnectionType, ...");
      }
    }

    // For a mobile measurement the speed is looked up by connection name instead, overwriting any
    // speed found by MAC above.
    if(interfaceInformation.isMobileMeasurement()) {
      OsCommandTask mbnNicTask = new OsCommandTask("cmd.exe", "/c", "wmic", "NIC", "where", "NetEnabled=true", "get", "NetConnectionId,Speed");
      mbnNicTask.getEnvironment().put("LANG", "EN");
      mbnNicTask.execute();

      try {
        lines = mbnNicTask.getStdoutLines();
      }catch(PerformanceException e){
        logger.error(e.getMessage(), e);
        lines = new ArrayList<String>();
      }

      for (String line : lines) {
        str = line.trim();
        arr = Tokenizer.parse(str, ' ', true, true);
        // Connection names may contain spaces, so every token but the last is rejoined with single
        // spaces and the last is the speed; e.g. "Ethernet 13 100000000" gives name "Ethernet 13"
        // and speed "100.0".
        if(arr.length >= 2){
          // --> available interfaces found
          String speedString = arr[arr.length - 1];
          StringBuilder b = new StringBuilder();
          for(int i=0; i<arr.length - 1;i++){
            b.append(arr[i]);
            b.append(" ");
          }

          if(b.toString().trim().equals(interfaceInformation.getMobileConnectionName())){
            // --> correct row found
            try{
              double speed = Double.parseDouble(speedString) / 1000 / 1000;
              interfaceInformation.setValue("speed", String.valueOf(speed));
            }catch(NumberFormatException e){
              logger.error(e.getMessage(), e);
            }
            break; // only first
          }
        }
      }
    }
    // --- lookup for DNS servers ---
    interfaceInformation.setValue("dnsTestServer", "google.com");
    OsCommandTask nslookupTask = new OsCommandTask("cmd.exe", "/c", "nslookup", interfaceInformation.getDnsTestServer());
    nslookupTask.getEnvironment().put("LANG", "EN");
    nslookupTask.execute();
    try {
      lines = nslookupTask.getStdoutLines();
    }catch(PerformanceException e){
      logger.error(e.getMessage(), e);
      lines = new ArrayList<String>();
    }

    try{
      str = lines.get(0).trim();
      arr = Tokenizer.parse(str, ' ', true, true);
      interfaceInformation.setValue("dnsServerName", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get dnsServerName, ...");
    }

    try{
      str = lines.get(1).trim();
      arr = Tokenizer.parse(str, ' ', true, true);
      interfaceInformation.setValue("dnsServerIpAddress", arr[1]);
    }catch(IndexOutOfBoundsException | NumberFormatException e){
      logger.debug("Could not get dnsServerIpAddress, ...");
    }
  }

  /**
   * Returns the token after the first colon, e.g. "Radio type : 802.11n" gives the value part; a
   * line without a colon throws ArrayIndexOutOfBoundsException to the caller.
   */
  private static String extractValue(String value){
    //  Radio type          : 802.11n
    String[] arr;
    arr = Tokenizer.parse(value, ':', true, true);
    return arr[1];

  }

  /**
   * Returns null before the first execute call.
   */
  public InterfaceInformation getInterfaceInformation() {
    return interfaceInformation;
  }
}
