import iaik.x509.X509Certificate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * @FileName: FremdbPK_CA.java
 *
 * @Description: grafische Klasse, die sämtliche swing-Komponenten enthält
 *
 * @Classes: private class SingleUserCertCreationThread 
 *           private class MultipleUserCertCreationThread 
 *           private class AuthorityGenerationThread
 *           private class InstantiateCreationThread
 *           private class GenerateActionListener
 *           private class InitiateActionListener
 *           private class OptionsActionListener
 *           private class CancelActionListener
 *           private class ExitActionListener
 *           private class GroupActionListener
 *           private class AcceptActionListener
 *           private class ExpertButtonActionListener
 *           private class MassCertStartActionListener
 *           private class FileChooserActionListener
 *           private class ProgressChangeListener 
 *           public FremdbPK_CA()
 *           public JPanel initPanel()
 *           public JPanel standardPanel()
 *           public JPanel expertPanel()
 *           public void createInitProperties()
 *           public void createGroupProperties()
 *           public void enableStandardPanel(boolean active)
 *           public void enableExpertPanel(boolean active)
 *           public void enableInitPanel(boolean active)
 *           public static void main (String [] args)
 *
 */
public class FremdbPK_CA
{

	/**
	 * Relative to the working directory; the constructor refuses to start without it, and the file
	 * chooser opens in its directory.
	 */
	private File configPropFile = new File (FremdbPK_CA_Constants.PROP_FILENAME); 	// Standard Einstellungsdatei für Pfade
	/**
	 * Its existence on disk is what marks the tool as initialized; createInitProperties writes it
	 * and AuthorityGenerationThread deletes it again if CA creation fails.
	 */
	private File initPropFile;															// Einstellungsdatei für Initialisierungsinformationen (VKZ, OrgName...)

	/**
	 * Supplies the initialization path, certificate roots, key length, log file name and
	 * expert-mode flag.
	 */
	private PropertyResourceBundle configProperties;								//pointer auf Einstellungsdaten
	private PropertyResourceBundle initProperties;									//pointer auf Initialisierungsdaten

	/**
	 * Ordered group names; index 0 is the default group used by the combo preselection and by bulk
	 * lines without a group, and every change is written back through createGroupProperties.
	 */
	private Vector certGroups;
	/**
	 * Taken from the configuration at startup and replaced when a log file is picked in the expert
	 * panel.
	 */
	private String logFileName;
	/**
	 * Each record is logged as beginNewEntry, then appendEntry with the outcome, then writeEntry
	 * with SUCCESS_TYPE or ERROR_TYPE.
	 */
	private LightLogger logObject;

	/**
	 * Built by InstantiateCreationThread; the generation threads use whatever instance that thread
	 * last assigned.
	 */
	private CertificateCreation certCreator;
	private String vkzName;
	private String orgName;
	private String orgUnitName;
	/**
	 * Expiry date of the CA certificates, built from the three date fields in
	 * InitiateActionListener.
	 */
	private GregorianCalendar certValidity;
	/**
	 * Holds the filtered address, or "" when "nein" is chosen; set on the event thread before
	 * SingleUserCertCreationThread reads it.
	 */
	private String usrEmail								= "";
	/**
	 * True once the tool is initialized; InstantiateCreationThread uses it to decide whether to
	 * re-enable the standard or the init panel.
	 */
	private boolean stdMode;
	/**
	 * CA password captured from the init panel before enableInitPanel clears the password fields.
	 */
	private String passWord;
	/**
	 * Read from the combo on the event thread so the worker thread gets a fixed value.
	 */
	private String selectedGroup;

	private JFrame mainFrame;
	private JPanel mainPanel;
	/**
	 * Replaced by every panel builder; listeners remove the current one from mainPanel before
	 * building the next.
	 */
	private JPanel centerPanel;

	/**
	 * These three buttons are reassigned by whichever panel was built last, so the enable methods
	 * switch the buttons of the visible panel.
	 */
	private JButton okButton;
	private JButton exitbutton;
	private JButton cancelbutton;

	private JLabel statusLabel;
	/**
	 * Range 0 to 10; ProgressChangeListener adds one per progress event and the enable methods
	 * reset it to 0.
	 */
	private JProgressBar progressBar;

	private JTextField vkztxtfield;
	private JTextField orgtxtfield;
	private JTextField orgunittxtfield;
	private JTextField validityDayTxtField;
	private JTextField validityMonthTxtField;
	private JTextField validityYearTxtField;

	private JPasswordField pwTxtField2;
	private JPasswordField pwTxtField1;

	private JCheckBox printPCACert;
	private JCheckBox printCACert;

	private JTextField vkzTextField;
	private JTextField bereichTextField;
	private ButtonGroup emailbuttons;
	private JTextField emailtxtfield;
	private JRadioButton email_yes_button;
	private JRadioButton email_no_button;
	private JButton expertbutton;

	private JTextField srcfiletxtfield;
	private JTextField logfiletxtfield;
	private JTextField grouptxtfield;

	private JButton addgroupbutton;
	private JButton deletegroupbutton;
	private JButton massgeneration;
	private JButton choosesrcfile;
	private JButton chooselogfile;

	private JComboBox groupcombolist;
	/**
	 * Only the case-insensitive text "true" in the configuration turns this on; it controls
	 * whether standardPanel adds the group, e-mail and expert rows.
	 */
	private boolean enableExpertMode;

	private static String comtxt1		= "Dieses Werkzeug erstellt Zertifikate mit";
	private static String comtxt2		= "denen Fremd-bPKs verschlüsselt werden.";
	/**
	 * Shown to the user in error texts only; the actual check is done by
	 * FremdbPK_CA_Util.isValidFileName.
	 */
	private static String invChars	= "\\ / : * ? \" < > |";

	/**
	 * @Class Name: SingleUserCertCreationThread 
	 *
	 * @Description Thread zur Zertifikatserzeugung für einen Benutzer
	 *
	 * @Variables: -
	 *
	 * @Constructor: -
	 *
	 * @Methods:	 public void run() 
	 *
	 */
	private class SingleUserCertCreationThread implements Runnable
	{
		/**
		 * Runs on its own thread after GenerateActionListener has disabled the standard panel;
		 * every outcome ends in enableStandardPanel (true), so the panel is released again on both
		 * success and FremdbPK_CA_Exception.
		 */
		public void run ()
		{
			try
			{
				// Single certificates run with the creator's dialogs on, while the bulk thread
				// switches them off for its whole run.
				certCreator.enableDialogs (true);
				logObject.beginNewEntry (" Zertifikat für: " + vkzTextField.getText () + " " + bereichTextField.getText () + " (" + usrEmail + ")");
				// No per-certificate password is given here, and usrEmail is "" rather than null
				// when no address was chosen.
				X509Certificate cert = certCreator.generateUserCertificate (vkzTextField.getText (), bereichTextField.getText (), usrEmail, selectedGroup, null, new ProgressChangeListener ());
				logObject.appendEntry ("- ERFOLGREICH BEENDET!");
				logObject.writeEntry (LightLogger.SUCCESS_TYPE);

				//neuen Dialog, der das Zertifikat per E-Mail versendet, aufrufen
				new FremdbPK_CA_Dialog ().emailDialog ("Zertifikat versenden", cert, bereichTextField.getText (), vkzTextField.getText ());
				// Re-enabled only after emailDialog returns, and the Bereich and e-mail fields are
				// cleared so the next certificate starts from empty input.
				enableStandardPanel (true);
				bereichTextField.setText ("");
				emailtxtfield.setText ("");
			} catch (FremdbPK_CA_Exception e)
			{
				// The false flag is also used for the other non-fatal errors, while the true flag
				// is used where the text announces termination.
				FremdbPK_CA_Dialog.errorMessage ("Fehler!", "Folgender Fehler ist bei der Zertifikatsgenerierung aufgetreten:", e.getMessage (), false);
				logObject.appendEntry ("- FEHLER: " + e.getMessage ());
				logObject.writeEntry (LightLogger.ERROR_TYPE);
				enableStandardPanel (true);
			}
		}
	}

	/**
	 * Innere Klasse, die in einen eigenen Thread ausgelagerte Zertifikatserzeugung durchführt,
	 * falls mittels eines Files mehrere Zertifikate gleichzeitig erzeugt werden sollen.
	 */
	private class MultipleUserCertCreationThread implements Runnable
	{
		/**
		 * Parses the chosen source file one character at a time: each line is a record whose
		 * fields VKZ, Bereich, e-mail, group and password are separated by ';' or a tab, and lines
		 * starting with '%' are skipped. Example: "V1;Amt;;;" followed by a line break gives vkz
		 * "V1", bereich "Amt", email null, group certGroups.get (0) and pw null. A failing record
		 * is logged and skipped without stopping the run.
		 */
		public void run ()
		{

			// Holds one character of lookahead: after each field loop it is the separator or line
			// end that stopped the loop.
			char nextchar						= '0';
			String vkz							= "";
			String bereich						= "";
			String email						= "";
			String group						= "";
			String pw							= "";
			File inputfile;
			FileReader freader;
			// Set by any failed record or file-level error; decides between the warning and the
			// completion message at the end.
			boolean erroroccured				= false;

			try
			{
				// Turned back on at both exits, after the summary message or in the IOException
				// handler.
				certCreator.enableDialogs (false); //Automatische Einträge der Email-Adressen in Ins-Datei oder Versand aktiviert
				enableExpertPanel (false); // Expert-UI deaktivieren

				//Parsen des ausgewählten Files
				inputfile = new File (srcfiletxtfield.getText ());
				freader = new FileReader (inputfile);

				// read () returns -1 at end of file, which the cast turns into (char) -1, the
				// value the password loop compares against.
				nextchar = (char) freader.read ();

				try
				{
					//lesen bis Ende der Datei (EOF)
					while (FremdbPK_CA_Util.proveCharacter (nextchar))
					{
						//lesen bis Ende einer Zeile
						try
						{

							//Kommentarzeilen überspringen
							if (nextchar == '%')
							{
								//zum Zeilenende springen
								while (nextchar != '\r' && nextchar != '\n' && FremdbPK_CA_Util.proveCharacter (nextchar))
									nextchar = (char) freader.read ();

							} else
							{
								//  VKZ einlesen
								while (FremdbPK_CA_Util.proveCharacter (nextchar) && nextchar != ';' && nextchar != '\t')
								{
									vkz += nextchar;
									nextchar = (char) freader.read ();
								}

								// A record without VKZ is thrown into the per-line handler below,
								// which logs it and skips to the line end.
								if (vkz.equals (""))
									throw new FremdbPK_CA_Exception ("Textfeld VKZ darf nicht leer sein!");

								// Bereichstext einlesen
								while (FremdbPK_CA_Util.proveCharacter (nextchar))
								{
									// Reading before appending consumes the separator that ended
									// the previous field, so fields start with their first real
									// character.
									nextchar = (char) freader.read ();
									if (nextchar == ';' || nextchar == '\t')
										break;

									bereich += nextchar;
								}

								// E-Mail-Adresse einlesen
								while (FremdbPK_CA_Util.proveCharacter (nextchar))
								{
									nextchar = (char) freader.read ();
									if (nextchar == ';' || nextchar == '\t')
										break;

									email += nextchar;
								}

								// domainNameFilter may throw FremdbPK_CA_Exception, which fails
								// only this record; an empty field becomes null so no address is
								// passed on.
								if (email.length () > 0)
									email = FremdbPK_CA_Util.domainNameFilter (email); //Filterung der E-Mail-Adresse nach Domain
								else
									email = null;

								//Gruppe einlesen
								while (FremdbPK_CA_Util.proveCharacter (nextchar))
								{
									nextchar = (char) freader.read ();
									if (nextchar == ';' || nextchar == '\t')
										break;

									group += nextchar;
								}

								//Falls keine Gruppe mitgeliefert wurde: Standard-Gruppe wählen
								if (group.equals (""))
									group = (String) certGroups.get (0);

								//passwort einlesen
								while (FremdbPK_CA_Util.proveCharacter (nextchar))
								{
									nextchar = (char) freader.read ();
									// The password is the last field: it ends at CR, LF or end of
									// file, so a ';' inside it is kept as part of the password.
									if (nextchar == '\r' || nextchar == '\n' || nextchar == (char) -1)
										break;

									pw += nextchar;
								}

								// An empty password field becomes null, the same value the
								// single-certificate thread always passes.
								if (pw.equals (""))
									pw = null;

								//  Neuen Eintrag im Log-File beginnen
								if (email != null)
									logObject.beginNewEntry (" Zertifikat für: " + vkz + " " + bereich + " (" + email + ")");
								else
									logObject.beginNewEntry (" Zertifikat für: " + vkz + " " + bereich);

								//  Generierung des Zertifikates
								certCreator.generateUserCertificate (vkz, bereich, email, group, pw, new ProgressChangeListener ());
								logObject.appendEntry ("- ERFOLGREICH BEENDET!");
								logObject.writeEntry (LightLogger.SUCCESS_TYPE);
							}
						} catch (FremdbPK_CA_Exception e)
						{
							// Logs with whatever fields had been read when the failure happened,
							// so a record that failed early may show an empty Bereich or e-mail.
							if (email != null)
								logObject.beginNewEntry (" Zertifikat für: " + vkz + " " + bereich + " (" + email + ")");
							else
								logObject.beginNewEntry (" Zertifikat für: " + vkz + " " + bereich);

							logObject.appendEntry ("- FEHLER: " + e.getMessage ());
							logObject.writeEntry (LightLogger.ERROR_TYPE);
							erroroccured = true;

							//zum Zeilenende springen
							while (nextchar != '\r' && nextchar != '\n' && FremdbPK_CA_Util.proveCharacter (nextchar))
								nextchar = (char) freader.read ();
						}

						// Einlesevariablen zurücksetzen
						vkz = "";
						bereich = "";
						email = "";
						group = "";
						pw = "";

						// Skips CR, LF and blank lines, so both LF and CRLF line endings work.
						while ((nextchar == '\r' || nextchar == '\n') && nextchar != (char) -1)
							nextchar = (char) freader.read ();

						// Each record starts the bar from zero again.
						progressBar.setValue (0);
					}
				} catch (FremdbPK_CA_Exception e)
				{
					erroroccured = true;
					logObject.beginNewEntry (" Fehler in Datei! " + e.getMessage ());
					logObject.writeEntry (LightLogger.ERROR_TYPE);
					FremdbPK_CA_Dialog.simpleMessage ("Fehler!", e.getMessage ());
				}

				// Reached after normal end and after a file-level error, before the UI is
				// re-enabled.
				freader.close (); // Quell-File schließen

				enableExpertPanel (true); // Expert-UI aktivieren

				if (erroroccured)
					FremdbPK_CA_Dialog.simpleMessage ("Warnung", "Während Generierung ist ein Fehler aufgetreten (siehe LOG-Datei).");
				else
					FremdbPK_CA_Dialog.simpleMessage ("Meldung", "Generierung beendet.");

				certCreator.enableDialogs (true); //Automatische Einträge der Email-Adressen in Ins-Datei oder Versand deaktiviert

			} catch (IOException e)
			{
				FremdbPK_CA_Dialog.simpleMessage ("Fehler!", e.getMessage ());
				enableExpertPanel (true); // Expert-UI aktivieren
				certCreator.enableDialogs (true);
			}
		}
	}

	/**
	 * Klasse, die das Speichern der Initialisierungsdaten des Nutzers sowie die Erzeugung
	 * der CA-Verzeichnisstruktur und der CA-Zertifikate übernimmt.
	 */
	private class AuthorityGenerationThread implements Runnable
	{
		/**
		 * Order matters: createInitProperties runs first because it creates the initialization
		 * directory, which createGroupProperties writes into without creating it. The group list
		 * is reset to the single group "standard" before the CA is created; on failure the init
		 * properties are deleted and the init panel is rebuilt, on success the standard panel is
		 * shown and a new creator is built.
		 */
		public void run ()
		{
			String cn;
			createInitProperties (); // Initprops schreiben

			certGroups = new Vector (); //Standardgruppe erzeugen
			certGroups.add ("standard");

			createGroupProperties (); // Gruppen schreiben

			//common name setzen
			if (orgUnitName == null || orgUnitName.length () == 0)
				cn = orgName;
			else
				cn = orgName + " " + orgUnitName;

			//Methode, zur Erstellung der CA Verzeichnisstruktur und der CA-Zertifikate
			try
			{
				// The two check box states from the init panel are passed through unchanged.
				certCreator.initializeCertAuthority ("AT", orgName, orgUnitName, cn, certValidity, new ProgressChangeListener (), passWord, printPCACert.isSelected (), printCACert.isSelected ());
			} catch (FremdbPK_CA_Exception e)
			{
				FremdbPK_CA_Dialog.errorMessage ("Error", "CA Zertifikate konnten nicht erstellt werden!", e.getMessage (), false);
				// Without this delete the next start would see the properties file and open the
				// standard panel for a CA that was never created.
				initPropFile.delete (); // ohne CA-Zertifikate gilt das Tool beim nächsten Start nicht als initialisiert

				mainPanel.remove (centerPanel);
				// initPanel builds a fresh centerPanel with its own date defaults, and
				// enableInitPanel (true) then clears the password fields so the password must be
				// entered again.
				initPanel ();
				enableInitPanel (true);
				mainPanel.repaint ();
				mainFrame.setVisible (true);

				mainPanel.add (centerPanel, BorderLayout.CENTER);
				mainFrame.getContentPane ().add (mainPanel);
				mainFrame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
				mainFrame.setLocation (FremdbPK_CA_Constants.MAINFRAME_X, FremdbPK_CA_Constants.MAINFRAME_Y);
				mainFrame.setVisible (true);
				return;
			}

			//Standardoberfläche nach erfolgreicher Generierung
			mainPanel.remove (centerPanel);
			standardPanel ();
			mainPanel.add (centerPanel, BorderLayout.CENTER);
			mainPanel.repaint ();
			mainFrame.setVisible (true);

			// Makes InstantiateCreationThread re-enable the standard panel instead of the init
			// panel.
			stdMode = true; //Flag regelt, dass es sich um Standardmodus handelt (Programmablauf)
			statusLabel.setText ("Initialisierung");

			// Stays disabled until InstantiateCreationThread has built a creator for the new CA.
			enableStandardPanel (false); //Standardoberfläche selbst deaktivieren					

			//*********************************
			Runnable creationinit = new InstantiateCreationThread (); //neuen Thread einrichten,
			//der die Instantiierung der erzeugenden Klasse übernimmt
			Thread t = new Thread (creationinit);
			t.start ();
			//*********************************

		}
	}

	/**
	 * @Class Name: InstantiateCreationThread 
	 *
	 * @Description Thread zur Instantiierung der Erzeugungsklasse.
	 *
	 * @Variables: -
	 *
	 * @Constructor: -
	 *
	 * @Methods:	 public void run() 
	 *
	 */
	private class InstantiateCreationThread implements Runnable
	{
		/**
		 * Builds the certificate creator from the configured CA root, user root, key length and
		 * initialization path, using the same common name rule as AuthorityGenerationThread.
		 * Afterwards it clears the status text and enables whichever panel stdMode selects, which
		 * is the signal that generation may start.
		 */
		public void run ()
		{
			String cn;
			try
			{
				if (orgUnitName == null || orgUnitName.length () == 0)
					cn = orgName;
				else
					cn = orgName + " " + orgUnitName;

				// The key length is stored as text in the configuration and parsed to an int here.
				certCreator = new CertificateCreation (configProperties.getString (FremdbPK_CA_Constants.CERT_CAROOT), configProperties.getString (FremdbPK_CA_Constants.CERT_USRROOT), Integer.parseInt (configProperties.getString (FremdbPK_CA_Constants.CERT_KEYLENGTH)),
						configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH), cn, new ProgressChangeListener (), stdMode);
			} catch (FremdbPK_CA_Exception e)
			{
				// The true flag goes with the text saying the application will be closed.
				FremdbPK_CA_Dialog.errorMessage ("Fehler!", e.getMessage (), "Die Anwendung wird beendet.", true);
			}

			statusLabel.setText ("");

			if (stdMode)
			{
				enableStandardPanel (true);
				emailtxtfield.setText ("");
			} else
				enableInitPanel (true);
		}
	}

	/**
	 * innere Klasse zur Durchführung der Datenvalidierung bei Erzeugung eines Zertifikates
	 * sowie zum Aufruf der Thread-Klasse.
	 */
	private class GenerateActionListener implements ActionListener
	{
		/**
		 * Runs on the event thread: checks input, fixes e-mail, password and group in fields,
		 * disables the panel and hands the work to SingleUserCertCreationThread. An invalid
		 * address ends the method before any thread starts.
		 */
		public void actionPerformed (ActionEvent e)
		{
			if (vkzTextField.getText ().equals (""))
			{
				FremdbPK_CA_Dialog.errorMessage ("Fehler!", "Es muss ein VKZ angegeben werden.", "Ändern Sie Ihre Angaben bitte ab!", false);
				return;
			}
			try
			{
				// The address is used only when the "ja" radio button is the selected one in the
				// group.
				boolean use_mail = emailbuttons.isSelected (email_yes_button.getModel ());
				if (use_mail)
					usrEmail = FremdbPK_CA_Util.domainNameFilter (emailtxtfield.getText ());
				else
					usrEmail = "";

				// Writes the filtered address back so the user sees what will be used.
				emailtxtfield.setText (usrEmail);
				// Disabling first keeps the buttons from starting a second generation while the
				// worker runs.
				enableStandardPanel (false);
				passWord = null;
				// When expert mode is off the combo is built but not shown, so this is always
				// index 0, the default group.
				selectedGroup = (String) groupcombolist.getSelectedItem ();

				//*********************************
				Runnable certcreation = new SingleUserCertCreationThread (); //neuen Thread einrichten,
				//der die Erzeugung des Zertifikates übernimmt
				Thread t = new Thread (certcreation);
				t.start ();
				//*********************************

			} catch (FremdbPK_CA_Exception e1)
			{
				// A FremdbPK_CA_Exception from domainNameFilter is reported as invalid characters
				// in the address.
				FremdbPK_CA_Dialog.errorMessage ("Warnung!", "Angegebene E-Mail-Adresse enthält ungültige Zeichen!", "Ändern Sie Ihre Angaben bitte ab.", false);
				emailtxtfield.setText ("");
				enableStandardPanel (true);
				emailtxtfield.setEditable (true);
			}
		}
	}

	/**
	 * Klasse, die die Startparameter für das Verzeichnis erfaßt und an die relevante Erzeugungsklasse
	 * weiterleitet.
	 */
	private class InitiateActionListener implements ActionListener
	{
		/**
		 * Validates the init panel in order VKZ, organisation, organisation unit, date and
		 * password, returning at the first failure with the panel still enabled. Only when all
		 * checks pass is the panel disabled and AuthorityGenerationThread started.
		 */
		public void actionPerformed (ActionEvent ev)
		{
			vkzName = vkztxtfield.getText (); // Einträge in den Textfeldern auf Validität prüfen
			if (vkzName == null || vkzName.length () == 0)
			{
				FremdbPK_CA_Dialog.errorDialog ("Error", "Ein VKZ muß angegeben werden.");
				return;
			}

			// VKZ and organisation end up in file or directory related values, hence the file name
			// character check; the organisation unit is optional and checked only when not empty.
			if (vkzName.length () > 0 && !FremdbPK_CA_Util.isValidFileName (vkzName))
			{
				FremdbPK_CA_Dialog.errorDialog ("Error", "Das angegebene VKZ enthält ungültige Zeichen.", "Folgende Zeichen sind nicht erlaubt: " + invChars);
				vkzName = "";
				return;
			}

			orgName = orgtxtfield.getText ();
			if (orgName == null || orgName.length () == 0)
			{
				FremdbPK_CA_Dialog.errorDialog ("Error", "Eine Organisation muß angegeben werden.");
				return;
			}

			if (!FremdbPK_CA_Util.isValidFileName (orgName))
			{
				FremdbPK_CA_Dialog.errorDialog ("Error", "Die angegebene Organisation enthält ungültige Zeichen.", "Folgende Zeichen sind nicht erlaubt: " + invChars);
				orgName = "";
				return;
			}

			orgUnitName = orgunittxtfield.getText ();
			if (orgUnitName.length () > 0 && !FremdbPK_CA_Util.isValidFileName (orgUnitName))
			{
				FremdbPK_CA_Dialog.errorDialog ("Error", "Die angegebene Organisationseinheit enthält ungültige Zeichen.", "Folgende Zeichen sind nicht erlaubt: " + invChars);
				orgUnitName = "";
				return;
			}

			try
			{
				// Calendar months are zero-based, so the typed month is reduced by one: 31, 12,
				// 2030 becomes GregorianCalendar (2030, 11, 31).
				certValidity = new GregorianCalendar (Integer.parseInt (validityYearTxtField.getText ()), Integer.parseInt (validityMonthTxtField.getText ()) - 1, Integer.parseInt (validityDayTxtField
						.getText ()));
			} catch (NumberFormatException ex)
			{
				FremdbPK_CA_Dialog.errorMessage ("Warnung!", "Der angegebene Gültigkeitsbereich des Zertifikates enthält ungültige Zeichen.", "Wiederholen Sie Ihre Eingabe.", false);
				return;
			}

			// Read before enableInitPanel runs, since both of its branches clear the password
			// fields.
			passWord = String.valueOf (pwTxtField1.getPassword ()); //CA-Passwort aus Textfeldern auslesen

			if (!passWord.equals (String.valueOf (pwTxtField2.getPassword ()))) //überprüfen, ob identische Passwörter eingetragen
			{
				// Clearing both fields here means a mismatch always forces both passwords to be
				// typed again.
				enableInitPanel (true); // UI wieder freigeben, damit Passwort erneut eingegeben werden kann
				FremdbPK_CA_Dialog.errorMessage ("Warnung!", "Die angegebenen Passwörter sind nicht identisch.", "Wiederholen Sie Ihre Eingabe.", false);
				return;
			} else
				enableInitPanel (false);

			//*********************************
			Runnable authorityinit = new AuthorityGenerationThread (); //neuen Thread einrichten,
			//der die Verzeichnisstrukur und sämtlichen Zertifikate erzeugt	
			Thread t = new Thread (authorityinit);
			t.start ();
			//*********************************

		}
	}

	/**
	 * KLasse, die die Aktivierung/Deaktivierung des Textfeldes für die E-Mail-Adresse
	 * übernimmt.
	 */
	private class OptionsActionListener implements ActionListener
	{
		/**
		 * Shared by both radio buttons: any click empties the address and lets it be edited only
		 * while "ja" is selected.
		 */
		public void actionPerformed (ActionEvent e)
		{
			boolean use_mail = emailbuttons.isSelected (email_yes_button.getModel ());
			emailtxtfield.setText ("");
			emailtxtfield.setEditable (use_mail);
		}
	}

	/**
	 * Innere KLasse, die das Rücksetzen der Eingaben übernimmt.
	 */
	private class CancelActionListener implements ActionListener
	{
		/**
		 * Chooses by action command: RETURN comes from the expert panel's back button, INIT_PANEL
		 * from the init panel's reset button, and any other command resets the standard panel.
		 * After RETURN the else branch also runs, clearing and enabling the standard panel that
		 * was just built.
		 */
		public void actionPerformed (ActionEvent e)
		{
			if (e.getActionCommand ().equals (FremdbPK_CA_Constants.RETURN))
			{
				mainPanel.remove (centerPanel);
				standardPanel ();
				mainPanel.add (centerPanel, BorderLayout.CENTER);
				mainPanel.repaint ();
				mainFrame.setVisible (true);

				enableStandardPanel (true);
			}

			if (e.getActionCommand ().equals (FremdbPK_CA_Constants.INIT_PANEL))
			{
				vkztxtfield.setText ("");
				orgtxtfield.setText ("");
				orgunittxtfield.setText ("");

				// Resets the expiry date to today's day and month five years ahead; the month
				// shown is Calendar.MONTH plus one, so index 2 is shown as 3.
				GregorianCalendar date = new GregorianCalendar ();
				validityDayTxtField.setText (Integer.toString (date.get (Calendar.DAY_OF_MONTH)));
				validityMonthTxtField.setText (Integer.toString (date.get (Calendar.MONTH) + 1));
				validityYearTxtField.setText (Integer.toString (date.get (Calendar.YEAR) + 5));

				enableInitPanel (true);
			} else
			{
				bereichTextField.setText ("");
				emailtxtfield.setText ("");

				enableStandardPanel (true);
			}
		}
	}

	/**
	 * Innere Klasse, die das Beenden der Anwendung übernimmt.
	 */
	private class ExitActionListener implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			// Exit code 0 for every exit through the buttons.
			System.exit (0);
		}
	}

	/**
	 * Innere Klasse, die das Hinzufügen und Löschen von Gruppen übernimmt.
	 */
	private class GroupActionListener implements ActionListener
	{
		/**
		 * Serves both group buttons of the expert panel, told apart by their action command. After
		 * any change the groups are written to disk and the expert panel is rebuilt so its combo
		 * shows the new list.
		 */
		public void actionPerformed (ActionEvent e)
		{
			if (e.getActionCommand ().equals (FremdbPK_CA_Constants.DELETE_GROUP))
			{
				// Keeps at least one entry so index 0, the default group, always exists for the
				// combo preselection and the bulk fallback.
				if (certGroups.size () < 2)
					FremdbPK_CA_Dialog.errorMessage ("Warnung!", "Letzte Gruppe kann nicht gelöscht werden!", "Mindestens eine Gruppe muss immer existieren (Standardgruppe).", false);
				else
					certGroups.remove (groupcombolist.getSelectedItem ());
			}

			if (e.getActionCommand ().equals (FremdbPK_CA_Constants.ADD_GROUP))
				certGroups.add (grouptxtfield.getText ());

			createGroupProperties ();
			mainPanel.remove (centerPanel);
			expertPanel ();

			mainPanel.add (centerPanel, BorderLayout.CENTER);
			mainPanel.repaint ();
			mainFrame.setVisible (true);
		}
	}

	/**
	 * Innere Klasse, die den Controller für das Anfügen der ausgewählten Standardgruppe darstellt.
	 */
	private class AcceptActionListener implements ActionListener
	{
		/**
		 * Makes the selected group the default by swapping it with index 0. Trace with [a, b, c]
		 * and c selected: remove (2) gives [a, b], add (2, a) gives [a, b, a], remove (0) gives
		 * [b, a], add (0, c) gives [c, b, a]. Nothing is written when the selection already is the
		 * default.
		 */
		public void actionPerformed (ActionEvent e)
		{
			String defaultgroup_new = (String) groupcombolist.getSelectedItem ();
			int index_new = certGroups.indexOf (defaultgroup_new);

			if (index_new != 0)
			{
				certGroups.remove (index_new);
				certGroups.add (index_new, certGroups.get (0));

				certGroups.remove (0);
				certGroups.add (0, defaultgroup_new);
				createGroupProperties ();
			}

			mainPanel.remove (centerPanel);
			expertPanel ();

			mainPanel.add (centerPanel, BorderLayout.CENTER);
			mainPanel.repaint ();
			mainFrame.setVisible (true);
		}
	}

	/**
	 * Innere Klasse, die den Dialog zum Wechsel zwischen Experten- und Nutzermodus
	 * verwaltet.
	 */
	private class ExpertButtonActionListener implements ActionListener
	{
		/**
		 * Swaps the centre for a newly built expert panel, which reads certGroups and logFileName
		 * at that moment.
		 */
		public void actionPerformed (ActionEvent e)
		{

			mainPanel.remove (centerPanel);
			expertPanel ();

			mainPanel.add (centerPanel, BorderLayout.CENTER);
			mainPanel.repaint ();
			mainFrame.setVisible (true);
		}
	}

	/**
	 * Innere Klasse, die die Erzeugung mehrerer Zertifikate durch Aufruf 
	 * des entsprechenden Threads verwaltet.
	 */
	private class MassCertStartActionListener implements ActionListener
	{
		/**
		 * Only checks that the path in the source field exists; reading and parsing happen on
		 * MultipleUserCertCreationThread.
		 */
		public void actionPerformed (ActionEvent e)
		{
			File inputfile = new File (srcfiletxtfield.getText ());

			if (!inputfile.exists ())
			{
				FremdbPK_CA_Dialog.errorMessage ("Fehler!", "Angegebene Input-Datei existiert nicht.", "Bitte ändern Sie Ihre Eingabe ab!", false);
				return;
			}

			//*********************************
			Runnable certcreation = new MultipleUserCertCreationThread (); // Thread zur Generierung der Zertifikate einrichten
			Thread t = new Thread (certcreation);
			t.start ();
			//*********************************

		}
	}

	/**
	 * INnere Klasse zum Auswählen von Dateien, die als Eingabe oder Ausgabedateien
	 * verwendet werden sollen.
	 */
	private class FileChooserActionListener implements ActionListener
	{
		/**
		 * Used for both the source file and the log file, told apart by action command. Choosing a
		 * log file switches logging to it at once by creating a new LightLogger, so later runs
		 * write there.
		 */
		public void actionPerformed (ActionEvent e)
		{

			JFileChooser fc = new JFileChooser ();
			// Given a file rather than a directory, JFileChooser opens in that file's parent
			// directory.
			fc.setCurrentDirectory (configPropFile);
			int returnVal = fc.showOpenDialog (mainFrame);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = fc.getSelectedFile ();

				if (e.getActionCommand ().equals (FremdbPK_CA_Constants.SRC_FILE))
					srcfiletxtfield.setText (file.getAbsolutePath ());

				if (e.getActionCommand ().equals (FremdbPK_CA_Constants.LOG_FILE))
				{
					logfiletxtfield.setText (file.getAbsolutePath ());
					logFileName = file.getAbsolutePath ();
					logObject = new LightLogger (logFileName);
				}
			}
		}
	}

	/**
	 * Innere Klasse, die den Listener für den Stand der Zertifikatserzeugung darstellt.
	 */
	private class ProgressChangeListener implements ChangeListener
	{
		/**
		 * Each progress event moves the bar up by one; JProgressBar keeps the value within 0 to
		 * 10, so further events leave it full. The bar is looked up at call time, so it drives
		 * whichever panel is current.
		 */
		public void stateChanged (ChangeEvent e)
		{
			int old = progressBar.getValue ();
			old++;
			progressBar.setValue (old);
			progressBar.repaint ();
		}
	}

	/**
	 * Konstruktor, in dem die Ansicht der relevanten Oberfläche errichtet und
	 * die Erzeugungsklasse instantiiert wird.
	 */
	//*****************************************
	public FremdbPK_CA ()
			throws Exception
	{

		// Startup order: configuration, logger and expert flag first, then the frame, then the
		// choice of panel by the presence of the init properties. Any exception, including a
		// missing configuration key, ends in the error dialog at the end.
		try
		{
			if (!configPropFile.exists ())
				throw new Exception ("Die Konfigurationsdatei (properties-File) existiert nicht!");
			else
				configProperties = new PropertyResourceBundle (new FileInputStream (configPropFile));

			logFileName = configProperties.getString (FremdbPK_CA_Constants.LOG_FILENAME);
			logObject = new LightLogger (logFileName);

			String expMode = configProperties.getString (FremdbPK_CA_Constants.ENABLE_EXPERT_MODE);
			// A missing key makes getString throw, so a configuration without this key fails
			// startup in the catch below.
			enableExpertMode = (expMode != null && expMode.equalsIgnoreCase ("true"));

			mainFrame = new JFrame ("Erzeugung von Verschlüsselungszertifikaten für Fremd-pBKs  " + FremdbPK_CA_Constants.VERSION);
			mainFrame.setIconImage (new ImageIcon ("lib//asitlogoeckverlauf.gif").getImage ());

			mainPanel = new JPanel (new BorderLayout ());
			// Empty 20 by 20 areas on all four sides act as a margin around the centre panel.
			final Dimension d20x20 = new Dimension (20, 20);
			mainPanel.add (Box.createRigidArea (d20x20), BorderLayout.WEST);
			mainPanel.add (Box.createRigidArea (d20x20), BorderLayout.EAST);
			mainPanel.add (Box.createRigidArea (d20x20), BorderLayout.NORTH);
			mainPanel.add (Box.createRigidArea (d20x20), BorderLayout.SOUTH);

			stdMode = false;

			// is it initialized?
			initPropFile = new File (configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH) + "/" + FremdbPK_CA_Constants.INITIALIZATION_PROPS);

			if (initPropFile.exists ())
			{
				// bereits initialisiert
				stdMode = true;
				initProperties = new PropertyResourceBundle (new FileInputStream (initPropFile));
			}

			if (stdMode)
			{
				// Hauptinitialisierung durchführen
				vkzName = initProperties.getString (FremdbPK_CA_Constants.VKZ_NAME);
				orgName = initProperties.getString (FremdbPK_CA_Constants.ORG_NAME);
				orgUnitName = initProperties.getString (FremdbPK_CA_Constants.ORG_UNIT_NAME);

				File groupspropsfile;

				// An initialized tool without the group file is treated as a startup error.
				if (!(groupspropsfile = new File (configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH) + "/" + FremdbPK_CA_Constants.GROUP_PROPS)).exists ())
					throw new FremdbPK_CA_Exception ("Gruppen-Konfigurationsdatei konnte nicht gefunden werden.");

				// Gruppen-Informationen einlesen
				PropertyResourceBundle groupsprops = new PropertyResourceBundle (new FileInputStream (groupspropsfile));

				certGroups = new Vector ();

				int index = 0;

				try
				{
					// Groups are read as GROUP_ENTRY followed by 0, 1, 2 and so on until the first
					// missing key; with entries 0, 1 and 3 only the first two are loaded.
					while (true)
					{
						certGroups.add (groupsprops.getObject (FremdbPK_CA_Constants.GROUP_ENTRY + index));

						index++;
					}

				} catch (MissingResourceException e)
				{
					// Ende der Gruppeneinträge erreicht
				}

				// At least one group is required because index 0 is used as the default
				// everywhere.
				if (index == 0)
					throw new FremdbPK_CA_Exception ("group-properties-file was empty !");

				standardPanel ();

				statusLabel.setText ("Initialisierung");

				// Disabled until InstantiateCreationThread has built the creator.
				enableStandardPanel (false);

			} else
			{
				//kein Init
				initPanel ();
				statusLabel.setText ("Initialisierung");
				enableInitPanel (false);

				// Overwrites the one-year default from initPanel with a date five years ahead.
				final GregorianCalendar date = new GregorianCalendar ();
				validityDayTxtField.setText (Integer.toString (date.get (Calendar.DAY_OF_MONTH)));
				validityMonthTxtField.setText (Integer.toString (date.get (Calendar.MONTH) + 1));
				validityYearTxtField.setText (Integer.toString (date.get (Calendar.YEAR) + 5));

				statusLabel.setText ("Initialisierung");

			}

			mainPanel.add (centerPanel, BorderLayout.CENTER);
			mainFrame.getContentPane ().add (mainPanel);
			mainFrame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
			mainFrame.setLocation (FremdbPK_CA_Constants.MAINFRAME_X, FremdbPK_CA_Constants.MAINFRAME_Y);
			mainFrame.pack ();
			// pack () lays out the components, then the frame is forced to the fixed configured
			// size and locked.
			mainFrame.setSize (FremdbPK_CA_Constants.MAINFRAME_WIDTH, FremdbPK_CA_Constants.MAINFRAME_HEIGHT);
			mainFrame.setResizable (false);
			mainFrame.setVisible (true);

			//erst nach dem Anzeigen starten, sonst ändert der Thread die Felder, während pack () noch ihre Größe berechnet
			//*********************************
			Runnable creationinit = new InstantiateCreationThread (); //neuen Thread einrichten,
			//der die Instantiierung der zertifikaterzeugenden
			//Klasse übernimmt
			Thread t = new Thread (creationinit);
			t.start ();
			//*********************************

		} catch (Exception e)
		{
			FremdbPK_CA_Dialog.errorMessage ("Fehler!", "FremdbPK_CA-Tool konnte nicht korrekt gestartet werden.", "Fehlermeldung: " + e.getMessage (), true);
		}

	}

	//*****************************************
	/**
	 * 
	 * @return: JPanel: Oberfläche zur Initialisierung (Erfassung der Startdaten)
	 * 
	 */
	public JPanel initPanel ()
	{

		// Builds the initialization form into a new centerPanel and reassigns the shared fields,
		// replacing references to any earlier panel. The returned panel is the same object as
		// centerPanel, which callers add to mainPanel.
		centerPanel = new JPanel ();
		centerPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));
		centerPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Initalisierung"));

		JPanel namePanel = new JPanel ();
		// Three rows of label and text field for VKZ, organisation and organisation unit.
		namePanel.setLayout (new GridLayout (3, 2, -30, 10));

		JLabel vkzlabel = new JLabel ("VKZ:", JLabel.LEFT);
		namePanel.add (vkzlabel);

		vkztxtfield = new JTextField (30);
		namePanel.add (vkztxtfield);

		JLabel orglabel = new JLabel ("Organisation:", JLabel.LEFT);
		namePanel.add (orglabel);

		orgtxtfield = new JTextField (30);
		namePanel.add (orgtxtfield);

		JLabel addrlabel = new JLabel ("Organisationseinheit:", JLabel.LEFT);
		namePanel.add (addrlabel);

		orgunittxtfield = new JTextField (30);
		namePanel.add (orgunittxtfield);

		centerPanel.add (namePanel);

		GregorianCalendar date = new GregorianCalendar ();

		JPanel validitypanel = new JPanel ();
		validitypanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel validitylabel = new JLabel ("Gültig bis:", JLabel.LEFT);
		validitypanel.add (validitylabel);

		validityDayTxtField = new JTextField (Integer.toString (date.get (Calendar.DAY_OF_MONTH)), 2);
		validityDayTxtField.setColumns (2);
		validityDayTxtField.setScrollOffset (2);
		validityDayTxtField.setHorizontalAlignment (JTextField.RIGHT);
		validitypanel.add (validityDayTxtField);

		JLabel daylabel = new JLabel (" . ", JLabel.LEFT);
		validitypanel.add (daylabel);

		validityMonthTxtField = new JTextField (Integer.toString (date.get (Calendar.MONTH) + 1), 2);
		validityMonthTxtField.setHorizontalAlignment (JTextField.RIGHT);
		validitypanel.add (validityMonthTxtField);

		JLabel monthlabel = new JLabel (" . ", JLabel.LEFT);
		validitypanel.add (monthlabel);

		// Defaults to one year ahead; the constructor and the reset button set five years instead,
		// while the rebuild after a failed CA creation keeps this value.
		validityYearTxtField = new JTextField (Integer.toString (date.get (Calendar.YEAR) + 1), 4);
		validityYearTxtField.setHorizontalAlignment (JTextField.RIGHT);
		validitypanel.add (validityYearTxtField);

		printPCACert = new JCheckBox ("PCA");
		// Both check boxes start selected and their state is passed to initializeCertAuthority.
		printPCACert.setSelected (true);

		printCACert = new JCheckBox ("CA");
		printCACert.setSelected (true);

		centerPanel.add (validitypanel);

		JPanel passwordpanel = new JPanel ();
		passwordpanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel pwlabel1 = new JLabel ("Passwort:", JLabel.LEFT);
		passwordpanel.add (pwlabel1);

		pwTxtField1 = new JPasswordField ("", 10);
		pwTxtField1.setEchoChar ('*');
		passwordpanel.add (pwTxtField1);

		JLabel pwlabel2 = new JLabel ("Wiederholung:", JLabel.LEFT);
		passwordpanel.add (pwlabel2);

		pwTxtField2 = new JPasswordField ("", 10);
		pwTxtField2.setEchoChar ('*');
		passwordpanel.add (pwTxtField2);

		centerPanel.add (passwordpanel);

		JPanel commaster = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		JPanel companel = new JPanel ();
		companel.setLayout (new BoxLayout (companel, BoxLayout.Y_AXIS));
		JLabel comlabel1 = new JLabel (comtxt1, JLabel.LEFT);
		JLabel comlabel2 = new JLabel (comtxt2, JLabel.LEFT);
		companel.add (comlabel1);
		companel.add (comlabel2);

		commaster.add (companel);

		ImageIcon icon_asit = new ImageIcon ("lib//asitlogoeckverlauf.gif");
		JLabel iconlabel_asit = new JLabel (icon_asit);
		commaster.add (iconlabel_asit);

		centerPanel.add (commaster);

		JPanel bottomPanel = new JPanel ();
		bottomPanel.setLayout (new BoxLayout (bottomPanel, BoxLayout.Y_AXIS));

		JPanel confirmpanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		okButton = new JButton ("Start");
		okButton.addActionListener (new InitiateActionListener ());
		confirmpanel.add (okButton);

		cancelbutton = new JButton ("Zurücksetzen");
		// INIT_PANEL makes CancelActionListener reset the init fields instead of the standard
		// ones.
		cancelbutton.setActionCommand (FremdbPK_CA_Constants.INIT_PANEL);
		cancelbutton.addActionListener (new CancelActionListener ());
		confirmpanel.add (cancelbutton);

		exitbutton = new JButton ("Exit");
		exitbutton.addActionListener (new ExitActionListener ());
		exitbutton.setActionCommand ("exit");
		confirmpanel.add (exitbutton);

		JPanel infopanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		// Maximum of 10 progress steps.
		progressBar = new JProgressBar (0, 10);
		progressBar.setValue (0);
		infopanel.add (progressBar);

		statusLabel = new JLabel ("");
		infopanel.add (statusLabel);

		bottomPanel.add (confirmpanel);
		bottomPanel.add (infopanel);

		centerPanel.add (bottomPanel);

		return centerPanel;
	}

	//*****************************************
	/**
	 * 
	 * @return: JPanel: Standard-Oberfläche für Endbenutzer
	 * 
	 */
	public JPanel standardPanel ()
	{

		// Builds the single-certificate form into a new centerPanel and reassigns the shared
		// fields. The VKZ is shown read-only from vkzName, and the group, e-mail and expert rows
		// are built every time but added only when enableExpertMode is on.
		centerPanel = new JPanel ();
		centerPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));
		centerPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Zertifikatserzeugung"));

		JPanel namepanel = new JPanel ();
		namepanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel vkzLabel = new JLabel ("VKZ:", JLabel.LEFT);
		namepanel.add (vkzLabel);

		vkzTextField = new JTextField (20);
		// Read-only because the VKZ is fixed when the CA is initialized.
		vkzTextField.setText (vkzName);
		vkzTextField.setEditable (false);
		namepanel.add (vkzTextField);

		JLabel bereichLabel = new JLabel ("Bereich:", JLabel.LEFT);

		bereichTextField = new JTextField (19);

		namepanel.add (bereichLabel);
		namepanel.add (bereichTextField);

		JLabel berAbgrVL = new JLabel ("E-Government-Bereichsabgrenzungsverordnung:");
		JButton berAbgrVB = new JButton ("E-Gov-BerAbgrV");
		berAbgrVB.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Loads the text file at each click and shows it in a separate dialog.
				new FremdbPK_CA_Dialog ().textPaneUnblocked ("E-Gov-BerAbgrV", FremdbPK_CA_Util.loadTextFromFile ("lib//E-Gov-BerAbgrV.txt"));
			}
		});

		centerPanel.add (namepanel);

		JPanel berPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
		berPanel.add (berAbgrVL);
		berPanel.add (berAbgrVB);
		centerPanel.add (berPanel);

		JPanel buttonspanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel buttonlabel = new JLabel ("E-Mail-Adresse eintragen:", JLabel.LEFT);
		buttonspanel.add (buttonlabel);

		email_yes_button = new JRadioButton ("ja");
		email_yes_button.addActionListener (new OptionsActionListener ());
		email_yes_button.setSelected (false);

		email_no_button = new JRadioButton ("nein");
		email_no_button.addActionListener (new OptionsActionListener ());
		email_no_button.setSelected (true);

		emailbuttons = new ButtonGroup ();
		emailbuttons.add (email_yes_button);
		emailbuttons.add (email_no_button);

		buttonspanel.add (email_yes_button);
		buttonspanel.add (email_no_button);

		JLabel selectedgrouplabel = new JLabel ("in Gruppe:");
		buttonspanel.add (selectedgrouplabel);

		String[] groups = new String[certGroups.size ()];
		certGroups.copyInto (groups);

		groupcombolist = new JComboBox (groups);
		// Index 0 is preselected, which is the default group.
		groupcombolist.setSelectedIndex (0);
		groupcombolist.setPreferredSize (new Dimension (100, 19));
		buttonspanel.add (groupcombolist);

		if (enableExpertMode)
			centerPanel.add (buttonspanel);

		//Zeile mit Textfeld zum Eintragen der E-Mail-Adresse
		JPanel emailpanel = new JPanel ();
		emailpanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel emaillabel = new JLabel ("E-Mail Adresse:", JLabel.LEFT);
		emailpanel.add (emaillabel);

		emailtxtfield = new JTextField (30);
		emailtxtfield.setEnabled (true);
		// Not editable until the "ja" radio button is clicked.
		emailtxtfield.setEditable (false);
		emailtxtfield.setHorizontalAlignment (JTextField.LEFT);
		emailpanel.add (emailtxtfield);

		if (enableExpertMode)
			centerPanel.add (emailpanel);

		JPanel snrpanel = new JPanel ();
		snrpanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel snrlabel = new JLabel ("Seriennummer:", JLabel.LEFT);
		snrpanel.add (snrlabel);

		JTextField snrtxtfield = new JTextField ("Seriennummer", 20);
		snrtxtfield.setEditable (false);
		snrpanel.add (snrtxtfield);

		// Button und Label für experten-modus erstellen
		JPanel exptbuttonpanel = new JPanel ();
		exptbuttonpanel.setLayout (new FlowLayout (FlowLayout.LEFT, 10, 10));

		JLabel exptbuttonlabel = new JLabel ("Erweiterte Funktionalitäten: ");
		exptbuttonpanel.add (exptbuttonlabel);

		expertbutton = new JButton ("Expertenmodus");
		expertbutton.addActionListener (new ExpertButtonActionListener ());
		exptbuttonpanel.add (expertbutton);

		if (enableExpertMode)
			centerPanel.add (exptbuttonpanel);

		//Zeile mit Bezeichnung der Software

		JPanel commaster = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		JPanel companel = new JPanel ();
		companel.setLayout (new BoxLayout (companel, BoxLayout.Y_AXIS));
		JLabel comlabel1 = new JLabel (comtxt1, JLabel.LEFT);
		JLabel comlabel2 = new JLabel (comtxt2, JLabel.LEFT);
		companel.add (comlabel1);
		companel.add (comlabel2);

		commaster.add (companel);

		ImageIcon icon_asit = new ImageIcon ("lib//asitlogoeckverlauf.gif");
		JLabel iconlabel_asit = new JLabel (icon_asit);
		commaster.add (iconlabel_asit);

		centerPanel.add (commaster);

		JPanel bottomPanel = new JPanel ();
		bottomPanel.setLayout (new BoxLayout (bottomPanel, BoxLayout.Y_AXIS));

		//  Zeile mit den Bestätigungsbuttons und Statusanzeige
		JPanel confirmpanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		// This button, the reset button and exit are what enableStandardPanel toggles together
		// with the editable fields.
		okButton = new JButton ("Erzeugen");
		okButton.addActionListener (new GenerateActionListener ());
		okButton.setActionCommand ("generate");
		confirmpanel.add (okButton);

		cancelbutton = new JButton ("Zurücksetzen");
		cancelbutton.addActionListener (new CancelActionListener ());
		// "cancel" is not one of the two special commands, so CancelActionListener takes its
		// branch that clears Bereich and e-mail.
		cancelbutton.setActionCommand ("cancel");
		confirmpanel.add (cancelbutton);

		exitbutton = new JButton ("Exit");
		exitbutton.addActionListener (new ExitActionListener ());
		exitbutton.setActionCommand ("exit");
		confirmpanel.add (exitbutton);

		JPanel infopanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 10, 10));
		progressBar = new JProgressBar (0, 10);
		progressBar.setValue (0);
		infopanel.add (progressBar);

		statusLabel = new JLabel ("");
		infopanel.add (statusLabel);

		bottomPanel.add (confirmpanel);
		bottomPanel.add (infopanel);

		centerPanel.add (bottomPanel);

		return centerPanel;
	}

	//*****************************************
	/**
	 * 
	 * @return: JPanel: Oberfläche im Experten-Modus
	 * 
	 */
	public JPanel expertPanel ()
	{

		// Builds the expert view: bulk generation from a source file, default group choice with
		// add and delete, and log file selection. The Übernehmen button becomes okButton here, so
		// enableExpertPanel and the other shared-field users now act on it.
		centerPanel = new JPanel ();
		centerPanel.setLayout (new BoxLayout (centerPanel, BoxLayout.Y_AXIS));

		JPanel masscertpanel = new JPanel ();
		masscertpanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));
		masscertpanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Massenzertifikate"));

		JLabel namelabel = new JLabel ("Quelldatei: ", JLabel.LEFT);
		masscertpanel.add (namelabel);

		// Starts with placeholder text; MassCertStartActionListener rejects it unless a file of
		// that name exists.
		srcfiletxtfield = new JTextField ("Quelldatei", 20);
		masscertpanel.add (srcfiletxtfield);

		choosesrcfile = new JButton ("Dateiauswahl");
		choosesrcfile.addActionListener (new FileChooserActionListener ());
		choosesrcfile.setActionCommand (FremdbPK_CA_Constants.SRC_FILE);
		masscertpanel.add (choosesrcfile);

		massgeneration = new JButton ("Start");
		massgeneration.addActionListener (new MassCertStartActionListener ());
		masscertpanel.add (massgeneration);

		centerPanel.add (masscertpanel);

		JPanel grouppanel = new JPanel ();
		grouppanel.setLayout (new BoxLayout (grouppanel, BoxLayout.Y_AXIS));
		grouppanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Gruppenauswahl"));

		JPanel groupselectpanel = new JPanel ();
		groupselectpanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));

		JLabel grpselectionlabel = new JLabel ("Standardgruppe für neue Zertifikate: ");
		groupselectpanel.add (grpselectionlabel);

		String[] groups = new String[certGroups.size ()];
		certGroups.copyInto (groups);

		groupcombolist = new JComboBox (groups);
		// Preselecting index 0 shows the current default group.
		groupcombolist.setSelectedIndex (0);

		groupcombolist.setPreferredSize (new Dimension (100, 19));
		groupselectpanel.add (groupcombolist);

		deletegroupbutton = new JButton ("Gruppe löschen");
		deletegroupbutton.addActionListener (new GroupActionListener ());
		deletegroupbutton.setActionCommand (FremdbPK_CA_Constants.DELETE_GROUP);
		groupselectpanel.add (deletegroupbutton);

		grouppanel.add (groupselectpanel);

		// The label only groups the local variables of this row; nothing breaks out of it.
		newgrouppanel: {

			JPanel newgrouppanel = new JPanel ();
			newgrouppanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));

			JLabel addgrplabel = new JLabel ("Gruppe hinzufügen: ");
			newgrouppanel.add (addgrplabel);

			grouptxtfield = new JTextField ("", 17);
			newgrouppanel.add (grouptxtfield);

			addgroupbutton = new JButton ("Hinzufügen");
			addgroupbutton.addActionListener (new GroupActionListener ());
			addgroupbutton.setActionCommand (FremdbPK_CA_Constants.ADD_GROUP);
			newgrouppanel.add (addgroupbutton);

			//Button zum Übernehmen der ausgewählten Gruppe als Standard-Gruppe
			okButton = new JButton ("Übernehmen");
			okButton.addActionListener (new AcceptActionListener ());
			okButton.setActionCommand (FremdbPK_CA_Constants.ACCEPT);
			newgrouppanel.add (okButton);

			grouppanel.add (newgrouppanel);
		}

		centerPanel.add (grouppanel);

		JPanel logfilepanel = new JPanel ();
		logfilepanel.setLayout (new FlowLayout (FlowLayout.CENTER, 10, 10));
		logfilepanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Logging"));

		JLabel logfilelabel = new JLabel ("LOG-Datei; ");
		logfilepanel.add (logfilelabel);

		// Shows the current log file name; changing the logger goes through the chooser button.
		logfiletxtfield = new JTextField (logFileName, 20);
		logfilepanel.add (logfiletxtfield);

		chooselogfile = new JButton ("Dateiauswahl");
		chooselogfile.addActionListener (new FileChooserActionListener ());
		chooselogfile.setActionCommand (FremdbPK_CA_Constants.LOG_FILE);
		logfilepanel.add (chooselogfile);

		centerPanel.add (logfilepanel);

		JPanel confirmpanel = new JPanel (new FlowLayout (FlowLayout.CENTER, 10, 10));
		cancelbutton = new JButton ("Zurück");
		cancelbutton.addActionListener (new CancelActionListener ());
		// RETURN makes CancelActionListener rebuild the standard panel.
		cancelbutton.setActionCommand (FremdbPK_CA_Constants.RETURN);
		confirmpanel.add (cancelbutton);

		exitbutton = new JButton ("Exit");
		exitbutton.addActionListener (new ExitActionListener ());
		exitbutton.setActionCommand ("exit");
		confirmpanel.add (exitbutton);

		progressBar = new JProgressBar (0, 10);
		progressBar.setValue (0);

		confirmpanel.add (progressBar);

		statusLabel = new JLabel ("");
		confirmpanel.add (statusLabel);

		centerPanel.add (confirmpanel);

		return centerPanel;
	}

	//*****************************************
	/**
	 * 
	 * Generiert eigenes properties-file für Initialisierungs-Daten (VKZ, Organisation, ...)
	 * 
	 */
	public void createInitProperties ()
	{
		// Writes the VKZ, organisation and organisation unit as key=value lines, inserting the
		// values unchanged. An IOException is shown to the user and then ignored, so
		// AuthorityGenerationThread goes on to write groups and create the CA anyway.
		String textowrite = "#Diese Daten beinhalten Konfigurationsinformationen und Einstellungen für das FremdbPK_CA-Tool.\n";
		textowrite += "#Sie wurden automatisch generiert und sollten daher nicht manuell verändert werden.\n";
		textowrite += "#######################################################################################\n\n";

		textowrite += "# Initialisierung erfolgt: \n" + "initialized=true\n";
		textowrite += "# VKZ \n" + "vkz=" + vkzName + "\n";
		textowrite += "# Name der Organisation \n" + "org.name=" + orgName + "\n";
		textowrite += "# Name der Organisationseinheit \n" + "org.unit.name=" + orgUnitName + "\n";

		// try writing to a properties file
		try
		{
			// mkdirs creates the initialization directory first, which createGroupProperties
			// relies on.
			initPropFile = new File (configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH));
			initPropFile.mkdirs ();
			initPropFile = new File (configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH) + "/" + FremdbPK_CA_Constants.INITIALIZATION_PROPS);
			initPropFile.createNewFile ();

			// Any existing file is overwritten with the new contents.
			FileOutputStream fileout = new FileOutputStream (initPropFile);
			fileout.write (textowrite.getBytes ());
			fileout.flush ();
			fileout.close ();

		} catch (IOException e)
		{
			FremdbPK_CA_Dialog.simpleMessage ("Fehler!", e.getMessage ());
		}
	}

	//*****************************************
	/**
	 * 
	 * Generiert eigenes properties-file für Zertifkiats-Gruppen-Daten
	 * 
	 */
	public void createGroupProperties ()
	{
		// Writes one GROUP_ENTRY line per group in vector order, so the constructor reads them
		// back in the same order with the default first. Example: [standard, x] gives GROUP_ENTRY
		// followed by 0=standard and by 1=x. The file is rewritten in full each time, and the
		// directory must already exist.
		String textowrite = "#Diese Daten beinhalten Konfigurationsinformationen und Einstellungen für das FremdbPK_CA-Tool.\n";
		textowrite += "#Sie wurden automatisch generiert und sollten daher nicht manuell verändert werden.\n";
		textowrite += "#######################################################################################\n\n";

		textowrite += "# Zertifikatsgruppen: \n";

		for (int index = 0; index < certGroups.size (); index++)
			textowrite += FremdbPK_CA_Constants.GROUP_ENTRY + index + "=" + certGroups.get (index) + "\n";

		try
		{
			File groupsfile = new File (configProperties.getString (FremdbPK_CA_Constants.INITIALIZATION_PATH) + "/" + FremdbPK_CA_Constants.GROUP_PROPS);
			FileOutputStream fileout = new FileOutputStream (groupsfile);
			fileout.write (textowrite.getBytes ());
			fileout.flush ();
			fileout.close ();

		} catch (IOException e)
		{
			FremdbPK_CA_Dialog.simpleMessage ("Fehler!", e.getMessage ());
		}
	}

	//*****************************************
	/**
	 * Regelt Vorgang des Sperrens/Aktivierens der Oberfläche nach 
	 * erfolgter Generierung bzw. Aufruf der Methode aus anderen Klassen
	 * 
	 * @param active: wenn true => Freigeben, wenn false => Sperren
	 * 
	 */
	public void enableStandardPanel (boolean active)
	{
		// Called with false before work starts and with true when a worker finishes. Enabling
		// keeps the e-mail field read-only even if "ja" is still selected, so the user must click
		// a radio button again to type an address. Only enabling resets the progress bar and
		// status text.
		if (active)
		{
			bereichTextField.setEditable (true);
			emailtxtfield.setEditable (false);

			groupcombolist.setEnabled (true);
			okButton.setEnabled (true);
			cancelbutton.setEnabled (true);
			exitbutton.setEnabled (true);
			expertbutton.setEnabled (true);

			progressBar.setValue (0);
			statusLabel.setText ("");
		} else
		{
			bereichTextField.setEditable (false);
			emailtxtfield.setEditable (false);

			okButton.setEnabled (false);
			cancelbutton.setEnabled (false);
			exitbutton.setEnabled (false);
			expertbutton.setEnabled (false);

			groupcombolist.setEnabled (false);
		}
	}

	//*****************************************
	/**
	 * Regelt Vorgang des Sperrens/Aktivierens der Expertenmodus-Oberfläche nach 
	 * erfolgter Generierung bzw. Aufruf der Methode aus anderen Klassen
	 * 
	 * @param active: wenn true => Freigeben, wenn false => Sperren
	 * 
	 */
	public void enableExpertPanel (boolean active)
	{
		// Toggles the expert controls plus the buttons last assigned by expertPanel; the source
		// path uses setEnabled while the text fields use setEditable. The progress bar is reset in
		// both directions.
		srcfiletxtfield.setEnabled (active);
		grouptxtfield.setEditable (active);
		logfiletxtfield.setEditable (active);
		groupcombolist.setEnabled (active);
		choosesrcfile.setEnabled (active);
		massgeneration.setEnabled (active);
		deletegroupbutton.setEnabled (active);
		addgroupbutton.setEnabled (active);
		chooselogfile.setEnabled (active);

		okButton.setEnabled (active);
		cancelbutton.setEnabled (active);
		exitbutton.setEnabled (active);
		progressBar.setValue (0);
	}

	//*****************************************
	/**
	 * regelt Vorgang des Sperrens/Aktivierens der Initialisierungsoberfläche nach 
	 * erfolgter Generierung bzw. Aufruf der Methode aus anderen Klassen
	 * 
	 * @param active: wenn true => Freigeben, wenn false => Sperren
	 * 
	 */
	public void enableInitPanel (boolean active)
	{
		// Both branches empty the password fields, so a password is never left in the form after a
		// start or a mismatch. The check boxes and the repaint apply in both directions.
		if (active)
		{
			vkztxtfield.setEditable (true);
			orgtxtfield.setEditable (true);
			orgunittxtfield.setEditable (true);
			validityDayTxtField.setEditable (true);
			validityMonthTxtField.setEditable (true);
			validityYearTxtField.setEditable (true);

			pwTxtField1.setEditable (true);
			pwTxtField1.setText ("");
			pwTxtField2.setEditable (true);
			pwTxtField2.setText ("");
			okButton.setEnabled (true);
			cancelbutton.setEnabled (true);
			exitbutton.setEnabled (true);

			progressBar.setValue (0);
			statusLabel.setText ("");

			// Focus goes to organisation first and then VKZ, so the VKZ field ends up with focus.
			orgtxtfield.requestFocus ();
			vkztxtfield.requestFocus ();

		} else
		{
			vkztxtfield.setEditable (false);
			orgtxtfield.setEditable (false);
			orgunittxtfield.setEditable (false);
			validityDayTxtField.setEditable (false);
			validityMonthTxtField.setEditable (false);
			validityYearTxtField.setEditable (false);

			pwTxtField1.setEditable (false);
			pwTxtField1.setText ("");
			pwTxtField2.setEditable (false);
			pwTxtField2.setText ("");

			okButton.setEnabled (false);
			cancelbutton.setEnabled (false);
			exitbutton.setEnabled (false);
		}

		printPCACert.setEnabled (active);
		printCACert.setEnabled (active);

		centerPanel.repaint ();
	}

	//*****************************************

	/**
	 * 
	 * main methode
	 * 
	 * @param: String []: Kommandozeilenparameter (nicht verwendet)
	 * 
	 */
	public static void main (String[] args)
	{
		// The look and feel is set before the constructor so every component it creates uses it;
		// the constructor reports its own startup errors in a dialog.
		try
		{
			UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
			new FremdbPK_CA ();
		} catch (Exception e)
		{
			e.printStackTrace ();
			System.err.println ("Some troubles!!!");
		}
	}
}
