/*
 * Converts text to and from URL-safe Base64 through android.util.Base64. The one-argument
 * overloads go through the $default helpers, which fill in UTF-8 when the charset is left out.
 * Decoding strips trailing '=' padding before the bytes reach the decoder.
 */
package app.core2;

import android.util.Base64;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Base64Utils {

    public static final Base64Utils instance = new Base64Utils();

    private Base64Utils() {
    }

    /**
     * Decodes using the default charset Charsets.UTF_8.
     */
    public static final String decodeUrlSafe(String str) {
        return decodeUrlSafe$default(str, null, 2, null);
    }

    public static final String decodeUrlSafe(String str, Charset charset) {
        Intrinsics.checkNotNullParameter(charset, "charset");
        // A null or empty input returns an empty string without any decoding.
        if (!(str == null || str.length() == 0)) {
            Base64Utils base64Utils = instance;
            // The input is always turned into bytes with Charsets.UTF_8. The charset argument only affects
            // how the decoded bytes become text.
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            // Flag 8 is Base64.URL_SAFE, so '-' and '_' are read in place of '+' and '/'.
            return new String(base64Utils.decodeBytes(bytes, 8), charset);
        }
        return "";
    }

    /**
     * Bit 2 of the mask marks the charset as omitted, which makes it fall back to Charsets.UTF_8.
     */
    public static String decodeUrlSafe$default(String str, Charset charset, int i, Object obj) {
        if ((i & 2) != 0) {
            charset = Charsets.UTF_8;
        }
        return decodeUrlSafe(str, charset);
    }

    public static final String encodeUrlSafe(String str) {
        Intrinsics.checkNotNullParameter(str, "string");
        return encodeUrlSafe$default(str, null, 2, null);
    }

    public static final String encodeUrlSafe(String string, Charset charset) {
        Intrinsics.checkNotNullParameter(string, "string");
        Intrinsics.checkNotNullParameter(charset, "charset");
        byte[] bytes = string.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // Flag 10 combines URL_SAFE (8) and NO_WRAP (2): '-' and '_' replace '+' and '/', and no
        // line breaks are inserted, so the output can sit in a URL.
        String strEncodeToString = Base64.encodeToString(bytes, 10);
        Intrinsics.checkNotNullExpressionValue(strEncodeToString, "encodeToString(string.to…L_SAFE or Base64.NO_WRAP)");
        return strEncodeToString;
    }

    public static String encodeUrlSafe$default(String string, Charset charset, int i, Object o) {
        if ((i & 2) != 0) {
            charset = Charsets.UTF_8;
        }
        return encodeUrlSafe(string, charset);
    }

    public final byte[] decodeBytes(byte[] base64Data, int i) {
        Intrinsics.checkNotNullParameter(base64Data, "base64Data");
        int length = base64Data.length;
        // Padding bytes ('=' is 61) are dropped by shortening the length rather than by copying
        // the array. For "aGk=" the decoder sees only "aGk" and returns the bytes of "hi".
        while (length > 0 && base64Data[length - 1] == 61) {
            length--;
        }
        byte[] bArrDecode = Base64.decode(base64Data, 0, length, i);
        Intrinsics.checkNotNullExpressionValue(bArrDecode, "decode(base64Data, 0, len, flags)");
        return bArrDecode;
    }
}
