/*
 * Builds a SOAP envelope from a method name and a key=value query string, posts it to the
 * configured endpoint and extracts the text of the first return element in the reply. Endpoint,
 * namespace and timeout are read from Config once, when the class loads, and every instance shares
 * them.
 */
package com.velrovel.cimiss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NodeList;

import com.velrovel.util.Config;

/**
 * CIMISS web service 调用：SOAP 1.1 POST，返回 return 元素的文本
 */
public class WebsUtil {
	private static Log log = LogFactory.getLog(WebsUtil.class);
	public static String wsdl = Config.get("cimiss.wsdl");
	public static String targetNamespace = Config.get("cimiss.targetNamespace");
	/**
	 * A non-numeric setting throws during class initialization, which leaves the class unusable.
	 */
	public static long timeoutInMilliSeconds = Long.parseLong(Config.get("cimiss.timeoutInMilliSeconds", "60000"));

	/**
	 * @param method 方法名，如 callAPI_to_serializedStr
	 * @param params key=value&key=value
	 */
	public String getWsString(String method, String params) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		body.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"")
				.append(StringEscapeUtils.escapeXml(targetNamespace)).append("\"><soapenv:Body><ns:").append(method).append(">");
		// Pairs without '=' or with an empty key are skipped, so 'a=1&b&=2' yields only <a>1</a>.
		// Only the values are XML-escaped.
		for (String pair : params.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				String key = pair.substring(0, i);
				body.append("<").append(key).append(">").append(StringEscapeUtils.escapeXml(pair.substring(i + 1)))
						.append("</").append(key).append(">");
			}
		}
		body.append("</ns:").append(method).append("></soapenv:Body></soapenv:Envelope>");
		try {
			// Drops a trailing '?wsdl' (5 characters) so the POST goes to the service address
			// rather than to the WSDL document.
			String address = wsdl.endsWith("?wsdl") ? wsdl.substring(0, wsdl.length() - 5) : wsdl;
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			// The same limit applies to connecting and to each read.
			conn.setConnectTimeout((int) timeoutInMilliSeconds);
			conn.setReadTimeout((int) timeoutInMilliSeconds);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conn.setRequestProperty("SOAPAction", "\"" + targetNamespace + method + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status of 400 or above reads the error stream, so the body of a SOAP fault is
			// still parsed.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				reply.write(b, 0, len);
			}
			in.close();
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// Namespace-aware parsing with '*' finds return in whatever namespace the reply uses.
			NodeList ret = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply.toByteArray()))
					.getElementsByTagNameNS("*", "return");
			return ret.getLength() > 0 ? ret.item(0).getTextContent() : null;
		} catch (Exception e) {
			log.error("调用cimiss服务失败:" + wsdl, e);
			return null;
		}
	}
}
