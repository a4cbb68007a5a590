/*
 * Writes a small offer list and a key=value translation file into a temp directory, runs
 * OfferTranslator.main on them for "de", and reads the XML it writes back as a ConnectionModel.
 * The second test goes through OfferTranslatorWrapper instead. Its first argument holds a '#l#'
 * placeholder, so one call turns offer.txt, offer_de.txt, offer_fr.txt and offer_it.txt into one
 * types XML per suffix. A call with a single argument must print the usage text instead.
 */
package ch.dorlavo.performanceapplet.fx.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.dorlavo.performanceapplet.fx.model.ConnectionModel;
import ch.dorlavo.performanceapplet.fx.model.ConnectionProvider;
import ch.dorlavo.performanceapplet.fx.model.ConnectionType;

class OfferTranslatorTest {

    /**
     * Each line holds colon-separated fields: a type (optionally followed by '/provider'), a speed
     * id, and the speed's display text; the 'dontknow' line with '-' has no display text of its
     * own.
     */
    private static final List<String> OFFER = List.of(
            "DSL:100000/20000:100/20 Mbit/s",
            "DSL:dontknow:-",
            "Cable/netco:500000/50000:500/50 Mbit/s");

    private static final List<String> TRANSLATION = List.of(
            "provider.netco=NetCo",
            "connType.DSL=DSL line",
            "connType.Cable=Cable",
            "connSpeed.other=Unknown",
            "de.connType.DSL=DSL-Anschluss",
            "de.connType.Cable=Kabel",
            "de.connLocal.WLAN=Funknetz",
            "de.connSpeed.other=@connSpeed.other");

    @Test
    void offerFileBecomesTranslatedConnectionModel(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("offer.txt"), OFFER);
        Files.write(dir.resolve("strings.properties"), TRANSLATION);
        Path out = dir.resolve("offer.xml");

        OfferTranslator.main(new String[] { dir.resolve("offer.txt").toString(), out.toString(),
                dir.resolve("strings.properties").toString(), "de" });

        ConnectionModel model = ConnectionModel.readFromXml(out.toFile());
        List<ConnectionType> types = model.getConnectionDefault().getConnectionType();
        // The model puts a type with id "Default" ahead of the types from the offer file, so DSL
        // sits at index 1.
        assertEquals("Default", types.get(0).getId());
        ConnectionType dsl = types.get(1);
        assertEquals("DSL-Anschluss", dsl.getText());
        assertEquals(1, dsl.getConnectionSpeed().size());
        assertEquals("100000/20000", dsl.getConnectionSpeed().get(0).getId());
        assertEquals("Unknown", types.get(types.size() - 1).getConnectionSpeed().get(0).getText());
        // "Funknetz" comes from de.connLocal.WLAN, a key that has no line in the offer file.
        assertEquals("Funknetz", model.getConnectionLocal().getConnectionLocalType().get(1).getText());
        ConnectionProvider provider = model.getConnectionProvider().get(0);
        // The 'netco' after the slash becomes a provider named by provider.netco, and its Cable
        // type is translated by de.connType.Cable.
        assertEquals("NetCo", provider.getProvider());
        assertEquals("Kabel", provider.getConnectionType().get(0).getText());
    }

    @Test
    void wrapperTranslatesForEachLanguageAndPrintsUsage(@TempDir Path dir) throws Exception {
        // The empty suffix gives offer.txt, the file that types.xml, the English output, is
        // expected to come from.
        for (String suffix : new String[] { "", "_de", "_fr", "_it" }) {
            Files.write(dir.resolve("offer" + suffix + ".txt"), OFFER);
        }
        Files.write(dir.resolve("strings.properties"), TRANSLATION);

        OfferTranslatorWrapper.main(new String[] { dir.resolve("offer#l#.txt").toString(),
                dir.resolve("strings.properties").toString(), dir.resolve("types.xml").toString() });

        assertEquals("DSL line", ConnectionModel.readFromXml(dir.resolve("types.xml").toFile())
                .getConnectionDefault().getConnectionType().get(1).getText());
        assertEquals("DSL-Anschluss", ConnectionModel.readFromXml(dir.resolve("types_de.xml").toFile())
                .getConnectionDefault().getConnectionType().get(1).getText());
        assertTrue(Files.exists(dir.resolve("types_fr.xml")));
        assertTrue(Files.exists(dir.resolve("types_it.xml")));

        // System.out is swapped to capture the usage text and is restored in finally, since the
        // stream is shared by the whole JVM.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // One argument instead of the three used above makes the wrapper print its usage
            // rather than translate.
            OfferTranslatorWrapper.main(new String[] { "offer#l#.txt" });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("OfferTranslatorWrapper <parameter1>"));
    }
}
