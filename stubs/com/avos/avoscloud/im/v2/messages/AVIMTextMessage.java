// Stand-in for the LeanCloud chat SDK's AVIMTextMessage: a text message with its attributes.
package com.avos.avoscloud.im.v2.messages;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMMessage {
    private String text;
    private Map<String, Object> attrs = new HashMap<String, Object>();

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs != null ? attrs : new HashMap<String, Object>();
    }

    /** Never null: a message sent without attributes has an empty map. */
    public Map<String, Object> getAttrs() {
        return attrs;
    }

    /** The typed content as the service carries it: {"_lctype":-1,"_lctext":...,"_lcattrs":{...}}. */
    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        json.put("_lctype", -1);
        json.put("_lctext", text);
        json.put("_lcattrs", attrs);
        return json.toJSONString();
    }
}
