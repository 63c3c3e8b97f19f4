/*
 * Stateless static helpers used across the app. The class has no fields, so each method depends
 * only on its arguments and the platform. XML is read into DOM and queried with XPath, and
 * failures become null, "" or an empty NodeList, so callers need no try blocks. Each HTTP attempt
 * gets a new client from getNewHttpClient, and the client's connection manager is shut down after
 * each try. getCalculationFieldsList finds the fields a formula reads, and
 * ComputeCalculationOneShot evaluates a formula directly through Rhino and formats the result.
 */
package com.drataro.pellefen.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pellefen.models.RowItem;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDNav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers shared by the screens, services and models: preferences, XML (DOM and XPath),
 * files and zip, HTTP posts to the server, colours, arrays, dates, calculations, bitmaps and
 * intents.
 */
public class DrataroLibrary {

	/**
	 * Préférences de l'application (un seul fichier)
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Valeur d'un attribut DOM, "" s'il est absent
	 */
	public static String getAttributeValueInAttributesList(NamedNodeMap attributes, String name) {
		// A null attribute map, which DOM returns for nodes that aren't elements, gives "".
		Node attribute = attributes == null ? null : attributes.getNamedItem(name);
		return attribute == null || attribute.getNodeValue() == null ? "" : attribute.getNodeValue();
	}

	/**
	 * Lecture d'un fichier XML en DOM, null en cas d'échec
	 */
	public static Document getDocumentXml(File file) {
		try {
			// A new factory and builder are created on each call.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Log.e("DrataroLibrary", "getDocumentXml " + file + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Lecture d'une chaîne XML en DOM, null en cas d'échec
	 */
	public static Document getDocumentXml(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
		} catch (Exception e) {
			Log.e("DrataroLibrary", "getDocumentXml string : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Noeuds trouvés par le XPath, liste vide si aucun
	 */
	public static NodeList getNodeList(Document document, String xpath) {
		try {
			NodeList nodeList = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
			if (nodeList != null)
				return nodeList;
		} catch (Exception e) {
			Log.e("DrataroLibrary", "getNodeList " + xpath + " : " + e.getMessage());
		}
		// Returned on an error or a null result, so callers can loop on getLength without checking
		// for null.
		return new NodeList() {
			public Node item(int index) {
				return null;
			}

			public int getLength() {
				return 0;
			}
		};
	}

	/**
	 * Valeur texte du XPath, "" si absente
	 */
	public static String getNodeValue(Document document, String xpath) {
		try {
			// An XPath evaluated as a string gives the text of the first matching node, and ""
			// when nothing matches.
			return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Attribut du premier noeud trouvé par le XPath, "" si absent
	 */
	public static String getAttributeValueInDocument(Document document, String xpath, String attributeName) {
		NodeList nodeList = getNodeList(document, xpath);
		if (nodeList.getLength() == 0)
			return "";
		// Only the first node, in document order, is read.
		return getAttributeValueInAttributesList(nodeList.item(0).getAttributes(), attributeName);
	}

	/**
	 * XML d'un noeud : avec sa balise si includeSelf, sinon seulement son contenu
	 */
	public static String getTextContent(Node node, boolean textOnly, boolean includeSelf) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			if (includeSelf) {
				transformer.transform(new DOMSource(node), new StreamResult(writer));
			} else {
				// Each child is transformed on its own and appended. For example, <a>x<b/></a>
				// without includeSelf gives "x<b/>".
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++)
					transformer.transform(new DOMSource(children.item(i)), new StreamResult(writer));
			}
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Document entier en chaîne
	 */
	public static String getStringFromDocument(Document document) {
		// Transforming the Document node writes the whole document; the XML declaration is
		// omitted.
		return getTextContent(document, false, true);
	}

	public static String xmlSpecialCharEncode(String s) {
		if (s == null)
			return "";
		// "&" is replaced first, so the entities added by the later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String xmlSpecialCharDecode(String s) {
		if (s == null || s.indexOf('&') == -1)
			return s;
		// Numeric references are decoded first, in decimal or hex: "&#65;" and "&#x41;" both give
		// "A".
		Matcher matcher = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// A non-empty group 1, that is "x", selects base 16.
			int codePoint = Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16);
			// quoteReplacement is needed because a decoded "$" or "\" would otherwise be read as a
			// replacement directive.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(codePoint))));
		}
		matcher.appendTail(sb);
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * Décompresse le zip à plat dans le dossier, en écrasant les fichiers existants
	 */
	public static void unzip(File zipFile, File destDir) throws IOException {
		// Entries are written in zip order, so a later entry with the same base name overwrites an
		// earlier one.
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory())
					continue;
				// Seul le nom est gardé : ni sous-dossier ni ".." ne sortent du dossier
				OutputStream out = new FileOutputStream(new File(destDir, new File(entry.getName()).getName()));
				try {
					int read;
					while ((read = zis.read(buffer)) != -1)
						out.write(buffer, 0, read);
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Contenu du fichier, "" s'il est absent ou illisible
	 */
	public static String getFileContent(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the length measured before reading. The loop stops at
				// end of file, so a shorter file is decoded only up to offset.
				byte[] content = new byte[(int) file.length()];
				int offset = 0, read;
				while (offset < content.length && (read = in.read(content, offset, content.length - offset)) != -1)
					offset += read;
				return new String(content, 0, offset, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Replaces the file's content. It returns true when the file exists after writing, and false
	 * if an exception occurs.
	 */
	public static boolean writeFile(File file, String content) {
		// The file is deleted and created again. The writer has no charset argument, so the
		// platform default is used, which on Android is UTF-8.
		boolean result = false;

		if (file.exists())
			file.delete();

		try {
			file.createNewFile();

			FileOutputStream out = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(out);
			try {
				writer.write(content);
				writer.flush();
			} finally {
				writer.close();
				out.close();
			}
			// The result only reports that the file exists after writing.
			result = file.exists();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copie source dans destination (la destination vient en premier)
	 */
	public static void fileCopy(File destination, File source) {
		// The arguments are swapped for copyFile, and any IOException is printed, not thrown.
		try {
			copyFile(source, destination);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copie source vers destination en créant le dossier parent
	 */
	public static boolean copyFile(File source, File destination) throws IOException {
		File parent = destination.getParentFile();
		// Missing parent folders are created before the copy.
		if (parent != null && !parent.exists())
			parent.mkdirs();
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// The result only reports that the destination exists; the copied bytes are not checked.
		return destination.exists();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager, or no active network, gives false.
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Identifiant du téléphone (ANDROID_ID)
	 */
	public static String getIdTel(ContextWrapper context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getDeviceName() {
		// startsWith avoids repeating the maker's name. With MANUFACTURER "Maker", MODEL "Maker 1"
		// stays "Maker 1", while MODEL "One" gives "Maker One". The test is case-sensitive.
		if (Build.MODEL.startsWith(Build.MANUFACTURER))
			return Build.MODEL;
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Client HTTP : https passe par DrataroSSLSocketFactory
	 */
	public static DefaultHttpClient getNewHttpClient() {
		try {
			// An empty key store, loaded with a null stream, is given to DrataroSSLSocketFactory
			// for https on port 443; http uses the plain factory on port 80.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new DrataroSSLSocketFactory(trustStore), 443));

			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		} catch (Exception e) {
			e.printStackTrace();
			// If any setup step throws, a default DefaultHttpClient is returned instead.
			return new DefaultHttpClient();
		}
	}

	/**
	 * POST urlencodé UTF-8, jusqu'à 3 essais. Sans fichier, retourne la réponse ; avec un fichier, y écrit
	 * la réponse et retourne "ok", sauf "tokenexpiredorbad" qui est retourné sans être écrit. "" en cas d'échec.
	 */
	public static String sendPostHttpWithTry(String url, List<NameValuePair> pairs, File file) {
		for (int attempt = 1; attempt <= 3; attempt++) {
			// Each attempt gets a new client, and the finally block shuts its connections down, on
			// a return as well.
			DefaultHttpClient httpclient = getNewHttpClient();
			try {
				// Waits at most 15 s to connect and 60 s between reads.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60000);
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				byte[] body = EntityUtils.toByteArray(response.getEntity());
				// When a file is given, the body is decoded only if it is under 64 bytes, which is
				// enough to spot the short token reply. A larger download leaves text as "".
				String text = file == null || body.length < 64 ? new String(body, StandardCharsets.UTF_8).trim() : "";
				// This reply is returned before the status is checked, so it ends the retries at
				// once.
				if (text.equals("tokenexpiredorbad"))
					return text;
				// A status of 300 or more starts the next attempt; after the third attempt, "" is
				// returned.
				if (response.getStatusLine().getStatusCode() >= 300)
					continue;
				// With a file and an empty body, text is "" and nothing is written, so the caller
				// gets the same result as a failure.
				if (file == null || body.length == 0)
					return text;
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(body);
				} finally {
					out.close();
				}
				return "ok";
			} catch (Exception e) {
				// The failure is logged and the loop moves on to the next attempt.
				Log.e("DrataroLibrary", "sendPostHttpWithTry " + attempt + " " + url + " : " + e.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return "";
	}

	/**
	 * POST multipart, jusqu'à 3 essais ; retourne la réponse, "" en cas d'échec
	 */
	public static String sendFileHttpWithTry(String url, MultipartEntity entity) {
		for (int attempt = 1; attempt <= 3; attempt++) {
			DefaultHttpClient httpclient = getNewHttpClient();
			try {
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60000);
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				String text = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
				// A status of 300 or more discards the body and tries again.
				if (response.getStatusLine().getStatusCode() < 300)
					return text;
			} catch (Exception e) {
				Log.e("DrataroLibrary", "sendFileHttpWithTry " + attempt + " " + url + " : " + e.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return "";
	}

	/**
	 * Enregistre le jeton FCM de l'appareil auprès du serveur pour l'utilisateur ; rien tant qu'aucun
	 * utilisateur n'est connecté
	 */
	public static void registerNotification(Context context, int userId, int customerId) {
		// No registration while no user is connected
		if (userId == 0 || customerId == 0)
			return;
		// getToken gives null while no token has been generated, and then nothing is registered.
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null)
			ServerUtilities.register(context, token, String.valueOf(userId), String.valueOf(customerId), getIdTel((ContextWrapper) context));
	}

	/**
	 * Couleur du serveur (#RRGGBB, RRGGBB, #AARRGGBB ou entier décimal) ; "-1" ou invalide donne la couleur
	 * par défaut du fond ou du texte
	 */
	public static long getColor(String color, boolean isBackground, Context context) {
		// The default colour is read before the string is parsed, so it is also ready for the
		// catch block.
		long defaultColor = isBackground ? PelleFenLibrary.getBackgroundColor(context) : PelleFenLibrary.getTextColor(context);
		String c = color == null ? "" : color.trim();
		if (c.isEmpty() || c.equals("-1"))
			return defaultColor;
		try {
			// Six or eight bare hex digits get a "#" prefix: "FF0000" becomes 0xFFFF0000. A
			// six-digit decimal such as "123456" is therefore read as hex.
			if (c.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}"))
				c = "#" + c;
			if (c.startsWith("#"))
				return Color.parseColor(c) & 0xFFFFFFFFL;
			// A decimal colour is masked the same way: "-16777216" gives 4278190080, which is
			// 0xFF000000.
			return Long.parseLong(c) & 0xFFFFFFFFL;
		} catch (Exception e) {
			return defaultColor;
		}
	}

	public static boolean inArray(Object[] array, Object value) {
		return searchArray(array, value) != -1;
	}

	public static int searchArray(Object[] array, Object value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// The comparison is null-aware, and the first matching index wins.
				if (array[i] == null ? value == null : array[i].equals(value))
					return i;
			}
		}
		return -1;
	}

	public static boolean isElementExists(Object[] array, int index) {
		return array != null && index >= 0 && index < array.length;
	}

	public static boolean isParsableDouble(String s) {
		try {
			// parseDouble also accepts "NaN", "Infinity", exponents such as "1e3" and surrounding
			// spaces.
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Vrai pour un nombre sans partie décimale, "12" comme "12.0"
	 */
	public static boolean isInteger(String s) {
		try {
			double d = Double.parseDouble(s);
			// NaN fails because NaN never equals itself. Infinity is excluded explicitly, because
			// rint leaves it unchanged.
			return d == Math.rint(d) && !Double.isInfinite(d);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Minutes en HH:mm, 90 donne 01:30
	 */
	public static String transformHour(int minutes) {
		// Negative values keep a sign: -90 gives "-01:30". Locale.ENGLISH keeps the digits ASCII.
		return (minutes < 0 ? "-" : "") + String.format(Locale.ENGLISH, "%02d:%02d", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	public static String lpad(String s, String pad, int length) {
		StringBuilder sb = new StringBuilder(s);
		// The whole pad is inserted each time, so the result can be longer than length: lpad("7",
		// "00", 4) gives "00007". An empty pad leaves s unchanged.
		while (sb.length() < length && !pad.isEmpty())
			sb.insert(0, pad);
		return sb.toString();
	}

	/**
	 * Teste la valeur avec l'expression régulière du champ, écrite avec ou sans délimiteurs /.../flags
	 */
	public static boolean testDrataroRegex(String regex, String value) {
		try {
			int flags = 0;
			// "/abc/i" tests "abc" case-insensitively, and other flag letters are ignored. A
			// pattern without the slashes is used whole, with no flags.
			Matcher delimited = Pattern.compile("^/(.*)/([a-z]*)$", Pattern.DOTALL).matcher(regex);
			if (delimited.matches()) {
				regex = delimited.group(1);
				if (delimited.group(2).contains("i"))
					flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
				if (delimited.group(2).contains("m"))
					flags |= Pattern.MULTILINE;
			}
			// find accepts a partial match, so "\d" passes "a1". A null value is tested as "".
			return Pattern.compile(regex, flags).matcher(value == null ? "" : value).find();
		} catch (Exception e) {
			Log.e("DrataroLibrary", "testDrataroRegex " + regex + " : " + e.getMessage());
			// A pattern that fails to compile accepts the value.
			return true;
		}
	}

	/**
	 * Date "dd/MM/yyyy HH:mm" ou "dd/MM/yyyy" ; la date du jour si illisible
	 */
	public static GregorianCalendar stringToGregorianCalendarDD(String date) {
		GregorianCalendar calendar = new GregorianCalendar();
		// The format with the time is tried first, because parse ignores trailing text and
		// "dd/MM/yyyy" would drop the time. A null date throws inside the try, and the current
		// date is kept.
		for (String format : new String[] { "dd/MM/yyyy HH:mm", "dd/MM/yyyy" }) {
			try {
				calendar.setTime(new SimpleDateFormat(format).parse(date.trim()));
				return calendar;
			} catch (Exception e) {
			}
		}
		return calendar;
	}

	/**
	 * Date "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" ou "yyyy-MM-dd" ; la date du jour si illisible
	 */
	public static GregorianCalendar stringToGregorianCalendarYYYY(String date) {
		GregorianCalendar calendar = new GregorianCalendar();
		// The longest format is tried first, for the same reason as in
		// stringToGregorianCalendarDD.
		for (String format : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				calendar.setTime(new SimpleDateFormat(format).parse(date.trim()));
				return calendar;
			} catch (Exception e) {
			}
		}
		return calendar;
	}

	/**
	 * Règle de visibilité "champ|opérateur|valeur" en [champ, opérateur, valeur] ; tableau vide si pas de règle
	 */
	public static String[] getVisibleArray(String visible) {
		if (visible == null || visible.isEmpty())
			return new String[0];
		// The limit of 3 keeps any later "|" in the value: "a|=|x|y" gives ["a", "=", "x|y"]. A
		// rule without "|" gives a single element.
		return visible.split("\\|", 3);
	}

	/**
	 * Identifiants des champs [id] de la formule (aussi dans col([id],n) et sum([id])) qui sont des input de
	 * la définition
	 */
	public static ArrayList<String> getCalculationFieldsList(String formula, boolean isSubform, VTDNav formDefinition, AutoPilot ap) {
		ArrayList<String> fields = new ArrayList<String>();
		if (formula == null)
			return fields;
		// This matches [id] with no brackets or quotes inside: "col([f1],2)+[f2]" gives f1 and f2.
		// Repeated ids are skipped.
		Matcher matcher = Pattern.compile("\\[([^\\[\\]'\"]+)\\]").matcher(formula);
		while (matcher.find()) {
			String id = matcher.group(1);
			if (fields.contains(id))
				continue;
			// Without a definition or an AutoPilot, every id found is kept.
			boolean exists = formDefinition == null || ap == null;
			if (!exists) {
				// push and pop save and restore the VTDNav cursor, so the caller's position is
				// unchanged, and resetXPath lets ap be reused.
				formDefinition.push();
				try {
					ap.selectXPath("//input[@id='" + id + "']");
					// evalXPath returns -1 when no input has that id.
					exists = ap.evalXPath() != -1;
				} catch (Exception e) {
					exists = false;
				} finally {
					ap.resetXPath();
					formDefinition.pop();
				}
			}
			if (exists)
				fields.add(id);
		}
		return fields;
	}

	/**
	 * Calcul sans champ référencé : $UNIQUE_ID$ reçoit un nouvel identifiant, puis la formule est évaluée par
	 * Rhino et mise en forme comme dans FormActivity.calcCalculation
	 */
	public static String ComputeCalculationOneShot(RowItem item, String userId) {
		// userId "4" gives "4-<millis>-" followed by four characters of a random UUID. The id is
		// inserted as a quoted JavaScript string.
		String uniqueId = userId + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 4);
		String toCalculate = item.calculation.replace("$UNIQUE_ID$", "\"" + uniqueId + "\"");
		String result = "";
		org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
		try {
			// Level -1 runs Rhino in interpreted mode, without generating bytecode.
			rhino.setOptimizationLevel(-1);
			// The formula is wrapped in a function that returns result+"", so JavaScript makes the
			// string: "1+2" gives "3".
			String toEval = "function drataroCalculation(){result=" + toCalculate + ";return result+\"\";}drataroCalculation();";
			Object evaluated = rhino.evaluateString(rhino.initStandardObjects(), toEval, "ScriptAPI", 0, null);
			result = evaluated instanceof String ? (String) evaluated : String.valueOf(evaluated);
			if (result.equals("undefined"))
				result = "";
			if (result.contains("NaN"))
				result = result.replace("NaN", "");
		} catch (Exception e) {
			// On a script error, result stays "".
			Log.e("DrataroLibrary", "ComputeCalculationOneShot " + toCalculate + " : " + e.getMessage());
		} finally {
			org.mozilla.javascript.Context.exit();
		}

		try {
			if (PelleFenLibrary.isNumberDrataro(result)) {
				Double resultDouble = Double.parseDouble(result);
				// decimals "2" turns 3.14159 into "3.14".
				if (!item.decimals.isEmpty())
					result = String.format(Locale.ENGLISH, "%." + item.decimals + "f", resultDouble);
				// The hour format uses the unrounded value: 1.5 gives 90 minutes, then "01:30".
				if (item.result_type.equals("hour"))
					result = transformHour((int) Math.round(resultDouble * 60.0));
				// A whole number loses its ".0": "5.0" gives "5".
				if (isInteger(result) && result.endsWith(".0"))
					result = result.replace(".0", "");
			}
		} catch (Exception e) {
			Log.e("DrataroLibrary", "ComputeCalculationOneShot " + result + " : " + e.getMessage());
		}
		return result;
	}

	/**
	 * Nom de l'utilisateur id dans la liste "id:Nom;id:Nom", "" s'il n'y est pas
	 */
	public static String getUserName(String usersList, String id, String myUserId, Context context) {
		if (usersList == null || id == null)
			return "";
		// In "4:A;7:B", id "7" gives "B". Ids are compared as strings, so "07" does not match "7".
		for (String user : usersList.split(";")) {
			int pos = user.indexOf(':');
			if (pos > -1 && user.substring(0, pos).equals(id))
				return user.substring(pos + 1);
		}
		return "";
	}

	/**
	 * Identifiant du formulaire dans le nom du fichier de données, "c1f23u4_d5.xml" donne "23"
	 */
	public static String getFormId(String dataFileName) {
		// The name must contain an "f" before its first "u"; the first "f" and the first "u" are
		// used.
		return dataFileName.substring(dataFileName.indexOf("f") + 1, dataFileName.indexOf("u"));
	}

	/**
	 * Options de décodage dont inSampleSize est la puissance de 2 qui garde chaque côté au moins à requiredSize
	 */
	public static BitmapFactory.Options calcBitmapFactoryOptionsScale(int requiredSize, String path) {
		// Only the bounds are decoded. For 4000x3000 with requiredSize 800, scale 2 still leaves
		// 1000 and 750 when halved again, and 750 is under 800, so the loop stops at scale 2.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * Image réduite pour tenir dans width x height (0 : sans limite), tournée de orientation degrés
	 */
	public static Bitmap shrinkBitmap(String path, int width, int height, int orientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		boolean turned = orientation == 90 || orientation == 270;
		// For 90 and 270 degrees the source sides are swapped, because rotation happens after
		// decoding. 3000x4000 into 800x600 at 0 degrees gives ratios 4 and 7, so the sample size
		// is 7.
		int widthRatio = width > 0 ? (int) Math.ceil((turned ? options.outHeight : options.outWidth) / (float) width) : 1;
		int heightRatio = height > 0 ? (int) Math.ceil((turned ? options.outWidth : options.outHeight) / (float) height) : 1;
		options.inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			// The rotation creates a new bitmap, with filtering.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Rotation en degrés donnée par l'orientation EXIF de la photo
	 */
	public static int getPictureOrientation(String path) {
		try {
			// A missing tag reads as normal, and flipped orientations give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Photo dont le plus grand côté est ramené à maxDim
	 */
	public static Bitmap resizeImage(String path, int maxDim) {
		BitmapFactory.Options options = calcBitmapFactoryOptionsScale(maxDim, path);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A maxDim of 0 or less returns the sampled decode without scaling it.
		if (bitmap == null || maxDim <= 0)
			return bitmap;
		// A 2000x1500 decode with maxDim 800 gives a ratio of 0.4, so the image is scaled to
		// 800x600.
		float ratio = Math.min(1f, maxDim / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (ratio >= 1f)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	/**
	 * Chemin du fichier désigné par l'Uri, null s'il n'y en a pas
	 */
	public static String getPath(Uri uri, Context context) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (isExternalStorageDocument(uri)) {
				// "primary:DCIM/x.jpg" resolves under the external storage directory; any other
				// volume gives null.
				return "primary".equalsIgnoreCase(split[0]) && split.length > 1 ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				try {
					// A numeric document id is looked up in public_downloads; "raw:" followed by a
					// path returns that path directly.
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
				} catch (NumberFormatException e) {
					return split[0].equals("raw") && split.length > 1 ? split[1] : null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				if (split[0].equals("image"))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if (split[0].equals("video"))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if (split[0].equals("audio"))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// "image:42" queries Images with _id=42. An unknown media type keeps the document
				// URI as the query target.
				selection = "_id=?";
				selectionArgs = new String[] { split[1] };
			} else {
				return null;
			}
		} else if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			// The path is read from the _data column of the first row.
			cursor = context.getContentResolver().query(contentUri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		} catch (Exception e) {
			Log.e("DrataroLibrary", "getPath " + uri + " : " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static Intent getIntentFormPickFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * Ouvre le fichier avec l'application qui gère son type (déduit de l'extension)
	 */
	public static void openFile(Activity activity, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			// When no app can handle the file, the failure is only logged.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("DrataroLibrary", "openFile " + file + " : " + e.getMessage());
		}
	}

	public static void openFilePDF(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("DrataroLibrary", "openFilePDF " + file + " : " + e.getMessage());
		}
	}

	/**
	 * Ouvre les réglages de localisation ; l'activité reprend sa recherche dans onActivityResult
	 */
	public static void activateGps(Activity activity) {
		// Uses request code 0.
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}

	/**
	 * Catégorie de taille de l'écran (Configuration.SCREENLAYOUT_SIZE_*)
	 */
	public static int getScreenCategory(Context context) {
		// The mask leaves one of the SCREENLAYOUT_SIZE values, including
		// SCREENLAYOUT_SIZE_UNDEFINED.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
