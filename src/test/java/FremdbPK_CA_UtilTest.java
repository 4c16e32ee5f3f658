/*
 * Checks the static rules of FremdbPK_CA_Util directly, without the GUI: address normalisation,
 * file-name validation and character admission.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Die Regeln, auf denen Ausstellung und Massenausstellung beruhen. */
class FremdbPK_CA_UtilTest {

	@Test
	void domainNameFilter() throws Exception {
		assertEquals("juergen.oez-ae@aemter.at", FremdbPK_CA_Util.domainNameFilter("Jürgen.Öz-Ä@Ämter.at"));
		// Two "@", no "@" at all, and a space are each rejected with an exception, not a false
		// return.
		assertThrows(FremdbPK_CA_Exception.class, () -> FremdbPK_CA_Util.domainNameFilter("max@muster@example.at"));
		assertThrows(FremdbPK_CA_Exception.class, () -> FremdbPK_CA_Util.domainNameFilter("max.example.at"));
		assertThrows(FremdbPK_CA_Exception.class, () -> FremdbPK_CA_Util.domainNameFilter("max muster@example.at"));
	}

	@Test
	void isValidFileName() {
		assertTrue(FremdbPK_CA_Util.isValidFileName("Testamt Wien-1"));
		// Empty and null names return false instead of throwing.
		assertFalse(FremdbPK_CA_Util.isValidFileName(""));
		assertFalse(FremdbPK_CA_Util.isValidFileName(null));
		for (char c : "/\\*?\"<:>|".toCharArray())
			assertFalse(FremdbPK_CA_Util.isValidFileName("a" + c + "b"), String.valueOf(c));
	}

	@Test
	void proveCharacter() throws Exception {
		// (char) -1 is U+FFFF. For it the method returns false, while the disallowed characters
		// below throw.
		assertFalse(FremdbPK_CA_Util.proveCharacter((char) -1));
		for (char c : "aZ9;\t.\r\n-:!%@ äÖü".toCharArray())
			assertTrue(FremdbPK_CA_Util.proveCharacter(c), String.valueOf(c));
		// Comma, slash, underscore and "ß" are rejected by throwing, unlike U+FFFF.
		for (char c : ",/_ß".toCharArray())
			assertThrows(FremdbPK_CA_Exception.class, () -> FremdbPK_CA_Util.proveCharacter(c), String.valueOf(c));
	}
}
