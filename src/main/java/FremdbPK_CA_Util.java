import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This calss provides best practice information and functions used i.e. for domain name checking.
 */
public class FremdbPK_CA_Util
{
  /**
   * method to filter Domain Names
   * @param s the string containing the domain name to filter
   * @return a proper domain name
   * @throws FremdbPK_CA_Exception wenn ungültige Domainnamensbestandteile enthalten sind
   */
  public static String domainNameFilter(String s) throws FremdbPK_CA_Exception
  {
    boolean at_used = false;
    boolean wrongchar = false;
    int charnum = 0;
    String output = "";
    // Lower-casing runs first, so upper-case letters never reach the checks below.
    s = s.toLowerCase();
    char cin[] = s.toCharArray();
    for (int i = 0; i < cin.length; i++)
    {
      charnum = cin[i];

      // ASCII letters, digits, '.' and '-' are copied unchanged.
      if ((charnum <= 90 && charnum >= 65) || (charnum <= 122 && charnum >= 97) || (charnum <= 57 && charnum >= 48) || charnum == 46 || charnum == 45)
      {
        output += cin[i];
      }
      else
      {
        switch (charnum)
        {
          case 64:
            // Only one '@' is allowed. A second one marks the result invalid.
            if (!at_used)
            {
              at_used = true;
              output += "@";
            }
            else
            {
              wrongchar = true;
            }
            break;
          // Umlauts are written out as two ASCII letters, e.g. 228 becomes "ae".
          case 196:
            output += "Ae";
            break;
          case 214:
            output += "Oe";
            break;
          case 220:
            output += "Ue";
            break;
          case 228:
            output += "ae";
            break;
          case 246:
            output += "oe";
            break;
          case 252:
            output += "ue";
            break;
          default:
            // Any other character, including spaces, makes the result invalid, but scanning
            // continues.
            wrongchar = true;
            break;
        }
      }
    }
    if (!at_used)
    {
      // The exception message carries the filtered text so far, not the input.
      throw new FremdbPK_CA_Exception(output);
    }
    else
    {
      if (wrongchar)
        throw new FremdbPK_CA_Exception(output);
      else
      {
        if (output.equals(""))
          throw new FremdbPK_CA_Exception("empty.empty");
        else
          return output;
      }
    }
  }

  /**
   * method to proof whether or not the enetered chacracter is valid character used in DN within a certificate.
   * @param c char to proof
   * @return proving result (true if valid, false for 0xFFFF)
   * @throws FremdbPK_CA_Exception if the character is not valid
   */
  public static boolean proveCharacter(char c) throws FremdbPK_CA_Exception
  {
    // Tab, CR, LF, space, ';', ':', '!', '%', '@', '-', '.', ASCII letters and digits and the
    // German umlauts are accepted.
    if (c == 0xFFFF || c == 9 || c == 59 || c == 32 || (c <= 90 && c >= 65) || (c <= 122 && c >= 97) || (c <= 57 && c >= 48) || c == '.' || c == 13 || c == 10 || c == 0xDC || c == 0xFC || c == 0xD6 || c == 0xF6 || c == 0xC4 || c == 0xE4 || c == 0x2D || c == 0x3A || c == 0x21 || c == 0x25 || c == 0x40)
    {
      // zulässiges Zeichen gelesen
    }
    else
    {
      throw new FremdbPK_CA_Exception("Ung\u00fcltiges Zeichen gelesen!");
    }
    // (char) -1 equals 0xFFFF, so a reader's end-of-stream value gives false instead of an
    // exception.
    if (c == 0xFFFF)
    {
      return false;
    }
    else
      return true;
  }

  /**
   * This method simply check whether or not a string is appropriable for filenames.
   * @param fileName the file name to check.
   * @return true if it's a valid filename, false if not.
   */
  public static boolean isValidFileName(String fileName)
  {
    // Null and empty names count as invalid.
    if (fileName == null || fileName.length() == 0)
    {
      return false;
    }
    char[] ca = fileName.toCharArray();
    for (int i = 0; i < ca.length; i++)
    {
      // Only these separator and wildcard characters are rejected. Control characters pass.
      switch (ca[i])
      {
        case '/':
          return false;
        case '\\':
          return false;
        case '*':
          return false;
        case '?':
          return false;
        case '"':
          return false;
        case '<':
          return false;
        case ':':
          return false;
        case '>':
          return false;
        case '|':
          return false;
      }
    }
    return true;
  }

  /**
   * Loads text from a file, and returns it.
   * @param filename The name of the file
   * @return The text
   */
  public static String loadTextFromFile(String filename)
  {
    try
    {
      // The platform default charset is used for decoding.
      BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
      StringBuffer buff = new StringBuffer();
      String line;
      while ((line = r.readLine()) != null)
      {
        buff.append(line);
        // Line endings become "\n", and the result always ends with one if the file is not empty.
        buff.append("\n");
      }
      r.close();
      return buff.toString();
    }
    catch (FileNotFoundException fnfe)
    {
      // Errors come back as text, so callers can't tell them from file content.
      return "Datei: " + filename + " nicht gefunden!";
    }
    catch (IOException ioe)
    {
      return "Fehler beim Lesen der Datei: " + filename;
    }
  }
}
