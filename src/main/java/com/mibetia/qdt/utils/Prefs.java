/*
 * Keeps the app's settings and login state in one SharedPreferences file through a lazily created
 * singleton, with one typed getter and setter per key. Setters write through a shared editor and
 * apply at once. Getters fall back to empty strings, false, zero or the DEFAULT_* address
 * constants when a key is missing. saveUserInfo, saveUserFromUpdate and setUserStateLogout bundle
 * several keys for login, profile update and logout, and checkAndUpdateServiceUrl moves stored
 * addresses from older defaults to current ones.
 */
package com.mibetia.qdt.utils;

import android.content.SharedPreferences;

import com.mibetia.qdt.base.App;
import com.mibetia.qdt.protocol.bean.CheckLoginResp;
import com.google.gson.Gson;

/**
 * 本地表存储
 */

public class Prefs {
    /**
     * Name of the preference file; changing it makes every key start over from its default.
     */
    private static final String TABLE_NAME = "qdt";

    //记录是否引导页已显示
    private static final String KEY_GUIDE = "Guide";
    private static final String KEY_RELOAD = "KEY_RELOAD";
    private static final String KEY_URL = "ServerUrl";
    private static final String APP_TOKEN = "Token";
    private static final String USER_ID = "UserId";
    private static final String PREF_USER_NAME = "UserName";
    private static final String PREF_PWD = "Password";
    private static final String USER_INFO = "UserInfo";
    private static final String KEY_PHOTO = "Photo";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_CONSTANT = "constant";
    private static final String KEY_MENU = "HeadMenu";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_OAUTH2 = "oauth2";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_DATE = "date";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_REFRESH_TOKEN_TIME = "refresh_token_time";
    private static final String REAL_NAME = "realName";
    private static final String REAL_USER_NAME = "username";
    private static final String KEY_SCHOOL_VERSION = "schoolVersion";
    private static final String KEY_SCHOOL_ID  = "schoolId";
    private static final String VALID_PHONE = "validPhone";
    private static final String PHONE = "Phone";
    private static final String KEY_THIRD_LAUNCH  = "isThirdLaunch";
    private static final String KEY_COURSE_URL = "courseUrl";
    private static final String KEY_WEB_ZSY_URL = "zsyUrl";
    private static final String KEY_BASE_WEB_URL = "baseWebUrl";
    private static final String KEY_OAUTH2_URL = "oauth2Url";
    private static final String KEY_PRIVACY = "privacy";


    /**
     * Only DEFAULT_URL, DEFAULT_BASE_WEB_URL, DEFAULT_WEB_ZSY_URL, DEFAULT_COURSE_URL and
     * DEFAULT_OAUTH2_URL serve as getter fallbacks here. The _O values are the older addresses
     * checkAndUpdateServiceUrl looks for, and the _TEST values are not referenced in this class.
     */
    public static final String DEFAULT_URL_TEST = "http://192.168.11.11";//测试地址
    public static final String DEFAULT_URL = "http://www.school-portal.example";
    public static final String DEFAULT_OAUTH2_URL_O = "http://203.0.113.30:9090";//正式环境
    public static final String DEFAULT_OAUTH2_URL_TEST = "http://192.168.11.9:9090";//测试地址
    public static final String DEFAULT_OAUTH2_URL = "http://203.0.113.20:9090";//资料库正式地址
    public static final String DEFAULT_COURSE_URL_TEST = "http://192.168.11.12:8088";//测试
    public static final String DEFAULT_COURSE_URL_O = "http://www.course-bank.example:8088";//原正式地址
    public static final String DEFAULT_COURSE_URL = "http://203.0.113.10:8088";//精品课程正式地址
    public static final String DEFAULT_WEB_ZSY_URL_TEST = "http://192.168.11.12";//测试
    public static final String DEFAULT_WEB_ZSY_URL = "http://zsy.school-portal.example";//正式
    public static final String DEFAULT_BASE_WEB_URL_TEST = "http://192.168.12.1:8088";//研发环境
    public static final String DEFAULT_BASE_WEB_URL_O = "http://www.school-portal.example:8088";//原正式地址
    public static final String DEFAULT_BASE_WEB_URL = "http://h5.school-portal.example";//正式原web地址


    private static Prefs prefs;
    /**
     * Both fields are initialized when the singleton is constructed, so App.getCtx() must already
     * return a context by the first getPrefs call; mode 0 keeps the file private to the app.
     */
    private SharedPreferences preferences = App.getCtx().getSharedPreferences(TABLE_NAME, 0);
    /**
     * One editor is reused by every setter. apply() updates the in-memory values at once and
     * writes to disk in the background, so a getter right after a setter sees the new value.
     */
    private SharedPreferences.Editor editor = preferences.edit();


    private Prefs() {

    }

    /**
     * Creates the instance on first use and returns the same one afterwards; every method,
     * including the bundled savers that call getPrefs() internally, works on that instance.
     */
    public static Prefs getPrefs() {
        if (prefs == null) {
            prefs = new Prefs();
        }
        return prefs;
    }

    //引导页
    public boolean getIsGuided() {
        return preferences.getBoolean(KEY_GUIDE, false);
    }

    /**
     * Only ever stores true; nothing in this class clears the guide or reload flags.
     */
    public void setIsGuided() {
        editor.putBoolean(KEY_GUIDE, true).apply();
    }

    //重新加载web页面
    public boolean getReload() {
        return preferences.getBoolean(KEY_RELOAD, false);
    }

    public void setReload() {
        editor.putBoolean(KEY_RELOAD, true).apply();
    }


    //app token
    public String getAppToken() {
        return preferences.getString(APP_TOKEN, "");
    }

    public void setAppToken(String appToken) {
        editor.putString(APP_TOKEN, appToken).apply();
    }

    //服务器地址
    public String getServerUrl() {
        // Falls back to DEFAULT_URL until setServerUrl stores a value; checkAndUpdateServiceUrl
        // does not touch this key.
        return preferences.getString(KEY_URL, DEFAULT_URL);
    }
    public void setServerUrl(String url) {
        editor.putString(KEY_URL, url).apply();
    }

    //web地址
    public String getBaseWebUrl() {
        return preferences.getString(KEY_BASE_WEB_URL, DEFAULT_BASE_WEB_URL);
    }
    public void setBaseWebUrl(String url) {
        editor.putString(KEY_BASE_WEB_URL, url).apply();
    }

    //web精品课地址
    public String getWebZsyUrl() {
        return preferences.getString(KEY_WEB_ZSY_URL, DEFAULT_WEB_ZSY_URL);
    }
    public void setWebZsyUrl(String url) {
        editor.putString(KEY_WEB_ZSY_URL, url).apply();
    }

    //课堂教学地址
    public String getCourseUrl() {
        return preferences.getString(KEY_COURSE_URL, DEFAULT_COURSE_URL);
    }

    public void setCourseUrl(String url) {
        editor.putString(KEY_COURSE_URL, url).apply();
    }

    //默认oauth地址
    public String getDefaultOauth2Url() {
        return preferences.getString(KEY_OAUTH2_URL, DEFAULT_OAUTH2_URL);
    }

    public void setDefaultOauth2Url(String url) {
        editor.putString(KEY_OAUTH2_URL, url).apply();
    }

    //是否阅读隐私政策
    public boolean isPrivacy() {
        return preferences.getBoolean(KEY_PRIVACY, false);
    }

    public void setIsPrivacy(boolean value) {
        editor.putBoolean(KEY_PRIVACY,value).apply();
    }

    /**
     * Reads the "UserName" key, which only setUserName writes; the login name stored by
     * saveUserInfo lives under "username" and is read with getUsername.
     */
    public String getUserName() {
        return preferences.getString(PREF_USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(PREF_USER_NAME, userName).apply();
    }

    public String getUsername() {
        return preferences.getString(REAL_USER_NAME, "");
    }

    public void setUsername(String username) {
        editor.putString(REAL_USER_NAME, username).apply();
    }

    /**
     * realName is filled by saveUserInfo and saveUserFromUpdate from the result's getUserName(),
     * not from its getUsername().
     */
    public String getRealName() {
        return preferences.getString(REAL_NAME, "");
    }

    public void setRealName(String realName) {
        editor.putString(REAL_NAME, realName).apply();
    }

    /**
     * Returns the value exactly as setPassword stored it; logout does not remove this key.
     */
    public String getPassword() {
        return preferences.getString(PREF_PWD, "");
    }

    public void setPassword(String password) {
        editor.putString(PREF_PWD, password).apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId).apply();
    }

    /**
     * Holds the whole login result serialized with Gson; saveUserInfo and saveUserFromUpdate
     * overwrite it.
     */
    public String getUserInfo() {
        return preferences.getString(USER_INFO, "");
    }

    public void setUserInfo(String userInfo) {
        editor.putString(USER_INFO, userInfo).apply();
    }


    public void setSchoolVersion(String schoolVersion) {
        editor.putString(KEY_SCHOOL_VERSION,schoolVersion).apply();
    }

    /**
     * When written by saveUserInfo this holds the Gson JSON of the result's school version object,
     * not a plain version string.
     */
    public String getSchoolVersion() {
        return preferences.getString(KEY_SCHOOL_VERSION,"");
    }

    public void setSchoolId(String schoolId){
        editor.putString(KEY_SCHOOL_ID,schoolId).apply();
    }
    public String getSchoolId(){
        return  preferences.getString(KEY_SCHOOL_ID,"");
    }

    public String getPhoto(){
        return preferences.getString(KEY_PHOTO,"");
    }

    public void setPhoto(String url){
        editor.putString(KEY_PHOTO,url).apply();
    }

    public String getVideoUrl(){
        return preferences.getString(KEY_VIDEO,"");
    }

    public void setVideoUrl(String url){
        editor.putString(KEY_VIDEO,url).apply();
    }

    public String getHeadMenu() {
        return preferences.getString(KEY_MENU, "");
    }

    public void setHeadMenu(String headMenu) {
        editor.putString(KEY_MENU, headMenu).apply();
    }

    public String getGradeId() {
        return preferences.getString(KEY_GRADE, "");
    }

    public void setConstant(String constant) {
        editor.putString(KEY_CONSTANT, constant).apply();
    }

    public String getConstant() {
        return preferences.getString(KEY_CONSTANT, "");
    }

    public void setGradeId(String gradeId) {
        editor.putString(KEY_GRADE, gradeId).apply();
    }


    /**
     * Oauth2TokenInfo
     */
    public void setOauth2(String oauth2Json) {
        // Stores the OAuth2 token info as a JSON string; passing null, as logout does, removes the
        // key so getOauth2TokenInfo returns "".
        editor.putString(KEY_OAUTH2, oauth2Json).apply();
    }

    public String getOauth2TokenInfo() {
        return preferences.getString(KEY_OAUTH2, "");
    }


    /**
     * Access Token
     */
    public void setAccessToken(String accessToken) {
        editor.putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }


    /**
     * Refresh Token
     */
    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public void setRefreshToken(String refreshToken) {
        editor.putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }


    /**
     * Refresh Token时间
     */
    public long getRefreshTokenTime() {
        // 0 means no refresh time is stored; logout resets it to 0.
        return preferences.getLong(KEY_REFRESH_TOKEN_TIME, 0L);
    }

    public void setRefreshTokenTime(long date) {
        editor.putLong(KEY_REFRESH_TOKEN_TIME, date).apply();
    }


    /**
     *  本地时间
     */
    public  void setDate(String date){
        // Kept as the caller's string; no format is checked here.
        editor.putString(KEY_DATE,date).apply();
    }

    public  String getDate(){
       return preferences.getString(KEY_DATE,"");
    }
    
    /**
     *  验证手机
     */
    public void  setValidPhone(boolean validPhone){
        editor.putBoolean(VALID_PHONE,validPhone).apply();
    }

    public boolean isValidPhone(){
        return preferences.getBoolean(VALID_PHONE,false);
    }

    /**
     *  手机号
     */
    public void setPhone(String phone){
        editor.putString(PHONE,phone).apply();
    }

    public String getPhone(){
        return preferences.getString(PHONE,"");
    }

    /**
     *  第三方启动
     */
    public boolean isThirdLaunch() {
        return preferences.getBoolean(KEY_THIRD_LAUNCH, false);
    }
    public void setIsThirdLaunch(boolean value) {
        editor.putBoolean(KEY_THIRD_LAUNCH, value).apply();
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(CheckLoginResp.ResultBean result){
        // A null result leaves every stored value unchanged.
        if(result == null) return ;
        // Writes twelve keys from the login result; the password, server addresses and OAuth2
        // tokens are not touched.
        Prefs.getPrefs().setAppToken(result.getAppToken());
        Prefs.getPrefs().setUserId(result.getId());
        Prefs.getPrefs().setSchoolId(result.getSchoolId());
        Prefs.getPrefs().setUsername(result.getUsername());
        Prefs.getPrefs().setUserInfo(new Gson().toJson(result));
        Prefs.getPrefs().setPhoto(result.getHeadIcon());
        Prefs.getPrefs().setGradeId(result.getGradeId());
        Prefs.getPrefs().setVideoUrl(result.getAliyunOssUrl());
        Prefs.getPrefs().setRealName(result.getUserName());
        Prefs.getPrefs().setValidPhone(result.isValidPhone());
        Prefs.getPrefs().setPhone(result.getPhone());
        Prefs.getPrefs().setSchoolVersion(new Gson().toJson(result.getSchoolVersion()));
    }

    public void saveUserFromUpdate(CheckLoginResp.ResultBean result){
        // Refreshes only the stored JSON and the real name; token, id and the other profile keys
        // keep their login-time values.
        Prefs.getPrefs().setUserInfo(new Gson().toJson(result));
        Prefs.getPrefs().setRealName(result.getUserName());
    }

    /**
     * 用户状态设置为登出
     */
    public void setUserStateLogout() {
        // SharedPreferences treats a null string as removal, so these getters then return "". User
        // id, names, password and profile keys stay stored.
        Prefs.getPrefs().setAppToken(null);
        Prefs.getPrefs().setAccessToken(null);
        Prefs.getPrefs().setRefreshToken(null);
        Prefs.getPrefs().setRefreshTokenTime(0L);
        Prefs.getPrefs().setOauth2(null);
    }

    /**
     * 将已保存的旧地址更新为新地址
     */
    public void checkAndUpdateServiceUrl() {
        // Only exact matches of the old defaults are replaced, so an address set by hand survives,
        // and an unset key reads as the new default so nothing is written. For example, a stored
        // course address equal to DEFAULT_COURSE_URL_O becomes DEFAULT_COURSE_URL, while any other
        // value is kept.
        if(DEFAULT_BASE_WEB_URL_O.equals(getBaseWebUrl())){
            setBaseWebUrl(DEFAULT_BASE_WEB_URL);
        }
        if (DEFAULT_OAUTH2_URL_O.equals(getDefaultOauth2Url())){
            setDefaultOauth2Url(DEFAULT_OAUTH2_URL);
        }
        if(DEFAULT_COURSE_URL_O.equals(getCourseUrl())){
            setCourseUrl(DEFAULT_COURSE_URL);
        }
    }
}
