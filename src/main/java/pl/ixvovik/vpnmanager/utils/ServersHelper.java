/*
 * Streams an OkHttp response body into a file and reports success as a boolean, logging any
 * IOException instead of throwing it.
 */
package pl.ixvovik.vpnmanager.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class ServersHelper {
    /**
     * Writes okhttp3.ResponseBody to device file system.
     *
     * @param body okhttp3.ResponseBody to read from.
     * @param file File output.
     *
     * @return true if successful, otherwise false.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                int read;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies until read returns -1 at end of stream, writing only the bytes each read
                // returned, at most 4096, so a 10000-byte body might go as 4096, 4096 and 1808.
                while (true) {
                    read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                Log.e("VPN Manager", e.getMessage());

                return false;
            } finally {
                // The nested finally closes the output stream even if closing the input throws; a
                // close failure reaches the outer catch and turns an earlier true into false.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("VPN Manager", e.getMessage());

            return false;
        }
    }
}
