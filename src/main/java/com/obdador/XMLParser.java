/*
 * getXmlFromUrl reads a GET reply into one string, and getDomElement parses a string into a DOM
 * Document; both log and return null on any failure, and a null handed to the second also ends as
 * null.
 */
package com.obdador;

import android.util.Log;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Fetches XML over HTTP and parses it into a DOM document.
 */
public class XMLParser {

	/**
	 * GETs the url and returns the reply body, or null when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// The \\A delimiter makes the whole stream one token; an empty body makes next()
				// throw, which is caught and also gives null.
				return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("XMLParser", "GET " + url + " failed", e);
			return null;
		}
	}

	/**
	 * Parses the xml text, or returns null when it is not well-formed XML.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "Cannot parse the reply", e);
			return null;
		}
	}

}
