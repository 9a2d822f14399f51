package com.lanvilio.sdk.base;

import android.os.Binder;

import com.lanvilio.sdk.base.call.YLCall;

import java.util.List;

/**
 * No-op receiver of the call service's events, given to ICallService.registerCallback, so a
 * subclass overrides only the events it dispatches.
 */
public class CallCallbackEmptyImpl extends Binder {

    public void onCallListUpdated(List<YLCall> calls) {
    }

    public void onRecordSuccess(String recordPath) {
    }

    public void onRecordFail(int errorCode) {
    }
}
