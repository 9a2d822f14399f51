/*
 * Encrypts and decrypts byte arrays and strings with an AES key held in the Android Keystore under
 * a fixed alias, creating the key the first time one is needed. encrypt uses AES-GCM with a random
 * 12-byte IV placed before the ciphertext; decrypt reads that layout first and, if the input is
 * too short or fails authentication, decrypts the whole input with a fixed IV instead. The string
 * methods wrap these with Base64 on API 23 and later, and on older devices only Base64-encode the
 * bytes without encrypting them.
 */
package se.telrivio.cronus.util.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    private static final String KEY_ALIAS = "flowscapekey";
    private static final String AndroidKeyStore = "AndroidKeyStore";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    /**
     * IV used by decrypt for input that does not start with its own IV.
     */
    private static final String LEGACY_GCM_IV = "azxswedcvfrt";
    /**
     * 12 bytes is the usual GCM nonce size; the 128-bit tag adds 16 bytes to every ciphertext.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH_BITS = 128;

    private static KeyStore getKeyStore()
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(AndroidKeyStore);
        // The AndroidKeyStore provider is opened with load(null); it has no file or password to
        // read.
        keyStore.load(null);
        return keyStore;
    }

    private static boolean containsAlias(KeyStore keyStore)
            throws KeyStoreException {

        return keyStore.containsAlias(KEY_ALIAS);
    }

    private static void createKey(KeyStore keyStore)
            throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException {

        KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, AndroidKeyStore);
        // The key may encrypt and decrypt, with GCM and no padding only; randomized encryption is
        // turned off so callers may pass their own IV, as both encrypt and the fixed-IV path in
        // decrypt do.
        keyGen.init(
                new KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
        SecretKey key = keyGen.generateKey();
        keyStore.setKeyEntry(KEY_ALIAS, key, null, null);
    }

    private static KeyStore loadKeyStore()
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        KeyStore keyStore = getKeyStore();
        // The key is created lazily, so every encrypt and decrypt goes through this check before
        // using it.
        if (!containsAlias(keyStore)) {
            createKey(keyStore);
        }
        return keyStore;
    }

    private static SecretKey getSecretKey()
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableEntryException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore keyStore = loadKeyStore();
        // The cast expects a secret-key entry, which is what createKey stores under this alias.
        KeyStore.SecretKeyEntry secret = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        return secret.getSecretKey();
    }

    public static byte[] encrypt(byte[] textToEncrypt)
            throws BadPaddingException, IllegalBlockSizeException, UnrecoverableEntryException, CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        SecretKey secretKey = getSecretKey();
        // A new random IV on each call, since GCM needs a distinct IV for every encryption under
        // the same key.
        byte[] iv = new byte[GCM_IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
        byte[] enc = cipher.doFinal(textToEncrypt);
        // Output layout is IV then ciphertext with the tag at its end; for example 5 input bytes
        // give 12 + 5 + 16 = 33 bytes.
        byte[] result = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(enc, 0, result, iv.length, enc.length);
        return result;
    }

    public static byte[] decrypt(byte[] textToDecrypt)
            throws BadPaddingException, IllegalBlockSizeException, UnrecoverableEntryException, CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        SecretKey secretKey = getSecretKey();
        // Input shorter than 28 bytes (12 IV plus 16 tag) can't be in the prefixed layout, so it
        // goes straight to the fixed-IV path.
        if (textToDecrypt.length >= GCM_IV_LENGTH + GCM_TAG_LENGTH_BITS / 8) {
            try {
                GCMParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS,
                        Arrays.copyOfRange(textToDecrypt, 0, GCM_IV_LENGTH));
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                // Decrypts everything after the IV; a tag mismatch throws AEADBadTagException, a
                // subclass of BadPaddingException, so the catch below sends it on to the fixed-IV
                // attempt.
                return cipher.doFinal(textToDecrypt, GCM_IV_LENGTH, textToDecrypt.length - GCM_IV_LENGTH);
            } catch (BadPaddingException e) {
                // Data written in the earlier format carries no IV prefix.
            }
        }
        // Here the whole input is taken as ciphertext plus tag; if this also fails to
        // authenticate, the exception goes to the caller.
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH_BITS, LEGACY_GCM_IV.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
        return cipher.doFinal(textToDecrypt);
    }

    public static String encryptString(String data) throws CryptoUtilsException {

        String result;
        // Android Keystore AES keys need API 23, so older devices get plain Base64, and
        // decryptString makes the same choice so the two stay compatible.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                result = Base64.encodeToString(CryptoUtils.encrypt(data.getBytes()), Base64.DEFAULT);
            } catch(Exception e1) {
                // The new exception takes e1's message and e1's cause, not e1 itself, as its
                // cause.
                throw new CryptoUtilsException(e1.getMessage(), e1.getCause());
            }
        } else {
            result = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        }
        return result;
    }

    public static String decryptString(String encData) throws CryptoUtilsException, UnsupportedEncodingException {

        String result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                result = new String(CryptoUtils.decrypt(Base64.decode(encData, Base64.DEFAULT)), "UTF-8");
            } catch (Exception e){
                throw new CryptoUtilsException(e.getMessage(), e.getCause());
            }
        } else {
            // Mirrors the pre-API-23 branch of encryptString: the text is only Base64-decoded and
            // read as UTF-8.
            result = new String(Base64.decode(encData, Base64.DEFAULT), "UTF-8");
        }
        return result;
    }

    /**
     * The one checked type the string methods throw for any keystore or cipher failure.
     */
    public static final class CryptoUtilsException extends Exception {

        public CryptoUtilsException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }
}
