/*
 * Checks VerifySign, CMSVerifier and the CRL helpers on envelopes signed on the token or built
 * here with Bouncy Castle from the test PKCS#12 files. Before the class runs, the CRL cache folder
 * is emptied and a local HTTP server starts serving the test CA's CRL. The public static sign and
 * certificate helpers are also used by the GUI and signing tests to build nested envelopes and
 * self-signed certificates.
 */
package it.selmelia.smartcard.sign.pkimw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.sign.SmartCardSignature;

import it.selmelia.smartcard.sign.pkimw.crl.CRL;
import it.selmelia.smartcard.sign.pkimw.crl.CRLName;
import it.selmelia.smartcard.sign.pkimw.iaikcrl.CRLManager;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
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
		// Installed once for the whole class, so every test here signs with CAdES.
		TestSettings.install("sign.cades", "true");
		// Empties the CRL cache, keeping readme.txt, so no copy saved by an earlier run is used.
		for (File cached : new File("../crl").listFiles((dir, name) -> !name.equals("readme.txt"))) {
			cached.delete();
		}
		byte[] crl = Files.readAllBytes(new File("../token/testca.crl").toPath());
		crlServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		// Only this path has a handler; the same CRL bytes are sent on every request.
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

	/** signs the content with a key of the test PKCS#12 file, and its certificate when asked (no key: no signer) */
	public static byte[] sign(String p12, byte[] content, boolean withCertificate) throws Exception {
		// A null file name gives an envelope with no signer at all.
		if (p12 == null) {
			return sign(null, null, content, false);
		}
		KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
		store.load(new FileInputStream("../token/" + p12), "test".toCharArray());
		// Only the first alias is used; the keystore and the key share the same password.
		String alias = store.aliases().nextElement();
		return sign((PrivateKey) store.getKey(alias, "test".toCharArray()), (X509Certificate) store.getCertificate(alias), content, withCertificate);
	}

	public static byte[] sign(PrivateKey key, X509Certificate certificate, byte[] content, boolean withCertificate) throws Exception {
		// Registers Bouncy Castle for the BC lookups below; adding a provider that is already
		// installed has no effect.
		Security.addProvider(new BouncyCastleProvider());
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		if (key != null) {
			generator.addSigner(key, certificate, CMSSignedDataGenerator.DIGEST_SHA1);
			if (withCertificate) {
				generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
						new CollectionCertStoreParameters(Collections.singletonList(certificate)), "BC"));
			}
		}
		// true encapsulates the content, so every envelope built here is attached.
		return generator.generate(new CMSProcessableByteArray(content), true, "BC").getEncoded();
	}

	/** a self-signed certificate of the keys, valid from now for a day, to be completed and generated */
	public static X509V3CertificateGenerator certificate(String name, KeyPair keys) {
		Security.addProvider(new BouncyCastleProvider());
		Date now = new Date();
		X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
		// Fixed serial ten; the revocation test lists this same serial in its CRL.
		certificate.setSerialNumber(BigInteger.TEN);
		certificate.setIssuerDN(new X500Principal(name));
		certificate.setSubjectDN(new X500Principal(name));
		certificate.setNotBefore(now);
		// 86400000 ms is 24 hours.
		certificate.setNotAfter(new Date(now.getTime() + 86400000L));
		certificate.setPublicKey(keys.getPublic());
		certificate.setSignatureAlgorithm("SHA256WithRSA");
		return certificate;
	}

	/** signs the document with a key and certificate of the test PKCS#12 file */
	private String signWith(String p12) throws Exception {
		// The output is named after the key file, e.g. revoked.p12.p7m in the temporary folder.
		File signed = new File(folder.getRoot(), p12 + ".p7m");
		// document() creates doc.txt with newFile, which fails if the file exists, so a test can
		// call it only once.
		Files.write(signed.toPath(), sign(p12, Files.readAllBytes(document().toPath()), true));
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
		// Signing the signed file adds a second signer, and both must verify.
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
		// The warning is also the assertion text, so a failure shows what came back.
		assertTrue(signer.getMsgCRLWarning(), signer.getMsgCRLWarning().startsWith("Il certificato e'stato revocato"));
	}

	@Test
	public void ldapDistributionPointIsSkipped() throws Exception {
		MapVerified signer = new VerifySign().execute(signWith("ldap.p12")).get(0);
		assertEquals("OK", signer.getEsito());
		assertTrue(signer.isMyCATrusted());
		// With an LDAP distribution point the CRL is not checked, yet the signature still passes
		// and the CA is trusted.
		assertFalse(signer.isCRLverified());
	}

	@Test
	public void signerOfAnUntrustedCA() throws Exception {
		MapVerified signer = new VerifySign().execute(signWith("untrusted.p12")).get(0);
		// A CA that is neither in the public list nor in the private list fails both trust flags.
		assertFalse(signer.isCATrusted());
		assertFalse(signer.isMyCATrusted());
	}

	@Test
	public void envelopesWithoutSignerOrSignerCertificate() throws Exception {
		byte[] content = "documento".getBytes("UTF-8");
		// An envelope with no signer must not report a valid signature status.
		assertFalse(new CMSVerifier().verifySignatures(sign(null, content, false)).isSignatureStatus());
		File signed = folder.newFile("nocert.p7m");
		Files.write(signed.toPath(), sign("revoked.p12", content, false));
		// Without the signer's certificate in the envelope, verification ends with this message.
		assertEquals("Firma non verificata.", new VerifySign().execute(signed.getAbsolutePath()).get(0).getEsito());
	}

	/** a certificate without distribution points, and a revoked entry with an invalidity date but no reason */
	@Test
	public void revocationEntryWithoutReasonCode() throws Exception {
		X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("../elencoprivato/test-ca.cer"));
		// The test CA certificate has no CRL distribution points, so the list is empty.
		assertTrue(new CRL().getCrlDPFromCert(ca).isEmpty());

		// Nothing is served at this path; the CRL is placed in the cache under the name that
		// CRLName derives from the URL.
		String url = "http://127.0.0.1:18080/noreason.crl";
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X509V3CertificateGenerator certificate = certificate("CN=Senza Motivo", keys);
		certificate.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
				new DistributionPoint(new DistributionPointName(new GeneralNames(
						new GeneralName(GeneralName.uniformResourceIdentifier, url))), null, null) }));
		Date now = new Date();
		X509V2CRLGenerator crl = new X509V2CRLGenerator();
		crl.setIssuerDN(new X500Principal("CN=Senza Motivo"));
		crl.setThisUpdate(now);
		crl.setNextUpdate(new Date(now.getTime() + 86400000L));
		crl.setSignatureAlgorithm("SHA256WithRSA");
		// Revokes serial ten, the serial certificate() sets; reason 0 adds no reason-code
		// extension, only the invalidity date.
		crl.addCRLEntry(BigInteger.TEN, now, 0, now);
		File cached = new File("../crl/" + new CRLName().create(url));
		Files.write(cached.toPath(), crl.generate(keys.getPrivate(), "BC").getEncoded());
		try {
			// The certificate comes from the same generator, so it has the revoked serial, and the
			// check must return -127.
			assertEquals(-127, new CRLManager().revokeCert(certificate.generate(keys.getPrivate(), "BC"), null).getEsito());
		} finally {
			cached.delete();
		}
	}

	/** calendar days across the spring daylight-saving change, and 30-day months up to the end of February */
	@Test
	public void dayCounts() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A fixed zone makes the interval include the 23-hour day of the spring clock change, and
		// the count must still be 2.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
		try {
			assertEquals(2, Calendario.calcoloDiffDateAnnoSolareConBisestile(new Calendario(30, 3, 2024), new Calendario(1, 4, 2024)));
			assertEquals(2, it.selmelia.smartcard.sign.pkimw.crl.Calendario.calcoloDiffDateAnnoSolareConBisestile(
					new it.selmelia.smartcard.sign.pkimw.crl.Calendario(30, 3, 2024), new it.selmelia.smartcard.sign.pkimw.crl.Calendario(1, 4, 2024)));
		} finally {
			// Restores the default zone so other tests are not affected.
			TimeZone.setDefault(zone);
		}
		// Commercial count with 30-day months: from day 10 of month 2 to day 28 of month 3 gives
		// 20 + 28 = 48.
		assertEquals(48, it.selmelia.smartcard.sign.pkimw.crl.Calendario.calcoloDiffDateAnnoCommerciale(
				new it.selmelia.smartcard.sign.pkimw.crl.Calendario(10, 2, 2023), new it.selmelia.smartcard.sign.pkimw.crl.Calendario(28, 3, 2023)));
	}

	@Test
	public void fileThatIsNotSigned() throws Exception {
		Vector<MapVerified> result = new VerifySign().execute(document().getAbsolutePath());
		// An unsigned file still gives one result entry, which carries the not-signed message.
		assertEquals("Il file non e'firmato.", result.get(0).getEsito());
	}
}
