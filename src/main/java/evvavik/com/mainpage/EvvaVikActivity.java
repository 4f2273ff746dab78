package evvavik.com.mainpage;

import android.app.Activity;

/**
 * The app's start.
 */
public class EvvaVikActivity extends Activity {
}
