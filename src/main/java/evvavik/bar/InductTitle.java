/*
 * Scales a fixed reference layout for one of two layout modes by horizontal and vertical screen
 * factors, sets up the text paints, then draws the title screen text onto a canvas. All three
 * methods share static fields: POSInit fills the scaled positions and sizes, paintInit reads those
 * sizes into the paints, and doDraw reads both. POSInit must therefore run before paintInit, and
 * both before doDraw.
 */
package evvavik.bar;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;

public class InductTitle
{
	/**
	 * Reference-unit text sizes; POSInit multiplies them by fx, while the sub-title offset is
	 * multiplied by fy.
	 */
	private final static int EVVAVIK_TEXT_SIZE = 82;
	private final static int SUB_EVVAVIK_TEXT_SIZE = 19;
	private final static int PRODUCT_TEXT_SIZE = 26;
	private final static int SUB_TITLE_OFFSET_POS = 22;

	/* posX, posY */
	private final static int titlePos[][] = {{47, 115}, {49, 110}};
	/**
	 * Each row is one layout mode picked by productREFMode and holds an x,y pair, so
	 * productREFMode must be 0 or 1.
	 */
	private final static int centerPos[][] = {{240, 400}, {534, 240}};
	private final static int versionPos[][] = {{470, 790}, {790, 470}};
	private final static int selectTitlePos[] = {240, 160};

	/**
	 * Scaled results written by POSInit; they stay zero until it runs.
	 */
	private static int[] centerPOS = new int[2];

	private static int selectTitlePOS;
	private static int[] titlePOS = new int[2];
	/**
	 * Four ints each: x at even indices, y at odd indices.
	 */
	public static int[] hospitalPOS = new int[4];
	public static int[] walgreensPOS = new int[4];
	public static int[] walgreensLogoPOS = new int[4];
	private static int[] versionPOS = new int[2];
	private static int subTitleOffset;
	private static int versionTextSize;
	private static int evvavikTextSize;
	private static int subEvvavikTextSize;
	private static int productTextSize;

	public static Paint paintProductName = new Paint();
	public static Paint paintTitle = new Paint();
	public static Paint paintSubTitle = new Paint();
	public static Paint paintVersion = new Paint();
	public static Paint paintIcon = new Paint();

	/**
	 * Casts truncate toward zero, so a 47 x 1.5 reference x becomes 70.
	 */
	public static void POSInit(int productREFMode, float fx, float fy)
	{
		// scale the reference layout positions and text sizes to the screen
		centerPOS[0] = (int) (centerPos[productREFMode][0] * fx);
		centerPOS[1] = (int) (centerPos[productREFMode][1] * fy);

		titlePOS[0] = (int) (titlePos[productREFMode][0] * fx);
		titlePOS[1] = (int) (titlePos[productREFMode][1] * fy);

		versionPOS[0] = (int) (versionPos[productREFMode][0] * fx);
		versionPOS[1] = (int) (versionPos[productREFMode][1] * fy);

		selectTitlePOS = (int) (selectTitlePos[productREFMode] * fx);
		subTitleOffset = (int) (SUB_TITLE_OFFSET_POS * fy);

		// The version text size uses a literal 18 instead of a named constant.
		versionTextSize = (int) (18 * fx);
		evvavikTextSize = (int) (EVVAVIK_TEXT_SIZE * fx);
		subEvvavikTextSize = (int) (SUB_EVVAVIK_TEXT_SIZE * fx);
		productTextSize = (int) (PRODUCT_TEXT_SIZE * fx);

		// Two passes fill four entries per array; for example, i = 1 writes indices 2 and 3.
		for (int i = 0; i < 2; i++)
		{
			hospitalPOS[i * 2] = (int) (APP.hospitalPOS[productREFMode][i * 2] * fx);
			hospitalPOS[i * 2 + 1] = (int) (APP.hospitalPOS[productREFMode][i * 2 + 1] * fy);

			walgreensPOS[i * 2] = (int) (APP.walgreensPOS[productREFMode][i * 2] * fx);
			walgreensPOS[i * 2 + 1] = (int) (APP.walgreensPOS[productREFMode][i * 2 + 1] * fy);

			walgreensLogoPOS[i * 2] = (int) (APP.walgreensLogoPOS[productREFMode][i * 2] * fx);
			walgreensLogoPOS[i * 2 + 1] = (int) (APP.walgreensLogoPOS[productREFMode][i * 2 + 1] * fy);
		}

	}

	/**
	 * Called before POSInit, the text sizes read here would still be zero.
	 */
	public static void paintInit(Typeface ft)
	{
		paintTitle.setColor(Color.argb(255, 7, 165, 79));
		paintTitle.setTypeface(ft);
		paintTitle.setAntiAlias(true);

		paintTitle.setShadowLayer(1, 2, 2, Color.argb(100, 0, 56, 23));
		paintTitle.setTextAlign(Paint.Align.LEFT);

		paintSubTitle.setColor(Color.argb(200, 134, 196, 203));
		paintSubTitle.setAntiAlias(true);
		paintSubTitle.setTextAlign(Paint.Align.LEFT);
		paintSubTitle.setTypeface(Typeface.DEFAULT_BOLD);
		paintSubTitle.setTextSkewX(-0.1f);

		paintProductName.setTextAlign(Paint.Align.CENTER);
		paintProductName.setAntiAlias(true);

		paintVersion.setColor(Color.argb(80, 31, 138, 154));
		paintVersion.setAntiAlias(true);
		paintVersion.setTextSize(versionTextSize);
		paintVersion.setTextAlign(Paint.Align.RIGHT);

		paintTitle.setTextSize(evvavikTextSize);
		paintSubTitle.setTextSize(subEvvavikTextSize);
		paintProductName.setTextSize(productTextSize);
	}

	/**
	 * Uses the scaled fields and paints as they are; no size or position is recomputed here.
	 */
	public static void doDraw(Activity activity, Canvas canvas)
	{
		// The product name's y is 9/5 of the scaled centre y; mode 0 at fy 1.5 gives 600 * 9 / 5 =
		// 1080. Multiplying before dividing keeps integer precision.
		canvas.drawText(ProductRef.modelName, selectTitlePOS, centerPOS[1] * 9 / 5, paintProductName);
		canvas.drawText("@", titlePOS[0], titlePOS[1], paintTitle);
		canvas.drawText("We Care ALL YOU CARE", titlePOS[0], titlePOS[1] + subTitleOffset, paintSubTitle);
		// The version label is drawn only in the lite version.
		if (ProductRef.isLiteVersion)
		{
			canvas.drawText("OU-2101AN", versionPOS[0], versionPOS[1], paintVersion);
		}
	}

}
