/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509.extensions;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.x509.Extension;

/** Basic constraints: whether the subject is a CA. Critical, as RFC 5280 asks for CA certificates. */
public class BasicConstraints extends V3Extension {

    public BasicConstraints(boolean ca) {
        super(Extension.basicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(ca));
    }
}
