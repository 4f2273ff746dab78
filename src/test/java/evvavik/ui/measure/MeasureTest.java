/*
 * Drives EvvaVikActivity under Robolectric with native graphics on a 480 x 800 portrait screen,
 * feeding samples through MatDevice. It then reads back MatMeasure's static graph state and the
 * drawn frames. Frames are rendered into bitmaps: a drawable counts as shown when its centre
 * pixel's colour occurs in a frame, and drawn text is captured through a Canvas subclass. Time
 * advances only by idling the main looper, which runs the queued messages, the recorder and the
 * frame loop.
 */
package evvavik.ui.measure;

import static evvavik.ui.measure.MatMeasure.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evvavik.PID;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.stubs.MatDevice;

/** The measure page as EvvaVikActivity joins it, fed by the MatDevice stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port")
public class MeasureTest {
    private ActivityController<EvvaVikActivity> controller;
    private EvvaVikActivity activity;
    private MatDevice mat;
    private final List<String> texts = new ArrayList<>();

    @Before
    public void reset() {
        ProductRef.matT2 = -100;
        ProductRef.curPID = null;
        SharedPrefsUtil.LOWBAT = SharedPrefsUtil.isTempAbnormal = SharedPrefsUtil.isMoveAbnormal = false;
        SharedPrefsUtil.humidityLevel = 0;
    }

    private void start(String model, boolean lite) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvvaVikActivity.class)
                .putExtra(EvvaVikActivity.EXTRA_LITE, lite);
        // A null model leaves the extra out, so the default name is exercised.
        if (model != null)
            intent.putExtra(EvvaVikActivity.EXTRA_MODEL, model);
        // setup() runs create, start, resume and the first layout, so the view has a size before
        // frame().
        controller = Robolectric.buildActivity(EvvaVikActivity.class, intent).setup();
        activity = controller.get();
        mat = new MatDevice(activity, activity.mHandler);
    }

    private View screen() {
        // The view given to setContentView is the content frame's only child.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws a frame, noting the texts drawn. */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(screen().getWidth(), screen().getHeight(), Bitmap.Config.ARGB_8888);
        texts.clear();
        // drawText is overridden to record each string before drawing it as usual.
        screen().draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return bitmap;
    }

    private int colour(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
        // The centre pixel is taken as the drawable's colour, and finding it in a frame counts as
        // that drawable being on screen.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Those of the drawables whose colour shows in any of the next frames. */
    private List<Integer> shown(int frames, Integer... drawables) {
        Set<Integer> colours = new HashSet<>();
        for (int f = 0; f < frames; f++) {
            Bitmap bitmap = frame();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Colours from every frame are pooled, so an image that alternates counts if any frame
            // shows it.
            for (int pixel : pixels)
                colours.add(pixel);
        }
        List<Integer> found = new ArrayList<>();
        for (Integer drawable : drawables)
            if (colours.contains(colour(drawable)))
                found.add(drawable);
        return found;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(int temperature, int humidityLevel, boolean tempAlarm, boolean moveAlarm, boolean lowBat) throws Exception {
        mat.send(temperature, humidityLevel, tempAlarm, moveAlarm, lowBat);
        // Runs the queued message, so the sample has reached the page before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int temperature) throws Exception {
        send(temperature, 0, false, false, false);
    }

    /** Sends a reading, draws a frame, records the reading and draws again: its slot's Y. */
    private float y(int temperature) throws Exception {
        send(temperature);
        frame();
        // One recycle interval lets the recorder store the reading, and the second frame lays the
        // slot out.
        idle(getRecyclerInTime());
        frame();
        // The slot just filled is the last one before recordCount + recyclerCount.
        return itemPosY.get(recordCount + recyclerCount - 1);
    }

    private void tap(int x, int y) {
        // Both events are sent because the activity acts only on ACTION_UP.
        screen().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void titleShowsTheProductNameAndTheLiteLabelOnlyWhenLite() {
        start(null, false);
        frame();
        // Without extras, the default model shows and the lite label does not.
        assertTrue(texts.contains("KS-4310"));
        assertFalse(texts.contains("OU-2101AN"));
        start("KS-4320", true);
        frame();
        assertTrue(texts.contains("KS-4320"));
        assertTrue(texts.contains("OU-2101AN"));
    }

    @Test
    public void eachModelsPageIsLaidOutAndDrawn() {
        Integer[] parts = {R.drawable.view_measure_gauge, R.drawable.mat_line_graph_y,
                R.drawable.status_normal_1, R.drawable.status_humidity_6_5};
        start("KS-4310", false);
        // KS-4310 draws the first three parts but not status_humidity_6_5; KS-4320 draws all four.
        assertEquals(List.of(parts).subList(0, 3), shown(1, parts));
        // Pixel (15, 400) shows the gauge's colour only in the KS-4320 layout.
        assertNotEquals(colour(R.drawable.view_measure_gauge), frame().getPixel(15, 400));
        // The graph's origin sits at 83% of the height for KS-4310 and at 67% for KS-4320.
        assertEquals(heightPixels * 0.83f, lgOriginY, 0.01f);
        start("KS-4320", false);
        assertEquals(List.of(parts), shown(1, parts));
        assertEquals(heightPixels * 0.67f, lgOriginY, 0.01f);
        assertEquals(colour(R.drawable.view_measure_gauge), frame().getPixel(15, 400));
    }

    @Test
    public void samplesReachTheGaugeAndTheGraphsSlots() throws Exception {
        start("KS-4310", false);
        // view_measure_hg shows only once a reading has arrived.
        assertEquals(List.of(), shown(1, R.drawable.view_measure_hg));
        send(365);
        assertEquals(List.of(R.drawable.view_measure_hg), shown(1, R.drawable.view_measure_hg));
        idle(getRecyclerInTime());
        assertEquals(365, (int) itemTemperature.get(0));
        assertEquals(1, recyclerCount);
        frame();
        // The first reading sits half the graph's side above its origin.
        assertEquals(lgOriginY - lgSideLength / 2, itemPosY.get(0), 0.01f);
        // under the gauge's bottom the column has no height, and the frame still draws
        send(100);
        frame();
    }

    @Test
    public void alarmAndHumidityStatesShowTheirImages() throws Exception {
        Integer[] status = {R.drawable.status_normal_1, R.drawable.status_normal_2, R.drawable.status_normal_3,
                R.drawable.status_normal_4, R.drawable.status_abnormal_temp_1, R.drawable.status_abnormal_temp_2,
                R.drawable.status_abnormal_move_1, R.drawable.status_abnormal_move_2, R.drawable.view_battery};
        start("KS-4320", false);
        send(365);
        // The normal state alternates among four images, so sixteen frames collect all of them.
        assertEquals(List.of(status).subList(0, 4), shown(16, status));
        send(365, 3, false, true, false);
        // A move alarm replaces them with its two images.
        assertEquals(List.of(status).subList(6, 8), shown(8, status));
        send(365, 3, true, true, true);
        // With both alarms, the temperature images win, and low battery adds the battery image.
        assertEquals(List.of(status[4], status[5], status[8]), shown(8, status));
        // Humidity level 3 shows the status_humidity_3 images and not status_humidity_6_5.
        assertEquals(List.of(R.drawable.status_humidity_3_1, R.drawable.status_humidity_3_2),
                shown(8, R.drawable.status_humidity_3_1, R.drawable.status_humidity_3_2, R.drawable.status_humidity_6_5));
    }

    @Test
    public void unplugShowsTheDialogAndDropsTheProduct() {
        start("KS-4310", false);
        mat.plug(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Plugging in shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        mat.plug(false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Unplugging shows the pop_info text and sets the current product to PID.NULL.
        assertEquals("The sensor mat was unplugged.", shadowOf(dialog).getMessage());
        assertEquals(PID.NULL, ProductRef.curPID);
    }

    @Test
    public void stopEndsTheMeasurement() throws Exception {
        start("KS-4310", false);
        send(365);
        frame();
        // (100, 100) misses the start/stop button, while (380, 710) hits it on this 480 x 800
        // screen.
        tap(100, 100);
        assertFalse(activity.isFinishing());
        tap(380, 710);
        assertTrue(activity.isFinishing());
        idle(getRecyclerInTime());
        // finish() came with removing the recorder, so the pending 365 never fills a slot.
        assertEquals(0, recyclerCount);
        // once the page is gone, nothing of it stays scheduled
        controller.pause().stop().destroy();
        idle(1000);
        // After destroy, neither the frame loop nor the recorder leaves a task on the looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void rotationKeepsTheGraphAndAFreshStartClearsIt() throws Exception {
        start("KS-4310", false);
        send(365);
        // Two intervals store 365 twice before the rotation.
        idle(2 * getRecyclerInTime());
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        // recreate() passes a saved bundle, so onCreate keeps the graph while laying out for
        // landscape.
        activity = controller.recreate().get();
        assertFalse(ProductRef.isPortrait);
        assertEquals(List.of(365, 365, -100), itemTemperature.subList(0, 3));
        assertEquals(2, recyclerCount);
        // In landscape, the first slot's X is 27% of the 800 px width.
        assertEquals(800 * 0.27f, itemPosX.get(0), 0.01f);
        assertEquals(colour(R.drawable.view_measure_gauge), frame().getPixel(140, 300));
        start("KS-4310", false);
        // A fresh start has no saved bundle, so it clears every slot, the counts and standardTemp.
        assertEquals(Collections.nCopies(ALL_DATA_NUM, -100), itemTemperature);
        assertEquals(0, recyclerCount);
        assertEquals(-100, standardTemp);
    }

    @Test
    public void aFullRecycleZoneBecomesARecordPoint() throws Exception {
        start("KS-4310", false);
        // One reading per interval fills every slot; the last, 300 + ALL_DATA_NUM - 1, becomes the
        // first record point.
        for (int i = 0; i < ALL_DATA_NUM; i++) {
            send(300 + i);
            idle(getRecyclerInTime());
        }
        assertEquals(1, recordCount);
        assertEquals(0, recyclerCount);
        assertTrue(recordIn);
        assertEquals(347, (int) itemTemperature.get(0));
        assertEquals(Collections.nCopies(ALL_DATA_NUM - 1, -100), itemTemperature.subList(1, ALL_DATA_NUM));
        frame();
        // The frame consumed recordIn and laid the slots out again.
        assertFalse(recordIn);
        assertEquals(itemPosX.get(0), itemPosX.get(1));

        // with the record zone full, the oldest record point drops
        recordCount = RECORD_ZONE_MAX_NUM;
        recyclerCount = ALL_DATA_NUM - RECORD_ZONE_MAX_NUM - 1;
        for (int i = 0; i < ALL_DATA_NUM - 1; i++)
            itemTemperature.set(i, 200 + i);
        send(399);
        // The next reading fills the last slot, so record() runs with the record zone full.
        idle(getRecyclerInTime());
        assertEquals(RECORD_ZONE_MAX_NUM, recordCount);
        // 200 dropped out and every point shifted down one, so 399 becomes the last record point,
        // right after 223.
        assertEquals(List.of(201, 202), itemTemperature.subList(0, 2));
        assertEquals(List.of(223, 399, -100), itemTemperature.subList(22, 25));
        assertEquals(Collections.nCopies(ALL_DATA_NUM - RECORD_ZONE_MAX_NUM, -100), itemTemperature.subList(RECORD_ZONE_MAX_NUM, ALL_DATA_NUM));
    }

    @Test
    public void twentyMinutesAfterTheStartTheGraphSwitches() throws Exception {
        start("KS-4310", false);
        send(365);
        // At 19 minutes the flag is still off; another 90 s makes 20.5 minutes, truncated to 20.
        idle(19 * 60000);
        assertFalse(isTwentyMinutes);
        idle(90000);
        assertTrue(isTwentyMinutes);
        assertEquals(20, SharedPrefsUtil.AFT_TIME);
    }

    @Test
    public void theYRangeLearnsUntilTwentyMinutesThenHoldsItsBand() throws Exception {
        start("KS-4310", false);
        // The first reading is placed at mid height.
        assertEquals(lgOriginY - lgSideLength * 0.5f, y(365), 0.01f);
        // a reading over the band widens it to the reading, which then tops the band
        assertEquals(lgOriginY - lgSideLength * 0.61f, y(400), 0.01f);
        // While the range is still learning, sprTemp follows the highest reading.
        assertEquals(400, sprTemp);
        idle(21 * 60000);
        frame();
        // After twenty minutes the band's top is fixed at the first reading plus the sensitivity,
        // here 365 + 20 = 385.
        assertEquals(365 + SharedPrefsUtil.sensitivity, sprTemp);
        // 465 draws at the graph's top, 345 at 39% of its side and 265 at the origin.
        assertEquals(lgOriginY - lgSideLength, y(465), 0.01f);
        assertEquals(lgOriginY - lgSideLength * 0.39f, y(345), 0.01f);
        assertEquals(lgOriginY, y(265), 0.01f);
    }
}
