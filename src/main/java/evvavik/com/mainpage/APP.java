package evvavik.com.mainpage;

public class APP {
    /* two x,y pairs each, portrait row first, on the 480 x 800 (800 x 480) reference */
    public static final int[][] hospitalPOS = {{40, 250, 440, 330}, {80, 160, 400, 240}};
    public static final int[][] walgreensPOS = {{40, 350, 440, 430}, {420, 160, 740, 240}};
    public static final int[][] walgreensLogoPOS = {{60, 360, 120, 420}, {440, 170, 500, 230}};
}
