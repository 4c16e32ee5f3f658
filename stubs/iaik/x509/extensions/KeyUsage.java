/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509.extensions;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.x509.Extension;

/** Key usage (critical): the bits below, or-ed together. */
public class KeyUsage extends V3Extension {

    public static final int digitalSignature = org.bouncycastle.asn1.x509.KeyUsage.digitalSignature;
    public static final int nonRepudiation = org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation;
    public static final int keyEncipherment = org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment;
    public static final int dataEncipherment = org.bouncycastle.asn1.x509.KeyUsage.dataEncipherment;
    public static final int keyCertSign = org.bouncycastle.asn1.x509.KeyUsage.keyCertSign;
    public static final int cRLSign = org.bouncycastle.asn1.x509.KeyUsage.cRLSign;

    public KeyUsage(int usage) {
        super(Extension.keyUsage, true, new org.bouncycastle.asn1.x509.KeyUsage(usage));
    }
}
