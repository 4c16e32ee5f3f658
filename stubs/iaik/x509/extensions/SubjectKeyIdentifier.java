/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509.extensions;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/** The key identifier of a public key: the SHA-1 hash of its subjectPublicKey bits (RFC 5280, 4.2.1.2). */
public class SubjectKeyIdentifier {

    private final byte[] keyIdentifier;

    public SubjectKeyIdentifier(PublicKey key) throws NoSuchAlgorithmException {
        keyIdentifier = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(key).getKeyIdentifier();
    }

    public byte[] get() {
        return keyIdentifier.clone();
    }
}
