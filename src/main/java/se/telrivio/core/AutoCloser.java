/*
 * Closes an AutoCloseable once no reset has happened for a whole timeout, using an Android Handler
 * on the thread that created it. start records the time and posts this Runnable. reset only moves
 * the timestamp, and run checks the elapsed time and reposts itself for whatever is left. stop
 * removes a pending run, so start must follow it again to resume.
 */
package se.telrivio.core;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AutoCloser closes its target once the timeout has passed; calling reset restarts the timeout.
 */
public final class AutoCloser implements Runnable
{
	private final Logger LOG = LoggerFactory.getLogger(getClass());

	private static final int DEFAULT_INACTIVITY_TIMEOUT = 20 * 1000;
	private static final int DEFAULT_SHORT_TIMEOUT = 3 * 1000;

	private final Handler handler = new Handler();
	private final AutoCloseable target;
	private final int timeout;
	/**
	 * reset writes this and run reads it; volatile makes each new value visible across threads.
	 */
	private volatile long timeTriggered;

	public AutoCloser(AutoCloseable target, int timeout)
	{
		this.target = target;
		this.timeout = timeout;
	}

	public AutoCloser(AutoCloseable target)
	{
		this(target, DEFAULT_INACTIVITY_TIMEOUT);
	}

	public AutoCloser(AutoCloseable target, boolean isInfoDialog)
	{
		// Info dialogs close after 3 seconds, all others after 20.
		this(target, isInfoDialog ? DEFAULT_SHORT_TIMEOUT : DEFAULT_INACTIVITY_TIMEOUT);
	}


	public void start()
	{
		reset();
		handler.postDelayed(this, timeout);
	}

	public void stop()
	{
		handler.removeCallbacks(this);
	}

	public void reset()
	{
		timeTriggered = System.currentTimeMillis();
	}

	@Override
	public void run()
	{
		long now = System.currentTimeMillis();
		long end = timeTriggered + timeout;
		if (now >= end)
		{
			try
			{
				target.close();
			}
			catch (Exception e)
			{
				LOG.error("Could not close target.", e);
			}
		}
		else
		{
			// Example: a 20000 ms timeout, started at 0 and reset at 5000. The run at 20000 sees
			// end 25000 and reposts for 5000 ms.
			handler.postDelayed(this, end - now);
		}
	}
}
