package ch.dorlavo.speedtest.library.data.model.mobile;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * <p>Java class for Sim complex type.
 */
@Order(elements = {"Operator", "MNC", "MCC", "CountryISO"})
@Root(name = "Sim")
public class Sim {

    // Operator is the only required element. A read fails without it, and a write needs it set.
    // Every String here goes through EmptyStringConverter, which takes effect only when the
    // Persister uses an AnnotationStrategy.
    @Element(name = "Operator", required = true)
    @Convert(value = EmptyStringConverter.class)
    protected String operator;
    // MNC, MCC and CountryISO may be absent. In that case the field stays null after a read. They
    // are kept as text, so no numeric parsing or checking happens here.
    @Element(name = "MNC", required = false)
    @Convert(value = EmptyStringConverter.class)
    protected String mnc;
    @Element(name = "MCC", required = false)
    @Convert(value = EmptyStringConverter.class)
    protected String mcc;
    @Element(name = "CountryISO", required = false)
    @Convert(value = EmptyStringConverter.class)
    protected String countryISO;

    /**
     * Gets the value of the operator property.
     *
     * @return possible object is {@link String }
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOperator(String value) {
        this.operator = value;
    }

    /**
     * Gets the value of the mnc property.
     *
     * @return possible object is {@link String }
     */
    public String getMNC() {
        return mnc;
    }

    /**
     * Sets the value of the mnc property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMNC(String value) {
        this.mnc = value;
    }

    /**
     * Gets the value of the mcc property.
     *
     * @return possible object is {@link String }
     */
    public String getMCC() {
        return mcc;
    }

    /**
     * Sets the value of the mcc property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMCC(String value) {
        this.mcc = value;
    }

    /**
     * Gets the value of the countryISO property.
     *
     * @return possible object is {@link String }
     */
    public String getCountryISO() {
        return countryISO;
    }

    /**
     * Sets the value of the countryISO property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCountryISO(String value) {
        this.countryISO = value;
    }

}
