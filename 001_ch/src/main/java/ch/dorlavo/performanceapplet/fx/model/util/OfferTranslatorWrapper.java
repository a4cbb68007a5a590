/*
 * Runs OfferTranslator once each for English, German, French and Italian, all with the same
 * translation properties file, and derives per-language input and output paths from the arguments.
 * A #l# placeholder in the input path becomes an empty string for English and _de, _fr or _it
 * otherwise, so offer#l#.txt reads offer.txt, then offer_de.txt, and so on. OfferTranslator logs
 * read and store failures instead of throwing, so such a failure in one language does not stop the
 * others.
 */
package ch.dorlavo.performanceapplet.fx.model.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfferTranslatorWrapper
{
    private OfferTranslatorWrapper()
    {
    }

    public static void main(String[] args)
    {
        if (args.length < 2)
        {
            System.out.println(getUsageString());
            return;
        }

        String inFileString = args[0];
        File translationFile = new File(args[1]);

        List<String> languages = new ArrayList<>();
        // English is the default language
        languages.add("en");
        languages.add("de");
        languages.add("fr");
        languages.add("it");

        for (String lang : languages)
        {
            // English is passed on as an empty language, which OfferTranslator treats as
            // unprefixed keys and which also leaves file names without a suffix.
            if ("en".equals(lang))
            {
                // English files carry no language suffix
                lang = "";
            }

            String tmp = inFileString;

            if (inFileString.contains("#l#"))
            {
                tmp = inFileString.replace("#l#", (lang.isEmpty()) ? ("") : ("_" + lang));
            }
            File inFile = new File(tmp);

            File outFile;
            // An explicit output path is shared by all languages and receives the suffix below.
            // Without one, the name is the input name up to its first dot plus xml, placed next to
            // the input file; for example, offer.txt gives offer.xml.
            if (args.length > 2)
            {
                outFile = new File(args[2]);
            }
            else
            {
                outFile = new File(inFile.getParentFile(), inFile.getName().substring(0,
                        inFile.getName().indexOf(".") + 1)
                        + "xml");
            }

            // The suffix goes before the first dot of the output name, or at its end when there is
            // no dot. For example, out.xml becomes out_de.xml for German, while English keeps
            // out.xml.
            if (!lang.isEmpty())
            {
                int dot = outFile.getName().indexOf(".");
                if (dot < 0)
                {
                    dot = outFile.getName().length();
                }
                outFile = new File(outFile.getParentFile(), outFile.getName().substring(0,
                        dot) + "_" + lang
                        + outFile.getName().substring(dot));
            }

            System.err.printf("=====================%n%s%n%s%n%s%n%s%n", inFile.getAbsolutePath(),
                    outFile.getAbsolutePath(), translationFile.getAbsolutePath(), lang);
            OfferTranslator.main(new String[] {
                    inFile.getAbsolutePath(),
                    outFile.getAbsolutePath(),
                    translationFile.getAbsolutePath(),
                    lang
            });
        }
    }

    private static String getUsageString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("OfferTranslatorWrapper <parameter1> [<parameter2> ...]\n");
        sb.append("Usage:\n");
        sb.append("==========================================================================\n");
        sb.append(" Parameter 1\tInput File (e.g. 'offer#l#.txt')  #l# = language placeholder\n");
        sb.append(" Parameter 2\tConnection items translation via Property-File\n");
        sb.append("            \t(e.g. strings.properties)\n");
        sb.append("*Parameter 3\tOutput File (XML-File)\n");
        sb.append("            \tWill be enhanced automatically\n");
        sb.append("==========================================================================\n");
        sb.append("*\t\tOptional\n");

        return sb.toString();
    }
}
