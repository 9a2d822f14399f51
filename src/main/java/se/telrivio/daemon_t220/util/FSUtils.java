package se.telrivio.daemon_t220.util;

import java.io.File;

import org.slf4j.LoggerFactory;

/**
 * Filesystem utils, etc
 */
public final class FSUtils
{

    /**
     * Logger
     */
    private static org.slf4j.Logger LOG = LoggerFactory.getLogger(FSUtils.class);

    //===============================================================================================
    // FILENAMES and PATHS

    public final static char CH_FOLDER_SEPARATOR = File.separatorChar;


    // ...................
    public static String appendFileName(String sPath, String sFileName)
    {
        // check is path good
        if (sPath == null || sPath.length() < 1) {
            // A null or empty path or name gives null instead of a partial path.
            LOG.warn("appendFileName(): Invalid path!");
            return null;
        }

        // check is filename good
        if (sFileName == null || sFileName.length() < 1) {
            LOG.warn("appendFileName(): Invalid file name!");
            return null;
        }

        // add a separator if needed
        if (sPath.charAt(sPath.length() - 1) != CH_FOLDER_SEPARATOR) {
            // A separator is added only if missing: "/data/logs" + "a.txt" gives
            // "/data/logs/a.txt", and a trailing "/" is not doubled.
            sPath += CH_FOLDER_SEPARATOR;
        }

        // return the full_qualified_path
        return sPath + sFileName;

    } // appendFileName

    // ...................
    public static boolean deleteFile(String sPathToFile)
    {
        // create the file
        File f = new File(sPathToFile);
        // Returns false when nothing was deleted, including a missing file.
        return f.delete();
    }

} // class FSUtils
