import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**This class is used to send certificates by email to end users.*/
public class FremdbPK_CA_EmailSender
{
  private String subjectText;
  private String messageText;
  private String from;
  private Session session;

  /**
   * upper constructor.
   * @param host the outgoing mail server to use
   * @param port the port for outgoing mail server
   * @param from the sender user
   * @param subject the subject for the email to send
   * @param text the text for the email to send
   */
  public FremdbPK_CA_EmailSender(String host, int port, String from, String subject, String text)
  {
    Properties props = new Properties();
    props.put("mail.smtp.host", host);
    // Properties values are read back as strings, so the port is converted first; a boxed Integer
    // would be ignored.
    props.put("mail.smtp.port", ""+port);
    // No authenticator is given, so the server must accept mail without login.
    session = Session.getInstance(props, null);
    this.subjectText = subject;
    this.messageText = text;
    this.from = from;
  }

  /**upper function for sending out a cert.*/
  public void sendUserCertificate(String[] receivers, X509Certificate cert, String vkz, String generische_kennung) throws FremdbPK_CA_Exception
  {
    if( cert == null )
    {
      // Null is rejected before any encoding; an empty receiver list is checked next.
      throw new FremdbPK_CA_Exception("Can't send an empty certificate.");
    }
    if( receivers == null || receivers.length == 0 )
    {
      throw new FremdbPK_CA_Exception("Can't send the user certificate. No receivers specified.");
    }

    // The encoded certificate is buffered in memory and becomes the attachment's bytes.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      cert.writeTo(baos);
    }
    catch(Exception e)
    {
      // Any failure while writing the certificate ends up as this one exception.
      throw new FremdbPK_CA_Exception("Can't prepare the email data.");
    }

    // Example: vkz "AB" and generische_kennung "X1" give "AB-X1-Fremd-bPK-Zertifikat.der". Null or
    // empty parts are left out, giving just "Fremd-bPK-Zertifikat.der".
    String filename = "";

    if( vkz != null && vkz.length() > 0 )
    {
      filename = vkz+"-";
    }
    if( generische_kennung != null && generische_kennung.length() > 0 )
    {
      filename+=generische_kennung+"-";
    }
    filename+="Fremd-bPK-Zertifikat.der";

    DataSource ds = new ByteDataSource( baos.toByteArray(), "application/x-x509-user-cert", filename );

    // The attachment name is taken from the data source, so both always agree.
    this.sendEmail(receivers, new DataSource[]{ ds }, new String[]{ ds.getName() });

  }

  /*lower function for sending a mail with given parameters*/
  protected void sendEmail(String[] receiver, DataSource[] parts, String[] filenames) throws FremdbPK_CA_Exception
  {
    try
    {
      MimeMessage message = new MimeMessage(this.session);
      message.setFrom(new InternetAddress(from));
      //an address can only point on one mail address, therefore we have to run trough all receivers with a loop
      for(int i=0; i<receiver.length; i++)
      {
        // Every receiver is a TO address, so all of them see each other.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(receiver[i]));
      }
      message.setSubject(this.subjectText);

      // With null parts the mail is plain text only. Otherwise the text is the first body part and
      // the attachments follow in array order.
      if( parts != null )
      {

        Multipart multipart = new MimeMultipart();
        // The multipart is attached before it is filled. Parts added later still belong to this
        // message.
        message.setContent(multipart);

        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(this.messageText, "text/plain");
        multipart.addBodyPart(messageBodyPart);

        for(int i=0; i<parts.length; i++)
        {
          messageBodyPart = new MimeBodyPart();
          messageBodyPart.setDataHandler( new DataHandler( parts[i] ) );
          messageBodyPart.setFileName(filenames[i]);
          multipart.addBodyPart(messageBodyPart);
        }
      }
      else
      {
        message.setContent(this.messageText, "text/plain");
      }

      // Send now the message for all receivers
      Transport.send(message);
    }
    catch(AddressException ae)
    {
      // AddressException is a MessagingException. Both keep only the message text.
      throw new FremdbPK_CA_Exception(ae.getMessage());
    }
    catch(MessagingException me)
    {
      throw new FremdbPK_CA_Exception(me.getMessage());
    }
  }//of sendEmail

  /**
   * A read-only source over a byte array. The array is stored as given, not copied.
   */
  class ByteDataSource implements DataSource
  {
    protected byte content[]; // our internal content data
    protected String contentType;
    protected String name;

    /** construct the DataSource from a byte array.
     * @param in the byte array containing the data
     * @param cType the content type
     * @param sName the name to use for the file name part of the part
     */
    public ByteDataSource(byte[] in, String cType, String sName )
    {
      this.content = in;
      this.contentType = cType;
      this.name = sName;
    }

    /**
     * Return the MIME type.
     */
    public String getContentType()
    {
      return contentType;
    }
    /**set the content type used.*/
    public void setContentType( String contentType )
    {
      this.contentType = contentType;
    }
    /**
     * Return an InputStream for the data.
     * Note - a new stream must be returned each time.
     */
    public InputStream getInputStream() throws IOException
    {
      // A fresh stream on every call lets the mail framework read the data more than once.
      return new ByteArrayInputStream(content);
    }
    /** return the name used for saving...*/
    public String getName()
    {
      return name;
    }
    /** set the name used for saving...*/
    public void setName( String name )
    {
      this.name = name;
    }
    /**
     * Final bad method - can't get an OutputStream to byte[] content.
     */
    public OutputStream getOutputStream() throws IOException
    {
      // Writing is not supported. The content is fixed at construction.
      throw new UnsupportedOperationException("Method getOutputStream() not supported.");
    }
  }
}
