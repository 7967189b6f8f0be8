/*
 * Builds a TLS socket factory whose only trust manager is a CollectionTrustManager pinned to one
 * issuing certificate supplied as text. The constructor parses that certificate and initialises a
 * TLS SSLContext with the trust manager. It passes null key managers and a null random source, so
 * the provider defaults apply. It keeps the resulting factory for getSslSocketFactory.
 */
package com.telvevan.common.tracesdk.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class CollectionTransporter
{
	private final CollectionTrustManager mX509TrustManager;
	private final SSLSocketFactory mSslSocketFactory;

	public CollectionTransporter(String crt)
			throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException
	{
		// readCert runs first, so certificate text that does not parse fails the constructor
		// before any SSLContext is created.
		mX509TrustManager = new CollectionTrustManager(readCert(crt));
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { mX509TrustManager }, null);
		mSslSocketFactory = sslContext.getSocketFactory();
	}

	/**
	 * Returns null for null or blank text. Text that does not parse as an X.509
	 * certificate raises an IllegalArgumentException.
	 */
	private static X509Certificate readCert(String certStr)
	{
		if (certStr == null || certStr.trim().isEmpty())
		{
			return null;
		}
		// getBytes uses the platform default charset to turn the text into bytes for the
		// certificate parser.
		InputStream inputStream = new ByteArrayInputStream(certStr.getBytes());
		try
		{
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			return (X509Certificate)certificateFactory.generateCertificate(inputStream);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Certificate text does not parse as X.509", e);
		}
		finally
		{
			// Close errors are ignored; the stream only wraps an in-memory byte array.
			try
			{
				inputStream.close();
			}
			catch (Throwable tr)
			{
			}
		}
	}

	public SSLSocketFactory getSslSocketFactory()
	{
		return mSslSocketFactory;
	}
}
