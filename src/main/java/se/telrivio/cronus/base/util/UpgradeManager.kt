package se.telrivio.cronus.base.util

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import se.telrivio.cronus.PanelApplication

class UpgradeManager(private val application: PanelApplication) {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    // Set once so that only one upgrade is ever started
    private var upgradeProcessStarted = false

    // The app's own folder, which no other app can write to before the install
    private fun getApkStorage(): String {
        return application.filesDir.path + "/"
    }

    private fun getCronusFilePath(): String {
        return getApkStorage() + "cronus.apk"
    }

    fun autoUpgrade(url: String?) {
        if (null == url) {
            logger.warn("URL is null!")
            return
        }
        if (upgradeProcessStarted) {
            return
        }
        upgradeProcessStarted = true
        // The download runs on its own, so the caller (the UI) goes on at once
        CoroutineScope(Dispatchers.IO).launch {
            downloadArchive(url)
        }
    }

    fun downloadArchive(url: String) {
        val fullFileName = getCronusFilePath()
        val cronusFile = File(fullFileName)
        try {
            GenericDownloadFile.downloadFile(url, cronusFile)
            triggerCronusAutoUpgrade(application, cronusFile.absolutePath)
        } catch (e: IOException) {
            logger.warn(e.message)
        }
    }

    private fun triggerCronusAutoUpgrade(context: Context, absolutePath: String) {
        application.daemonExecutor.sendMessageUpgradeCronus(context, absolutePath)
    }
}
