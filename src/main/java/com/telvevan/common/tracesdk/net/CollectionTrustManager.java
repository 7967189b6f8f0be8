/*
 * Accepts a server only if the first certificate in its chain names the pinned certificate's
 * subject as its issuer, carries a signature that verifies with the pinned public key, and is
 * inside its validity period. The pinned certificate is the one passed to the constructor.
 */
package com.telvevan.common.tracesdk.net;

import android.annotation.SuppressLint;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class CollectionTrustManager implements X509TrustManager
{
	X509Certificate cert;

	CollectionTrustManager(X509Certificate c)
	{
		cert = c;
	}

	@Override
	@SuppressLint("TrustAllX509TrustManager")
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
			throws CertificateException
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
			throws CertificateException
	{
		// An empty chain or authentication type raises IllegalArgumentException rather than
		// CertificateException.
		if (x509Certificates == null || x509Certificates.length == 0)
		{
			throw new IllegalArgumentException("null or zero-length authentication chain");
		}
		if (s == null || s.length() == 0)
		{
			throw new IllegalArgumentException("null or zero-length authentication type");
		}
		// Only the leaf certificate is checked. The issuer name is compared first, before the more
		// costly signature check.
		if (!x509Certificates[0].getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
		{
			throw new CertificateException("Parent certificate of server was different than expected signing certificate");
		}
		try
		{
			// A bad signature and an expired or not-yet-valid certificate both end up as the same
			// CertificateException.
			x509Certificates[0].verify(cert.getPublicKey());
			x509Certificates[0].checkValidity();
		}
		catch (Exception e)
		{
			throw new CertificateException("Parent certificate of server was different than expected signing certificate");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// Reports an empty list of accepted issuers.
		return new X509Certificate[0];
	}
}
