/*
 * Keeps each login's password encrypted on disk with one RSA key pair held in the Android
 * keystore. encryptPassword creates the key pair on first use, encrypts the UTF-8 password with
 * the public key and writes it to a file at the app files directory path followed by the login.
 * getPasswordFromCurrentUser decrypts that file with the private key, so encryptPassword must have
 * run for a login before it can be read back. Either method rethrows any failure as a
 * RuntimeException.
 */
package com.rendanex.android.equipmentlocator.model;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class PasswordKeystore {

    private static final String TAG = "PasswordKeystore";
    /**
     * There is only one alias, so every login shares the same key pair.
     */
    private static final String alias = "password";

    public static void encryptPassword( String login, String password, Context context ) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded before use; it takes no stream or password,
            // hence null.
            keyStore.load(null);

            int before = keyStore.size();

            if(!keyStore.containsAlias(alias)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now for one year.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setKeySize(2048)
                        .setSubject(new X500Principal("CN=test"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                // The generated pair is stored in the keystore under the alias, so the return
                // value is not kept.
                generator.generateKeyPair();
            }

            int after = keyStore.size();
            Log.v(TAG,"Before = "+before+" After = "+after);

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();

            // Encrypt the text
            // getPasswordFromCurrentUser builds the same path; the two must stay in step or stored
            // passwords cannot be found.
            String path = context.getFilesDir().getAbsolutePath() + login;
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // FileOutputStream replaces any earlier file for this login. close() runs the cipher's
            // final step, which emits the RSA block, so the ciphertext is written only once the
            // stream is closed.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(path), inputCipher);
            cipherOutputStream.write(password.getBytes("UTF-8"));
            cipherOutputStream.close();
        } catch (Exception e) {
            throw new RuntimeException("Unable to save password", e);
        }
    }

    public static String getPasswordFromCurrentUser( String login, Context context ) {
        if( login == null ) return null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String path = context.getFilesDir().getAbsolutePath() + login;

            // getEntry returns null when no key exists yet. Reading before any encryptPassword
            // call therefore fails on the next line and surfaces as the RuntimeException below.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(path), output);
            // The decrypted password must fit in 1000 bytes; a longer one would overrun the array
            // and also end up as a RuntimeException.
            byte[] bytes = new byte[1000];
            int count = 0;
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                bytes[count] = (byte) nextByte;
                count++;
            }

            // Decodes only the count bytes actually read, using the same UTF-8 charset as
            // encryption.
            return new String(bytes, 0, count, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("Unable to save password", e);
        }
    }
}
