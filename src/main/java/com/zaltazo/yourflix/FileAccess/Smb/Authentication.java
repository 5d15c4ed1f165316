/*
 * Holds, in one static field, the NTLM credential that the SMB tasks here pass to every SmbFile.
 * Creating an Authentication resets it to anonymous for all callers, and either setUserInfo
 * replaces it globally.
 */
package com.zaltazo.yourflix.FileAccess.Smb;

import jcifs.smb.NtlmPasswordAuthentication;

public class Authentication {
    public static NtlmPasswordAuthentication ntlmPassword;

    public Authentication() {
        ntlmPassword = NtlmPasswordAuthentication.ANONYMOUS;
    }

    public void setUserInfo(String userInfo) {
        ntlmPassword = new NtlmPasswordAuthentication(userInfo);
    }

    public static void setUserInfo(String domain, String username, String password) {
        String ntlmAuthStr = SambaUtil.userInfoString(domain, username, password);
        ntlmPassword = new NtlmPasswordAuthentication(ntlmAuthStr);
    }
}
