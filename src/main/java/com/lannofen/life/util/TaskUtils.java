/*
 * Static helpers that wrap Android framework calls for background tasks, display metrics, the soft
 * keyboard, time text, number parsing and bitmap sampling. They hold no state, so they can be
 * called in any order.
 */
package com.lannofen.life.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 任务、屏幕与键盘工具
 */
public final class TaskUtils {

	private TaskUtils() {
	}

	/**
	 * 取消未结束的任务
	 */
	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		// A pending or running task is cancelled and may be interrupted; a null task or a finished
		// task is left as it is.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	public static int getScreenWidth(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		// The cast truncates. At a density of 2.0, 1.5 dp gives 3 px, but 0.7 dp gives 1 px
		// because 1.4 is cut down.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The call toggles, so it hides a keyboard that is already showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void hideKeyboard(Activity activity) {
		// Without a focused view there is no window token, so nothing is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 毫秒时间显示为 "MM-dd HH:mm"
	 */
	public static String formatTime(long millis) {
		// Builds a new formatter on each call because SimpleDateFormat is not thread-safe. It uses
		// the device's default time zone.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE).format(new Date(millis));
	}

	/**
	 * 不是数字时返回 0
	 */
	public static int toInt(String text) {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42. Null, "4.2" and values beyond
			// the int range all give 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 解码后宽高都不小于所需尺寸的最大 2 的幂
	 */
	public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// For a 4000x3000 image and a wanted size of 1000x700: 2000/1500 passes, so the size
			// is 2; 1000/750 passes, so it is 4; 500 fails, so the result is 4. A wanted size of
			// zero or less returns 1.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
