/**
 * user definded exception class.
 */
public class FremdbPK_CA_Exception extends Exception
{
  private static final long serialVersionUID = 1069544133891996670L;

  public FremdbPK_CA_Exception()
  {
    super();
  }

  /**
   * Carries the failure text, such as a rejected address or an invalid character report.
   */
  public FremdbPK_CA_Exception(String s)
  {
    super(s);
  }
}
