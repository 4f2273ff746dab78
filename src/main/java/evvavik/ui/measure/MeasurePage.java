/*
 * Declares what EvvaVikActivity asks of a measure page. POSInit scales the layout from the
 * orientation and scale factors, and runs again after each new record point. paintInit runs once
 * with the digit typeface, doDraw paints the page every frame, startStopBtnRect is hit-tested on a
 * release, and the three handlers take messages by kind.
 */
package evvavik.ui.measure;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import evvavik.com.mainpage.EvvaVikActivity;

/**
 * A measure page: EvvaVikActivity lays it out, draws it every frame and hands it the sensor's
 * messages.
 */
public abstract class MeasurePage {
    public MeasurePage(EvvaVikActivity context) {
    }

    public abstract void POSInit(int orientation, float scaleX, float scaleY, int phoneW, int phoneH);

    public abstract void paintInit(Typeface digfont);

    public abstract void doDraw(Activity activity, Canvas canvas);

    public abstract Rect startStopBtnRect();

    /**
     * Each handler runs on the main looper; a RemoteException it throws is logged by the activity.
     */
    public abstract void handsetDetectFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException;

    public abstract void busIdleFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException;

    public abstract void dataEncoderFunction(EvvaVikActivity m_activity, Messenger mHandler, Message _message) throws RemoteException;
}
