package valsavik.db;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;

import org.junit.Test;

import valsavik.db.jdbcwrapper.firebird.CSFBDriver;

/** Driver Firebird caricato per nome (Jaybird), senza server. */
public class DriverTest {
	@Test public void firebirdDriverByName() throws Exception {
		CSFBDriver d = new CSFBDriver(getClass().getClassLoader());
		assertTrue(d.acceptsURL("jdbc:firebirdsql://localhost:3050/esempio"));
		assertFalse(d.acceptsURL("jdbc:mariadb://localhost/valsavik"));
		try { new CSFBDriver(new URLClassLoader(new URL[0], null)); fail(); } catch (SQLException ex) {}
	}
}
