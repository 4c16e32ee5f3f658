/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** An X.509 v3 extension: its type, whether it is critical, and its value as encoded into the certificate. */
public abstract class V3Extension {

    final ASN1ObjectIdentifier type;
    final boolean critical;
    final ASN1Encodable value;

    protected V3Extension(ASN1ObjectIdentifier type, boolean critical, ASN1Encodable value) {
        this.type = type;
        this.critical = critical;
        this.value = value;
    }
}
