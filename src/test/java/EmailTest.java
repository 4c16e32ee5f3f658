/*
 * Exercises the mail step after issuing: each test builds a CA through the GUI and points the
 * program's email.properties at a GreenMail SMTP server on a free loopback port. It then drives
 * the "Zertifikat versenden" dialog through its text fields and buttons, and checks what GreenMail
 * received and what the program wrote back to email.properties. The server is started before each
 * test and stopped after Gui.closeAll, which first waits for the program's worker threads to
 * finish.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Versand eines Zertifikats aus dem Dialog "Zertifikat versenden" an GreenMail auf dem Loopback. */
class EmailTest {

	/**
	 * dynamicPort leaves the port open until start(), so the real port can only be read after
	 * startSmtp has run.
	 */
	private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	@BeforeEach
	void startSmtp() {
		smtp.start();
	}

	@AfterEach
	void close() {
		// closeAll waits until no program thread is running and then disposes every window, so the
		// server is stopped only after any send has finished.
		Gui.closeAll();
		smtp.stop();
	}

	/**
	 * Reads the email.properties that Gui.configure copied into the working directory, overrides
	 * server, port and recipients, and writes the file back before the caller opens the dialog
	 * through Gui.issue.
	 */
	private Path initialisedCaSendingTo(String name, String to) throws Exception {
		Path dir = Gui.initialisedCa(name);
		Properties props = emailProps();
		props.setProperty("outgoing.server", "127.0.0.1");
		// Read here and not when the field is built, because the port is known only after
		// startSmtp.
		props.setProperty("outgoing.server.port", String.valueOf(smtp.getSmtp().getPort()));
		props.setProperty("to", to);
		// store rewrites the whole file from the Properties, so keys taken from the project file,
		// such as subject and message, are kept.
		try (var out = Files.newOutputStream(Path.of("email.properties"))) {
			props.store(out, null);
		}
		return dir;
	}

	/**
	 * Reloads the file on every call, so later assertions see what the program itself stored after
	 * a send.
	 */
	private static Properties emailProps() throws Exception {
		Properties props = new Properties();
		try (var in = new FileInputStream("email.properties")) {
			props.load(in);
		}
		return props;
	}

	/** Die Textfelder des Dialogs: Server, From, Port, To, Subject. */
	private static JTextField field(JFrame dialog, int index) {
		// The index is the position in the depth-first component order of Gui.all. It runs on the
		// event thread because Swing components are read there.
		return Gui.onEdt(() -> Gui.all(dialog, JTextField.class).get(index));
	}

	/**
	 * Gui.click only posts the press. Gui.answer waits for the next message dialog, confirms it
	 * with OK and returns its text, so the whole message must match.
	 */
	private static void send(JFrame dialog, String expected) {
		Gui.click(dialog, "E-Mail versenden");
		assertEquals(expected, Gui.answer());
	}

	@Test
	void sendsTheCertificateToEachAddress() throws Exception {
		Path dir = initialisedCaSendingTo("mail", "a@x.at;b@x.at");
		JFrame dialog = Gui.issue("SA", null);
		// The stored template "Fremd-bPK-Zertifikat xxxVKZxxx xxxBereichxxx" appears here with VKZ
		// BMF-1 and Bereich SA filled in.
		assertEquals("Fremd-bPK-Zertifikat BMF-1 SA", Gui.onEdt(field(dialog, 4)::getText));
		send(dialog, "Zertifikat erfolgreich versendet.");
		Gui.waitUntil(() -> !Gui.onEdt(dialog::isShowing), "Dialog geschlossen");
		// Waits for "Erzeugen" to be enabled again, so the program has returned to its main panel.
		Gui.button("Erzeugen");

		// GreenMail keeps one copy per delivered recipient, so one mail to two addresses counts as
		// two messages. Both copies carry both addresses.
		assertTrue(smtp.waitForIncomingEmail(10_000, 2));
		MimeMessage[] messages = smtp.getReceivedMessages();
		assertEquals(2, messages.length);
		MimeMessage message = messages[0];
		assertEquals(List.of("a@x.at", "b@x.at"), List.of(message.getAllRecipients()).stream().map(Address::toString).toList());
		assertEquals("Fremd-bPK-Zertifikat BMF-1 SA", message.getSubject());
		Multipart parts = (Multipart) message.getContent();
		// The transport turns line ends into CRLF, so these are normalised before comparing with
		// the stored "message" text.
		assertEquals(emailProps().getProperty("message"), parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
		Part attachment = parts.getBodyPart(1);
		assertEquals("BMF-1-SA-Fremd-bPK-Zertifikat.der", attachment.getFileName());
		assertTrue(attachment.getContentType().startsWith("application/x-x509-user-cert"), attachment.getContentType());
		byte[] der = attachment.getInputStream().readAllBytes();
		// The attachment must be the DER encoding of the issued user certificate, taken from the
		// PKCS#12 in user/standard/BMF-1_SA.
		assertArrayEquals(StandardModusTest.userChain(dir.resolve("user/standard/BMF-1_SA"), "BMF-1_SA")[0].getEncoded(), der);
		// After sending, the stored subject still holds both placeholders: the filled-in subject
		// is not written back.
		assertEquals("Fremd-bPK-Zertifikat xxxVKZxxx xxxBereichxxx", emailProps().getProperty("subject"));
	}

	@Test
	void invalidFieldsAndSmtpErrorsSendNothing() throws Exception {
		initialisedCaSendingTo("mail-fehler", "a@x.at");
		// Snapshot of the file, so it can be checked that rejected input changed nothing on disk.
		byte[] before = Files.readAllBytes(Path.of("email.properties"));
		JFrame dialog = Gui.issue("SA", null);

		JTextField port = field(dialog, 2), to = field(dialog, 3);
		// onEdt takes a Callable, so the lambda returns null.
		Gui.onEdt(() -> { to.setText(""); return null; });
		send(dialog, "Das Feld 'To' darf nicht leer sein.");
		Gui.onEdt(() -> { to.setText("a@x.at"); port.setText("25x"); return null; });
		send(dialog, "Der angegebene Port ist ungültig.");
		// Both validation errors come before any save, so the file is byte-for-byte unchanged.
		assertArrayEquals(before, Files.readAllBytes(Path.of("email.properties")));

		int closedPort;
		// Binding port 0 yields a free port. Closing the socket again leaves nothing listening
		// there, so the connection attempt fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Gui.onEdt(() -> { port.setText(String.valueOf(closedPort)); return null; });
		Gui.click(dialog, "E-Mail versenden");
		// Only the prefix is checked, because the rest of the message carries the connection error
		// text.
		assertTrue(Gui.answer().startsWith("Email konnte nicht versendet werden."));
		// A failed send keeps the dialog open, which is why "Überspringen" can still be clicked
		// afterwards.
		assertTrue(Gui.onEdt(dialog::isShowing));

		Gui.click(dialog, "\u00dcberspringen");
		Gui.button("Erzeugen");
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void emptyBereichKeepsTheStoredSubject() throws Exception {
		initialisedCaSendingTo("mail-ohne-bereich", "a@x.at");
		JFrame dialog = Gui.issue("", null);
		send(dialog, "Zertifikat erfolgreich versendet.");
		assertTrue(smtp.waitForIncomingEmail(10_000, 1));
		// Without a Bereich the name loses its middle part: "BMF-1-Fremd-bPK-Zertifikat.der"
		// instead of "BMF-1-SA-Fremd-bPK-Zertifikat.der".
		assertEquals("BMF-1-Fremd-bPK-Zertifikat.der", ((Multipart) smtp.getReceivedMessages()[0].getContent()).getBodyPart(1).getFileName());
		// After a send with an empty Bereich, the stored template has lost its Bereich placeholder
		// but keeps the trailing space.
		assertEquals("Fremd-bPK-Zertifikat xxxVKZxxx ", emailProps().getProperty("subject"));
	}
}
