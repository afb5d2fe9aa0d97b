/*
 * Fetches an XML list from a configured HTTPS URL into a local file and reads the SigningTime of
 * an XML file, so that two copies can be compared by date. The static initializer fixes the
 * download path, the path of the application's bundled copy and the URL once per class load.
 * download() asks checkProxy() for a direct or proxied connection and writes the response body to
 * the download path. dataRilascioFile() parses a file, extracts the first SigningTime text by
 * local name, turns it into a Calendar with parseDate() and returns all three in an
 * XmlDigitPABean; main() chains these steps.
 */
package it.selmelia.smartcard.digitpa;

import com.sun.org.apache.xpath.internal.XPathAPI;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.OSValidator;
import it.selmelia.smartcard.PropertiesUtil;
import it.selmelia.smartcard.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDigitPA {

	/**
	 * Both paths are set only by the static initializer and are read back by getDownloadedFile and
	 * getAppFile.
	 */
	static String downloadedFile = null;
	static String appFile = null;

	private static final String IT_TSL_CNS_XML = "IT_TSL_CNS.xml";
	/**
	 * Holds the built-in default until the static initializer replaces it with the digitpa.xml.url
	 * property, which falls back to the same literal when the key is missing.
	 */
	private static String CNIPA_URL = "https://applicazioni.cnipa.gov.it/TSL/IT_TSL_CNS.xml";

	static {
		downloadedFile = Utility.retriveFilePath() + File.separator
				+ IT_TSL_CNS_XML;
		String dirPath = null;

		// On Linux and Windows the bundled copy is looked up under the parent of the working
		// directory; on other systems under user.dir.
		if (OSValidator.isLinux() || OSValidator.isWindows()) {
			dirPath = ".." + File.separator;

		} else {
			dirPath = System.getProperty("user.dir") + File.separator;
		}

		appFile = dirPath + "elencopubblico" + File.separator + IT_TSL_CNS_XML;

		try {
			// If loading the properties throws, the URL keeps its default and nothing is logged.
			Properties property = PropertiesUtil.getProperties();
			CNIPA_URL = property.getProperty(
					"digitpa.xml.url",
					"https://applicazioni.cnipa.gov.it/TSL/IT_TSL_CNS.xml");
			CRSManagerLogger.getLogger().info(
					"XmlDigitPA - CNIPA_URL from prop: " + CNIPA_URL);
		} catch (Exception e) {
			// silente
		}

	}

	public static boolean download() {

		CRSManagerLogger.getLogger().info("XmlDigitPA.download() - inizio");
		// A null proxy means a direct connection.
		Proxy proxy = checkProxy();

		InputStream is = null;
		FileOutputStream fos = null;
		boolean result = false;

		try {

			URL url = new URL(CNIPA_URL);
			HttpURLConnection connection = null;

			if (proxy != null) {
				connection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				connection = (HttpURLConnection) url.openConnection();

			}

			// getResponseCode sends the request; only 200 leads to a download, and every other
			// status throws so control reaches the catch, which returns false.
			int statusCode = connection.getResponseCode();
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.download() - status OK, can download XML!");

				is = connection.getInputStream();

				fos = new FileOutputStream(new File(downloadedFile));

				byte[] data = new byte[1024];
				int bytesRead;

				// Only bytesRead bytes are written, so the final short chunk does not carry stale
				// buffer content.
				while ((bytesRead = is.read(data, 0, data.length)) != -1) {
					fos.write(data, 0, bytesRead);

				}

				CRSManagerLogger.getLogger().info(
						"XmlDigitPA.download() - xml digitPa scaricato!");

				fos.flush();
				// result becomes true only after the whole body has been copied and flushed.
				result = true;

				break;

			case HttpURLConnection.HTTP_BAD_REQUEST:
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.download() - Error 400, invalid request at url: "
								+ CNIPA_URL);
				throw new Exception(
						"Error 400, invalid request at url: " + CNIPA_URL);

			case HttpURLConnection.HTTP_NOT_FOUND:
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.download() - Error 404, crl not found at url: "
								+ CNIPA_URL);
				throw new Exception(
						"Error 404, crl not found at url: " + CNIPA_URL);

			case HttpURLConnection.HTTP_PROXY_AUTH:
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.download() - Error 407, proxy required authentication");
				throw new Exception(
						"Error 407, proxy required authentication at url: " + CNIPA_URL);

			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.download() - Error 500, internal server error at url: "
								+ CNIPA_URL);
				throw new Exception("Error 500, internal server error at url: "
						+ CNIPA_URL);

			default: {
				CRSManagerLogger.getLogger().info(
						"XmlDigitPA.download() - Generic Error " + statusCode
								+ " at url: " + CNIPA_URL);
				throw new Exception("Generic Error " + statusCode
						+ "  at url: " + CNIPA_URL);
			}

			}

		} catch (Exception e) {
			CRSManagerLogger
					.getLogger()
					.warning(
							"XmlDigitPA.download() - errore durante il download del file:  "
									+ e);
			return false;
		} finally {

			// Runs on success and failure alike; each close has its own try so an error closing
			// one stream cannot keep the other open.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				// silente
			}

			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				// silente
			}

		}

		return result;
	}

	/**
	 * Returns a proxy only when proxy.enabled is "true" in any case and both proxy.host and
	 * proxy.port are non-empty; otherwise null. A non-numeric port makes parseInt throw, which is
	 * caught below and also gives null, so the download goes direct.
	 */
	private static Proxy checkProxy() {
		try {

			Properties property = PropertiesUtil.getProperties();

			String proxyEnabled = property.getProperty("proxy.enabled");
			if (proxyEnabled != null && proxyEnabled.equalsIgnoreCase("true")) {
				CRSManagerLogger.getLogger().info(
						"XmlDigitPA.checkProxy() - proxy abilitato");

				String proxyHost = property.getProperty("proxy.host");

				if (proxyHost != null && proxyHost.length() > 0) {
					CRSManagerLogger.getLogger().info(
							"XmlDigitPA.checkProxy -proxy.host da property: "
									+ proxyHost);
				} else {
					CRSManagerLogger
							.getLogger()
							.info("XmlDigitPA.checkProxy -proxy.host da property vuoto. Non uso il proxy.");
					return null;
				}

				String proxyPort = property.getProperty("proxy.port");
				if (proxyPort != null && proxyPort.length() > 0) {
					CRSManagerLogger
							.getLogger()
							.info("XmlDigitPA.checkProxy -proxy.port from properties: "
									+ proxyPort);
				} else {
					CRSManagerLogger
							.getLogger()
							.info("XmlDigitPA.checkProxy -proxy.host da property vuoto. Non uso il proxy.");
					return null;
				}

				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, Integer
								.parseInt(proxyPort)));

				// Credentials are optional: if either the username or the password is empty, the
				// proxy is returned without authentication.
				final String proxyUsername = property.getProperty("proxy.username");
				if (proxyUsername != null && proxyUsername.length() > 0) {
					CRSManagerLogger
							.getLogger()
							.info("XmlDigitPA.checkProxy -proxy.username from properties: "
									+ proxyUsername);
				} else {
					CRSManagerLogger.getLogger().info(
							"XmlDigitPA.checkProxy - proxy user.password non abilitati");
					return proxy;
				}

				final String proxyPassword = property.getProperty("proxy.password");
				if (proxyPassword != null && proxyPassword.length() > 0) {
					CRSManagerLogger
							.getLogger()
							.info("XmlDigitPA.checkProxy -proxy.password from properties retrieved");
				} else {
					CRSManagerLogger.getLogger().info(
							"XmlDigitPA.checkProxy - proxy user.password non abilitati");
					return proxy;
				}

				// Authenticator.setDefault is JVM-wide, so these credentials stay registered for
				// every later connection in the process, not only this download.
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(proxyUsername,
								proxyPassword.toCharArray());
					}
				});
				CRSManagerLogger
						.getLogger()
						.info("XmlDigitPA.checkProxy -proxy user.password settati");
				
				return proxy;

			} else {
				CRSManagerLogger.getLogger().info(
						"XmlDigitPA.checkProxy() - proxy non abilitato");
				return null;
			}

		} catch (Exception e) {
			CRSManagerLogger.getLogger().info(
					"XmlDigitPA.checkProxy() - errore: " + e);
			return null;
		}

	}

	/**
	 * Returns null only when something inside the try throws. A file that fails to parse or lacks
	 * SigningTime still yields a bean, with a null string and a null calendar, because
	 * getNodeValueNS returns null and parseDate(null) returns null.
	 */
	public static XmlDigitPABean dataRilascioFile(File xmlDigitPA) {
		CRSManagerLogger.getLogger().info(
				"XmlDigitPA.dataRilascioFile() - inizio");
		try {
			Document document = parse(xmlDigitPA);

			CRSManagerLogger.getLogger().info(
					"XmlDigitPA.dataRilascioFile() - document creato");

			String dataFirma = getNodeValueNS(document, "SigningTime");

			CRSManagerLogger.getLogger().info(
					"XmlDigitPA.dataRilascioFile() - data firma xml: "
							+ dataFirma);

			Calendar signDate = parseDate(dataFirma);

			XmlDigitPABean drb = new XmlDigitPABean();
			drb.setCalendar(signDate);
			drb.setStrData(dataFirma);
			drb.setDomDocument(document);

			return drb;

		} catch (Exception ex) {
			ex.printStackTrace();
			CRSManagerLogger
					.getLogger()
					.warning(
							"XmlDigitPA.dataRilascioFile() - errore nel reperimento del signing time della firma della firma xml: "
									+ ex);
			return null;
		}

	}

	/**
	 * The pattern reaches only to seconds, and SimpleDateFormat.parse reads a leading match and
	 * ignores the rest, so "2008-04-04T09:15:00Z" or a value with fractional seconds parses with
	 * the suffix dropped and the time taken in the JVM's default time zone. Any failure, null
	 * input included, returns null.
	 */
	public static Calendar parseDate(String xmlData) {
		CRSManagerLogger.getLogger().info("XmlDigitPA.parseDate() - inizio");
		try {
			Calendar signDate = new GregorianCalendar();

			// 2008-04-04T09:15:00

			Date thedate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
					Locale.ITALY).parse(xmlData);
			signDate.setTime(thedate);

			CRSManagerLogger.getLogger().info(
					"XmlDigitPA.parseDate() - Calendar creato");

			return signDate;
		} catch (Exception ex) {
			ex.printStackTrace();
			CRSManagerLogger
					.getLogger()
					.warning(
							"XmlDigitPA.parseDate() - errore nel reperimento del signing time della firma della firma xml: "
									+ ex);
			return null;
		}

	}

	private static Document parse(File filename) throws IOException,
			FileNotFoundException {
		Document doc = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			// FEATURE_SECURE_PROCESSING turns on the parser's processing limits; namespace
			// awareness gives elements a local name, which the local-name() test built in
			// getNodeValueNS matches even when the element carries a prefix.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setNamespaceAware(true);

			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(filename);

		} catch (Exception e) {
			// Parse errors are logged and swallowed, so callers receive a null document instead of
			// an exception.
			e.printStackTrace();
			CRSManagerLogger.getLogger().warning(
					"XmlDigitPA.parse() - error parsing file: " + filename);
		}

		return doc;
	}

	/**
	 * Returns the first text node that is a direct child of the first node matched by the XPath,
	 * e.g. "2008-04-04T09:15:00" for <SigningTime>2008-04-04T09:15:00</SigningTime>. It returns
	 * null when nothing matches, when the element has no direct text child, or when evaluation
	 * throws.
	 */
	private static String getNodeValue(Node node, String path) {

		try {
			Node root = XPathAPI.selectSingleNode(node, path);

			if (root != null) {

				NodeList nl = root.getChildNodes();
				for (int ii = 0; ii < nl.getLength(); ii++) {
					Node child = nl.item(ii);
					if (child.getNodeType() == Node.TEXT_NODE) {
						child.normalize();
						return child.getNodeValue();
					}
				}

				return null;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * The name is spliced unescaped into a quoted XPath literal, so a name containing an
	 * apostrophe breaks the expression and yields null; only the first match in document order is
	 * used.
	 */
	public static String getNodeValueNS(Node node, String path) {
		// Matches the element by local name, ignoring its namespace
		return getNodeValue(node, "//*[local-name()='" + path + "']");

	}

	public static File getDownloadedFile() {
		return new File(downloadedFile);
	}

	public static File getAppFile() {
		return new File(appFile);
	}

	/**
	 * Downloads the list, reads the signing dates of the downloaded and bundled copies, and
	 * reports the bundled copy as needing an update only when its date is strictly earlier; equal
	 * dates count as current.
	 */
	public static void main(String[] args) {
		try {

			if (download()) {
				System.out.println("xml scaricato!!");

				XmlDigitPABean drbSito = dataRilascioFile(getDownloadedFile());
				if (drbSito == null || drbSito.getCalendar() == null) {
					return;
				}

				Calendar dataXmlSito = drbSito.getCalendar();

				System.out.println("sito cnipa -> "
						+ dataXmlSito.get(Calendar.DAY_OF_MONTH) + "/"
						+ (dataXmlSito.get(Calendar.MONTH) + 1) + "/"
						+ dataXmlSito.get(Calendar.YEAR));

				XmlDigitPABean drbApp = dataRilascioFile(getAppFile());
				if (drbApp == null || drbApp.getCalendar() == null) {
					return;
				}

				Calendar dataXmlApp = drbApp.getCalendar();

				System.out.println("locale -> "
						+ dataXmlApp.get(Calendar.DAY_OF_MONTH) + "/"
						+ (dataXmlApp.get(Calendar.MONTH) + 1) + "/"
						+ dataXmlApp.get(Calendar.YEAR));

				if (dataXmlApp.before(dataXmlSito)) {

					System.out.println("ca da aggiornare!!!");

				} else {
					System.out.println("ca aggiornate!!!");
				}

			} else {
				System.out.println("xml NON scaricato!!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
