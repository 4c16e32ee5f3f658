/*
 * Builds the application's Swing windows and message boxes: a password prompt and an e-mail dialog
 * that block their caller, a non-blocking text window with printing, and static JOptionPane
 * helpers. The two blocking dialogs hold lockObject while they build and show their window, then
 * wait on it; a button or field listener stores the result in a field, calls wakeup, and hides the
 * window, which lets the caller continue. Because the waiting happens on the calling thread and
 * the listeners run on the Swing event thread, these two dialogs must be called from a thread
 * other than the event thread. The e-mail dialog fills its fields from the e-mail properties file,
 * writes them back after validating them, and passes them to the e-mail sender. Every dialog
 * method replaces the shared dialogFrame, which the listeners then hide.
 */
import iaik.x509.X509Certificate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 *
 * FremdbPK_CA_Dialog realisiert die Nachrichten- und Eingabedialoge und Textfenster der Anwendung.
 * <p>
 * Das umfasst vor allem:
 *  <li>Textfenster mit Druckfunktion
 *  <li>Eingabe von Passwoertern
 *  <li>Versand von Zertifikaten per E-Mail
 *  <li>Nachrichtendialoge der Anwendung
 * @category GUI
 * */
public class FremdbPK_CA_Dialog extends Thread{
	/**
	 * Centre point that windows are placed around, not their top-left corner.
	 */
	private int xParentPosition; 
	private int yParentPosition;
	/**
	 * Monitor shared by the blocking dialogs and wakeup; waiting on it releases it, so a listener
	 * can enter wakeup.
	 */
	private Object lockObject=new Object();
	private String decisionValue;
	/**
	 * Handed from the password listener to passwordDialog; it is set before wakeup, so the woken
	 * caller reads the new value.
	 */
	private String passwordValue;
    /**
     * Most recently created window; each dialog method overwrites it, and the listeners hide
     * whichever window it refers to at that moment.
     */
    JFrame dialogFrame;
    private JButton send, skip;
    /**
     * A single instance serves both e-mail buttons and tells them apart by event source.
     */
    private ActionListener emailListener=new EmailDialogListener();
    /**
     * Certificate for the running e-mail dialog; mail is sent only while it is non-null.
     */
    private X509Certificate cert;
    
    /**
     * Recreated on every emailDialog call; read by loadEmailProps, storeEmailProps and the send
     * listener.
     */
    private JTextField smtpServer_t, smtpServer_port_t, from_t, to_t, subject_t;
    private JTextArea message_t;
    private Properties emailProps;
    /**
     * bereich and vkz replace the subject placeholders and are also passed on to the sender.
     */
    private String bereich;
    private String vkz;
	
	/**
	 * Klasse CloseDialog implementiert den Listener des Schliessen-Knopfes im Textfenster.
	 * @category GUI
	 */
    private class CloseDialogListener implements ActionListener{
		public CloseDialogListener(String action){
		}
		public synchronized void actionPerformed(ActionEvent e){
			decisionValue=e.getActionCommand();
				// The application ends only for the MSG_CLOSE command; any other command wakes
				// waiting threads and hides the window.
				if (decisionValue.equals(FremdbPK_CA_Constants.MSG_CLOSE))System.exit(0); // Anwendung beenden
				wakeup();
				dialogFrame.setVisible(false);
			}
	}
	
	/**
	 * Binds one window's title and text area to its print button, so printing uses that window's
	 * text and footer title.
	 */
	private class PrintListener implements ActionListener{
		private String titel;
		private JTextArea textArea;	
		
		public PrintListener(String titel, JTextArea textarea){
			this.titel=titel;
			textArea=textarea;
		}
		public synchronized void actionPerformed(ActionEvent e){
			printTextArea(textArea, titel);
			}
	}
	
	/**
	 * Klasse PasswortDialogListener liest das Password-Feld aus und beendet den Dialog, wenn der Benutzer Return gedrueckt hat.
	 * @category GUI
	 * @category Password
	 */
	private class PasswortDialogListener implements ActionListener{
        
		public PasswortDialogListener(String action){
		}
		public synchronized void actionPerformed(ActionEvent e){
			// The cast relies on this listener being registered only on the password field created
			// in passwordDialog.
			JPasswordField input = (JPasswordField)e.getSource();
	        char[] password = input.getPassword();
	        passwordValue=String.valueOf(password);
	        wakeup();
	        dialogFrame.setVisible(false);
	    }
	}
	
	/**
	 * Versendet beim Klick auf "E-Mail versenden" das Zertifikat und schliesst danach den Dialog.
	 */
	private class EmailDialogListener implements ActionListener{
        
		public synchronized void actionPerformed(ActionEvent e){
			// Only the send button with a certificate present sends mail; the skip button, or send
			// without a certificate, goes straight to closing.
			if(e.getSource()==send && cert != null){
				// Invalid or unsavable input returns without wakeup, so the window stays open and
				// the caller keeps waiting until the user corrects it.
				if(!storeEmailProps()) return;
				// parseInt cannot fail here because storeEmailProps has already rejected a port
				// that does not parse.
				FremdbPK_CA_EmailSender sender = new FremdbPK_CA_EmailSender(smtpServer_t.getText(), Integer.parseInt(smtpServer_port_t.getText()), from_t.getText(), subject_t.getText(), message_t.getText());
				
				try {					
					// Recipients are separated by ';': "a;b" gives two entries, and "a;;b" gives
					// three, including an empty one.
					sender.sendUserCertificate(to_t.getText().split(";"), cert, vkz, bereich);
					simpleMessage("Meldung", "Zertifikat erfolgreich versendet.");
				} catch (FremdbPK_CA_Exception e1) {
					errorDialog("Error", "Email konnte nicht versendet werden.", e1.getMessage());
					// A failed send also leaves the dialog open, so the user can change the
					// settings and retry.
					return;
				}
			}
	        // Reached after a successful send or a skip; waking before hiding releases the blocked
	        // emailDialog caller.
	        wakeup();
	        dialogFrame.setVisible(false);
	    }
	}
	/**
	 * Die Dialoge erscheinen in der Mitte des ersten Frames der Anwendung.
	 */
	public FremdbPK_CA_Dialog(){
		// Throws if the application has no frame yet. For a frame at x 200 with width 580, the
		// centre x is 200 + 290 = 490.
		Frame mainframe=Frame.getFrames()[0];
		xParentPosition = mainframe.getX()+mainframe.getWidth()/2;
		yParentPosition = mainframe.getY()+mainframe.getHeight()/2;
	}
	/**
	 * Dieser Konstruktor uebernimmt die Position, an der die Dialoge erscheinen. 
	 */
	public FremdbPK_CA_Dialog(int x, int y){
		// Treated as the centre point: the dialogs subtract half their own size from it.
		xParentPosition=x;
		yParentPosition=y;
	}
	/**
	 * errorDialog erzeugt ein Error-Fenster einheitlichen Stils.
	 * <hr>
	 * @category GUI
	 * @param titel einleitende Hauptueberschrift zur Verdeutlichung fuer den Benutzer
	 * @param line1 erste Zeile des Fehlerausdrucks
	 * @param line2 zweite Zeile des Fehlerausdrucks
	 * @return Dialogentscheidung
	 * @see FremdbPK_CA_Dialog#errorDialog(String, String)
	 */
	public static int errorDialog(String titel, String line1, String line2){
		// Modal, with a null parent so it is centred on screen; returns JOptionPane.OK_OPTION,
		// CANCEL_OPTION or CLOSED_OPTION.
		return JOptionPane.showConfirmDialog(null,line1+"\n"+line2,titel,JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Dieselbe Fehlermeldung wird erzeugt, uebermittelt aber nur eine Zeile.
	 *
	 * <hr>
	 * @param titel einleitende Hauptueberschrift zur Verdeutlichung fuer den Benutzer
	 * @param line1 einziger Text, den das Error-Fenster zeigt
	 * @return Dialogentscheidung
	 * @category GUI
	 */
	public static int errorDialog(String titel, String line1){
		return JOptionPane.showConfirmDialog(null,line1,titel,JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * showMessageDialog blocks until dismissed, so with exit set the process ends with status -1
	 * only after the user closes the message.
	 */
	public static void errorMessage(String titel, String line1, String line2, boolean exit){
		JOptionPane.showMessageDialog(null,line1+"\n"+line2,titel,JOptionPane.ERROR_MESSAGE);
		if(exit) System.exit(-1);
	}
	
/**
 * Hier schreibt der Benutzer ein Passwort ein.
 * Die Methode blockiert, bis das Passwort mit Return bestaetigt wurde.
 * Schliessen des Fensters beendet die Anwendung.
 * */
	public String passwordDialog(){
		// Holding the lock while the window is built and shown means the listener's wakeup cannot
		// run until this thread is inside wait, so the notification cannot be lost.
		synchronized (lockObject) { 
			    JFrame         frame;
				JLabel    label;
				JPasswordField passwordField;
				JPanel         contentPane;
				frame         = new JFrame("Passworteingabe");
				label         = new JLabel("Passwort:  ");
				passwordField = new JPasswordField(15);
				passwordField.setEchoChar('*');
				// Listen for actions from the text field
				passwordField.addActionListener(new PasswortDialogListener(FremdbPK_CA_Constants.MSG_OK));
				//Create a panel to hold all other components
				contentPane = new JPanel(new BorderLayout());
				contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));  //inset
				contentPane.add(label, BorderLayout.WEST);
				contentPane.add(passwordField, BorderLayout.CENTER);
				frame.setContentPane(contentPane);
			    // Stored so the password listener can hide this window.
			    this.dialogFrame=frame;
			    // Closing the prompt ends the application, so the caller is never released without
			    // a password entry.
			    dialogFrame.addWindowListener(new WindowAdapter() {
			        public void windowClosing(WindowEvent e) {
			            System.exit(0);
			        }
			    });
			    // Display the window.
			    dialogFrame.pack();
				// Centres the packed window: a 300-pixel-wide window around x 490 gets a left edge
				// of 340.
				dialogFrame.setLocation(xParentPosition-dialogFrame.getWidth()/2, yParentPosition-dialogFrame.getHeight()/2);
			    dialogFrame.setVisible(true);
			    try {
					// Blocks until wakeup notifies; an interrupt is caught and the method returns
					// whatever passwordValue holds.
					lockObject.wait();
					} catch (InterruptedException e) {}
				return passwordValue;
		}
	}
	
	/**
	 * Modal information box with a null parent; it blocks until dismissed.
	 */
	public static void simpleMessage(String titel, String text){
		JOptionPane.showMessageDialog(null, text, titel, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Zeigt den Dialog zum Versand des Zertifikats per E-Mail und blockiert, bis er geschlossen wird.
	 */
	public void emailDialog(String title, X509Certificate cert, String bereich, String vkz){
		// Uses the same lock-show-wait pattern as passwordDialog, but closing this window only
		// wakes the caller instead of ending the application.
		synchronized (lockObject){ 
			dialogFrame = new JFrame(title);
			dialogFrame.addWindowListener(new WindowAdapter() {
		        public void windowClosing(WindowEvent e) {
		            wakeup();
		            dialogFrame.setVisible(false);
		        }
		    });
			// These must be set before loadEmailProps runs, because it substitutes bereich and vkz
			// into the subject.
			this.cert = cert;
			this.bereich = bereich;
			this.vkz = vkz;
			
			// The main panel stacks three rows: server, port, from and to fields; subject and
			// message; then the two buttons.
			JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 20));
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

			JLabel smtpServer_l = new JLabel("Server:");
			JLabel smtpServer_port_l = new JLabel("Port:");
			JLabel from_l = new JLabel("From:");
			JLabel to_l = new JLabel("To:");
			JLabel subject_l = new JLabel("Subject:");	
			JLabel message_l = new JLabel("Message:");
			
			smtpServer_t= new JTextField(15);
			smtpServer_port_t = new JTextField(5);
			from_t= new JTextField(15);
			to_t= new JTextField(15);
			subject_t = new JTextField(20);
			message_t = new JTextArea(10, 50);
			JScrollPane scroll = new JScrollPane(message_t);

			//Server und From
			JPanel one_1 = new JPanel();
			one_1.setLayout(new BoxLayout(one_1, BoxLayout.Y_AXIS));
			one_1.add(smtpServer_l);
			one_1.add(Box.createVerticalStrut(10));
			one_1.add(from_l);
			
			JPanel one_2 = new JPanel();
			one_2.setLayout(new BoxLayout(one_2, BoxLayout.Y_AXIS));
			one_2.add(smtpServer_t);
			one_2.add(Box.createVerticalStrut(10));
			one_2.add(from_t);

			//Port und To
			JPanel one_3 = new JPanel();
			one_3.setLayout(new BoxLayout(one_3, BoxLayout.Y_AXIS));
			one_3.add(smtpServer_port_l);
			one_3.add(Box.createVerticalStrut(10));
			one_3.add(to_l);
			
			JPanel one_4 = new JPanel();
			one_4.setLayout(new BoxLayout(one_4, BoxLayout.Y_AXIS));
			one_4.add(smtpServer_port_t);
			one_4.add(Box.createVerticalStrut(10));
			one_4.add(to_t);
			
			// Places four columns side by side: Server/From labels, their fields, Port/To labels
			// and their fields, with 10-pixel gaps.
			JPanel one = new JPanel();
			one.setLayout(new BoxLayout(one, BoxLayout.X_AXIS));
			one.add(one_1);
			one.add(Box.createHorizontalStrut(10));
			one.add(one_2);
			one.add(Box.createHorizontalStrut(10));
			one.add(one_3);
			one.add(Box.createHorizontalStrut(10));
			one.add(one_4);
			one.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			
			JPanel two = new JPanel();
			two.setLayout(new BoxLayout(two, BoxLayout.Y_AXIS));

			// All components in a vertical BoxLayout need the same X alignment to line up at the
			// left edge.
			subject_l.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			subject_t.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			message_l.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			scroll.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);

			two.add(subject_l);
			two.add(Box.createVerticalStrut(10));
			two.add(subject_t);
			two.add(Box.createVerticalStrut(10));
			two.add(message_l);
			two.add(Box.createVerticalStrut(10));
			two.add(scroll);
			two.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			
			//Buttons
			send = new JButton("E-Mail versenden");
			send.addActionListener(emailListener);
			
			skip = new JButton("\u00dcberspringen");
			skip.addActionListener(emailListener);
			
			JPanel three = new JPanel();
			three.add(send);
			three.add(skip);
			three.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			
			mainPanel.add(one);
			mainPanel.add(Box.createVerticalStrut(20));
			mainPanel.add(two);
			mainPanel.add(Box.createVerticalStrut(20));
			mainPanel.add(three);
			
			// Must follow the creation of the text fields, which it fills.
			loadEmailProps();
			
			centerPanel.add(mainPanel);
			dialogFrame.getContentPane().add(centerPanel);

		    // Display the window.
		    dialogFrame.pack();
			dialogFrame.setLocation(xParentPosition-dialogFrame.getWidth()/2, yParentPosition-dialogFrame.getHeight()/2);
		    dialogFrame.setVisible(true);
			
		    try {
				lockObject.wait();
			} catch (InterruptedException e) {}		
		}
	}
	
	/**
	 * Each key found in the file fills its field, and missing keys leave the field empty. A
	 * missing or unreadable file shows an error, but the dialog still opens with empty fields.
	 */
	private void loadEmailProps(){
		emailProps = new Properties();
		try {
			FileInputStream in = new FileInputStream(FremdbPK_CA_Constants.EMAIL_PROPS_FILE);
			emailProps.load(in);
			in.close();
			String server = emailProps.getProperty(FremdbPK_CA_Constants.OUTGOING_SERVER);
			if(server != null) smtpServer_t.setText(server);
			
			String port_string = emailProps.getProperty(FremdbPK_CA_Constants.OUTGOING_SERVER_PORT);
			if(port_string != null){
				try{
					// Only a value that parses is shown, and it is shown in normalised form: "025"
					// appears as "25", while "abc" leaves the field empty.
					int port = Integer.parseInt(port_string);
					smtpServer_port_t.setText(port+"");
				}catch(NumberFormatException e){/*bad entry, ignore it.*/}
			}
			
			String from = emailProps.getProperty(FremdbPK_CA_Constants.FROM);
			if(from != null) from_t.setText(from);
			
			String to = emailProps.getProperty(FremdbPK_CA_Constants.TO);
			if(to != null) to_t.setText(to);
			
			String subject = emailProps.getProperty(FremdbPK_CA_Constants.SUBJECT);
			if(subject != null) {
				// Fills the stored template: "Zertifikat xxxBereichxxx" with bereich "Nord"
				// becomes "Zertifikat Nord".
				subject = subject.replaceAll("xxxBereichxxx", bereich);
				subject = subject.replaceAll("xxxVKZxxx", vkz);
				subject_t.setText(subject);
			}
			
			String message = emailProps.getProperty(FremdbPK_CA_Constants.MESSAGE);
			if(message != null) message_t.setText(message);
			
		} catch (FileNotFoundException e1) {
			errorDialog("Error", "Konfigurationsdatei konnte nicht geladen werden.", e1.getMessage());
		} catch (IOException e1) {
			errorDialog("Error", "Konfigurationsdatei konnte nicht geladen werden.", e1.getMessage());
		}
	}
	
	/**
	 * Checks the fields in order and stops at the first problem with an error box and false.
	 * Values accepted before that point are already set in emailProps, but the file is written
	 * only when every check passes.
	 */
	private boolean storeEmailProps(){
		if(smtpServer_t.getText() == null || smtpServer_t.getText().length() == 0){
			errorDialog("Error", "Das Feld 'Server' darf nicht leer sein.");
			return false;
		}else{
			emailProps.setProperty(FremdbPK_CA_Constants.OUTGOING_SERVER, smtpServer_t.getText());
		}
		
		String tmp = smtpServer_port_t.getText();
		try{
			// Parsing only validates the port; the text is stored as typed. "587" passes, while ""
			// or "abc" is rejected.
			Integer.parseInt(tmp);
		}catch(NumberFormatException e){
			errorDialog("Error", "Der angegebene Port ist ung\u00fcltig.");
			return false;
		}
		emailProps.setProperty(FremdbPK_CA_Constants.OUTGOING_SERVER_PORT, tmp);
		
		
		if(from_t.getText() == null || from_t.getText().length() == 0){
			errorDialog("Error", "Das Feld 'From' darf nicht leer sein.");
			return false;
		}else{
			emailProps.setProperty(FremdbPK_CA_Constants.FROM, from_t.getText());
		}
		
		if(to_t.getText() == null || to_t.getText().length() == 0){
			errorDialog("Error", "Das Feld 'To' darf nicht leer sein.");
			return false;
		}else{
			emailProps.setProperty(FremdbPK_CA_Constants.TO, to_t.getText());
		}
	
		if(subject_t.getText() == null || subject_t.getText().length() == 0){
			errorDialog("Error", "Das Feld 'Subject' darf nicht leer sein.");
			return false;
		}else{
			// Turns the concrete values back into placeholders so the saved template suits the
			// next certificate: "Zertifikat Nord" is saved as "Zertifikat xxxBereichxxx". An empty
			// bereich is skipped because an empty pattern matches between every character.
			String sub = bereich.length() > 0 ? subject_t.getText().replaceAll(bereich, "xxxBereichxxx") : subject_t.getText();
			sub = sub.replaceAll(vkz, "xxxVKZxxx");
			emailProps.setProperty(FremdbPK_CA_Constants.SUBJECT, sub);
		}
	
		if(message_t.getText() == null || message_t.getText().length() == 0){
			errorDialog("Error", "Das Feld 'Message' darf nicht leer sein.");
			return false;
		}else{
			emailProps.setProperty(FremdbPK_CA_Constants.MESSAGE, message_t.getText());
		}

		FileOutputStream out;
		try {
			// Opening is done separately so that a failure to open gets its own message.
			out = new FileOutputStream(FremdbPK_CA_Constants.EMAIL_PROPS_FILE);
		} catch (FileNotFoundException e2) {
			errorDialog("Error", "Konfigurationsdatei konnte nicht ge\u00f6ffnet werden.", e2.getMessage());
			return false;
		}
		// The resource form closes the stream after store, including when store fails.
		try (out) {
			emailProps.store(out, null);
		} catch (IOException e1) {
			errorDialog("Error", "Konfigurationsdatei konnte nicht geschrieben werden.", e1.getMessage());
			return false;
		}
		return true;
	}

/** Anzeige eines Textdokuments mit Druckfunktion in einem gesonderten Fenster.
 * Die Methode blockiert nicht.
 * @param title	Ueberschrift des Fensters, wird auch beim Druck verwendet.
 * @param text	Text, der angezeigt wird und ggf. Grundlage des Ausdrucks ist.
 * @category Help
 */

	public void textPaneUnblocked(String title, String text){
		// Replaces dialogFrame and returns as soon as the window is shown; only the close button
		// ends the window.
		dialogFrame=new JFrame(title);
		JPanel dialogpanel=new JPanel(new BorderLayout());
		JTextArea textArea=new JTextArea(text);
	    // A monospaced font keeps the on-screen layout close to the fixed-width printout.
	    textArea.setFont(new Font("Courier", Font.PLAIN, 13));
	    textArea.setLineWrap(true);
	    textArea.setWrapStyleWord(true);
	    textArea.setEditable(false);
	    JScrollPane areaScrollPane = new JScrollPane(textArea);
	    areaScrollPane.setVerticalScrollBarPolicy(
	                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    areaScrollPane.setPreferredSize(new Dimension(530, 500));
	    dialogpanel.add(areaScrollPane, BorderLayout.CENTER);
	    JPanel confirmpanel=new JPanel(new FlowLayout(FlowLayout.LEFT,  0, 0));
	    JButton printjobbutton=new JButton("Drucken");
	    printjobbutton.addActionListener(new PrintListener(title,textArea));
	    JButton closebutton=new JButton("Schliessen");
	    closebutton.addActionListener(new CloseDialogListener(null));
	    confirmpanel.add(printjobbutton);
	    confirmpanel.add(Box.createRigidArea(new Dimension(5, 0)));
	    confirmpanel.add(closebutton);
	    dialogpanel.add(confirmpanel, BorderLayout.SOUTH);
		dialogFrame.getContentPane().add(dialogpanel);
		dialogFrame.pack();
		// Centred horizontally only; the top edge sits at the centre y.
		dialogFrame.setLocation(xParentPosition-dialogFrame.getWidth()/2,yParentPosition);
		dialogFrame.setVisible(true);
	}
	/**
	 * Druckt den Text der <code>textArea</code> mehrseitig aus.
	 * Zu lange Zeilen werden umbrochen, jede Seite erhaelt eine Fusszeile mit Titel und Seitennummer.
	 * @param titel		Jobbezeichnung in der Druckerwarteschlange und Text der Fusszeile.  
	 * @param textArea	Referenz auf Textobjekt, das ausgedruckt wird.
	 * @category Help
	 */
	private void printTextArea(JTextArea textArea, String titel){
		// Opens the platform print dialog; it returns null when the user cancels, and then nothing
		// is printed.
		PrintJob printjob=dialogFrame.getToolkit().getPrintJob(dialogFrame, titel, null);
	    String strText = null;
	    // currlinetxtarea indexes text-area lines, currlinepage counts lines already on the
	    // current page, and pagecount numbers the footers.
	    int lineStart = 0, lineEnd = 0, currlinetxtarea = 0, currlinepage = 0, pagecount=1;
	    int PAGE_MARGIN_LEFT=80;
	    int PAGE_MARGIN_TOP=40;
	    int PAGE_MARGIN_RIGHT=50;
	    int PAGE_MARGIN_BOTTOM=100;
	    int FONT_SIZE=9;
	    
	    currlinetxtarea = 0;
	     if (printjob != null) {
	             Graphics printgraphics = printjob.getGraphics();
	             if(printgraphics==null){
	            	 errorDialog("Error","Print Error", "Das angegebene Zertifikat kann nicht ausgedruckt werden!");
	            	 return;
	             }
	             printgraphics.setFont(new Font("Courier", Font.PLAIN, FONT_SIZE));
	             printgraphics.translate(PAGE_MARGIN_LEFT, PAGE_MARGIN_TOP);
	             // Example: a page 600 wide gives 600 - 50 - 80 = 470; with a character width of 5
	             // that is round(94) - 1 = 93 characters per line. A height of 800 gives 660, and
	             // with a line height of 11 that is 59, so a page holds 60 lines.
	             float pagewidth = (float) printjob.getPageDimension().getWidth()-PAGE_MARGIN_RIGHT-PAGE_MARGIN_LEFT;
	             float pageheight= (float) printjob.getPageDimension().getHeight()-PAGE_MARGIN_BOTTOM-PAGE_MARGIN_TOP;
	             float charwidth=printgraphics.getFontMetrics().charWidth('A');
	             float charheight=printgraphics.getFontMetrics().getHeight();
	             int maxcharsperline=Math.round(pagewidth/charwidth)-1;
	             int maxlinesperpage=Math.round(pageheight/charheight)-1;
	             // Footer baseline, in coordinates already shifted by the margins, placed 20 units
	             // below the text block.
	             int bottomline=Math.round(pageheight+PAGE_MARGIN_TOP+20f);
	             int textAreaLines=textArea.getLineCount();
	          try {
	             lineStart = textArea.getLineStartOffset(currlinetxtarea);
	             // The end offset includes the line's newline, which filterString later turns into
	             // a space.
	             lineEnd = textArea.getLineEndOffset(currlinetxtarea);	        
	             while ( currlinetxtarea< textAreaLines){
	                 // An overlong line is printed in chunks, and the line index does not advance
	                 // until the rest fits: with 93 per line, a 200-character line prints as 93,
	                 // 93 and 14.
	                 if((lineEnd-lineStart)>maxcharsperline){ // zeile ist zu lang. Teile schneiden
		                 strText=textArea.getText(lineStart,maxcharsperline);
		                 lineStart=lineStart+maxcharsperline;
	                 } else{
		                 strText=textArea.getText(lineStart,lineEnd-lineStart);
		                 ++currlinetxtarea;
		                 // After the last line the offsets are not looked up, because asking for a
		                 // line index equal to the line count throws BadLocationException.
		                 if(currlinetxtarea!=textAreaLines){
			                 lineStart = textArea.getLineStartOffset(currlinetxtarea);
			                 lineEnd = textArea.getLineEndOffset(currlinetxtarea);
		                 }	
	                 }
	                 strText=filterString(strText); // Zeilenumbrueche durch Leerzeichen ersetzen
	                 // drawString positions the baseline, so the first line is drawn at one line
	                 // height to keep it below the top margin.
	                 printgraphics.drawString(strText,0,(currlinepage+1)*printgraphics.getFontMetrics().getHeight());
	                 ++currlinepage;
	                 // A page is finished once it holds maxlinesperpage + 1 lines. Disposing its
	                 // Graphics ends the page, and the next page's Graphics needs the font and
	                 // translation set again.
	                 if (currlinepage > maxlinesperpage) {
	                         printgraphics.drawString("---- "+titel+"  Seite: "+pagecount+" ----", 0, bottomline);
	                         printgraphics.dispose();
	                         printgraphics = printjob.getGraphics();
	                         printgraphics.setFont(new Font("Courier", Font.PLAIN, FONT_SIZE));
	                         printgraphics.translate(PAGE_MARGIN_LEFT,PAGE_MARGIN_TOP);
	                         currlinepage = 0;
	                         pagecount++;
	                 }
	             }
	          } catch (BadLocationException exception) {
	             // An offset error stops the loop, but the final footer is still drawn and the job
	             // is still ended.
	             errorDialog("Error","Printig Error:",exception.getMessage());
	          }
	          printgraphics.drawString("---- "+titel+"  Seite: "+pagecount+" (letzte Seite) ----", 0,bottomline);
	          printgraphics.dispose();
	          printjob.end();
	    }
	}

	/**
	 * Replaces each '\n' and '\r' with a space, keeping the length unchanged: "ab\r\n" becomes
	 * "ab" followed by two spaces.
	 */
	private String filterString(String input){
		char[] inputchars=input.toCharArray();
		int inputlength=input.length();
		String output="";
		for(int index=0;index<inputlength;index++){
			switch(inputchars[index]){
				case '\n':{
					output=output+" "; //newline durch Leerzeichen ersetzen
						break;
				}
				case '\r':{
					output=output+" "; //Zeichen 13 durch Leerzeichen ersetzen
						break;	
				}
				default: {
					output=output+inputchars[index];
						break;
				}
			}
		}	
		return output;
	}
/**
  * Weckt die Threads, die in einem blockierenden Dialog auf dessen Ende warten.
  * */	
	public void wakeup(){ //Wrapper for the method notifyAll()
		// Wakes every thread waiting on lockObject. notifyAll is only allowed while the monitor is
		// held, which this block ensures.
		synchronized(lockObject){
			lockObject.notifyAll();
			}
		}
}
