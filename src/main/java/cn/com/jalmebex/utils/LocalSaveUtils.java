/*
 * Persists login-related state through Utils key-value storage: a guide flag, the user name and
 * password, a signed-in flag, the login response and a verification response. The two response
 * objects are turned into JSON with Gson and passed through Base64 before storing, and their fetch
 * methods reverse those steps. Every save method returns false instead of throwing when a step
 * fails. Every fetch of a stored object or of the credentials returns null on failure.
 * clearAllInfo logs the user out, but the saved credentials and the guide flag remain.
 */
package cn.com.jalmebex.utils;

import android.content.Context;

import cn.com.jalmebex.request.resp.LoginResp;
import cn.com.jalmebex.request.resp.VerifyIdentidyResp;
import cn.elviren.lib.app.utils.Base64;
import cn.elviren.lib.app.utils.Utils;

import com.google.gson.Gson;

public class LocalSaveUtils {

    /**
     * Storage keys. The two community keys are used here only by clearAllInfo, to remove values.
     */
    private static final String KEY_USER_NAME = "user_login_name";
    private static final String KEY_USER_PWD = "user_login_pwd";
    private static final String KEY_USER_IS_SIGNIN = "user_is_sign_in";
    private static final String KEY_USER_RESP = "user_resp_info";
    private static final String KEY_CURRENT_COMMUNITY_ID = "community_resp_id";
    private static final String KEY_CURRENT_COMMUNITY_NAME = "community_resp_name";
    private static final String CONTROL_CODE = "contro_code";

    /**
     *
     * @param context
     *            上下文
     * @return
     */
    public static boolean isGuide(Context context) {
        // Stays false if reading throws, so a failed read looks like "guide not done".
        boolean isGuide = false;
        try {
            isGuide = Utils.getBooleanValue(context, "user_is_guide");
        } catch (Exception e) {
        }
        return isGuide;
    }

    /**
     *
     * @param context
     *            上下文
     * @param isGuide
     * @return
     */
    public static boolean saveGuide(Context context, boolean isGuide) {
        boolean isSave = false;
        try {
            // isSave becomes true only if the save call returns without throwing.
            Utils.saveBooleanValue(context, "user_is_guide", isGuide);
            isSave = true;
        } catch (Exception e) {
        }
        return isSave;
    }

    /**
     *
     * @param context    上下文
     * @param userName   用户名
     * @param pwd   密码
     * @return  是否保存成功
     */
    public static boolean saveSignInInfo(Context context, String userName, String pwd){
        boolean isSave = false;
        try {
            // The name is written before the password. A null pwd throws after the name is stored,
            // so the method returns false with only the name saved. A null userName throws before
            // anything is written.
            Utils.saveStringValue(context, KEY_USER_NAME, Base64.encode(userName.getBytes()));
            Utils.saveStringValue(context, KEY_USER_PWD, Base64.encode(pwd.getBytes()));
            isSave = true;
        } catch (Exception e) {

        }
        return isSave;
    }

    /**
     *
     * @param context   上下文
     * @return  返回用户登陆信息 [用户名,密码]
     */
    public static String[] fetchSignInInfo(Context context){
        String[] info = null;
        try {
            // The array exists before decoding, but any failure replaces it with null, so callers
            // never get a half-filled array. Bytes and strings use the platform default charset on
            // both sides.
            info = new String[2];
            info[0] = new String(Base64.decode(Utils.getStringValue(context, KEY_USER_NAME)));
            info[1] = new String(Base64.decode(Utils.getStringValue(context, KEY_USER_PWD)));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     *
     * @param context   上下文
     * @return
     */
    public static boolean isSiginIn(Context context){
        // Unlike the other methods there is no try/catch, so any exception from Utils reaches the
        // caller.
        return Utils.getBooleanValue(context, KEY_USER_IS_SIGNIN);
    }

    /**
     *
     * @param context   上下文
     * @param isSignIn  用户是否登陆
     * @return
     */
    public static boolean saveUserIsSignin(Context context, boolean isSignIn){
        boolean isSave = false;
        try {
            Utils.saveBooleanValue(context, KEY_USER_IS_SIGNIN, isSignIn);
            isSave = true;
        }catch (Exception e){

        }
        return isSave;
    }

    /**
     *
     * @param context   上下文
     * @param data  登录响应
     * @return
     */
    public static boolean saveUser(Context context, LoginResp data){
        boolean isSave = false;
        try {
            // Stored form: Gson JSON, then default-charset bytes, then Base64 text under
            // KEY_USER_RESP. fetchUserInfo undoes these in reverse order.
            Utils.saveStringValue(context, KEY_USER_RESP, Base64.encode(new Gson().toJson(data).getBytes()));
            isSave = true;
        }catch (Exception e){

        }
        return isSave;
    }

    /**
     *
     * @param context   上下文
     * @return  登录信息
     */
    public static LoginResp fetchUserInfo(Context context){
        LoginResp resp = null;
        try {
            // A missing or undecodable value throws inside the try and leaves resp null.
            String json = new String(Base64.decode(Utils.getStringValue(context, KEY_USER_RESP)));
            resp = new Gson().fromJson(json, LoginResp.class);
        }catch (Exception e){

        }
        return resp;
    }

    /**
     *
     * @param context   上下文
     */
    public static void clearAllInfo(Context context){
        // The user name and password keys are not removed, so fetchSignInInfo still returns them
        // after this call.
        saveUserIsSignin(context, false);
        Utils.removeValue(context, KEY_USER_RESP);
        Utils.removeValue(context, KEY_CURRENT_COMMUNITY_ID);
        Utils.removeValue(context, KEY_CURRENT_COMMUNITY_NAME);
        Utils.removeValue(context, CONTROL_CODE);
    }

    /**
     * Uses the same JSON-then-Base64 scheme as saveUser, but under CONTROL_CODE. fetchControCode
     * reads it back.
     */
    public static boolean saveControCode(Context context, VerifyIdentidyResp result){
        boolean isSave = false;
        try{
            Utils.saveStringValue(context, CONTROL_CODE, Base64.encode(new Gson().toJson(result).getBytes()));
            isSave = true;
        }catch (Exception e){

        }
        return isSave;
    }

    public static VerifyIdentidyResp fetchControCode(Context context){
        VerifyIdentidyResp result = null;
        try{
            String json = new String(Base64.decode(Utils.getStringValue(context, CONTROL_CODE)));
            result = new Gson().fromJson(json, VerifyIdentidyResp.class);
        }catch (Exception e){

        }
        return result;
    }
}
