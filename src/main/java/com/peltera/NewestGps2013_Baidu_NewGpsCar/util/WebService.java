/*
 * A WebService is built per call with the operation name and given its parameters through
 * SetProperty, and Get does all the work. Get writes the envelope with each parameter as a child
 * element in list order, posts it with a quoted SOAPAction header, and pull-parses the reply for
 * the first element named resultName. The host is read from AppData on every Get, so a changed
 * address applies from the next call. Any failure (connect, timeout, HTTP error status, parse) is
 * logged and turned into null, and a reply without the element also gives null.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One SOAP 1.1 call to the server saved in AppData (host:port). Set the parameters, then Get sends
 * the request and returns the text of the named result element, or null when the call fails.
 */
public class WebService {
	/**
	 * This is used twice: as the xmlns of the operation element, and as the prefix of the
	 * SOAPAction header, where the operation name is appended.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private Context context;
	private String soapAction;
	private List<WebServiceProperty> propertyList;

	public WebService(Context context, String soapAction) {
		this.context = context;
		this.soapAction = soapAction;
	}

	public void SetProperty(List<WebServiceProperty> propertyList) {
		this.propertyList = propertyList;
	}

	public String Get(String resultName) {
		try {
			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
					.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
					.append("<").append(soapAction).append(" xmlns=\"").append(NAMESPACE).append("\">");
			// Without SetProperty the operation element is sent empty.
			if (propertyList != null) {
				for (WebServiceProperty p : propertyList) {
					// Values go through String.valueOf, so ints become decimal text and a null
					// value becomes the text "null".
					body.append("<").append(p.property).append(">").append(escape(String.valueOf(p.value)))
							.append("</").append(p.property).append(">");
				}
			}
			body.append("</").append(soapAction).append("></soap:Body></soap:Envelope>");

			String host = ((AppData) context.getApplicationContext()).getHost();
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/Service.asmx").openConnection();
			// A dead host fails after 10 s, and a stalled reply fails after 20 s without data.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Events are walked until the first start tag with the wanted name. nextText
				// returns its text content, and the finally block still runs on that return.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && resultName.equals(parser.getName())) {
						return parser.nextText();
					}
				}
			} finally {
				// Because this is in finally, the stream and the connection are released both
				// after a found result and after a parse error.
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("WebService", soapAction + ": " + e);
		}
		return null;
	}

	private static String escape(String str) {
		// "&" is replaced first so the ampersands added by "&lt;" and "&gt;" are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
