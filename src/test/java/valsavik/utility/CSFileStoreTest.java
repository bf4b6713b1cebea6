/*
 * Takes one file record through its whole life: removal of any leftover, insert, content upload,
 * read back and deletion, checking its age string along the way.
 */
package valsavik.utility;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import valsavik.TestDb;

public class CSFileStoreTest {

	@Test public void storeReadAgeDelete() throws Exception {
		CSSession s = TestDb.context().createSession(1);
		CSFileStore.cancellaRecord(s, CSFileStore.USER_MANUAL, "manuale");
		// With no record, the age is an empty string, not null.
		assertEquals("", CSFileStore.getAge(s, CSFileStore.USER_MANUAL, "manuale"));
		// The record is created without content; putFile fills it afterwards.
		assertTrue(CSFileStore.insertRecord(s, CSFileStore.USER_MANUAL, "manuale", "manuale.txt", 1));
		String inserito = CSFileStore.getAge(s, CSFileStore.USER_MANUAL, "manuale");
		assertTrue(CSFileStore.putFile(s, new ByteArrayInputStream("testo del manuale".getBytes()), CSFileStore.USER_MANUAL, "manuale"));
		assertEquals("testo del manuale", new String(CSFileStore.getFileAsStream(s, CSFileStore.USER_MANUAL, "manuale")));
		// yyyyMMddHH:mm, con lo stesso formato dell'ora in inserimento e in putFile
		String age = CSFileStore.getAge(s, CSFileStore.USER_MANUAL, "manuale");
		assertTrue(age, age.matches("\\d{8}\\d\\d:\\d\\d"));
		// Because the age is written as yyyyMMddHH:mm, string order follows time order. So the age
		// after putFile must not be earlier than the one taken after the insert.
		assertTrue(age.compareTo(inserito) >= 0);
		CSFileStore.cancellaRecord(s, CSFileStore.USER_MANUAL, "manuale");
		assertFalse(CSFileStore.esisteRecord(s, CSFileStore.USER_MANUAL, "manuale"));
		s.close();
	}
}
