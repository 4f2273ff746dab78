/*
 * Runs one measurement session on the main thread. The intent carries the model and the lite flag,
 * and onCreate resets the shared graph state only on a fresh start. It then scales the layout to
 * the screen and installs a view that repaints itself every FRAME_TIME ms. Sensor messages arrive
 * through mHandler and headset broadcasts through the receiver, and both end in the page's
 * handlers. Meanwhile the recorder runnable copies ProductRef.matT2 into
 * MatMeasure.itemTemperature once per recycle interval and calls record() when the list fills. A
 * release on the start/stop button, or onDestroy, cancels the recorder.
 */
package evvavik.com.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import evvavik.SCREEN_TYPE;
import evvavik.bar.InductTitle;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.measure.MatMeasure;
import evvavik.ui.measure.MeasurePage;

/**
 * The app's start: lays out and draws the title and the measure page, hands the sensor's messages
 * to the page and records the temperature graph.
 */
public class EvvaVikActivity extends Activity {
    /**
     * Intent extra keys; a missing model falls back to KS-4310 and a missing lite flag to false.
     */
    public static final String EXTRA_MODEL = "model";
    public static final String EXTRA_LITE = "lite";
    /* the what of the messages that mHandler takes */
    public static final int HANDSET_DETECT = 1;
    public static final int BUS_IDLE = 2;
    public static final int DATA_ENCODER = 3;
    /* the keys of a data message's Bundle, one decoded sample */
    public static final String TEMPERATURE = "temperature";
    public static final String HUMIDITY_LEVEL = "humidityLevel";
    public static final String LOWBAT = "lowBat";
    public static final String TEMP_ABNORMAL = "tempAbnormal";
    public static final String MOVE_ABNORMAL = "moveAbnormal";
    private static final String TAG = EvvaVikActivity.class.getSimpleName();
    /**
     * Delay between frames in ms; onDraw posts the next invalidate with it, so the view repaints
     * about ten times a second.
     */
    private static final int FRAME_TIME = 100;

    /** When the measurement began, in SystemClock.elapsedRealtime() ms. */
    private static long startTime;

    private MeasurePage page;
    /**
     * orientation is 0 for portrait and 1 for landscape, the first index of the layout tables.
     */
    private int orientation, widthPixels, heightPixels;
    private float scaleX, scaleY;

    /**
     * Bound to the main looper, so messages and the recorder run on the same thread as onDraw and
     * touch handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDSET_DETECT:
                        page.handsetDetectFunction(EvvaVikActivity.this, mHandler, msg);
                        break;
                    case BUS_IDLE:
                        page.busIdleFunction(EvvaVikActivity.this, mHandler, msg);
                        break;
                    case DATA_ENCODER:
                        // The sample is copied into the shared statics before the page handles it,
                        // so the page and the next frame see the new values.
                        Bundle data = msg.getData();
                        ProductRef.matT2 = data.getInt(TEMPERATURE);
                        SharedPrefsUtil.humidityLevel = data.getInt(HUMIDITY_LEVEL);
                        SharedPrefsUtil.LOWBAT = data.getBoolean(LOWBAT);
                        SharedPrefsUtil.isTempAbnormal = data.getBoolean(TEMP_ABNORMAL);
                        SharedPrefsUtil.isMoveAbnormal = data.getBoolean(MOVE_ABNORMAL);
                        page.dataEncoderFunction(EvvaVikActivity.this, mHandler, msg);
                        break;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "message " + msg.what, e);
            }
        }
    };
    /**
     * Senders post DATA_ENCODER messages here; the Messenger delivers them to handler on the main
     * looper.
     */
    public final Messenger mHandler = new Messenger(handler);

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset state 1 means plugged; the page receives the result as a Boolean in msg.obj.
            handler.obtainMessage(HANDSET_DETECT, intent.getIntExtra("state", 0) == 1).sendToTarget();
        }
    };

    private final Runnable recorder = new Runnable() {
        @Override
        public void run() {
            // Whole minutes since startTime, truncated: for example, 1,230,000 ms elapsed gives
            // 20.
            SharedPrefsUtil.AFT_TIME = (int) ((SystemClock.elapsedRealtime() - startTime) / 60000);
            MatMeasure.isTwentyMinutes = SharedPrefsUtil.AFT_TIME >= 20;
            // With no reading, no slot is filled, but the timer still reschedules below.
            if (ProductRef.matT2 != -100) {
                // Writes the next free slot after the record points; for example, 3 records and 2
                // recycled readings put this one at index 5, and recyclerCount becomes 3.
                MatMeasure.itemTemperature.set(MatMeasure.recordCount + MatMeasure.recyclerCount++, ProductRef.matT2);
                MatMeasure.recyclerIn = true;
                // The last slot of the list was just filled, so the recycle zone is folded into
                // one record point.
                if (MatMeasure.recordCount + MatMeasure.recyclerCount == MatMeasure.ALL_DATA_NUM) {
                    record();
                }
            }
            // Reposts itself every interval until removeCallbacks, re-reading the interval from
            // MatMeasure each time.
            handler.postDelayed(this, MatMeasure.getRecyclerInTime());
        }
    };

    /**
     * The full recycle zone has spanned RECORD_IN_TIME: its newest reading becomes the next record
     * point, dropping the oldest one when the record zone is full, and the recycle zone empties.
     */
    private static void record() {
        ArrayList<Integer> items = MatMeasure.itemTemperature;
        // The reading the recorder just wrote is at the last index.
        int newest = items.get(MatMeasure.ALL_DATA_NUM - 1);
        // With the record zone full, the oldest point leaves and a -100 is appended, so the list
        // keeps ALL_DATA_NUM entries and the index after recordCount stays valid.
        if (MatMeasure.recordCount == MatMeasure.RECORD_ZONE_MAX_NUM) {
            items.remove(0);
            items.add(-100);
            MatMeasure.recordCount--;
        }
        // For example, with recordCount 0 the newest reading lands at index 0 and recordCount
        // becomes 1.
        items.set(MatMeasure.recordCount++, newest);
        // Blanks every slot after the records, so the next recycle zone starts empty at index
        // recordCount.
        Collections.fill(items.subList(MatMeasure.recordCount, MatMeasure.ALL_DATA_NUM), -100);
        MatMeasure.recyclerCount = 0;
        // Tells onDraw to lay the slots out again for the new recordCount.
        MatMeasure.recordIn = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String model = getIntent().getStringExtra(EXTRA_MODEL);
        ProductRef.modelName = model == null ? "KS-4310" : model;
        ProductRef.isLiteVersion = getIntent().getBooleanExtra(EXTRA_LITE, false);
        // A recreation, such as a rotation, passes a non-null bundle and keeps the static graph,
        // counts and startTime.
        if (savedInstanceState == null) {
            // A new measurement; one made again after a rotation keeps its graph.
            Collections.fill(MatMeasure.itemTemperature, -100);
            MatMeasure.recordCount = 0;
            MatMeasure.recyclerCount = 0;
            MatMeasure.standardTemp = -100;
            MatMeasure.isTwentyMinutes = false;
            SharedPrefsUtil.AFT_TIME = 0;
            startTime = SystemClock.elapsedRealtime();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
        ProductRef.isPortrait = orientation == 0;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        // the reference screen is 480 x 800 in portrait, 800 x 480 in landscape
        scaleX = (float) widthPixels / (ProductRef.isPortrait ? SharedPrefsUtil.PHONE_WIDTH : SharedPrefsUtil.PHONE_HIGH);
        scaleY = (float) heightPixels / (ProductRef.isPortrait ? SharedPrefsUtil.PHONE_HIGH : SharedPrefsUtil.PHONE_WIDTH);
        InductTitle.POSInit(orientation, scaleX, scaleY);
        InductTitle.paintInit(Typeface.SERIF);
        // The page is laid out with the same scale factors as InductTitle, and its POSInit runs
        // before paintInit and before the first frame.
        page = new MatMeasure(this, ProductRef.modelName);
        page.POSInit(orientation, scaleX, scaleY, widthPixels, heightPixels);
        page.paintInit(Typeface.MONOSPACE);
        ProductRef.pre_screen_type = SCREEN_TYPE.MEASURE.ordinal();

        setContentView(new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0x8C, 0xA5, 0xB5));
                if (MatMeasure.recordIn) {
                    // a new record point: the page places the slots for the new recordCount
                    MatMeasure.recordIn = false;
                    page.POSInit(orientation, scaleX, scaleY, widthPixels, heightPixels);
                }
                InductTitle.doDraw(EvvaVikActivity.this, canvas);
                page.doDraw(EvvaVikActivity.this, canvas);
                // Schedules the next frame, so the screen keeps refreshing without any other
                // trigger.
                postInvalidateDelayed(FRAME_TIME);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only a release inside the button counts; a press alone, or a release elsewhere,
                // does nothing.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && page.startStopBtnRect().contains((int) event.getX(), (int) event.getY())) {
                    // Stops recording before finishing, so no further sample is stored.
                    handler.removeCallbacks(recorder);
                    finish();
                }
                // Every touch is consumed, so the view keeps receiving the later events of a
                // gesture.
                return true;
            }
        });
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // The first sample is taken one interval after the start.
        handler.postDelayed(recorder, MatMeasure.getRecyclerInTime());
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate; without the removeCallbacks, the recorder
        // would keep posting to the main looper.
        unregisterReceiver(headsetReceiver);
        handler.removeCallbacks(recorder);
        super.onDestroy();
    }
}
