package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The secret question of a self-care account and the user's answer to it.
 */
public class SCSecretQuestion implements Serializable {
    @SerializedName("questionId")
    private String questionId;
    @SerializedName("answer")
    private String answer;

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswer() {
        return answer;
    }
}
