package it.selmelia.smartcard.sign.pkimw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.sign.SmartCardSignature;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Verifies files signed on the token or with the test keys; the CA's CRL is served on 127.0.0.1:18080. */
public class VerifySignTest {

	private static HttpServer crlServer;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void serveCrl() throws Exception {
		TestSettings.install("sign.cades", "true");
		for (File cached : new File("../crl").listFiles((dir, name) -> !name.equals("readme.txt"))) {
			cached.delete();
		}
		byte[] crl = Files.readAllBytes(new File("../token/testca.crl").toPath());
		crlServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		crlServer.createContext("/testca.crl", exchange -> {
			exchange.sendResponseHeaders(200, crl.length);
			exchange.getResponseBody().write(crl);
			exchange.close();
		});
		crlServer.start();
	}

	@AfterClass
	public static void stopServer() {
		crlServer.stop(0);
	}

	private File document() throws Exception {
		File file = folder.newFile("doc.txt");
		Files.write(file.toPath(), "documento".getBytes("UTF-8"));
		return file;
	}

	/** signs the document with a key and certificate of the test PKCS#12 file */
	private String signWith(String p12) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
		store.load(new FileInputStream("../token/" + p12), "test".toCharArray());
		String alias = store.aliases().nextElement();
		X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner((PrivateKey) store.getKey(alias, "test".toCharArray()), certificate, CMSSignedDataGenerator.DIGEST_SHA1);
		generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
				new CollectionCertStoreParameters(Collections.singletonList(certificate)), "BC"));
		File signed = new File(folder.getRoot(), p12 + ".p7m");
		Files.write(signed.toPath(), generator.generate(new CMSProcessableByteArray(
				Files.readAllBytes(document().toPath())), true, "BC").getEncoded());
		return signed.getAbsolutePath();
	}

	@Test
	public void fileSignedOnTheCard() throws Throwable {
		String signed = new SmartCardSignature().execute("12345678", document().getAbsolutePath());
		Vector<MapVerified> result = new VerifySign().execute(signed);
		assertEquals(1, result.size());
		MapVerified signer = result.get(0);
		assertEquals("OK", signer.getEsito());
		assertEquals("Mario Rossi", signer.getSigner());
		assertTrue(signer.isCades());
		assertTrue(signer.isMyCATrusted());
		assertTrue(signer.isCRLverified());
		assertTrue(signer.getLegalSigned());
		assertEquals("documento", new String(signer.getVerifiedDocument(), "UTF-8"));
	}

	@Test
	public void fileWithTwoSignatures() throws Throwable {
		String once = new SmartCardSignature().execute("12345678", document().getAbsolutePath());
		String twice = new SmartCardSignature().execute("12345678", once);
		Vector<MapVerified> result = new VerifySign().execute(twice);
		assertEquals(2, result.size());
		assertEquals("OK", result.get(0).getEsito());
		assertEquals("OK", result.get(1).getEsito());
	}

	@Test
	public void revokedSigner() throws Exception {
		MapVerified signer = new VerifySign().execute(signWith("revoked.p12")).get(0);
		assertEquals("Revocato", signer.getSigner());
		assertFalse(signer.isCRLverified());
		assertTrue(signer.getMsgCRLWarning(), signer.getMsgCRLWarning().startsWith("Il certificato e'stato revocato"));
	}

	@Test
	public void ldapDistributionPointIsSkipped() throws Exception {
		MapVerified signer = new VerifySign().execute(signWith("ldap.p12")).get(0);
		assertEquals("OK", signer.getEsito());
		assertTrue(signer.isMyCATrusted());
		assertFalse(signer.isCRLverified());
	}

	@Test
	public void signerOfAnUntrustedCA() throws Exception {
		MapVerified signer = new VerifySign().execute(signWith("untrusted.p12")).get(0);
		assertFalse(signer.isCATrusted());
		assertFalse(signer.isMyCATrusted());
	}

	@Test
	public void fileThatIsNotSigned() throws Exception {
		Vector<MapVerified> result = new VerifySign().execute(document().getAbsolutePath());
		assertEquals("Il file non e'firmato.", result.get(0).getEsito());
	}
}
