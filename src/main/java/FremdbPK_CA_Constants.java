/**
 *
 * FremdbPK_CA_Constants ist globaler Container fuer Konstanten, die ueberall in 
 * der Anwendung bekannt sein sollten.
 * Alle enthaltenen Werte sind statische Konstanten.
 */
public class FremdbPK_CA_Constants {

//		 Hauptfenster:
		/**
		 * Breite des Hauptfensters der Anwendung in Pixel.
		 */
		public static final int MAINFRAME_WIDTH=580;
	
		/**
		 * Hoehe des Hauptfensters der Anwendung in Pixel.
		 */
		public static final int MAINFRAME_HEIGHT=580;
		
		/**
		 * x-Wert der oberen linken Ecke des Hauptfensters der Anwendung.
		 */		
		public static final int MAINFRAME_X=200;
	
		/**
		 * y-Wert der oberen linken Ecke des Hauptfensters der Anwendung.
		 */
		public static final int MAINFRAME_Y=200;
		
		/** 
		 * Aktionskommandos der Dialogknoepfe.
	     */
		public static final String MSG_OK="ok"; //$NON-NLS-1$
		/** @see #MSG_OK    	 */
		public static final String MSG_NO="no"; //$NON-NLS-1$
		/** @see #MSG_OK    	 */
		public static final String MSG_CLOSE="close"; //$NON-NLS-1$
		/** @see #MSG_OK    	 */
		public static final String LOG_FILE="LOG"; //$NON-NLS-1$
		/** @see #MSG_OK    	 */
		public static final String SRC_FILE="SRC"; //$NON-NLS-1$
		/** @see #MSG_OK	*/
		public static final String RETURN="RETURN"; //$NON-NLS-1$
		/** @see #MSG_OK */
		public static final String ACCEPT="ACCEPT"; //$NON-NLS-1$

	/**
	 * Konstanten fuer die Konfigurationsdateien Parameter
	 */

	public static final String VERSION = "v1.2"; //$NON-NLS-1$
	public static final String PROP_FILENAME = "configuration.properties"; //$NON-NLS-1$
	public static final String INIT_PANEL = "initpanel"; //$NON-NLS-1$
	public static final String STD_PANEL = "stdpanel"; //$NON-NLS-1$

	public static final String VKZ_NAME = "vkz"; //$NON-NLS-1$
	public static final String ORG_NAME = "org.name"; //$NON-NLS-1$
	public static final String ORG_UNIT_NAME = "org.unit.name"; //$NON-NLS-1$
	public static final String ORG_CERT_VALIDITY = "org.certvalidity"; //$NON-NLS-1$
	public static final String LOG_FILENAME = "logfile"; //$NON-NLS-1$
	
	/**
	 * Keys of the e-mail settings file; the e-mail dialog reads them to prefill its fields and
	 * writes them all back before each send.
	 */
	public static final String OUTGOING_SERVER = "outgoing.server"; //$NON-NLS-1$
	public static final String OUTGOING_SERVER_PORT = "outgoing.server.port"; //$NON-NLS-1$
	public static final String FROM = "from"; //$NON-NLS-1$
	public static final String TO = "to"; //$NON-NLS-1$
	/**
	 * The stored subject may contain the placeholders xxxBereichxxx and xxxVKZxxx, which the
	 * dialog replaces with the current values when loading and restores when saving.
	 */
	public static final String SUBJECT = "subject"; //$NON-NLS-1$
	public static final String MESSAGE = "message"; //$NON-NLS-1$
	/**
	 * Relative name, so it is resolved against the process working directory. It is rewritten in
	 * full whenever a certificate is sent.
	 */
	public static final String EMAIL_PROPS_FILE = "email.properties"; //$NON-NLS-1$
	
	public static final String INIT_STATUS = "initialized";
	
	public static final String CERT_CAROOT = "cert.caroot"; //$NON-NLS-1$
	public static final String CERT_USRROOT = "cert.userroot"; //$NON-NLS-1$
	public static final String CERT_KEYLENGTH = "cert.keylength"; //$NON-NLS-1$
	
	public static final String INITIALIZATION_PATH = "setting.initialization"; //$NON-NLS-1$
	public static final String INITIALIZATION_PROPS = "init.props"; //$NON-NLS-1$
	
	public static final String GROUP_PROPS = "groups.props"; //$NON-NLS-1$
	public static final String GROUP_ENTRY = "group"; //$NON-NLS-1$
	
	/** Auswahl der gruppenspez. Loeschung	*/
	public static final String DELETE_GROUP = "DELETE_GROUP"; //$NON-NLS-1$
	/** Auswahl der gruppenspez. Zertifikatserstellung	*/
	public static final String ADD_GROUP = "ADD_GROUP"; //$NON-NLS-1$
	/** Auswahl des Expertenmodus	*/
	public static final String ENABLE_EXPERT_MODE = "enable_expert_mode"; //$NON-NLS-1$
	
	
}
