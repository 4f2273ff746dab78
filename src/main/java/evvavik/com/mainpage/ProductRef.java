package evvavik.com.mainpage;

import evvavik.PID;

public class ProductRef {
    /** The screen shown before this one; -1 until the measure page has been shown. */
    public static int pre_screen_type = -1;
    public static boolean isPortrait = true;
    /** The mat's temperature in tenths of a degree; -100 is no reading. */
    public static int matT2 = -100;
    public static PID curPID;
    public static String modelName = "KS-4310";
    public static boolean isLiteVersion = false;
}
