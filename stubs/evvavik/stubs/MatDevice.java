package evvavik.stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * Stand-in for the sensor mat on the headset jack, a device that is not rebuilt here: it plugs
 * and unplugs, as the headset broadcast, and sends the samples that it is given as data messages
 * to EvvaVikActivity's Messenger.
 */
public class MatDevice {
    private final Context context;
    private final Messenger activity;

    public MatDevice(Context context, Messenger activity) {
        this.context = context;
        this.activity = activity;
    }

    public void plug(boolean on) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", on ? 1 : 0));
    }

    /** One decoded sample; the temperature is in tenths of a degree. */
    public void send(int temperature, int humidityLevel, boolean tempAbnormal, boolean moveAbnormal, boolean lowBat) throws RemoteException {
        Bundle data = new Bundle();
        data.putInt(EvvaVikActivity.TEMPERATURE, temperature);
        data.putInt(EvvaVikActivity.HUMIDITY_LEVEL, humidityLevel);
        data.putBoolean(EvvaVikActivity.TEMP_ABNORMAL, tempAbnormal);
        data.putBoolean(EvvaVikActivity.MOVE_ABNORMAL, moveAbnormal);
        data.putBoolean(EvvaVikActivity.LOWBAT, lowBat);
        Message message = Message.obtain(null, EvvaVikActivity.DATA_ENCODER);
        message.setData(data);
        activity.send(message);
    }
}
