/*
 * Computes MD5 digests with Guava and returns them as 32-character lowercase hex strings, either
 * over a file's bytes or over a string's UTF-8 encoding. Any failure, such as an unreadable file,
 * is rethrown wrapped in an unchecked RuntimeException.
 */
package app.core2;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;

public class HashUtils {

    public static String hashFileMd5(File file) {
        try {
            HashFunction hashFunction = Hashing.md5();
            HashCode hash = Files.asByteSource(file).hash(hashFunction);
            return BaseEncoding.base16().lowerCase().encode(hash.asBytes());
        } catch (Exception e) {
            throw new RuntimeException("Failed to calculate MD5", e);
        }
    }

    public static String hashStringMd5(String content) {
        try {
            // Hashes the UTF-8 bytes, so the result matches hashing a file that holds the same
            // text in UTF-8.
            HashCode hash = Hashing.md5().newHasher()
                    .putString(content, Charsets.UTF_8)
                    .hash();
            return BaseEncoding.base16().lowerCase().encode(hash.asBytes());
        } catch (Exception e) {
            throw new RuntimeException("Failed to calculate MD5", e);
        }
    }
}
