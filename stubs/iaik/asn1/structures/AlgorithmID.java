/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.asn1.structures;

/** A signature algorithm, named as the JCA names it. */
public class AlgorithmID {

    public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("SHA256withRSA");

    private final String jcaName;

    private AlgorithmID(String jcaName) {
        this.jcaName = jcaName;
    }

    public String getJcaName() {
        return jcaName;
    }
}
