package com.norteto.plates;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * Helpers shared by the servlets and the commands: request parameters, Y/N flags, XML parsing
 * and the XML answer that the browser renders with the stylesheet it names.
 */
public final class ServletUtil {

	private static final String ROOT = "response";

	/**
	 * The raw value, an empty string included; a missing parameter is an error.
	 */
	public static String getParameter(String name, HttpServletRequest request) {
		final String ret = request.getParameter(name);
		if (ret == null) {
			throw new InvalidParameterException("Parametro mancante: " + name + ".");
		}
		return ret;
	}

	public static String boolean2String(boolean value) {
		return value ? "Y" : "N";
	}

	public static boolean string2boolean(String value) {
		return "Y".equals(value);
	}

	public static Document parseXml(String xml) {
		return parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public static Document parseXml(InputStream is) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new IllegalArgumentException("XML non valido: " + e.getMessage(), e);
		}
	}

	/**
	 * The whole answer: the stylesheet to apply, then one root element holding the user (when
	 * given) and the serialized objects.
	 */
	public static String getResponseXML(String xsl, String objXml, String userXml) {
		final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<?xml-stylesheet type=\"text/xsl\" href=\"").append(xsl).append("\"?>\n");
		sb.append("<").append(ROOT).append(">");
		if (userXml != null) {
			sb.append(userXml);
		}
		sb.append(StringUtils.defaultString(objXml));
		sb.append("</").append(ROOT).append(">");
		return sb.toString();
	}

	public static void writeResponse(String contentType, String body, HttpServletResponse response) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		response.setContentType(contentType);
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	public static void writeAttachmentResponse(String filename, String body, HttpServletResponse response)
			throws IOException {
		response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		writeResponse("text/csv;charset=UTF-8", body, response);
	}

	/**
	 * Message text for an attribute value that the serializer escapes: line breaks and other
	 * control characters become spaces, nothing is XML-escaped here.
	 */
	public static String escape(String text) {
		return text == null ? "" : text.replaceAll("[\\x00-\\x1F\\x7F]+", " ").trim();
	}

	public static String chop(String s, String suffix) {
		return s != null && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}

	public static void writeXml(OutputStream out, String xml) throws IOException {
		if (!xml.startsWith("<?xml")) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/**
	 * Reads KEY=value from a shell-style file (quotes around the value dropped); null when the
	 * key is not there.
	 */
	public static String getConfProperty(String key, File file) throws IOException {
		final Pattern line = Pattern.compile("^\\s*(?:export\\s+)?" + Pattern.quote(key) + "\\s*=\\s*[\"']?(.*?)[\"']?\\s*$");
		try (InputStream in = new FileInputStream(file)) {
			for (String l : IOUtils.readLines(in, StandardCharsets.UTF_8)) {
				final Matcher m = line.matcher(l);
				if (m.matches()) {
					return m.group(1);
				}
			}
		}
		return null;
	}

	private ServletUtil() {
	}
}
