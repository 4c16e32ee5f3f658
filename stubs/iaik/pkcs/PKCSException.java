/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.pkcs;

/** A PKCS structure could not be built or read, e.g. a PKCS#12 file with a wrong password. */
public class PKCSException extends Exception {

    private static final long serialVersionUID = 1L;

    public PKCSException(String message) {
        super(message);
    }
}
