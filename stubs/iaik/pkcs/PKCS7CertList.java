/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.pkcs;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.util.CollectionStore;

/** A PKCS#7 certificate list: a SignedData without signers that carries certificates (.p7c). */
public class PKCS7CertList {

    private X509Certificate[] certificates = new X509Certificate[0];

    public PKCS7CertList() {
    }

    public void setCertificateList(X509Certificate[] certificates) {
        this.certificates = certificates.clone();
    }

    /** Writes the list DER encoded. */
    public void writeTo(OutputStream os) throws IOException {
        List<X509CertificateHolder> holders = new ArrayList<>();
        for (X509Certificate certificate : certificates)
            holders.add(new X509CertificateHolder(certificate.getEncoded()));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        try {
            generator.addCertificates(new CollectionStore<>(holders));
            os.write(generator.generate(new CMSAbsentContent()).getEncoded(ASN1Encoding.DER));
        }
        catch (CMSException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
