/*
 * Describes an export as XML with name, date, type, results-size and description elements in that
 * order, and reads or writes it through a fresh Simple XML Persister on each call. Each storeAsXml
 * and readFromXml overload builds its own serializer from createSerializer. The File variants open
 * a character stream, delegate to the Writer or Reader variant and close the stream afterwards. No
 * state is shared between calls, so the static methods can be used in any order.
 */
package ch.dorlavo.performanceapplet.fx.model;

import ch.dorlavo.speedtest.library.data.utils.Base64;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;

import ch.dorlavo.speedtest.library.data.model.converter.EmptyStringConverter;
import org.simpleframework.xml.core.Persister;

@Order(elements = { "name", "date", "type", "results-size", "description" })
public class ExportManifest {

    @Element(name = "name", required = true)
    @Convert(EmptyStringConverter.class)
    protected String name;

    // Stored as the millisecond epoch count through DateConverter, so Date(1500) is written as
    // 1500.
    @Element(name = "date", required = true)
    @Convert(DateConverter.class)
    protected Date date;

    @Element(name = "type", required = true)
    protected int type;

    // Optional on read; when the element is absent the field keeps its default of 0.
    @Element(name = "results-size", required = false)
    protected long resultsSize;

    @Element(name = "description", required = false)
    @Convert(EmptyStringConverter.class)
    protected String description;

    /**
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
	this.name = name;
    }

    /**
     * @return the date
     */
    public Date getDate() {
	return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(Date date) {
	this.date = date;
    }

    /**
     * @return the type
     */
    public int getType() {
	return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
	this.type = type;
    }

    /**
     * @return the resultsSize
     */
    public long getResultsSize() {
	return resultsSize;
    }

    /**
     * @param resultsSize
     *            the resultsSize to set
     */
    public void setResultsSize(long resultsSize) {
	this.resultsSize = resultsSize;
    }

    /**
     * @return the description
     */
    public String getDescription() {
	return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
	this.description = description;
    }

    /* ----------------------------------------------------------------------- */

    /**
     * Creates and returns a serializer for SimpleXml.
     * 
     * @return a serializer for SimpleXml
     */
    private static Serializer createSerializer() {

	// The AnnotationStrategy makes Simple honour the @Convert annotations on name, date and
	// description; a plain Persister would ignore them and DateConverter would not be used.
	AnnotationStrategy strategy = new AnnotationStrategy();

	return new Persister(strategy);
    }

    /* ----------------------------------------------------------------------- */

    public static void storeAsXml(final ExportManifest model, final Writer target) throws Exception {

	Serializer serializer = createSerializer();
	serializer.write(model, target);
	// The target is flushed but left open, so closing it stays with the caller.
	target.flush();
    }

    public static void storeAsXml(final ExportManifest model, final Base64.OutputStream target) throws Exception {

	Serializer serializer = createSerializer();
	serializer.write(model, target);
	target.flush();
    }

    public static void storeAsXml(final ExportManifest model, final File target) throws Exception {

	// FileWriter uses the platform default charset, and readFromXml(File) reads with FileReader
	// using the same default, so a file round-trips on one platform.
	Writer writer = new FileWriter(target);
	try {
	    storeAsXml(model, writer);

	    writer.flush();
	} finally {
	    // Closed in finally so the file handle is released even if serialization throws.
	    writer.close();
	}
    }

    /* ----------------------------------------------------------------------- */

    public static ExportManifest readFromXml(final Reader source) throws Exception {

	Serializer serializer = createSerializer();
	// Throws if a required element such as name, date or type is missing, while results-size and
	// description may be absent.
	return serializer.read(ExportManifest.class, source);
    }

    public static ExportManifest readFromXml(final InputStream source) throws Exception {

	Serializer serializer = createSerializer();
	return serializer.read(ExportManifest.class, source);
    }

    public static ExportManifest readFromXml(final File source) throws Exception {

	Reader reader = new FileReader(source);
	ExportManifest model;
	try {
	    model = readFromXml(reader);
	} finally {
	    // Closed in finally so a parse failure does not leave the file open; the exception still
	    // propagates to the caller.
	    reader.close();
	}

	return model;
    }

    /* ----------------------------------------------------------------------- */

}
