import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.KeyBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.provider.IAIK;
import iaik.security.random.SecRandom;
import iaik.security.rsa.RSAPrivateKey;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;
import iaik.x509.extensions.netscape.NetscapeCertType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

/** Erzeugt X509-Zertifikate (Root-CA, CA und Benutzer) und speichert sie im
 *  PKCS12- und PKCS7-Format im Dateisystem.
 *  X509-Zertifikatsdaten werden im PKCS12-Format mit einem Passwort verschlüsselt.
 *
 *  Die CA besteht aus einem selbstsignierten Root-CA-Zertifikat (PCA) und einem davon
 *  signierten CA-Zertifikat, das die Benutzerzertifikate signiert.
 */
@SuppressWarnings("deprecation")
public class CertificateCreation extends Thread {
    // Standard-Schlüssellänge 1024 RSA Bit
    private int key_length = 1024;
    // Standardmäßig erzeugen wir Zertifikate mit X509v3-Erweiterungen:
    private final static boolean use_extensions = true;
    /**
     * userCertDir holds the per-group user folders; rootCertDir receives the pca and ca subfolders
     * with the PKCS7 files.
     */
    private String userCertDir, rootCertDir;
    // true == bei existierenden Dateien nachfragen, false == Fehler werfen
    private boolean forceDialog = false;
    // Verzeichnis der PKCS12-Dateien der CA
    private String initDir;
    // Land des Zertifikateausstellers
    private String caCountry;
    // Organisation des Zertifikateausstellers
    private String caOrganisation;
    // Organisationseinheit (optional)
    private String caOrgUnit;
    // sprechender Name für Zertifikat
    private String caCommonName;
    // KeyPair des Root-CA-Zertifikates
    private KeyPair rootCAKeyPair=null;
    // Object/Datei des Root CA-Zertifikates
    private X509Certificate rootCACert=null;
    // KeyPairs für integrierte CA-Zertifikate
    private KeyPair intCAKeyPair=null;
    // Object/Datei des integrierten Zertifikates
    private X509Certificate intCaCert = null;
    // Subjektname für integrierte CA-Zertifikate
    private Name caSubject = null;
    // Zufallszahlen
    private SecureRandom prandom;
    // MD5 Seriennummernerzeugung
    public static MessageDigest md5; 
    static {
	// If MD5 is unavailable the exception is swallowed and md5 stays null; generateSerialNumber
	// then throws NullPointerException.
	try { md5 = MessageDigest.getInstance("MD5"); }
	catch (NoSuchAlgorithmException nsae) { /* ignor */ }
    }
 
    /** Konstruktor, der einige ersteinmalige Initialisierungsaktivitäten durchführt<br>
     *  Hierzu gehört das Setzen des Security-Providers, der Pfade und optional das
     *  Laden der CA-Schlüssel und -Zertifikate
     */
    public CertificateCreation(String rootcertdir, String usercertdir, int keylength, String initdir, String filename, ChangeListener initReady, boolean loadkeystore) throws FremdbPK_CA_Exception
    {
	// Programm init. - Initialisierungsphasen werden über initReady signalisiert
	initReady.stateChanged(null);
	
	// Setze iaik als primären Security-Provider
	Security.insertProviderAt(new IAIK(), 1);
	initReady.stateChanged(null);
	
	/* Zufallszahlengenerator erzeugen */
	prandom = SecRandom.getDefault();
	initReady.stateChanged(null);
	
	/* Generator durch Abruf einiger Zufallsbytes anwerfen */	
	initReady.stateChanged(null);
	// Draws two bytes so the generator seeds itself during startup rather than on first real use.
	prandom.nextBytes(new byte[2]);
	initReady.stateChanged(null);
	
	// Speichere die anzugebenden Pfade
	userCertDir = usercertdir;
	initDir = initdir;
	initReady.stateChanged(null);	
	rootCertDir = rootcertdir;
	initReady.stateChanged(null);	
	// KeyLength setzen
	key_length = keylength;
	initReady.stateChanged(null);	
	// Keys und Zertifikate laden
	if(loadkeystore) loadKeysAndCerts(filename);
	initReady.stateChanged(null);	
		
	// ENDE Konstruktor
	initReady.stateChanged(null);	
    }
  
    /** Erzeugt ein Schlüsselpaar des angegebenen Algorithmus mit dem IAIK-Provider
     */
    public KeyPair generateKeyPair(String algorithm, int bits) throws Exception {
	// Throws NoSuchProviderException if the IAIK provider was not registered, which the
	// constructor does.
	KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, "IAIK");
	generator.initialize(bits);
	return generator.generateKeyPair();
    }
    
    /**
     * Sets every field and extension before sign() at the end, because the signature covers them;
     * any later change would need a new signature. The certificate is self-signed when subject and
     * issuer are the same name and sk belongs to pk. notBefore is always now minus one day, and
     * only notAfter comes from validityperiod.
     */
    public X509Certificate createCertificate(Name subject, PublicKey pk, Name issuer, PrivateKey sk, AlgorithmID algorithm, BigInteger serialNumber, V3Extension[] extensions, GregorianCalendar validityperiod) throws Exception {
        X509Certificate cert = new X509Certificate();
        cert.setSerialNumber(serialNumber);
        cert.setSubjectDN(subject);
        cert.setPublicKey(pk);
        cert.setIssuerDN(issuer);
        GregorianCalendar date = new GregorianCalendar();
        // Subtrahiere einen Tag, um den Zertifikatsgueltigkeitsanfang kurz vor der aktuellen Zeit anzumelden
        date.add(Calendar.DATE, -1);
        // Das Zertifikat ist nun 1 Tag "vordatiert"
        cert.setValidNotBefore(date.getTime());
        cert.setValidNotAfter(validityperiod.getTime());
        // Wenn extensions nicht null ist, versuche diese hinzuzufuegen
        if (extensions != null)
            for(int i=0; i< extensions.length; i++)
                cert.addExtension(extensions[i]);
        // signiere das Zertifikat
        cert.sign(algorithm, sk);
        return cert;
    }
 
    /** Kopiert die Elemente des mitgegebenen Vektors in ein Objekt der Klasse V3Extension[]-Array und
     *  liefert das Ergebnis als Resultat zurück.
     *  @param v Extensionliste in Vectorformat
     *  @return  Array der Erweiterungen
     */
    private V3Extension[] toArray(Vector v) {
	// An empty vector gives a zero-length array, so no extensions are added; a non-V3Extension
	// element makes copyInto throw ArrayStoreException.
	V3Extension[] extensions = new V3Extension[v.size()];
	v.copyInto(extensions);
	return extensions;
    }
    
    /** Erzeugt Root-CA- und CA-Zertifikat samt Schlüsseln und speichert sie in Dateien.
     * 
     *  @param password
     *           PWD zum Verschlüsseln der Schlüssel
     *  @param printPCAcert
     *           Sollen Root CA-Zertifikat und Schlüssel angezeigt werden oder nicht?
     *  @param printCAcert
     *           Sollen CA-Zertifikat und Schlüssel angezeigt werden oder nicht?
     *  @param progress
     *           Callbackobjekt zum Erfassen des akuellen Status der Zertifikatserstellung
     */
    public void initializeCertAuthority(String country, String organisation, String orgunit, String commonname,
    GregorianCalendar validity, ChangeListener progress, String password, boolean printPCAcert, boolean printCAcert)
    throws FremdbPK_CA_Exception {
	// progress gets eight ticks in this method, because use_extensions is always true.
	progress.stateChanged(null);
	try{
		//Initialisiere Schlüssel mit RSA-Ver/Verschlüsselung:
		try { rootCAKeyPair = generateKeyPair("RSA", key_length);
		      intCAKeyPair = generateKeyPair("RSA", key_length); }
		catch( NoSuchAlgorithmException nsae ) {
		    // Only a missing algorithm is mapped here; a missing provider reaches the outer catch.
		    throw new FremdbPK_CA_Exception("No implementation for RSA! Can't create RSA certificates!\n");
		}
		progress.stateChanged(null);
		
		
			// Speichere Zertifikatsdaten:
			caCountry = country;
			caOrganisation = organisation;
			caOrgUnit = orgunit;
			caCommonName = commonname;			
			// Initialisiere Name des PCA-Zertifkats
			Name pcasubject = new Name();
			// countryName
			pcasubject.addRDN(ObjectID.country, country);
			// organizationName
			pcasubject.addRDN(ObjectID.organization, organisation);
			// organizationalUnitName (optional)
			if (orgunit != null && orgunit.length()>0)
				pcasubject.addRDN(ObjectID.organizationalUnit, orgunit);
			// commonName
			pcasubject.addRDN(ObjectID.commonName, commonname+" [SELF SIGNED ROOT CERTIFICATE]");
			progress.stateChanged(null);
			
			// Name des CA-Zertifikats
			caSubject = new Name();
			// countryName
			caSubject.addRDN(ObjectID.country, country);
			// organizationName
			caSubject.addRDN(ObjectID.organization, organisation);
			// organizationalUnitName (optional)
			if (orgunit != null && orgunit.length()>0)
				caSubject.addRDN(ObjectID.organizationalUnit, orgunit);
			// commonName
			caSubject.addRDN(ObjectID.commonName, caCommonName);
			progress.stateChanged(null);
			//Zertifikatskette: 0 ist das Root-Zertifikat, 1 das CA-Zertifikat
			X509Certificate chain[]=new X509Certificate[3];
			// Erweiterungen fuer PCA-Cert. hinzufügen
			Vector extensions = new Vector();
			if (use_extensions)	{
			    // Netscape-Zertifikatstyp setzen
			    extensions.removeAllElements();
			    extensions.addElement(new NetscapeCertType(NetscapeCertType.SSL_CA|NetscapeCertType.S_MIME_CA));
			    // kennzeichnet das Zertifikat als CA...
			    extensions.addElement(new BasicConstraints(true));
			    // Signatur, Nichtabstreitbarkeit, Zertifikats- und CRL-Signatur
			    extensions.addElement(new KeyUsage(KeyUsage.digitalSignature|KeyUsage.nonRepudiation|KeyUsage.keyCertSign|KeyUsage.cRLSign));
			    progress.stateChanged(null);			    
			}    
			// Generiere Seriennumer:
			BigInteger pcaserial = generateSerialNumber(organisation, organisation+" ROOT Certificate");
			// Erstelle PCA-Zertifikat:
			rootCACert = createCertificate(pcasubject, rootCAKeyPair.getPublic(), pcasubject, rootCAKeyPair.getPrivate(), AlgorithmID.sha256WithRSAEncryption, pcaserial, toArray(extensions), validity);		
			chain[0]=rootCACert;
			// The same key id goes into the KeyBag and the CertificateBag's localKeyID, so a
			// PKCS12 reader can pair key and certificate.
			byte[] pcakeyid = new SubjectKeyIdentifier(rootCAKeyPair.getPublic()).get();
			// KEYBAGS für die Zertifikate erzeugen:
			KeyBag pcaKeyBag = new KeyBag(rootCAKeyPair.getPrivate(), commonname, pcakeyid);
			// Zertifikate in Certbag-Dateien verpacken:
			CertificateBag pcaCertBag[] = new CertificateBag[1];
			pcaCertBag[0] = new CertificateBag(rootCACert);
			pcaCertBag[0].setFriendlyName("Root CA");
			pcaCertBag[0].setLocalKeyID(pcakeyid);
			progress.stateChanged(null);
			// Erzeuge PKCS12-Zertifikatsobjekt für IAIK-Security:
			PKCS12 pcaPKCS12 = new PKCS12(pcaKeyBag,pcaCertBag,false);
			// Encrypted with the caller's password before writing; the same password is used for
			// the CA file below.
			pcaPKCS12.encrypt(password.toCharArray());			
				
			// Erzeuge in 1. Instanz den PCA-Ordner im ZertifikatsverzeichnisBaum:
			File fileobj = new File(rootCertDir+"//pca");
			// The PKCS7 file goes into this folder, and FileOutputStream fails when its parent
			// folder does not exist.
			if (!fileobj.exists()) fileobj.mkdirs();
			// Schreibe den PKCS12-Datensatz in Datei (*.pca.p12):				
			createPKCS12File(initDir+"//"+commonname+".pca", pcaPKCS12);
			// Zertifikat zusätzlich als PKCS7 speichern:
			X509Certificate p7cert[] = { rootCACert };
			createPKCS7File(rootCertDir+"//pca//"+commonname+".pca", p7cert);
			if (printPCAcert) {
			    // Zeige Zertifikat ausführlich an:
			    printCertDetails(rootCACert, rootCAKeyPair.getPrivate(),commonname+".pca");			    
			}

		progress.stateChanged(null);	
		// Erweiterungen fuer CA-Cert.:	
		extensions.removeAllElements();
		// Unlike the root certificate, these CA extensions are added whatever use_extensions is
		// set to.
		extensions.addElement(new NetscapeCertType(NetscapeCertType.SSL_CA|NetscapeCertType.S_MIME_CA));	
		// kennzeichnet das Zertifikat als CA...
		extensions.addElement(new BasicConstraints(true));
		// Signatur, Nichtabstreitbarkeit, Zertifikats- und CRL-Signatur
		extensions.addElement(new KeyUsage(KeyUsage.digitalSignature|KeyUsage.nonRepudiation|KeyUsage.keyCertSign|KeyUsage.cRLSign));
		// Generiere Seriennumer:
		BigInteger caserial = generateSerialNumber(organisation, organisation);				
		// Erstelle CA-Zertifikat, signiert durch PCA:
		intCaCert = createCertificate(caSubject, intCAKeyPair .getPublic(), pcasubject, rootCAKeyPair.getPrivate(), AlgorithmID.sha256WithRSAEncryption, caserial,toArray(extensions), validity);			
		chain[1]=intCaCert;
		// CA-KeyBag Zertifikat verpacken:				
		byte[] cakeyid =  new SubjectKeyIdentifier(intCAKeyPair .getPublic()).get();
		KeyBag caKeyBag = new KeyBag(intCAKeyPair.getPrivate(), commonname, cakeyid);
		CertificateBag caCertBag[] = new CertificateBag[2];
		// The root bag is reused at index 0 so the .ca.p12 holds root then CA, in the order
		// loadKeysAndCerts reads them back by index.
		caCertBag[0]=pcaCertBag[0];
		caCertBag[1] = new CertificateBag(chain[1]);
		caCertBag[1].setFriendlyName(commonname);
		caCertBag[1].setLocalKeyID(cakeyid);
		// Erzeuge PKCS12-Objekt, Verschluesseln
		PKCS12 caPKCS12 = new PKCS12(caKeyBag,caCertBag,false);
		caPKCS12.encrypt(password.toCharArray());
		// Erzeuge CA-Ordner und speichere Zertifikat in PKCS12 & PKCS 7-Formatierung
		// Erzeuge in 1. Instanz den CA-Ordner:
		fileobj = new File(rootCertDir+"//ca");
		// Same requirement for the ca folder as for pca above.
		if (!fileobj.exists()) fileobj.mkdirs();
		// Schreibe den PKCS12-Datensatz in die Datei (*.ca.p12)
		createPKCS12File(initDir+"//"+commonname+".ca", caPKCS12);
		// Erstelle PKCS7-Objekt mit PCA&CA:
		X509Certificate p7cert2[] = { rootCACert, intCaCert };
		createPKCS7File(rootCertDir+"//ca//"+commonname+".ca", p7cert2);
		if (printCAcert) {
		    // Zeige Zertifikat ausführlich an:
		    printCertDetails(intCaCert, intCAKeyPair.getPrivate(),commonname+".ca");
		}

		progress.stateChanged(null);
	}
	catch (Exception e){
		// Every exception, including the RSA one above, is rewrapped here with only its message;
		// type and stack trace are lost.
		throw new FremdbPK_CA_Exception(e.getMessage());
	}
  }
  
    /** Liest die Zertifikatsdaten aus den PKCS12-Dateien ein.
     *  initializeCertAuthority ist bei loadKeysAndCerts nicht nötig!
     */
  private void loadKeysAndCerts(String filename) throws FremdbPK_CA_Exception {
	try{
		// Lese zunächst PCA-Daten ein:
		File pkcs12file = new File(initDir+"//"+filename+".pca.p12");
		// Datei nicht vorhanden?
		if(!pkcs12file.exists())
		    FremdbPK_CA_Dialog.errorMessage("Fehler!","Folgende CA-Zertifikatsdatei kann nicht gefunden werden - Programm wird beendet!",filename+".pca.p12", true);
		String password = new FremdbPK_CA_Dialog().passwordDialog();
		PKCS12 p12_pca = new PKCS12(new FileInputStream(pkcs12file));
		try { p12_pca.decrypt(password.toCharArray()); }
		catch(PKCSException pkcse) {
			int answer = FremdbPK_CA_Dialog.errorDialog("Fehler!","CA-Zertifikatsdatei \""+filename+".pca.p12\" konnte nicht entschlüsselt werden.","Wiederholen Sie bitte die Passworteingabe");
			if(answer == JOptionPane.OK_OPTION) {
			    password = new FremdbPK_CA_Dialog().passwordDialog();
			    // Only one retry is offered; a second wrong password throws PKCSException, which
			    // ends up in the catch that reports the files could not be opened.
			    p12_pca.decrypt(password.toCharArray());
			}
		}
		
		// Lade Dateiinhalt, Distinguished Name & Key-Paar
		rootCACert = p12_pca.getCertificateBags()[0].getCertificate();
		// Erzeuge KeyPair:
		rootCAKeyPair = new KeyPair(rootCACert.getPublicKey(), p12_pca.getKeyBag().getPrivateKey());
		// Lese CA-Daten ein:
		pkcs12file = new File(initDir+"//"+filename+".ca.p12");

		// Datei vorhanden?
		if(pkcs12file.exists()){
			PKCS12 p12_ca = new PKCS12(new FileInputStream(pkcs12file));
			try {
				p12_ca.decrypt(password.toCharArray());
			}
			catch(PKCSException pkcse) {
				int answer = FremdbPK_CA_Dialog.errorDialog("Fehler!","CA-Zertifikatsdatei "+filename+".ca.p12 konnte nicht entschlüsselt werden", "Wiederholen Sie bitte die Passworteingabe");
				if(answer == JOptionPane.OK_OPTION) {
				    password = new FremdbPK_CA_Dialog().passwordDialog();
				    p12_ca.decrypt(password.toCharArray());
				}
			}
			
			// Lade Dateiinhalt, Distinguished Name & Key-Paar
			intCaCert = p12_ca.getCertificateBags()[1].getCertificate();
			// Erzeuge KeyPair:
			intCAKeyPair = new KeyPair(intCaCert.getPublicKey(), p12_ca.getKeyBag().getPrivateKey());
		}
		else FremdbPK_CA_Dialog.errorMessage("Fehler!","Folgende CA-Zertifikatsdatei kann nicht gefunden werden - Programm wird beendet!",filename+".ca.p12", true);
		
		// Übernehme Parameter aus dem CA-Zertifikat:
		caSubject = (Name)intCaCert.getSubjectDN();
		// These fields are needed later to build user subject names after a load without
		// initializeCertAuthority.
		caCommonName = caSubject.getRDN(ObjectID.commonName);
		caCountry = caSubject.getRDN(ObjectID.country);
		caOrganisation = caSubject.getRDN(ObjectID.organization);
		// caOrgUnit is only overwritten when the CA name has that RDN.
		if(caSubject.getRDN(ObjectID.organizationalUnit) != null) caOrgUnit=caSubject.getRDN(ObjectID.organizationalUnit);
	}
	catch(PKCSException pkcse) {
	    throw new FremdbPK_CA_Exception("Die CA-Zertifikatsdateien konnten nicht geöffnet werden.");
	}// Nicht lesbar oder inexistent
	catch (Exception e){
	      		throw (new FremdbPK_CA_Exception("Die angegebenen Initialisierungsdateien konnten nicht gefunden werden!"));
	}
  }
   
  /**
   * Needs the CA state (rootCACert, intCaCert, intCAKeyPair, caSubject and the ca* name fields)
   * set by initializeCertAuthority or loadKeysAndCerts. Writes .p12, .pwd.txt and .p7c files into
   * a per-user folder and returns the new certificate.
   */
  public X509Certificate generateUserCertificate(String vkz, String bereich, String email, String group, String pword, ChangeListener progress) throws FremdbPK_CA_Exception {
	// progress gets nine ticks on success; on an exception fewer are sent.
	progress.stateChanged(null);
	File fileobj;
	
	// Folder name is vkz_bereich, or just vkz when bereich is null or empty; e.g. group "g", vkz
	// "AB", bereich "X" gives g/AB_X.
	if (bereich != null && bereich.length() > 0)
		 fileobj = new File(userCertDir+"//"+group+"//"+vkz+"_"+bereich);
	//wenn keine Kontext-spezifischen Daten
	else fileobj = new File(userCertDir+"//"+group+"//"+vkz);
  	try{
		X509Certificate usrCert = null;
		//Defaultmäßig Vk-Kuerzel
		String commonName = vkz;
		//mit Bereichskuerzel:
		if (bereich != null && bereich.length() > 0)
			commonName = vkz+": "+bereich;
		// Initialisiere Name des Zertifkats
		Name userSubject = new Name(); 
		// countryName
		userSubject.addRDN(ObjectID.country, caCountry);
		// organizationName
		userSubject.addRDN(ObjectID.organization, caOrganisation);
		// organizationalUnitName (optional)
		if (caOrgUnit != null && caOrgUnit.length()>0)
			userSubject.addRDN(ObjectID.organizationalUnit, caOrgUnit);
		// commonName
		userSubject.addRDN(ObjectID.commonName, commonName);
		progress.stateChanged(null);

		// Benutzerzertifikat gilt bis zum Ablauf des CA-Zertifikats
		GregorianCalendar usrnotafter = new GregorianCalendar();
		usrnotafter.setTime(intCaCert.getNotAfter());
		
		if (intCaCert.getNotAfter().compareTo(usrnotafter.getTime()) < 0)
			throw new FremdbPK_CA_Exception("WARNUNG: Gültigkeitsbereich des Anwenderzertifikates übersteigt die Gültigkeit des Aussteller-Zertifikates!");
		
		progress.stateChanged(null);
		Vector extensions = new Vector();
		if (use_extensions){
			//S_MIME fuer default-Bereich
			extensions.removeAllElements();
			// User certificates are S/MIME end-entity certificates allowed key and data
			// encipherment only.
			extensions.addElement(new NetscapeCertType(NetscapeCertType.S_MIME));	
			//kein CA-Zertifikat...
			extensions.addElement(new BasicConstraints(false));
			//schaltet Schluessel- und Datenverschluesselung ein...
			extensions.addElement(new KeyUsage(KeyUsage.keyEncipherment|KeyUsage.dataEncipherment));

			// Mail-Erweiterung:
			if (email != null && email.length() > 0) {
				// SubjectAltName with an rfc822Name is only added when an email is given.
				GeneralName name = new GeneralName( GeneralName.rfc822Name, email);	    		    
				GeneralNames names = new GeneralNames( name);			    
				extensions.addElement(new SubjectAltName(names));
			}
		}
		progress.stateChanged(null);
		// neue Seriennumer erzeugen...
		BigInteger usrSerial = generateSerialNumber(caOrganisation, commonName);				      			      
		// Generiere Schlüsselpaar:
		KeyPair userKey = generateKeyPair("RSA", key_length);
		// Erstelle Zertifkat:
		usrCert = createCertificate(userSubject,userKey.getPublic(), caSubject, intCAKeyPair.getPrivate(),AlgorithmID.sha256WithRSAEncryption, usrSerial, toArray(extensions),usrnotafter);
		
		// Zertifikat in KeyBag-Format packen und Verpacken in PKS12-Formatierung:
		byte[] usrkeyid = new SubjectKeyIdentifier(userKey.getPublic()).get();
		KeyBag usrKeyBag = new KeyBag(userKey.getPrivate(), commonName, usrkeyid);
		CertificateBag usrCertBag[] = new CertificateBag[3];
		usrCertBag[0] = new CertificateBag(rootCACert);
		usrCertBag[1] = new CertificateBag(intCaCert);
		usrCertBag[2] = new CertificateBag(usrCert);
		usrCertBag[2].setFriendlyName(commonName);
		usrCertBag[2].setLocalKeyID(usrkeyid);
		progress.stateChanged(null);
		String spassword;
		// Only null triggers a random password; an empty string is used as given.
		if( pword == null ){
			// Erzeuge zufaelliges Passwort:
			prandom = SecRandom.getDefault();
			// 12 random bytes Base64-encode to exactly 16 characters with no padding, which are
			// then lowercased.
			byte[] bpassword = new byte[12];
			prandom.nextBytes(bpassword);
			spassword = new String(Util.Base64Encode(bpassword)).toLowerCase();
		}else
			spassword=pword;
		progress.stateChanged(null);
		PKCS12 usrPKCS12 = new PKCS12(usrKeyBag,usrCertBag,false);
		usrPKCS12.encrypt(spassword.toCharArray());
		progress.stateChanged(null);		
		// Erzeuge Benutzerprofil mit Zertifikatsdateien zur Speicherung:		
		fileobj.mkdirs();
		progress.stateChanged(null);
		// Vorbereite korrekte Pfadparameter für Speicherung der Cert-Datei
		String path;
		// Wenn Bereischskriterium vorhanden
		if (bereich != null && bereich.length() > 0)
			path = userCertDir+"//"+group+"//"+vkz+"_"+bereich+"//"+vkz+"_"+bereich;
		else//sonst bleibe beim übergeordneten
			path = userCertDir+"//"+group+"//"+vkz+"//"+vkz;
		// 1. Speichere Schlüssel/ Zertifikatsdaten
		createPKCS12File(path,usrPKCS12,spassword);
		// 2. Speichere zusätzlich als PKCS7
		X509Certificate p7certs[] = { usrCert, rootCACert, intCaCert };
		String parentPath = createPKCS7File(path,p7certs);
		FremdbPK_CA_Dialog.simpleMessage("Zertifikat erfolgreich erstellt und gespeichert","Zertifikat liegt im Ordner: "+parentPath);
		progress.stateChanged(null);
		// 3. Zeige Zertifikat an
		printCertDetails(usrCert, userKey.getPrivate(), commonName);
		return usrCert;
	}
	catch (Exception e){
		throw new FremdbPK_CA_Exception(e.getMessage());
	}
  }

  	/** Erzeuge die Zertifikatsseriennummer nach folgendem Muster:<br>
  	 *  erste 8 Bytes von MD5Hash(DATE + ORG) + MD5Hash(certowner)
  	 *  @param organisation Organisation des Zertifikats, wird mit dem Zeitstempel gehasht
  	 *  @param certowner Zertifikatsbesitzer
  	 *  @return BigInteger Zertifikatsseriennummer
  	 */
  	private BigInteger generateSerialNumber(String organisation, String certowner) {
		int index = 0;
		// Aktuelle Zeit und Organisation zusammenfuegen
		String pa = new Date().getTime()+organisation;
		// digest() resets the shared MessageDigest after each call, so the two hashes below do not
		// mix input.
		byte[] part1 = md5.digest(pa.getBytes());
		byte[] part2 = md5.digest(certowner.getBytes());
		// Erzeuge dann das Arrray über alle Teile
		byte[] allparts = new byte[8+part2.length];
		
		for(index=0; index<8; index++)
		    allparts[index] = part1[index];
		
		for(index=8; index<allparts.length; index++)
		    allparts[index] = part2[index-8];
		
		// BigInteger aus den Arrays erzeugen
		return new BigInteger(allparts).abs();
  	}

    /** Erzeuge eine Zertifikatsdatei im PKCS7-Format
     *  @return absoluter Pfad des Ordners der Datei
     */
   private String createPKCS7File(String pkcs7filename, X509Certificate[] certs)
   throws FremdbPK_CA_Exception {
	File pkcs7file;
	try {
	    pkcs7file = new File(pkcs7filename+".p7c");
	    int answer=JOptionPane.OK_OPTION;
	    // With forceDialog false an existing file is an error; with true the user is asked, and
	    // declining writes nothing.
	    if (pkcs7file.exists()) {
		if (!forceDialog) throw new FremdbPK_CA_Exception("Fehler: Folgende Zertifikatsdatei existiert bereits. ("+pkcs7filename+".p7c)");
		answer = FremdbPK_CA_Dialog.errorDialog("Warnung", "Folgende Zertifikatsdatei existiert bereits - überschreiben?",pkcs7filename+".p7c");
	    }
		
    	    if (answer == JOptionPane.OK_OPTION) {
		PKCS7CertList pkcs7 = new PKCS7CertList();
		pkcs7.setCertificateList(certs);

		FileOutputStream os = new FileOutputStream(pkcs7file);
		pkcs7.writeTo(os);
		os.flush();
		os.close();
	    }
	}
	catch (IOException e) { throw (new FremdbPK_CA_Exception(e.getMessage())); }
	// The folder path is returned even when the user declined to overwrite and no file was
	// written.
	return pkcs7file.getParentFile().getAbsolutePath();
    }
  
  	/** Erzeugt eine passwortgesicherte Datei im PKCS12-Format und eine
	 *  Textdatei namens: <filename>.pwd.txt mit dem Passwort.
	 */
	private void createPKCS12File(String pkcs12filename, PKCS12 pkcs12, String password)
	throws FremdbPK_CA_Exception
	{
		try{
		    createPKCS12File(pkcs12filename, pkcs12);
		    
		    int answer=JOptionPane.OK_OPTION;
		    File pkcs12pwdfile = new File(pkcs12filename+".pwd.txt");
		    
		    // By this point the .p12 has already been written or kept, so an exception here leaves
		    // it on disk without its password file.
		    if (pkcs12pwdfile.exists()) {
			if (!forceDialog) throw new FremdbPK_CA_Exception("Fehler: Folgende Zertifikatsdatei existiert bereits. ("+pkcs12filename+".pwd.txt)");
			answer = FremdbPK_CA_Dialog.errorDialog("Warnung", "Folgende Datei existiert bereits - überschreiben?",pkcs12filename+".pwd.txt");
		    }

    		    if (answer == JOptionPane.OK_OPTION) {
			FileOutputStream os = new FileOutputStream(pkcs12pwdfile);
			// The password is written unencrypted, using the platform default charset.
			os.write(password.getBytes());
			os.flush();
			os.close();
		    }
		}
		catch (IOException e) { throw (new FremdbPK_CA_Exception(e.getMessage())); }
	}
   
  	/** Erzeuge eine Instanz einer verschlüsselten PKCS12-Datei */
	private void createPKCS12File(String pkcs12filename, PKCS12 pkcs12)
	throws FremdbPK_CA_Exception {
		try{
			File pkcs12file = new File(pkcs12filename+".p12");
			
			int answer=JOptionPane.OK_OPTION;
			
			if (pkcs12file.exists()) {
			    if (!forceDialog) throw new FremdbPK_CA_Exception("Fehler: Folgende Zertifikatsdatei existiert bereits. ("+pkcs12filename+".p12)");
			    answer = FremdbPK_CA_Dialog.errorDialog("Warnung", "Folgende Zertifikatsdatei existiert bereits - überschreiben?",pkcs12filename+".p12");
			}
			
			if (answer == JOptionPane.OK_OPTION) {
			    FileOutputStream os = new FileOutputStream(pkcs12file);
			    pkcs12.writeTo(os);
			    os.flush();
			    os.close();
			}
		}
	  		catch (IOException e){
				throw (new FremdbPK_CA_Exception(e.getMessage()));
			}
	}
	
	// Ausgabe der Zertifikatsdaten
    private void printCertDetails( X509Certificate cert, PrivateKey privatekey, String header ) {
	StringBuffer text = new StringBuffer();

	// With a null certificate only the key section is shown.
	if (cert!=null) {
	    text.append("***************************************************************\n");
	    text.append("**  V E R T R A U L I C H - Z E R T I F I K A T S D A T E N  **\n");
	    text.append("**  sicher aufbewahren - nur für internen Gebrauch bestimmt  **\n");
	    text.append("***************************************************************\n");
	    text.append("** Zertifikat: "+header+"\n\n");
	    text.append( cert.toString( true ));
        }
	
	text.append("\n\n***************************************************************\n");
	text.append("**    V E R T R A U L I C H - S C H L Ü S S E L D A T E N    **\n");
	text.append("**  sicher aufbewahren - nur für internen Gebrauch bestimmt  **\n");
	text.append("***************************************************************\n");
	text.append("** Zertifikat: "+header+"\n\n");
	// The cast requires an RSA private key and throws ClassCastException otherwise; every key
	// created here is RSA.
	text.append( (new RSAPrivateKey((java.security.interfaces.RSAPrivateKey)privatekey)).toString());
	text.append("\n\n***************************************************************\n");
	text.append("**                 V E R T R A U L I C H                     **\n");
	text.append("**  sicher aufbewahren - nur für internen Gebrauch bestimmt  **\n");
	text.append("***************************************************************\n");

	// Eigentliche Ausgabe:
	new FremdbPK_CA_Dialog().textPaneUnblocked("Zertifikatsdetails: "+header,text.toString());
    } // ENDE private printCertDetails
    
    /** Ist das Flag gesetzt, wird vor dem Überschreiben existierender Dateien nachgefragt,
     *  sonst wird ein Fehler geworfen */
	public void enableDialogs(boolean enable) {
		// Takes effect for every later file write, including the password file.
		forceDialog = enable;
	}
}
