/*
 * Exercises the issuing panel of an initialised CA: unlocking after a wrong password, issuing and
 * re-issuing user certificates, naming without Bereich, input errors, resetting both panels, and
 * the regulation window. Issued material is read from user/<group>/<name>, where userChain opens
 * the .p12 with the password stored beside it; EmailTest and ExpertenModusTest reuse userChain.
 * Each test runs in its own folder and closes every window afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Das Panel "Zertifikatserzeugung": Laden der CA, Ausstellen, Log, Eingabefehler, Zuruecksetzen, Verordnungstext. */
class StandardModusTest {

	@AfterEach
	void close() {
		Gui.closeAll();
	}

	/** Stellt ueber die Oberflaeche ein Zertifikat aus und ueberspringt den Versand. */
	static void issue(String bereich, String email) {
		// Skips the send dialog, then waits for "Erzeugen" so the panel is idle again.
		Gui.click(Gui.issue(bereich, email), "\u00dcberspringen");
		Gui.button("Erzeugen");
	}

	static X509Certificate[] userChain(Path folder, String name) throws Exception {
		// The file content is used as-is with no trimming, so any line end in it would become part
		// of the password.
		String password = Files.readString(folder.resolve(name + ".pwd.txt"));
		return Gui.chain(Gui.p12(folder.resolve(name + ".p12"), password));
	}

	@Test
	void restartAsksForThePasswordAgainAfterAWrongOne() throws Exception {
		Gui.initialisedCa("laden");
		Gui.closeAll();
		Gui.start();
		Gui.password("falsch");
		// The wrong password is reported for the root file, and the password window is shown
		// again.
		assertTrue(Gui.answer().startsWith("CA-Zertifikatsdatei \"Testamt IT.pca.p12\" konnte nicht entschlüsselt werden."));
		Gui.password(Gui.PASSWORT);
		Gui.button("Erzeugen");
		// After unlocking, the VKZ field shows the value from initialisation.
		assertEquals("BMF-1", Gui.text("VKZ:"));
	}

	@Test
	void issuesUserCertificateSignedByTheCaAndLogsIt() throws Exception {
		Path dir = Gui.initialisedCa("ausstellen");
		issue("SA", "Max.Müller@Example.at");
		Gui.window("Zertifikatsdetails: BMF-1: SA");

		Path folder = dir.resolve("user/standard/BMF-1_SA");
		X509Certificate[] chain = userChain(folder, "BMF-1_SA");
		X509Certificate ca = Gui.chain(Gui.p12(dir.resolve("init/Testamt IT.ca.p12"), Gui.PASSWORT))[0];
		X509Certificate user = chain[0];
		assertEquals("CN=BMF-1: SA,OU=IT,O=Testamt,C=AT", user.getSubjectX500Principal().getName());
		assertEquals(ca.getSubjectX500Principal(), user.getIssuerX500Principal());
		user.verify(ca.getPublicKey());
		assertEquals("SHA256withRSA", user.getSigAlgName());
		// The user certificate expires together with the CA.
		assertEquals(ca.getNotAfter(), user.getNotAfter());
		assertEquals(-1, user.getBasicConstraints());
		// In the standard KeyUsage order, indices 2 and 3 are keyEncipherment and
		// dataEncipherment, and only those are set.
		assertEquals(List.of(false, false, true, true, false, false, false, false, false), toList(user.getKeyUsage()));
		// Type 1 in a subject alternative name is an rfc822Name, the e-mail address.
		assertEquals(List.of(List.of(1, "max.mueller@example.at")), List.copyOf(user.getSubjectAlternativeNames()));
		try (var in = Files.newInputStream(folder.resolve("BMF-1_SA.p7c"))) {
			// Three certificates: user, CA and root.
			assertEquals(3, CertificateFactory.getInstance("X.509").generateCertificates(in).size());
		}
		List<String> log = Gui.lines(dir.resolve("ca.log"));
		assertTrue(log.get(log.size() - 1).matches(".* SUCCESS: Zertifikat für: BMF-1 SA \\(max.mueller@example.at\\)- ERFOLGREICH BEENDET!"), log.toString());
		// The Bereich field is cleared after a successful issue.
		assertEquals("", Gui.text("Bereich:"));

		// dasselbe noch einmal: jede der drei Dateien fragt vor dem Ueberschreiben
		Gui.type("Bereich:", "SA");
		Gui.click("nein");
		Gui.click("Erzeugen");
		List<String> messages = Gui.answerUntil("Zertifikat liegt im Ordner");
		// Three overwrite questions, each confirmed with OK, plus the final location message make
		// four.
		assertEquals(4, messages.size(), messages.toString());
		assertTrue(messages.get(0).startsWith("Folgende Zertifikatsdatei existiert bereits - überschreiben?"));
		// Overwriting produces a new certificate, not the old one again.
		assertNotEquals(user, userChain(folder, "BMF-1_SA")[0]);
		Gui.click(Gui.window("Zertifikat versenden"), "\u00dcberspringen");
	}

	@Test
	void withoutBereichTheFilesAreNamedAfterTheVkz() throws Exception {
		Path dir = Gui.initialisedCa("ohne-bereich");
		issue("", null);
		X509Certificate user = userChain(dir.resolve("user/standard/BMF-1"), "BMF-1")[0];
		assertEquals("CN=BMF-1,OU=IT,O=Testamt,C=AT", user.getSubjectX500Principal().getName());
		// No e-mail given means no alternative-name extension at all.
		assertNull(user.getSubjectAlternativeNames());
		// The generated password is 16 characters long.
		assertEquals(16, Files.readString(dir.resolve("user/standard/BMF-1/BMF-1.pwd.txt")).length());
		assertTrue(Files.exists(dir.resolve("user/standard/BMF-1/BMF-1.p7c")));
	}

	@Test
	void invalidInputIssuesNothing() throws Exception {
		Path dir = Gui.initialisedCa("adresse");
		Gui.type("Bereich:", "SA");
		Gui.click("ja");
		Gui.type("E-Mail Adresse:", "max@muster@example.at");
		Gui.click("Erzeugen");
		assertTrue(Gui.answer().startsWith("Angegebene E-Mail-Adresse enthält ungültige Zeichen!"));
		Gui.button("Erzeugen");
		// The rejection comes before anything is written, so the user folder does not exist.
		assertFalse(Files.exists(dir.resolve("user")));

		// ein Fehler beim Ausstellen gibt das Panel wieder frei
		Gui.type("Bereich:", "S/A");
		Gui.click("nein");
		Gui.click("Erzeugen");
		assertTrue(Gui.answer().startsWith("Folgender Fehler ist bei der Zertifikatsgenerierung aufgetreten:"));
		Gui.button("Erzeugen");
	}

	@Test
	void resetClearsTheFields() throws Exception {
		Gui.configure("zuruecksetzen-init");
		Gui.start();
		// The two empty passwords are never checked, because the form is reset instead of started.
		Gui.fillInitPanel("BMF-1", "Testamt", "IT", "", "");
		Gui.type("Gültig bis:", "1");
		Gui.click("Zurücksetzen");
		Gui.button("Start");
		GregorianCalendar today = new GregorianCalendar();
		assertEquals(List.of("", "", ""), List.of(Gui.text("VKZ:"), Gui.text("Organisation:"), Gui.text("Organisationseinheit:")));
		// Reset restores today's date plus five years. GregorianCalendar months are zero-based, so
		// January shows as "1". In the panel, the month and year fields sit three and five places
		// after the day label.
		assertEquals(List.of(today.get(GregorianCalendar.DAY_OF_MONTH) + "", today.get(GregorianCalendar.MONTH) + 1 + "", today.get(GregorianCalendar.YEAR) + 5 + ""),
				List.of(Gui.text("Gültig bis:"), text(Gui.next("Gültig bis:", 3)), text(Gui.next("Gültig bis:", 5))));
		Gui.closeAll();

		Gui.initialisedCa("zuruecksetzen");
		Gui.type("Bereich:", "SA");
		Gui.click("ja");
		Gui.type("E-Mail Adresse:", "max@example.at");
		// In the issuing panel, reset clears both Bereich and the e-mail address.
		Gui.click("Zurücksetzen");
		Gui.button("Erzeugen");
		assertEquals(List.of("", ""), List.of(Gui.text("Bereich:"), Gui.text("E-Mail Adresse:")));
	}

	@Test
	void regulationWindowShowsTheTextAndCloses() throws Exception {
		Gui.initialisedCa("verordnung");
		Gui.click("E-Gov-BerAbgrV");
		JFrame window = Gui.window("E-Gov-BerAbgrV");
		String text = Gui.onEdt(() -> Gui.all(window, JTextArea.class).get(0).getText());
		// Checks for the title and one table row, the code SA with its meaning.
		assertTrue(text.contains("E-Gov-BerAbgrV") && text.contains("SA                Steuern und Abgaben"), text);
		Gui.click(window, "Schliessen");
		Gui.waitUntil(() -> !Gui.onEdt(window::isShowing), "Fenster geschlossen");
		// The main panel must be usable again after the window closes.
		Gui.button("Erzeugen");
	}

	private static String text(java.awt.Component field) {
		// next returns a Component, so it is cast before its text is read on the event thread.
		return Gui.onEdt(((javax.swing.text.JTextComponent) field)::getText);
	}

	/**
	 * boolean[] has no value equality with a List, so the bits are boxed for assertEquals.
	 */
	private static List<Boolean> toList(boolean[] bits) {
		List<Boolean> list = new java.util.ArrayList<>();
		for (boolean bit : bits)
			list.add(bit);
		return list;
	}
}
