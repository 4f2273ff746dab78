package evvavik.com.frame;

public class FrameRef {
    /* [orientation][background, title bar, view origin][x or width, y or height] */
    public static final int[][][] BackGroundWH = {
            {{480, 800}, {480, 80}, {0, 80}},//Portrait
            {{800, 480}, {800, 60}, {0, 60}},//Landscape
    };
}
