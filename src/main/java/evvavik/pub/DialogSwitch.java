package evvavik.pub;

import android.app.AlertDialog;

import com.evvavik.dev.R;

import evvavik.com.mainpage.EvvaVikActivity;

public class DialogSwitch {
    /**
     * Shows the text of the POP kind popOrdinal, from the pop_info array, with an OK button.
     */
    public static void info(EvvaVikActivity activity, int popOrdinal) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getStringArray(R.array.pop_info)[popOrdinal])
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
