/*
 * Checks once a minute, starting immediately, whether the server accepts the panel again. It sends
 * an update request with stamp 0 along with the current version, platform and device type. Any 200
 * reply counts as a restored session and triggers onSessionRestored; any other status is ignored,
 * and the check repeats. start and stop share one Timer field, so repeated calls only log a
 * warning.
 */
package se.telrivio.cronus.service.sync;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import se.telrivio.cronus.BuildConfig;
import se.telrivio.cronus.VersionInformation;
import se.telrivio.cronus.components.argus.PanelService;
import se.telrivio.cronus.util.hardware.DevicesUtil;

@SuppressWarnings("WeakerAccess")
public final class RecoverService {

    public interface Callback {
        void onSessionRestored();
    }

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Milliseconds between recovery attempts: one minute.
     */
    private static final int POLL_PERIOD = 60000;

    protected final Callback callback;
    private final PanelService panelService;
    private final VersionInformation versionInformation;

    private Timer mTimer;

    public RecoverService(final Callback callback, final PanelService panelService, final VersionInformation versionInformation) {
        this.callback = callback;
        this.panelService = panelService;
        this.versionInformation = versionInformation;
    }

    public void start() {
        if (mTimer != null) {
            LOG.warn("RecoverService is already started!");
        } else {
            LOG.debug("RecoverService is starting");
            mTimer = new Timer();
            mTimer.schedule(new DataPollTask(), 0, POLL_PERIOD);
        }
    }

    public void stop() {
        if (mTimer == null) {
            LOG.warn("RecoverService is already stopped!");
        } else {
            LOG.debug("RecoverService is finishing");
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void tryToRecover() {
        try {
            final String versionCode = String.valueOf(BuildConfig.VERSION_CODE);
            final String platform = versionInformation.getPlatform();
            final String deviceType = DevicesUtil.getDeviceType();
            // Stamp 0 is sent each time and the reply body is discarded; only the status code
            // matters.
            Boolean isLogged = execute(panelService.update(0, versionCode, BuildConfig.VERSION_NAME, platform, deviceType));
            // Unboxing is safe here because execute always returns TRUE or FALSE, never null.
            if (isLogged) {
                // Nothing stops the timer here, so this fires again every minute for as long as
                // the server keeps answering 200.
                callback.onSessionRestored();
            }
        } catch (UnauthorizedException ex) {
            LOG.debug("Server sync unauthorized: ", ex);
        } catch (IOException ex) {
            // Network failures are only logged, and the next attempt follows one period later.
            LOG.debug("Server sync failed: ", ex);
        }
    }

    private static <T> Boolean execute(final Call<T> call) throws IOException {
        final Response<T> response = call.execute();
        int code = response.code();

        // HTTP errors never throw here: 200 gives true, while 401, 500 or any other code gives
        // false.
        return code == 200;
    }

    private final class DataPollTask extends TimerTask {
        @Override
        public void run() {
            tryToRecover();
        }
    }
}
