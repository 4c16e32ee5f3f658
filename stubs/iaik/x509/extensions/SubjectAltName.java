/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509.extensions;

import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.x509.Extension;

/** Subject alternative names, e.g. the e-mail address of the certificate's owner. */
public class SubjectAltName extends V3Extension {

    public SubjectAltName(GeneralNames names) {
        super(Extension.subjectAlternativeName, false, names.toASN1Object());
    }
}
