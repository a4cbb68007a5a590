/*
 * Maps a current value against a maximum to a needle angle, and produces the gauge's tick values,
 * labels and unit. Each scale stores angles for 0 %, 10 % and 120 % plus clamp limits, and derives
 * a per-percent step from them. The linear scale spaces ticks evenly. The non-linear one splits
 * values into bands with different steps, with ticks at 5, 10, 35, 80, 100 and 120 %. The label
 * methods take one unit from the smallest tick and use it for every tick.
 */
package ch.dorlavo.performanceapplet.fx.util;

public class GaugeScale {
    private final boolean linear;
    private final double zeroPercentAngle;
    private final double tenPercentAngle;
    private final double oneTwentyPercentAngle;
    private final int    sections;
    private final double minAngle;
    private final double maxAngle;
    private final double angleStep;

    public GaugeScale(final boolean LINEAR, final double ZERO_PERCENT_ANGLE,
            final double TEN_PERCENT_ANGLE,
            final double ONE_TWENTY_PERCENT_ANGLE, final int SECTIONS,
            final double MIN_ANGLE, final double MAX_ANGLE) {
        linear = LINEAR;
        tenPercentAngle = TEN_PERCENT_ANGLE;
        oneTwentyPercentAngle = ONE_TWENTY_PERCENT_ANGLE;
        zeroPercentAngle = ZERO_PERCENT_ANGLE;
        sections = SECTIONS;
        minAngle = MIN_ANGLE;
        maxAngle = MAX_ANGLE;
        // Angle per percent point between 10 % and 120 %: for the shared constants, (290 - 70) /
        // 11 / 10 = 2 degrees.
        angleStep = (oneTwentyPercentAngle - tenPercentAngle) / sections / 10;

    }
    /**
     * Both scales share the same angles and differ only in the linear flag; 65 and 295 are the
     * clamp angles outside the covered range.
     */
    public static final GaugeScale LINEAR = new GaugeScale(true, 50, 70, 290, 11, 65, 295);

    public static final GaugeScale NON_LINEAR = new GaugeScale(false, 50, 70, 290, 11, 65, 295);

    public boolean isLinear() {
        return linear;
    }

    public double getZeroPercentAngle() {
        return zeroPercentAngle;
    }

    public double getTenPercentAngle() {
        return tenPercentAngle;
    }

    public double getOneTwentyPercentAngle() {
        return oneTwentyPercentAngle;
    }

    public double getMinAngle() {
        return minAngle;
    }

    public double getMaxAngle() {
        return maxAngle;
    }

    public double getAngleStep() {
        return angleStep;
    }

    public double angleFor(final double MAX, final long CURRENT) {
        double currentAngle = minAngle;
        // Fraction of the maximum; a MAX of zero makes it infinite for a positive CURRENT, which
        // the checks below map to maxAngle.
        double currentPercentage = CURRENT / MAX;
        if (linear) {
            if (currentPercentage < 0.1) {
                currentAngle = minAngle;
            } else if (currentPercentage > 1.2) {
                currentAngle = maxAngle;
            } else {
                // Example: half of MAX gives 0.5 * 100 * 2 + 50 = 150 degrees, while 10 % lands on
                // 70 and 120 % on 290, the stored angles.
                currentAngle = currentPercentage * 100 * angleStep + zeroPercentAngle;
            }
        } else {
            double angleStepSize = angleStep;
            if (currentPercentage < 0.025) {
                currentAngle = minAngle;
            } else if (currentPercentage > 1.2) {
                currentAngle = maxAngle;
            } else if (currentPercentage < 0.1) {
                // first tick div 3
                angleStepSize*=3;
                // The step is tripled to 6 degrees per percent: 5 % gives 30 + 70 = 100 degrees,
                // and just under 10 % approaches 130.
                currentAngle =  currentPercentage * 100 * angleStepSize + tenPercentAngle;
            } else if (currentPercentage < 0.8) {
                currentPercentage =  (CURRENT - MAX * 0.1)/MAX;
                // Evaluated left to right as 220 / 11 * 4 / 70, about 1.143 degrees per percent
                // above 10 %, so the 70 points up to 80 % span 80 degrees.
                angleStepSize = (oneTwentyPercentAngle - tenPercentAngle) / sections*4 / 70;
                // Starts at 70 + 30 * 2 = 130, matching the end of the band below; 80 % gives 130
                // + 70 * 1.143 = 210.
                currentAngle = currentPercentage * 100 * angleStepSize + (tenPercentAngle + 30*angleStep);
            } else {
                // Same formula as the linear scale: 80 % gives 210 and 120 % gives 290, so the
                // bands join without jumps.
                currentAngle = currentPercentage * 100 * angleStepSize + zeroPercentAngle;
            }
        }

        return currentAngle;
    }

    public Double[] tickValues(final double maxValue) {
        // Always six ticks; the label methods index them 0 to 5.
        Double[] tickValues = new Double[6];
        if (linear) {
            // Ticks at 20 %, 40 % and so on up to 120 % of maxValue, built by adding 0.2 on each
            // pass.
            double stepPercentage = 0.2;
            for (int i = 0; i < 6; i++) {
                tickValues[i] = maxValue * stepPercentage;
                stepPercentage += 0.2;
            }
        } else {
            // The non-linear ticks sit on the band edges used by angleFor.
            tickValues[0] = maxValue * 0.05;
            tickValues[1] = maxValue * 0.10;
            tickValues[2] = maxValue * 0.35;
            tickValues[3] = maxValue * 0.80;
            tickValues[4] = maxValue;
            tickValues[5] = maxValue * 1.2;
        }
        return tickValues;
    }

    public String[] tickLabels(final double maxValue) {
        String[] tickLabels = new String[6];
        Double[] tickValues = tickValues(maxValue);
        // The unit comes from the smallest tick, so every label shares one unit; splitting on a
        // space keeps only the text before it.
        int unitIdx = BitRateFormatter.getBitRateUnitIndex(tickValues[0].longValue());
        for (int i = 0; i < 6; i++) {
            tickLabels[i] = BitRateFormatter.formatBitRate(tickValues[i].longValue(), unitIdx, false).split("[ ]")[0];
        }
        return tickLabels;
    }

    public String unitLabel(final double maxValue) {
        Double[] tickValues = tickValues(maxValue);
        int unitIdx = BitRateFormatter.getBitRateUnitIndex(tickValues[0].longValue());
        return BitRateFormatter.getBitRateUnitSymbol(unitIdx);
    }

    /**
     * unitExponent and scaleExponent compute the same index from the smallest tick.
     */
    public int unitExponent(final double maxValue) {
        Double[] tickValues = tickValues(maxValue);
        int unitIndex = BitRateFormatter.getBitRateUnitIndex(tickValues[0].longValue());
        return unitIndex;
    }

    public int scaleExponent(final double maxValue) {
        Double[] tickValues = tickValues(maxValue);
        int scaleIndex = BitRateFormatter.getBitRateUnitIndex(tickValues[0].longValue());
        return scaleIndex;
    }
}
