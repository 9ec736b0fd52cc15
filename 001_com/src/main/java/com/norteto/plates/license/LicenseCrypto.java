/*
 * Checks license keys against this machine and model. A serial must be 16 base32 characters that
 * pass a Luhn mod 32 check. The signature must be a valid SHA1withRSA signature, under the
 * embedded RSA public key, over the machine id: the serial, an MD5 digest of the hardware id, and
 * the model. The key is decoded once in the static initializer. The hardware id comes from the
 * injected UniqueIdProvider, so a serial and signature verify only where the provider returns the
 * same id and the model matches.
 */
package com.norteto.plates.license;

import com.google.common.hash.Hashing;
import com.norteto.plates.database.License;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;

public class LicenseCrypto {

    private static final PublicKey PUBLIC_KEY;

    private static final Base64.Decoder BASE_64 = Base64.getDecoder();

    /**
     * A 32-symbol alphabet, A-Z and 2-7, so the check runs mod 32 over the same characters
     * normalizeSerial keeps.
     */
    private final LuhnAlgorithm validator
            = new LuhnAlgorithm("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    private final String model;

    private final UniqueIdProvider uniqueIdProvider;

    static {
        try {
            String pubKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvtwBH5V9SRpfEil+23T+udn8j1cwCfIdghdfRecfKM4XUvDHirHrqtQRyXXo1qATqIUS++w114EvBO5ED7Dm9QLyVz1b4u36t53rFu7XpFdhLm22EUwE2e/BEYIUaL7l4VuYkPmk8oyex9VWpSQ0Y3+WttScYEfAxnIr+mhc61QIDAQAB";
            // The bytes are parsed as an X.509 public key; any failure is rethrown unchecked, so
            // the class fails to initialize.
            PUBLIC_KEY = decodePublicKey(BASE_64.decode(pubKeyBase64.getBytes("US-ASCII")), "RSA");
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public LicenseCrypto(String model, UniqueIdProvider uniqueIdProvider) {
        if (model == null || uniqueIdProvider == null) {
            // Both are required: model is compared in verify(License) and is part of every machine
            // id.
            throw new NullPointerException();
        }
        this.model = model;
        this.uniqueIdProvider = uniqueIdProvider;
    }

    public String getModel() {
        return model;
    }

    /** Serial must be 16 characters long and pass the Luhn check. */
    public boolean isSerialValid(String serial) {
        return serial != null && serial.length() == 16 && validator.validate(serial);
    }

    public String getUniqueHardwareId() {
        try {
            return uniqueIdProvider.getUniqueHardwareId();
        } catch (IOException ex) {
            // An IOException from the provider becomes null here, whereas getMachineId lets it
            // propagate.
            return null;
        }
    }

    /** Machine id in the form "serial-md5(hardware id)-model". */
    public String getMachineId(String serial) throws IOException {
        if (serial != null) {
            String uniqueId = uniqueIdProvider.getUniqueHardwareId();
            // The hardware id is prefixed with "42*" before hashing, giving 32 lowercase hex
            // characters. Changing the prefix, charset or format changes every machine id, so
            // signatures already issued would stop verifying.
            String md5 = Hashing.md5().hashString("42*" + uniqueId, StandardCharsets.UTF_8).toString();
            String id = String.format("%s-%s-%s", serial, md5, model);
            return id;
        }
        return null;
    }

    // signature is the base64 encoded RSA signature of the machine id
    public boolean verify(String serial, String signature) {
        if (!isSerialValid(serial) || signature == null) {
            return false;
        }
        try {
            // getMachineId cannot return null here because isSerialValid has already rejected a
            // null serial.
            byte[] data = getMachineId(serial).getBytes();
            byte[] sigBase64 = signature.getBytes();
            try {
                // Malformed base64 throws IllegalArgumentException; the catch is empty, so control
                // falls through to return false.
                byte[] sig = BASE_64.decode(sigBase64);
                return verifySignature(data, sig, "SHA1withRSA", PUBLIC_KEY);
            } catch (IllegalArgumentException ex) {
            }
        } catch (IOException ex) {
            // If the hardware id cannot be read, the license counts as invalid rather than raising
            // an error.
            return false;
        } catch (GeneralSecurityException ex) {
            // GeneralSecurityException here comes from getInstance or initVerify, not from a bad
            // signature, so it is rethrown unchecked.
            throw new RuntimeException(ex.getMessage(), ex);
        }
        return false;
    }

    // license is valid only for the same model
    public boolean verify(License lic) {
        // lic must not be null. When the models differ, the result is false and the provider is
        // never queried.
        if (model.equals(lic.getModel())) {
            return verify(lic.getSerial(), lic.getSignature());
        }
        return false;
    }

    private static boolean verifySignature(byte[] data, byte[] sig, String algo, PublicKey pub) throws GeneralSecurityException {
        Signature s = Signature.getInstance(algo);
        s.initVerify(pub);
        s.update(data);
        try {
            // A signature of the wrong shape throws SignatureException, which is reported as a
            // mismatch.
            return s.verify(sig);
        } catch (SignatureException ex) {
            return false;
        }
    }

    private static PublicKey decodePublicKey(byte[] pubKeyBytes, String algo) throws GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance(algo);
        X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(pubKeyBytes);
        PublicKey pubKey = keyFactory.generatePublic(pubSpec);
        return pubKey;
    }

    // upper case, only base32 characters are kept
    public static String normalizeSerial(String serial) {
        // Null becomes empty. Example: "ab1c-d8e9" upper-cases to "AB1C-D8E9" and reduces to
        // "ABCDE".
        return StringUtils.defaultString(serial).toUpperCase().replaceAll("[^A-Z2-7]", "");
    }
}
