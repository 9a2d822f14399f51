/*
 * Applies a Theme's style resources to an activity and resolves theme attributes to the raw data
 * they hold, such as colour values.
 */
package se.telrivio.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.AttrRes;

public final class ThemeUtils
{
	private ThemeUtils()
	{
	}

	/**
	 * Activity.setTheme has to run before the activity's views are inflated, or they keep the old
	 * style.
	 */
	public static void applyTheme(Activity activity, Theme theme)
	{
		activity.setTheme(theme.getResource());
	}

	static void applySettingsTheme(Activity activity, Theme theme)
	{
		activity.setTheme(theme.getSettingsResource());
	}

	static int color(Context context, @AttrRes int attr)
	{
		return color(context.getTheme(), attr);
	}

	public static int color(Resources.Theme theme, @AttrRes int attr)
	{
		final TypedValue tv = new TypedValue();
		// resolveRefs true follows attribute references to the final value. If the attribute can't
		// be resolved, tv.data stays 0.
		theme.resolveAttribute(attr, tv, true);
		return tv.data;
	}
}
