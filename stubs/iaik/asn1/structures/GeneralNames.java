/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1Encodable;

/** A sequence of general names. */
public class GeneralNames {

    private final org.bouncycastle.asn1.x509.GeneralNames names;

    public GeneralNames(GeneralName name) {
        names = new org.bouncycastle.asn1.x509.GeneralNames(name.name);
    }

    public ASN1Encodable toASN1Object() {
        return names;
    }
}
