/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.asn1;

/** An ASN.1 object identifier, such as the attribute types of a distinguished name. */
public class ObjectID {

    public static final ObjectID country = new ObjectID("2.5.4.6");
    public static final ObjectID organization = new ObjectID("2.5.4.10");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
    public static final ObjectID commonName = new ObjectID("2.5.4.3");

    private final String id;

    public ObjectID(String id) {
        this.id = id;
    }

    /** The dotted form, e.g. "2.5.4.3". */
    public String getID() {
        return id;
    }
}
