/*
 * Maps between fourteen pipe slots in three interleaved hexagonal rows and positions on a 480x320
 * reference screen. calcPipeNo turns a point in reference units into a slot number by choosing a
 * row from its y band, then testing hexagons that the static block builds once. getGBomb works the
 * other way: it resets an ImageInSpace, fills its pipe state from the field, lets ImageHolder
 * attach bitmaps, then places them in pixels using the ScaleHolder factors.
 */
package com.quabelia.pipebomber.view;

import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.game.field.PlayerPipesField;

public class ViewPipe
{
    public static final float SCORE_LABEL_Y_OFFSET = -20.0f;
    
    /**
     * Row centres in reference units; in the Y table, slots 0-4 use Y3 (largest y), 5-8 use Y2 and
     * 9-13 use Y1.
     */
    private static final float Y1 = 109.5f;
    private static final float Y2 = 190f;
    private static final float Y3 = 270.5f;

    /**
     * Each row band is its centre minus or plus part of the hexagon size, e.g. 109.5 - 53.7 =
     * 55.8; a y in a gap between bands, such as 150, matches none.
     */
    private static final float Y1_TOP_LIMIT = 136.3f;
    private static final float Y1_BOT_LIMIT = 55.8f;
    private static final float Y2_TOP_LIMIT = 216.8f;
    private static final float Y2_BOT_LIMIT = 163.2f;
    private static final float Y3_TOP_LIMIT = 324.2f;
    private static final float Y3_BOT_LIMIT = 243.7f;

    /**
     * Front centres indexed by slot; columns are 93 apart and the middle row is shifted half a
     * step (55.5 + 46.5 = 102).
     */
    private static final float[] X = {55.5f, 148.5f, 241.5f, 334.5f, 427.5f,   102.0f, 195.0f, 288.0f, 381.0f,   55.5f, 148.5f, 241.5f, 334.5f, 427.5f};
    private static final float[] Y = {    Y3,     Y3,     Y3,     Y3,     Y3,        Y2,    Y2,    Y2,    Y2,      Y1,    Y1,     Y1,     Y1,     Y1};

    private static final float[] X_BACK = {76.0f, 155.0f, 239.0f, 325.0f, 404.0f, 116.0f, 202.0f, 279.0f, 364.0f, 76.0f, 155.0f, 239.0f, 325.0f, 404.0f};
    private static final float[] Y_BACK = { 257f,   257f,   257f,   257f,   257f,  194f ,  194f ,  194f ,  194f , 126.0f, 126.0f, 126.0f, 126.0f, 126.0f};

    private static final float[][] polygons_x;
    private static final float[][] polygons_y;

    /**
     * Must equal the length of X, Y, X_BACK and Y_BACK.
     */
    private static final int PIPES_NUM = 14;
    private static final int ANGLES_NUM = 6;

    static
    {
        polygons_x = new float[PIPES_NUM][ANGLES_NUM];
        polygons_y = new float[PIPES_NUM][ANGLES_NUM];

        // hexagon around each pipe center
        float xd = (float)(53.7f*Math.sqrt(3.0)/2.0);
        // Vertices go clockwise from the top (y grows downward) on radius 53.7; xd is about 46.5,
        // half the column spacing, so neighbours in a row share an edge.
        for(int i=0;i<PIPES_NUM; i++)
        {
            float x = X[i];
            float y = Y[i];
            polygons_x[i][0] = x    ;  polygons_y[i][0] = y-53.7f;
            polygons_x[i][1] = x+xd ;  polygons_y[i][1] = y-26.85f;
            polygons_x[i][2] = x+xd ;  polygons_y[i][2] = y+26.85f;
            polygons_x[i][3] = x    ;  polygons_y[i][3] = y+53.7f;
            polygons_x[i][4] = x-xd ;  polygons_y[i][4] = y+26.85f;
            polygons_x[i][5] = x-xd ;  polygons_y[i][5] = y-26.85f;
        }
    }

    /**
     * Returns the slot whose hexagon holds the point, or -1; x and y must already be in reference
     * units. Example: (195, 200) lies in the middle band, so only slots 5-8 are scanned, and slot
     * 6 at (195, 190) contains it.
     */
    public static int calcPipeNo(float x, float y)
    {
        int start = 0;
        int end = PIPES_NUM;

        // Both bounds at -1 make the scan run zero times, so -1 is returned.
        if ((y < Y1_BOT_LIMIT) || (y > Y3_TOP_LIMIT))
        {
            // y is out of limits
            start = -1;
            end   = -1;
        }else
        if ((y >= Y1_BOT_LIMIT) && (y <= Y1_TOP_LIMIT))
        {
            // y from top row
            start = 9;
            end   = PIPES_NUM;
        }else
        if ((y >= Y2_BOT_LIMIT) && (y <= Y2_TOP_LIMIT))
        {
            // y from mid row
            start = 5;
            end   = 9;
        }else
        if ((y >= Y3_BOT_LIMIT) && (y <= Y3_TOP_LIMIT))
        {
            // y from bot row
            start = 0;
            end   = 5;
        }

        // Scan selected row
        for(int i=start;i<end; i++)
        {
            // A y in a gap keeps the defaults 0 and PIPES_NUM, so every hexagon is tested.
            if (isPointInsidePolygon(polygons_x[i], polygons_y[i], x, y))
                return i;
        }

        return -1;
    }

    ////////////////////////////////////////////////////////////////////////

    private static final float BOMB_BACK_X_OFFSET = 0f;
    private static final float BOMB_BACK_Y_OFFSET = 0f;

    private static final float CANNONBALL_X_OFFSET = 3;
    private static final float CANNONBALL_Y_OFFSET = -4;

    private static final float GRENADE_X_OFFSET = 3;
    private static final float GRENADE_Y_OFFSET = -13;

    private static final float CLOCKBOMB_X_OFFSET = -3;
    private static final float CLOCKBOMB_Y_OFFSET = -1;

    private static final float MINE_X_OFFSET = -1;
    private static final float MINE_Y_OFFSET = -2;

    private static final float BANG_BACK_X_OFFSET = -4;
    private static final float BANG_BACK_Y_OFFSET = -2;

    private static final float BANG_X_OFFSET = -4;
    private static final float BANG_Y_OFFSET = -2;


    /**
     * pipeNo must lie in 0-13 for the table lookups; each call rebuilds bombRef from scratch.
     */
    public static void getGBomb(ImageInSpace bombRef, PlayerPipesField pipes, int pipeNo)
    {
        if ((bombRef == null) || (bombRef.pipeState == null)) return;

        bombRef.reset();

        pipes.fillPipeState(bombRef.pipeState, pipeNo);

        ImageHolder.getImageAnd2dInfo(bombRef);

        if (bombRef.pointsBitmap != null)
        {
            // Centres the label on the scaled front point shifted by pointsOffset; half sizes use
            // integer division.
            bombRef.px = ScaleHolder.getScaleX()*X[pipeNo] - bombRef.pointsBitmap.getWidth()/2;
            bombRef.py = ScaleHolder.getScaleY()*Y[pipeNo] + bombRef.pointsOffset - bombRef.pointsBitmap.getHeight()/2;
        }

        if (bombRef.bitmap != null)
        {
            float 
                bx = ScaleHolder.getScaleX() * X[pipeNo],
                by = ScaleHolder.getScaleY() * Y[pipeNo],
                bx2 = ScaleHolder.getScaleX() * X_BACK[pipeNo],
                by2 = ScaleHolder.getScaleY() * Y_BACK[pipeNo];
            
            // The offset is written into bombRef.x and y, copied to bx3 and by3, then cleared.
            getBombCenterOffset(bombRef);
            
            float
                bx3 = bombRef.x,
                by3 = bombRef.y;
            
            bombRef.x = 0;
            bombRef.y = 0;

            // interpolate between front and back positions depending on bomb state
            final float alpha;
            // While moving, alpha is the step fraction, e.g. step 3 of 6 gives 0.5; at the back it
            // is 1, otherwise 0.
            if ((bombRef.pipeState.bombState == Pipe.BSTATE_MOVE_TO_BACK) || (bombRef.pipeState.bombState == Pipe.BSTATE_MOVE_TO_FRONT))
                alpha = bombRef.stepNo / (float)bombRef.stepNums;
            else if ((bombRef.pipeState.bombState == Pipe.BSTATE_BACK) || (bombRef.pipeState.bombState == Pipe.BSTATE_BACK_EXPLOSION))
                alpha = 1;
            else
                alpha = 0;
            
            // For slot 0 at alpha 0.5 the unscaled x is 55.5 + (76 - 55.5) * 0.5 = 65.75.
            bx = bx + (bx2-bx)*alpha;
            by = by + (by2-by)*alpha;

            // Stored x and y are the bitmap's top-left corner.
            bombRef.x = bx + bx3 - bombRef.bitmap.getWidth()/2;    // center bitmap
            bombRef.y = by + by3 - bombRef.bitmap.getHeight()/2;   // center bitmap
        }
    }

    /**
     * Front, start and life take an offset by bomb type; back and both explosions take their own;
     * any other state or type gives 0, 0.
     */
    private static void getBombCenterOffset(ImageInSpace bomb)
    {
        float xoffset = 0;
        float yoffset = 0;
        final int bombType = bomb.pipeState.bombType;
        final int bombState = bomb.pipeState.bombState;
        
        switch(bombState)
        {
        case Pipe.BSTATE_FRONT:
        case Pipe.BSTATE_START:
        case Pipe.BSTATE_LIFE:
            switch(bombType)
            {
            case Pipe.BTYPE_CANNONBALL:
                xoffset = CANNONBALL_X_OFFSET;
                yoffset = CANNONBALL_Y_OFFSET;
                break;
            case Pipe.BTYPE_GRENADE:
                xoffset = GRENADE_X_OFFSET;
                yoffset = GRENADE_Y_OFFSET;
                break;
            case Pipe.BTYPE_CLOCKBOMB:
                xoffset = CLOCKBOMB_X_OFFSET;
                yoffset = CLOCKBOMB_Y_OFFSET;
                break;
            case Pipe.BTYPE_MINE:
                xoffset = MINE_X_OFFSET;
                yoffset = MINE_Y_OFFSET;
                break;
            }
            break;

        case Pipe.BSTATE_BACK:
            xoffset = BOMB_BACK_X_OFFSET;
            yoffset = BOMB_BACK_Y_OFFSET;
            break;

        case Pipe.BSTATE_EXPLOSION:
            xoffset = BANG_X_OFFSET;
            yoffset = BANG_Y_OFFSET;
            break;

        case Pipe.BSTATE_BACK_EXPLOSION:
            xoffset = BANG_BACK_X_OFFSET;
            yoffset = BANG_BACK_Y_OFFSET;
            break;
        }

        bomb.x = xoffset;
        bomb.y = yoffset;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Determines if the point is inside the polygon
	 *  
	 *  @param      polyX x coordinates of polygon points
	 *  @param      polyY y coordinates of polygon points
	 *  @param      x coordinate of point
	 *  @param      y coordinate of point
	 *  @return     true if the point is in the polygon; false otherwise
	 */
	private static boolean isPointInsidePolygon(float polyX[], float polyY[], float x, float y)
	{
		// Ray casting: each edge crossed left of the point on the horizontal line through y flips
		// this flag, so an odd count means inside.
		boolean  evenNodes = false;
		
		int n = polyX.length;

		int j=0;
		for (int i=0; i<n; i++)
		{
		    // j is the next vertex, wrapping to 0 to close the polygon.
		    j++;
		    if (j == n)
		    {
		        j = 0;
		    }
	    	
		    // The half-open test counts a shared vertex once and skips horizontal edges, so the
		    // division below never divides by zero.
		    if (((polyY[i] <  y) && (polyY[j] >= y)) || ((polyY[j] <  y) && (polyY[i] >= y)))
		    {
		        if (((polyX[i]) + (y - polyY[i])/(polyY[j] - polyY[i])*(polyX[j] - polyX[i])) < x)
		        {
		            evenNodes = !evenNodes;	        	
		        }
		    }
		}
		
		return evenNodes;
	}
}
