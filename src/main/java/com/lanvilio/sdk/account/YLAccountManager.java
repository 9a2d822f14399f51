package com.lanvilio.sdk.account;

import android.os.Handler;
import android.os.RemoteException;

import com.lanvilio.sdk.base.BaseManager;
import com.lanvilio.sdk.base.SDKCallbackImpl;
import com.lanvilio.sdk.base.account.YLAccount;
import com.lanvilio.sdk.base.utils.SDKUtil;

import java.util.List;

/**
 * SDK manager for the default account and all account info, and for listening to account changes
 */
public class YLAccountManager extends BaseManager {
    private static YLAccountManager sInstance;

    private YLAccountManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The service handle is
     * taken once, when that instance is built.
     */
    public synchronized static YLAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new YLAccountManager();
        }
        return sInstance;
    }

    /**
     * Gets the default account
     *
     * @return YLAccount
     */
    public YLAccount getDefaultAccount() {
        // Only RemoteException is caught and turned into null. Any other exception reaches the
        // caller.
        try {
            return mService.getDefaultAccount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set the default account
     *
     * @param account: Object which need to set default
     * @return true if set successful，or false
     */
    public boolean setDefaultAccount(YLAccount account) {
        // Returns false both when the service refuses and when the remote call fails.
        try {
            return mService.setDefaultAccount(account);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get all accounts
     *
     * @return all accounts,or null
     */
    public List<YLAccount> getAllAccounts() {
        // null here means the remote call failed.
        try {
            return mService.getAllAccounts();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Set the account changed listener
     *
     * @param listener account change listener
     * @param handler  executed thread
     */
    public void registerAccountChangeListener(AccountChangeListener listener, Handler handler) {
        // Account events reach only AccountChangeListener instances and run on the handler's
        // thread. Registering the same listener again replaces its handler.
        SDKCallbackImpl.getInstance().registerSDKCallback(listener, new SDKUtil.HandlerExecutor(handler));
    }

    /**
     * Remove the account change listener
     *
     * @param listener: the account change listener which need to remove
     */
    public void unregisterAccountChangeListener(AccountChangeListener listener) {
        SDKCallbackImpl.getInstance().unregisterSDKCallback(listener);
    }

    /**
     * Account change listener
     */
    public static abstract class AccountChangeListener {
        /**
         * callback will be executed when account changed
         *
         * @param type    type of the change
         * @param account YLAccount
         */
        public void onAccountChanged(int type, YLAccount account) {
        }
    }
}
