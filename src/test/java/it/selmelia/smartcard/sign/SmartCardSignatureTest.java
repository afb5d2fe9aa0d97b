/*
 * Signs temporary documents through SmartCardSignature with the token PIN and checks the envelopes
 * with Bouncy Castle against the token certificate read from disk. The settings choose CAdES or
 * PKCS#7 output. Signing a .p7m again adds a parallel signer and writes a new numbered file, and
 * failures must come back as exceptions.
 */
package it.selmelia.smartcard.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;
import it.selmelia.smartcard.sign.pkimw.VerifySignTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmartCardSignatureTest {

	static final String PIN = "12345678";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static X509Certificate tokenCertificate() throws Throwable {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Files.readAllBytes(new File("../token/firma.der").toPath())));
	}

	/** verifies every signer of the file against the token's certificate and returns their number */
	static int verifiedSigners(String file, byte[] content) throws Throwable {
		CMSSignedData signed = new CMSSignedData(Files.readAllBytes(new File(file).toPath()));
		// A detached envelope has no content, so it is rebuilt around the original bytes before
		// the content check.
		if (signed.getSignedContent() == null) {
			signed = new CMSSignedData(new CMSProcessableByteArray(content), signed.getEncoded());
		}
		assertTrue(Arrays.equals(content, (byte[]) signed.getSignedContent().getContent()));
		int count = 0;
		for (Object signer : signed.getSignerInfos().getSigners()) {
			// Every signer is checked against the token certificate, so each signature in the file
			// must come from the token.
			assertTrue(((SignerInformation) signer).verify(tokenCertificate(), new BouncyCastleProvider()));
			count++;
		}
		return count;
	}

	private File document(String name) throws Throwable {
		File file = folder.newFile(name);
		Files.write(file.toPath(), ("contenuto di " + name).getBytes("UTF-8"));
		return file;
	}

	@Test
	public void cadesSignatureThenParallelSignature() throws Throwable {
		TestSettings.install("sign.cades", "true");
		File doc = document("doc.txt");
		String signed = new SmartCardSignature().execute(PIN, doc.getAbsolutePath());
		assertEquals(doc.getAbsolutePath() + ".p7m", signed);
		byte[] content = Files.readAllBytes(doc.toPath());
		assertEquals(1, verifiedSigners(signed, content));

		String twice = new SmartCardSignature().execute(PIN, signed);
		// Signing a .p7m does not append another extension; the result gets a numbered suffix, so
		// doc.txt.p7m becomes doc.txt(1).p7m.
		assertEquals(doc.getAbsolutePath() + "(1).p7m", twice);
		assertEquals(2, verifiedSigners(twice, content));
		// No provider whose name starts with IAIKPKCS11 may stay registered after signing.
		for (Provider provider : Security.getProviders()) {
			assertFalse(provider.getName(), provider.getName().startsWith("IAIKPKCS11"));
		}
	}

	/** an inner signature that fails, an output that can't be written */
	@Test
	public void failuresAreReported() throws Throwable {
		TestSettings.install("sign.cades", "true");
		byte[] inner = VerifySignTest.sign("revoked.p12", "documento".getBytes("UTF-8"), true);
		// ISO-8859-1 maps each byte to one char and back, so the same-length replacement changes
		// only the embedded text; the inner signature then no longer matches its content.
		String encoded = new String(inner, "ISO-8859-1").replace("documento", "documentX");
		File nested = folder.newFile("nested.p7m");
		Files.write(nested.toPath(), VerifySignTest.sign("revoked.p12", encoded.getBytes("ISO-8859-1"), true));
		File doc = document("busy.txt");
		// A directory takes the output name busy.txt.p7m, so writing the signed file must fail.
		folder.newFolder("busy.txt.p7m");
		for (File file : new File[] { nested, doc }) {
			try {
				new SmartCardSignature().execute(PIN, file.getAbsolutePath());
				fail("signed " + file);
			} catch (Exception expected) {
			}
		}
		// The failed nested signing must leave no numbered output behind.
		assertFalse(new File(folder.getRoot(), "nested(1).p7m").exists());
	}

	@Test
	public void pkcs7Signature() throws Throwable {
		TestSettings.install("sign.cades", "false");
		File doc = document("doc7.txt");
		String signed = new SmartCardSignature().execute(PIN, doc.getAbsolutePath());
		// The PKCS#7 output may leave the content out; verifiedSigners then rebuilds it from the
		// document.
		assertEquals(1, verifiedSigners(signed, Files.readAllBytes(doc.toPath())));
	}
}
