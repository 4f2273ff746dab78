/*
 * Draws the mat measurement page: a mercury-style gauge, an animated status icon, an optional
 * humidity icon and a 48-point temperature line graph, placed from per-model, per-orientation
 * design coordinates. POSInit must run first: it scales those tables into static position arrays,
 * derives the graph origin and side length from the display size and rebuilds the point positions;
 * paintInit then uses the text size it derived. Each doDraw call advances frame counters for the
 * gauge swing and icon animations, adjusts the graph's temperature band from ProductRef.matT2, and
 * re-maps temperatures to screen Y through temperatureToPosY when the band or data changes. Graph
 * data lives in static fields (itemTemperature, recordCount, recyclerCount, the band limits)
 * shared by every instance, and initData resets positions or fills empty lists only when arriving
 * from another screen type.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evvavik.dev.R;

import java.util.ArrayList;
import java.util.Arrays;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.FrameRef;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.AsyncBitmapLoader;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.DialogSwitch;
import evvavik.pub.POP;

public class MatMeasure extends MeasurePage {
    /**
     * Together with RECORD_ZONE_MAX_NUM this adds up to ALL_DATA_NUM (24 + 24 = 48), the number of
     * graph points and the size of itemPosY and itemTemperature.
     */
    public static final int RECYCLE_ZONE_MAX_NUM = 24;
    public static final int RECORD_ZONE_MAX_NUM = 24;
    public static final int ALL_DATA_NUM = 48;
    /**
     * Spread over the slots left after the record zone by getRecyclerInTime.
     */
    public static final long RECORD_IN_TIME = 900000;
    private static final String TAG = MatMeasure.class.getSimpleName();
    /**
     * In twenty-minute mode these split the graph height into a 22 % centre band for the
     * sensitivity range with 39 % above and 39 % below it (0.39 + 0.22 + 0.39 = 1).
     */
    private static final float outerRatio = 0.39f;
    private static final float centerRatio = 0.22f;
    /**
     * Static position arrays shared by every instance; POSInit overwrites them on each layout from
     * the per-orientation tables below.
     */
    private static float[] hgwh = new float[2];
    private static float[] perHgPOS = new float[2];
    private static int[] lineStartFirst = new int[2];
    private static int[] lineEndFirst = new int[2];
    private static int[] lineStartSecond = new int[2];
    private static int[] lineEndSecond = new int[2];
    private static int[] gridScreen = new int[2];
    private static int[] lcdPOS = new int[2];
    private static int[] alarmTem = new int[2];
    private static int[] alarmMove = new int[2];
    private static int[] breatheImg = new int[2];
    private static int[] resultPOS = new int[2];
    private static int[] stopBtnPOS = new int[4];
    private static int[] viewPOS = new int[2];
    private static int[] gaugeHgPOS = new int[4];
    private static Paint paintGrid = new Paint();
    private static Paint paintLCD = new Paint();
    private static Paint paintBMP = new Paint();
    private static Paint paintWave = new Paint();

    /**
     * Set by the constructor and used as the first index into the per-model tables, so its ordinal
     * must match their row order.
     */
    public static DISPLAY_TYPE displayType;


     /**
      * Display size in pixels, refreshed by POSInit; the graph geometry and the width breakpoints
      * in resetItemPos are derived from it.
      */
     static int widthPixels = 0;
     static int heightPixels = 0;

     static float batteryX = 0.f;
     static float batteryY = 0.f;

     /**
      * The origin is the graph's bottom-left corner in screen pixels; the plot is lgSideLength
      * tall and twice that wide, and lgOriginStandardY is its vertical middle, where the baseline
      * temperature sits.
      */
     static float lgOriginX = 0.f;
     static float lgOriginY = 0.f;
     static float lgSideLength = 0.f;
     static float lgOriginStandardY = 0.f;
     static float humidityOriginX = 0.f;
     static float humidityOriginY = 0.f;
     static float humiditySideLength;


     /**
      * Each holds one segment as x0, y0, x1, y1 for Canvas drawing: lgX the x axis, lgY the y
      * axis, lgStandard the midline across the full 2 × side width.
      */
     static float[] lgStandard;
     static float[] lgX;
     static float[] lgY;

    /**
     * Screen X and Y of the 48 graph points, index-aligned with itemTemperature; a Y of 0 marks a
     * point without a reading and is skipped when drawing.
     */
    static ArrayList<Float> itemPosX = new ArrayList<>();
    public static ArrayList<Float> itemPosY = new ArrayList<>();
    /**
     * -100 is the empty-slot value; resetItemPos maps it to Y 0.
     */
    public static ArrayList<Integer> itemTemperature = new ArrayList<>();

    /**
     * recordCount splits the points: those before it are drawn with a thinner stroke, and
     * resetItemPos shifts the points from it onward one step left.
     */
    public static int recordCount = 0;
    public static int recyclerCount = 0;

    /**
     * All -100 until doDraw sees the first reading; maxTemp and minTemp are then set once to
     * baseline ± 100, while sprTemp and smrTemp bound the sensitivity band around standardTemp.
     */
    public static int maxTemp = -100;

    static int sprTemp = -100;
    public static int standardTemp = -100;
    static int smrTemp = -100;
    public static int minTemp = -100;

    public static boolean recyclerIn = false;
    public static boolean recordIn = false;
    /**
     * Orientation and model the static geometry was last built for; -100 means it was never built.
     */
    static int preOrientation = -100;
    static DISPLAY_TYPE preDisplayType;

    int PhoneH, PhoneW;
    int lastO, babyStatus, humidityStatus;
    float lastSX, lastSY;
    private Paint paint, paint2, paint3, paint4;
    /**
     * Buffers of 100 coordinates filled by POSInit.
     */
    private float startX[] = new float[100];
    private float startYT[] = new float[100];
    private float startYT2[] = new float[100];
    private float startY2[] = new float[100];
    private float startY3[] = new float[100];
    private int j = 0;
    boolean lineChange = false;
    /**
     * Runs through 1 to 5 while POSInit fills startY2.
     */
    private int sina = 1;
    float shrinkDown = 1f;
    private int redraw = 0;
    private int x = 0;
    private int change = 0;
    private EvvaVikActivity context;
    private int lineLong = 0;
    private int wide_padding = 0;
    private int high_padding = 0;
    private float tempLine;
    private int[] dotted_line = new int[100];
    private int[] dotted_line2 = new int[100];

    /**
     * mgTemp is the temperature the gauge column shows and mgCount the frame counter that makes it
     * swing around the live reading.
     */
    static int mgTemp = -100;
    static int mgCount = 0;
    /**
     * Switches temperatureToPosY to the three-zone scale and the midline colour from yellow to
     * white.
     */
    public static boolean isTwentyMinutes = false;
    /**
     * Indexed by DISPLAY_TYPE ordinal, then orientation (0 portrait, 1 landscape); each entry is
     * x, y, width, height in design units, scaled by POSInit.
     */
    private final int[][][] gaugeHgPos = {
            {{28, 172, 51, 542}, {137, 72, 54, 404}},//KS 4310
            {{5, 172, 51, 542}, {90, 72, 54, 404}},//KS 4320
    };
    private final int[][][] lineStart_firstDefault = {
            {{28, 450}, {137, 280}},//Portrait {start_1}, Landscape {start_1}  KS 4310
            {{28, 360}, {90, 280}},//Portrait {start_1}, Landscape {start_1}   KS 4320
    };
    private final int[][][] lineEnd_firstDefault = {
            {{SharedPrefsUtil.PHONE_WIDTH, 450}, {710, 280}},//Portrait {end_1}, Landscape {end_1} KS 4310
            {{SharedPrefsUtil.PHONE_WIDTH, 360}, {530, 280}},//Portrait {end_1}, Landscape {end_1} KS 4320
    };
    /**
     * Second separator, drawn only for KS4320, so this table is indexed by orientation alone.
     */
    private final int[][] lineStart_secondDefault = {
            {28, 540},//Portrait {start_2}
            {530, 73},//Landscape {start_2}
    };
    private final int[][] lineEnd_secondDefault = {
            {SharedPrefsUtil.PHONE_WIDTH, 540},//Portrait {end_2}
            {530, 470},//Landscape {end_2}
    };
    /**
     * Horizontal factor for the y-axis bitmap and stroke width of the graph line; resetItemPos
     * overwrites both from the display width.
     */
    static float multiplier = 0.92f;
    static int lineStroke = 5;

    /**
     * This and the following x, y tables are indexed by orientation; the LCD, alarm, breathe and
     * result ones are scaled by changeX/changeY rather than the raw scale factors.
     */
    private final int[][] gridScreen_default = {
            {480, 541},//Portrait
            {620, 408},//Landscape
    };
    boolean isPOSInit = false;
    private final int[][][]lcdPos={
            {{160,220},{350,88}},//Portrait, Landscape
            {{160,200},{190,120}},//Portrait, Landscape
    };
    private final int[][] alarmtem = {
            {500, 250},//Portrait
            {400, 150},//Landscape
    };
    private final int[][] alarmmove = {
            {500, 550},//Portrait
            {710, 150},//Landscape
    };
    /**
     * doDraw uses these as the width and height of the status bitmap, not as a position.
     */
    private final int[][] breatheimg = {
            {313, 226},//Portrait
            {313, 256},//Landscape
    };
    /**
     * x, y, width, height of the start/stop button; the size is scaled by the smaller scale factor
     * so the 122 × 122 button stays square.
     */
    private final int[][] stopBtnPos = {
            {320, 653, 122, 122},//Portrait
            {644, 340, 122, 122},//Landscape
    };
    private final int[] hgWidth = {12, 10}; //Portrait, Landscape
    private final int[][] resultPos = {
            {380, 532},//Portrait
            {555, 395},//Landscape
    };
    int mat_black;
    /**
     * Grid cell size in design units; POSInit scales it by scaleY in portrait and by scaleX in
     * landscape.
     */
    private final int GRID_W_H = 30;
    private static int gridWidth;

    private float changeX;
    private float changeY;

    private static int digitalTextSize;

    /**
     * The color runnable steps tempColor between 255 and 155; changeColor holds the direction.
     */
    int tempColor = 255;
    Handler colorHandler = new Handler();
    boolean changeColor = true;


    /**
     * Any model string other than "KS-4320" falls back to KS4310; since displayType is static,
     * building a page switches the model for existing instances too.
     */
    public MatMeasure(EvvaVikActivity context , String model) {
        super(context);
        switch (model){
            case "KS-4320":
                displayType = DISPLAY_TYPE.KS4320;
                break;
            case "KS-4310":
            default:
                displayType = DISPLAY_TYPE.KS4310;
                break;
        }
        initData(context);
    }

    /**
     * When the previous screen was already the measure screen the shared data is left as is.
     * Otherwise point positions are recomputed if geometry exists (lgOriginX stays 0 until the
     * first POSInit), and each empty list gets 48 entries: Y 0 and temperature -100.
     */
    private void initData(EvvaVikActivity context) {
        this.context = context;
        mat_black = context.getResources().getColor(R.color.mat_black);
        isPOSInit = false;

        if(ProductRef.pre_screen_type != SCREEN_TYPE.MEASURE.ordinal()){
            if(lgOriginX != 0.f){
                resetItemPos(true);
            }
            if(itemPosY.size()==0) {
                for (int i = 0; i < ALL_DATA_NUM; i++) {
                    itemPosY.add(0.f);
                }
            }
            if(itemTemperature.size()==0) {
                for(int i = 0; i < ALL_DATA_NUM; i++)
                    itemTemperature.add(-100);
            }
        }
    }

    /**
     * Must run before paintInit and doDraw. orientation selects the table row and must be 0
     * (portrait) or 1 (landscape); positions are design coordinates times scaleX/scaleY, e.g.
     * scaleX 1.5 starts the portrait KS4310 first line at x = 28 × 1.5 = 42.
     */
    @Override
    public void POSInit(int orientation, float scaleX, float scaleY, int phoneW, int phoneH) {
        lastO = orientation;
        lastSX = scaleX;
        lastSY = scaleY;
        lastLL = phoneW;
        lastLH = phoneH;
        // The smaller factor is used for sizes that must keep their aspect ratio.
        float scale = scaleX < scaleY ? scaleX: scaleY;
        for(int i = 0; i<2; i++) {
            gaugeHgPOS[i * 2] = (int) (gaugeHgPos[displayType.ordinal()][lastO][i * 2] * scaleX);
            gaugeHgPOS[i * 2 + 1] = (int) (gaugeHgPos[displayType.ordinal()][lastO][i * 2 + 1] * scaleY);
        }
        hgwh[1] = phoneH;
        hgwh[0] = hgWidth[lastO] * scaleX;

        lineStartFirst[0] = (int)(lineStart_firstDefault[displayType.ordinal()][lastO][0] * scaleX);
        lineStartFirst[1] = (int)(lineStart_firstDefault[displayType.ordinal()][lastO][1] * scaleY);
        gridScreen[0] = (int)(gridScreen_default[lastO][0] * scaleX);
        gridScreen[1] = (int)(gridScreen_default[lastO][1] * scaleY);
        lineEndFirst[0] = (int)(lineEnd_firstDefault[displayType.ordinal()][lastO][0] * scaleX);
        lineEndFirst[1] = (int)(lineEnd_firstDefault[displayType.ordinal()][lastO][1] * scaleY);

        lineStartSecond[0] = (int)(lineStart_secondDefault[lastO][0] * scaleX);
        lineStartSecond[1] = (int)(lineStart_secondDefault[lastO][1] * scaleY);

        lineEndSecond[0] = (int)(lineEnd_secondDefault[lastO][0] * scaleX);
        lineEndSecond[1] = (int)(lineEnd_secondDefault[lastO][1] * scaleY);

        stopBtnPOS[0] = (int)(stopBtnPos[lastO][0] * scaleX);
        stopBtnPOS[1] = (int)(stopBtnPos[lastO][1] * scaleY);
        stopBtnPOS[2] = (int)(stopBtnPos[lastO][2] * scale);
        stopBtnPOS[3] = (int)(stopBtnPos[lastO][3] * scale);

        //不同模式下view 的顶点位置对应乘以除以不用
        viewPOS[0] = (int)(FrameRef.BackGroundWH[lastO][2][0] * scaleX );
        viewPOS[1] = (int)(FrameRef.BackGroundWH[lastO][2][1] * scaleY );


        // In landscape perHgPOS[0] is evaluated in integer arithmetic before being stored, so a
        // width of 1080 gives 3240 / 26 = 124.
        if(lastO == 0) {
            changeX = scaleX * 0.8f;
            changeY = scaleY * 0.85f;
            gridWidth = (int)(GRID_W_H*scaleY);
            perHgPOS[0] = (lastLL * 1.375f / 26.0f);
            perHgPOS[1] = (float) (lastLH / 300.0);
            digitalTextSize = (int)(0.3 * lastLL);
        } else {
            changeX = scaleX * 0.9f;
            changeY = scaleY * 0.7f;
            gridWidth = (int)(GRID_W_H*scaleX);
            perHgPOS[0] = (lastLL * 3 / 26);
            perHgPOS[1] = (float) (lastLH / 300.0);
            digitalTextSize = (int)(0.2* lastLL);
        }
        // These use the reduced factors, e.g. portrait scaleX 1.5 gives changeX 1.2 and a result x
        // of 380 × 1.2 = 456.
        resultPOS[0] = (int)(resultPos[lastO][0] * changeX);
        resultPOS[1] = (int)(resultPos[lastO][1] * changeY);

        lcdPOS[0] = (int)(lcdPos[displayType.ordinal()][lastO][0] * changeX);
        lcdPOS[1] = (int)(lcdPos[displayType.ordinal()][lastO][1] * changeY);
        alarmMove[0] = (int) (alarmmove[lastO][0] * changeX);
        alarmMove[1] = (int) (alarmmove[lastO][1] * changeY);
        alarmTem[0] = (int) (alarmtem[lastO][0] * changeX);
        alarmTem[1] = (int) (alarmtem[lastO][1] * changeY);
        breatheImg[0] = (int) (breatheimg[lastO][0] * changeX);
        breatheImg[1] = (int) (breatheimg[lastO][1] * changeY);

        PhoneH = SharedPrefsUtil.PHONE_HIGH ;
        PhoneW = SharedPrefsUtil.PHONE_WIDTH;
        //横着时用到的画线参数
        if (!ProductRef.isPortrait) {
            // Example: PhoneW 1920 and PhoneH 1080 give wide_padding 240 - 30 = 210 and
            // high_padding 43.
            wide_padding = (PhoneW / 8) - 30;
            high_padding = PhoneH / 25;
        } else{
            wide_padding = 0;
        }

        paint = new Paint();
        pen(paint, 5, 0xffFF0000);

        paint2 = new Paint();
        pen(paint2, 5, 0xff0000FF);

        paint3 = new Paint();
        pen(paint3, 8, Color.argb(255, 224, 248, 204));

        paint4 = new Paint();
        pen(paint4, 5, 0xffFFFF00);

        // 设定横向虚线初值
        tempLine = (( (PhoneH / 2) + 40) - (PhoneH / 4)) / 8;
        // tempLine uses integer math: PhoneH 1920 gives (960 + 40 - 480) / 8 = 65, so startYT[0] =
        // 480 + 260 - high_padding.
        startYT[0] = (PhoneH / 4) + (tempLine * 4) - high_padding;
        startYT2[0] = startYT[0];


        startY2[0] = (PhoneH / 4) -50  + (PhoneH / 3) + (PhoneH / 6) + 30 + high_padding;
        startY3[0] = startY2[0];
        // 设定起始点坐标
        for (int i = 0; i < 99; i++) {


            startYT[i + 1] = startYT[0];

            // With sina starting at 1 it stays in step with i % 10, so offsets repeat every 10
            // points: +121, +109, +89, +61, +25, then -121, -109, -89, -61, -25 around startY2[0].
            if ((i % 10) < 5) {
                startY2[i + 1] = startY2[0] + 125 - ( (sina * sina) * 4 );
            }
            if ((i % 10) >= 5) {
                startY2[i + 1] = startY2[0] - 125 + ( (sina * sina) * 4 );
            }
            sina++;
            if( sina >= 6 ) {
                sina = 1;
            }

        }
        // Fill 中间的参数
        Arrays.fill(dotted_line, 30);

        // Raw display metrics, not the phone size passed in, drive the graph geometry.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        heightPixels = dm.heightPixels;
        widthPixels = dm.widthPixels;

        // Geometry is static and only recomputed on the first layout, an orientation change or
        // another model. Item positions are rebuilt afterwards in every case.
        if(preOrientation == -100 || preOrientation != lastO || preDisplayType != displayType) {
            preOrientation = lastO;
            preDisplayType = displayType;
            boolean isPortrait = lastO==0;

            switch (displayType){
                // For KS4320 the portrait side length comes from the height (21 %), and the
                // humidity icon's square size and top-left corner are set here; KS4310 leaves them
                // unchanged.
                case KS4320:
                    lgOriginX = displayType == DISPLAY_TYPE.KS4310?(isPortrait ? widthPixels * 0.2f : widthPixels * 0.27f) : (isPortrait? widthPixels * 0.2f : widthPixels*0.21f);
                    lgOriginY = isPortrait? heightPixels*0.67f : heightPixels * 0.98f;
                    lgSideLength = (isPortrait? heightPixels : widthPixels) * 0.21f;
                    lgOriginStandardY = lgOriginY - lgSideLength / 2.f;

                    humiditySideLength = isPortrait? widthPixels * 0.37f : heightPixels * 0.35f;
                    humidityOriginX = isPortrait? widthPixels * 0.53f - humiditySideLength / 2.f : widthPixels * 0.675f ;
                    humidityOriginY = isPortrait? heightPixels * 0.664f : heightPixels * 0.36f;
                    break;
                default:
                    // Example, KS4310 portrait at 1080 × 1920: origin (248.4, 1593.6), side 378,
                    // midline at 1404.6.
                    lgOriginX = lastO == 0? widthPixels * 0.23f : widthPixels * 0.27f;
                    lgOriginY = lastO == 0? heightPixels * 0.83f : heightPixels * 0.98f;
                    lgSideLength = lastO == 0? widthPixels * 0.35f : widthPixels * 0.21f;
                    lgOriginStandardY = lgOriginY - lgSideLength / 2.f;
                    break;
            }

            lgX = new float[]{
                    (lgOriginX), (lgOriginY),
                    (lgOriginX) + lgSideLength, (lgOriginY)
            };
            lgY = new float[]{
                    (lgOriginX), (lgOriginY),
                    (lgOriginX), (lgOriginY - lgSideLength)
            };

            lgStandard = new float[]{
                    (lgOriginX), (lgOriginStandardY),
                    (lgOriginX + 2 * lgSideLength), (lgOriginStandardY)
            };

            // Battery icon top-left corner as a fraction of the display size.
            batteryX = lastO == 0? widthPixels * 0.16f : widthPixels * 0.24f;
            batteryY = lastO == 0? heightPixels * 0.22f : heightPixels * 0.16f;
        }

        // Runs even when geometry was kept, so X positions and stroke settings are rebuilt and Y
        // values follow the current band.
        resetItemPos(true);

    }

    /**
     * Relies on digitalTextSize from POSInit. The paints are static and shared; paintWave is
     * replaced by a new object on each call.
     */
    @Override
    public void paintInit(Typeface digfont) {
        paintGrid.setStrokeWidth(3.0f);
        paintGrid.setColor(Color.argb(60, 238, 243, 250));

        paintLCD.setTypeface(digfont);
        paintLCD.setTextSize(digitalTextSize);
        paintLCD.setAntiAlias(true);
        paintLCD.setTextAlign(Paint.Align.RIGHT);
        paintLCD.setColor(Color.argb(0xff, 0x68, 0x4d, 0x00));

        paintWave = new Paint();
        paintWave.setColor(Color.BLUE);
        paintWave.setStrokeWidth(3);
        paintWave.setAntiAlias(true);
    }

    @Override
    public void doDraw(Activity activity, Canvas canvas) {

        paintBMP.setAlpha(0xFF);

        // Removing before posting leaves at most one pending copy of the runnable however often
        // frames are drawn.
        colorHandler.removeCallbacks(color);
        colorHandler.postDelayed(color,100);

        canvas.drawLine( lineStartFirst[0] ,lineStartFirst[1],
                lineEndFirst[0],lineEndFirst[1] ,
                paint3);

        if(displayType == DISPLAY_TYPE.KS4320)
        canvas.drawLine( lineStartSecond[0] ,lineStartSecond[1],
                lineEndSecond[0],lineEndSecond[1],
                paint3);


        Bitmap bitmap = AsyncBitmapLoader.loadZoomDrawable(activity,
                R.drawable.view_measure_gauge, gaugeHgPOS[2], gaugeHgPOS[3]);
        canvas.drawBitmap(bitmap, gaugeHgPOS[0], gaugeHgPOS[1], paintBMP);

        // The gauge swings around the reading in 8-frame blocks: counts 1–8 show matT2, 9–16 matT2
        // - 10, 17–24 matT2, 25–32 matT2 + 10, repeating to 64; at 65 the counter returns to 1 and
        // mgTemp keeps its last value. The first frame or a missing reading (-100) gives 0, which
        // hides the column.
        if( ( mgTemp == -100 && mgCount == 0 )  || ProductRef.matT2 == -100 ){
            mgTemp = 0;
        } else if( mgCount <= 8 ) {
            mgTemp = ProductRef.matT2;
        } else if( mgCount <= 16 ) {
            mgTemp = ProductRef.matT2 - 10;
        } else if( mgCount <= 24 ) {
            mgTemp = ProductRef.matT2;
        } else if( mgCount <= 32 ) {
            mgTemp = ProductRef.matT2 + 10;
        } else if( mgCount <= 40 ) {
            mgTemp = ProductRef.matT2;
        } else if( mgCount <= 48 ) {
            mgTemp = ProductRef.matT2 - 10;
        } else if( mgCount <= 56 ) {
            mgTemp = ProductRef.matT2;
        } else if( mgCount <= 64 ) {
            mgTemp = ProductRef.matT2 + 10;
        } else
            mgCount = 0;
        mgCount++;

        // The column runs from camper4Canvas down to the gauge bottom, centred on the gauge.
        // Example: max 400, min 200, mgTemp 310, gauge 540 px: offset 540 × 90 / 200 = 243, height
        // 297. Equal limits, as while both are still -100, give half height.
        if(mgTemp != 0){
            int camper4Canvas;
            if(maxTemp != minTemp)
                camper4Canvas = (int)(gaugeHgPOS[3] * ((float)(maxTemp - mgTemp) / (maxTemp - minTemp)));
            else
                camper4Canvas = (int)(gaugeHgPOS[3] * 0.5f);
            canvas.drawBitmap(  AsyncBitmapLoader.loadZoomDrawable(activity,
                    R.drawable.view_measure_hg, (int)hgwh[0], gaugeHgPOS[3] - camper4Canvas),
                    gaugeHgPOS[0] + gaugeHgPOS[2] / 2 - hgwh[0] / 2.f,
                    gaugeHgPOS[1] + camper4Canvas, paintBMP);
        }

        // The temperature alarm wins over the movement alarm; both blink between two frames, while
        // the normal state cycles four, each held for 4 draws.
        if(SharedPrefsUtil.isTempAbnormal)
            Animation(R.drawable.status_abnormal_temp_1, R.drawable.status_abnormal_temp_2, 4);
        else if(SharedPrefsUtil.isMoveAbnormal)
            Animation(R.drawable.status_abnormal_move_1, R.drawable.status_abnormal_move_2, 4);
        else
            Animation(R.drawable.status_normal_1, R.drawable.status_normal_2, R.drawable.status_normal_3, R.drawable.status_normal_4, 4);

        // babyStatus was just set by Animation; breatheImg supplies the bitmap size and lcdPOS its
        // position.
        Bitmap statusBMP = AsyncBitmapLoader.loadZoomDrawableByCatch(activity, babyStatus, breatheImg[0], breatheImg[1]);
        canvas.drawBitmap(statusBMP, lcdPOS[0], lcdPOS[1], paintBMP);

        if(displayType == DISPLAY_TYPE.KS4320) {
            Animation(SharedPrefsUtil.humidityLevel , 4);
            Bitmap btmHumidity = AsyncBitmapLoader.loadZoomDrawable(activity, humidityStatus,
                    (int) humiditySideLength, (int) humiditySideLength);
            canvas.drawBitmap(btmHumidity, humidityOriginX, humidityOriginY, paintBMP);
        }

        // This local paint shadows the field of the same name for the rest of doDraw.
        Paint paint = new Paint();
        paint.setTextSize(48);
        Bitmap btmLgY = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.mat_line_graph_y,
                (int)(lgSideLength * 0.06f), (int) lgSideLength);
        // The axis bitmap is 6 % of the side wide and the side tall, its x pulled left by
        // multiplier (248.4 × 0.92 ≈ 228) and its top at the graph top.
        canvas.drawBitmap(btmLgY, (int) (lgY[0] * multiplier), (int) lgY[3], paint);

        if (SharedPrefsUtil.LOWBAT){
            Bitmap btmBattery = AsyncBitmapLoader.loadZoomDrawable(activity, R.drawable.view_battery, 133 , 80);
            canvas.drawBitmap(btmBattery, (int) batteryX, (int) batteryY, paint);
        }

        //Update yaxis value
        if( SharedPrefsUtil.AFT_TIME >= 21 ) {
            // From AFT_TIME 21 on, the band is pinned to standardTemp ± sensitivity on every
            // frame, undoing any widening.
            sprTemp = standardTemp + SharedPrefsUtil.sensitivity;
            smrTemp = standardTemp - SharedPrefsUtil.sensitivity;
        } else {
            if( standardTemp == -100 ){
                // The first reading sets the baseline: matT2 300 with sensitivity 5 gives max 400,
                // spr 305, smr 295, min 200.
                standardTemp = ProductRef.matT2;
                maxTemp = standardTemp + 100;
                sprTemp = standardTemp + SharedPrefsUtil.sensitivity;
                smrTemp = standardTemp - SharedPrefsUtil.sensitivity;
                minTemp = standardTemp - 100;
            } else {
                // Before that, a reading outside the band stretches the matching limit to it and
                // remaps all Y values, e.g. 308 against spr 305 makes spr 308; the band never
                // shrinks here.
                boolean isTempUP = ProductRef.matT2 > sprTemp;
                boolean isTempDown = ProductRef.matT2 < smrTemp;
                if(isTempUP||isTempDown) {
                    if(isTempUP)
                        sprTemp = ProductRef.matT2;
                    else if(isTempDown)
                        smrTemp = ProductRef.matT2;
                    resetItemPos(false);
                }
            }
        }

        paint.setStrokeWidth(1);
        paint.setColor(isTwentyMinutes? Color.WHITE:Color.YELLOW);
        canvas.drawLines(lgStandard, paint);

        // While recycling, the graph is refreshed once the newest slot (recordCount +
        // recyclerCount - 1) holds a reading, and clearing recyclerIn makes that happen once.
        // Otherwise a reading in slot recordCount with no Y yet triggers a refresh. Both indexes
        // must stay below 48.
        if( (recyclerIn)  && (recordCount + recyclerCount  != 0)){
            if(itemTemperature.get(recordCount + recyclerCount -1) != -100){/*-100 is the default temperature*/
                recyclerIn = false;
                resetItemPos(false);
            }
        }else {
            if (itemPosY.get(recordCount) == 0.f && (itemTemperature.get(recordCount) != -100)) {
                resetItemPos(false);
            }
        }
        paint.setStrokeWidth(1);
        paint.setColor(isTwentyMinutes? Color.WHITE:Color.YELLOW);
        canvas.drawLines(lgStandard, paint);

        paint.setStrokeWidth(lineStroke);
        // Vertical gradient over the graph height: solid red in the top quarter, red to white down
        // to the midline, white to blue below it and solid blue in the bottom quarter, so the line
        // colour follows the plotted height.
        paint.setShader(new LinearGradient(lgOriginX, lgOriginY - lgSideLength, lgOriginX, lgOriginY, colorArray, colorZone, Shader.TileMode.CLAMP));//line shader gradient config

        // With only the first recycle point present, positions are refreshed and a horizontal stub
        // of side / 70 pixels is drawn so the single point shows.
        if(recordCount == 0 && recyclerCount == 1)
            resetItemPos(false);

        // 47 segments join the 48 points. A segment is skipped when the next point has no reading
        // (Y 0) or shares its X, as at recordCount after resetItemPos shifts later points;
        // segments left of recordCount get half the stroke.
        for (int i = 0; i < 47; i++) {/*measurement graph drawing*/
            if(recordCount == 0 && recyclerCount == 1){
                canvas.drawLine(itemPosX.get(0), itemPosY.get(0), itemPosX.get(0) + (lgSideLength / 7.f) * 0.1f , itemPosY.get(0), paint); // draw the first beginning
            }

            if(itemPosY.get(i+1)!=0.f && itemPosX.get(i).floatValue()!=itemPosX.get(i+1).floatValue()) {
                if (i < recordCount)
                    paint.setStrokeWidth(lineStroke / 2);
                else
                    paint.setStrokeWidth(lineStroke);

                // Starting 3 px left of the point overlaps the end of the previous segment.
                canvas.drawLine(itemPosX.get(i) - 3, itemPosY.get(i), itemPosX.get(i + 1), itemPosY.get(i + 1), paint);
            }
        }
    }

    int lastLH;
    int lastLL;

    /**
     * Two-frame blink on time4Baby: with period 4 the counter runs 0–7, status1 on 0–3 and status2
     * on 4–7. The counter is shared with the four-frame overload, so a value past 7 left by it
     * resets to 0 here.
     */
    private void Animation(int status1, int status2, int period) {
        if(time4Baby >= period * 2){
            time4Baby = 0;
        }
        if(time4Baby < period){
            babyStatus = status1;
        }else{
            babyStatus = status2;
        }
        time4Baby++;
    }

    /**
     * With period 4 this cycles over 16 draws: 0–3 status1, 4–7 status2, 8–11 status3, 12–15
     * status4.
     */
    private void Animation(int status1, int status2, int status3, int status4, int period) {
        if(time4Baby >= period * 4){
            time4Baby = 0;
        }
        if(time4Baby < period){
            babyStatus = status1;
        }else if(time4Baby >= period && time4Baby < period * 2){
            babyStatus = status2;
        }else if(time4Baby >= period * 2 && time4Baby < period * 3){
            babyStatus = status3;
        }else{
            babyStatus = status4;
        }
        time4Baby++;
    }

    /**
     * Picks the icon pair for the humidity level, then blinks it on its own counter,
     * time4Humidity.
     */
    private void Animation(int humidityLevel, int period) {
        int status1,status2;
        switch (humidityLevel){
            case 1:
                status1 = R.drawable.status_humidity_1_1;
                status2 = R.drawable.status_humidity_1_2;
                break;
            case 2:
                status1 = R.drawable.status_humidity_2_1;
                status2 = R.drawable.status_humidity_2_2;
                break;
            case 3:
                status1 = R.drawable.status_humidity_3_1;
                status2 = R.drawable.status_humidity_3_2;
                break;
            case 4:
                status1 = R.drawable.status_humidity_4_1;
                status2 = R.drawable.status_humidity_4_2;
                break;
            case 5:
                status1 = R.drawable.status_humidity_5_1;
                status2 = R.drawable.status_humidity_5_2;
                break;
            // Outside levels 1–5 the pair depends on the counter as well; with period 4, counts
            // 0–7 show 6_5, 6_5, 6_1, 6_1, 6_6, 6_6, 6_2, 6_2.
            default:
                if(time4Humidity%4 < 2){
                    status1 = R.drawable.status_humidity_6_5;
                    status2 = R.drawable.status_humidity_6_6;
                }else {
                    status1 = R.drawable.status_humidity_6_1;
                    status2 = R.drawable.status_humidity_6_2;
                }
                break;
        }
        if(time4Humidity >= period * 2){
            time4Humidity = 0;
        }
        if(time4Humidity < period){
            humidityStatus = status1;
        }else{
            humidityStatus = status2;
        }
        time4Humidity++;
    }

    /**
     * Colours and stops for the graph gradient built in doDraw; each colorZone value places the
     * matching colorArray entry from top (0) to bottom (1).
     */
    final int redHT = Color.rgb(0xed, 0x03, 0x2f), blueLT = Color.rgb(0x03, 0x74, 0xb6), grayDL = Color.rgb(0x4d, 0x4a, 0x4a);
    final int[] colorArray = new int[]{redHT, redHT, Color.WHITE, blueLT, blueLT,};
    final float[] colorZone = new float[]{0.f, 0.25f, 0.5f, 0.75f, 1.0f};

    /**
     * Rect takes left, top, right, bottom, so the button's width and height are added to the
     * corner set by POSInit.
     */
    @Override
    public Rect startStopBtnRect() {
        return new Rect(stopBtnPOS[0], stopBtnPOS[1], stopBtnPOS[0] + stopBtnPOS[2], stopBtnPOS[1] + stopBtnPOS[3]);
    }

    /**
     * The message object must be a Boolean; unboxing throws if it is null. On unplug the product
     * id is cleared and the unplug dialog shown; plugging in does nothing here.
     */
    @Override
    public void handsetDetectFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException {
        boolean isHandsetOn = (Boolean) _message.obj;
        if (!isHandsetOn) {
            ProductRef.curPID = PID.NULL;
            DialogSwitch.info(m_activity, POP.UNPLUG.ordinal());
        }
    }

    @Override
    public void busIdleFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException {

    }

    @Override
    public void dataEncoderFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException {

    }

    private void pen(Paint paint, int stroke, int color) {
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
    }

    /**
     * Maps a temperature to screen Y, larger Y being lower. In twenty-minute mode maxTemp to
     * sprTemp fills the top 39 %, sprTemp to smrTemp the centre 22 %, smrTemp to minTemp the
     * bottom 39 %. Example: origin 1593.6, side 378, band 295–305: 300 gives 1593.6 - 230.58 +
     * 41.58 = 1404.6, the midline.
     */
    private float temperatureToPosY(int temper){
        boolean isOutOfRange =false;
        float posY = lgOriginY,zoneRatio = 1;
        float tempInterval = sprTemp - smrTemp;
        float screenInterval = lgSideLength * centerRatio;

        if(isTwentyMinutes){
            isOutOfRange = (temper > sprTemp || temper < smrTemp);
            if(isOutOfRange){ //out of range
                    if(temper > sprTemp){
                        posY -= lgSideLength;
                        zoneRatio = (float) (maxTemp - temper) / (maxTemp - sprTemp);
                     }else {
                        posY -= lgSideLength * outerRatio;
                        zoneRatio = (float) (smrTemp - temper) / (smrTemp - minTemp);
                    }
                    posY += lgSideLength * outerRatio * zoneRatio;
            } else {//in range
                posY -= lgSideLength * 0.61f;
                posY += (sprTemp  -  temper) / tempInterval * screenInterval;
            }
        }else {
            // Otherwise standardTemp is pinned to the midline and each half of the band is scaled
            // on its own into 11 % of the height: sprTemp at 61 % above the bottom, standardTemp
            // at 50 %, smrTemp at 39 %. Readings outside the band are not clamped.
            float top,bot;
            if (!((sprTemp - standardTemp) == (smrTemp - standardTemp))) {
                if(temper >= standardTemp){
                    posY -= lgSideLength * 0.61f;
                    top = sprTemp;
                    bot = standardTemp;
                }else {
                    posY -= lgSideLength * 0.5f;
                    top = standardTemp;
                    bot = smrTemp;
                }
                zoneRatio = (top - temper)/(top - bot);
                posY += zoneRatio * screenInterval/2f;
            } else {
                posY -= lgSideLength * 0.61f;
                posY += (sprTemp - temper) / tempInterval * screenInterval;
            }
        }
        return posY;
    }

    /**
     * With resetPos true, X positions are rebuilt and the axis offset and stroke width are taken
     * from width breakpoints; widths of 2570 or more keep the previous multiplier. Y positions are
     * always recomputed from itemTemperature with the current band.
     */
    private void resetItemPos(boolean resetPos) {
        if(resetPos) {
            itemPosX = new ArrayList<>();

            switch (displayType){
                case KS4320:
                    if(widthPixels < 725) {
                        multiplier = 0.9f;
                        lineStroke = 6;
                    }else if (widthPixels < 1084){
                        multiplier = 0.92f;
                        lineStroke = 8;
                    }else if (widthPixels < 1190){
                        multiplier = 0.94f;
                        lineStroke = 6;
                    }else if(widthPixels<1445){
                        multiplier = 0.95f;
                        lineStroke = 11;
                    }else if(widthPixels<2570){
                        multiplier = 0.972f;
                        lineStroke = 11;
                    }else {
                        lineStroke = 10;
                    }
                    break;

                case KS4310:
                default:
                    if(widthPixels < 725) {
                        multiplier = 0.886f;
                        lineStroke = 6;
                    }else if (widthPixels < 1084){
                        multiplier = 0.92f;
                        lineStroke = 8;
                    }else if (widthPixels < 1190){
                        multiplier = 0.94f;
                        lineStroke = 6;
                    }else if(widthPixels<1445){
                        multiplier = 0.95f;
                        lineStroke = 11;
                    }else if(widthPixels<2570){
                        multiplier = 0.972f;
                        lineStroke = 11;
                    }else {
                        lineStroke = 10;
                    }
                    break;
            }
        }

        Log.d("DEVTAG", String.format("lgOX: %s, wP: %s", lgOriginX, widthPixels));

        // Points are 2 × side / 46 apart, about 16.43 px for side 378. Once recordCount > 0,
        // points from recordCount on (except index 0) move one step left, so recordCount 24 puts
        // 23 and 24 both at origin + 23 steps and point 47 at origin + 46 steps, the right edge.
        for (int i = 0; i < ALL_DATA_NUM; i++) {
            if(resetPos) {
                if (i >= recordCount && i != 0 && recordCount > 0){
                    itemPosX.add(lgOriginX + (i-1) * ( lgSideLength * 2 ) / 46);
                } else {
                    itemPosX.add(lgOriginX + i * ( lgSideLength * 2 ) / 46);
                }
            }

            int temperature = itemTemperature.get(i);
            itemPosY.set(i, (temperature == -100)? 0.f : temperatureToPosY(temperature));
        }
    }

    /**
     * Splits RECORD_IN_TIME over the slots still free, e.g. recordCount 24 gives 900000 / 24 =
     * 37500; at recordCount 48 the long division throws ArithmeticException.
     */
    static public long getRecyclerInTime(){
        return RECORD_IN_TIME/(ALL_DATA_NUM - recordCount);
    }

    /**
     * Ordinal order indexes the per-model tables: KS4310 is row 0, KS4320 row 1.
     */
    public enum DISPLAY_TYPE{
        KS4310, KS4320
    }

    /**
     * Bounces tempColor between 255 and 155 in steps of 10, one step per 100 ms, turning round at
     * each end.
     */
    private Runnable color = new Runnable() {

        @Override
        public void run() {
                if(tempColor == 255)
                    changeColor = true;

                if(tempColor == 155)
                    changeColor = false;

                if (changeColor)
                    tempColor = tempColor - 10;
                else
                    tempColor = tempColor + 10;


            // The runnable reschedules itself, so the pulse continues after doDraw stops calling,
            // until the activity is destroyed.
            colorHandler.removeCallbacks(color);
            if (!context.isDestroyed())
                colorHandler.postDelayed(color, 100);
        }
    };

    /**
     * Frame counters for the status and humidity animations, advanced once per Animation call.
     */
    int time4Baby = 0;
    int time4Humidity = 0;
}
