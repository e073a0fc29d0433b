/*
 * Keeps the screen size and drawing scale as static state shared by every caller. Until
 * setDisplayMetric runs, the getters report a 480x320 screen with scale 1, and that method treats
 * the shorter display side as the height, so either orientation gives the same result.
 */
package com.quabelia.pipebomber.view;

import android.util.DisplayMetrics;
import android.util.Log;

public class ScaleHolder
{
    private static float scaleX = 1;
    private static float scaleY = 1;
    private static float screenAspect = 1;

    private static int screenWidth = 480;
    private static int screenHeight = 320;

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static float getScreenAspect()
    {
        return screenAspect;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static float getScaleX()
    {
        return scaleX;
    }

    public static float getScaleY()
    {
        return scaleY;
    }

    ////////////////////////////////////////////////////////////////////////////

    public static void setDisplayMetric(DisplayMetrics metrics)
    {
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // landscape: height is the shorter side, width the longer one
        screenHeight = width < height ? width : height;
        screenWidth = width < height ? height : width;

        // Both scales are the shorter side over a 320-unit reference height; for 1280x720 pixels
        // the height becomes 720, the width 1280 and the scale 2.25.
        scaleX = scaleY = screenHeight/320.f;
        screenAspect = 1.f;

        Log.d(ScaleHolder.class.getSimpleName(), metrics.densityDpi + "  :  " + metrics.scaledDensity + "  :  " + scaleX + "  :  " + scaleY + "  :  " + screenAspect);
    }

}
