/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/** An X.500 distinguished name, its RDNs kept in the order they were added. */
public class Name implements Principal {

    private final List<ObjectID> types = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public Name() {
    }

    /** The name as read from an encoded certificate. */
    public Name(X500Name name) {
        for (RDN rdn : name.getRDNs())
            for (AttributeTypeAndValue tv : rdn.getTypesAndValues())
                addRDN(new ObjectID(tv.getType().getId()),
                       tv.getValue() instanceof ASN1String ? ((ASN1String) tv.getValue()).getString() : tv.getValue().toString());
    }

    public void addRDN(ObjectID type, String value) {
        types.add(type);
        values.add(value);
    }

    /** The value of the first RDN of this type, or null. */
    public String getRDN(ObjectID type) {
        for (int i = 0; i < types.size(); i++)
            if (types.get(i).getID().equals(type.getID()))
                return values.get(i);
        return null;
    }

    /** The name for Bouncy Castle: C as PrintableString, the others as UTF8String. */
    public X500Name toX500Name() {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        for (int i = 0; i < types.size(); i++)
            builder.addRDN(new ASN1ObjectIdentifier(types.get(i).getID()), values.get(i));
        return builder.build();
    }

    public String getName() {
        return toX500Name().toString();
    }
}
