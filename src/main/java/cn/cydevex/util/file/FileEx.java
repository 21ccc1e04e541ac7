package cn.cydevex.util.file;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileEx {

    /**
     * @return the JSON object the file holds in that charset, or null when it is missing,
     * unreadable or not a JSON object
     */
    public static JSONObject loadFromFile(File file, String charset) {
        try {
            return new JSONObject(readText(new FileInputStream(file), charset));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String readText(InputStream in, String charset) throws IOException {
        return new String(readBytes(in), charset);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * @return false when the file could not be written
     */
    public static boolean saveToFile(JSONObject jsonObject, File file, String charset) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(jsonObject.toString().getBytes(charset));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
