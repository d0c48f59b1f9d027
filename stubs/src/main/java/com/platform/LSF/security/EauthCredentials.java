// Stand-in for the cluster's sign-in library: the credential a signed-in user sends with each request.
package com.platform.LSF.security;

import java.util.Base64;

public class EauthCredentials {

    private final byte[] m_data;

    public EauthCredentials(byte[] data) {
        m_data = data.clone();
    }

    /** The credential as the text of the JS-Credentials request header. */
    public String getEncoded() {
        return Base64.getEncoder().encodeToString(m_data);
    }
}
