/*
 * Encrypts and decrypts a device id string with an RSA key pair kept in a key store under a fixed
 * alias. initialize must run first: it stores the context, obtains and loads the key store, and
 * calls createKey only when isEnabled finds no entry under the alias. encrypt takes the public key
 * from the entry's certificate, applies RSA/ECB/PKCS1Padding and returns Base64 text through
 * Base64Encoder; decrypt reverses this with the entry's private key. Setup failures come back as
 * false from initialize, isEnabled and createKey, while encrypt and decrypt wrap any Exception in
 * CipherException.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Lint's API-level check is suppressed for the whole class, so KeyPairGeneratorSpec and the key
 * store provider are used here without any runtime version check.
 */
@SuppressLint("NewApi")
class DeviceIdEncryptor extends EncryptionProvider {
    /**
     * Null until initialize runs; isEnabled then returns false through its catch-all, and encrypt
     * or decrypt throw CipherException.
     */
    private KeyStore keyStore;
    /**
     * createKey compares this name to choose between generating inside the provider and generating
     * in software and storing the entry.
     */
    private String keyStoreProvider = "AndroidKeyStore";
    /**
     * Every method reads or writes the same single entry through this alias, so one key pair
     * serves all encrypt and decrypt calls.
     */
    private String keyAlias = "Inka_NCG_Device_ID";
    /**
     * Needed only by KeyPairGeneratorSpec.Builder in createKey.
     */
    private Context context;

    /**
     * Returns an unloaded key store, or null after printing the stack trace when the type is
     * unavailable; initialize treats null as failure.
     */
    KeyStore loadKeyStore(String keyStoreProvider) {
        try {
            return KeyStore.getInstance(keyStoreProvider);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true once a key entry exists, either found or newly created, and false on any
     * failure; it may be called again, and a later call reuses the stored entry.
     */
    boolean initialize(Context context) {
        this.context = context;

        try {
            keyStore = loadKeyStore(keyStoreProvider);
            if (keyStore == null)
                return false;

            // The store must be loaded before any entry can be read; the null parameter loads it
            // with no input stream or password.
            keyStore.load(null);

            // The key pair is created only on the first run; later runs find the existing entry
            // and leave it untouched.
            if (isEnabled() == false) {
                if (createKey() == false) {
                    return false;
                }
            }

            return true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after one of the catches above, each of which prints the stack trace.
        return false;
    }


    @Override
    boolean isEnabled() {
        try {
            // No protection parameter is passed; getEntry returns null when the alias is absent,
            // which gives false.
            KeyStore.Entry keyEntry = keyStore.getEntry(keyAlias, null);

            if (keyEntry != null) {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    String encrypt(String deviceId) throws CipherException {

        try {
            // If the alias is missing, getEntry returns null and the getCertificate call throws
            // NullPointerException, which the final catch wraps in CipherException.
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);

            PublicKey publicKey = keyEntry.getCertificate().getPublicKey();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // getBytes uses the platform default charset; PKCS1 padding limits the input to the
            // key size in bytes minus 11, for example 117 bytes with a 1024-bit key, and longer
            // input raises IllegalBlockSizeException.
            byte[] encrypted = cipher.doFinal(deviceId.getBytes());
            return Base64Encoder.encode(encrypted);
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        } catch (UnrecoverableEntryException e) {
            throw new CipherException(e);
        } catch (KeyStoreException e) {
            throw new CipherException(e);
        } catch (NoSuchPaddingException e) {
            throw new CipherException(e);
        } catch (InvalidKeyException e) {
            throw new CipherException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e);
        } catch (BadPaddingException e) {
            throw new CipherException(e);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }


    @Override
    String decrypt(String deviceId) throws Ncg2Exception {
        try {
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] deviceID : " + deviceId);

            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
            PrivateKey privateKey = keyEntry.getPrivateKey();

            // Expects the Base64 text that encrypt returns; the decoded length must equal the key
            // size in bytes or doFinal fails.
            byte[] decoded = Base64Encoder.decode(deviceId);
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decoded : " + decoded.length);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] decryptedData = cipher.doFinal(decoded);
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedData : " + decoded.length);

            // Uses the platform default charset, matching the getBytes call in encrypt.
            String decryptedString = new String(decryptedData);

            // Only the length is logged so the plain device id does not end up in the log
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedString : " + decryptedString.length());

            return decryptedString;
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        } catch (UnrecoverableEntryException e) {
            throw new CipherException(e);
        } catch (KeyStoreException e) {
            throw new CipherException(e);
        } catch (NoSuchPaddingException e) {
            throw new CipherException(e);
        } catch (InvalidKeyException e) {
            throw new CipherException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e);
        } catch (BadPaddingException e) {
            throw new CipherException(e);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }


    /**
     * The certificate is valid from now until ten years later, for example a key created at some
     * moment is valid until the same moment ten years on, since Calendar.add moves the year
     * forward by 10.
     */
    boolean createKey() {
        try {
            Calendar start = Calendar.getInstance();
            Date notBefore = start.getTime();

            start.add(Calendar.YEAR, 10);
            Date notAfter = start.getTime();

            // In this path the provider saves the generated pair under the alias itself, so the
            // returned KeyPair is discarded and no setKeyEntry call follows.
            if (keyStoreProvider.compareTo("AndroidKeyStore") == 0) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", keyStoreProvider);

                // Self-signed certificate with serial number 1 and a fixed subject, valid over the
                // window computed above.
                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(context)
                                .setAlias(keyAlias)
                                .setStartDate(notBefore)
                                .setEndDate(notAfter)
                                .setSerialNumber(BigInteger.valueOf(1))
                                .setSubject(new X500Principal("CN=test1"))
                                .build();

                kpg.initialize(spec);
                kpg.generateKeyPair();
            } else {
                // Generates a 1024-bit pair in software and stores the private key together with
                // the certificate below.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                kpg.initialize(1024);

                KeyPair keyPair = kpg.generateKeyPair();

                // Fixed certificate stored alongside the generated private key
                String certificateString = "-----BEGIN CERTIFICATE-----\n"
                        + "MIICZTCCAdICBQL3AAC2MA0GCSqGSIb3DQEBAgUAMF8xCzAJBgNVBAYTAlVTMSAw\n"
                        + "HgYDVQQKExdSU0EgRGF0YSBTZWN1cml0eSwgSW5jLjEuMCwGA1UECxMlU2VjdXJl\n"
                        + "IFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw05NzAyMjAwMDAwMDBa\n"
                        + "Fw05ODAyMjAyMzU5NTlaMIGWMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZv\n"
                        + "cm5pYTESMBAGA1UEBxMJUGFsbyBBbHRvMR8wHQYDVQQKExZTdW4gTWljcm9zeXN0\n"
                        + "ZW1zLCBJbmMuMSEwHwYDVQQLExhUZXN0IGFuZCBFdmFsdWF0aW9uIE9ubHkxGjAY\n"
                        + "BgNVBAMTEWFyZ29uLmVuZy5zdW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCB\n"
                        + "iQKBgQCofmdY+PiUWN01FOzEewf+GaG+lFf132UpzATmYJkA4AEA/juW7jSi+LJk\n"
                        + "wJKi5GO4RyZoyimAL/5yIWDV6l1KlvxyKslr0REhMBaD/3Z3EsLTTEf5gVrQS6sT\n"
                        + "WMoSZAyzB39kFfsB6oUXNtV8+UKKxSxKbxvhQn267PeCz5VX2QIDAQABMA0GCSqG\n"
                        + "SIb3DQEBAgUAA34AXl3at6luiV/7I9MN5CXYoPJYI8Bcdc1hBagJvTMcmlqL2uOZ\n"
                        + "H9T5hNMEL9Tk6aI7yZPXcw/xI2K6pOR/FrMp0UwJmdxX7ljV6ZtUZf7pY492UqwC\n"
                        + "1777XQ9UEZyrKJvF5ntleeO0ayBqLGVKCWzWZX9YsXCpv47FNLZbupE=\n"
                        + "-----END CERTIFICATE-----\n";

                InputStream inStream = new ByteArrayInputStream(certificateString.getBytes());
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate cert = cf.generateCertificate(inStream);

                // Stored with a null password and a one-element certificate chain; encrypt later
                // takes its public key from that certificate.
                keyStore.setKeyEntry(keyAlias,
                        keyPair.getPrivate(),
                        null,
                        new Certificate[]{cert});
            }

            // Reached only when the key was generated and, in the software path, stored without an
            // exception.
            return true;
        } catch (NoSuchAlgorithmException e) {
            // Every failure yields false without printing anything, unlike initialize and
            // isEnabled.
            return false;
        } catch (InvalidAlgorithmParameterException e) {
            return false;
        } catch (NoSuchProviderException e) {
            return false;
        } catch (CertificateException e) {
            return false;
        } catch (KeyStoreException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

} // class DeviceIdEncryptor
