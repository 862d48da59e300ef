/*
 * Sends the push client's requests to the push server and reports each outcome to registered
 * listeners. Each public send method checks its required arguments and builds a JSON object. It
 * wraps the JSON text as the single form field "msg" and posts it with a parser chosen for that
 * endpoint. The response handler then turns the transport outcome, or the server's own result
 * code, into one call of sendResultWithInterface. Listeners sit in one shared list, so every
 * listener sees every result of every request on this instance. Results are neither stored nor
 * replayed, so listeners must be added before a request is sent.
 */
package com.evladex.smartpush.servermodel;

import android.content.Context;
import android.util.Log;

import com.evladex.mobile.datamanager.http.common.HttpException;
import com.evladex.mobile.datamanager.http.manager.BPConnector;
import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.smartpush.entity.PushTo;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.servermodel.parser.AuthParser;
import com.evladex.smartpush.servermodel.parser.GeneralParser;
import com.evladex.smartpush.servermodel.parser.GetPushListParser;
import com.evladex.smartpush.servermodel.parser.ServiceUseAbleParser;
import com.evladex.smartpush.util.Preferences;
import com.evladex.smartpush.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is the listener list. Each request builds its own JSON body, headers and
 * BPHttpRequest, so several requests may be in flight at once. Their results reach the listeners
 * in whatever order their handlers run.
 */
public class ServerModel {

    /**
     * Created lazily on the first registration and never cleared or shrunk here. It stays null
     * until then, which sendResultWithInterface treats as having no listeners.
     */
    private ArrayList<IPushServerInterface> mIserverInterfaces = null;

    /** 각 통신결과를 전달받는 Interface 를 불러오기 위한 메소드 */

    public void setOnServerInterface(IPushServerInterface iServerInterface) {
        if (mIserverInterfaces == null)
            mIserverInterfaces = new ArrayList<IPushServerInterface>();

        // Duplicates are not checked, so a listener added twice receives each result twice. A null
        // entry is accepted and later skipped at dispatch.
        mIserverInterfaces.add(iServerInterface);
    }

    /**
     * Registers the device. Only androidId, applicationKey, pushType and identificationCode are
     * required, and empty strings pass the check. A null gcmId is left out of the body rather than
     * sent as null. On a server reply the listener receives the whole parsed PushTo, not only its
     * data.
     */
    public void sendRegistrationRequest(String androidId, String applicationKey,
                                        String pushType, String identificationCode, String gcmId, Context context) {

        if (androidId == null || applicationKey == null
                || pushType == null || identificationCode == null) {

            // Reported synchronously, before this method returns, and no request is sent.
            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);

        } else {

            JSONObject jo = new JSONObject();

            try {
                if (gcmId != null) {
                    jo.put("gcmId", gcmId);
                }

                jo.put("appkey", applicationKey);
                jo.put("deviceId", androidId);
                jo.put("uniqueId", identificationCode);
                jo.put("osType", "Android");
                jo.put("pushType", pushType);
                // The OS version and device model come from Utils. Apart from the fixed "Android"
                // os type, they are the only values in this body not supplied by the caller.
                jo.put("osVersion", Utils.getOSVersion());
                jo.put("model", Utils.getDeviceName());

            } catch (Exception e) {
                // If a put fails, the object keeps only the keys added before it. The request is
                // still sent with that partial body, since nothing here returns early.
                Log.e("MODEL", e.getMessage());
                e.printStackTrace();
            }

            // The server receives one form field named "msg" whose value is the JSON text, e.g.
            // msg={"appkey":"k","deviceId":"d",...}. Every endpoint in this class uses the same
            // field name.
            HashMap<String, String> hashReg = new HashMap<String, String>();
            hashReg.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            // GeneralParser turns the reply into the PushTo object that the handler below reads
            // from msg.obj.
            request.injectParser(new GeneralParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    // Only these three outcomes are handled; any other msg.what value reaches no
                    // listener.
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "REGIST SUCCESS");
                            // The cast assumes the injected parser puts a PushTo in msg.obj. A
                            // success with no object or no code is reported as S_OTHER_ERROR with
                            // null data, so this branch never hands listeners a null result code.
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "reg/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                // The server's code is forwarded unchanged. The listener, not this
                                // class, decides whether that code means the server accepted the
                                // registration.
                                sendResultWithInterface(((PushTo) msg.obj).getCode(),
                                        (PushTo) msg.obj);
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }
                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "REGIST ERROR_SYSTEM");
                            // Transport failures carry msg.errorMsg as the result object. The
                            // object a listener gets therefore depends on the path: parsed data on
                            // server replies, the error message on failures, and null on argument
                            // errors.
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "REGIST ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            // The endpoint is built from the server base URL that Utils reads through the given
            // context, plus a fixed path. Every request here is a POST with a JSON Accept header
            // and UTF-8 charset. It is sent once the parser and listener are set, since a fast
            // answer would otherwise find no listener.
            request.send(Utils.getSmartPushServerUrl(context)
                    + "/device/regist",
                    BPConnector.TYPE.POST, hashReg, headers);

        }

    }

    /**
     * Fetches the push message list. All five arguments are required, and any null gives
     * C_PARAMS_ERROR. Empty strings are not rejected.
     */
    public void sendGetPushListRequest(String identificationCode,
                                       String applicationKey, String type, String pushType, String authKey,
                                       Context context) {

        if (identificationCode == null || applicationKey == null || type == null
                || pushType == null || authKey == null) {

            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);

        } else {

            JSONObject jo = new JSONObject();

            try {

                jo.put("appkey", applicationKey);
                jo.put("uniqueId", identificationCode);
                // type is sent exactly as given; nothing here checks its value.
                jo.put("type", type);
                jo.put("pushType", pushType);
                jo.put("authKey", authKey);

            } catch (Exception e) {
                Log.e("MODEL", e.getMessage());
                e.printStackTrace();
            }

            HashMap<String, String> hashList = new HashMap<String, String>();
            hashList.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            // The list reply is read by GetPushListParser, and listeners receive the getData()
            // value it fills rather than the PushTo itself.
            request.injectParser(new GetPushListParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "GET LIST SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "pushList/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                // getData() is passed as is and may be null, since only the code
                                // is null-checked.
                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(),
                                        ((PushTo) msg.obj).getData());
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }

                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "GET LIST ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "GET LIST ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/noti/list",
                    BPConnector.TYPE.POST, hashList, headers);

        }

    }

    /**
     * Deletes messages by their index values. Only a null list is rejected; an empty list is still
     * sent, as an empty "idx" array. idxs is final so the handler can capture it and hand the same
     * list back to listeners as the result object.
     */
    public void sendDeletePushMessageRequest(final ArrayList<String> idxs, Context context) {

        if (idxs == null) {
            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR, null);
        } else {

            JSONObject jsonObject = new JSONObject(); // {"idx":["","",""]
            // The array copies the list's contents now, so later changes to idxs do not alter the
            // body. The list handed to listeners at reply time is the same object, though, and
            // will show those changes.
            JSONArray jsonArray = new JSONArray(idxs);

            try {

                // The put is wrapped only because JSONObject.put declares JSONException; on
                // failure the body is sent as an empty object.
                jsonObject.put("idx", jsonArray);

            } catch (Exception e) {
                Log.e("MODEL", e.getMessage());
                e.printStackTrace();
            }

            HashMap<String, String> hashDelete = new HashMap<String, String>();
            hashDelete.put("msg", jsonObject.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();

            request.injectParser(new GeneralParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "DELETE PUSH MSG SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "deleteMessage/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                // Unlike most methods, the result object here is the caller's idxs
                                // rather than parsed data. This holds whatever code the server
                                // returned.
                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(), idxs);
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }

                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "DELETE PUSH MSG ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "DELETE PUSH MSG ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/noti/delete",
                    BPConnector.TYPE.POST, hashDelete, headers);
        }

    }

    /**
     * Marks one message read, identified by messageTag, and all five arguments must be non-null.
     * messageTag is final because the handler returns it to listeners as the result object on a
     * server reply.
     */
    public void sendReadPushMessageRequest(final String messageTag,
                                           String applicationKey, String identificationCode,
                                           String pushType, String authkey, Context context) {

        if (messageTag == null || applicationKey == null || identificationCode == null
                || pushType == null || authkey == null) {

            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);

        } else {

            JSONObject jo = new JSONObject();

            try {

                jo.put("msgTag", messageTag);
                jo.put("appkey", applicationKey);
                jo.put("uniqueId", identificationCode);
                jo.put("pushType", pushType);
                jo.put("authKey", authkey);

            } catch (Exception e) {
                Log.e("MODEL", e.getMessage());
                e.printStackTrace();
            }

            HashMap<String, String> hashRead = new HashMap<String, String>();
            hashRead.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            request.injectParser(new GeneralParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "READ PUSH MSG SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "readMessage/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                // Handing back the tag that was sent lets a listener match replies
                                // to several read requests in flight.
                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(), messageTag);
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }
                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "READ PUSH MSG ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "READ PUSH MSG ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/noti/check",
                    BPConnector.TYPE.POST, hashRead, headers);

        }

    }

    /**
     * Links a user id to the unique id under the application key, and all four arguments must be
     * non-null. No device id or GCM id is sent.
     */
    public void sendRegistrationIdRequest(String applicationKey,
                                          String identificationCode, String userId, String pushType,
                                          Context context) {

        if (applicationKey == null || identificationCode == null || userId == null
                || pushType == null) {

            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);

        } else {

            JSONObject jo = new JSONObject();

            try {

                jo.put("appkey", applicationKey);
                jo.put("uniqueId", identificationCode);
                jo.put("userId", userId);
                jo.put("pushType", pushType);

            } catch (Exception e) {
                Log.e("MODEL", e.getMessage());
                e.printStackTrace();
            }

            HashMap<String, String> hashid = new HashMap<String, String>();
            hashid.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            request.injectParser(new GeneralParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "REG ID SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "reg_userId/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                // A server reply gives only the code, with a null object, the same
                                // as the argument-error case. Listeners can tell the two apart
                                // only by the code.
                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(), null);
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }
                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "REG ID ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "REG ID ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/device/userid/update", BPConnector.TYPE.POST,
                    hashid, headers);
        }

    }

    /**
     * Authenticates the application key. Unlike most methods, it rejects an empty string as well
     * as null.
     */
    public void sendAuthRequest(String companyApplicationKey, Context context) {

        if (companyApplicationKey == null || companyApplicationKey.equals("")) {
            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);
        } else {

            JSONObject jo = new JSONObject();

            try {
                jo.put("appkey", companyApplicationKey);
            } catch (JSONException e) {
                // Only JSONException is caught here. A failed put leaves an empty object, and the
                // request still goes out with body {}.
                e.printStackTrace();
            }

            HashMap<String, String> hashAuth = new HashMap<String, String>();
            hashAuth.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            // AuthParser reads this reply, and listeners get its getData() value on a server
            // reply.
            request.injectParser(new AuthParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "AUTH SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "auth/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(),
                                        ((PushTo) msg.obj).getData());
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }
                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "AUTH ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "AUTH ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/auth/sendAuthClient",
                    BPConnector.TYPE.POST, hashAuth, headers);
        }
    }

    /**
     * Checks whether the push service is usable for an application key and auth key. A null key
     * falls back to the key stored in Preferences; both keys must then be non-null and non-empty.
     * Example: passing null with "abc" stored sends appkey "abc". Passing "" skips the fallback
     * and reports C_PARAMS_ERROR.
     */
    public void sendIsUseAblePushServiceRequest(String companyApplicationKey,
                                                String authKey, Context context) {

        if (companyApplicationKey == null) {

            // A Preferences object is built only on this null path, so context is used here even
            // when the request is later rejected.
            Preferences preferences = new Preferences(context);
            companyApplicationKey = preferences.getAppKey();
        }

        // Runs after the fallback, so a stored key that is missing or empty also ends in
        // C_PARAMS_ERROR.
        if (companyApplicationKey == null || companyApplicationKey.equals("")) {
            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);
        } else if (authKey == null || authKey.equals("")) {
            sendResultWithInterface(PushErrorCode.C_PARAMS_ERROR,
                    null);
        } else {

            JSONObject jo = new JSONObject();

            try {
                jo.put("appkey", companyApplicationKey);
                jo.put("authKey", authKey);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> hashServiceUse = new HashMap<String, String>();
            hashServiceUse.put("msg", jo.toString());

            HeaderInfo headers = new HeaderInfo();
            headers.setAccept("application/json;");
            headers.setCharSet("UTF-8");

            BPHttpRequest request = new BPHttpRequest();
            // ServiceUseAbleParser reads this reply, and listeners receive its getData() value.
            request.injectParser(new ServiceUseAbleParser());

            request.setOnResponseListener(new IBPHandler() {
                @Override
                public void handleMessage(BPMessage msg) {
                    switch (msg.what) {
                        case HttpException.SUCCESS:
                            Log.i("MODEL", "USE_ABLE SUCCESS");
                            if (msg.obj != null && ((PushTo) msg.obj).getCode() != null) {

                                Log.i("MODEL", "use able/resultCode="
                                        + ((PushTo) msg.obj).getCode());

                                sendResultWithInterface(
                                        ((PushTo) msg.obj).getCode(),
                                        ((PushTo) msg.obj).getData());
                            } else {
                                sendResultWithInterface(PushErrorCode.S_OTHER_ERROR, null);
                            }
                            break;
                        case HttpException.ERROR_SYSTEM:
                            Log.i("MODEL", "USE_ABLE ERROR_SYSTEM");
                            sendResultWithInterface(PushErrorCode.C_ERROR_SYSTEM,
                                    msg.errorMsg);
                            break;
                        case HttpException.ERROR_HTTPSTATUS:
                            Log.i("MODEL", "USE_ABLE ERROR_HTTPSTATUS");
                            sendResultWithInterface(PushErrorCode.C_ERROR_HTTPSTATUS,
                                    msg.errorMsg);
                            break;
                    }
                }

            });

            request.send(Utils.getSmartPushServerUrl(context)
                    + "/device/checkPushType",
                    BPConnector.TYPE.POST, hashServiceUse, headers);
        }

    }

    /**
     * Delivers one result to every registered listener, synchronously on the calling thread and in
     * the order they were added. It does nothing when no listener was ever added. A listener must
     * not add listeners from inside sendResult, since changing the ArrayList during the for-each
     * throws ConcurrentModificationException. Exceptions thrown by a listener are not caught, so
     * they stop delivery to the later ones.
     */
    private void sendResultWithInterface(String resultCode, Object obj) {
        if (mIserverInterfaces != null && mIserverInterfaces.size() > 0) {

            for (IPushServerInterface listeners : mIserverInterfaces) {

                // Null entries can exist because setOnServerInterface adds whatever it is given.
                if(listeners != null) {
                    listeners.sendResult(resultCode, obj);
                }

            }
        }

    }

}
