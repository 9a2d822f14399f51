/*
 * Wraps one sysfs attribute file opened with a RandomAccessFile mode string. Each read seeks to
 * offset 0 and returns the first line, and each write seeks to 0 and writes the value followed by
 * a newline. The R and W flags, taken from the mode, gate reads and writes with an IOException.
 */
package se.zenvoto.h1162;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class represents a file in the sysfs virtual filesystem.
 */
public class SysfsFile {

    private static final int R = 1;
    private static final int W = 2;
    private int flags;
    private String path;
    private RandomAccessFile file;

    public SysfsFile(String filepath, String mode) throws IOException {

        File f = new File(filepath);

        file = new RandomAccessFile(f, mode);
        path = filepath;
        flags = 0;

        // With mode "rw" both flags are set; with "r" alone, set throws "Bad mode (RO)".
        if (mode.contains("r")) flags |= R;
        if (mode.contains("w")) flags |= W;
    }

    public void close() {
        try {
            file.close();
        } catch (Exception e) {
        }
        file = null;
    }

    public String getString() throws IOException {

        if ((flags & R) == 0) throw new IOException("Bad mode");

        file.seek(0);
        return file.readLine();
    }

    public int getInt() throws IOException {

        String s = getString();

        // A null line, meaning the file is empty, gives 0 instead of a parse error.
        if (s != null) return Integer.parseInt(s);
        else return 0;
    }

    public float getFloat() throws IOException {

        String s = getString();

        if (s != null) return Float.parseFloat(s);
        else return 0;
    }

    public void set(String buf) throws IOException {

        if ((flags & W) == 0) throw new IOException("Bad mode (RO)");

        file.seek(0);
        file.writeBytes(buf + "\n");
    }

    public void set(int i) throws IOException {
        set("" + i);
    }
}
