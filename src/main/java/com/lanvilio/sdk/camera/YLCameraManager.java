/*
 * Gives a process-wide single access point for camera operations: capability checks, named
 * presets, pan/tilt movement, framing mode and a people count. Each operation is forwarded to
 * mService, inherited from BaseManager. Most methods catch any Exception, print it, and return a
 * fallback (false, null, 0, an empty string or an empty list), so a caller cannot tell a failed
 * call from a real result of that value. Listeners are handed to SDKCallbackImpl together with the
 * Handler the caller passes in.
 */
package com.lanvilio.sdk.camera;

import android.os.Handler;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.camera.YLPresetItem;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.ArrayList;
import java.util.List;

public class YLCameraManager extends BaseManager
{
	private static YLCameraManager sInstance;

	private YLCameraManager()
	{

	}

	/**
	 * Synchronized lazy creation ensures concurrent first calls still share one instance.
	 */
	public synchronized static YLCameraManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new YLCameraManager();
		}
		return sInstance;
	}

	public boolean hasCapability(String cameraId, String capability)
	{
		boolean res = false;
		try
		{
			// If getCameraCapability returns null, the resulting NullPointerException is caught,
			// so the method returns false rather than throwing.
			res = mService.getCameraCapability(cameraId).contains(capability);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean hasCapability(String capability)
	{
		// Delegates to BaseManager without a camera id and has no catch of its own.
		return super.hasCapability(capability);
	}

	// 设置预置位
	// 通过云台调整好摄像头角度，然后执行这个方法后，对当前角度设置一个名称
	public boolean setPreset(String cameraId, int index, String presetName)
	{
		boolean ret = false;
		try
		{
			// The index, name and camera id are packed into one YLPresetItem because the service
			// takes the preset as a single object.
			YLPresetItem item = new YLPresetItem();
			item.index = index;
			item.presetName = presetName;
			item.cameraId = cameraId;
			ret = mService.setPreset(item);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 选择预置位
	public boolean goToPreset(String cameraId, int index)
	{
		boolean ret = false;
		try
		{
			ret = mService.goToPreset(cameraId, index);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 根据索引index删除预置位
	public boolean deletePreset(String cameraId, int index)
	{
		boolean ret = false;
		try
		{
			ret = mService.deletePreset(cameraId, index);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 删除所有预置位
	public boolean clearAllPresets(String cameraId)
	{
		boolean ret = false;
		try
		{
			// Returns true only when at least one preset was removed, so clearing a camera that
			// has no presets (count 0) reports false.
			ret = mService.clearAllPresets(cameraId) > 0; //值为删除的条数
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 根据索引index获取预置位
	public YLPresetItem getPreset(String cameraId, int index)
	{
		YLPresetItem ret = null;
		try
		{
			ret = mService.getPreset(cameraId, index);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 重命名预置位（通过索引index重命名名称newName）
	public boolean renamePreset(String cameraId, int index, String newName)
	{
		boolean ret = false;
		try
		{
			// Like clearAllPresets, a count of 0, for example for an unknown index, becomes false.
			ret = mService.renamePreset(cameraId, index, newName) > 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	// 获取预置位列表
	public List<YLPresetItem> getPresetList(String cameraId)
	{
		// The empty list is used only when the call throws; whatever the service returns,
		// including null, replaces it unchanged.
		List<YLPresetItem> result = new ArrayList<YLPresetItem>();
		try
		{
			result = mService.getPresetList(cameraId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public void registerCameraListener(CameraListener listener, Handler handler)
	{
		// To remove this listener later, the same listener instance must be passed to
		// unregisterCameraListener.
		SDKCallbackImpl.getInstance().registerSDKCallback(listener,
				new SDKUtil.HandlerExecutor(handler));
	}

	public void unregisterCameraListener(CameraListener listener)
	{
		SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
	}

	public boolean canPanTilt(String id)
	{
		try
		{
			return mService.canPanTilt(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The direction value is passed through without checks; this class keeps no record of which
	 * cameras are moving, so pairing this call with stopMoving is up to the caller.
	 */
	public void startMoving(String id,int direction)
	{
		try
		{
			mService.startMoving(id,direction);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopMoving(String id)
	{
		try
		{
			mService.stopMoving(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void resetPTZ(String id)
	{
		try
		{
			mService.resetCameraPtz(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 0 is returned both on failure and when the service itself returns 0.
	 */
	public int resetCamera(String id)
	{
		try
		{
			return mService.resetCamera(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public String getCameraName(String id)
	{
		// Returns an empty string only on failure; a null from the service is passed on unchanged.
		String name = "";
		try
		{
			name = mService.getCameraName(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return name;
	}

	public int getFramingMode(String id)
	{
		try
		{
			return mService.getFramingMode(id);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public boolean setFramingMode(String id, int mode)
	{
		try
		{
			return mService.setFramingMode(id,mode);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * No camera id is taken; 0 means either no people or a failed call.
	 */
	public int getNumberOfPeopleInCamera()
	{
		int number = 0;
		try
		{
			number = mService.getNumberOfPeopleInCamera();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * Both callbacks are empty by default, so a subclass overrides only the events it needs.
	 */
	public abstract static class CameraListener
	{
		public void onFrameModeChanged(String cameraId, int mode)
		{
		}


		public void onPresetListChanged(String cameraId, List<YLPresetItem> presetList)
		{
		}
	}
}
