/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/**
 * A password-protected PKCS#12 file (PFX) with one key and its certificates.
 * Key and certificates are encrypted with PBES2 (PBKDF2 with HMAC-SHA256, AES-256-CBC),
 * the whole is protected by an HMAC-SHA256 MAC; every bag keeps its friendly name and local key id.
 */
public class PKCS12 {

    private static final Provider BC = new BouncyCastleProvider();

    private KeyBag keyBag;
    private CertificateBag[] certificateBags;
    // the file's content: built by encrypt, or read from a stream
    private PKCS12PfxPdu pfx;

    /** A new PKCS#12 structure; {@link #encrypt} protects it with a password. */
    public PKCS12(KeyBag keyBag, CertificateBag[] certificateBags, boolean unused) {
        // The third argument is ignored in this stub: encrypt always puts the certificates into an
        // encrypted content and the key, encrypted on its own as a shrouded key bag, into a plain
        // data content, whereas IAIK's constructor reads this flag to choose how the key and
        // certificates are laid out and encrypted.
        this.keyBag = keyBag;
        this.certificateBags = certificateBags.clone();
    }

    /** Reads a PKCS#12 file; {@link #decrypt} opens it. */
    public PKCS12(InputStream is) throws IOException {
        try (is) {
            pfx = new PKCS12PfxPdu(is.readAllBytes());
        }
    }

    public void encrypt(char[] password) throws PKCSException {
        try {
            OutputEncryptor encryptor = new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC)
                .setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE)).build(password);
            PKCS12SafeBag[] certs = new PKCS12SafeBag[certificateBags.length];
            for (int i = 0; i < certs.length; i++)
                certs[i] = withAttributes(new PKCS12SafeBagBuilder(new X509CertificateHolder(certificateBags[i].getCertificate().getEncoded())),
                                          certificateBags[i].friendlyName, certificateBags[i].localKeyID);
            PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
            builder.addEncryptedData(encryptor, certs);
            builder.addData(withAttributes(new JcaPKCS12SafeBagBuilder(keyBag.privateKey, encryptor), keyBag.friendlyName, keyBag.localKeyID));
            pfx = builder.build(new JcePKCS12MacCalculatorBuilder(NISTObjectIdentifiers.id_sha256).setProvider(BC), password);
        }
        catch (Exception e) {
            throw new PKCSException("PKCS#12 encryption failed: " + e.getMessage());
        }
    }

    private static PKCS12SafeBag withAttributes(PKCS12SafeBagBuilder bag, String friendlyName, byte[] localKeyID) {
        if (friendlyName != null)
            bag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(friendlyName));
        if (localKeyID != null)
            bag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DEROctetString(localKeyID));
        return bag.build();
    }

    /** Checks the MAC with the password and reads the key and the certificates. */
    public void decrypt(char[] password) throws PKCSException {
        try {
            if (!pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider(BC), password))
                throw new PKCSException("Wrong password: the PKCS#12 MAC does not verify.");
            InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password);
            List<CertificateBag> certs = new ArrayList<>();
            for (ContentInfo info : pfx.getContentInfos()) {
                PKCS12SafeBagFactory bags = info.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
                    ? new PKCS12SafeBagFactory(info, decryptor) : new PKCS12SafeBagFactory(info);
                for (PKCS12SafeBag bag : bags.getSafeBags()) {
                    String friendlyName = null;
                    byte[] localKeyID = null;
                    for (Attribute attribute : bag.getAttributes() == null ? new Attribute[0] : bag.getAttributes()) {
                        if (attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_friendlyName))
                            friendlyName = ((ASN1String) attribute.getAttrValues().getObjectAt(0)).getString();
                        else if (attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId))
                            localKeyID = ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
                    }
                    if (bag.getBagValue() instanceof X509CertificateHolder) {
                        CertificateBag cert = new CertificateBag(new X509Certificate(((X509CertificateHolder) bag.getBagValue()).getEncoded()));
                        cert.setFriendlyName(friendlyName);
                        cert.setLocalKeyID(localKeyID);
                        certs.add(cert);
                    }
                    else if (bag.getBagValue() instanceof PKCS8EncryptedPrivateKeyInfo)
                        keyBag = new KeyBag(BouncyCastleProvider.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) bag.getBagValue()).decryptPrivateKeyInfo(decryptor)),
                                            friendlyName, localKeyID);
                }
            }
            certificateBags = certs.toArray(new CertificateBag[0]);
        }
        catch (PKCSException e) {
            throw e;
        }
        catch (Exception e) {
            throw new PKCSException("PKCS#12 file can't be read: " + e.getMessage());
        }
    }

    /** The certificates in the order they were written. */
    public CertificateBag[] getCertificateBags() {
        return certificateBags;
    }

    public KeyBag getKeyBag() {
        return keyBag;
    }

    public void writeTo(OutputStream os) throws IOException {
        os.write(pfx.getEncoded());
    }
}
