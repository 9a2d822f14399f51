/*
 * Pairs each app theme with two style resources, one for the main screens and one for the settings
 * screens.
 */
package se.telrivio.core;

public enum Theme
{
	LIGHT(R.style.Telrivio_Light, R.style.Settings_Light), // TODO rename Theme_Telrivio, Theme_Settings
	DARK(R.style.Telrivio_Dark, R.style.Settings_Dark);

	public int getResource()
	{
		return mTheme;
	}

	public int getSettingsResource() {return mSettingsTheme; }

	Theme(int theme, int settingsTheme)
	{
		this.mTheme = theme;
		this.mSettingsTheme = settingsTheme;
	}

	private final int mTheme;
	private final int mSettingsTheme;
}
