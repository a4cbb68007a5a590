package ch.dorlavo.performanceapplet.fx.model;

import ch.dorlavo.speedtest.library.data.utils.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * Elements are written in this order. url and internalModel are transient and never appear in the
 * XML, so they do not survive a store and read.
 */
@Order(elements = { "connectionLocal", "connectionDefault", "connectionProvider" })
@Root(name = "connectionData")
public class ConnectionModel {

    @Transient
    private boolean internalModel;
    @Transient
    private HttpUrl url;

    // connectionLocal, connectionDefault and at least one connectionProvider element must all be
    // present, otherwise reading fails.
    @Element(name = "connectionLocal", required = true)
    protected ConnectionLocal connectionLocal;
    @Element(name = "connectionDefault", required = true)
    protected ConnectionDefault connectionDefault;
    // Inline: connectionProvider elements repeat directly under connectionData.
    @ElementList(name = "connectionProvider", inline = true, required = true)
    protected List<ConnectionProvider> connectionProvider;

    /**
     * @return the internalModel
     */
    public boolean isInternalModel() {
	return internalModel;
    }

    /**
     * @param internalModel
     *            the internalModel to set
     */
    public void setInternalModel(boolean internalModel) {
	this.internalModel = internalModel;
    }

    /**
     * @return the url
     */
    public HttpUrl getUrl() {
	return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(HttpUrl url) {
	this.url = url;
    }

    /**
     * Gets the value of the connectionLocal property.
     * 
     */
    public ConnectionLocal getConnectionLocal() {
	return connectionLocal;
    }

    /**
     * Sets the value of the connectionLocal property.
     * 
     */
    public void setConnectionLocal(ConnectionLocal value) {
	this.connectionLocal = value;
    }

    /**
     * Gets the value of the connectionDefault property.
     * 
     */
    public ConnectionDefault getConnectionDefault() {
	return connectionDefault;
    }

    /**
     * Sets the value of the connectionDefault property.
     * 
     */
    public void setConnectionDefault(ConnectionDefault value) {
	this.connectionDefault = value;
    }

    /**
     * Gets the value of the connectionProvider property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this object. This is
     * why there is not a <CODE>set</CODE> method for the connectionProvider property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getConnectionProvider().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ConnectionProvider }
     * 
     * 
     */
    public List<ConnectionProvider> getConnectionProvider() {
	if (connectionProvider == null) {
	    connectionProvider = new ArrayList<ConnectionProvider>();
	}
	return this.connectionProvider;
    }

    /* ----------------------------------------------------------------------- */

    /**
     * Creates and returns a serializer for SimpleXml.
     * 
     * @return a serializer for SimpleXml
     */
    private static Serializer createSerializer() {

	// AnnotationStrategy makes the Persister apply the @Convert converters on nested classes; a
	// plain Persister would ignore them. A new serializer is built for every call.
	AnnotationStrategy strategy = new AnnotationStrategy();

	return new Persister(strategy);
    }

    /* ----------------------------------------------------------------------- */

    public static void storeAsXml(final ConnectionModel model, final Writer target) throws Exception {

	Serializer serializer = createSerializer();
	serializer.write(model, target);
	// The caller owns target and must close it; only a flush is done here.
	target.flush();
    }

    public static void storeAsXml(final ConnectionModel model, final Base64.OutputStream target) throws Exception {

	Serializer serializer = createSerializer();
	serializer.write(model, target);
	// As with the Writer overload, target is flushed but left open for the caller.
	target.flush();
    }

    public static void storeAsXml(final ConnectionModel model, final File target) throws Exception {

	// Always encoded as UTF-8, regardless of the platform default charset.
	Writer writer = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
	try {
	    storeAsXml(model, writer);

	    writer.flush();
	} finally {
	    writer.close();
	}
    }

    /* ----------------------------------------------------------------------- */

    public static ConnectionModel readFromXml(final Reader source) throws Exception {

	Serializer serializer = createSerializer();
	// Reading is strict: an unknown element, or a missing required one, throws.
	return serializer.read(ConnectionModel.class, source);
    }

    public static ConnectionModel readFromXml(final InputStream source) throws Exception {

	Serializer serializer = createSerializer();
	return serializer.read(ConnectionModel.class, source);
    }

    public static ConnectionModel readFromXml(final File source) throws Exception {

	// Decoded as UTF-8, matching the encoding used when storing to a File.
	Reader reader = new InputStreamReader(new FileInputStream(source), "UTF-8");
	ConnectionModel model;
	try {
	    model = readFromXml(reader);
	} finally {
	    reader.close();
	}

	return model;
    }

    /* ----------------------------------------------------------------------- */

}
