package evvavik.ou21010518;

public class SharedPrefsUtil {
    /* the portrait reference screen that the layout tables are drawn on */
    public static final int PHONE_WIDTH = 480;
    public static final int PHONE_HIGH = 800;

    public static boolean LOWBAT = false;
    /** Whole minutes since the measurement began. */
    public static int AFT_TIME = 0;
    /** Half the band around the standard temperature, in tenths of a degree. */
    public static int sensitivity = 20;
    public static boolean isTempAbnormal = false;
    public static boolean isMoveAbnormal = false;
    public static int humidityLevel = 0;
}
