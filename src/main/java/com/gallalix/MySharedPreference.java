/*
 * Wraps one private preferences file named "mRecharge" with get and set pairs for login and
 * account values, plus access by any key. Every write opens an editor and calls commit, so the
 * value is written synchronously before the method returns, and the boolean result is ignored.
 * Most getters return an empty string when a key is absent, while getPin and getPref return null.
 * checkSharedPrefs reports only whether a key exists, which is how MainActivity chooses the next
 * screen.
 */
package com.gallalix;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    Context context;
    /**
     * MainActivity checks this key name as a literal, so the two must stay the same.
     */
    public static final String USER_PIN = "user_pin";
    public static final String USER_CHOOSE = "user_choose";
    public static final String PIN = "pin";
    SharedPreferences preferences;

    /**
     * Every instance opened with the same file name reads and writes the same shared store,
     * whichever context it was built from.
     */
    public MySharedPreference(Context context){
        this.context=context;
        preferences=context.getSharedPreferences("mRecharge",Context.MODE_PRIVATE);
    }

    /**
     * Stored under "uniqueCode", the key whose presence MainActivity checks before routing.
     */
    public void setUniqueCode(String uniqueCode){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueCode", uniqueCode);
        editor.commit();
    }

    public String getuniqueCode() {
        return preferences.getString("uniqueCode", "");
    }


    public String getMemberId() {
        return preferences.getString("memberId", "");
    }

    public void setMemberId(String memberId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberId", memberId);
        editor.commit();
    }

    public String getUniqueToken() {
        return preferences.getString("uniqueToken", "");
    }

    public void setUniqueToken(String uniqueToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uniqueToken", uniqueToken);
        editor.commit();
    }

    public String getMobile() {
        return preferences.getString("mobile", "");
    }

    /**
     * Saving any mobile value, even an empty string, makes checkSharedPrefs("mobile") true, so
     * launch routing no longer sends the user to LoginActivity.
     */
    public void setMobile(String mobile) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobile", mobile);
        editor.commit();
    }

    public String getImei() {
        return preferences.getString("imei", "");
    }

    public void setImei(String imei) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("imei", imei);
        editor.commit();
    }

    public String getType() {
        return preferences.getString("type", "");
    }

    public void setType(String type) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("type", type);
        editor.commit();
    }

    public String getLogoUrl() {
        return preferences.getString("logoUrl", "");
    }

    public void setLogoUrl(String logoUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("logoUrl", logoUrl);
        editor.commit();
    }
    public String getServerUrl() {
        return preferences.getString("serverUrl", "");
    }

    public void setServerUrl(String serverUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("serverUrl", serverUrl);
        editor.commit();
    }

    public String getMemberType() {
        return preferences.getString("memberType", "");
    }

    public void setMemberType(String memberType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberType", memberType);
        editor.commit();
    }

    public String getMemberName() {
        return preferences.getString("memberName", "");
    }

    public void setMemberName(String memberName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("memberName", memberName);
        editor.commit();
    }

    public String getCompanyName() {
        return preferences.getString("companyName", "");
    }

    public void setCompanyName(String companyName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public String getNotice() {
        return preferences.getString("notice", "");
    }

    public void setNotice(String notice) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notice", notice);
        editor.commit();
    }

    public String getBalance() {
        return preferences.getString("balance", "");
    }

    public void setBalance(String balance) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("balance", balance);
        editor.commit();
    }

    /**
     * Writes under USER_PIN ("user_pin"), the key that launch routing tests to decide between
     * asking for a PIN and the token check.
     */
    public void savePin(String pin) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_PIN, pin);
        editor.commit();
    }

    public void savechoose(String memberType) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_CHOOSE, memberType);
        editor.commit();
    }



    /**
     * The null default lets callers tell a PIN that was never saved from an empty one.
     */
    public String getPin() {
        return preferences.getString(USER_PIN, null);
    }


    //setting String
    public void putPref(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //Getting String
    public String getPref(String key){
        return preferences.getString(key, null);
    }
    //For removing SharedPreferences

    public void clearSharedPrefs(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    //Check SharedPreference
    public boolean checkSharedPrefs(String key){
        if(preferences.contains(key)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Removes only the PIN. With a mobile number still saved, the next launch routes to
     * PinActivity.
     */
    public void clearParticular() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(USER_PIN);
        editor.commit();
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public void deletePreference(String key){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
