/*
 * Checks TpgHostnameVerifier against an SSL session whose only peer certificate is the fixed PEM
 * below. The certificate's own host and a subdomain of it in uppercase are expected to pass. A
 * different domain and a host that only starts with the certificate's name are expected to fail.
 * The session is a dynamic proxy whose handler returns null for every method except
 * getPeerCertificates, so these tests hold only while the verifier asks the session for nothing
 * else.
 */
package com.prilefen.ludo.club;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TpgHostnameVerifierTest {

    /** Self-signed, CN=cardgame-one.example. */
    private static final String PEM =
            "-----BEGIN CERTIFICATE-----\n"
            + "MIICHDCCAYWgAwIBAgIUQk7FKOlsfYOm6HCl6XuJITAVtQAwDQYJKoZIhvcNAQEL\n"
            + "BQAwHzEdMBsGA1UEAwwUY2FyZGdhbWUtb25lLmV4YW1wbGUwIBcNMjYxMjE3MDAx\n"
            + "MTI3WhgPMjEyNjExMjMwMDExMjdaMB8xHTAbBgNVBAMMFGNhcmRnYW1lLW9uZS5l\n"
            + "eGFtcGxlMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDR5CNWkf/dWQXfSE0s\n"
            + "wBcuF9CIBkpaDtKZZqc2cJhvgbzOVCyA8ksvP2bm5kHIpFj13UFsWBchJXVpJZPL\n"
            + "roqeIZEKpVz02yveNcDwbE1VTebCdVer1FLkGl3IsxtnSC60m28azxfFqwOdUPkL\n"
            + "mSMAQkBNjDZ/KqOle7EtabSviwIDAQABo1MwUTAdBgNVHQ4EFgQUEKMlecd3NoKQ\n"
            + "U5DLLNLMxl2P6GIwHwYDVR0jBBgwFoAUEKMlecd3NoKQU5DLLNLMxl2P6GIwDwYD\n"
            + "VR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQBDuQfu/MgJgdulPYbQgv/8\n"
            + "1cp15HE+o21GZR1D4x+tOZhJfCPw2/pRQw3zrrSahXdaH1a42vDs0ool23jmZJXv\n"
            + "qBlAtcR2C1uJcIB5qe5aaVxPCXWm/eJyQ636DkHBvaCB8HuJP1fPuri+PsiJxCBr\n"
            + "ypE7ZBFoMLvQ16suBkaTGw==\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * Parses the PEM bytes as US-ASCII into an X.509 certificate and wraps it in the proxy
     * session. A malformed PEM throws CertificateException here, before any verify call runs.
     */
    private static SSLSession sessionWith(String pem) throws Exception {
        final Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {cert} : null);
    }

    @Test
    public void acceptsAListedDomainWhoseCertificateNamesIt() throws Exception {
        SSLSession session = sessionWith(PEM);
        TpgHostnameVerifier verifier = new TpgHostnameVerifier();

        assertTrue(verifier.verify("cardgame-one.example", session));
        // An uppercase label in front of the certificate's domain is expected to pass, so matching
        // covers subdomains without regard to letter case.
        assertTrue(verifier.verify("API.cardgame-one.example", session));
        assertFalse(verifier.verify("api.cardgame-two.example", session));
        // A host that starts with the certificate's name but has another label after it must fail,
        // so a prefix match alone is not enough.
        assertFalse(verifier.verify("cardgame-one.example.evil", session));
    }
}
