/*
 * Builds argument Bundles for the different login and password steps and hands each to
 * VSGService.getInstance().authStart. Every Bundle carries key_isfristloginauth and a key_authtype
 * value that selects the step, plus the keys that step needs. The key and value strings are
 * matched by the service, so they must be kept exactly as written, spelling included. The methods
 * return nothing; any outcome must come back through the service rather than from these calls.
 */
package com.example.sc.ui.utils;

import android.os.Bundle;

import com.torbezo.trustaccess.sdks.VSGService;

public class AuthTypeUtil {


    // ---------------------------初始化认证接口-----------------------------------//
    /**
     * 描述：用户名+密码认证
     *
     * @param isFirstLogin 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     * @param username     用户名
     * @param password     密码
     */
    public static void userPasswordAuth(boolean isFirstLogin, String username, String password) {
        // Only the credentials and the first-login flag are set; password is passed as given, with
        // no empty or null check.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", isFirstLogin);
        bundle.putString("key_authtype", "authenticatetype_usernamepassword");
        bundle.putString("key_username", username);
        bundle.putString("key_password", password);
        // Each method builds a fresh Bundle, so no values carry over between calls.
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：软证书登录
     *
     * @param certPath 证书路径(完整路径)
     * @param password 证书密码
     * @param isFirstLogin 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void certificateAuth(String certPath, String password, boolean isFirstLogin) {
        // Local storage with a single cert file and its password; the two-file overload below uses
        // separate signing and encryption certificates instead.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", isFirstLogin);
        bundle.putString("key_authtype", "authenticatetype_certificate");
        bundle.putString("certparamkey_certstoragetype", "certstoragetype_local");
        bundle.putString("certparamkey_localcertp12cert", certPath);
        bundle.putString("certparamkey_localcert12certpassword", password);
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：证书登录
     *
     * @param signCert 签名证书(完整路径)
     * @param signCertPwd 签名证书密码
     * @param encCert  加密证书(完整路径)
     * @param encCertPwd 加密证书密码
     * @param isFirstLogin 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void certificateAuth(String signCert, String signCertPwd, String encCert, String encCertPwd, boolean isFirstLogin) {
        // Same auth type and local storage as the one-file overload, but names a signing
        // certificate and an encryption certificate, each with its own password.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", isFirstLogin);
        bundle.putString("key_authtype", "authenticatetype_certificate");
        bundle.putString("certparamkey_certstoragetype", "certstoragetype_local");
        bundle.putString("certparamkey_localcertsigncert", signCert);
        bundle.putString("certparamkey_localcertsigncertpassword", signCertPwd);
        bundle.putString("certparamkey_localcertenccert", encCert);
        bundle.putString("certparamkey_localcertenccertpassword",encCertPwd);
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：硬证书登录
     *
     * @param isFirstLogin 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void certificateAuth(boolean isFirstLogin) {
        // External storage takes no paths; it sends a fixed PIN string, container number 0 and
        // sign usage, so the caller supplies only the first-login flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", isFirstLogin);
        bundle.putString("key_authtype", "authenticatetype_certificate");//证书登录
        bundle.putString("certparamkey_certstoragetype", "certstoragetype_external");
        bundle.putString("certparamkey_externalcertpin", "YOUR_CERT_PIN");
        bundle.putInt("certparamkey_externalcertcontainernum", 0);
        bundle.putString("certparamkey_externalcertuseable", "certexternalcertusable_sign");
        VSGService.getInstance().authStart(bundle);
    }


    /**
     * 描述：动态口令认证
     *
     * @param token 动态口令Token
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */

    public static void dynamicTokenAuth(String token, boolean firstLoginFlag) {
        // The token goes under key_dynamictoken; its value is not checked here.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        bundle.putString("key_authtype", "authenticatetype_dynamictoken");
        bundle.putString("key_dynamictoken", token);
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：发送短信
     *
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void sendSmsAuth(boolean firstLoginFlag) {
        // Carries no code, only the step type, unlike smsAuth, which adds the code under key_sms.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        bundle.putString("key_authtype", "authenticatetype_sendsms");
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：短信认证
     *
     * @param sms 短信验证码
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void smsAuth(String sms, boolean firstLoginFlag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        bundle.putString("key_authtype", "authenticatetype_sms");
        bundle.putString("key_sms", sms);
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：终端特征
     *
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void terminalAuth(boolean firstLoginFlag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        bundle.putString("key_authtype", "authenticatetype_terminal");
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：提交终端信息
     *
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     */
    public static void commitTerminalInfoAuth(boolean firstLoginFlag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        // Differs from terminalAuth only in the key_authtype value; no terminal data is put into
        // the Bundle here.
        bundle.putString("key_authtype", "authenticatetype_terminalcollectinfo");
        VSGService.getInstance().authStart(bundle);
    }

    /**
     * 描述：修改密码接口
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param firstLoginFlag 是否第一次登录。true:是第一次登录；false:不是第一次登录。
     * @param isFirstLoginPwdChange 是否是首次登录修改密码
     */
    public static void pwdchangeAuth(String oldPassword, String newPassword, boolean firstLoginFlag, boolean isFirstLoginPwdChange) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_isfristloginauth", firstLoginFlag);
        // isFirstLoginPwdChange picks between two auth types, while firstLoginFlag is sent
        // separately, so the two flags are set independently; both cases send the same old and new
        // password keys.
        if (isFirstLoginPwdChange) { //首次登陆修改密码
            bundle.putString("key_authtype", "authenticatetype_firstloginpwdchange");
        } else {
            bundle.putString("key_authtype", "authenticatetype_pwdchange");
        }
        bundle.putString("key_oldpassword", oldPassword);
        bundle.putString("key_newpassword", newPassword);
        VSGService.getInstance().authStart(bundle);
    }

}
