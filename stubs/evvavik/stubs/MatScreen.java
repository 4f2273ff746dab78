package evvavik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.ui.measure.MatMeasure;

/**
 * A runner, not a test: does the phone's part under Robolectric. It starts EvvaVikActivity with
 * -Dmodel, -Dlite and -Dorientation (port or land), plugs the MatDevice stand-in, sends the
 * samples of -Dsamples in turn, one per recording interval for -Dminutes, draws a frame between
 * them and writes the screen to target/MODEL-ORIENTATION.png. A sample is "temperature
 * humidityLevel tempAlarm moveAlarm lowBattery", the flags 0 or 1; samples are comma separated.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatScreen {
    @Test
    public void run() throws Exception {
        String model = System.getProperty("model", "KS-4310");
        String orientation = System.getProperty("orientation", "port");
        RuntimeEnvironment.setQualifiers(orientation.equals("land") ? "w800dp-h480dp-land" : "w480dp-h800dp-port");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvvaVikActivity.class)
                .putExtra(EvvaVikActivity.EXTRA_MODEL, model)
                .putExtra(EvvaVikActivity.EXTRA_LITE, Boolean.getBoolean("lite"));
        EvvaVikActivity activity = Robolectric.buildActivity(EvvaVikActivity.class, intent).setup().get();
        MatDevice mat = new MatDevice(activity, activity.mHandler);
        mat.plug(true);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        String[] samples = System.getProperty("samples", "365 0 0 0 0").split(",");
        long end = SystemClock.elapsedRealtime() + Long.getLong("minutes", 20) * 60000;
        for (int i = 0; SystemClock.elapsedRealtime() < end; i++) {
            String[] sample = samples[i % samples.length].trim().split("\\s+");
            mat.send(Integer.parseInt(sample[0]), Integer.parseInt(sample[1]),
                    sample[2].equals("1"), sample[3].equals("1"), sample[4].equals("1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MatMeasure.getRecyclerInTime()));
            screen.draw(new Canvas(bitmap));
        }
        String file = "target/" + model + "-" + orientation + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
