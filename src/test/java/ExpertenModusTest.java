/*
 * Drives the expert-mode panel: bulk issuing from a semicolon-separated source file, adding,
 * defaulting and deleting groups, switching the log file, and returning to the standard panel.
 * Each test starts from a freshly initialised CA in its own folder. Results are checked mainly in
 * files the program writes there: password files, PKCS#12 chains, init/groups.props and the log.
 * Gui.closeAll after each test waits for the program's threads and disposes every window.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Der Expertenmodus: Massenzertifikate, Gruppen, Log-Datei und "Zurück". */
class ExpertenModusTest {

	@AfterEach
	void close() {
		Gui.closeAll();
	}

	/**
	 * Counts the log lines that contain the given text, for example "SUCCESS: Zertifikat für:
	 * BMF-1", which matches both "BMF-1 SA" and plain "BMF-1".
	 */
	private static long count(Path log, String type) throws Exception {
		return Gui.lines(log).stream().filter(l -> l.contains(type)).count();
	}

	/** Startet die Massenausstellung aus der Datei und beantwortet alle Meldungen bis zur letzten. */
	private static List<String> bulk(Path source) {
		Gui.type("Quelldatei: ", source.toString());
		Gui.click("Start");
		return Gui.answerUntil("Generierung");
	}

	@Test
	void bulkIssueFromAFile() throws Exception {
		Path dir = Gui.initialisedCa("massen");
		Gui.click("Expertenmodus");
		Gui.type("Quelldatei: ", dir.resolve("fehlt.txt").toString());
		Gui.click("Start");
		// A missing source file is reported before any line is read.
		assertTrue(Gui.answer().startsWith("Angegebene Input-Datei existiert nicht."));

		// The source covers several cases: a "%" header line, a CRLF line end, a line of tabs that
		// yields only a VKZ, a duplicate line, and a last line without a line end.
		Path source = Files.writeString(dir.resolve("quelle.txt"), "% Massenzertifikate: VKZ;Bereich;E-Mail;Gruppe;Passwort\n"
				+ "BMF-1;SA;Max@Example.at;gruppe1;geheim1\r\nBMF-1\t\t\t\t\nBMF-1;SA;Max@Example.at;gruppe1;geheim1\nBMF-2;;;;geheim2");
		List<String> messages = bulk(source);
		// The duplicate line fails, so the run ends with the error message even though the other
		// lines succeed.
		assertEquals("Während Generierung ist ein Fehler aufgetreten (siehe LOG-Datei).", messages.get(messages.size() - 1));
		assertEquals("geheim1", Files.readString(dir.resolve("user/gruppe1/BMF-1_SA/BMF-1_SA.pwd.txt")));
		// The fourth column puts the certificate under user/gruppe1 instead of user/standard.
		assertEquals("CN=BMF-1: SA,OU=IT,O=Testamt,C=AT", StandardModusTest.userChain(dir.resolve("user/gruppe1/BMF-1_SA"), "BMF-1_SA")[0].getSubjectX500Principal().getName());
		// userChain throws if the .pwd.txt or .p12 is missing, so this call alone checks that the
		// tab-only line produced BMF-1.
		StandardModusTest.userChain(dir.resolve("user/standard/BMF-1"), "BMF-1");
		assertEquals("geheim2", Files.readString(dir.resolve("user/standard/BMF-2/BMF-2.pwd.txt"))); // letzte Zeile ohne Zeilenende
		Path log = dir.resolve("ca.log");
		// Two successes: the first SA line and the VKZ-only line. The duplicate line is not
		// counted because it failed.
		assertEquals(2, count(log, "SUCCESS: Zertifikat für: BMF-1"));
		assertEquals(1, count(log, "ERROR: Zertifikat für: BMF-1 SA (max@example.at)- FEHLER: Fehler: Folgende Zertifikatsdatei existiert bereits."));

		// ein ungueltiges Zeichen beendet das Lesen der Datei
		messages = bulk(Files.writeString(dir.resolve("fehler.txt"), "BMF-2;S,A;;;\nBMF-3;;;;\n"));
		assertTrue(messages.contains("Ungültiges Zeichen gelesen!"), messages.toString());
		assertTrue(Gui.lines(log).get(Gui.lines(log).size() - 1).contains("ERROR: Fehler in Datei! Ungültiges Zeichen gelesen!"));
		assertFalse(Files.exists(dir.resolve("user/standard/BMF-3")));
		// Waits until Start is enabled again, so no program thread is still running when closeAll
		// runs.
		Gui.button("Start");
	}

	@Test
	void groupsAreAddedMadeDefaultAndDeleted() throws Exception {
		Path dir = Gui.initialisedCa("gruppen");
		Path groups = dir.resolve("init/groups.props");
		Gui.click("Expertenmodus");
		Gui.type("Gruppe hinzufügen: ", "gruppe1");
		Gui.click("Hinzufügen");
		// groups.props is written asynchronously, so the file is polled. A new group takes the
		// next index, group1.
		Gui.waitUntil(() -> Gui.lines(groups).contains("group1=gruppe1"), "gruppe1 in groups.props");

		Gui.select("Standardgruppe für neue Zertifikate: ", "gruppe1");
		Gui.click("Übernehmen");
		// Making gruppe1 the default moves it to group0 and shifts standard to group1.
		Gui.waitUntil(() -> Gui.lines(groups).containsAll(List.of("group0=gruppe1", "group1=standard")), "gruppe1 als Standard");

		Gui.select("Standardgruppe für neue Zertifikate: ", "standard");
		Gui.click("Gruppe löschen");
		Gui.waitUntil(() -> !Gui.lines(groups).contains("group1=standard"), "standard geloescht");
		Gui.click("Gruppe löschen");
		// With gruppe1 as the only group left, deleting it is refused.
		assertTrue(Gui.answer().startsWith("Letzte Gruppe kann nicht gelöscht werden!"));
		Gui.button("Gruppe löschen"); // nach der Warnung schreibt das Programm groups.props neu und baut das Panel wieder auf
		assertTrue(Gui.lines(groups).contains("group0=gruppe1"));

		Gui.closeAll();
		// A fresh start reads groups.props again, so the combo box shows whether the changes
		// persisted.
		Gui.start();
		Gui.password(Gui.PASSWORT);
		Gui.button("Erzeugen");
		// Only gruppe1 is left, confirming that the deletion of standard was stored.
		assertEquals(List.of("gruppe1"), Gui.items("in Gruppe:"));
	}

	@Test
	void logFileCanBeSwitched() throws Exception {
		Path dir = Gui.initialisedCa("log");
		Gui.click("Expertenmodus");
		// The component two places after the label in the same panel is the button that opens the
		// file chooser. next returns a Component, hence the cast.
		Gui.click((javax.swing.AbstractButton) Gui.next("LOG-Datei; ", 2));
		File chosen = dir.resolve("neu.log").toFile();
		// c -> true accepts the first visible chooser, since only one is expected.
		JFileChooser chooser = Gui.await(JFileChooser.class, c -> true, "Dateiauswahl");
		Gui.onEdt(() -> {
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
			return null;
		});
		// The field's text is compared with the absolute path of the chosen file.
		Gui.waitUntil(() -> chosen.getPath().equals(Gui.text("LOG-Datei; ")), "neue Log-Datei im Feld");
		bulk(Files.writeString(dir.resolve("quelle.txt"), "BMF-1;AR;;;\n"));
		assertEquals(1, count(chosen.toPath(), "SUCCESS: Zertifikat für: BMF-1 AR"));
		// The entry appears only in the new log, so the old ca.log no longer receives entries.
		assertEquals(0, count(dir.resolve("ca.log"), "BMF-1 AR"));
	}

	@Test
	void backReturnsToTheStandardPanel() throws Exception {
		Gui.initialisedCa("zurueck");
		Gui.click("Expertenmodus");
		Gui.click("Zurück");
		// Waiting for both buttons shows that the standard panel is back and idle before the field
		// is checked.
		Gui.button("Erzeugen");
		Gui.button("Expertenmodus");
		javax.swing.text.JTextComponent bereich = Gui.field("Bereich:");
		assertTrue(Gui.onEdt(bereich::isEditable));
	}
}
