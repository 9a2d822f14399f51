/*
 * Gives app services shared access to the components held by the application object, and logs two
 * lifecycle callbacks. Each getter casts the running Application to PanelApplication, so a service
 * run under any other application class fails with ClassCastException on first use.
 */
package se.telrivio.cronus.base.service;

import android.app.Service;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.cronus.PanelApplication;
import se.telrivio.cronus.components.application.ApplicationComponent;
import se.telrivio.cronus.components.net.NetComponent;
import se.telrivio.cronus.components.persistance.PersistenceComponent;

public abstract class BaseService extends Service {

    /**
     * getClass() returns the runtime subclass, so log lines carry the concrete service's name
     * rather than BaseService.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    protected ApplicationComponent getApplicationComponent() {
        return ((PanelApplication) getApplication()).getApplicationComponent();
    }

    protected NetComponent getServerComponent() {
        return ((PanelApplication) getApplication()).getServerComponent();
    }

    protected PersistenceComponent getPersistenceComponent() {
        return ((PanelApplication) getApplication()).getPersistenceComponent();
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRebind(final Intent intent) {
        LOG.debug("onRebind");
        super.onRebind(intent);
    }
}
