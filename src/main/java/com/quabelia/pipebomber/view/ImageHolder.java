/*
 * Loads every bitmap and text Paint the game view draws into static fields, and picks the bomb
 * frame and score label to show for a pipe's current state. init decodes all images once, guarded
 * by alreadyInit: named fields, a points-label array and one flat bomb-frame array, plus
 * bombImagesOffsets, a table of (start, count) pairs that getImageAnd2dInfo indexes by bomb type
 * and state, with getStepNo choosing a frame from elapsed time. cleanup recycles and nulls what
 * init made and clears the guard, so init can run again. unloadBombImages frees only the bomb
 * frames; smartLoadBombImages then rebuilds them over one or more calls, resuming where an
 * OutOfMemoryError stopped it, and isBombFullyLoaded reports when that is done. init has to run
 * first, because smartLoadBombImages reads the offset table and the stored Resources that init
 * sets up.
 */
package com.quabelia.pipebomber.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.quabelia.pipebomber.R;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.game.field.AbstractLocalPipesField;

/**
 * Every member is static, so one set of bitmaps and paints is shared by all callers and lives
 * until cleanup recycles and nulls it.
 */
public class ImageHolder {
    /**
     * Decoded with optNoTransparency, so it has no alpha channel; every other bitmap here keeps
     * alpha through opt.
     */
    public static Bitmap bkg;
    public static Bitmap bkgimg_bomb_with_fuse;

    /**
     * Player pictures for the left and right side, each in a winning and a losing variant; cleanup
     * recycles all four.
     */
    public static Bitmap usr_pic_left_winning;
    public static Bitmap usr_pic_left_losing;
    public static Bitmap usr_pic_right_winning;
    public static Bitmap usr_pic_right_losing;

    /**
     * Message bitmaps, all decoded with opt by init and recycled by cleanup.
     */
    public static Bitmap msg_4;
    public static Bitmap msg_3;
    public static Bitmap msg_2;
    public static Bitmap msg_1;
    public static Bitmap msg_go;
    public static Bitmap msg_game_over;
    public static Bitmap msg_game_was_cancelled;
    public static Bitmap msg_play_with_computer;
    public static Bitmap msg_score_calculation;
    public static Bitmap msg_waiting_for_opponent;
    public static Bitmap msg_you_win;

    /**
     * Button bitmaps, decoded from the drawables whose names end in _norm.
     */
    public static Bitmap btn_cancel;
    public static Bitmap btn_main_menu;
    public static Bitmap btn_play_again;
    public static Bitmap btn_game_room;

    /**
     * Indexed directly by the Pipe.POINTS_* constants, so the array length of 9 set in init only
     * fits if those constants lie in 1..8; cleanup also walks exactly 9 slots.
     */
    public static Bitmap points[]; // № 0 соответствует 0 очков, поэтому не используется

    /**
     * Flat list of all bomb animation frames, 128 slots in both init and smartLoadBombImages;
     * several slots can reference the same Bitmap object, for example the mirrored mine frames or
     * the placeholder copies during staged loading.
     */
    private static Bitmap bombImages[];
    /**
     * Read in pairs: the entry at an even index is the first slot in bombImages, the next entry is
     * the frame count; -1 in both marks a state with no frames. unloadBombImages leaves it in
     * place, cleanup nulls it.
     */
    private static int bombImagesOffsets[];
    /**
     * Opaque ARGB value used as the shadow colour of pntGameHint.
     */
    private final static int  shadowColor = 0xFFFFFF64;
    /**
     * Public colours for the two players and for the timer in its normal, ending and stopped
     * looks; these are plain mutable ints, not touched by init or cleanup.
     */
    public static int clrLeftUser = Color.argb(0xFF,0x22,0xAA,0x22);
    public static int clrRightUser = Color.argb(0xFF,0x80,0x00,0x00);
    public static int clrTimer = Color.argb(0xFF,0xFA,0xFD,0x99);

    public static int clrTimerEnding = Color.RED;
    public static int clrTimerStop = Color.WHITE;

    /**
     * Created anew by initPaints on each init that passes the alreadyInit guard; cleanup leaves
     * them in place.
     */
    public static Paint pntTimer;
    public static Paint pntUserName;
    public static Paint pntUserScore;
    public static Paint pntGameHint;

    /**
     * Kept so smartLoadBombImages, which takes no arguments, can decode later from the same
     * Resources passed to init.
     */
    static private Resources res;
    /**
     * Set only at the end of a full init and cleared by cleanup, so a second init call is skipped
     * until cleanup has run.
     */
    private static boolean alreadyInit = false;
    /**
     * Shared decode options, created in init; smartLoadBombImages reuses opt, so it needs init to
     * have run first.
     */
    private static BitmapFactory.Options opt;
    private static BitmapFactory.Options optNoTransparency;

    /**
     * True after init or after smartLoadBombImages finishes; false from unloadBombImages until
     * then.
     */
    private static boolean bombsFullyLoaded = false;
    /**
     * Stage of smartLoadBombImages: 1 means the frame array must be rebuilt, 2 that real
     * cannonball life frames are still pending, 3 that mine life frames are pending, 0 that
     * nothing is pending.
     */
    private static int bombsLoadStage;
    /**
     * Next step inside stage 2 or 3; it is left unchanged when an OutOfMemoryError aborts a step,
     * so the next call retries that same frame.
     */
    private static int bombsLoadStepNo;

    /**
     * Decodes all bitmaps and builds the bomb offset table in one go; returns at once if a
     * previous init completed and cleanup has not run since.
     */
    public static void init( final Resources res ) {
        if(alreadyInit) {
            return;
        }

        // Stored before anything else because smartLoadBombImages decodes through this field
        // later.
        ImageHolder.res = res;
        // cleanup also resets alreadyInit and nulls bombImagesOffsets, both rebuilt below.
        ImageHolder.cleanup(); // удаляем все загруженные ранее изображения на всякий случай
        // The paint sizes use ScaleHolder's factors, so those must be valid before init is called.
        ImageHolder.initPaints();

        // Start time for the duration logged at the end of init.
        long st = System.currentTimeMillis();

        // RGB_565 drops alpha and uses two bytes per pixel, enough for the opaque background.
        optNoTransparency = new BitmapFactory.Options();
        optNoTransparency.inPreferredConfig = Bitmap.Config.RGB_565;
        // Setting inDensity and inTargetDensity to the same device dpi means BitmapFactory applies
        // no density scaling to the background.
        optNoTransparency.inDensity = res.getDisplayMetrics().densityDpi;
        optNoTransparency.inTargetDensity = res.getDisplayMetrics().densityDpi;
        // ARGB_4444 keeps transparency at two bytes per pixel, half the memory of ARGB_8888, for
        // all sprites and labels.
        opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inDither = false;
        // inPurgeable and inInputShareable let the system drop and later re-decode the pixel data
        // on platforms that honour these flags.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // A 32 KB scratch buffer that BitmapFactory reuses for every decode done with opt.
        opt.inTempStorage = new byte[32 * 1024];

        // opt leaves density at its defaults, so only this background gets the fixed-density
        // decode.
        ImageHolder.bkg = BitmapFactory.decodeResource(res, R.drawable.bkg_game, optNoTransparency);
        ImageHolder.bkgimg_bomb_with_fuse = BitmapFactory.decodeResource(res, R.drawable.bkgimg_bomb_with_fuse, opt);

        ImageHolder.usr_pic_left_winning = BitmapFactory.decodeResource(res, R.drawable.usr_pic_left_win, opt);
        ImageHolder.usr_pic_left_losing = BitmapFactory.decodeResource(res, R.drawable.usr_pic_left_lose, opt);
        ImageHolder.usr_pic_right_winning = BitmapFactory.decodeResource(res, R.drawable.usr_pic_right_win, opt);
        ImageHolder.usr_pic_right_losing = BitmapFactory.decodeResource(res, R.drawable.usr_pic_right_lose, opt);

        ImageHolder.msg_4 = BitmapFactory.decodeResource(res, R.drawable.msg_4, opt);
        ImageHolder.msg_3 = BitmapFactory.decodeResource(res, R.drawable.msg_3, opt);
        ImageHolder.msg_2 = BitmapFactory.decodeResource(res, R.drawable.msg_2, opt);
        ImageHolder.msg_1 = BitmapFactory.decodeResource(res, R.drawable.msg_1, opt);
        ImageHolder.msg_go = BitmapFactory.decodeResource(res, R.drawable.msg_go, opt);
        ImageHolder.msg_game_over = BitmapFactory.decodeResource(res, R.drawable.msg_game_over, opt);
        ImageHolder.msg_game_was_cancelled = BitmapFactory.decodeResource(res, R.drawable.msg_game_was_cancelled, opt);
        ImageHolder.msg_play_with_computer = BitmapFactory.decodeResource(res, R.drawable.msg_play_with_computer, opt);
        ImageHolder.msg_score_calculation = BitmapFactory.decodeResource(res, R.drawable.msg_score_calculation, opt);
        ImageHolder.msg_waiting_for_opponent = BitmapFactory.decodeResource(res, R.drawable.msg_waiting_for_opponent,
                opt);
        ImageHolder.msg_you_win = BitmapFactory.decodeResource(res, R.drawable.msg_you_win, opt);

        ImageHolder.btn_cancel = BitmapFactory.decodeResource(res, R.drawable.btn_cancel_norm, opt);
        ImageHolder.btn_main_menu = BitmapFactory.decodeResource(res, R.drawable.btn_main_menu_norm, opt);
        ImageHolder.btn_play_again = BitmapFactory.decodeResource(res, R.drawable.btn_play_again_norm, opt);
        ImageHolder.btn_game_room = BitmapFactory.decodeResource(res, R.drawable.btn_game_room_norm, opt);

        // Slot 0 is never filled; each POINTS_* constant picks the slot for its label.
        points = new Bitmap[9];
        points[Pipe.POINTS_PLUS_25] = BitmapFactory.decodeResource(res, R.drawable.points_plus_25, opt);
        points[Pipe.POINTS_PLUS_250] = BitmapFactory.decodeResource(res, R.drawable.points_plus_250, opt);
        points[Pipe.POINTS_PLUS_500] = BitmapFactory.decodeResource(res, R.drawable.points_plus_500, opt);
        points[Pipe.POINTS_PLUS_2500] = BitmapFactory.decodeResource(res, R.drawable.points_plus_2500, opt);
        points[Pipe.POINTS_MINUS_25] = BitmapFactory.decodeResource(res, R.drawable.points_minus_25, opt);
        points[Pipe.POINTS_MINUS_50] = BitmapFactory.decodeResource(res, R.drawable.points_minus_50, opt);
        points[Pipe.POINTS_MINUS_250] = BitmapFactory.decodeResource(res, R.drawable.points_minus_250, opt);
        points[Pipe.POINTS_MINUS_3000] = BitmapFactory.decodeResource(res, R.drawable.points_minus_3000, opt);

        // 128 slots are filled exactly: 21 explosion frames, 47 cannonball, 19 clock bomb, 16
        // grenade and 25 mine, in that order.
        bombImages = new Bitmap[32 * 4];
        // 64 ints hold 32 (start, count) pairs; init fills them in blocks of 16 entries per bomb
        // kind (0x00, 0x10, 0x20, 0x30), and getImageAnd2dInfo computes the index of a pair from
        // bomb type and state.
        bombImagesOffsets = new int[4 * 16];
        int offs;
        // Every pair starts as -1 so states without frames read as empty in getImageAnd2dInfo.
        for(int i = 0; i < bombImagesOffsets.length; i++) {
            bombImagesOffsets[i] = -1;
        }

        // Running write position in bombImages; each group records its start in offs and its count
        // as bmpNo - offs.
        int bmpNo = 0;

        // взрыв, часть 1
        offs = bmpNo;
        // Slots 0..8.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_08, opt);
        // The same nine explosion frames serve all four bomb kinds: the pair at low offset 0xC in
        // each 16-entry block points to slots 0..8.
        bombImagesOffsets[0xC] = offs;
        bombImagesOffsets[0xC + 1] = bmpNo - offs;
        bombImagesOffsets[0x1C] = offs;
        bombImagesOffsets[0x1C + 1] = bmpNo - offs;
        bombImagesOffsets[0x2C] = offs;
        bombImagesOffsets[0x2C + 1] = bmpNo - offs;
        bombImagesOffsets[0x3C] = offs;
        bombImagesOffsets[0x3C + 1] = bmpNo - offs;

        // взрыв, часть 2
        offs = bmpNo;
        // Slots 9..20.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_08, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_09, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_10, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_bang_small_11, opt);
        // Pairs at low offset 0xE in every block share these twelve frames, start 9, count 12.
        bombImagesOffsets[0xE] = offs;
        bombImagesOffsets[0xE + 1] = bmpNo - offs;
        bombImagesOffsets[0x1E] = offs;
        bombImagesOffsets[0x1E + 1] = bmpNo - offs;
        bombImagesOffsets[0x2E] = offs;
        bombImagesOffsets[0x2E + 1] = bmpNo - offs;
        bombImagesOffsets[0x3E] = offs;
        bombImagesOffsets[0x3E + 1] = bmpNo - offs;

        // Ядро
        offs = bmpNo;
        // Slot 21, a one-frame state stored at pair 0x02.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_back_00, opt);
        bombImagesOffsets[0x02] = offs;
        bombImagesOffsets[0x02 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slot 22, a single still frame at pair 0x00.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_00, opt);
        bombImagesOffsets[0x00] = offs;
        bombImagesOffsets[0x00 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 23..54; smartLoadBombImages relies on life_01 being at the recorded start, so
        // life_NN sits at start - 1 + NN.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_08, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_09, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_10, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_11, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_12, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_13, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_14, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_15, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_16, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_17, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_18, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_19, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_20, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_21, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_22, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_23, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_24, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_25, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_26, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_27, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_28, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_29, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_30, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_31, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_life_32, opt);
        // Pair 0x06 becomes (23, 32).
        bombImagesOffsets[0x06] = offs;
        bombImagesOffsets[0x06 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 55..58, pair 0x08; getImageAnd2dInfo also plays these four frames backwards for
        // BSTATE_MOVE_TO_FRONT.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_move_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_move_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_move_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_move_03, opt);
        bombImagesOffsets[0x08] = offs;
        bombImagesOffsets[0x08 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 59..67, pair 0x04.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_cannonball_start_08, opt);
        bombImagesOffsets[0x04] = offs;
        bombImagesOffsets[0x04 + 1] = bmpNo - offs;

        // Часы
        offs = bmpNo;
        // Clock bomb block starts at slot 68 and its pairs live at 0x20..0x2F.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_back_00, opt);
        bombImagesOffsets[0x22] = offs;
        bombImagesOffsets[0x22 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slot 69, single frame at pair 0x20.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_00, opt);
        bombImagesOffsets[0x20] = offs;
        bombImagesOffsets[0x20 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 70..75, pair 0x26 gets (70, 6).
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_life_06, opt);
        bombImagesOffsets[0x26] = offs;
        bombImagesOffsets[0x26 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 76..79, pair 0x28.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_move_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_move_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_move_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_move_03, opt);
        bombImagesOffsets[0x28] = offs;
        bombImagesOffsets[0x28 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 80..86, pair 0x24.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_clockbomb_start_06, opt);
        bombImagesOffsets[0x24] = offs;
        bombImagesOffsets[0x24 + 1] = bmpNo - offs;

        // Граната
        offs = bmpNo;
        // Grenade block starts at slot 87 and its pairs live at 0x10..0x1F.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_back_00, opt);
        bombImagesOffsets[0x12] = offs;
        bombImagesOffsets[0x12 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slot 88, single frame at pair 0x10.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_life_00, opt);
        bombImagesOffsets[0x10] = offs;
        bombImagesOffsets[0x10 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slot 89; pair 0x16 gets a count of 1, so this state always shows one still frame.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_life_01, opt);
        bombImagesOffsets[0x16] = offs;
        bombImagesOffsets[0x16 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 90..93, pair 0x18.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_move_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_move_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_move_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_move_03, opt);
        bombImagesOffsets[0x18] = offs;
        bombImagesOffsets[0x18 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slots 94..102, pair 0x14.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_grenade_start_08, opt);
        bombImagesOffsets[0x14] = offs;
        bombImagesOffsets[0x14 + 1] = bmpNo - offs;

        // Мина
        offs = bmpNo;
        // Slot 103, pair 0x32; this block writes only pairs 0x32, 0x36 and the shared explosion
        // pairs, so the rest of the mine's pairs stay -1.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_back_00, opt);
        bombImagesOffsets[0x32] = offs;
        bombImagesOffsets[0x32 + 1] = bmpNo - offs;

        offs = bmpNo;
        // Slot 104 here; smartLoadBombImages later reads it back through bombImagesOffsets[0x36]
        // as firstMine.
        int offs_mine_life = bmpNo;
        // Slots 104..114 hold mine_life_00..10.
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_00, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_01, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_02, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_03, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_04, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_05, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_06, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_07, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_08, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_09, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_10, opt);

        // Slots 115..124 reuse the frames 09 down to 00 by reference, so the animation runs
        // forward then back without decoding them again.
        bombImages[bmpNo++] = bombImages[offs_mine_life + 9];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 8];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 7];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 6];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 5];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 4];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 3];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 2];
        bombImages[bmpNo++] = bombImages[offs_mine_life + 1];
        // cleanup and unloadBombImages call recycle on each slot, so these shared Bitmaps are
        // reached more than once.
        bombImages[bmpNo++] = bombImages[offs_mine_life];

        // Reused to mark slot 125, where mine_life_11 goes.
        offs_mine_life = bmpNo;
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_11, opt);
        bombImages[bmpNo++] = BitmapFactory.decodeResource(res, R.drawable.sb_mine_life_12, opt);

        // Slot 127 repeats mine_life_11, making the sequence 11, 12, 11.
        bombImages[bmpNo++] = bombImages[offs_mine_life + 0];

        // Pair 0x36 becomes (104, 24): 11 forward frames, 10 mirrored, then 3 closing frames.
        bombImagesOffsets[0x36] = offs;
        bombImagesOffsets[0x36 + 1] = bmpNo - offs;

        // Both flags are set only after every decode above returned, so smartLoadBombImages stays
        // a no-op until unloadBombImages.
        alreadyInit = true;
        // Marks the full set as present, the same end state that smartLoadBombImages reaches after
        // stage 3.
        bombsFullyLoaded = true;
        // Logs how many milliseconds the whole load took.
        Log.i("ImageHolder", String.format("init: [%d]", System.currentTimeMillis() - st));
    }

    /**
     * Builds the four text paints with base sizes multiplied by ScaleHolder.getScaleX(); with a
     * scale of 1.5 the timer text is 30 * 1.5 = 45 px and the user name 18 px.
     */
    private static void initPaints() {
        pntTimer = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntTimer.setTextAlign(Paint.Align.CENTER);
        // Timer text is centred and fake-bold; its colour is not set here.
        pntTimer.setTextSize(30 * ScaleHolder.getScaleX());
        pntTimer.setFakeBoldText(true);

        pntUserName = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntUserName.setTextAlign(Paint.Align.CENTER);
        pntUserName.setTextSize(12 * ScaleHolder.getScaleX());

        pntUserScore = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntUserScore.setTextAlign(Paint.Align.CENTER);
        pntUserScore.setTextSize(14 * ScaleHolder.getScaleX());
        pntUserScore.setFakeBoldText(true);

        pntGameHint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntGameHint.setTextAlign(Paint.Align.LEFT);
        pntGameHint.setTextSize(16 * ScaleHolder.getScaleX());
        pntGameHint.setFakeBoldText(true);
        // Only the hint paint gets a fixed colour here.
        pntGameHint.setARGB(0xFF, 0xB0, 0x18, 0x04);
        // Shadow blur radius 2 is unscaled, while its x and y offsets follow the horizontal and
        // vertical scale separately.
        pntGameHint.setShadowLayer(2, 2 * ScaleHolder.getScaleX(), 2 * ScaleHolder.getScaleY(), shadowColor);
    }

    /**
     * Fills the given ImageInSpace from its pipeState: a score label bitmap with a vertical
     * offset, and a bomb frame with its index and count; each output field it does not set stays
     * as reset below.
     */
    public static void getImageAnd2dInfo(ImageInSpace gBombRef) {
        // Cleared first so a pipe with no score or no drawable bomb state ends up with null, not
        // the picture from an earlier call.
        gBombRef.bitmap = null;
        gBombRef.pointsBitmap = null;
        // Values outside POINTS_PLUS_25..POINTS_MINUS_3000, including 0, mean no label.
        int pointsState = gBombRef.pipeState.pointsInd;
        // The range check assumes the POINTS_* constants are contiguous with these two at the
        // ends, as the points array layout also requires.
        if ((pointsState >= Pipe.POINTS_PLUS_25) && (pointsState <= Pipe.POINTS_MINUS_3000)) {
            // points is null after cleanup, so no label is chosen until init runs again.
            if (points != null) {
                gBombRef.pointsBitmap = points[pointsState];
                // Remaining display time of the label; the last TIME_SCORE_POPUP_AT_LAST_POINT of
                // it is spent resting at the final position.
                int stayTime = gBombRef.pipeState.pointsRemainingTime;
                stayTime -= AbstractLocalPipesField.TIME_SCORE_POPUP_AT_LAST_POINT;
                // Once the animated part is over, the label holds at the full
                // SCORE_LABEL_Y_OFFSET.
                if (stayTime <= 0) {
                    gBombRef.pointsOffset = ViewPipe.SCORE_LABEL_Y_OFFSET;
                } else {
                    // Linear move from 0 towards the full offset as stayTime falls from
                    // TIME_SCORE_POPUP_ANIMATION to 0; with an animation time of 400 and stayTime
                    // 100 the label stands at 300/400 of SCORE_LABEL_Y_OFFSET. The product is
                    // formed before the division, so integer operands don't truncate the fraction
                    // to 0 early.
                    gBombRef.pointsOffset = (AbstractLocalPipesField.TIME_SCORE_POPUP_ANIMATION - stayTime)
                            * ViewPipe.SCORE_LABEL_Y_OFFSET / AbstractLocalPipesField.TIME_SCORE_POPUP_ANIMATION;
                }
            }
        }

        int bombType = gBombRef.pipeState.bombType;
        int bombState = gBombRef.pipeState.bombState;

        // Both arrays can be null: bombImages after unloadBombImages or cleanup, the offsets after
        // cleanup; then no bomb frame is set.
        if ((bombImages != null) && (bombImagesOffsets != null)) {
            // Only the type range BTYPE_CANNONBALL..BTYPE_MINE and states from BSTATE_FRONT below
            // BSTATE_NUMS can index the 64-entry table.
            if (((bombType >= Pipe.BTYPE_CANNONBALL) && (bombType <= Pipe.BTYPE_MINE) && (bombState >= Pipe.BSTATE_FRONT) && (bombState < Pipe.BSTATE_NUMS))) {
                // Each type owns BSTATE_NUMS pairs and each pair is two ints; if BSTATE_NUMS were
                // 8, type index 2 with state 3 would give (2 * 8 + 3) * 2 = 38, which is 0x26.
                int offset = ((bombType - Pipe.BTYPE_CANNONBALL) * Pipe.BSTATE_NUMS + bombState) * 2;
                // No pair is filled for this state in init, so it borrows the move-to-back pair
                // and getStepNo reverses the frame order.
                if (bombState == Pipe.BSTATE_MOVE_TO_FRONT) {
                    // обратное движение использует кадры движения
                    offset = ((bombType - Pipe.BTYPE_CANNONBALL) * Pipe.BSTATE_NUMS + Pipe.BSTATE_MOVE_TO_BACK) * 2;
                }
                // -1 here means no frames were registered for this type and state.
                int imageArrShift = bombImagesOffsets[offset];
                // Also -1 for an empty pair, which getStepNo turns into step -1 and the check
                // below rejects.
                int stepsNum = bombImagesOffsets[offset + 1];
                // Depends on pipeState's timer and the state's full duration, see getStepNo.
                int stateStep = getStepNo(gBombRef, stepsNum);
                // getStepNo already clamps to 0..stepsNum - 1, so this mainly rejects the -1
                // result of an empty pair.
                if ((imageArrShift >= 0) && (stateStep >= 0) && (stateStep < stepsNum)) {
                    // Frame index and count are exported together so the caller knows where in the
                    // animation it is.
                    gBombRef.stepNo = stateStep;
                    gBombRef.stepNums = stepsNum;
                    gBombRef.bitmap = bombImages[imageArrShift + stateStep];
                }
            }
        }
    }

    /**
     * Maps the pipe's timer to a frame index in 0..partsNum - 1, or -1 when partsNum is below 1. A
     * larger curTime relative to fullTime gives an earlier frame, so frames advance as the timer
     * value falls.
     */
    private static int getStepNo(ImageInSpace gBombRef, int partsNum) {
        int bombType = gBombRef.pipeState.bombType;
        int bombState = gBombRef.pipeState.bombState;
        float fullTime;
        // getTime's value is used as the time still left in the state, since curTime == fullTime
        // yields frame 0.
        float curTime = gBombRef.pipeState.getTime();
        // Picks the full duration of the current state from AbstractLocalPipesField's timing
        // constants.
        switch (bombState) {
        case Pipe.BSTATE_START:
            fullTime = AbstractLocalPipesField.TIME_START;
            break;
        case Pipe.BSTATE_LIFE:
            // Indexed by the raw bombType, unlike the offset table, which subtracts
            // BTYPE_CANNONBALL.
            fullTime = AbstractLocalPipesField.TIME_BOMBS[bombType];
            break;
        case Pipe.BSTATE_MOVE_TO_BACK:
        case Pipe.BSTATE_MOVE_TO_FRONT:
            fullTime = AbstractLocalPipesField.TIME_MOVE;
            break;
        case Pipe.BSTATE_EXPLOSION:
        case Pipe.BSTATE_BACK_EXPLOSION:
            fullTime = AbstractLocalPipesField.TIME_BANG;
            break;
        // For any other state the ratio is 1, which yields frame 0, so still states show the first
        // frame of their pair.
        default:
            fullTime = curTime;
            break;
        }

        int stepNo;
        // Also catches the -1 count read from a pair init never filled.
        if (partsNum < 1) {
            // нет кадров для этого состояния
            stepNo = -1;
        } else {
            // curTime above fullTime makes the product negative and curTime below 0 makes it
            // exceed partsNum; the clamp below handles both.
            if (fullTime != 0) {
                // For example, 9 frames with fullTime 500 and curTime 250 give floor(9 * 0.5) = 4,
                // and curTime 0 gives 9, the last frame once clamped. fullTime 0 is handled apart
                // to avoid dividing 0 by 0 in the default case.
                stepNo = (int) Math.floor(partsNum * (1 - curTime / fullTime));
            } else {
                // Happens when a state's duration is 0 or when the default case sees curTime 0;
                // the first frame is used.
                stepNo = 0;
            }
            // With 4 move frames, a computed step of 1 becomes 4 - 1 - 1 = 2, so the move-to-back
            // frames play in reverse.
            if (bombState == Pipe.BSTATE_MOVE_TO_FRONT) { // кадры в обратном порядке
                stepNo = partsNum - stepNo - 1;
            }
            // Example: curTime 0 gives stepNo == partsNum, clamped to the last frame; with the
            // reversal that same case gives -1 and is clamped to 0.
            if (stepNo >= partsNum) {
                stepNo = partsNum - 1;
            } else if (stepNo < 0) {
                stepNo = 0;
            }
        }
        return stepNo;
    }

    /**
     * Recycles every bitmap that init loads and nulls the fields, so the memory can be freed and
     * init runs fully on its next call; paints and the bombsFullyLoaded flag are left untouched.
     */
    public static void cleanup() {
        long st = System.currentTimeMillis();
        // Cleared first, so the next init call reloads everything.
        alreadyInit = false;
        int i;
        // Slots that share one Bitmap, such as the mirrored mine frames, get recycle called once
        // per slot.
        if (null != bombImages) {
            for (i = 0; i < bombImages.length; i++) {
                if (bombImages[i] != null) {
                    // A recycled Bitmap must not be drawn afterwards, so callers must stop using
                    // references they took from getImageAnd2dInfo before this runs.
                    bombImages[i].recycle();
                }

            }
        }
        if (null != points) {
            // Fixed bound of 9 matches the array length chosen in init.
            for (i = 0; i < 9; i++) {
                if (points[i] != null) {
                    points[i].recycle();
                }
            }
        }
        // Nulling the offset table as well means smartLoadBombImages needs a fresh init before it
        // can run again.
        points = null;
        bombImages = null;
        bombImagesOffsets = null;

        // Each field is recycled only when set, since cleanup also runs from init on the first
        // load, when nothing has been decoded yet.
        if (ImageHolder.bkg != null) ImageHolder.bkg.recycle();
        if (ImageHolder.bkgimg_bomb_with_fuse != null) ImageHolder.bkgimg_bomb_with_fuse.recycle();

        if (ImageHolder.usr_pic_left_winning         != null) ImageHolder.usr_pic_left_winning.recycle();
        if (ImageHolder.usr_pic_left_losing          != null) ImageHolder.usr_pic_left_losing.recycle();
        if (ImageHolder.usr_pic_right_winning        != null) ImageHolder.usr_pic_right_winning.recycle();
        if (ImageHolder.usr_pic_right_losing         != null) ImageHolder.usr_pic_right_losing.recycle();

        // Nulled after recycling, so later null checks in this class see that the bitmap is gone.
        ImageHolder.bkg = null;
        ImageHolder.bkgimg_bomb_with_fuse = null;

        ImageHolder.usr_pic_left_winning         = null;
        ImageHolder.usr_pic_left_losing          = null;
        ImageHolder.usr_pic_right_winning        = null;
        ImageHolder.usr_pic_right_losing         = null;

        if (ImageHolder.msg_4                     != null) ImageHolder.msg_4.recycle();
        if (ImageHolder.msg_3                     != null) ImageHolder.msg_3.recycle();
        if (ImageHolder.msg_2                     != null) ImageHolder.msg_2.recycle();
        if (ImageHolder.msg_1                     != null) ImageHolder.msg_1.recycle();
        if (ImageHolder.msg_go                    != null) ImageHolder.msg_go.recycle();
        if (ImageHolder.msg_game_over             != null) ImageHolder.msg_game_over.recycle();
        if (ImageHolder.msg_game_was_cancelled    != null) ImageHolder.msg_game_was_cancelled.recycle();
        if (ImageHolder.msg_play_with_computer    != null) ImageHolder.msg_play_with_computer.recycle();
        if (ImageHolder.msg_score_calculation     != null) ImageHolder.msg_score_calculation.recycle();
        if (ImageHolder.msg_waiting_for_opponent  != null) ImageHolder.msg_waiting_for_opponent.recycle();
        if (ImageHolder.msg_you_win               != null) ImageHolder.msg_you_win.recycle();

        ImageHolder.msg_4                     = null;
        ImageHolder.msg_3                     = null;
        ImageHolder.msg_2                     = null;
        ImageHolder.msg_1                     = null;
        ImageHolder.msg_go                    = null;
        ImageHolder.msg_game_over             = null;
        ImageHolder.msg_game_was_cancelled    = null;
        ImageHolder.msg_play_with_computer    = null;
        ImageHolder.msg_score_calculation     = null;
        ImageHolder.msg_waiting_for_opponent  = null;
        ImageHolder.msg_you_win               = null;

        if (ImageHolder.btn_cancel         != null) ImageHolder.btn_cancel.recycle();
        if (ImageHolder.btn_main_menu      != null) ImageHolder.btn_main_menu.recycle();
        if (ImageHolder.btn_play_again     != null) ImageHolder.btn_play_again.recycle();
        if (ImageHolder.btn_game_room      != null) ImageHolder.btn_game_room.recycle();

        ImageHolder.btn_cancel         = null;
        ImageHolder.btn_main_menu      = null;
        ImageHolder.btn_play_again     = null;
        ImageHolder.btn_game_room      = null;

        // Logs the cleanup duration in milliseconds.
        Log.i("ImageHolder", String.format("clear: [%d]", System.currentTimeMillis() - st));
    }

    /**
     * уничтожает только картинки бомб, которые занимают основную память. После вызова этой функции необходимо
     * вызывать smartLoadBombImages() до полной загрузки
     */
    public static void unloadBombImages() {
        // Cleared before the frames are freed, so isBombFullyLoaded already returns false.
        bombsFullyLoaded = false;
        // Stage 1 makes the next smartLoadBombImages call allocate a new array and decode
        // everything again.
        bombsLoadStage = 1;
        // Other bitmaps and the offset table stay loaded; smartLoadBombImages needs that table to
        // find its frame positions.
        if (null != bombImages) {
            for (int i = 0; i < bombImages.length; i++) {
                if (bombImages[i] != null) {
                    bombImages[i].recycle();

                }
            }
        }
        // With bombImages null, getImageAnd2dInfo leaves every bomb bitmap null until stage 1 of
        // smartLoadBombImages runs.
        bombImages = null;
    }

    /**
     * Для борьбы с OutOfMemory функция сделана многоходовкой: при нехватке памяти загрузка прерывается и
     * продолжается со следующего вызова. Для освобождения памяти вызывайте unloadBombImages.
     */
    public static void smartLoadBombImages() {
        // Returns straight away after init or once a previous call finished stage 3.
        if (bombsFullyLoaded) {
            return;
        }

        // Start slot of the 24 mine life frames, 104 with the layout init builds.
        int firstMine = bombImagesOffsets[0x36];
        // кадр sb_cannonball_life_NN лежит по индексу firstCannon + NN
        int firstCannon = bombImagesOffsets[0x06] - 1;
        // The cases fall through on purpose: a call that starts in stage 1 continues into stages 2
        // and 3 until it finishes or an OutOfMemoryError stops it.
        switch (bombsLoadStage) {
        case 1:
            // A new array each time, so stage 1 always fills every slot again from scratch.
            bombImages     = new Bitmap[32 * 4];

            // The slot order below matches init exactly, because the offsets table built there is
            // reused unchanged.
            int bmpNo = 0;

            // взрыв, часть 1
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_06, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_07, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_08, opt);
            // взрыв, часть 2
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_06, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_07, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_08, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_09, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_10, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_bang_small_11, opt);
            // Ядро
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_back_00, opt);
            // Slots 21 and 22, as in init.
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_00, opt);

            // From here only every third cannonball life frame is decoded; the other two slots of
            // each trio hold a reference to it until stage 2 replaces them.
            int sameBmp = bmpNo;

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_01, opt);
            // Slot 24 holds the life_01 bitmap for now, so animation stays complete, only coarser.
            bombImages[bmpNo++] = bombImages[sameBmp]; //02
            bombImages[bmpNo++] = bombImages[sameBmp]; //03

            // Next trio starts at slot 26 with life_04.
            sameBmp = bmpNo;

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_04, opt);
            bombImages[bmpNo++] = bombImages[sameBmp]; //05
            bombImages[bmpNo++] = bombImages[sameBmp]; //06

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_07, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//08
            bombImages[bmpNo++] = bombImages[sameBmp];//09

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_10, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//11
            bombImages[bmpNo++] = bombImages[sameBmp];//12

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_13, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//14
            bombImages[bmpNo++] = bombImages[sameBmp];//15

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_16, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//17
            bombImages[bmpNo++] = bombImages[sameBmp];//18

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_19, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//20
            bombImages[bmpNo++] = bombImages[sameBmp];//21

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_22, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//23
            bombImages[bmpNo++] = bombImages[sameBmp];//24

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_25, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//26
            bombImages[bmpNo++] = bombImages[sameBmp];//27

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_28, opt);
            bombImages[bmpNo++] = bombImages[sameBmp];//29
            bombImages[bmpNo++] = bombImages[sameBmp];//30

            sameBmp = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_31, opt);
            // Slot 54 ends the 32 life slots, starting with 23, so the move frames begin at 55 as
            // in init.
            bombImages[bmpNo++] = bombImages[sameBmp];//32


            // Move, start and the other bomb kinds are decoded in full, with the same slots as in
            // init.
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_move_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_move_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_move_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_move_03, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_06, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_07, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_start_08, opt);
            // Часы

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_back_00, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_00, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_life_06, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_move_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_move_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_move_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_move_03, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_clockbomb_start_06, opt);

            // Граната


            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_back_00, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_life_00, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_life_01, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_move_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_move_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_move_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_move_03, opt);

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_02, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_03, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_04, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_05, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_06, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_07, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_grenade_start_08, opt);
            // Мина

            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_back_00, opt);
            // 104, the same value firstMine reads from the offset table.
            int offs_mine_life = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_00, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_01, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_02, opt);

            bombImages[bmpNo++] = bombImages[105];
            // Writes slot 108, a copy of mine_life_00 that case 2 of stage 3 later overwrites with
            // mine_life_04.
            bombImages[bmpNo++] = bombImages[offs_mine_life];

            bombImages[bmpNo++] = bombImages[105];
            bombImages[bmpNo++] = bombImages[106];
            bombImages[bmpNo++] = bombImages[105];

            bombImages[bmpNo++] = bombImages[offs_mine_life];

            bombImages[bmpNo++] = bombImages[105];
            bombImages[bmpNo++] = bombImages[106];
            bombImages[bmpNo++] = bombImages[105];

            bombImages[bmpNo++] = bombImages[offs_mine_life];

            bombImages[bmpNo++] = bombImages[105];
            bombImages[bmpNo++] = bombImages[106];
            bombImages[bmpNo++] = bombImages[105];

            bombImages[bmpNo++] = bombImages[offs_mine_life];

            bombImages[bmpNo++] = bombImages[105];
            bombImages[bmpNo++] = bombImages[106];
            bombImages[bmpNo++] = bombImages[105];

            // Slot 124 stays mine_life_00, which is also what init puts there, so stage 3 never
            // has to touch it.
            bombImages[bmpNo++] = bombImages[offs_mine_life];

            // Slot 125, as in init.
            offs_mine_life = bmpNo;
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_11, opt);
            bombImages[bmpNo++] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_12, opt);

            // Slot 127, closing the mine sequence with 11 as init does.
            bombImages[bmpNo++] = bombImages[offs_mine_life + 0];


            // The frame array is now complete, so getImageAnd2dInfo can draw from it while the
            // remaining stages refine it.
            bombsLoadStage = 2;
            // Stage 2 starts from its first step.
            bombsLoadStepNo = 1;

        // Not wrapped in a try like stages 2 and 3: an OutOfMemoryError during stage 1 ends the
        // call with the stage still at 1.
        case 2:
            // Each decode assigns its slot only after it returns, so a failed step leaves the
            // placeholder in place and drawing still has a frame.
            try {
                // Steps 1 to 10 replace the first copy in each trio, giving the animation an even
                // spread of real frames early; steps 11 to 20 replace the second copy.
                switch (bombsLoadStepNo) {
                case 1:
                    // firstCannon + 0x02 is slot 24, which held a copy of life_01.
                    bombImages[firstCannon + 0x02] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_02, opt);
                    bombsLoadStepNo = 2;
                case 2:
                    bombImages[firstCannon + 0x05] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_05, opt);
                    bombsLoadStepNo = 3;
                case 3:
                    bombImages[firstCannon + 0x08] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_08, opt);
                    bombsLoadStepNo = 4;
                case 4:
                    bombImages[firstCannon + 0x0B] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_11, opt);
                    bombsLoadStepNo = 5;
                case 5:
                    bombImages[firstCannon + 0x0E] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_14, opt);
                    bombsLoadStepNo = 6;
                case 6:
                    bombImages[firstCannon + 0x11] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_17, opt);
                    bombsLoadStepNo = 7;
                case 7:
                    bombImages[firstCannon + 0x14] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_20, opt);
                    bombsLoadStepNo = 8;
                case 8:
                    bombImages[firstCannon + 0x17] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_23, opt);
                    bombsLoadStepNo = 9;
                case 9:
                    bombImages[firstCannon + 0x1A] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_26, opt);
                    bombsLoadStepNo = 10;
                case 10:
                    bombImages[firstCannon + 0x1D] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_29, opt);
                    bombsLoadStepNo = 11;
                // Second pass: slot firstCannon + 3, the remaining copy in the first trio.
                case 11:
                    bombImages[firstCannon + 0x03] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_03, opt);
                    bombsLoadStepNo = 12;
                case 12:
                    bombImages[firstCannon + 0x06] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_06, opt);
                    bombsLoadStepNo = 13;
                case 13:
                    bombImages[firstCannon + 0x09] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_09, opt);
                    bombsLoadStepNo = 14;
                case 14:
                    bombImages[firstCannon + 0x0C] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_12, opt);
                    bombsLoadStepNo = 15;
                case 15:
                    bombImages[firstCannon + 0x0F] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_15, opt);
                    bombsLoadStepNo = 16;
                case 16:
                    bombImages[firstCannon + 0x12] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_18, opt);
                    bombsLoadStepNo = 17;
                case 17:
                    bombImages[firstCannon + 0x15] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_21, opt);
                    bombsLoadStepNo = 18;
                case 18:
                    bombImages[firstCannon + 0x18] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_24, opt);
                    bombsLoadStepNo = 19;
                case 19:
                    bombImages[firstCannon + 0x1B] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_27, opt);
                    bombsLoadStepNo = 20;
                // Slot firstCannon + 0x1E, the last copy left in a full trio.
                case 20:
                    bombImages[firstCannon + 0x1E] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_30, opt);
                    // The step moves to 21 before life_32 is decoded, so if that decode fails the
                    // next call retries only life_32 via case 21.
                    bombsLoadStepNo = 21;
                    bombImages[firstCannon + 0x20] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_32, opt);
                    break;
                // Reached only when a previous call stopped on life_32.
                case 21:
                    bombImages[firstCannon + 0x20] = BitmapFactory.decodeResource(res,R.drawable.sb_cannonball_life_32, opt);
                    break;
                default:
                    break;
                }
            } catch (java.lang.OutOfMemoryError e) {
                Log.w("ImageHolder","OutOfMemory Cannonball "+String.valueOf(bombsLoadStepNo));
                // The stored step number is that mark; frames loaded before the failure are kept.
                return; // каким-то образом помечаем следующий вызов
            }
            // Set only after every cannonball step succeeded; the fall-through continues into
            // stage 3 in this same call.
            bombsLoadStage = 3;
            bombsLoadStepNo = 1;
        // Stage 3 puts the real mine_life_03..10 frames into slots firstMine + 3..10 and their
        // mirror slots.
        case 3:
            try {
                switch (bombsLoadStepNo) {
                // Each step decodes one frame and writes it to its forward slot and its mirror
                // slot, as init's reversed run does.
                case 1:
                    // firstMine + 0x03 and firstMine + 0x11 are slots 107 and 121, both
                    // mine_life_03 in init's layout.
                    bombImages[firstMine + 0x03] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_03, opt);
                    bombImages[firstMine + 0x11] = bombImages[firstMine + 0x03]; //17
                    bombsLoadStepNo = 2;
                case 2:
                    bombImages[firstMine + 0x04] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_04, opt);
                    bombImages[firstMine + 0x10] = bombImages[firstMine + 0x04]; //16
                    bombsLoadStepNo = 3;
                case 3:
                    bombImages[firstMine + 0x05] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_05, opt);
                    bombImages[firstMine + 0x0F] = bombImages[firstMine + 0x05]; //15
                    bombsLoadStepNo = 4;
                case 4:
                    bombImages[firstMine + 0x06] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_06, opt);
                    bombImages[firstMine + 0x0E] = bombImages[firstMine + 0x06]; //14
                    bombsLoadStepNo = 5;
                case 5:
                    bombImages[firstMine + 0x07] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_07, opt);
                    bombImages[firstMine + 0x0D] = bombImages[firstMine + 0x07]; //13
                    bombsLoadStepNo = 6;
                case 6:
                    bombImages[firstMine + 0x08] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_08, opt);
                    bombImages[firstMine + 0x0C] = bombImages[firstMine + 0x08]; //12
                    bombsLoadStepNo = 7;
                case 7:
                    bombImages[firstMine + 0x09] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_09, opt);
                    bombImages[firstMine + 0x0B] = bombImages[firstMine + 0x09]; //11
                    bombsLoadStepNo = 8;
                case 8:
                    // mine_life_10 appears once at the turning point, so it has no mirror slot.
                    bombImages[firstMine + 0x0A] = BitmapFactory.decodeResource(res,R.drawable.sb_mine_life_10, opt);
                    break;
                default:
                    break;
                }
            } catch (java.lang.OutOfMemoryError e) {
                // As in stage 2, the stage and step stay where the failure happened, so the next
                // call retries from there.
                Log.w("ImageHolder","OutOfMemory Mine "+String.valueOf(bombsLoadStepNo));
                return; // каким-то образом помечаем следующий вызов
            }
            // Leaves the outer switch; bombsFullyLoaded is set below only after stage 3 ran to the
            // end.
            break;
        default:
            break;
        }
        // A stage value of 0 also reaches this point through the default branch.
        bombsFullyLoaded = true;
        bombsLoadStage = 0;
        bombsLoadStepNo = 0;
    }

    /**
     * False only from unloadBombImages until smartLoadBombImages has run to the end; init sets it
     * true as well.
     */
    public static boolean isBombFullyLoaded() {
        return bombsFullyLoaded;
    }
}
