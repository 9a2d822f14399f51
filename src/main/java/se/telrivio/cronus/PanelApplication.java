/*
 * Process-wide entry point that builds and owns the app's long-lived services and exposes them
 * through getters to the rest of the code. Crash reporting is set up in attachBaseContext, before
 * onCreate. onCreate then creates the daemon executor, asks it for device ownership and storage
 * permissions, and builds the Dagger component chain: application, then persistence, then network,
 * then Argus on top of the network component. The server host, port and any stored secret are read
 * from PanelPreferences and pushed into the network interceptors before the Argus component is
 * built. The getters return null until onCreate has run.
 */
package se.telrivio.cronus;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telrivio.core.resources.ServerResourcesManager;
import se.telrivio.cronus.base.util.UpgradeManager;
import se.telrivio.cronus.components.application.ApplicationComponent;
import se.telrivio.cronus.components.application.ApplicationContextModule;
import se.telrivio.cronus.components.application.DaggerApplicationComponent;
import se.telrivio.cronus.components.argus.ArgusComponent;
import se.telrivio.cronus.components.argus.DaggerArgusComponent;
import se.telrivio.cronus.components.logging.CrashLogFactory;
import se.telrivio.cronus.components.logging.LoggingModule;
import se.telrivio.cronus.components.net.DaggerNetComponent;
import se.telrivio.cronus.components.net.NetComponent;
import se.telrivio.cronus.components.ntpserver.NTPTimeManager;
import se.telrivio.cronus.components.persistance.DaggerPersistenceComponent;
import se.telrivio.cronus.components.persistance.PersistenceComponent;
import se.telrivio.cronus.components.persistance.preferences.PanelPreferences;
import se.telrivio.cronus.components.watchdog.WatchDogManager;
import se.telrivio.cronus.receivers.TimeTickReceiver;
import se.telrivio.cronus.service.daemon.DaemonExecutor;
import se.telrivio.cronus.util.LogRotateManager;
import se.telrivio.cronus.util.hardware.DevicesUtil;

/**
 * The {@link android.app.Application} context.
 */
public class PanelApplication extends Application {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Each component and manager field below without an initializer is assigned once in onCreate
     * and stays null before then.
     */
    private ApplicationComponent mApplicationComponent;

    private PersistenceComponent mPersistenceComponent;

    private NetComponent mServerComponent;

    private ArgusComponent mArgusComponent;

    private ServerResourcesManager resourcesManager;

    private WatchDogManager watchDogManager;

    private DataRepository mDataRepository;

    private final TimeTickReceiver timeTickReceiver = new TimeTickReceiver();

    private final LogRotateManager logRotateManager = new LogRotateManager();

    private VersionInformation mVersionInformation;

    private LoggingModule mLoggingModule;

    private UpgradeManager mUpgradeManager;

    private DaemonExecutor daemonExecutor;

    private NTPTimeManager ntpTimeManager;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        // ACRA is initialised here rather than in onCreate so crashes during onCreate are already
        // captured. Reports are formatted as JSON and handed to the senders from CrashLogFactory.
        final CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this)
                .setBuildConfigClass(BuildConfig.class)
                .setReportFormat(StringFormat.JSON);
        builder.setReportSenderFactoryClasses(CrashLogFactory.class);
        ACRA.init(this, builder);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("onCreate");

        DevicesUtil.setupDevicesUtil();

        mVersionInformation = new VersionInformation(this.getApplicationContext());

        mLoggingModule = new LoggingModule(this.getApplicationContext());

        // The executor must exist before the two private helpers below, since both send their
        // messages through it.
        daemonExecutor = new DaemonExecutor(this);

        makeCronusDeviceOwner();

        setCronusStoragePermissions();

        mDataRepository = new DataRepository();

        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationContextModule(new ApplicationContextModule(this)).build();

        // The persistence component is built from the application component, so these two builds
        // must stay in this order.
        mPersistenceComponent = DaggerPersistenceComponent.builder().applicationComponent(mApplicationComponent).build();

        PanelPreferences panelPreferences = mPersistenceComponent.panelPreferences();

        mServerComponent = DaggerNetComponent.builder().build();

        // The network component is configured from stored preferences. The host interceptor gets
        // the HTTPS scheme with the stored host and port, and the auth interceptor gets a token
        // only when a non-empty secret is stored.
        mServerComponent.hostInterceptor().updateHost("https", panelPreferences.getServerHost(), panelPreferences.getServerPort());

        String token = getPersistenceComponent().panelPreferences().getSecret();

        if (!TextUtils.isEmpty(token)) {
            mServerComponent.authInterceptor().setToken(token);
        }

        // Built from the already configured network component; FileDownloader takes its
        // PanelService from this component.
        mArgusComponent = DaggerArgusComponent.builder().netComponent(mServerComponent).build();

        resourcesManager = new ServerResourcesManager(this.getCacheDir());

        resourcesManager.start();

        watchDogManager = new WatchDogManager(this, mPersistenceComponent.panelPreferences());

        // The callback is set before registration so the receiver has it from the first broadcast
        // it is delivered.
        timeTickReceiver.setCallback(this, logRotateManager);

        timeTickReceiver.register(this);

        mUpgradeManager = new UpgradeManager(this);

        // Created last, from the daemon executor and the preferences built above.
        ntpTimeManager = new NTPTimeManager(daemonExecutor, mPersistenceComponent.panelPreferences());
    }

    /**
     * Retrive the {@link ApplicationComponent} component.
     *
     * @return component
     */
    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    /**
     * Retrive the {@link PersistenceComponent} component.
     *
     * @return component
     */
    public PersistenceComponent getPersistenceComponent() {
        return mPersistenceComponent;
    }

    /**
     * Retrive the {@link ServerResourcesManager}.
     *
     * @return manager
     */
    public ServerResourcesManager getServerResourcesManager() {
        return resourcesManager;
    }

    /**
     * Retrive the {@link NetComponent} component.
     *
     * @return component
     */
    public NetComponent getServerComponent() {
        return mServerComponent;
    }

    /**
     * Retrive the {@link ArgusComponent} component.
     *
     * @return component
     */
    public ArgusComponent getArgusComponent() {
        return mArgusComponent;
    }

    /**
     * Retrive the {@link DataRepository}.
     *
     * @return repository
     */
    public DataRepository getDataRepository() {
        return mDataRepository;
    }

    /**
     * Retrive the {@link VersionInformation}.
     *
     * @return information
     */
    public VersionInformation getVersionInformation() {
        return mVersionInformation;
    }

    /**
     * Retrive the {@link UpgradeManager}.
     *
     * @return manager
     */
    public UpgradeManager getUpgradeManager() {
        return this.mUpgradeManager;
    }

    public DaemonExecutor getDaemonExecutor() {
        return daemonExecutor;
    }

    public NTPTimeManager getNTPTimeManager() {
        return ntpTimeManager;
    }

    /**
     * Called in onCreate before the storage grants are sent.
     */
    private void makeCronusDeviceOwner() {
        daemonExecutor.sendMessageAcquireDeviceOwnership();
    }

    /**
     * Each grant is sent as a shell command string through the daemon executor and names this
     * app's own package.
     */
    private void setCronusStoragePermissions() {
        daemonExecutor.sendMessageShell("pm grant se.telrivio.cronus android.permission.READ_EXTERNAL_STORAGE");
        daemonExecutor.sendMessageShell("pm grant se.telrivio.cronus android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Delegates to the daemon executor; nothing held by this class is torn down first.
     */
    public void restartAfterUpgrade() {
        daemonExecutor.restartAfterUpgrade();
    }
}
