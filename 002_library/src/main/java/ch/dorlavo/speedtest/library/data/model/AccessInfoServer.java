package ch.dorlavo.speedtest.library.data.model;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;
import ch.dorlavo.speedtest.library.data.model.mobile.MobileSubscriptionInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Order(elements = {"AccessID", "LastRadiusUpdate", "Street", "StreetNumber", "PostalCode", "City", "ConnectionType",
		        "PortType",
		        "AccessSpeedDownStream", "AccessSpeedUpStream", "ShapingSpeedDownStream",
		        "ShapingSpeedUpStream", "ShapingSpeedDownStreamUnity", "ShapingSpeedUpStreamUnity",
		        "AllIpCustomerIsPaired",
		        "CustTypeDescription", "DeviceType", "IptvService", "VoipService", "AnsNr", "ANode",
		        "ZNode",
		        "AccessSwitch", "Metro", "EdgeCorePrimary", "EdgeCoreSecondary", "FlexFlexProfile",
		        "PendingAccessProfileAction", "AttainableBitrateDowstream", "AttainableBitrateUpstream", "InterleavedMode",
		        "SessionType", "ServiceType", "PoolType", "LineType", "RealDistance", "IcaResult",
		        "MobileSubscriptionInfo"})
@Root(name = "AccessInfo")
public class AccessInfoServer
        implements AccessInfo
    {
    // Every element is optional. A missing element leaves the field null on read, and Simple XML
    // leaves a null optional field out on write. Simple XML reads and writes these fields
    // directly, not through the accessors below. @Convert only takes effect when the Persister is
    // built with an AnnotationStrategy.
    @Element(name = "AccessID", required = false)
    @Convert(EmptyStringConverter.class)
    protected String accessID;

    // Kept as raw text, and no date parsing happens in this class.
    @Element(name = "LastRadiusUpdate", required = false)
    @Convert(EmptyStringConverter.class)
    protected String lastRadiusUpdate;

    // The address is split over four separate optional elements, and any of them may be null
    // independently of the others.
    @Element(name = "Street", required = false)
    @Convert(EmptyStringConverter.class)
    protected String street;

    @Element(name = "StreetNumber", required = false)
    @Convert(EmptyStringConverter.class)
    protected String streetNumber;

    @Element(name = "PostalCode", required = false)
    @Convert(EmptyStringConverter.class)
    protected String postalCode;

    @Element(name = "City", required = false)
    @Convert(EmptyStringConverter.class)
    protected String city;

    // Type values stay strings with no enum check, so unknown values pass through unchanged.
    @Element(name = "ConnectionType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String connectionType;

    @Element(name = "PortType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String portType;

    // Speeds are stored exactly as received, as text. No numeric parsing or unit handling happens
    // here, so callers must parse the value and handle null themselves.
    @Element(name = "AccessSpeedDownStream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String accessSpeedDownStream;

    @Element(name = "AccessSpeedUpStream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String accessSpeedUpStream;

    // The shaping speeds are separate elements from the access speeds above, and nothing here
    // relates or compares the two.
    @Element(name = "ShapingSpeedDownStream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String shapingSpeedDownStream;

    @Element(name = "ShapingSpeedUpStream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String shapingSpeedUpStream;

    // Linked to the shaping speed elements by name only; nothing in this class ties the values
    // together.
    @Element(name = "ShapingSpeedDownStreamUnity", required = false)
    @Convert(EmptyStringConverter.class)
    protected String shapingSpeedDownStreamUnity;

    @Element(name = "ShapingSpeedUpStreamUnity", required = false)
    @Convert(EmptyStringConverter.class)
    protected String shapingSpeedUpStreamUnity;

    // A flag carried as text rather than a boolean, with no parsing here.
    @Element(name = "AllIpCustomerIsPaired", required = false)
    @Convert(EmptyStringConverter.class)
    protected String allIpCustomerIsPaired;

    @Element(name = "CustTypeDescription", required = false)
    @Convert(EmptyStringConverter.class)
    protected String custTypeDescription;

    @Element(name = "DeviceType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String deviceType;

    // Service flags are kept as text, like AllIpCustomerIsPaired.
    @Element(name = "IptvService", required = false)
    @Convert(EmptyStringConverter.class)
    protected String iptvService;

    @Element(name = "VoipService", required = false)
    @Convert(EmptyStringConverter.class)
    protected String voipService;

    @Element(name = "AnsNr", required = false)
    @Convert(EmptyStringConverter.class)
    protected String ansNr;

    // The element ANode maps to the field aNode, and the accessors are getANode and setANode.
    @Element(name = "ANode", required = false)
    @Convert(EmptyStringConverter.class)
    protected String aNode;

    @Element(name = "ZNode", required = false)
    @Convert(EmptyStringConverter.class)
    protected String zNode;

    // Topology identifiers are plain optional text, with no format check.
    @Element(name = "AccessSwitch", required = false)
    @Convert(EmptyStringConverter.class)
    protected String accessSwitch;

    @Element(name = "Metro", required = false)
    @Convert(EmptyStringConverter.class)
    protected String metro;

    @Element(name = "EdgeCorePrimary", required = false)
    @Convert(EmptyStringConverter.class)
    protected String edgeCorePrimary;

    // This element is optional independently of EdgeCorePrimary, so either one may be null alone.
    @Element(name = "EdgeCoreSecondary", required = false)
    @Convert(EmptyStringConverter.class)
    protected String edgeCoreSecondary;

    // The element name repeats Flex as written and must be kept exactly, or the element no longer
    // matches on read.
    @Element(name = "FlexFlexProfile", required = false)
    @Convert(EmptyStringConverter.class)
    protected String flexFlexProfile;

    @Element(name = "PendingAccessProfileAction", required = false)
    @Convert(EmptyStringConverter.class)
    protected String pendingAccessProfileAction;

    // The element name is spelled Dowstream, and the field and accessors follow it. Changing that
    // spelling changes which XML element is read and written.
    @Element(name = "AttainableBitrateDowstream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String attainableBitrateDowstream;

    @Element(name = "AttainableBitrateUpstream", required = false)
    @Convert(EmptyStringConverter.class)
    protected String attainableBitrateUpstream;

    // A mode flag kept as text, with no parsing here.
    @Element(name = "InterleavedMode", required = false)
    @Convert(EmptyStringConverter.class)
    protected String interleavedMode;

    // Session, service, pool and line types are independent optional strings.
    @Element(name = "SessionType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String sessionType;

    @Element(name = "ServiceType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String serviceType;

    @Element(name = "PoolType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String poolType;

    @Element(name = "LineType", required = false)
    @Convert(EmptyStringConverter.class)
    protected String lineType;

    // The distance is kept as text, with no numeric parsing here.
    @Element(name = "RealDistance", required = false)
    @Convert(EmptyStringConverter.class)
    protected String realDistance;

    // A nested element mapped to IcaResult, left null when absent.
    @Element(name = "IcaResult", required = false)
    @Convert(EmptyStringConverter.class)
    protected IcaResult icaResult;

    // A nested element mapped to MobileSubscriptionInfo, left null when absent. It is last in the
    // serialized order.
    @Element(name = "MobileSubscriptionInfo", required = false)
    @Convert(EmptyStringConverter.class)
    protected MobileSubscriptionInfo mobileSubscriptionInfo;

    /**
     * Gets the value of the accessID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAccessID()
        {
        // Returns null when the element was absent from the parsed XML.
        return accessID;
        }

    /**
     * Sets the value of the accessID property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAccessID(String value)
        {
        // No validation is done, so any string, including null, is stored as given.
        this.accessID = value;
        }

    /**
     * Gets the value of the lastRadiusUpdate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLastRadiusUpdate()
        {
        return lastRadiusUpdate;
        }

    /**
     * Sets the value of the lastRadiusUpdate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLastRadiusUpdate(String value)
        {
        this.lastRadiusUpdate = value;
        }

    /**
     * Gets the value of the street property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStreet()
        {
        return street;
        }

    /**
     * Sets the value of the street property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStreet(String value)
        {
        this.street = value;
        }

    /**
     * Gets the value of the streetNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getStreetNumber()
        {
        return streetNumber;
        }

    /**
     * Sets the value of the streetNumber property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setStreetNumber(String value)
        {
        this.streetNumber = value;
        }

    /**
     * Gets the value of the postalCode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPostalCode()
        {
        return postalCode;
        }

    /**
     * Sets the value of the postalCode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPostalCode(String value)
        {
        this.postalCode = value;
        }

    /**
     * Gets the value of the city property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCity()
        {
        return city;
        }

    /**
     * Sets the value of the city property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCity(String value)
        {
        this.city = value;
        }

    /**
     * Gets the value of the connectionType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getConnectionType()
        {
        return connectionType;
        }

    /**
     * Sets the value of the connectionType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setConnectionType(String value)
        {
        this.connectionType = value;
        }

    /**
     * Gets the value of the portType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPortType()
        {
        return portType;
        }

    /**
     * Sets the value of the portType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPortType(String value)
        {
        this.portType = value;
        }

    /**
     * Gets the value of the accessSpeedDownStream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAccessSpeedDownStream()
        {
        return accessSpeedDownStream;
        }

    /**
     * Sets the value of the accessSpeedDownStream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAccessSpeedDownStream(String value)
        {
        this.accessSpeedDownStream = value;
        }

    /**
     * Gets the value of the accessSpeedUpStream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAccessSpeedUpStream()
        {
        return accessSpeedUpStream;
        }

    /**
     * Sets the value of the accessSpeedUpStream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAccessSpeedUpStream(String value)
        {
        this.accessSpeedUpStream = value;
        }

    /**
     * Gets the value of the shapingSpeedDownStream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getShapingSpeedDownStream()
        {
        return shapingSpeedDownStream;
        }

    /**
     * Sets the value of the shapingSpeedDownStream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setShapingSpeedDownStream(String value)
        {
        this.shapingSpeedDownStream = value;
        }

    /**
     * Gets the value of the shapingSpeedUpStream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getShapingSpeedUpStream()
        {
        return shapingSpeedUpStream;
        }

    /**
     * Sets the value of the shapingSpeedUpStream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setShapingSpeedUpStream(String value)
        {
        this.shapingSpeedUpStream = value;
        }

    /**
     * Gets the value of the shapingSpeedDownStreamUnity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getShapingSpeedDownStreamUnity()
        {
        return shapingSpeedDownStreamUnity;
        }

    /**
     * Sets the value of the shapingSpeedDownStreamUnity property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setShapingSpeedDownStreamUnity(String value)
        {
        this.shapingSpeedDownStreamUnity = value;
        }

    /**
     * Gets the value of the shapingSpeedUpStreamUnity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getShapingSpeedUpStreamUnity()
        {
        return shapingSpeedUpStreamUnity;
        }

    /**
     * Sets the value of the shapingSpeedUpStreamUnity property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setShapingSpeedUpStreamUnity(String value)
        {
        this.shapingSpeedUpStreamUnity = value;
        }

    /**
     * Gets the value of the allIpCustomerIsPaired property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAllIpCustomerIsPaired()
        {
        return allIpCustomerIsPaired;
        }

    /**
     * Sets the value of the allIpCustomerIsPaired property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAllIpCustomerIsPaired(String value)
        {
        this.allIpCustomerIsPaired = value;
        }

    /**
     * Gets the value of the custTypeDescription property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCustTypeDescription()
        {
        return custTypeDescription;
        }

    /**
     * Sets the value of the custTypeDescription property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCustTypeDescription(String value)
        {
        this.custTypeDescription = value;
        }

    /**
     * Gets the value of the deviceType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDeviceType()
        {
        return deviceType;
        }

    /**
     * Sets the value of the deviceType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDeviceType(String value)
        {
        this.deviceType = value;
        }

    /**
     * Gets the value of the iptvService property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIptvService()
        {
        return iptvService;
        }

    /**
     * Sets the value of the iptvService property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setIptvService(String value)
        {
        this.iptvService = value;
        }

    /**
     * Gets the value of the voipService property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVoipService()
        {
        return voipService;
        }

    /**
     * Sets the value of the voipService property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVoipService(String value)
        {
        this.voipService = value;
        }

    /**
     * Gets the value of the ansNr property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAnsNr()
        {
        return ansNr;
        }

    /**
     * Sets the value of the ansNr property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAnsNr(String value)
        {
        this.ansNr = value;
        }

    /**
     * Gets the value of the aNode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getANode()
        {
        return aNode;
        }

    /**
     * Sets the value of the aNode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setANode(String value)
        {
        this.aNode = value;
        }

    /**
     * Gets the value of the zNode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getZNode()
        {
        return zNode;
        }

    /**
     * Sets the value of the zNode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setZNode(String value)
        {
        this.zNode = value;
        }

    /**
     * Gets the value of the accessSwitch property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAccessSwitch()
        {
        return accessSwitch;
        }

    /**
     * Sets the value of the accessSwitch property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAccessSwitch(String value)
        {
        this.accessSwitch = value;
        }

    /**
     * Gets the value of the metro property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMetro()
        {
        return metro;
        }

    /**
     * Sets the value of the metro property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMetro(String value)
        {
        this.metro = value;
        }

    /**
     * Gets the value of the edgeCorePrimary property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEdgeCorePrimary()
        {
        return edgeCorePrimary;
        }

    /**
     * Sets the value of the edgeCorePrimary property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEdgeCorePrimary(String value)
        {
        this.edgeCorePrimary = value;
        }

    /**
     * Gets the value of the edgeCoreSecondary property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEdgeCoreSecondary()
        {
        return edgeCoreSecondary;
        }

    /**
     * Sets the value of the edgeCoreSecondary property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setEdgeCoreSecondary(String value)
        {
        this.edgeCoreSecondary = value;
        }

    /**
     * Gets the value of the flexFlexProfile property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFlexFlexProfile()
        {
        return flexFlexProfile;
        }

    /**
     * Sets the value of the flexFlexProfile property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFlexFlexProfile(String value)
        {
        this.flexFlexProfile = value;
        }

    /**
     * Gets the value of the pendingAccessProfileAction property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPendingAccessProfileAction()
        {
        return pendingAccessProfileAction;
        }

    /**
     * Sets the value of the pendingAccessProfileAction property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPendingAccessProfileAction(String value)
        {
        this.pendingAccessProfileAction = value;
        }

    /**
     * Gets the value of the attainableBitrateDowstream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAttainableBitrateDowstream()
        {
        return attainableBitrateDowstream;
        }

    /**
     * Sets the value of the attainableBitrateDowstream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAttainableBitrateDowstream(String value)
        {
        this.attainableBitrateDowstream = value;
        }

    /**
     * Gets the value of the attainableBitrateUpstream property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAttainableBitrateUpstream()
        {
        return attainableBitrateUpstream;
        }

    /**
     * Sets the value of the attainableBitrateUpstream property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAttainableBitrateUpstream(String value)
        {
        this.attainableBitrateUpstream = value;
        }

    /**
     * Gets the value of the interleavedMode property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getInterleavedMode()
        {
        return interleavedMode;
        }

    /**
     * Sets the value of the interleavedMode property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setInterleavedMode(String value)
        {
        this.interleavedMode = value;
        }

    /**
     * Gets the value of the sessionType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSessionType()
        {
        return sessionType;
        }

    /**
     * Sets the value of the sessionType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSessionType(String value)
        {
        this.sessionType = value;
        }

    /**
     * Gets the value of the serviceType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getServiceType()
        {
        return serviceType;
        }

    /**
     * Sets the value of the serviceType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setServiceType(String value)
        {
        this.serviceType = value;
        }

    /**
     * Gets the value of the poolType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPoolType()
        {
        return poolType;
        }

    /**
     * Sets the value of the poolType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setPoolType(String value)
        {
        this.poolType = value;
        }

    /**
     * Gets the value of the lineType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLineType()
        {
        return lineType;
        }

    /**
     * Sets the value of the lineType property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLineType(String value)
        {
        this.lineType = value;
        }

    /**
     * Gets the value of the realDistance property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getRealDistance()
        {
        return realDistance;
        }

    /**
     * Sets the value of the realDistance property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setRealDistance(String value)
        {
        this.realDistance = value;
        }

    /**
     * Gets the value of the icaResult property.
     * 
     * @return possible object is {@link IcaResult }
     * 
     */
    public IcaResult getIcaResult()
        {
        return icaResult;
        }

    /**
     * Sets the value of the icaResult property.
     * 
     * @param value
     *            allowed object is {@link IcaResult }
     * 
     */
    public void setIcaResult(IcaResult value)
        {
        // Stores the reference as given, and null drops the element from the next output.
        this.icaResult = value;
        }

    /**
     * Gets the value of the mobileSubscriptionInfo property.
     */
    public MobileSubscriptionInfo getMobileSubscriptionInfo()
        {
        return mobileSubscriptionInfo;
        }

    public void setMobileSubscriptionInfo(MobileSubscriptionInfo mobileSubscriptionInfo)
        {
        // Stores the reference as given, and null drops the element from the next output.
        this.mobileSubscriptionInfo = mobileSubscriptionInfo;
        }

    }
