/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.security.provider;

import java.security.Provider;

/** The security provider "IAIK": its RSA key pair generator is Bouncy Castle's. */
public class IAIK extends Provider {

    private static final long serialVersionUID = 1L;

    public IAIK() {
        super("IAIK", "1.0", "Stand-in for IAIK-JCE: RSA key pairs from Bouncy Castle");
        put("KeyPairGenerator.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi");
    }
}
