/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.x509.extensions.netscape;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;

/** The Netscape certificate type: the bits below, or-ed together. */
public class NetscapeCertType extends V3Extension {

    public static final int SSL_CA = org.bouncycastle.asn1.misc.NetscapeCertType.sslCA;
    public static final int S_MIME_CA = org.bouncycastle.asn1.misc.NetscapeCertType.smimeCA;
    public static final int S_MIME = org.bouncycastle.asn1.misc.NetscapeCertType.smime;

    public NetscapeCertType(int type) {
        super(MiscObjectIdentifiers.netscapeCertType, false, new org.bouncycastle.asn1.misc.NetscapeCertType(type));
    }
}
