/*
 * Checks a SHA1withRSA signature over a string using a Base64-encoded X.509 RSA public key. Empty
 * inputs and verification errors yield false.
 */
package jp.co.ralterel.sp.nimo;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
    /**
     * A malformed key, in either its Base64 or its key encoding, becomes an
     * IllegalArgumentException, which verifySignature does not catch. Only a missing RSA provider
     * becomes a RuntimeException.
     */
    private static PublicKey decodePublicKey(String str) {
        try {
            byte[] decode = Base64.decode(str);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IllegalArgumentException(e2);
        } catch (PurchaseException e3) {
            throw new IllegalArgumentException(e3);
        }
    }

    /**
     * Each argument must be non-empty, with null counting as empty, before the key is decoded; the
     * key is decoded again on every call.
     */
    public static boolean verifySignature(String publicKey, String data, String signature) {

        if (TextUtils.isEmpty(data)) {
            return false;
        }

        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }

        if (TextUtils.isEmpty(signature)) {
            return false;
        }

        return verify(decodePublicKey(publicKey), data, signature);
    }

    private static boolean verify(PublicKey publicKey, String data, String signature) {
        try
        {
            Signature signatrue = Signature.getInstance("SHA1withRSA");
            signatrue.initVerify(publicKey);
            boolean verify;
            // getBytes uses the platform default charset, so the signature must have been made
            // over those same bytes.
            signatrue.update(data.getBytes());

            // A signature that fails Base64 decoding surfaces as PurchaseException and ends up as
            // false below.
            verify = signatrue.verify(Base64.decode(signature));
            return verify;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (PurchaseException e) {
        }
        // any failure counts as an invalid signature
        return false;
    }
}
