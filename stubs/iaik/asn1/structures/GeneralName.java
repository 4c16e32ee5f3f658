/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.asn1.structures;

/** One general name (RFC 5280), e.g. an e-mail address as rfc822Name. */
public class GeneralName {

    public static final int rfc822Name = org.bouncycastle.asn1.x509.GeneralName.rfc822Name;

    final org.bouncycastle.asn1.x509.GeneralName name;

    public GeneralName(int type, String value) {
        name = new org.bouncycastle.asn1.x509.GeneralName(type, value);
    }
}
