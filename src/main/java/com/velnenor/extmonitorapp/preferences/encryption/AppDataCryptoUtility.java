/*
 * Turns any Serializable value into a Base64 string and back, using an AES key held in the Android
 * Keystore. The static encrypt and decrypt calls delegate to one shared instance that init creates
 * once, so init must run first. The constructor loads the key store and generates a key under a
 * fixed alias only if that alias is absent, so the same key serves every later call. Encryption
 * serializes the object, encrypts it in CBC mode with PKCS7 padding, and appends the 16-byte IV to
 * the ciphertext. Decryption splits that IV off the end, decrypts, and deserializes the result.
 */
package com.velnenor.extmonitorapp.preferences.encryption;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.velnenor.extmonitorapp.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public final class AppDataCryptoUtility {
    private static final String TAG = "AppDataCryptoUtility";

    private final String ANDROID_KEYSTORE     = "AndroidKeyStore";
    private final String KEYSTORE_ALIAS       = "MonitorApp";
    /**
     * CBC IVs are one AES block, which is 16 bytes. Both the length check in encryption and the
     * split in decryption depend on this value.
     */
    private final int    IV_SIZE_16           = 16;
    private final String ALGORITHM_AES_CBC_PKCS7 = "AES/CBC/PKCS7Padding";
    private final String CIPHER_ALGORITHM     = ALGORITHM_AES_CBC_PKCS7;
    /**
     * Loaded keystore handle, set once by prepareKeyStore. Every encrypt and decrypt call reads
     * the key under KEYSTORE_ALIAS from it.
     */
    private        KeyStore    mKeyStore;
    private static AppDataCryptoUtility instance;

    /**
     * Creates the shared instance on the first call only; later calls keep the existing instance
     * and its key store.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppDataCryptoUtility();
        }
    }

    /**
     * Returns the Base64 text of the ciphertext followed by the IV. Exceptions from serialization
     * or the cipher are logged and rethrown.
     */
    public static String encrypt(Serializable data) throws Exception {
        return instance.encryptCore(data);
    }
    public static Serializable decrypt(String encData) throws Exception {
        return instance.decryptCore(encData);
    }

    private AppDataCryptoUtility() {
        prepareKeyStore();
    }

    private String encryptCore(Serializable data) throws Exception {
        String encryptedData = "";
        ByteArrayOutputStream baout = null;
        ObjectOutputStream     out  = null;
        try {
            baout = new ByteArrayOutputStream();
            out   = new ObjectOutputStream(baout);
            // The object's serialized bytes collect in baout and become the plaintext.
            out.writeObject(data);

            if (isAES_CBC_PKCS7Padding()) {
                Key keyStoreKey = mKeyStore.getKey(KEYSTORE_ALIAS, null);
                Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
                // No IV is passed here. The key requires randomized encryption, so the provider
                // picks a fresh random IV, which is read back after doFinal.
                cipher.init(Cipher.ENCRYPT_MODE, keyStoreKey);
                byte[] encrypted = cipher.doFinal(baout.toByteArray());
                byte[] iv = cipher.getIV();
                // The decrypt side assumes exactly 16 trailing IV bytes, so any other length is
                // rejected here rather than producing text that cannot be split.
                if (iv.length != IV_SIZE_16) {
                    throw new Exception("IV length is not " + IV_SIZE_16 + ". !!!");
                }
                DataStreamUtility.close(baout);
                // Stored layout: ciphertext followed by the IV, Base64-encoded.
                baout = new ByteArrayOutputStream();
                baout.write(encrypted);
                baout.write(iv);

                // Example: an object that serializes to 20 bytes pads to 32 bytes of ciphertext.
                // Adding the 16 IV bytes gives 48 bytes, which Base64 encodes as 64 characters.
                encryptedData = Base64.encodeToString(baout.toByteArray(), Base64.DEFAULT);
            } else {
                LogUtil.e(TAG, "encryptCore Unknown Cipher Algorithm.");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "encryptCore e=" + e);
            throw e;
        } finally {
            // Closes the second buffer and the object stream whether or not an exception occurred;
            // the first buffer was already closed before it was replaced.
            DataStreamUtility.close(baout, out);
        }

        return encryptedData;
    }

    private Serializable decryptCore(String encData) throws Exception {
        Serializable retData = null;
        ByteArrayInputStream baisEncrypted = null;
        ObjectInputStream inObject = null;
        try {
            if (isAES_CBC_PKCS7Padding()) {
                byte[] iv  = new byte[IV_SIZE_16];
                byte[] enc = Base64.decode(encData, Base64.DEFAULT);
                baisEncrypted = new ByteArrayInputStream(enc);
                // Everything except the last 16 bytes is ciphertext. Example: 48 decoded bytes
                // give a 32-byte ciphertext array and a 16-byte IV.
                byte[] encrypted = new byte[baisEncrypted.available() - IV_SIZE_16];
                if (baisEncrypted.read(encrypted) > 0) {
                    if (baisEncrypted.read(iv) <= 0) {
                        LogUtil.w(TAG, "decryptCore illegal encrypted data.");
                    }
                } else {
                    LogUtil.w(TAG, "decryptCore illegal encrypted data.");
                }

                Key keyStoreKey = mKeyStore.getKey(KEYSTORE_ALIAS, null);
                Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
                // The IV taken from the tail of the input must be supplied here, because a
                // decrypt-mode CBC cipher needs the same IV that encryption used.
                cipher.init(Cipher.DECRYPT_MODE, keyStoreKey, new IvParameterSpec(iv));
                DataStreamUtility.close(baisEncrypted);
                baisEncrypted = new ByteArrayInputStream(cipher.doFinal(encrypted));
                inObject = new ObjectInputStream(baisEncrypted);
                retData = (Serializable) inObject.readObject();
            } else {
                LogUtil.e(TAG, "decryptCore Unknown Cipher Algorithm.");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "decryptCore e=" + e);
            throw e;
        } finally {
            DataStreamUtility.close(inObject, baisEncrypted);
        }

        return retData;
    }

    /**
     * Errors are only logged, so construction always finishes. An unusable key store or a missing
     * key then surfaces as an exception from a later encrypt or decrypt call.
     */
    private void prepareKeyStore() {
        try {
            mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // A KeyStore instance must be loaded before its aliases or keys can be read; the
            // Android Keystore takes a null parameter here.
            mKeyStore.load(null);
            createNewKey(KEYSTORE_ALIAS);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "prepareKeyStore e=" + e);
        }
    }

    /**
     * Generates a key only when the alias is missing, so an existing key is kept and data
     * encrypted with it stays decryptable.
     */
    private void createNewKey(String alias) {
        try {
            if (!mKeyStore.containsAlias(alias)) {
                if (isAES_CBC_PKCS7Padding()) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
                    // Restricts the key to CBC with PKCS7 padding for both encryption and
                    // decryption, matching CIPHER_ALGORITHM. Requiring randomized encryption makes
                    // the keystore reject caller-chosen IVs when encrypting.
                    keyGenerator.init(
                            new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .setRandomizedEncryptionRequired(true)
                                    .build());
                    keyGenerator.generateKey();
                } else {
                    LogUtil.e(TAG, "createNewKey Unknown Cipher Algorithm.");
                }
            }
        } catch (KeyStoreException | NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            LogUtil.e(TAG, "createNewKey e=" + e);
        }
    }

    private boolean isAES_CBC_PKCS7Padding() {
        return true;
    }

}
