/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

/** A private key with the friendly name and local key id it carries in a PKCS#12 file. */
public class KeyBag {

    final PrivateKey privateKey;
    final String friendlyName;
    final byte[] localKeyID;

    public KeyBag(PrivateKey privateKey, String friendlyName, byte[] localKeyID) {
        this.privateKey = privateKey;
        this.friendlyName = friendlyName;
        this.localKeyID = localKeyID;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
