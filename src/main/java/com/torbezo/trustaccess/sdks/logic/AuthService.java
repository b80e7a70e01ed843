/*
 * Runs login and session traffic for a gateway client, as an Android service with one worker
 * thread of its own. startAuth resets errors, sets the requested AuthState and starts the service
 * with the request in an intent extra. onStartCommand passes that request to setNextVsgParam,
 * which wakes run(); run() hands the request to the native commonAuth or userLogout. Responses
 * come back through authResponseParse and analyzeAuthStateCode, which change the shared
 * AuthStateManager singleton and the UserProfile and VpnProfile singletons. Static fields keep the
 * last verification-code image and status, the dateGmt, the SMS timeout and the phone number for
 * the static getters. When VSGService enables notifications, the service runs in the foreground
 * and shows the user state in a notification.
 */
package com.torbezo.trustaccess.sdks.logic;

import static com.torbezo.trustaccess.sdks.logic.AuthStateManager.UserState.OFF_LINE;
import static com.torbezo.trustaccess.sdks.logic.AuthStateManager.UserState.ON_LINE;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torbezo.trustaccess.sdks.IAuthInfo;
import com.torbezo.trustaccess.sdks.VSGService;
import com.torbezo.trustaccess.sdks.data.profile.UpdateVersionInfo;
import com.torbezo.trustaccess.sdks.data.profile.UserProfile;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthState;
import com.torbezo.trustaccess.sdks.n;
import com.torbezo.trustaccess.sdks.n1;
import com.torbezo.trustaccess.sdks.o1;
import com.torbezo.trustaccess.sdks.q1;
import com.torbezo.trustaccess.sdks.tools.LogManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves as both the Android service and the Runnable for its own worker thread. onCreate
 * registers it as a user-state listener so the notification can be rebuilt whenever the user state
 * changes.
 */
public class AuthService extends Service implements Runnable, AuthStateManager.UserStateListener {
    private static final String TAG = AuthService.class.getSimpleName();

    /**
     * The same channel id is used to create the channel, to build every notification and to delete
     * the channel in onDestroy, so all three must agree.
     */
    private static final String NOTIFICATION_CHANNEL = "com.torbezo.trustaccess.sdks.logic.AuthService.NOTIFICATION";

    /**
     * Bundle key under which startAuth stores the request and onStartCommand reads it back.
     */
    public static final String KEY_VSG_PARARM = "AuthService_key_vsgparam";

    /**
     * The request waiting for the worker thread, always read and written while holding this
     * service's monitor. Only the value present when the worker wakes is processed: a second
     * setNextVsgParam before that replaces the first.
     */
    private static o1 mVsgParam = null;
    private Thread mAuthThread = null;
    /**
     * True from the moment setNextVsgParam stores a request until run() takes it. run() waits on
     * this flag, not on mVsgParam.
     */
    private boolean mDataUpdated = false;

    /**
     * Set under the monitor in onDestroy; run() checks it once at the top of each loop pass.
     */
    private boolean mExitAuthThread = false;

    /**
     * Raw bytes of the last image/gif response received while in
     * BEGIN_GET_VERIFICATION_CODE_IMAGE.
     */
    private static byte[] mVerificationCodeImage = null;

    private AuthStateManager mStateManager = AuthStateManager.getStateManager();

    /**
     * Built only when a GET_VERIFICATION_CODE_STATE response has a nonzero status; len and url
     * come from the response fields of the same names.
     */
    public static class VerificationCodeStatus {
        public VerificationCodeStatus(int len, String url) {
            this.len = len;
            this.url = url;
        }
        public int len;
        public String url;
    }

    /**
     * Null when the last check said no code is needed, or before any check has run.
     */
    private static VerificationCodeStatus mVerificationCodeStatus = null;

    //本次登录获取的dateGmt
    private static long mDateGmt = 0;
    //验证码获取时间间隔 
    private static long mSmsTimeout = 0;

    //短信验证码下发到的手机号
    private static  String mSendtoPhonenumber;

    /**
     * hostid from the last response that had a code, overwritten even with null. It is copied into
     * UserProfile only when a CHECK_SESSION response reports success.
     */
    private String mHostid = null;

    private boolean mExitCheckSessionThread = false;

    private AuthInfoBinder mAuthInfoBinder;
    /**
     * Binder returned from onBind. It exposes the session cookie, the gateway settings and the
     * online flag to bound clients.
     */
    public class AuthInfoBinder extends IAuthInfo.a {
        @Override
        public String getAppCookie() {
            // The native call fills up to 1024 bytes and writes the used length into oLen[0]. The
            // string is decoded with the platform default charset; a length of 0 gives an empty
            // string.
            byte[] name_buffer = new byte[1024];
            int[] oLen = new int[1];
            getSessionIdValue(name_buffer, oLen);
            String oStr = new String(name_buffer,0,oLen[0]);
            return oStr;
        }

        @Override
        public String getAppSessionIDName() {
            // Same buffer-and-length pattern as getAppCookie, but for the session id name.
            byte[] name_buffer = new byte[1024];
            int[] oLen = new int[1];
            getSessionIdName(name_buffer, oLen);
            String oStr = new String(name_buffer,0,oLen[0]);
            return oStr;
        }

        @Override
        public int getAppPort() {
            return VSGService.getInstance().getPort();
        }

        @Override
        public String getAppGateway() {
            return VSGService.getInstance().getGateway();
        }

        @Override
        public boolean getAppUseNc() {
            return VSGService.getInstance().getAccessModeUseNc();
        }

        @Override
        public boolean isAppAuthSucceed(){
            // True only in the ON_LINE user state; every other state reports false.
            if( AuthStateManager.getStateManager().getUserState() == ON_LINE )
                return true;

            return false;
        }

    }


    /**
     * Pulls the request out of the intent extras and queues it for the worker. Intents without the
     * bundle or the key are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                o1 param = (o1) b.getSerializable(KEY_VSG_PARARM);
                if (param != null) {
                    setNextVsgParam(param);
                }
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so a lost
        // request is not redelivered.
        return START_NOT_STICKY;
    }


    /**
     * Starts the worker before any onStartCommand can queue a request. When notifications are on,
     * the channel has to exist before buildNotification uses it. startForeground must follow
     * startForegroundService (Android O and later) or the platform stops the app.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AuthStateManager.getStateManager().registerUserStateListener(this);

        mAuthThread = new Thread(this);
        mAuthThread.start();

        mAuthInfoBinder = new AuthInfoBinder();
        if (VSGService.getInstance().isUseNotificate()) {
           createNotificationChannel();
           startForeground(VSGService.getInstance().getAuthNotificateID(), buildNotification());
        }
    }

    /**
     * Maps a decoded server code to the next auth state. Code 0 means the request named by
     * authState succeeded. Other codes are matched by exact value, not as bit flags: 0x00000010,
     * 0x00000020 and 0x00000030 each give NEED_TERMINAL_AUTH with msg, but 0x00000003 matches
     * nothing and ends in setAuthError.
     */
    public void analyzeAuthStateCode(AuthStateManager.AuthState authState, int code, String msg) {
        if (code == 0) {
            switch (authState) {
                case BEGIN_TO_CERT_AUTH:
                case BEGIN_TO_PASSWORD_AUTH:
                case BEGIN_TO_AUTH:
                case BEGIN_TO_SMS_AUTH:
                case BEGIN_TO_USERNAMEPASSWORD_CHALLENGE_AUTH:
                case BEGIN_TO_DYNAMICTOKEN_AUTH:
                case BEGIN_TO_FIRSTLOGIN_MODIFYPASSWD:
                    // A successful login of any listed kind records the login time and clears the
                    // VPN profile before the follow-up request fetches it again.
                    UserProfile.getUserProfile().setLoginTime(System.currentTimeMillis());
                    VpnProfile.getVpnProfile().clearData();
                    mStateManager.setAuthState(AuthState.AUTH_SUCCESS);
                    // Queues the next request right away. startAuth overwrites the auth state with
                    // that request's state, so AUTH_SUCCESS holds only until this call.
                    startAuth(new n());
                    return;
                case BEGIN_TO_VERIFICATION_CODE_AUTH:
                    mStateManager.setAuthState(AuthState.VERIFICATION_CODE_AUTH_SUCCESS);
                    return;
                case GET_DATE_GMT:
                    mStateManager.setAuthState(AuthState.GET_DATE_GMT_SUCCESS);
                    return;

                case MODIFY_PASSWD:
                    mStateManager.setAuthState(AuthState.MODIFY_PASSWD_SUCCESS);
                    return;

                // A session check changes no auth state. It only records the host id and restarts
                // the tunnel service when the host id changed.
                case CHECK_SESSION:
                    String oldHostId = UserProfile.getUserProfile().getHostId();
                    UserProfile.getUserProfile().setHostId(mHostid);
                    // No restart happens when no host id was stored before. Example: stored "A"
                    // and new "B" restart the tunnel; stored null and new "B" do not.
                    if (oldHostId != null && !oldHostId.equals(mHostid)) { //切换多网关地址
                        VenustechTunnelService.stop(getApplicationContext(), null);
                        VenustechTunnelService.start(getApplicationContext(), null);
                    }
                    return;

                case MODIFY_SSO:
                    mStateManager.setAuthState(AuthState.MODIFY_SSO_SUCCESS);
                    return;

                case DELETE_SSO:
                    mStateManager.setAuthState(AuthState.DELETE_SSO_SUCCESS);
                    return;

                case BEGIN_TO_LOGGINALREADY_TERMINAL_COLLECTINFO:
                    mStateManager.setAuthState(AuthState.LOGGINALREADY_TERMINAL_COLLECTINFO_SUCCESS);
                    return;

                // Sending a reset SMS and sending an SMS request both lead to the same count-down
                // state.
                case VENUSTECH_BEGIN_PWDFORGET_SENDSMC:
                    mStateManager.setAuthState(AuthState.BEGIN_TO_SMS_COUNT_DOWN);
                    return;
                case VENUSTECH_BEGIN_PWDFORGET_VERIFYSMC:
                    mStateManager.setAuthState(AuthState.VENUSTECH_PWDFORGET_VERIFYSMC_SUCCESS);
                    return;
                case VENUSTECH_BEGIN_PWDFORGET_RESET:
                    mStateManager.setAuthState(AuthState.VENUSTECH_PWDFORGET_RESET_SUCCESS);
                    return;
                case BEGIN_TO_SEND_SMS_REQUEST:
                    mStateManager.setAuthState(AuthState.BEGIN_TO_SMS_COUNT_DOWN);
                    return;
                // Any other state that gets code 0 leaves the auth state unchanged.
                default:
                    return;

            }
        } else if (code == 0x00000001) {
            mStateManager.setAuthState(AuthState.NEED_PASSWORD_AUTH);
        } else if (code == 0x00000002) {
            mStateManager.setAuthState(AuthState.NEED_CERT_AUTH);
        } else if (code == 0x00000010
                || code == 0x00000020
                || code == 0x00000030) {
            mStateManager.setAuthState(AuthState.NEED_TERMINAL_AUTH, msg);
        } else if (code == 0x00000100
                || code == 0x00000080) {
            mStateManager.setAuthState(AuthState.NEED_MODIFY_PASSWORD);
        } else if (code == 0x00000008) {
            mStateManager.setAuthState(AuthState.NEED_SMS_AUTH);
        } else if (code == 0x00000004) {
            mStateManager.setAuthState(AuthState.NEED_DYNAMIC_TOKEN);
        } else if (code == 0x00010001) {
            mStateManager.setAuthState(AuthState.NEED_USERNAMEPASSWORD_CHALLENGE_AUTH);
        } else if (code == 0x80000050) {
            mStateManager.setAuthState(AuthState.NEED_GET_VERIFICATION_CODE_STATE);
        } else if (code == 0x8000005B
                || code == 0x8000005C
                || code == 0x8000005D
                || code == 0x80000064) {
            mStateManager.setAuthState(AuthState.NEED_COMMIT_TERMINAL_INFO, msg);
        } else if (code == 0x80000014) {
            // For this code, the user is forced OFF_LINE (third argument true) before the error is
            // recorded.
            AuthStateManager.getStateManager().setUserState(OFF_LINE, VSGService.getContext(), true);
            Log.e(TAG, "other state:" + Integer.toHexString(code));
            mStateManager.setAuthError(code, msg);
        } else {
            // Every unlisted code, positive or negative, is stored as the auth error together with
            // the server message.
            Log.e(TAG, "other state:" + Integer.toHexString(code));
            mStateManager.setAuthError(code, msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthInfoBinder;
    }

    /**
     * Static, so callers can read these without binding to the service. The values outlive any
     * single service instance.
     */
    public static VerificationCodeStatus getVerificationCodeStatus() {
        return mVerificationCodeStatus;
    }

    public static byte[] getVerificationCodeImage() {
        return mVerificationCodeImage;
    }

    /**
     * 验证码获取间隔的时间
     */
    public static long getmSmsTimeout(){
        return mSmsTimeout;
    }

    /**
     * 短信验证码下发到的手机号
     */
    public static String getSendtoPhoneNumber()
    {
        return mSendtoPhonenumber;
    }

    public static long getDateGmt() {
        return mDateGmt;
    }

    private void setVerificationCodeStatus(VerificationCodeStatus verificationCodeStatus) {
        mVerificationCodeStatus = verificationCodeStatus;
    }

    private void setVerificationCodeImage(byte[] verificationCodeImage) {
        mVerificationCodeImage = verificationCodeImage;
    }

    /**
     * Static entry point for every request. The error is cleared and param.a is set as the auth
     * state before the service even receives the intent, so observers see the new state at once.
     */
    public static void startAuth(o1 param) {
        /*重置鉴权相关状态*/
        AuthStateManager.getStateManager().clearAuthError();
        AuthStateManager.getStateManager().setAuthState(param.a);
        Context context = VSGService.getContext();
        Intent intent = new Intent(context, AuthService.class);
        Bundle b = new Bundle();
        // putSerializable needs o1 to be Serializable; the service reads it back in
        // onStartCommand.
        b.putSerializable(KEY_VSG_PARARM, param);
        intent.putExtras(b);
        // startForegroundService is used only when onCreate will call startForeground; otherwise a
        // plain startService is used.
        if (VSGService.getInstance().isUseNotificate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Handles one response to the request made for stateManagerAuthState (an AuthState passed as
     * Object), not for the manager's current state. Checks run in this order: ignored states,
     * logout, server probe, 302 short-cuts, empty body, then dispatch by content type. An
     * unmatched content type, or a matched one in the wrong state, records error 0x8fffffef.
     */
    public void authResponseParse(Object stateManagerAuthState, byte[] response, byte[] responseType, int responseCode) {
        AuthStateManager.AuthState authState = (AuthStateManager.AuthState) stateManagerAuthState;
        // Responses that arrive after a cancel, or while nothing is started, are dropped without
        // any state change.
        if (authState == AuthState.BEGIN_TO_CANCEL || authState == AuthState.NO_START) { 
            return;
        }

        if (authState == AuthState.BEGIN_TO_LOGOUT) {
            /*清除认证相关错误*/
            mStateManager.clearAuthError();
            mStateManager.setAuthState(AuthState.NO_START);
            return;
        }

        if (authState == AuthState.CONNECTING_SEVER) {
            /**
             * CONNECTING_SEVER认证应答有两种情况：
             *  1、非302应答，从应答中解析版本信息
             *  2、返回302应答，手动更新UserProfile里面的版本信息
             */
            VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
            // A 302 carries no version XML. Fixed values (-1 for version, 1 for auth and change
            // types) go both to UserProfile and to the native side.
            if (responseCode == 302) {
                UserProfile.getUserProfile().setVersionMajor(-1);
                UserProfile.getUserProfile().setVersionMinor(-1);
                UserProfile.getUserProfile().setSupportPwdAuthType(1);
                UserProfile.getUserProfile().setSupportPwdChangeType(1);
                setVersionMajor(-1);
                setPwdChangeType(1);
                setUserAuthType(1);
            } else {
                // The major version is sent to both UserProfile and the native side; the minor
                // version only to UserProfile. Only parser exceptions are caught, so a non-numeric
                // major or minor attribute throws NumberFormatException out of this method.
                String documentContent = new String(response);
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(documentContent.getBytes())).getDocumentElement();
                    String rootName = root.getNodeName();
                    if ("VERSION".compareTo(rootName) == 0) {
                        NamedNodeMap attributes = root.getAttributes();
                        Node major = attributes.getNamedItem("major");
                        if (major != null) {
                            UserProfile.getUserProfile().setVersionMajor(Integer.parseInt(major.getNodeValue()));
                            setVersionMajor(Integer.parseInt(major.getNodeValue()));
                        }
                        Node minor = attributes.getNamedItem("minor");
                        if (minor != null) {
                            UserProfile.getUserProfile().setVersionMinor(Integer.parseInt(minor.getNodeValue()));
                        }
                        q1.d(root.getChildNodes());
                    } else {
                        Log.e("q1", "Cann't recogize the node name:" + rootName);
                    }
                } catch (ParserConfigurationException e) {
                    Log.e("q1", "DocumentBuilder cannot be created!");
                    e.printStackTrace();
                } catch (SAXException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                }
            }
            // Reached after every handled response here, including parse failures, so the probe
            // always counts as successful.
            mStateManager.setAuthState(AuthState.CONNECTING_SERVER_SUCCESS);
            return;
        }

        // A 302 for register info means there is none to load; the stored info is cleared and the
        // step counts as successful.
        if (authState == AuthState.BEGIN_TO_GET_REGISTERINFO_AUTH
                && responseCode == 302) {
            VpnProfile.getVpnProfile().clearTerminalRegisterInfo();
            mStateManager.setAuthState(AuthState.GET_REGISTERINFO_AUTH_SUCCESS);
            return;
        }

        // A 302 while checking for a verification code means none is required.
        if (authState == AuthState.GET_VERIFICATION_CODE_STATE
                && responseCode == 302) {
            VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
            mStateManager.setAuthState(AuthState.DONT_NEED_VERIFICATION_CODE);
            setVerificationCodeStatus(null);
            return;
        }

        // An empty body past the short-cuts returns with no state change and no error, so the
        // state stays as it was.
        if (response.length == 0) {
            LogManager.writeDebugLog("response's length is 0!");
            return;
        }
        // The content type must match exactly. For example "text/xml; charset=utf-8" matches no
        // branch and ends in error 0x8fffffef.
        String responseTypeString = new String(responseType);
        LogManager.writeDebugLog("response type is " + responseTypeString);
        if (responseTypeString.compareTo("image/gif") == 0) {
            // A GIF counts as the verification image only in BEGIN_GET_VERIFICATION_CODE_IMAGE; in
            // any other state it is an error.
            if (authState == AuthState.BEGIN_GET_VERIFICATION_CODE_IMAGE) {
                setVerificationCodeImage(response);
                mStateManager.setAuthState(AuthState.GET_VERIFICATION_CODE_IMAGE_SUCCESS);
            } else {
                mStateManager.setAuthError(0x8fffffef, null);
            }
            return;
        } else if (responseTypeString.compareTo("application/octet-stream") == 0 && (authState == AuthState.BEGIN_TO_UPDATE_GETAPK)) {
            VpnProfile.getVpnProfile().setUpdateApkStream(response);
            mStateManager.setAuthState(AuthState.UPDATE_GETAPK_SUCCESS);
        } else if (responseTypeString.compareTo("text/xml") == 0) {
            // The raw XML is stored for both states; the version XML is also parsed further down.
            if ((authState == AuthState.GET_INTERGRATION_XML)
                    || (authState == AuthState.BEGIN_TO_UPDATE_GETVERSIONXML)) {
                VpnProfile.getVpnProfile().setIntergrationXml(new String(response));
            }
            // Only MEMBER_LIST element children of a REGISTER_INFO root go to q1.a. Success is
            // reported even when parsing fails, leaving the info cleared.
            if (authState == AuthState.BEGIN_TO_GET_REGISTERINFO_AUTH) {
                VpnProfile.getVpnProfile().clearTerminalRegisterInfo();
                String documentContent = new String(response);
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(documentContent.getBytes())).getDocumentElement();
                    NodeList childNodes = root.getChildNodes();
                    String rootName = root.getNodeName();
                    if ("REGISTER_INFO".compareTo(rootName) == 0) {
                        int count = childNodes.getLength();
                        for (int index = 0; index < count; index++) {
                            Node node = childNodes.item(index);
                            if (node.getNodeType() == Node.ELEMENT_NODE
                                    && node.getNodeName().equals("MEMBER_LIST")) {
                                q1.a(node.getChildNodes());
                            }
                        }
                    } else {
                        Log.e("q1", "Cann't recogize the node name:" + rootName);
                    }
                } catch (ParserConfigurationException e) {
                    Log.e("q1", "DocumentBuilder cannot be created!");
                    e.printStackTrace();
                } catch (SAXException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                }
                mStateManager.setAuthState(AuthState.GET_REGISTERINFO_AUTH_SUCCESS);
                return;
            } else if (authState == AuthState.BEGIN_TO_UPDATE_GETVERSIONXML) {
                String documentContent = new String(response);
                UpdateVersionInfo updateVersionInfo = new UpdateVersionInfo();
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(documentContent.getBytes())).getDocumentElement();
                    String rootName = root.getNodeName();
                    if ("update".compareTo(rootName) == 0) {
                        NodeList childNodes = root.getChildNodes();
                        for (int index = 0; index < childNodes.getLength(); index++) {
                            Node node = childNodes.item(index);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node;
                                switch (element.getNodeName()) {
                                    case "versioncode":
                                        updateVersionInfo.setVersionCode(element.getFirstChild().getNodeValue());
                                        break;
                                    case "versionname":
                                        updateVersionInfo.setVersionName(element.getFirstChild().getNodeValue());
                                        break;
                                    case "packagename":
                                        updateVersionInfo.setPackageName(element.getFirstChild().getNodeValue());
                                        break;
                                    case "filename":
                                        updateVersionInfo.setFileName(element.getFirstChild().getNodeValue());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } else {
                        Log.e("q1", "Cann't recogize the node name:" + rootName);
                    }
                } catch (ParserConfigurationException e) {
                    Log.e("q1", "DocumentBuilder cannot be created!");
                    e.printStackTrace();
                } catch (SAXException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("q1", "Parse version xml failed!");
                    e.printStackTrace();
                }
                // Stored even when parsing failed, in which case the UpdateVersionInfo keeps its
                // unset fields.
                VpnProfile.getVpnProfile().setUpdateVersionXml(updateVersionInfo);
                mStateManager.setAuthState(AuthState.UPDATE_GETVERSIONXML_SUCCESS);
                return;
            }
            HashMap<String, String> authResponse;
            try {
                // This parse reads the raw response bytes, so the XML declaration decides the
                // encoding, unlike the earlier branches that decode through a String first.
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(response)).getDocumentElement();
                NodeList childNodes = root.getChildNodes();
                String rootName = root.getNodeName();
                if ("RESPONSE".compareTo(rootName) == 0) {
                    authResponse = q1.c(childNodes);
                } else if ("INTERGRATION_INFO".compareTo(rootName) == 0) {
                    // The profile is cleared and refilled while holding the lock on q1.b, so the
                    // two steps form one locked section.
                    synchronized (q1.b) {
                        VpnProfile.getVpnProfile().clearData();
                        q1.b(childNodes);
                    }
                    // An empty map has no "code", so flow reaches the no-code branch, where
                    // GET_INTERGRATION_XML brings the user online.
                    authResponse = new HashMap<>();
                } else {
                    Log.e("q1", q1.a + "Cann't recogize the node name:" + rootName);
                    authResponse = null;
                }
            } catch (ParserConfigurationException e) {
                Log.e("q1", q1.a + "DocumentBuilder cannot be created!");
                e.printStackTrace();
                authResponse = null;
            } catch (SAXException e) {
                Log.e("q1", q1.a + "Parse version xml failed!");
                e.printStackTrace();
                authResponse = null;
            } catch (IOException e) {
                Log.e("q1", q1.a + "Parse version xml failed!");
                e.printStackTrace();
                authResponse = null;
            }
            if (authResponse == null) {
                mStateManager.setAuthError(0x8fffffef, null);
                return;
            }

            String back_code_string = authResponse.get("code");
            if (back_code_string != null) {
                // Drops a two-character prefix and parses the rest as hex into a long, then
                // narrows it to int. Example: "0x80000050" gives 2147483728L, which narrows to
                // -2147483568, equal to the int literal 0x80000050 tested in analyzeAuthStateCode.
                int back_code = (int) Long.parseLong(back_code_string.substring(2), 16);
                String sidname = authResponse.get("sid_name");
                // While checking for a verification code, any response with a code means no code
                // is needed; analyzeAuthStateCode is skipped.
                if (authState == AuthState.GET_VERIFICATION_CODE_STATE) { //验证码
                    VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
                    mStateManager.setAuthState(AuthState.DONT_NEED_VERIFICATION_CODE);
                    setVerificationCodeStatus(null);
                } else {						//其他回包
                    // A missing dateGmt resets the stored value to 0, not to the previous login's
                    // value.
                    String gmt = authResponse.get("dateGmt");
                    if (gmt != null) {
                        mDateGmt = Long.parseLong(gmt);
                    }else {
                        mDateGmt = 0;
                    }
                    /***
                     * 获取验证码间隔时间
                     */
                    String smstimeoutback = authResponse.get("smc_timeout");
                    // Both a missing and an empty smc_timeout give 0.
                    if( smstimeoutback != null && !smstimeoutback.equals("")){
                        mSmsTimeout = Long.parseLong(smstimeoutback);
                    }
                    else {
                        mSmsTimeout = 0;
                    }

                    /***
                     * 获取短信手机号
                     */
                    String sendtoPhoneNumber = authResponse.get("sendto_phonenumber");
                    // The phone number is replaced only when present, so an earlier value survives
                    // responses that lack it.
                    if( sendtoPhoneNumber != null){
                        mSendtoPhonenumber = sendtoPhoneNumber;
                    }

                    /***
                     * 获取hostid
                     */
                    mHostid = authResponse.get("hostid");

                    // Every response with a code outside GET_VERIFICATION_CODE_STATE ends here,
                    // after the side fields above have been stored.
                    analyzeAuthStateCode(authState, back_code, authResponse.get("msg"));
                }

            } else {
                if (authState == AuthState.GET_VERIFICATION_CODE_STATE) {
                    VpnProfile.getVpnProfile().setGateway(VSGService.getInstance().getGateway());
                    String status = authResponse.get("status");
                    if (status != null) {
                        // Status "0" means no code is needed; any other integer needs one. In that
                        // case a missing len makes parseInt throw NumberFormatException.
                        if (Integer.parseInt(status) == 0) {
                            mStateManager.setAuthState(AuthState.DONT_NEED_VERIFICATION_CODE);
                            setVerificationCodeStatus(null);
                        } else {
                            mStateManager.setAuthState(AuthState.NEED_VERIFICATION_CODE);
                            setVerificationCodeStatus(
                                    new VerificationCodeStatus(
                                            Integer.parseInt(authResponse.get("len"))
                                            , authResponse.get("url")
                                    ));
                        }
                    } else {
                        mStateManager.setAuthError(0x8fffffef, null);
                    }
                } else if (authState == AuthState.GET_INTERGRATION_XML) {
                    //portal 获取综合信息成功，用户正式登录成功
                    mStateManager.setUserState(ON_LINE, VSGService.getContext(), false);
                    mStateManager.setAuthState(AuthState.GET_INTERGRATION_XML_SUCCESS);

                    if( VSGService.getInstance().getAccessModeUseNc() ) {
                        startCheckSession();
                    }
                } else {
                    // Any other state that gets a response without a code is treated as an error.
                    mStateManager.setAuthError(0x8fffffef, null);
                }
            }
        } else {
            mStateManager.setAuthError(0x8fffffef, null);
        }
    }

    /**
     * The native methods have no Java bodies; JNI binds them to a loaded native library, and
     * calling one before it is loaded throws UnsatisfiedLinkError.
     */
    public static native void setSdkFileDirsAndPackageName(String filesDir, String codeCacheDir, String packageName);
    public static native void setSdkLogPath(String path);

    public static native void setShowDebug(int value);

    public static native void setAccessModeUseNc( boolean value );

    public static native void setAccessModeUseTcp( boolean value );

    public static native void setGatewayInfo(String address, int port);

    public static native void setAccessModeRemoteApp();

    public static native void setDetectGatewayAccessParam(boolean enable, int interval_s);

    public static native void setLanguageType(int val);

    public static native int  checkGatewayAccess();

    public static native void setVersionMajor(int version );
    public static native void setPwdChangeType(int pwdChangeType);
    public static native void setUserAuthType(int pwdAuthType);

    public static native void setVenderDeviceType(int venderdevicetype);

    public static native void setUseSdkByApp(int useSdkByApp);

    public static native void setSessionIdInfo(String name, String value);
    /**
     * Instance natives that fill the caller's buffer and write the used byte count into length[0];
     * the binder reads them that way.
     */
    public native void getSessionIdName(byte[] sessionbuffer, int[]length);
    public native void getSessionIdValue(byte[] sessionbuffer, int[]length);
    public static native String getAutoConnectResourceRedirectUrl();
    public static native String getResourceRedirectUrl(String dstUrl, int dstPort );
    public static native String decodeResourceCmd( String cmd );
    public static native String getHardId();
    public static native void setHardId(String hardId);
    public static native void setUseGuomi(int t);

    public static native void networkChangedNotify(int type);

    public static native void    cacheExternalCerts();
    public static native boolean checkExternalKeyExist(int isSign);
    public static native boolean aHDLCheckCertExist();
    public static native String  aHDLGetReqFile();
    public static native String  aHDLGetSignCertFile();
    public static native String  aHDLGetEncCertFile();
    public static native boolean aHDLGenReq(String userName, String org, String ou, String address, String city, String province, String country);
    public static native int     aHDLImportCertAndEncProtection(String pin, String sign_cert, String enc_cert, String enc_pri);
    public static native void    certKeyToPkcs12(String certPath, String keyPath, String passwd, String pkcs12Path);
    public static native int     certGetSubject(byte[] subject, byte[] rawCert, int[] err);
    public static native int     getCertInfoByCertPath(String certPath, byte[] subject, long[] subjectLen, byte[] issuer, long[] issuerLen, long[] notBefore, long[] notAfter);
    public static native int     pkcs12ParseByStream(byte[] rawPkcs12, byte[] passwd, byte[] pfxCertPem, int[] pfxCertLen, int[] pfxKeyLen, byte[] pfxKeyPem);
    public static native int     pkcs12ParseByPath(byte[] pkcs12Path, byte[] passwd, byte[] pfxCertPem, int[] pfxCertLen, int[] pfxKeyLen, byte[] pfxKeyPem);
    /**
     * Native form of the helper below: it writes the result into outData and its length into
     * outLen[0].
     */
    public static native boolean aesCbcEncry(byte[] outData, int[] outLen, byte[] inData, boolean encry);
    public static native int     verifyKeyPin(int type, int index, String csp_pin);

    /**
     * 用于判断标准方式下证书序列号和路由后台绑定的证书是否相同
     */
    public static native boolean signcertCheck( Context context );

    /***
     * 检测非凡项证书密钥有效性
     * @param userCertFileName  证书文件名
     * @return true有效，false无效
     */
    public static native boolean isCertDecryptEnable( String userCertFileName );

    /**
     * Wraps the native call with a fixed 1024-byte output buffer and trims the result to the
     * length it reports. A length of 0 gives an empty array; a reported length above 1024 makes
     * arraycopy throw.
     */
    public static byte[] aesCbcEncry(byte[] input, boolean encry) {
        byte[] output = new byte[1024];
        int[] oLen = new int[1];
        aesCbcEncry(output, oLen, input, encry);
        byte[] v = new byte[oLen[0]];
        System.arraycopy(output, 0, v, 0, oLen[0]);
        return v;
    }

    /**
     * Called only from the worker thread in run(); they run the request described by the state and
     * the other arguments.
     */
    private native void commonAuth(Object stateManagerAuthState, int loginType, boolean isCancledOtherDevice, Object[] array);
    private native void userLogout(Object ob);
    private native void startCheckSession();

    /**
     * Publishes the request under the same monitor that run() waits on; notifyAll wakes it from
     * wait().
     */
    private void setNextVsgParam(o1 param) {
        synchronized (this) {
            mVsgParam = param;
            mDataUpdated = true;
            notifyAll();
        }
    }

    /**
     * Worker loop: wait for a request, copy it under the lock, then run the native call outside
     * the lock so that setNextVsgParam is not blocked by a long call. onDestroy's interrupt breaks
     * a wait with InterruptedException, which is logged, and the next pass sees the exit flag. A
     * native call already running is not interrupted, so the loop exits only after it returns.
     */
    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                if (mExitAuthThread) {
                    break;
                }
            }
            try {
                o1 param;
                synchronized (this) {
                    while (mDataUpdated == false) {
                        this.wait();
                    }
                    param = mVsgParam;
                    mDataUpdated = false;
                }

                // Logout uses userLogout with the state alone. Everything else goes to commonAuth,
                // with n1.a(param.b) as the int login type and param.c and param.d passed
                // unchanged.
                if (param.a == AuthState.BEGIN_TO_LOGOUT) {
                    userLogout(param.a);
                } else {
                    commonAuth(param.a, n1.a(param.b), param.c, param.d);
                }
            } catch (InterruptedException e) {
                LogManager.writeDebugLog("AuthService  InterruptedException:" + e);
            }
        }
    }

    /**
     * Sets the exit flag before interrupting, so the woken worker finds it set. When notifications
     * are on, the notification is removed, and on Android O and later the channel is deleted as
     * well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            mExitAuthThread = true;
        }
        mAuthThread.interrupt();
        AuthStateManager.getStateManager().unregisterUserStateListener(this);
        if (VSGService.getInstance().isUseNotificate()) {
            stopForeground(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL);
            }
        }
    }

    /**
     * 1 means ON_LINE; any other value means OFF_LINE, with the third argument true only for 2.
     * Example: 0 gives OFF_LINE with false, 2 gives OFF_LINE with true.
     */
    public void notifyUserState(int userState) {
        if (userState == 1) {
            mStateManager.setUserState(ON_LINE, VSGService.getContext(), false);
        } else {
            mStateManager.setUserState(OFF_LINE, VSGService.getContext(), userState == 2);
        }
    }

    /**
     * These portal and global config setters only forward to the current VpnProfile.
     */
    public void setDefaultPortalConfigLoginMethod() {
        VpnProfile.getVpnProfile().getPortalConfig().setDefaultLoginMethod();
    }

    public void setPortalConfigLoginMethodPassword(int on) {
        VpnProfile.getVpnProfile().getPortalConfig().setPasswordState(on);
    }

    public void setPortalConfigLoginMethodCert(int on) {
        VpnProfile.getVpnProfile().getPortalConfig().setCertState(on);
    }

    public void clearPortalConfigLoginMethod() {
        VpnProfile.getVpnProfile().getPortalConfig().clearLoginMethod();
    }

    public void setPwdResetBySms(boolean on) {
        VpnProfile.getVpnProfile().getGlobalconfig().setUsePwdResetBySms(on);
    }

    public void setPortalCustomCopyrightInfo(String copyright){
        VpnProfile.getVpnProfile().getPortalConfig().setPortalcustomCopyRightInfo(copyright);
    }

    /**
     * Only two codes return early: 0x8ffffff9 (proxy started) and 0x8ffffffa (reset to NO_START
     * with the error cleared). Every other code, 0x8ffffffc included, reaches setAuthError.
     */
    public void localStateCodeParse( int stateCode ) {
        switch( stateCode ){
            case 0x8ffffff9:
                //StartCsProxy成功
                mStateManager.setAuthState(AuthState.START_CSPROXY_SUCCESS);
                return;
            case 0x8ffffffa:
                //重置鉴权相关状态
                mStateManager.setAuthState(AuthState.NO_START);
                mStateManager.clearAuthError();
                return;
            default:
                if(stateCode == 0x8ffffffc) {
                    if (AuthStateManager.getStateManager().getAuthState() == AuthState.BEGIN_TO_LOGOUT ||
                            AuthStateManager.getStateManager().getAuthState() == AuthState.NEED_SWITCH_SERVER) {
                        //do nothing
                    } else if (AuthStateManager.getStateManager().getAuthState() == AuthState.NEED_LOGIN_AGAIN) {
                    }
                }
                break;
        }
        mStateManager.setAuthError(stateCode, null);
    }

    /**
     * The tunnel service is always stopped on a state change and started again only for
     * tunnelState 2.
     */
    public void notifyNcTunnelsState( int tunnelState ){
        //隧道状态跳转以后stop tunnel service
        VenustechTunnelService.stop(VSGService.getContext(), null);

        if( tunnelState == 2 ){
            VenustechTunnelService.start(VSGService.getContext(), null);
        }
    }

    /**
     * 网关可达性检测回调，有sdk内部调用
     */
    public void detectGatewayAccessCallback(boolean isAccess) {
        VSGService.getInstance().notifyGatewayAccessibilityListeners( isAccess );
    }

    /**
     * Codes 0 to 3 map to the four result values; any other code notifies no listener.
     */
    public void  setGatewayInfoCallback(int code) {
        switch (code) {
            case 0:
                VSGService.getInstance().notifySetGatewayInfoListeners(VSGService.SetGatewayInfoRetCode.SETGATEWAYINFO_SUCCESS);
                break;

            case 1:
                VSGService.getInstance().notifySetGatewayInfoListeners(VSGService.SetGatewayInfoRetCode.SETGATEWAYINFO_RESOLVE_FAILED);
                break;

            case 2:
                VSGService.getInstance().notifySetGatewayInfoListeners(VSGService.SetGatewayInfoRetCode.SETGATEWAYINFO_UNREACHABLE);
                break;

            case 3:
                VSGService.getInstance().notifySetGatewayInfoListeners(VSGService.SetGatewayInfoRetCode.SETGATEWAYINFO_MIDDLE_ATTACK);
                break;

            default:
                break;
        }
    }

    public void  dnsInfoResponseParse(byte[] dnsinfo, byte[] domain,int[] name_len,byte[] ipaddr,int[] ip_len,byte[] ipv6addr,int[] ipv6_len) {
        if (dnsinfo.length == 0) {
            return;
        }
        LogManager.writeDebugLog(new String(dnsinfo));
        String temp = new String(dnsinfo);
        // Spaces are removed before ';' becomes the separator, so no value can contain a space.
        temp  = temp.replace(" ", "");
        temp = temp.replace(";"," ");
        temp = temp.replace("domain=","");
        temp = temp.replace("ip=","");
        temp = temp.replace("ipv6=","");
        String[] dns_info_array = temp.split(" ");

        name_len[0] = dns_info_array[0].getBytes().length;
        System.arraycopy(dns_info_array[0].getBytes(), 0, domain, 0, name_len[0]);
        ip_len[0] = dns_info_array[1].getBytes().length;
        System.arraycopy(dns_info_array[1].getBytes(), 0, ipaddr, 0, ip_len[0]);

        if( dns_info_array.length > 2 ) {
            ipv6_len[0] = dns_info_array[2].getBytes().length;
            System.arraycopy(dns_info_array[2].getBytes(), 0, ipv6addr, 0, ipv6_len[0]);
        }
    }

    /**
     * Posts with the same id as startForeground, so it replaces the existing notification instead
     * of adding another.
     */
    @Override
    public void userStateChanged() {
        if (VSGService.getInstance().isUseNotificate()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(VSGService.getInstance().getAuthNotificateID(), buildNotification());
        }
    }

    /**
     * Only needed on Android O and later. Minimum importance, hidden on the lock screen and with
     * no badge, so the foreground notification stays unobtrusive.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "AuthService state";
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the state notification: language type 2 gives English text, and any other value gives
     * Chinese. An elapsed-time chronometer is shown only while the user is not OFF_LINE.
     */
    private Notification buildNotification() {
        // Create the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(VSGService.getInstance().getNotificateIcon())
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setAutoCancel(true);
        AuthStateManager.UserState userState = AuthStateManager.getStateManager().getUserState();
        int vsgLanguageType = VSGService.getInstance().getLanguageType();
        String statusTxt;
        builder.setUsesChronometer(false);
        if (vsgLanguageType == 2) {
            if (userState == AuthStateManager.UserState.OFF_LINE) {
                statusTxt = "logout";
            } else {
                statusTxt = "login";
                builder.setUsesChronometer(true);
            }
        } else {
            if (userState == AuthStateManager.UserState.OFF_LINE) {
                statusTxt = "未登录";
            } else {
                statusTxt = "已登录";
                builder.setUsesChronometer(true);
            }
        }
        // The title is the stored user name and may be null before any login.
        builder.setContentTitle(UserProfile.getUserProfile().getUserName());
        builder.setContentText(statusTxt);
        return builder.build();
    }

}
