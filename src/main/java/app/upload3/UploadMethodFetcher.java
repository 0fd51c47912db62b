/*
 * Asks the server how a video upload should be routed and turns the reply into an
 * UploadMethodResult. getUploadMethod sends the standard params, the video type and the preferred
 * method through makeRequestWithRetry and sendRequest as a blocking call. It then maps the method
 * string to USER_UPLOAD or AVS; any other reply is treated as a Base64 token that is split into IV
 * and ciphertext and AES-decrypted for ANTIX_YOUTUBE. The failures it handles are logged and
 * reported as TRY_AGAIN rather than thrown.
 */
package app.upload3;

import android.content.Context;
import android.text.TextUtils;

import api2.ApiMethod;
import api2.ApiRequest;
import api2.ApiResult;
import api2.ApiUtils;

import app.core2.Base64Utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import upload3.ConstantTable;
import upload3.UploadKind;

public class UploadMethodFetcher {
    private final Context context;
    private final String preferred;

    public UploadMethodFetcher(Context context, String preferred) {
        this.context = context;

        this.preferred = preferred;
    }

    /**
     * The key is built by appending the characters for each code point in ConstantTable.table and
     * encoding the string with the platform default charset. With CBC and NoPadding, the IV must
     * be 16 bytes and the ciphertext a whole number of 16-byte blocks, or init or doFinal throws.
     * The plaintext comes back with no padding removed.
     */
    private byte[] decrypt(byte[] encrypted, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        StringBuilder key = new StringBuilder();
        for (int c : ConstantTable.table) {
            key.append(Character.toChars(c));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec paramSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.toString().getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * No result, an unsuccessful result and a missing JSON body all become
     * GetUploadMethodException, so the retry loop treats them the same way.
     */
    private JSONObject sendRequest(JSONObject json) throws GetUploadMethodException {
        ApiRequest apiRequest = new ApiRequest(json, ApiMethod.GET_UPLOAD_METHOD, context);
        ApiResult apiResult = apiRequest.execute();

        if (apiResult == null) {
            throw new GetUploadMethodException("No response from API");
        }
        if (!apiResult.isSuccess()) {
            throw new GetUploadMethodException("Unsuccessful response from API");
        }

        JSONObject response = apiResult.getResponse();
        if (response == null) {
            throw new GetUploadMethodException("No JSON from API");
        }

        return response;
    }

    /**
     * Makes up to 3 attempts. A JSON error stops at once, while request failures are logged and
     * retried until the third, which is rethrown. Because of that rethrow, the final return null
     * cannot be reached.
     */
    private JSONObject makeRequestWithRetry(JSONObject json, String operation) throws GetUploadMethodException {
        for (int i = 0; i < 3; i++) {
            try {
                // The same object is reused on each attempt, so putting operation again just
                // overwrites the same key.
                json.put("operation", operation);
                return sendRequest(json);
            } catch (JSONException e) {
                Logger2.logCaught("GetUploadMethod", "makeRequestWithRetry: JSONException", e);
                throw new GetUploadMethodException(e.getMessage());
            } catch (GetUploadMethodException e) {
                if (i == 2) {
                    throw e;
                }
                Logger2.w("GetUploadMethod", "makeRequestWithRetry: " + e);
            }
        }

        return null;
    }

    public UploadMethodResult getUploadMethod(UploadKind kind) {
        Logger2.i("GetUploadMethod", "makeRequest");
        JSONObject json = ApiUtils.getStandardParams(context);
        try {
            // Any kind other than MOVIE is sent as "highlight".
            json.put("video_type", kind == UploadKind.MOVIE ? "movie" : "highlight");
            json.put("prefer", preferred);
        } catch (JSONException e) {
            Logger2.logCaught("GetUploadMethod", "makeRequest: JSONException", e);
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        JSONObject response;

        try {
            response = makeRequestWithRetry(json, "get_upload_method");
        } catch (GetUploadMethodException e) {
            Logger2.logFailure("GetUploadMethod", "makeRequest: GetUploadMethodException", e);
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        if (!response.has("method")) {
            Logger2.log("GetUploadMethod", "makeRequest: !method");
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        String method;
        try {
            method = response.getString("method");
        } catch (JSONException e) {
            Logger2.log("GetUploadMethod", "makeRequest: JSONException");
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        // The method names are matched exactly and case-sensitively. Any other string, including
        // an unknown one, falls through to the access-token path.
        if (method.equals("User YouTube")) {
            Logger2.log("GetUploadMethod", "makeRequest: User YouTube");
            return new UploadMethodResult(UploadMethodResult.Method2.USER_UPLOAD);
        }

        if (method.equals("AVS")) {
            Logger2.log("GetUploadMethod", "getAndUseVendorGoogleCredential: AVS");
            return new UploadMethodResult(UploadMethodResult.Method2.AVS);
        }

        String b64EncodedAccessToken;
        try {
            b64EncodedAccessToken = response.getString("access_token");
        } catch (JSONException e) {
            Logger2.logCaught("GetUploadMethod", "makeRequest: JSONException 2", e);
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        if (TextUtils.isEmpty(b64EncodedAccessToken)) {
            Logger2.log("GetUploadMethod", "makeRequest: b64EncodedAccessToken empty");
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        // The decoded token holds a 16-byte IV followed by the encrypted access token.
        byte[] ivAndAccessToken = Base64Utils.decodeUrlSafe(b64EncodedAccessToken).getBytes(StandardCharsets.UTF_8);
        // Bytes 0–15 become the CBC IV and the rest the ciphertext; for example, 48 decoded bytes
        // give a 16-byte IV and 32 bytes, two AES blocks, to decrypt.
        byte[] iv = Arrays.copyOfRange(ivAndAccessToken, 0, 16);
        byte[] encrypted = Arrays.copyOfRange(ivAndAccessToken, 16, ivAndAccessToken.length);

        byte[] accessTokenBytes;
        try {
            accessTokenBytes = decrypt(encrypted, iv);
        } catch (Exception e) {
            Logger2.logCaught("GetUploadMethod", "makeRequest: Exception", e);
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        String accessToken;
        try {
            // All decrypted bytes are read as UTF-8, because NoPadding strips nothing from the
            // end.
            accessToken = new String(accessTokenBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.logCaught("GetUploadMethod", "makeRequest: UnsupportedEncodingException", e);
            return new UploadMethodResult(UploadMethodResult.Method2.TRY_AGAIN);
        }

        // This is the only path that returns a payload.
        return new UploadMethodResult(UploadMethodResult.Method2.ANTIX_YOUTUBE, accessToken);
    }

    /**
     * This checked exception carries failure messages from sendRequest through the retry loop to
     * getUploadMethod, where it becomes TRY_AGAIN.
     */
    private static class GetUploadMethodException extends Exception {
        GetUploadMethodException(String message) {
            super(message);
        }
    }
}
