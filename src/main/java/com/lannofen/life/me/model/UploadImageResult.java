/*
 * Records the outcome of an image upload: parseResponse takes the server's JSON reply and, when it
 * carries a non-empty id, builds the resource URL and marks success.
 */
package com.lannofen.life.me.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The result of uploading an image
 */
public class UploadImageResult {

    private String fileName = "";
    private String url;
    private JSONObject response;
    private boolean success = false;

    public UploadImageResult(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Meaningful only after a successful parseResponse; before that, url is null and the path
     * begins with the text null.
     */
    public String getFullPath() {
        return url + "/" + fileName;
    }

    public void parseResponse(JSONObject json) {
        this.response = json;
        if (response != null) {
            String id = response.optString("id");
            // A missing id reads as empty text and counts as failure, leaving url unchanged.
            if (!TextUtils.isEmpty(id)) {
                url = "http://res.example/chat/" + id;
                success = true;
            } else {
                success = false;
            }
        } else {
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "UploadImageResult{" +
                "fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", success=" + success +
                '}';
    }
}
