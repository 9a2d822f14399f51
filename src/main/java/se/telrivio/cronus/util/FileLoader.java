/*
 * Reads a whole text file into one string, ending every line, including the last one, with '\n'.
 */
package se.telrivio.cronus.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileLoader {

    public static String loadFileAsString(final String path) throws IOException {
        File file = new File(path);
        FileReader r = new FileReader(file);
        BufferedReader inputStream = new BufferedReader(r);

        StringBuilder sb = new StringBuilder();
        String newLine;
        while ((newLine = inputStream.readLine()) != null) {
            // readLine strips the terminator, so files with "\r\n" or "\n" line ends give the same
            // result.
            sb.append(newLine).append('\n');
        }

        inputStream.close();
        r.close();

        return sb.toString();
    }
}
