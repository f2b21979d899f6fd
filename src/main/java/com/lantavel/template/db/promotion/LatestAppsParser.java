/*
 * Fetches two XML feeds from a server address built from string resources and collects promoted
 * apps through SAX callbacks. parseXML parses the app list first and the single-app promo second,
 * with this object as content handler. startElement copies each app or oneApp element's attributes
 * into fields, and endElement then commits them, skipping any entry whose market link names this
 * app's own package. Callers read the public lists, sizeOfLists and the one-app fields after
 * parseXML returns. saveXMLFromServer separately copies a URL's bytes into a file.
 */
package com.lantavel.template.db.promotion;

import android.content.Context;
import android.util.Log;

import com.lantavel.template.db.LatinIME;
import com.lantavel.template.db.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * The parser can parse latest apps xml file that is on the server of host.
 * It saves all apps data(titles and links) in public arraylists and can
 * store a downloaded document in a given file.
 *
 */
public class LatestAppsParser extends DefaultHandler {

	String SERVER_ADDRESS_PREFIX = "";
	String serverXMLLocation = "";
	String serverIntertitialIconLocation = "";
	String oneAppPromoLocation = "";

	public int sizeOfLists = 0;
	public ArrayList<String> appTitles = new ArrayList<String>();
	public ArrayList<String> appIconLinks = new ArrayList<String>();
	public ArrayList<String> appMarketLinks = new ArrayList<String>();

	public ArrayList<String> tempAppTitles = new ArrayList<String>();

	String icon, marketLink, title;
	
	public String onePromoGraphic, oneMarketLink, oneTitle;
	
	boolean samePackageNameFound = false;
	boolean stopParse = false;
	int refreshPeriod = 0;
	public int oneAppExists = 0;
	Context context;

	public LatestAppsParser(Context context, int refreshPeriod) {
		this.context = context;
		this.refreshPeriod = refreshPeriod;

		SERVER_ADDRESS_PREFIX = context.getString(R.string.cross_promotion_link);
		// The feed URL is prefix + directory + separator + file name, while the icon location ends
		// at the separator.
		serverXMLLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator
				+ context.getString(R.string.cross_promotion_xml);
		serverIntertitialIconLocation = SERVER_ADDRESS_PREFIX + context.getString(R.string.cross_promotion_directory) + File.separator;

		oneAppPromoLocation = SERVER_ADDRESS_PREFIX + this.context.getString(R.string.one_app_promo_directory) + File.separator
				+ this.context.getString(R.string.one_app_promo_xml);

	}

	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	public void startElement(String uri, String local, String qName,
			Attributes attributes) throws SAXException, NumberFormatException {
		Log.v("XML_TEST_PARSE", "start element>>>>>");
		Log.v("XML_TEST_PARSE", "qName: " + qName);
		
		if (qName.equalsIgnoreCase("app")) {
			Log.v("XML_TEST_PARSE", "<app>");
			// Missing attributes become empty strings, so endElement can call methods on these
			// values without null checks.
			icon = (attributes.getValue("gameIconLink") != null) ? attributes.getValue("gameIconLink") : "";
			Log.v("XML_TEST_PARSE", "icon = " + icon);
			
			marketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink")
					: "";
					Log.v("XML_TEST_PARSE", "marketLink = " + marketLink);
			title = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
			Log.v("XML_TEST_PARSE", "title = " + title);
		}

		if(qName.equalsIgnoreCase("oneApp")) {
			onePromoGraphic = (attributes.getValue("promoGraphic") != null) ? attributes.getValue("promoGraphic") : "";
			oneMarketLink = (attributes.getValue("googlePlayLink") != null) ? attributes.getValue("googlePlayLink") : "";
			oneTitle = (attributes.getValue("title") != null) ? attributes.getValue("title") : "";
		}
	}//start element

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.v("XML_TEST_PARSE", "end element>>>>>");
		if (qName.equalsIgnoreCase("app")) {
			// The match is case-insensitive containment. With package com.example.kb, a link
			// ending in id=com.example.kb is dropped and only samePackageNameFound is set.
			// Lowercasing reads the static LatinIME.sKeyboardSettings, which must be non-null
			// before parsing.
			if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase(LatinIME.sKeyboardSettings.inputLocale))) {

				appTitles.add(title);
				appIconLinks.add(icon);
				appMarketLinks.add(marketLink);
				// Keeps sizeOfLists equal to the number of entries added to each of the three
				// lists.
				sizeOfLists++;

			} else {
				samePackageNameFound = true;

			}
		} else if(qName.equalsIgnoreCase("oneApp")) {
			if(!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase(LatinIME.sKeyboardSettings.inputLocale))) {
				// oneAppExists is 1 only when the promo's market link points at another package.
				oneAppExists = 1;
			} else {
				oneAppExists = 0;
			}
		}

	}

	/**
	 * The lists are never cleared, so a second call on the same instance appends to earlier
	 * results. synchronized stops two threads from driving this one handler at once.
	 */
	public synchronized void parseXML(Context context) throws Exception {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = factory.newSAXParser();

		// ParserAdapter wraps the SAX1 parser from getParser, so this DefaultHandler receives
		// ContentHandler callbacks.
		ParserAdapter pa = new ParserAdapter(saxParser.getParser());
		pa.setContentHandler(this);
		// external entities are never fetched; they resolve to empty content
		pa.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		//this part reads xml from server
		InputSource inputSource;

		try {		
			Log.v("XML_TEST","pokusava da pokupi fajl sa servera i da ga snimi");
			URL url = new URL(serverXMLLocation);
			try (InputStream is = url.openStream()) {
				inputSource = new InputSource(is);
				inputSource.setEncoding("UTF-8");
				pa.parse(inputSource);
			}
		} catch (Exception e) {
			// Any failure of the main feed is rethrown as a new bare Exception, so callers get
			// neither cause nor message.
			throw new Exception();
		}

		try {
			URL oneUrl = new URL(oneAppPromoLocation);
			try (InputStream oneIs = oneUrl.openStream()) {
				inputSource = new InputSource(oneIs);
				inputSource.setEncoding("UTF-8");
				pa.parse(inputSource);
			}
		} catch (Exception e) {
			// The one-app feed is optional. A failure here only resets oneAppExists, and parseXML
			// still succeeds if apps were collected.
			oneAppExists = 0;
		}

		// parseXML also fails when the feed parsed but listed no apps, or every app was filtered
		// out as this package.
		if(sizeOfLists == 0) {
			throw new Exception();
		}

	}

	public void saveXMLFromServer(Context context, String inteIcon, File file) throws Exception {

		InputStream in = null;

		in = new URL(inteIcon).openStream();
		try (BufferedInputStream bis = new BufferedInputStream(in)) {
			// Each byte read is appended to buf, and the file is rewritten with the whole buffer.
			// After the loop the file holds the full download; an empty stream never opens the
			// file.
			ByteArrayOutputStream buf = new ByteArrayOutputStream(5000);
			int result = bis.read();

			while (result != -1) {
				buf.write(result);

				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(buf.toByteArray());
					fos.flush();
				}

				result = bis.read();
			}
		}

	}

	public interface ILoadImage {
		void onImageLoaded();
	}


}
