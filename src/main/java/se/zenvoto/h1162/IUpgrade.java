/*
 * Names shared with the upgrade package. It defines two intent actions, the extra keys for the
 * package file name and the upgrade result, and integer result codes from 0 for success to 3.
 */
package se.zenvoto.h1162;

public interface IUpgrade {

    public static final String PACKAGE_NAME = "se.zenvoto.h1162.sysupgrade";

    public static final String ACTION_SYSTEM_UPGRADE = "se.zenvoto.h1162.intent.action.sysupgrade.PERFORM_UPGRADE";

    public static final String ACTION_UPGRADE_PROCESSED = "se.zenvoto.h1162.intent.action.sysupgrade.UPGRADE_PROCESSED";

    public static final String PARAM_PACKAGE_FILENAME = "pkg-filename";

    public static final String PARAM_UPGRADE_RESULT = "upgrade-result";

    // Operation result enum
    public static final int RESULT_OK = 0;

    public static final int RESULT_NO_RECOVERYSYSTEM_SERVICE = 1;

    public static final int RESULT_VALIDATION_FAILED = 2;

    public static final int RESULT_OPERATION_FAILED = 3;
}
