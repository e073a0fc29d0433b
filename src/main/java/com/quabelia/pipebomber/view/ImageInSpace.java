package com.quabelia.pipebomber.view;

import android.graphics.Bitmap;

import com.quabelia.pipebomber.game.Pipe;

public class ImageInSpace
{
    public Bitmap bitmap;           // bomb bitmap
    public float x, y;              // translate values

    public int stepNo, stepNums;    // current and total rate steps of frac

    public Bitmap pointsBitmap;     // score labels bitmap
    public float px, py;            // translate values for score labels
    public float pointsOffset;

    public final Pipe pipeState = new Pipe();

    /**
     * Clears every field so a pooled instance carries nothing from its previous pipe.
     */
    public void reset()
    {
        bitmap = null;
        x = 0; y = 0;
        stepNo = 0; stepNums = 0;
        pointsBitmap = null;
        px = 0; py = 0;
        pointsOffset = 0;
        pipeState.reset();
    }

    public float getFrac() {
        // Float division, so stepNums 0 gives NaN or Infinity instead of throwing; example 3 of 12
        // gives 0.25.
        return (float) stepNo / stepNums;
    }
}
