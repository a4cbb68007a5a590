/*
 * Holds one problem entry that the Simple XML framework reads from or writes to XML: seven
 * optional text values and one required IcaProblems child, whose list carries the detailed
 * IcaProblem findings. The framework fills the fields reflectively through their annotations, so
 * the accessors are plain reads and writes with no conversion.
 */
package ch.dorlavo.speedtest.library.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Order fixes the sequence in which the listed child elements are written when an instance is
 * serialized.
 */
@Root(name = "Problem")
@Order(
        elements = {
                "ProblemDetected",
                "PotentialAttainBitrateDown",
                "PotentialAttainBitrateUp",
                "AccessSpeedGainDown",
                "AccessSpeedGainUp",
                "ProblemDescriptionCodes",
                "AccessProblemType",
                "IcaProblems"
        }
)
public class Problem {

    // Each optional string stays null when its element is absent. No empty-value converter is
    // attached, unlike in Download, so bitrate and gain values are kept as raw text.
    @Element(name = "ProblemDetected", required = false)
    protected String problemDetected;

    @Element(name = "PotentialAttainBitrateDown", required = false)
    protected String potentialAttainBitrateDown;

    @Element(name = "PotentialAttainBitrateUp", required = false)
    protected String potentialAttainBitrateUp;

    @Element(name = "AccessSpeedGainDown", required = false)
    protected String accessSpeedGainDown;

    @Element(name = "AccessSpeedGainUp", required = false)
    protected String accessSpeedGainUp;

    @Element(name = "ProblemDescriptionCodes", required = false)
    protected String problemDescriptionCodes;

    @Element(name = "AccessProblemType", required = false)
    protected String accessProblemType;

    // Because this element is required, a document without IcaProblems fails to deserialize. An
    // instance built in code holds null here until setIcaProblems is called.
    @Element(name = "IcaProblems", required = true)
    protected IcaProblems icaProblems;

    public String getProblemDetected() {
        return problemDetected;
    }

    public void setProblemDetected(String value) {
        this.problemDetected = value;
    }

    public String getPotentialAttainBitrateDown() {
        return potentialAttainBitrateDown;
    }

    public void setPotentialAttainBitrateDown(String value) {
        this.potentialAttainBitrateDown = value;
    }

    public String getPotentialAttainBitrateUp() {
        return potentialAttainBitrateUp;
    }

    public void setPotentialAttainBitrateUp(String value) {
        this.potentialAttainBitrateUp = value;
    }

    public String getAccessSpeedGainDown() {
        return accessSpeedGainDown;
    }

    public void setAccessSpeedGainDown(String value) {
        this.accessSpeedGainDown = value;
    }

    public String getAccessSpeedGainUp() {
        return accessSpeedGainUp;
    }

    public void setAccessSpeedGainUp(String value) {
        this.accessSpeedGainUp = value;
    }

    public String getProblemDescriptionCodes() {
        return problemDescriptionCodes;
    }

    public void setProblemDescriptionCodes(String value) {
        this.problemDescriptionCodes = value;
    }

    public String getAccessProblemType() {
        return accessProblemType;
    }

    public void setAccessProblemType(String value) {
        this.accessProblemType = value;
    }

    // Returns null on an instance not produced by deserialization, so chaining getIcaProblem() on
    // it then throws NullPointerException.
    public IcaProblems getIcaProblems() {
        return icaProblems;
    }

    public void setIcaProblems(IcaProblems value) {
        this.icaProblems = value;
    }

}
