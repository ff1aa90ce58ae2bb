/*
 * Holds six string values and persists them as JSON in the app's private files, using Gson in both
 * directions. store serializes the whole object over the file named by INFO_FILE, and
 * unserializeStored parses that same file back, so values set before store come back from the next
 * unserializeStored.
 */
package com.calrinex.content;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Info {

    /**
     * Name of the private file used by both store and unserializeStored; changing it leaves data
     * written under the old name unread.
     */
    public static final String INFO_FILE = "info.json";

    /**
     * Never returns null: a missing file, a read error, malformed JSON or a null parse result all
     * end in a fresh Info whose fields are null.
     */
    public static Info unserializeStored(Context context) {
        Gson gson = new Gson();
        Info info = null;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.openFileInput(INFO_FILE)))) {
            info = gson.fromJson(br, Info.class);
        } catch (Exception e) {
            info = null;
        }
        return info != null ? info : new Info();
    }

    /**
     * Gson fills these by matching JSON keys to field names, so renaming a field changes the key
     * written to and expected in the stored file.
     */
    private String smsQuestions;
    private String whatsAppQuestions;
    private String lineQuestions;
    private String facebookUser;
    private String twitterUser;
    private String twitterHashtag;

    public String getSmsQuestions() {
        return smsQuestions;
    }

    public void setSmsQuestions(String smsQuestions) {
        this.smsQuestions = smsQuestions;
    }

    public String getWhatsAppQuestions() {
        return whatsAppQuestions;
    }

    public void setWhatsAppQuestions(String whatsAppQuestions) {
        this.whatsAppQuestions = whatsAppQuestions;
    }

    public String getLineQuestions() {
        return lineQuestions;
    }

    public void setLineQuestions(String lineQuestions) {
        this.lineQuestions = lineQuestions;
    }

    public String getFacebookUser() {
        return facebookUser;
    }

    public void setFacebookUser(String facebookUser) {
        this.facebookUser = facebookUser;
    }

    public String getTwitterHashtag() {
        return twitterHashtag;
    }

    public void setTwitterHashtag(String twitterHashtag) {
        this.twitterHashtag = twitterHashtag;
    }

    public String getTwitterUser() {
        return twitterUser;
    }

    public void setTwitterUser(String twitterUser) {
        this.twitterUser = twitterUser;
    }

    /**
     * Overwrites the file in MODE_PRIVATE and returns false, instead of throwing, if opening or
     * writing fails.
     */
    public boolean store(Context context) {
        Gson gson = new Gson();
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(INFO_FILE, Context.MODE_PRIVATE)));
            gson.toJson(this, bw);
            bw.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
