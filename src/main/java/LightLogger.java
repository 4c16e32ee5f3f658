import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class simply logs into a file; you can
 * append a text before writing the entry. After writing, it cancels the content in the entry.
 * The class appends type of the entry and the date in a format.
 * <p>They are:<br><code>SUCCESS, ERROR, WARNING</code></p>
 */
public class LightLogger
{
  private File logFile;
  private String actualEntry = "";

  /**final string to append for SUCCESS entry*/
  public static final String SUCCESS_TYPE = "SUCCESS:";
  /**final string to append for ERROR entry*/
  public static final String ERROR_TYPE = "ERROR:";
  /**final string to append for WARNING entry*/
  public static final String WARNING_TYPE = "WARNING:";

  /**formatter used for logging date*/
  public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH:mm:ss");

  /**upper constructor*/
  public LightLogger(String filename)
  {
    this.logFile = new File(filename);
    // If creation fails only a dialog is shown. The logger is still built, and writeEntry's append
    // stream tries to create the file again.
    if (!this.logFile.exists())
    {
      try
      {
        this.logFile.createNewFile();
      }
      catch (IOException ioe)
      {
        FremdbPK_CA_Dialog.simpleMessage("Fehler!", ioe.getMessage());
      }
    }
  }

  /**
   * Begins a new entry with setting the content in the actual entry.
   * @param text the starting text
   */
  public void beginNewEntry(String text)
  {
    this.actualEntry = text;
  }

  /**appends a text to the content in entry.*/
  public void appendEntry(String text)
  {
    this.actualEntry += text;
  }

  /**
   * Writes the content of the entry and sets the content of the entry to "" (empty).
   * @param typeofentry SUCCESS_TYPE, ERROR_TYPE or WARNING_TYPE
   */
  public void writeEntry(String typeofentry)
  {
    String dateString = formatter.format(new Date());
    FileOutputStream fileout;
    try
    {
      fileout = new FileOutputStream(this.logFile.getAbsolutePath(), true);
      // The CRLF comes before the entry, so each entry starts a new line and the file has no
      // trailing newline.
      fileout.write( ("\r\n"+dateString+" "+typeofentry+this.actualEntry).getBytes());
      fileout.flush();
      fileout.close();
      this.actualEntry = "";
    }
    catch (IOException ioe)
    {
      FremdbPK_CA_Dialog.simpleMessage("Fehler!", ioe.getMessage());
      // The entry is cleared even when writing fails, so its text is dropped.
      this.actualEntry = "";
    }
  }
}
