/*
 * Holds a dialog's title resource and cancelable flag. Subclasses build the Dialog and write their
 * state into a Bundle, so a fragment can rebuild the builder later.
 */
package se.telrivio.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseDialogBuilder
{
	protected int title;
	protected boolean cancelable;

	protected BaseDialogBuilder()
	{
	}

	protected BaseDialogBuilder(int title, boolean cancelable)
	{
		this.title = title;
		this.cancelable = cancelable;
	}

	public boolean isCancelable()
	{
		return cancelable;
	}

	public abstract Dialog create(Context context);
	public abstract void serialize(Bundle arguments);
}
