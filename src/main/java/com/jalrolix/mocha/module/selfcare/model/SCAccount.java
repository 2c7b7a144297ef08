/*
 * Collects sign-up and login fields for an account and turns them into JSON request bodies.
 * Callers fill the fields through the constructors and setters, then call accountLoginToString for
 * login or accountRegisterToString for registration. Each builds a fresh JSONObject from the
 * current field values and returns its text, or null if building it throws. Fields that are null
 * at that moment are left out of the output, because putting a null value removes the key.
 */
package com.jalrolix.mocha.module.selfcare.model;

import c.g.b.menu.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SCAccount {
    private static final String TAG = SCAccount.class.getSimpleName(); ;
    private String email, userName, passWord, fullName, nrcOrPassport, phoneNumber, accessTokenFacebook;
    private SCSecretQuestion secretQuestion;

    public SCAccount() {
    }

    /**
     * Sets only the credentials and leaves every other field null until a setter fills it, so a
     * login body built right away holds just username and password.
     */
    public SCAccount(String userName, String password){
        this.userName = userName;
        this.passWord = password;
    }

    /**
     * Sends four keys. Email, full name, NRC or passport and the secret question are not included
     * here, even if they are set.
     */
    public String accountLoginToString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("facebookAccessToken", accessTokenFacebook);
            jsonObject.put("username", userName);
            jsonObject.put("password", passWord);
            jsonObject.put("phoneNumber", phoneNumber);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String accountRegisterToString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("username", userName);
            jsonObject.put("password", passWord);
            jsonObject.put("fullName", fullName);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("nrcOrPassport", nrcOrPassport);
            jsonObject.put("facebookAccessToken", accessTokenFacebook);
            // The secret question goes out as a nested object whose answer and questionId are read
            // from the SCSecretQuestion getters.
            if (secretQuestion != null) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("answer", secretQuestion.getAnswer());
                jsonObject1.put("questionId", secretQuestion.getQuestionId());
                jsonObject.put("secretQuestionRequest", jsonObject1);
            } else {
                // With Android's org.json, putting null removes the key, so without a secret
                // question the body has no secretQuestionRequest entry at all.
                jsonObject.put("secretQuestionRequest", null);
            }
            Logger.d(TAG, "accountRegisterToString");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAccessTokenFacebook() {
        return accessTokenFacebook;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNrcOrPassport() {
        return nrcOrPassport;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public SCSecretQuestion getSecretQuestion() {
        return secretQuestion;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccessTokenFacebook(String accessTokenFacebook) {
        this.accessTokenFacebook = accessTokenFacebook;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setNrcOrPassport(String nrcOrPassport) {
        this.nrcOrPassport = nrcOrPassport;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSecretQuestion(SCSecretQuestion secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
