/*
 * Holds the inputs for a key agreement: a curve, a key pair and a secret, each read back through a
 * getter.
 */
package security.keymaterial;

import java.math.BigInteger;

import curve.Curve;
import curve.CurveConstants;
import curve.KeyPairHolder;

public class KeyAgreementParams implements CurveConstants {

    Curve curve;
    KeyPairHolder keyPair;
    BigInteger secret;
    BigInteger modulus;
    byte[] signature;

    /**
     * The modulus starts as DEFAULT_MODULUS from the implemented CurveConstants and the signature
     * as null; both fields are package-private and have no setters here.
     */
    public KeyAgreementParams(Curve curve, KeyPairHolder keyPair, BigInteger secret) {
        this.curve = curve ;
        this.keyPair = keyPair;
        this.secret = secret;
        this.modulus = DEFAULT_MODULUS;
        this.signature = null;
    }

    public Curve getCurve() {
        return curve;
    }

    public KeyPairHolder getKeyPair() {
        return keyPair;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getSecret() {
        return secret;
    }

    public byte[] getSignature() {
        return signature;
    }
}
