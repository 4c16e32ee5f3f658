/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.security.rsa;

import java.security.interfaces.RSAPrivateCrtKey;

/** An RSA private key whose {@link #toString()} lists the key's numbers (hexadecimal). */
public class RSAPrivateKey {

    /**
     * This stub only wraps a JDK key and is itself no key, unlike IAIK's class, which implements
     * RSAPrivateKey.
     */
    private final java.security.interfaces.RSAPrivateKey key;

    public RSAPrivateKey(java.security.interfaces.RSAPrivateKey key) {
        this.key = key;
    }

    public String toString() {
        StringBuilder text = new StringBuilder("RSA private key, ").append(key.getModulus().bitLength()).append(" bits\n");
        text.append("modulus: ").append(key.getModulus().toString(16)).append('\n');
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
            text.append("public exponent: ").append(crt.getPublicExponent().toString(16)).append('\n');
            text.append("private exponent: ").append(crt.getPrivateExponent().toString(16)).append('\n');
            text.append("prime p: ").append(crt.getPrimeP().toString(16)).append('\n');
            text.append("prime q: ").append(crt.getPrimeQ().toString(16)).append('\n');
            text.append("prime exponent p: ").append(crt.getPrimeExponentP().toString(16)).append('\n');
            text.append("prime exponent q: ").append(crt.getPrimeExponentQ().toString(16)).append('\n');
            text.append("crt coefficient: ").append(crt.getCrtCoefficient().toString(16)).append('\n');
        }
        else
            text.append("private exponent: ").append(key.getPrivateExponent().toString(16)).append('\n');
        return text.toString();
    }
}
