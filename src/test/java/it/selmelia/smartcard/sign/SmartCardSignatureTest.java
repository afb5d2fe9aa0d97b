package it.selmelia.smartcard.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.selmelia.smartcard.TestSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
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
		if (signed.getSignedContent() == null) {
			signed = new CMSSignedData(new CMSProcessableByteArray(content), signed.getEncoded());
		}
		assertTrue(Arrays.equals(content, (byte[]) signed.getSignedContent().getContent()));
		int count = 0;
		for (Object signer : signed.getSignerInfos().getSigners()) {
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
		assertEquals(doc.getAbsolutePath() + "(1).p7m", twice);
		assertEquals(2, verifiedSigners(twice, content));
	}

	@Test
	public void pkcs7Signature() throws Throwable {
		TestSettings.install("sign.cades", "false");
		File doc = document("doc7.txt");
		String signed = new SmartCardSignature().execute(PIN, doc.getAbsolutePath());
		assertEquals(1, verifiedSigners(signed, Files.readAllBytes(doc.toPath())));
	}
}
