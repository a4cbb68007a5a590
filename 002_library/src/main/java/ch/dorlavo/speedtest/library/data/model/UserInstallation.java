/*
 * Holds a client's software, network, WLAN and mobile details as a Simple XML bound object, read
 * and written through a Persister as the UserInstallation element. Each field maps to one child
 * element. The class-level annotations fix the element order and the root name. The getters and
 * setters only read and store the fields: they do no checks, copying or parsing. AppletVersion and
 * OS are the only required elements. The rest may be absent, which leaves or writes the field as
 * null.
 */
package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyIntegerConverter;
import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Order(elements = {"AppletVersion", "JavaVersion", "JavaVendor", "Browser", "OS", "Proxy", "ClientIpv4", "ClientIpv6", "ClientDefaultGatewayIpv4", "ClientDefaultGatewayIpv6", "ClientMacAddress", "ClientDefaultGatewayMacAddress", "ClientPhyNicSpeed","ClientWlanMeasure", "ClientWlanChip", "ClientWlanMacAddress", "ClientWlanRouterMacAddress", "ClientWlanRadioType", "ClientWlanChannel", "ClientWlanResvRate", "ClientWlanTransRate", "ClientWlanSignalPegel", "ClientMobileMeasure", "ClientMobileMacAddress", "ClientMobileClass", "ClientMobileChip", "ClientMobileProvider", "ClientMobileSignalPegel", "ClientMobileRssi", "ClientMobileRscp", "ClientMobileMcc", "ClientMobileMnc", "ClientMobileConnectionType"})
@Root(name = "UserInstallation")
public class UserInstallation {
	
	// Because required is true, reading fails when AppletVersion is missing. Writing also fails
	// while appletVersion is null, so it must be set before serialization. Simple applies @Convert
	// only when the Persister is built with an AnnotationStrategy; otherwise the default String
	// transform is used.
	@Element(name = "AppletVersion", required = true)
	@Convert(EmptyStringConverter.class)
    protected String appletVersion;
	
	// This field and the other optional ones below stay null when their element is absent on read.
	// When a field is null on write, its element is left out of the output.
	@Element(name = "JavaVersion", required = false)
    @Convert(EmptyStringConverter.class)
	protected String javaVersion;
	
	@Element(name = "JavaVendor", required = false)
    @Convert(EmptyStringConverter.class)
	protected String javaVendor;
	
	@Element(name = "Browser", required = false)
    @Convert(EmptyStringConverter.class)
	protected String browser;
	
	// Proxy is the only boxed integer in the class and uses its own converter, unlike the String
	// fields. A null proxy remains a valid state because the element is optional.
	@Element(name = "Proxy", required = false)
    @Convert(EmptyIntegerConverter.class)
	protected Integer proxy;
	
	// OS is the second required element, with the same rules as AppletVersion: its absence fails a
	// read, and a null value fails a write.
	@Element(name = "OS", required = true)
	@Convert(EmptyStringConverter.class)
	protected String os;
	
	
	
	
	// Addresses in this group are kept as plain text exactly as received or set. Nothing here
	// checks their format or their address family.
	@Element(name = "ClientIpv4", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientIpv4;
	
	@Element(name = "ClientIpv6", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientIpv6;
	
	@Element(name = "ClientDefaultGatewayIpv4", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientDefaultGatewayIpv4;
	
	@Element(name = "ClientDefaultGatewayIpv6", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientDefaultGatewayIpv6;
	
	@Element(name = "ClientMacAddress", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientMacAddress;
	
	@Element(name = "ClientDefaultGatewayMacAddress", required = false)
	@Convert(EmptyStringConverter.class)
	protected String clientDefaultGatewayMacAddress;
	
	
	// The NIC speed is stored as text, so any numeric use of it has to parse it elsewhere.
	@Element(name = "ClientPhyNicSpeed", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientPhyNicSpeed;
	
	// This Boolean has no @Convert, so Simple's built-in Boolean transform handles it. A null
	// value, a true and a false are three distinct states: null omits the element, while the other
	// two are written as text.
	@Element(name = "ClientWlanMeasure", required = false)
	protected Boolean clientWlanMeasure;
	
	@Element(name = "ClientWlanChip", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanChip;
	
	@Element(name = "ClientWlanMacAddress", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanMacAddress;
	
	@Element(name = "ClientWlanRadioType", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanRadioType;
	
	// This field is declared after the radio type, but the @Order list writes
	// ClientWlanRouterMacAddress before ClientWlanRadioType.
	@Element(name = "ClientWlanRouterMacAddress", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanRouterMacAddress;
	
	@Element(name = "ClientWlanResvRate", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanResvRate;
	
	@Element(name = "ClientWlanTransRate", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanTransRate;
	
	@Element(name = "ClientWlanChannel", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanChannel;
	
	@Element(name = "ClientWlanSignalPegel", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientWlanSignalPegel;
	
	
	// Like the WLAN flag, this Boolean is converted without a custom converter, and null means the
	// element is omitted.
	@Element(name = "ClientMobileMeasure", required = false)
	protected Boolean clientMobileMeasure;
	
	@Element(name = "ClientMobileMacAddress", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileMacAddress;
	
	@Element(name = "ClientMobileClass", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileClass;
	
	@Element(name = "ClientMobileChip", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileChip;
	
	@Element(name = "ClientMobileProvider", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileProvider;
	
	@Element(name = "ClientMobileSignalPegel", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileSignalPegel;
	
	// RSSI, RSCP, MCC and MNC are all held as strings. Leading zeros or signs in the text are
	// therefore kept exactly as given.
	@Element(name = "ClientMobileRssi", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileRssi;
	
	@Element(name = "ClientMobileRscp", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileRscp;
	
	@Element(name = "ClientMobileMcc", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileMcc;
	
	@Element(name = "ClientMobileMnc", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileMnc;
	
	// This is the last entry in @Order, so when it is present it is the final child element
	// written.
	@Element(name = "ClientMobileConnectionType", required = false)
    @Convert(EmptyStringConverter.class)
	protected String clientMobileConnectionType;


	/**
	 * Ruft den Wert der appletVersion-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAppletVersion() {
		return appletVersion;
	}

	/**
	 * Legt den Wert der appletVersion-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAppletVersion(String value) {
		// Stores the value as given. Passing null here makes a later write fail because the
		// element is required.
		this.appletVersion = value;
	}

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	// Returns null when the Proxy element was absent on read or was never set.
	public Integer getProxy() {
		return proxy;
	}

	// Accepts null, which drops the Proxy element from the next write.
	public void setProxy(Integer proxy) {
		this.proxy = proxy;
	}

	public String getOs() {
		return os;
	}

	// Null is accepted here, but any later serialization fails until a non-null value is set.
	public void setOs(String os) {
		this.os = os;
	}

	public String getClientIpv4() {
		return clientIpv4;
	}

	public void setClientIpv4(String clientIpv4) {
		this.clientIpv4 = clientIpv4;
	}

	public String getClientIpv6() {
		return clientIpv6;
	}
	

	// This setter sits apart from its getter but changes only clientDefaultGatewayIpv6. Each of
	// the 33 fields has exactly one getter and one setter.
	public void setClientDefaultGatewayIpv6(String clientDefaultGatewayIpv6) {
		this.clientDefaultGatewayIpv6 = clientDefaultGatewayIpv6;
	}

	public String getClientDefaultGatewayIpv4() {
		return clientDefaultGatewayIpv4;
	}

	public void setClientIpv6(String clientIpv6) {
		this.clientIpv6 = clientIpv6;
	}

	public String getClientDefaultGatewayIpv6() {
		return clientDefaultGatewayIpv6;
	}

	public void setClientDefaultGatewayIpv4(String clientDefaultGatewayIpv4) {
		this.clientDefaultGatewayIpv4 = clientDefaultGatewayIpv4;
	}

	public String getClientMacAddress() {
		return clientMacAddress;
	}

	public void setClientMacAddress(String clientMacAddress) {
		this.clientMacAddress = clientMacAddress;
	}

	public String getClientDefaultGatewayMacAddress() {
		return clientDefaultGatewayMacAddress;
	}


	public void setClientDefaultGatewayMacAddress(String clientDefaultGatewayMacAddress) {
		this.clientDefaultGatewayMacAddress = clientDefaultGatewayMacAddress;
	}

	public String getClientPhyNicSpeed() {
		return clientPhyNicSpeed;
	}

	public void setClientPhyNicSpeed(String clientPhyNicSpeed) {
		this.clientPhyNicSpeed = clientPhyNicSpeed;
	}

	public Boolean getClientWlanMeasure() {
		return clientWlanMeasure;
	}

	// Setting false writes an explicit false element, whereas null removes the element entirely.
	public void setClientWlanMeasure(Boolean clientWlanMeasure) {
		this.clientWlanMeasure = clientWlanMeasure;
	}

	public String getClientWlanChip() {
		return clientWlanChip;
	}

	public void setClientWlanChip(String clientWlanChip) {
		this.clientWlanChip = clientWlanChip;
	}

	public String getClientWlanMacAddress() {
		return clientWlanMacAddress;
	}

	public void setClientWlanMacAddress(String clientWlanMacAddress) {
		this.clientWlanMacAddress = clientWlanMacAddress;
	}

	public String getClientWlanRadioType() {
		return clientWlanRadioType;
	}
	

	public void setClientWlanRadioType(String clientWlanRadioType) {
		this.clientWlanRadioType = clientWlanRadioType;
	}

	public String getClientWlanRouterMacAddress() {
		return clientWlanRouterMacAddress;
	}

	public void setClientWlanRouterMacAddress(String clientWlanRouterMacAddress) {
		this.clientWlanRouterMacAddress = clientWlanRouterMacAddress;
	}

	public String getClientWlanResvRate() {
		return clientWlanResvRate;
	}

	public void setClientWlanResvRate(String clientWlanResvRate) {
		this.clientWlanResvRate = clientWlanResvRate;
	}

	public String getClientWlanTransRate() {
		return clientWlanTransRate;
	}

	public void setClientWlanTransRate(String clientWlanTransRate) {
		this.clientWlanTransRate = clientWlanTransRate;
	}

	public String getClientWlanChannel() {
		return clientWlanChannel;
	}

	public void setClientWlanChannel(String clientWlanChannel) {
		this.clientWlanChannel = clientWlanChannel;
	}

	public String getClientWlanSignalPegel() {
		return clientWlanSignalPegel;
	}

	public void setClientWlanSignalPegel(String clientWlanSignalPegel) {
		this.clientWlanSignalPegel = clientWlanSignalPegel;
	}

	public Boolean getClientMobileMeasure() {
		return clientMobileMeasure;
	}

	// Follows the same three-state rule as the WLAN flag: null, true or false.
	public void setClientMobileMeasure(Boolean clientMobileMeasure) {
		this.clientMobileMeasure = clientMobileMeasure;
	}

	public String getClientMobileMacAddress() {
		return clientMobileMacAddress;
	}

	public void setClientMobileMacAddress(String clientMobileMacAddress) {
		this.clientMobileMacAddress = clientMobileMacAddress;
	}

	public String getClientMobileClass() {
		return clientMobileClass;
	}

	public void setClientMobileClass(String clientMobileClass) {
		this.clientMobileClass = clientMobileClass;
	}

	public String getClientMobileChip() {
		return clientMobileChip;
	}

	public void setClientMobileChip(String clientMobileChip) {
		this.clientMobileChip = clientMobileChip;
	}

	public String getClientMobileProvider() {
		return clientMobileProvider;
	}

	public void setClientMobileProvider(String clientMobileProvider) {
		this.clientMobileProvider = clientMobileProvider;
	}

	public String getClientMobileSignalPegel() {
		return clientMobileSignalPegel;
	}

	public void setClientMobileSignalPegel(String clientMobileSignalPegel) {
		this.clientMobileSignalPegel = clientMobileSignalPegel;
	}

	public String getClientMobileRssi() {
		return clientMobileRssi;
	}

	// The text is stored unparsed, so a value such as "-70" stays a string.
	public void setClientMobileRssi(String clientMobileRssi) {
		this.clientMobileRssi = clientMobileRssi;
	}

	public String getClientMobileRscp() {
		return clientMobileRscp;
	}

	public void setClientMobileRscp(String clientMobileRscp) {
		this.clientMobileRscp = clientMobileRscp;
	}

	public String getClientMobileMcc() {
		return clientMobileMcc;
	}

	public void setClientMobileMcc(String clientMobileMcc) {
		this.clientMobileMcc = clientMobileMcc;
	}

	public String getClientMobileMnc() {
		return clientMobileMnc;
	}

	public void setClientMobileMnc(String clientMobileMnc) {
		this.clientMobileMnc = clientMobileMnc;
	}

	public String getClientMobileConnectionType() {
		return clientMobileConnectionType;
	}

	// Stores the last mapped value. There is no cross-check against clientMobileMeasure, so the
	// mobile fields can be set while that flag is null or false.
	public void setClientMobileConnectionType(String clientMobileConnectionType) {
		this.clientMobileConnectionType = clientMobileConnectionType;
	}
	


}
