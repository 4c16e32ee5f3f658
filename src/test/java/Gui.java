import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Bedient das Programm wie ein Benutzer: startet es in einem Arbeitsordner mit eigener
 * configuration.properties, fuellt Felder aus, drueckt Knoepfe und beantwortet die Dialoge.
 */
final class Gui {

	static final String PASSWORT = "geheim123";
	/**
	 * Upper bound for every wait in this class.
	 */
	private static final long TIMEOUT_MS = 60_000;

	private Gui() {
	}

	/**
	 * Schreibt configuration.properties in das Arbeitsverzeichnis, mit allen Pfaden in einem neuen
	 * Ordner, und legt email.properties und lib/ des Projekts daneben.
	 */
	static Path configure(String name) throws IOException {
		Path dir = Path.of(name).toAbsolutePath();
		// Paths are deleted in reverse order, so files go before their folders. Failed deletes are
		// ignored.
		if (Files.exists(dir))
			try (var old = Files.walk(dir)) {
				old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		Files.createDirectories(dir);
		// Every path the program writes points into dir, so tests do not share CA files or logs.
		Files.writeString(Path.of("configuration.properties"), "logfile=" + dir + "/ca.log\nenable_expert_mode=true\n"
				+ "setting.initialization=" + dir + "/init\ncert.caroot=" + dir + "/caroot\ncert.userroot=" + dir + "/user\ncert.keylength=1024\n");
		// Path.of throws a NullPointerException if the build does not set project.root.
		Files.copy(Path.of(System.getProperty("project.root"), "email.properties"), Path.of("email.properties"), StandardCopyOption.REPLACE_EXISTING);
		Files.createDirectories(Path.of("lib"));
		try (var files = Files.list(Path.of(System.getProperty("project.root"), "lib"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, Path.of("lib").resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		return dir;
	}

	/** Startet das Programm wie von der Kommandozeile. */
	static void start() {
		FremdbPK_CA.main(new String[0]);
	}

	/** Startet das Programm in einem neuen Ordner, initialisiert die CA ueber die Oberflaeche und oeffnet sie mit dem Passwort. */
	static Path initialisedCa(String name) throws Exception {
		Path dir = configure(name);
		start();
		fillInitPanel("BMF-1", "Testamt", "IT", PASSWORT, PASSWORT);
		click("Start");
		password(PASSWORT);
		button("Erzeugen");
		return dir;
	}

	/** Stellt ein Zertifikat aus (E-Mail-Adresse "ja", wenn eine angegeben ist) und liefert das Fenster "Zertifikat versenden". */
	static JFrame issue(String bereich, String email) {
		type("Bereich:", bereich);
		if (email != null) {
			click("ja");
			type("E-Mail Adresse:", email);
		}
		click("Erzeugen");
		// Issuing shows several messages; the last one names the folder.
		answerUntil("Zertifikat liegt im Ordner");
		return window("Zertifikat versenden");
	}

	static void fillInitPanel(String vkz, String org, String unit, String pw1, String pw2) {
		type("VKZ:", vkz);
		type("Organisation:", org);
		type("Organisationseinheit:", unit);
		type("Passwort:", pw1);
		type("Wiederholung:", pw2);
	}

	/**
	 * Must not be called on the EDT: invokeAndWait throws an Error there. Exceptions from the task
	 * come back wrapped in IllegalStateException.
	 */
	static <T> T onEdt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result.get();
	}

	static void waitUntil(java.util.function.BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// The condition is checked before the deadline, so a condition that holds at the last poll
		// still passes.
		while (!condition.getAsBoolean())
			if (System.currentTimeMillis() > end)
				throw new AssertionError("nicht eingetreten: " + what);
			else
				sleep(50);
	}

	/** Wartet, bis ein sichtbares Element der Art die Bedingung erfuellt. */
	static <T extends Component> T await(Class<T> type, Predicate<T> condition, String what) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			// The component tree is read on the EDT only.
			T found = onEdt(() -> {
				for (Window window : Window.getWindows())
					for (T c : all(window, type))
						if (c.isShowing() && condition.test(c))
							return c;
				return null;
			});
			if (found != null)
				return found;
			sleep(50);
		}
		// On failure the message lists the titles of visible frames, or the option panes of other
		// windows.
		throw new AssertionError("nicht erschienen: " + what + ", sichtbar: " + onEdt(() -> java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(w -> w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : all(w, JOptionPane.class).toString()).toList()));
	}

	/**
	 * Depth first, including root, in component order. The indices in field(dialog, i) depend on
	 * this order.
	 */
	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	static JFrame window(String title) {
		return await(JFrame.class, f -> f.getTitle().equals(title), "Fenster " + title);
	}

	/** Ein sichtbarer, aktiver Knopf mit dieser Aufschrift, sobald das Programm nicht mehr arbeitet. */
	static AbstractButton button(String text) {
		// idle first, because program threads still reset fields after buttons are enabled again.
		idle();
		return await(AbstractButton.class, b -> b.isEnabled() && text.equals(b.getText()), "Knopf " + text);
	}

	static void click(String text) {
		click(button(text));
	}

	static void click(Window window, String text) {
		// Takes the first match in component order, without waiting or checking that the button is
		// enabled. It throws if none matches.
		click(onEdt(() -> all(window, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()));
	}

	static void click(AbstractButton button) {
		// invokeLater, because doClick may open a modal dialog. invokeAndWait would then block the
		// test thread, which has to answer that dialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Das Element, das im selben Panel hinter der Beschriftung steht. */
	static Component next(String label, int offset) {
		JLabel l = await(JLabel.class, c -> label.equals(c.getText()), "Beschriftung " + label);
		return onEdt(() -> {
			Container parent = l.getParent();
			for (int i = 0; i < parent.getComponentCount(); i++)
				if (parent.getComponent(i) == l)
					return parent.getComponent(i + offset);
			throw new AssertionError(label);
		});
	}

	static JTextComponent field(String label) {
		return (JTextComponent) next(label, 1);
	}

	/** Tippt in das Feld, sobald ein Benutzer es koennte: das Feld ist frei und das Programm arbeitet nicht mehr daran. */
	static void type(String label, String text) {
		JTextComponent field = field(label);
		idle();
		waitUntil(() -> onEdt(() -> field.isEditable() && field.isEnabled()), "Eingabe in " + label);
		onEdt(() -> { field.setText(text); return null; });
	}

	static String text(String label) {
		JTextComponent field = field(label);
		return onEdt(field::getText);
	}

	static void select(String label, String item) {
		JComboBox<?> box = (JComboBox<?>) next(label, 1);
		onEdt(() -> { box.setSelectedItem(item); return null; });
	}

	static List<Object> items(String label) {
		JComboBox<?> box = (JComboBox<?>) next(label, 1);
		return onEdt(() -> {
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < box.getItemCount(); i++)
				items.add(box.getItemAt(i));
			return items;
		});
	}

	/**
	 * Beantwortet den naechsten Meldungs- oder Fehlerdialog mit OK und liefert seinen Text. Der Dialog ist erst ganz offen,
	 * wenn die Ereignisschleife auf ihn wartet (WaitDispatchSupport auf dem EDT): ein frueheres OK schliesst ihn, bevor
	 * der Thread des Programms zu warten beginnt, der dann nie weiterlaeuft, oder das componentShown des Dialogs setzt
	 * die Antwort wieder zurueck. Das OK folgt danach in einem eigenen Ereignis, also nach componentShown.
	 */
	static String answer() {
		// The predicate runs inside onEdt, so currentThread() is the EDT itself.
		// UNINITIALIZED_VALUE means the pane is not answered yet.
		JOptionPane pane = await(JOptionPane.class, p -> p.getValue() == JOptionPane.UNINITIALIZED_VALUE
				&& java.util.Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(f -> f.getClassName().startsWith("java.awt.WaitDispatchSupport")), "Dialog");
		return onEdt(() -> {
			String message = String.valueOf(pane.getMessage());
			// Setting the value closes the dialog created by JOptionPane.
			pane.setValue(JOptionPane.OK_OPTION);
			return message;
		});
	}

	/** Beantwortet Dialoge, bis einer den Text enthaelt; liefert alle Texte. */
	static List<String> answerUntil(String part) {
		List<String> messages = new ArrayList<>();
		// At least one dialog is answered. If none contains part, the next answer() times out.
		do
			messages.add(answer());
		while (!messages.get(messages.size() - 1).contains(part));
		return messages;
	}

	/** Gibt im Fenster "Passworteingabe" das Passwort ein und drueckt Return. */
	static void password(String password) {
		JPasswordField field = all(window("Passworteingabe"), JPasswordField.class).get(0);
		onEdt(() -> {
			field.setText(password);
			// Fires the field's action as Return would.
			field.postActionEvent();
			return null;
		});
	}

	/** Schliesst alle Fenster, wenn das Programm fertig ist, damit nichts davon in den naechsten Test reicht. */
	static void closeAll() {
		idle();
		onEdt(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
			return null;
		});
	}

	/**
	 * Wartet, bis kein Thread des Programms (SingleUserCertCreationThread, InstantiateCreationThread, ...) mehr laeuft:
	 * er setzt auch nach dem Freigeben der Knoepfe noch Felder zurueck.
	 */
	static void idle() {
		// Looks at every thread's stack for a frame of a FremdbPK_CA inner class ending in
		// "Thread".
		waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getClassName().matches("FremdbPK_CA\\$\\w+Thread")), "Programm fertig");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; callers keep polling.
			Thread.currentThread().interrupt();
		}
	}

	/** Oeffnet eine PKCS#12-Datei mit dem Passwort (ueber das JDK, nicht ueber den IAIK-Ersatz). */
	static KeyStore p12(Path file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file.toFile())) {
			store.load(in, password.toCharArray());
		}
		return store;
	}

	/** Die Kette des Schluessels: [0] das eigene Zertifikat, dann die Aussteller. */
	static java.security.cert.X509Certificate[] chain(KeyStore store) throws Exception {
		// Certificate-only entries are skipped, and an entry that cannot be read counts as no key.
		String alias = Collections.list(store.aliases()).stream().filter(a -> {
			try {
				return store.isKeyEntry(a);
			} catch (Exception e) {
				return false;
			}
		}).findFirst().orElseThrow();
		java.security.cert.Certificate[] chain = store.getCertificateChain(alias);
		// Throws ArrayStoreException if any certificate in the chain is not X.509.
		return java.util.Arrays.copyOf(chain, chain.length, java.security.cert.X509Certificate[].class);
	}

	static List<String> lines(Path file) {
		try {
			return Files.readAllLines(file);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
