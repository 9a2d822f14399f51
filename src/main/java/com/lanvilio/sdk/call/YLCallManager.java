package com.lanvilio.sdk.call;

import android.os.Handler;
import android.os.RemoteException;

import com.lanvilio.sdk.base.BaseCallManager;
import com.lanvilio.sdk.base.CallCallbackImpl;
import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.call.YLCall;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over mService. A RemoteException is printed and reported as false or as
 * the initial value, never rethrown.
 */
public class YLCallManager extends BaseCallManager
{

	private static YLCallManager sInstance;

	private YLCallManager()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public synchronized static YLCallManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new YLCallManager();
		}
		return sInstance;
	}

	/**
	 * dial a device or sip account
	 *
	 * @param name device name or sip account
	 * @return true dial successfully, otherwise failed
	 */
	public boolean dial(String name)
	{
		boolean result = false;
		try
		{
			result = mService.dial(name);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * dial a device with the specified account
	 *
	 * @param name    device name or sip account
	 * @param account YLAccount
	 * @return true dial successfully,otherwise failed
	 */
	public boolean dial(String name, YLAccount account)
	{
		boolean ret = false;
		// A null account returns false without contacting the service.
		if (account != null)
		{
			try
			{
				ret = mService.dialByAccount(name, account.accountId);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * call a device
	 *
	 * @param ip       device address
	 * @param password password of this device
	 * @return true dial successfully,otherwise failed
	 */
	public boolean connect(String ip, String password)
	{
		boolean ret = false;
		try
		{
			ret = mService.connect(ip, password);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * call a device with the specified account
	 *
	 * @param ip       device address
	 * @param password password of this device
	 * @param account  YLAccount
	 * @return true dial successfully,otherwise failed
	 */
	public boolean connect(String ip, String password, YLAccount account)
	{
		boolean ret = false;
		if (account != null)
		{
			try
			{
				ret = mService.connectByAccount(ip, password, account.accountId);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	public List<YLCall> getAllCalls()
	{
		// This empty list is returned only when the call throws. Otherwise the service's result is
		// returned as is.
		List<YLCall> result = new ArrayList<YLCall>();
		try
		{
			result = mService.getAllCalls();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public void registerCallListener(CallListener listener, Handler handler)
	{
		// Callbacks run on the given handler's thread through HandlerExecutor.
		CallCallbackImpl.getInstance().registerCallback(listener,
				new SDKUtil.HandlerExecutor(handler));
	}

	public void unregisterCallListener(CallListener listener)
	{
		CallCallbackImpl.getInstance().unregisterCallback(listener);
	}

	/**
	 * Methods are no-op defaults, so subclasses override only what they need.
	 */
	public abstract static class CallListener
	{
		public void onCallListUpdated(List<YLCall> callList)
		{
		}
	}

	public void registerRecordListener(RecordListener listener, Handler handler)
	{
		// Record listeners share the CallCallbackImpl registry with call listeners.
		CallCallbackImpl.getInstance().registerCallback(listener,
				new SDKUtil.HandlerExecutor(handler));
	}

	public void unregisterRecordListener(RecordListener listener)
	{
		CallCallbackImpl.getInstance().unregisterCallback(listener);
	}

	public abstract static class RecordListener
	{
		public void onRecordSuccess(String data)
		{
		}

		public void onRecordFail(int reason)
		{
		}
	}


}
