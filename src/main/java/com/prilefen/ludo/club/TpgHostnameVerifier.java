/*
 * Wraps Apache HttpClient's browser-compatible hostname check. When that check fails, the host is
 * still accepted if it equals, or is a subdomain of, a VALID_HOSTNAMES entry and the peer's first
 * certificate names that entry. certificateCoversDomain performs the certificate half of this
 * test.
 */
package com.prilefen.ludo.club;

import android.util.Log;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 *
 * Accepts a hostname that fails the standard check when it lies within one of the known server domains
 * and the certificate is issued for that domain.
 *
 */
public class TpgHostnameVerifier implements HostnameVerifier {

  private static final String[] VALID_HOSTNAMES = {
      "studio-one.example",
      "cardgame-one.example",
      "cardgame-two.example",
      "studio-two.example",
  };

  @Override
  public boolean verify(String hostname, SSLSession session) {
    boolean result = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
    if (!result && hostname != null) {
      String host = hostname.toLowerCase(Locale.US);
      for (String valid : VALID_HOSTNAMES) {
        // For api.cardgame-one.example the suffix test passes, and the certificate must then list
        // cardgame-one.example or *.cardgame-one.example. The leading dot keeps
        // xcardgame-one.example from matching.
        if ((host.equals(valid) || host.endsWith("." + valid))
            && certificateCoversDomain(session, valid)) {
          result = true;
          break;
        }
      }
    }
    Log.d("TpgHostnameVerifier", "Checking certificate for " + hostname + " : "+ result);

    return result;
  }

  private static boolean certificateCoversDomain(SSLSession session, String domain) {
    Certificate[] certs;
    try {
      certs = session.getPeerCertificates();
    } catch (SSLPeerUnverifiedException e) {
      return false;
    }
    // Only the first peer certificate is checked. An unverified peer, an empty chain or a
    // non-X.509 certificate gives false.
    if (certs == null || certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
      return false;
    }
    X509Certificate cert = (X509Certificate) certs[0];
    // Both the subject CNs and the DNS subject alternative names are compared after lowercasing,
    // and only exact matches count. A null name list is skipped.
    String[][] nameSets = { AbstractVerifier.getCNs(cert), AbstractVerifier.getDNSSubjectAlts(cert) };
    for (String[] names : nameSets) {
      if (names == null) {
        continue;
      }
      for (String name : names) {
        String n = name.toLowerCase(Locale.US);
        if (n.equals(domain) || n.equals("*." + domain)) {
          return true;
        }
      }
    }
    return false;
  }
}
