// Stand-in for the WeChat SDK's WXWebpageObject: a web page link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0;
	}

	@Override
	public String toString() {
		return "WXWebpageObject(" + webpageUrl + ")";
	}
}
