/*
 * Stores JSON objects in files and unpacks JSON string arrays. readJsonFile parses only the first
 * line, which matches writeJsonFile because JSONObject.toString() writes compact single-line text.
 * An object spread over several lines would fail to parse and give null. Failures are logged and
 * turned into null results rather than thrown.
 */
package app.core2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;

public final class JsonUtils {

    public static final JsonUtils instance = new JsonUtils();

    private JsonUtils() {
    }

    public static final JSONObject readJsonFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        if (!file.exists()) {
            Logger2.i("JSONUtils", "# readJSONFile - !file.exists()");
            // Null covers a missing file, an open failure, an empty file and a first line that is
            // not a JSON object.
            return null;
        }
        FileInputStream fileInputStream;
        String line = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger2.error("JSONUtils", "# readJSONFile - FileNotFound", e);
            return null;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        try {
            line = bufferedReader.readLine();
        } catch (IOException e2) {
            Logger2.error("JSONUtils", "# readJSONFile - Read line fail", e2);
        }
        JSONObject jSONObject = null;
        if (line != null) {
            try {
                jSONObject = new JSONObject(line);
            } catch (JSONException e3) {
                Logger2.error("JSONUtils", "# readJSONFile - Read JSON fail", e3);
            }
        }
        try {
            // Closing the reader also closes the underlying stream, and a close failure is only
            // logged while the parsed object is still returned.
            bufferedReader.close();
        } catch (IOException e4) {
            Logger2.error("JSONUtils", "# readJSONFile - Close JSON fail", e4);
        }
        return jSONObject;
    }

    public final String[] unpackStringArray(String json) {
        Intrinsics.checkNotNullParameter(json, "json");

        Logger2.i("JSONUtils", "unpackJSONEncodedStringArray: " + json);
        try {
            JSONArray items = new JSONArray(json);
            // There is one slot per array element, filled in order, so ["a","b"] gives {"a", "b"}.
            // Malformed JSON, or any JSONException while reading an element, gives null for the
            // whole result.
            String[] strings = new String[items.length()];
            for (int i3 = 0; i3 < strings.length; i3++) {
                String string = items.getString(i3);
                Intrinsics.checkNotNullExpressionValue(string, "items.getString(index)");
                strings[i3] = string;
            }
            return strings;
        } catch (JSONException e) {
            Logger2.exception("JSONUtils", "unpackJSONEncodedStringArray: JSONException", e);
            return null;
        }
    }

    public final void writeJsonFile(File file, JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        File parentFile = file.getParentFile();
        // Missing parent directories are created first so the writer can open the file. A file
        // with no parent path skips this step.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        FileWriter fileWriter = null;
        try {
            // The file is overwritten, not appended to. Write errors and flush or close errors are
            // logged separately and never thrown.
            fileWriter = new FileWriter(file, false);
            fileWriter.write(jsonObject.toString());
        } catch (IOException e) {
            Logger2.error("JSONUtils", "# writeJSONFile - writing JSON fail", e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e2) {
                    Logger2.error("JSONUtils", "# writeJSONFile - flushing JSON fail", e2);
                }
            }
        }
    }
}
