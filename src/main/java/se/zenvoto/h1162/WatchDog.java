/*
 * Forwards kick() and setTimeout() to its own PIC object, and rejects timeouts outside 1 to 3600
 * with an IOException.
 */
package se.zenvoto.h1162;

import java.io.IOException;

public class WatchDog
{
    private PIC pic = new PIC();

    public void kick()
    {
        pic.wdogKick();
    }

    public void setTimeout(int s) throws IOException
    {
        if (s < 1 || s > 3600)
            throw new IOException("timeout out of range: " + s);

        pic.wdogSetTimeout(s);
    }
}
