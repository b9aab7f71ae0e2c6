/*
 * Builds drawables in code and turns a drawable into a bitmap. The state-list builders make one
 * drawable per state and register the pressed state before the enabled one. The checkbox draws a
 * gray-bordered white box and, when checked, lays a tick image loaded from assets over it. Sizes
 * in dip are turned into pixels with the display density of UiUtils's context.
 */
package cn.uc.gamesdk.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.common.UiUtils;
import cn.uc.gamesdk.util.AssetsCopier;
import cn.uc.gamesdk.view.drawable.BackButtonDrawable;

/**
 * 生成可绘制的视觉辅助类
 * 
 */
public class DrawableFactory {

	/**
	 * 把Drawable对象强制转换成Bitmap
	 * 
	 * @param drawble
	 * @return
	 */
	public static Bitmap toBitmap(Drawable drawble) {
		// The drawable needs a positive intrinsic size. Drawables without one report -1, and
		// Bitmap.createBitmap rejects non-positive sizes.
		int width = drawble.getIntrinsicWidth();
		int height = drawble.getIntrinsicHeight();
		// Opaque drawables get RGB_565, which has no alpha and uses 2 bytes per pixel. All others
		// get ARGB_8888 so their transparency is kept.
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawble.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds cover the whole bitmap so the drawable fills it exactly.
		drawble.setBounds(0, 0, width, height);
		drawble.draw(canvas);
		return bitmap;
	}

	public static StateListDrawable createCheckBoxDrawable() {
		// 生成未选中的checkbox背景
		final GradientDrawable roundRectUnchecked = new GradientDrawable();
		roundRectUnchecked.setStroke(1, Color.GRAY);// 描边
		roundRectUnchecked.setColor(Color.WHITE);
		roundRectUnchecked.setCornerRadius(0.5f);// 设置圆角
		// A 20dip square, for example 40 px on a display with density 2.0.
		roundRectUnchecked.setSize(dipToPx(20), dipToPx(20));// 设置大小
		roundRectUnchecked.setBounds(0, 0, 0, 0);// 设置边界
		// 生成选中的checkbox的背景
		Bitmap tickBitmap = AssetsCopier.loadBitmap(UiUtils.getContext(),
				"ucgamesdk/images/uc_agreetick.png");
		// Layers are drawn in array order, so the tick is painted over the box.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
				roundRectUnchecked, AssetsCopier.toDrawable(tickBitmap) });
		// 建立一个StateListDrawable，并设定该背景在不同状态下的Drawable对象
		final StateListDrawable slCheckBoxDrawable = new StateListDrawable();
		slCheckBoxDrawable.addState(new int[] { android.R.attr.state_checked },
				layerDrawable);// 给slCheckBoxDrawable设定选中状态的Drawable
		// A negative attribute matches views that are not checked.
		slCheckBoxDrawable.addState(new int[] { -android.R.attr.state_checked },
				roundRectUnchecked);// 给slCheckBoxDrawable设定非选中状态的Drawable
		return slCheckBoxDrawable;
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	private static int dipToPx(int dipValue) {
		DisplayMetrics displayMetrics = UiUtils.getContext().getResources()
				.getDisplayMetrics();
		float scale = displayMetrics.density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 7 dip at density
		// 1.5 gives 10.5 + 0.5 = 11.0, so 11 px.
		int pxValue = (int) (dipValue * scale + 0.5f);
		return pxValue;
	}

	/**
	 * 创建一个按钮状态可改变Drawable， 包括两个状态：
	 * 可用状态、被按下
	 * 
	 * @param colorEnabled
	 *            enable颜色
	 * @param colorPressed
	 *            按下颜色
	 * @param borderColor
	 *            边框颜色
	 * @return
	 */
	public static Drawable createButtonDrawable(int colorEnabled, int colorPressed, int borderColor) {
		Drawable sdEnabled = createRoundedDrawable(colorEnabled, borderColor);
		Drawable sdPressed = createRoundedDrawable(colorPressed, borderColor);

		StateListDrawable stld = new StateListDrawable();
		// The first matching state wins, so the pressed state comes before the enabled one.
		stld.addState(new int[] { android.R.attr.state_pressed }, sdPressed);
		// Matches an enabled view that is not pressed. A disabled view matches neither entry, so
		// nothing is drawn for it.
		stld.addState(new int[] { android.R.attr.state_enabled }, sdEnabled);

		return stld;
	}

	/**
	 * 创建一个圆角矩形Drawable
	 * 
	 * @param color
	 * @param borderColor
	 * @return
	 */
	public static Drawable createRoundedDrawable(int color, int borderColor) {
		// Both gradient stops are the same color, so the fill is solid. The corners use an 8 px
		// radius and the border is 1 px wide.
		GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
		gDrawable.setCornerRadius(8);
		gDrawable.setStroke(1, borderColor);
		return gDrawable;
	}

	public static Drawable createBackButtonDrawable(int width, int height, int bgColor, int borderColor) {
		BackButtonDrawable ucBackBtnDrawable = new BackButtonDrawable(width, height, bgColor, borderColor);
		// The shape and the size come from BackButtonDrawable; this method only passes the
		// arguments through.
		return ucBackBtnDrawable.create();
	}

	public static Drawable createBigButtonDrawable(int colorEnabled, int colorPressed,
			int borderColor, int height) {
		// The width is 1.5 times the height, truncated. For example, height 25 gives 37 and height
		// 30 gives 45.
		Drawable sdEnabled = createBackButtonDrawable((int) (height * 1.5), height,
				colorEnabled, borderColor);
		Drawable sdPressed = createBackButtonDrawable((int) (height * 1.5), height,
				colorPressed, borderColor);

		StateListDrawable stld = new StateListDrawable();
		// Pressed is registered first, because the first matching state wins.
		stld.addState(new int[] { android.R.attr.state_pressed }, sdPressed);
		stld.addState(new int[] { android.R.attr.state_enabled }, sdEnabled);

		return stld;
	}

}
