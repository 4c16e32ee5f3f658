/* Stand-in for IAIK-JCE (a commercial library that no registry here serves): hands the real work on to Bouncy Castle. */
package iaik.security.random;

import java.security.SecureRandom;

/** The default source of random numbers. */
public class SecRandom {

    public static SecureRandom getDefault() {
        return new SecureRandom();
    }
}
