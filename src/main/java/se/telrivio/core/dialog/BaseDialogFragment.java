/*
 * A DialogFragment that gets its dialog from a builder the subclass makes from a Bundle, and
 * closes itself after inactivity unless the subclass opts out. onCreate rebuilds the builder from
 * saved state or from the arguments. onCreateDialog asks the builder for the Dialog, and
 * onSaveInstanceState writes it back so recreation gets the same state. The AutoCloser runs only
 * between onResume and onPause, and its close calls dismiss.
 */
package se.telrivio.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.AutoCloser;
import se.telrivio.core.utils.WindowUtils;

public abstract class BaseDialogFragment<T extends BaseDialogBuilder> extends DialogFragment implements AutoCloseable
{
	@SuppressWarnings("UnusedDeclaration")
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	private AutoCloser autoCloser;
	protected T dialogBuilder;

	protected BaseDialogFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state comes before the arguments because serialize has written the builder's
		// latest state into it.
		Bundle arguments = savedInstanceState;
		if (arguments == null)
		{
			arguments = getArguments();
		}
		dialogBuilder = createDialogBuilder(arguments);
		if (dialogBuilder == null)
		{
			// A null builder dismisses at once; the null checks in onCreateDialog and
			// onSaveInstanceState cover this state.
			close();
			return;
		}
		if (isAutoClose())
		{
			// isInfoDialog picks the 3 second timeout instead of 20 seconds.
			autoCloser = new AutoCloser(this, isInfoDialog());
		}
	}

	public abstract T createDialogBuilder(Bundle savedInstanceState);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (dialogBuilder == null)
		{
			// onCreate has dismissed this fragment; a plain dialog stands in until it is removed.
			return super.onCreateDialog(savedInstanceState);
		}
		setCancelable(dialogBuilder.isCancelable());
		return dialogBuilder.create(getContext());
	}

	@Override
	public void onStart()
	{
		// super.onStart shows the dialog, so the window hooks have to wrap that call: one before
		// the show and one after.
		Window window = getDialog().getWindow();
		if (isFullscreen() && window != null)
		{
			WindowUtils.dialogPreShow(window);
			super.onStart();
			WindowUtils.dialogPostShow(window);
		}
		else
		{
			super.onStart();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (autoCloser != null)
		{
			// start also resets the timestamp, so each resume gets a full timeout.
			autoCloser.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (autoCloser != null)
		{
			autoCloser.stop();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		if (dialogBuilder != null)
		{
			dialogBuilder.serialize(outState);
		}
		super.onSaveInstanceState(outState);
	}

	protected abstract boolean isFullscreen();

	protected boolean isAutoClose() { return true; } // Auto close by default

	protected boolean isInfoDialog() { return false; }

	@Override
	public void close()
	{
		dismiss();
	}
}
