/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

/** A certificate with the friendly name and local key id it carries in a PKCS#12 file. */
public class CertificateBag {

    private final X509Certificate certificate;
    String friendlyName;
    byte[] localKeyID;

    public CertificateBag(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setLocalKeyID(byte[] localKeyID) {
        this.localKeyID = localKeyID;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
