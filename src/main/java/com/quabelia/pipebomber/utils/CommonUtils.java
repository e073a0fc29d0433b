package com.quabelia.pipebomber.utils;

/**
 * Java utils common for few classes or projects
 */
public class CommonUtils {

    /**
     * Get value from range with an aMaxValueFactor constraint
     * <p>
     * Result = Max(aMinValue, aMaxValue * aMaxValueFactor); 0 if aMinValue > aMaxValue
     *
     * @param aMinValue       Min value
     * @param aMaxValue       Max value
     * @param aMaxValueFactor Factor for Max value
     * @return Returns the max value scaled by the factor, but not less than the min value
     */
    public static float getValueFromRangeWithMaxFactor(int aMinValue, int aMaxValue, float aMaxValueFactor) {
        float resultValue;

        if (aMinValue > aMaxValue) {
            // Inverted range yields 0 rather than either bound, so callers cannot tell it from a
            // real zero.
            resultValue = 0;
        } else if (aMinValue == aMaxValue) {
            resultValue = aMinValue;
        } else {
            // Example: min 2, max 10, factor 0.1 gives 1.0, raised to 2; factor 0.5 gives 5.0.
            resultValue = aMaxValue * aMaxValueFactor;

            if (resultValue < aMinValue) {
                resultValue = aMinValue;
            }
        }

        return resultValue;
    }
}
