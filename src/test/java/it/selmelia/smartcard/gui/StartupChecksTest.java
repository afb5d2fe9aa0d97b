/*
 * Runs the CA-list update, the program update check and the diagnostic against an in-process HTTP
 * server whose replies each test sets through static fields. Each test installs fresh settings.
 * Because the updates write into shared folders, the public CA folder is saved before each test
 * and restored afterwards, and the downloaded installer is deleted.
 */
package it.selmelia.smartcard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.Diagnostic;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.Utility;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** CA list update, program update check and diagnostic, against a server on 127.0.0.1:8089 (the settings' URLs). */
public class StartupChecksTest {

	private static final File PUBLIC_CAS = new File("../elencopubblico");
	private static final File DOWNLOADED = new File(System.getProperty("user.home"), "Downloads/CRSManager.run");
	private static HttpServer server;
	private static byte[] caCertificate;
	private static String serverVersion;
	private static String caList;

	@BeforeClass
	public static void startServer() throws Exception {
		caCertificate = Files.readAllBytes(new File("../elencoprivato/test-ca.cer").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The server sends the version and the CA list only when they are set and the
			// installer always; every other path gets a 404 with a fixed text.
			byte[] body = path.equals("/crsman_version") && serverVersion != null ? serverVersion.getBytes()
					: path.equals("/IT_TSL_CNS.xml") && caList != null ? caList.getBytes()
					: path.equals("/CRSManager.run") ? "installer".getBytes() : null;
			// 18 is the byte length of the not-found text written below, so the declared length
			// matches the body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? 18 : body.length);
			exchange.getResponseBody().write(body == null ? "pagina non trovata".getBytes() : body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * File contents of the public CA folder taken before each test, keyed by file.
	 */
	private final Map<File, byte[]> publicCAs = new HashMap<>();

	@Before
	public void keepPublicCAs() throws Exception {
		for (File file : PUBLIC_CAS.listFiles(File::isFile)) {
			publicCAs.put(file, Files.readAllBytes(file.toPath()));
		}
	}

	@After
	public void restorePublicCAs() throws Exception {
		// Deletes every file first, including those the test added, then writes back the saved
		// ones.
		for (File file : PUBLIC_CAS.listFiles(File::isFile)) {
			file.delete();
		}
		for (Map.Entry<File, byte[]> file : publicCAs.entrySet()) {
			Files.write(file.getKey().toPath(), file.getValue());
		}
		DOWNLOADED.delete();
	}

	private static String setting(String key) throws Exception {
		return PropertiesUtil.getProperties().getProperty(key);
	}

	@Test
	public void newerCAListIsParsedIntoThePublicFolder() throws Exception {
		TestSettings.install();
		// A minimal list with one signing time and one certificate in MIME Base64, the encoding
		// the tag content is read with.
		caList = "<TrustServiceStatusList><SigningTime>2026-12-01T10:00:00Z</SigningTime><X509Certificate>"
				+ Base64.getMimeEncoder().encodeToString(caCertificate) + "</X509Certificate></TrustServiceStatusList>";
		new UpdateCADialog(new JFrame()).run();
		// The list's signing time becomes the stored reference date in the settings.
		assertEquals("2026-12-01T10:00:00Z", setting("data.xml.digit.pa"));
		boolean stored = false;
		for (File file : PUBLIC_CAS.listFiles(File::isFile)) {
			stored |= Arrays.equals(caCertificate, Files.readAllBytes(file.toPath()));
		}
		assertTrue(stored);

		// the same list again is not newer: the folder is left as it is
		Files.write(new File(PUBLIC_CAS, "marker").toPath(), new byte[0]);
		new UpdateCADialog(new JFrame()).run();
		assertTrue(new File(PUBLIC_CAS, "marker").exists());
	}

	@Test
	public void failedCAListDownloadKeepsTheStoredDate() throws Exception {
		TestSettings.install();
		caList = null;
		new UpdateCADialog(new JFrame()).run();
		// With no list served, the date from the installed default settings stays unchanged.
		assertEquals("2000-01-01T00:00:00", setting("data.xml.digit.pa"));
	}

	@Test
	public void newerProgramVersionIsDownloaded() throws Exception {
		TestSettings.install("product.version", "1.0.0");
		serverVersion = null;
		// With no version served the server answers 404, and the version lookup must return null.
		assertNull(Utility.getProductVersion());
		serverVersion = "1.0.0";
		new UpdateDialog(new JFrame()).run();
		// A served version equal to the installed one downloads nothing.
		assertFalse(DOWNLOADED.exists());
		// The trailing newline is part of the served text; the newer version must still start the
		// download.
		serverVersion = "1.0.1\n";
		new UpdateDialog(new JFrame()).run();
		assertTrue(DOWNLOADED.exists());
	}

	@Test
	public void diagnosticReportsAMissingLibrary() throws Exception {
		TestSettings.install("path.library", "/nonexistent/libp11.so");
		// The problem report ends with the missing library path; with the default settings no
		// problem is found and null is returned.
		assertTrue(Diagnostic.findProblems().endsWith("/nonexistent/libp11.so"));
		TestSettings.install();
		assertEquals(null, Diagnostic.findProblems());
	}
}
