/*
 * Creates and checks salted PBKDF2 password hashes. createHash draws a random 16-byte salt,
 * derives 20 bytes over 1000 iterations and joins count, salt and hash with colons.
 * validatePassword splits that string, decodes the salt and hash, and derives again with the
 * stored count and length. It then compares the two byte arrays, so hashes made with other
 * settings still check.
 */
package se.telrivio.security.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 password hashes. A hash is stored as "iterations:salt:hash" (salt and hash in
 * hex), so it carries what validatePassword needs to derive it again.
 */
public final class PasswordHash {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int SALT_BYTES = 16;
    private static final int HASH_BYTES = 20;
    private static final int ITERATIONS = 1000;

    private PasswordHash() {
    }

    public static String createHash(final String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        final byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        // A null password throws here, because toCharArray is called on it.
        final byte[] hash = pbkdf2(password.toCharArray(), salt, ITERATIONS, HASH_BYTES);
        // For example "1000:" followed by 32 hex digits of salt, a colon and 40 hex digits of
        // hash.
        return ITERATIONS + ":" + toHex(salt) + ":" + toHex(hash);
    }

    /**
     * @return false for a wrong password and for a stored value that is no hash of this form.
     */
    public static boolean validatePassword(final String password, final String correctHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // A null stored value becomes an empty array, so the length check below rejects it.
        final String[] parts = correctHash == null ? new String[0] : correctHash.split(":");
        if (password == null || parts.length != 3) {
            return false;
        }
        try {
            final int iterations = Integer.parseInt(parts[0]);
            final byte[] salt = fromHex(parts[1]);
            final byte[] hash = fromHex(parts[2]);
            // A count of zero or less, or an empty hash, returns false before PBEKeySpec sees it.
            if (iterations <= 0 || hash.length == 0) {
                return false;
            }
            // The derived length is taken from the stored hash, so a 32-byte stored hash is
            // checked against 32 derived bytes.
            return MessageDigest.isEqual(hash, pbkdf2(password.toCharArray(), salt, iterations, hash.length));
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] pbkdf2(final char[] password, final byte[] salt, final int iterations, final int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        final PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
    }

    private static String toHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            // A negative byte still prints as two digits: (byte) -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] fromHex(final String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Pair i covers characters 2i and 2i+1. For example "0aff" gives 0x0a, then 0xff cast
            // to -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
