/*
 * Builds an XSLT stylesheet of translated strings: main loads every lang_<code>.properties file in
 * a fixed directory into a map sorted by code and passes the map to write. write refuses an empty
 * map or differing key sets. Otherwise it creates one i18n:bundle per language with a val element
 * per key, adds three xsl:variable elements that pick a bundle at transform time, and writes
 * lang.xsl beside the source files. Errors go only to standard error.
 */
package com.norteto.plates.admin.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class I18nXSLCreator {
	
	private static final String XSL_NS	= "http://www.w3.org/1999/XSL/Transform";
	private static final String I18N_NS	= "http://www.platevendor.example/i18n";

	/**
	 * Resolved against the working directory, which is why main prints user.dir when the lookup
	 * fails.
	 */
	private static final File PROPERTIES_DIR	= new File("../web_ztl/html/i18n");
	private static final File OUT_XSL			= new File(PROPERTIES_DIR, "lang.xsl");
	
	private static final String PROPERTIES_PREFIX	= "lang_";
	private static final String PROPERTIES_EXT		= ".properties";

	private static final FileFilter FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && getLang(file) != null;
		}
	};
	
	public static void main(String[] args) {
		try {
			if(!PROPERTIES_DIR.isDirectory()) {
				System.err.format("ERROR: %s is not a directory\n", PROPERTIES_DIR.getCanonicalPath());
				System.err.format("(Working directory: %s)\n", System.getProperty("user.dir"));
				return;
			}
			// Sorted, so bundles come out in alphabetical order and firstKey in write is the
			// reference language.
			SortedMap<String, Properties> propMap = new TreeMap<String, Properties>(); 
			for(File inFile : PROPERTIES_DIR.listFiles(FILTER)) {
				String lang = getLang(inFile);
				Properties prop = load(inFile);
				propMap.put(lang, prop);
				System.err.format("- %s\n", lang);
			}
			if(write(propMap)) {
				System.err.println("==> OK <==");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Extracts the code between prefix and extension, e.g. lang_it.properties gives it.
	 * lang_.properties gives an empty code, and a name lacking either part gives null.
	 */
	private static String getLang(File file) {
		String name = file.getName();
		if(name.startsWith(PROPERTIES_PREFIX) && name.endsWith(PROPERTIES_EXT)) {
			return name.substring(PROPERTIES_PREFIX.length(), name.length()-PROPERTIES_EXT.length());
		}
		return null;
	}

	private static Properties load(File file) throws IOException {
		InputStream input = null;
		try {
			Properties prop = new Properties();
			input = new FileInputStream(file);
			// The InputStream overload of Properties.load reads ISO-8859-1, so other characters
			// must be written as unicode escapes in the files.
			prop.load(input);
			return prop;
		} finally {
			if(input != null) input.close();
		}
	}

	private static boolean write(SortedMap<String, Properties> propMap) throws ParserConfigurationException, TransformerException {
		if(propMap.isEmpty()) {
			System.err.println("ERROR: No language found");
			return false;
		}
		// check that all the property files contain the same keys
		SortedSet<String> keys = new TreeSet<String>(propMap.get(propMap.firstKey()).stringPropertyNames());
		for(Properties prop : propMap.values()) {
			if(!keys.equals(prop.stringPropertyNames())) {
				System.err.println("ERROR: Key names must be equal for all properties files!");
				return false;
			}
		}
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElementNS(XSL_NS, "xsl:stylesheet");
		rootElement.setAttribute("version", "1.0");
		// Declared as a plain attribute because the select expressions below use the i18n prefix
		// inside attribute text, which the serializer would not declare on its own.
		rootElement.setAttribute("xmlns:i18n", I18N_NS);
		doc.appendChild(rootElement);
		
		Element bundleElement, valElement;
		for(Map.Entry<String, Properties> entry : propMap.entrySet()) {
			String lang = entry.getKey();
			Properties prop = entry.getValue();
			if(keys.equals(prop.stringPropertyNames())) {
				bundleElement = doc.createElementNS(I18N_NS, "i18n:bundle");
				bundleElement.setAttribute("lang", lang);
				rootElement.appendChild(bundleElement);
				for(String key : keys) {
					// Created without a namespace, so it matches the unprefixed val step in the
					// i18n variable's expression.
					valElement = doc.createElement("val");
					valElement.setAttribute("k", key);
					valElement.setTextContent(prop.getProperty(key));
					bundleElement.appendChild(valElement);
				}
			} else {
				System.err.format("ERROR: %s's keys differ from %s's keys!", lang, propMap.firstKey());
				return false;
			}
		}
		Element varElement = doc.createElementNS(XSL_NS, "xsl:variable");
		varElement.setAttribute("name", "current_lang");
		// Read at transform time from the lang elements of the document the service path returns,
		// not from the bundles.
		varElement.setAttribute("select", "document('/ztl-service/ztl.srv?task=getLang')//lang");
		rootElement.appendChild(varElement);
		
		varElement = doc.createElementNS(XSL_NS, "xsl:variable");
		varElement.setAttribute("name", "lang_list");
		// document('') refers to the stylesheet itself, so the bundles written above are queried
		// as data; lang_list is every bundle's lang attribute.
		varElement.setAttribute("select", "document('')//i18n:bundle/@lang");
		rootElement.appendChild(varElement);
		
		varElement = doc.createElementNS(XSL_NS, "xsl:variable");
		varElement.setAttribute("name", "i18n");
		// Selects the val elements of the bundle matching current_lang; an unknown language yields
		// an empty set.
		varElement.setAttribute("select", "document('')//i18n:bundle[@lang=$current_lang]/val");
		rootElement.appendChild(varElement);
		
		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(OUT_XSL);
		transformer.transform(source, result);
		return true;
	}
}
