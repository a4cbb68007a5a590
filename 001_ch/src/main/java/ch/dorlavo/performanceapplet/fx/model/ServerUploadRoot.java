/*
 * Bundles one mobile performance measurement with upload details (reference server and local
 * mobile IP) into a single root object, and converts it to and from XML with the Simple XML
 * framework. createModel fills the Details from its arguments and attaches the measurement. The
 * storeAsXml overloads write the object to a Writer, a Base64 output stream or a file, and the
 * readFromXml overloads parse it back from a Reader, a stream or a file. Each call builds its own
 * serializer, so no serializer state is shared between calls, and the @Order annotation puts
 * details before performanceMobile.
 */
package ch.dorlavo.performanceapplet.fx.model;

import ch.dorlavo.speedtest.library.data.model.mobile.PerformanceMobile;
import ch.dorlavo.speedtest.library.data.utils.Base64;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

@Root(name = "ServerUploadRoot")
@Order(elements = { "details", "performanceMobile" })
public class ServerUploadRoot
{

    // Both elements are marked required, so reading XML that lacks either one makes the serializer
    // throw.
    @Element(name = "details", required = true)
    protected Details details;

    @Element(name = "performanceMobile", required = true)
    protected PerformanceMobile performanceMobile;

    /**
     * Gets the value of the details property.
     * 
     * @return possible object is
     *         {@link Details }
     */
    public Details getDetails()
    {
        return details;
    }

    /**
     * Sets the value of the details property.
     * 
     * @param value
     *            allowed object is
     *            {@link Details }
     */
    public void setDetails(Details value)
    {
        this.details = value;
    }

    /**
     * Gets the value of the performanceMobile property.
     * 
     * @return possible object is
     *         {@link PerformanceMobile }
     */
    public PerformanceMobile getPerformanceMobile()
    {
        return performanceMobile;
    }

    /**
     * Sets the value of the performanceMobile property.
     * 
     * @param value
     *            allowed object is
     *            {@link PerformanceMobile }
     */
    public void setPerformanceMobile(PerformanceMobile value)
    {
        this.performanceMobile = value;
    }

    // measuredData must not be null when referenceServer is null, because the server name is then
    // taken from its test result. A null mobileIp is stored as an empty string rather than null.
    public static ServerUploadRoot createModel(PerformanceMobile measuredData, String referenceServer,
            String mobileIp)
    {
        ServerUploadRoot model = new ServerUploadRoot();

        Details details = new Details();

        if (referenceServer == null)
        {
            details.setReferenceServer(measuredData.getTestResult().getTestServer());
        }
        else
        {
            details.setReferenceServer(referenceServer);
        }

        if (mobileIp == null)
        {
            details.setLocalMobileIp("");
        }
        else
        {
            details.setLocalMobileIp(mobileIp);
        }

        model.setDetails(details);
        model.setPerformanceMobile(measuredData);

        return model;
    }

    // AnnotationStrategy makes the Persister honour converter annotations on the model classes,
    // and a fresh instance is built for every read or write.
    private static Serializer createSerializer()
    {
        AnnotationStrategy strategy = new AnnotationStrategy();
        return new Persister(strategy);
    }

    // Flushes the writer but does not close it, so closing stays with the caller.
    public static void storeAsXml(ServerUploadRoot model, Writer writer) throws Exception
    {
        Serializer serializer = createSerializer();
        serializer.write(model, writer);
        writer.flush();
    }
    

    public static void storeAsXml(ServerUploadRoot model, Base64.OutputStream out) throws Exception
    {
        Serializer serializer = createSerializer();
        serializer.write(model, out);
        out.flush();
    }

    // FileWriter encodes with the platform default charset, and readFromXml(File) decodes with the
    // same default. The file is closed in finally even when serialization throws.
    public static void storeAsXml(ServerUploadRoot model, File outputFile) throws Exception
    {
        Writer writer = new FileWriter(outputFile);
        try
        {
            storeAsXml(model, writer);
            writer.flush();
        }
        finally
        {
            writer.close();
        }
    }

    public static ServerUploadRoot readFromXml(Reader in) throws Exception
    {
        Serializer serializer = createSerializer();
        return serializer.read(ServerUploadRoot.class, in);
    }

    public static ServerUploadRoot readFromXml(InputStream in) throws Exception
    {
        Serializer serializer = createSerializer();
        return serializer.read(ServerUploadRoot.class, in);
    }

    public static ServerUploadRoot readFromXml(File inputFile) throws Exception
    {
        Reader reader = new FileReader(inputFile);
        try
        {
            return readFromXml(reader);
        }
        finally
        {
            reader.close();
        }
    }
}
