/*
 * Calls the account service for registration, password reset, UID lookup, account login, device
 * login and verification codes. Each method builds an endpoint URL and defines an anonymous
 * BaseAsyncResponseHandler whose parseSucObj turns the parsed XmlResponse into a result entity. It
 * then fills RequestParams and passes everything to the action object inherited from BaseApi as an
 * XML-typed GET request. The methods return nothing, and callers get outcomes only through the
 * RequestListener given to the handler.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.LoginInfo;
import com.obvirio.epaper.magazine.api.entity.LoginResultInfo;
import com.obvirio.epaper.magazine.api.entity.RegisterInfo;
import com.obvirio.epaper.magazine.api.entity.ResetPwInfo;
import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.api.entity.UidResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 账户服务接口
 * 
 */
public class AccountApi extends BaseApi {

    /**
     * 注册
     *
     * @param context
     * @param registerInfo
     * @param listener
     */
    public void getRegister(final Context context, final RegisterInfo registerInfo, final RequestListener listener) {
        // Every method joins the same service base to its own operation path.
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        url.append("/account/reg.do");
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                // A new AsyncResult is built from the incoming one and its obj is replaced, so the
                // listener's result carries the entity instead of the raw XmlResponse.
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    // obj must be an XmlResponse, which matches the XMLRESPONSE type requested
                    // below. Anything else throws ClassCastException.
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    ResponseResultInfo responseResultInfo = new ResponseResultInfo();
                    responseResultInfo.setResponse_code(xmlResponse.getResponse_code());
                    // Only response code 0 sets success. Any other code is still copied into
                    // response_code, so for example a code of 3 reaches the caller as 3, with
                    // success never set here.
                    if (xmlResponse.getResponse_code() == 0) {
                        responseResultInfo.setSuccess(true);
                    }
                    objResult.setObj(responseResultInfo);
                } else {
                    // With no result, the returned object is explicitly marked as failed and gets
                    // no entity.
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        RequestParams urlParam = new RequestParams();
        // The user name is URL-encoded twice before DESPlus.encode. A space becomes "+" and then
        // "%2B", and "%" becomes "%25" and then "%2525".
        String nickName = registerInfo.getUsername();
        try {
            nickName = URLEncoder.encode(nickName, "UTF-8");
            nickName = URLEncoder.encode(nickName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch does not run in practice.
            e.printStackTrace();
        }
        // The phone number goes through DESPlus.encode and the password through Utils.encryptMode.
        // The verification code is sent exactly as entered.
        urlParam.put("mbe", DESPlus.encode(registerInfo.getPhoneNum()));
        urlParam.put("pw", Utils.encryptMode(registerInfo.getPassword()));
        urlParam.put("verify", registerInfo.getVerify());
        urlParam.put("user_name", DESPlus.encode(nickName));

        // The three null arguments are positional, and their order must match asyncRequest's
        // signature.
        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), urlParam, null, HTTP_METHOD.GET,
                responseHandler);
    }

    /**
     * 重置密码
     * 
     * @param context
     * @param resetPw
     * @param listener
     */
    public void getResetPw(final Context context, final ResetPwInfo resetPw, final RequestListener listener) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        url.append("/account/pf.do");
        // Uses the same result mapping as registration: only code 0 counts as success.
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    ResponseResultInfo responseResultInfo = new ResponseResultInfo();
                    responseResultInfo.setResponse_code(xmlResponse.getResponse_code());
                    if (xmlResponse.getResponse_code() == 0) {
                        responseResultInfo.setSuccess(true);
                    }
                    objResult.setObj(responseResultInfo);
                } else {
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        RequestParams urlParam = new RequestParams();
        // Sends the same fields as registration except user_name. pw carries the new password.
        urlParam.put("mbe", DESPlus.encode(resetPw.getPhoneNum()));
        urlParam.put("pw", Utils.encryptMode(resetPw.getPassword()));
        urlParam.put("verify", resetPw.getVerify());

        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), urlParam, null, HTTP_METHOD.GET,
                responseHandler);
    }

    /**
     * 获取用户UID
     * 
     * @param context
     * @param listener
     */
    public void getUid(final Context context, final RequestListener listener) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        url.append("/account/gid.do");
        // This call takes no input, and the UID comes only from the response.
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    UidResultInfo uidResultInfo = new UidResultInfo();
                    // Only the uid is copied. The response code is not read, so any non-null
                    // result produces a UidResultInfo.
                    uidResultInfo.setUid(xmlResponse.getUid());
                    objResult.setObj(uidResultInfo);
                } else {
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        // The parameter map is null because nothing is sent.
        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), null, null, HTTP_METHOD.GET,
                responseHandler);
    }

    /**
     * 账号登录 type: 1
     *
     * @param context
     * @param loginInfo
     * @param listener
     */
    public void getUserLogin(final Context context, final LoginInfo loginInfo, final RequestListener listener) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        // This is the same endpoint as getTokenLogin. Only the type parameter differs between the
        // two.
        url.append("/account/login.do");

        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    LoginResultInfo loginResultInfo = new LoginResultInfo();
                    loginResultInfo.setResponse_code(xmlResponse.getResponse_code());
                    if (xmlResponse.getResponse_code() == 0) {
                        loginResultInfo.setSuccess(true);
                    }
                    // Identity and membership fields come from the response, but user_name and
                    // user_password are taken from the submitted loginInfo.
                    loginResultInfo.setUser_id(xmlResponse.getUid());
                    loginResultInfo.setUc_id(xmlResponse.getUcId());
                    loginResultInfo.setUser_mobile(xmlResponse.getUserMobile());
                    loginResultInfo.setUser_province(xmlResponse.getUserProvince());
                    loginResultInfo.setTone_open(xmlResponse.getToneOpen());
                    loginResultInfo.setMember_level(xmlResponse.getMemberLevel());
                    loginResultInfo.setUser_name(loginInfo.getPhoneNum());
                    loginResultInfo.setUser_password(loginInfo.getPassword());
                    objResult.setObj(loginResultInfo);
                } else {
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        // The phone number is URL-encoded twice before DESPlus.encode. Digits pass through
        // unchanged, while a leading "+" becomes "%2B" and then "%252B".
        String phoneStr = null;
        try {
            phoneStr = URLEncoder.encode(loginInfo.getPhoneNum(), "UTF-8");
            phoneStr = URLEncoder.encode(phoneStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams urlParam = new RequestParams();
        urlParam.put("mbe", DESPlus.encode(phoneStr));
        urlParam.put("pw", Utils.encryptMode(loginInfo.getPassword()));
        // Type 1 selects account login, and getTokenLogin sends 0 to the same endpoint.
        urlParam.put("type", "1");
        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), urlParam, null,
                HTTP_METHOD.GET, responseHandler);
    }

    /**
     * 无账户登录 账号类型 0无账号/本机登录
     *
     * @param context
     * @param listener
     */
    public void getTokenLogin(final Context context, final RequestListener listener) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        url.append("/account/login.do");

        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    LoginResultInfo loginResultInfo = new LoginResultInfo();
                    loginResultInfo.setResponse_code(xmlResponse.getResponse_code());
                    if (xmlResponse.getResponse_code() == 0) {
                        loginResultInfo.setSuccess(true);
                    }
                    loginResultInfo.setUser_id(xmlResponse.getUid());
                    loginResultInfo.setUc_id(xmlResponse.getUcId());
                    loginResultInfo.setUser_mobile(xmlResponse.getUserMobile());
                    loginResultInfo.setUser_province(xmlResponse.getUserProvince());
                    loginResultInfo.setTone_open(xmlResponse.getToneOpen());
                    loginResultInfo.setMember_level(xmlResponse.getMemberLevel());
                    // Without an account, the name comes from the response and the password is
                    // stored as an empty string.
                    loginResultInfo.setUser_name(xmlResponse.getUserName());
                    loginResultInfo.setUser_password("");
                    objResult.setObj(loginResultInfo);
                } else {
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        // Only the type is sent, with no phone number or password.
        RequestParams urlParam = new RequestParams();
        // 0无账号
        urlParam.put("type", "0");
        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), urlParam, null,
                HTTP_METHOD.GET, responseHandler);
    }

    /**
     * 获取验证码
     * 
     * @param context
     * @param phoneNum
     * @param listener
     */
    public void getVerify(final Context context, final String phoneNum, final RequestListener listener) {
        StringBuilder url = new StringBuilder();
        url.append("http://api.example:881/accountif");
        url.append("/account/gvc.do");
        BaseAsyncResponseHandler responseHandler = new BaseAsyncResponseHandler(listener) {

            @Override
            public AsyncResult parseSucObj(AsyncResult result) {
                AsyncResult objResult = new AsyncResult(result);
                if (result != null) {
                    XmlResponse xmlResponse = (XmlResponse)result.getObj();
                    ResponseResultInfo responseResultInfo = new ResponseResultInfo();
                    responseResultInfo.setResponse_code(xmlResponse.getResponse_code());
                    if (xmlResponse.getResponse_code() == 0) {
                        responseResultInfo.setSuccess(true);
                    }
                    objResult.setObj(responseResultInfo);
                } else {
                    objResult.setSuccess(false);
                }
                return objResult;
            }
        };

        RequestParams urlParam = new RequestParams();
        // Here the phone number goes through Utils.encryptMode rather than DESPlus.encode, and it
        // is not URL-encoded.
        urlParam.put("mbe", Utils.encryptMode(phoneNum));
        action.asyncRequest(context, RESULT_TYPE.XMLRESPONSE, null, true, url.toString(), urlParam, null, HTTP_METHOD.GET,
                responseHandler);
    }

}
