// Stand-in for the WeChat SDK's WXTextObject: text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject() {
	}

	public WXTextObject(String text) {
		this.text = text;
	}

	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
