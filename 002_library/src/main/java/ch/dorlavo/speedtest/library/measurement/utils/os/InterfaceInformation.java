/*
 * Collects what is known about one network interface. Most facts are string values in a key-value
 * map, filled through setValue and read back by getters with fixed keys. The WLAN and mobile
 * checks test for their MAC keys and compare them against macAddress, and the numeric getters
 * parse strings, returning -1 when a key is absent. Limitations, network information and WLAN
 * entries build up in separate lists, while the name, PCI id and manufacturer are plain fields.
 * The WithUnit getters format values for display and return an empty string when a key is unset.
 */
package ch.dorlavo.speedtest.library.measurement.utils.os;

import ch.dorlavo.speedtest.library.measurement.utils.NetworkInformation;
import ch.dorlavo.speedtest.library.measurement.utils.NetworkLimitations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceInformation {
  private String interfaceName;
  /**
   * Keys are plain strings shared with whoever calls setValue, so a misspelled key is silently
   * ignored by the getters.
   */
  private final Map<String,String> values = new HashMap<String, String>();

  private final List<NetworkLimitations> limits = new ArrayList<NetworkLimitations>();
  private final List<NetworkInformation> infos = new ArrayList<NetworkInformation>();

  private final List<WlanInformation> wlanInfos = new ArrayList<WlanInformation>();

  private String pciId;
  private String manufacturer;

  public InterfaceInformation(String interfaceName) {
    this.interfaceName = interfaceName;
  }

  /**
   * A repeated key overwrites the earlier value, and a null value is stored as such.
   */
  public void setValue(String key, String value) {
    values.put(key, value);
  }

  public String getValue(String key) {
    return values.get(key);
  }

  public String getDefaultGatewayIpv4() { return values.get("defaultGatewayIpv4"); }

  public String getDefaultGatewayIpv6() { return values.get("defaultGatewayIpv6"); }

  /**
   * True exactly when a non-null IPv6 default gateway has been stored.
   */
  public boolean isIpv6Detected() {
    if (getDefaultGatewayIpv6() != null) {
      return true;
    }
    return false;
  }

  public String getDefaultGatewayMac() { return values.get("defaultGatewayMac"); }

  public String getWlanChip() { return values.get("wlanChip"); }

  public String getWlanMac() { return values.get("wlanMac"); }

  public String getWlanRadioType() { return values.get("wlanRadioType"); }

  public String getWlanRouterMac() { return values.get("wlanRouterMac"); }

  public String getWlanResv() { return values.get("wlanResv"); }

  /**
   * Reads the key "wlanTran", so the value must be stored under that exact key.
   */
  public String getWlanTrans() { return values.get("wlanTran"); }

  public String getWlanSignalPegel() { return values.get("wlanSignalPegel"); }

  public String getWlanSignalNoise() { return values.get("wlanSignalNoise"); }

  public String getWlanChannel() { return values.get("wlanChannel"); }

  /**
   * Tests only that the key exists; a key stored with a null value still counts as present.
   */
  public boolean hasWlan() {
    return values.containsKey("wlanMac");
  }

  /**
   * True only if both MACs are set and equal ignoring case, e.g. "AA:BB:CC" and "aa:bb:cc" match.
   * This shows the measured interface is the WLAN one.
   */
  public boolean isWlanMeasurement() {
    if (this.getMacAddress() == null) {
      return false;
    }
    else if (this.getWlanMac() == null) {
      return false;
    }
    else {
      return this.getMacAddress().equalsIgnoreCase(this.getWlanMac());
    }
  }

  public String getMobileConnectionName() {
    return values.get("mobileConnectionName");
  }

  public String getMobileMac() {
    return values.get("mobileMac");
  }

  public String getMobileClass() {
    return values.get("mobileClass");
  }

  public String getMobileChip() {
    return values.get("mobileChip");
  }

  public String getMobileProvider() { return values.get("mobileProvider"); }

  public String getMobileSignalPegel() { return values.get("mobileSignalPegel"); }

  public String getMobileRssi() { return values.get("mobileRssi"); }

  public String getMobileRscp() { return values.get("mobileRscp"); }

  public String getMobileMcc() { return values.get("mobileMcc"); }

  public String getMobileMnc() { return values.get("mobileMnc"); }

  public String getMobileConnectionType() { return values.get("mobileConnectionType"); }

  public boolean hasMobile() {
    return values.containsKey("mobileMac");
  }

  /**
   * Same rule as the WLAN check, matching macAddress against mobileMac.
   */
  public boolean isMobileMeasurement() {
    if (this.getMacAddress() == null) {
      return false;
    }
    else if (this.getMobileMac() == null) {
      return false;
    }
    else {
      return this.getMacAddress().equalsIgnoreCase(this.getMobileMac());
    }
  }

  public String getInterfaceName() {
    return interfaceName;
  }

  public String getSpeed() {
    return values.get("speed");
  }

  public String getMacAddress() {
    return values.get("macAddress");
  }

  public String getIpv4Address() {
    return values.get("ipv4Address");
  }

  public String getIpv6Address() {
    return values.get("ipv6Address");
  }

  public String getBroadcastAddress() {
    return values.get("broadcastAddress");
  }

  public String getNetmask() {
    return values.get("netmask");
  }

  public boolean isUp() {
    if (null != values.get("linkDetected")) {
      // Only the exact lowercase "yes" counts as up; "Yes" or "true" give false.
      return "yes".equals(values.get("linkDetected")) ? true : false;
    }
    return false;
  }

  public String getLinkState() {
    return values.get("linkDetected");
  }

  /**
   * Returns -1 when unset. A stored value that is not an integer throws NumberFormatException.
   */
  public int getMtu() {
    String mtu;
    if ((mtu = values.get("mtu")) == null) {
      return -1;
    }
    return Integer.parseInt(mtu);
  }

  /**
   * Like the other long counters here, returns -1L when unset and throws NumberFormatException on
   * non-numeric text.
   */
  public long getCollisions() {
    String collisions;
    if ((collisions = values.get("collisions")) == null) {
      return -1L;
    }
    return Long.parseLong(collisions);
  }

  public long getTxQueueLength() {
    String txQueueLength;
    if ((txQueueLength = values.get("txQueueLength")) == null) {
      return -1L;
    }
    return Long.parseLong(txQueueLength);
  }

  public long getRxBytes() {
    String rxBytes;
    if ((rxBytes = values.get("rxBytes")) == null) {
      return -1L;
    }
    return Long.parseLong(rxBytes);
  }

  public long getTxBytes() {
    String txBytes;
    if ((txBytes = values.get("txBytes")) == null) {
      return -1L;
    }
    return Long.parseLong(txBytes);
  }

  public String getMemory() {
    return values.get("memory");
  }

  public String getDnsTestServer() {
    return values.get("dnsTestServer");
  }

  public String getDnsServerIpAddress() {
    return values.get("dnsServerIpAddress");
  }

  public String getDnsServerName() {
    return values.get("dnsServerName");
  }

  public String getPciId() {
    return pciId;
  }

  public void setPciId(String pciId) {
    this.pciId = pciId;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  /**
   * Returns the live list, so changes made by callers alter this object's limits.
   */
  public List<NetworkLimitations> getLimit() {
    return limits;
  }

  public void addLimit(NetworkLimitations limit) {
    this.limits.add(limit);
  }

  public List<NetworkInformation> getInfo() {
    return infos;
  }

  public void addInfo(NetworkInformation info) {
    this.infos.add(info);
  }

  public List<WlanInformation> getWlanInfo() {
    return wlanInfos;
  }

  public void addWlanInfo(WlanInformation wlanInformation) {
    this.wlanInfos.add(wlanInformation);
  }

  @Override
  public String toString() {
    return values.toString();
  }

  /**
   * A speed of "100" becomes "100 MBit/s"; an unset speed gives "".
   */
  public String getPhySpeedWithUnit() {
    if (this.getSpeed() == null) {
      return "";
    }
    return this.getSpeed().concat(" MBit/s");
  }

  public String getWlanResvWithUnit() {
    if (this.getWlanResv() == null) {
      return "";
    }
    return this.getWlanResv().concat(" MBit/s");
  }

  public String getWlanTranWithUnit() {
    if (this.getWlanTrans() == null) {
      return "";
    }
    return this.getWlanTrans().concat(" MBit/s");
  }

  public String getWlanSignalWithUnit() {
    if (this.getWlanSignalPegel() == null) {
      return "";
    }
    return this.getWlanSignalPegel().concat(" %");
  }

  public String getMobileSignalWithUnit() {
    if (this.getMobileSignalPegel() == null) {
      return "";
    }
    return this.getMobileSignalPegel().concat(" %");
  }

  public String getMobileRssiWithUnit() {
    if (this.getMobileRssi() == null) {
      return "";
    }
    // An RSSI of "-70" becomes "-70 dBm".
    return this.getMobileRssi().concat(" dBm");
  }

  public String getMobileRscpWithUnit() {
    if (this.getMobileRscp() == null) {
      return "";
    }
    return this.getMobileRscp().concat(" dBm");
  }
}
