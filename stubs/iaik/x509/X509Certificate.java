/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * An X.509 v3 certificate: filled in with the setters and then signed, or read from its DER encoding.
 */
public class X509Certificate {

    private BigInteger serialNumber;
    private Name subject, issuer;
    private PublicKey publicKey;
    private Date notBefore, notAfter;
    private final List<V3Extension> extensions = new ArrayList<>();

    // the signed certificate: its DER encoding and the JDK's reading of it
    private byte[] encoded;
    private java.security.cert.X509Certificate cert;

    public X509Certificate() {
    }

    /** A signed certificate from its DER encoding. */
    public X509Certificate(byte[] encoded) throws CertificateException {
        this.encoded = encoded.clone();
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubjectDN(Name subject) {
        this.subject = subject;
    }

    public void setIssuerDN(Name issuer) {
        this.issuer = issuer;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setValidNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setValidNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void addExtension(V3Extension extension) {
        extensions.add(extension);
    }

    /** Builds the certificate from the values set and signs it with the issuer's key. */
    public void sign(AlgorithmID algorithm, PrivateKey issuerKey) throws IOException, GeneralSecurityException {
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer.toX500Name(), serialNumber, notBefore, notAfter, subject.toX500Name(), publicKey);
        for (V3Extension extension : extensions)
            builder.addExtension(extension.type, extension.critical, extension.value);
        try {
            X509Certificate signed = new X509Certificate(builder.build(new JcaContentSignerBuilder(algorithm.getJcaName()).build(issuerKey)).getEncoded());
            encoded = signed.encoded;
            cert = signed.cert;
        }
        catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e.getMessage(), e);
        }
    }

    /**
     * Getters read only the signed certificate, so before sign they throw NullPointerException,
     * while IAIK's class returns the values set.
     */
    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    /** The subject as a {@link Name}. */
    public Principal getSubjectDN() {
        return new Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
    }

    /** The DER encoding. */
    public byte[] getEncoded() {
        return encoded.clone();
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(encoded);
    }

    /** A full description: version, serial, subject, issuer, validity, key, extensions and fingerprints. */
    public String toString(boolean detailed) {
        // The flag is ignored here and both values give the full text, while IAIK's class gives a
        // short form for false.
        StringBuilder text = new StringBuilder(cert.toString());
        try {
            text.append("\nSHA-1 Fingerprint: ").append(Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(encoded)).toUpperCase());
            text.append("\nSHA-256 Fingerprint: ").append(Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(encoded)).toUpperCase());
        }
        catch (NoSuchAlgorithmException e) {
            text.append("\nFingerprint: ").append(e.getMessage());
        }
        return text.append('\n').toString();
    }
}
