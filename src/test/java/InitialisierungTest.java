/*
 * Exercises first-time setup through the init panel. A successful run must yield a self-signed
 * root ("pca") and a CA certificate signed by it, both as PKCS#12 under init and as .p7c under
 * caroot, together with init.props and groups.props. The certificates are opened with the JDK
 * keystore and inspected for names, signatures, Netscape type bits, basic constraints and the
 * chosen end day. A failed run must leave the tool uninitialised.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.misc.NetscapeCertType;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Initialisierung der CA ueber das Panel "Initalisierung" und den Knopf "Start". */
class InitialisierungTest {

	@AfterEach
	void close() {
		Gui.closeAll();
	}

	@Test
	void startCreatesRootAndCaCertificates() throws Exception {
		Path dir = Gui.configure("init-ok");
		Gui.start();
		Gui.fillInitPanel("BMF-1", "Testamt Wien", "IT", Gui.PASSWORT, Gui.PASSWORT);
		// "Gültig bis:" is the day field. Day 28 exists in every month, so the check on notAfter
		// holds whatever month and year are preset.
		Gui.type("Gültig bis:", "28");
		Gui.click("Start");
		// Both detail windows must appear before the password prompt is answered.
		Gui.window("Zertifikatsdetails: Testamt Wien IT.pca");
		Gui.window("Zertifikatsdetails: Testamt Wien IT.ca");
		Gui.password(Gui.PASSWORT);
		Gui.button("Erzeugen");

		assertTrue(Gui.lines(dir.resolve("init/init.props")).containsAll(List.of("vkz=BMF-1", "org.name=Testamt Wien", "org.unit.name=IT")));
		assertTrue(Gui.lines(dir.resolve("init/groups.props")).contains("group0=standard"));
		X509Certificate pca = Gui.chain(Gui.p12(dir.resolve("init/Testamt Wien IT.pca.p12"), Gui.PASSWORT))[0];
		X509Certificate[] ca = Gui.chain(Gui.p12(dir.resolve("init/Testamt Wien IT.ca.p12"), Gui.PASSWORT));
		assertEquals("CN=Testamt Wien IT [SELF SIGNED ROOT CERTIFICATE],OU=IT,O=Testamt Wien,C=AT", pca.getSubjectX500Principal().getName());
		assertEquals(pca.getSubjectX500Principal(), pca.getIssuerX500Principal());
		// verify throws if the signature does not check out with the root's own key.
		pca.verify(pca.getPublicKey());
		assertEquals("CN=Testamt Wien IT,OU=IT,O=Testamt Wien,C=AT", ca[0].getSubjectX500Principal().getName());
		// Element [1] of the CA's chain is the issuer, which must be exactly the root.
		assertEquals(pca, ca[1]);
		ca[0].verify(pca.getPublicKey());
		assertEquals(List.of("SHA256withRSA", "SHA256withRSA"), List.of(pca.getSigAlgName(), ca[0].getSigAlgName()));
		// die CA stellt S/MIME-Zertifikate aus, ist also eine S/MIME-CA
		assertEquals(NetscapeCertType.sslCA | NetscapeCertType.smimeCA, DERBitString.getInstance(JcaX509ExtensionUtils.parseExtensionValue(ca[0].getExtensionValue("2.16.840.1.113730.1.1"))).intValue());
		// getBasicConstraints returns -1 for a non-CA, so any value from zero up marks a CA.
		assertTrue(ca[0].getBasicConstraints() >= 0);
		// Read in the local time zone, so the day matches what was typed into the field.
		assertEquals(28, ca[0].getNotAfter().toInstant().atZone(java.time.ZoneId.systemDefault()).getDayOfMonth());
		assertTrue(Files.exists(dir.resolve("caroot/pca/Testamt Wien IT.pca.p7c")));
		assertTrue(Files.exists(dir.resolve("caroot/ca/Testamt Wien IT.ca.p7c")));
	}

	@Test
	void failedInitialisationLeavesTheToolUninitialised() throws Exception {
		Path dir = Gui.configure("init-pw");
		Gui.start();
		// The organisation unit is left empty. Only the differing repeated password causes the
		// rejection.
		Gui.fillInitPanel("BMF-1", "Testamt", "", Gui.PASSWORT, "anders");
		Gui.click("Start");
		assertEquals("Die angegebenen Passwörter sind nicht identisch.\nWiederholen Sie Ihre Eingabe.", Gui.answer());
		Gui.button("Start");
		// The check fails before anything is written, so neither folder exists.
		assertFalse(Files.exists(dir.resolve("init")));
		assertFalse(Files.exists(dir.resolve("caroot")));

		// eine Datei der CA liegt schon da: ohne CA-Zertifikate gilt das Tool beim naechsten Start nicht als initialisiert
		Files.writeString(Files.createDirectories(dir.resolve("init")).resolve("Testamt.pca.p12"), "");
		// Only the passwords are retyped; the other fields keep their earlier values.
		Gui.type("Passwort:", Gui.PASSWORT);
		Gui.type("Wiederholung:", Gui.PASSWORT);
		Gui.click("Start");
		assertTrue(Gui.answer().startsWith("CA Zertifikate konnten nicht erstellt werden!"));
		Gui.button("Start");
		// Without init.props the next start is treated as uninitialised.
		assertFalse(Files.exists(dir.resolve("init/init.props")));
	}
}
