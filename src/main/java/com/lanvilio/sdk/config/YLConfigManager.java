package com.lanvilio.sdk.config;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.config.ConfigResultCallbackWrapper;
import com.lanvilio.sdk.base.config.YLConfigResultCallback;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton over mService. Synchronous calls return null or -1 on any exception instead of
 * throwing.
 */
public class YLConfigManager extends BaseManager
{

	private static YLConfigManager sInstance;

	private YLConfigManager()
	{

	}

	public synchronized static YLConfigManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new YLConfigManager();
		}
		return sInstance;
	}

	/**
	 * setting config info with config level 1
	 * @param bundle set config value with key-value style
	 */
	public Bundle setBundleConfig(Bundle bundle)
	{
		// Level 1 is also the default used by the single-value setters below.
		return setBundleConfig(bundle, 1);
	}

	/**
	 * setting config info
	 * @param bundle config data
	 * @param configLevel config level
	 * @return setConfig result
	 */
	public Bundle setBundleConfig(Bundle bundle, @ConfigLevel.ConfigLevelParam int configLevel)
	{
		try
		{
			// A null callback selects the synchronous path, and the result bundle is returned
			// directly.
			return mService.setBundleConfig(bundle, configLevel, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * setting config info
	 * @param bundle config data
	 * @param configLevel config level
	 * @return setConfig error code
	 */
	private int setSimpleDataConfig(Bundle bundle, @ConfigLevel.ConfigLevelParam int configLevel)
	{
		// Returns -1 when the call fails or gives a null bundle, and 0 when the result bundle is
		// empty. Otherwise it returns the int under the first key, e.g. {"k": 3} gives 3.
		// Bundle.getInt yields 0 if that value is not an int.
		try
		{
			Bundle resultBundle = setBundleConfig(bundle, configLevel);
			if(resultBundle == null){
				return -1;
			}
			if(resultBundle.keySet().size() == 0){
				return 0;
			}
			// Only the first key is read, which matches the one-key bundles built by the setters.
			Iterator<String> iterator = resultBundle.keySet().iterator();
			if (iterator.hasNext()){
				return resultBundle.getInt(iterator.next());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * setting config info
	 * @param bundle config data
	 * @param configLevel config level
	 * @param callback callback config result
	 */
	public void setBundleConfigAsync(Bundle bundle, @ConfigLevel.ConfigLevelParam int configLevel, YLConfigResultCallback callback)
	{
		try
		{
			// On exception the callback is never invoked, so the caller gets no result at all.
			ConfigResultCallbackWrapper callbackWrapper = new ConfigResultCallbackWrapper(callback);
			mService.setBundleConfig(bundle, configLevel, callbackWrapper);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getting config info
	 * @param keyList config key list
	 * @return config info instance
	 */
	public Bundle getBundleConfig(List keyList)
	{
		try
		{
			return mService.getBundleConfig(keyList, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getting config info
	 * @param key config key
	 * @param defaultValue default config return
	 * @return <T> config value
	 */
	private <T> T getBundleConfig(String key, T defaultValue){
		// A one-key request, so the first key in the result is taken as this key's value.
		List keyList = new ArrayList();
		keyList.add(key);

		Bundle resultBundle = getBundleConfig(keyList);
		if(resultBundle != null){
			Iterator<String> iterator = resultBundle.keySet().iterator();
			if (iterator.hasNext()){
				// Returns the first value regardless of its key name. The cast is unchecked, so a
				// value of another type fails in the typed caller, not here.
				return (T)resultBundle.get(iterator.next());
			}
		}
		// Also returned when getBundleConfig failed and gave null, or when the result bundle is
		// empty.
		return defaultValue;
	}

	/**
	 * getting config info
	 * @param keyList config key list
	 * @param callback callback config result
	 */
	public void getBundleConfigAsync(List keyList, YLConfigResultCallback callback)
	{
		try
		{
			ConfigResultCallbackWrapper callbackWrapper = new ConfigResultCallbackWrapper(callback);
			mService.getBundleConfig(keyList, callbackWrapper);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @return config error code
	 */
	public int setStringConfig(String key, String value){
		return setStringConfig(key, value, 1);
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @param configLevel config level
	 * @return result error code
	 */
	public int setStringConfig(String key, String value, @ConfigLevel.ConfigLevelParam int configLevel){
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return setSimpleDataConfig(bundle, configLevel);
	}

	/**
	 * @param key config key
	 * @param defaultValue default config value
	 * @return config value
	 */
	public String getStringConfig(String key, String defaultValue){
		return getBundleConfig(key, defaultValue);
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @return config error code
	 */
	public int setIntConfig(String key, int value){
		return setIntConfig(key, value, 1);
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @param configLevel config level
	 * @return result error code
	 */
	public int setIntConfig(String key, int value, @ConfigLevel.ConfigLevelParam int configLevel){
		Bundle bundle = new Bundle();
		bundle.putInt(key, value);
		return setSimpleDataConfig(bundle, configLevel);
	}

	/**
	 * @param key config key
	 * @param defaultValue default config value
	 * @return config value
	 */
	public int getIntConfig(String key, int defaultValue){
		// The Integer result is unboxed here, so a stored null or non-int value throws here rather
		// than returning defaultValue.
		return getBundleConfig(key, defaultValue);
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @return config error code
	 */
	public int setBooleanConfig(String key, boolean value){
		return setBooleanConfig(key, value, 1);
	}

	/**
	 * @param key config key
	 * @param value config key value
	 * @param configLevel config level
	 * @return result error code
	 */
	public int setBooleanConfig(String key, boolean value, @ConfigLevel.ConfigLevelParam int configLevel){
		Bundle bundle = new Bundle();
		bundle.putBoolean(key, value);
		return setSimpleDataConfig(bundle, configLevel);
	}

	/**
	 * @param key config key
	 * @param defaultValue default config value
	 * @return config value
	 */
	public boolean getBooleanConfig(String key, boolean defaultValue){
		return getBundleConfig(key, defaultValue);
	}

	/**
	 * config changed listener
	 * @param listeningKey listening key
	 * @param listener config change listener
	 * @param handler call back handler thread
	 */
	public void registerConfigChangedListener(String listeningKey, ConfigChangedListener listener, Handler handler)
	{
		// Null or empty keys throw before the listener is changed or registered.
		if(TextUtils.isEmpty(listeningKey)){
			throw new IllegalStateException("The Listening Key must be not null!");
		}
		// Keys accumulate. Registering the same key twice adds a duplicate, and a null listener
		// throws NullPointerException.
		listener.mListeningKeyList.add(listeningKey);
		SDKCallbackImpl.getInstance().registerSDKCallback(listener,
				new SDKUtil.HandlerExecutor(handler));
	}

	/**
	 * config changed listener
	 * @param listeningKeyList listening key list
	 * @param listener config change listener
	 * @param handler call back handler thread
	 */
	public void registerConfigChangedListener(List<String> listeningKeyList, ConfigChangedListener listener, Handler handler)
	{
		// A null or empty list throws; its elements are not checked.
		if(listeningKeyList == null || listeningKeyList.isEmpty()){
			throw new IllegalStateException("The Listening Key List must be not null!");
		}
		listener.mListeningKeyList.addAll(listeningKeyList);
		SDKCallbackImpl.getInstance().registerSDKCallback(listener,
				new SDKUtil.HandlerExecutor(handler));
	}

	/**
	 * unregister config changed listener
	 * @param listener config changed listener
	 */
	public void unregisterConfigChangedListener(ConfigChangedListener listener)
	{
		// mListeningKeyList is left unchanged, so keys remain if the listener is registered again.
		SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
	}

	/**
	 * Config changed listener definition
	 */
	public abstract static class ConfigChangedListener
	{
		/**
		 * Filled by registerConfigChangedListener. It is public and never cleared by this class.
		 */
		public List<String> mListeningKeyList = new ArrayList<>();

		/**
		 * on config changed callback
		 * @param changedConfigInfo changed section
		 */
		public void onConfigChanged(Bundle changedConfigInfo){

		}

	}
}
