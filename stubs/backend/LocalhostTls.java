/*
 * Part of the backend stand-in (see BackendServer): the TLS set-up of its HTTPS side (localhost:443,
 * where QcpService posts). The key and the certificate for localhost are made at each build (pom:
 * keytool, target/localhost.p12); the tests' JVM trusts that certificate (target/localhost-trust.p12).
 */
package backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class LocalhostTls {

	static SSLContext context() throws IOException {
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/localhost.p12"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
