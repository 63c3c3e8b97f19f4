/*
 * Sends one JSON POST to the current user's rating resource of the REST API and keeps the result
 * as a string in response. senRequest builds the path from the stored userId, turns the body map
 * into JSON and reads the token from shared preferences. backgroundTask then performs the exchange
 * on a new thread and joins it, so the caller blocks until response is set. The thread reads
 * method, urlRessource, jsonData and token from the instance, so these must be set before
 * backgroundTask runs.
 */
package com.drataro.pellefen.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pellefen.models.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class DrataroApiClient {

	private String response;
	private String urlRessource;
	public boolean secured = false;
	private String urlAPIFolder = "/rest/v3";

	private int statusCode;
	private String method;
	private String jsonData;

	private String token = "";
	private Date tokenDateCreation;

	public UserModel currentUser;

	/**
	 * Returns false for an empty token, a missing creation date, or once 4 whole days have passed.
	 * The day count is truncated, so 3.9 days gives 3 and still passes, while 4.0 days gives 4,
	 * which exceeds 3.
	 */
	public Boolean tokenIsAvailable() {
		Date now = new Date();

		if (token.isEmpty() || tokenDateCreation == null
				|| ((now.getTime() - tokenDateCreation.getTime()) / (1000 * 60 * 60 * 24) > 3)) {
			return false;
		}
		return true;
	}

	public boolean senRequest(Context ctx, Map<String, String> body) {
		SharedPreferences sSharedPreference = DrataroLibrary
				.getSharedPreferences(ctx);
		// With no stored userId the path becomes /user/0/rating.
		urlRessource = "/user/" + sSharedPreference.getLong("userId", 0)
				+ "/rating";
		method = "POST";
		JSONObject bodyJsonObject = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : body.entrySet()) {
				bodyJsonObject.put(entry.getKey(), entry.getValue());
			}
			jsonData = bodyJsonObject.toString();
			token = sSharedPreference.getString("token", "");
			// Without a stored token nothing is sent, and response keeps whatever an earlier call
			// left in it.
			if (token != null && !token.equals("")) {

				backgroundTask(ctx);
			}
		} catch (Exception e) {
			// JSONObject.put can throw on a bad key, which leaves jsonData empty; the request is
			// then skipped because backgroundTask is never reached.
			jsonData = "";
		}
		Log.i("kzAmah_Apiclient", " sendRequest response " + response);
		return false;
	}

	protected void backgroundTask(final Context ct) {

		// The exchange runs on a worker thread, and the join below makes this method wait for it,
		// so response is set when backgroundTask returns.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String urlServer = PelleFenLibrary.getServerUrl(ct, true)
							+ getUrlAPIFolder();

					String urlFinal = urlServer + getUrlRessource();
					;

					URL connectURL = null;
					try {
						connectURL = new URL(urlFinal);
						HttpURLConnection urlConnection = null;
						try {

							urlConnection = (HttpURLConnection) connectURL
									.openConnection();
							urlConnection
									.setRequestProperty("Content-Type",
											"application/json; charset=UTF-8");
							// Redirects are not followed, so a 3xx status falls into the last
							// branch below and is reported as an error string.
							urlConnection.setInstanceFollowRedirects(false);
							urlConnection.setUseCaches(false);
							urlConnection.setRequestMethod(method);

							// The token is sent as the whole Authorization value, with no scheme
							// prefix.
							if (!token.isEmpty()) {
								urlConnection.setRequestProperty(
										"Authorization", token);
							}

							if (method == "POST") {
								urlConnection.setDoOutput(true);
							}
							urlConnection.connect();
							if (method == "POST") {
								OutputStream out = urlConnection
										.getOutputStream();
								try {
									out.write(jsonData.getBytes("UTF-8"));
									out.flush();
								} finally {
									out.close();
								}
							}

							statusCode = urlConnection.getResponseCode();

							// 200 represents HTTP OK
							if (statusCode == HttpURLConnection.HTTP_OK) {
								BufferedReader responseStreamReader = new BufferedReader(
										new InputStreamReader(
												urlConnection.getInputStream()));
								StringBuilder responseStrBuilder = new StringBuilder();
								String inputStr;
								try {
									// readLine drops line breaks, so a multi-line body is joined
									// into one line.
									while ((inputStr = responseStreamReader
											.readLine()) != null) {
										responseStrBuilder.append(inputStr);
									}
								} finally {
									responseStreamReader.close();
								}
								;
								setResponse(responseStrBuilder.toString());
							} else if (statusCode == 400) {
								setResponse("Erreur de connexion 400, Veuillez v"
										+ "\u00ef\u00bf\u00bd"
										+ "rifier les paramtres de connexions, urlFinal = "
										+ urlFinal);
							} else {
								setResponse(statusCode + " " + urlFinal + " : "
										+ jsonData
										+ urlConnection.getErrorStream());
							}

							urlConnection.disconnect();

						} catch (IOException e) {
							e.printStackTrace();
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
							// Any I/O failure while connecting, writing or reading ends here, with
							// the URL and the exception message stored as the response.
							setResponse(urlFinal + " " + e.getMessage());
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						setResponse(urlFinal + e.getMessage());
					}

				} catch (Exception e) {
					setResponse(e.getMessage());
				}

			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrlRessource() {
		return urlRessource;
	}

	public void setUrlRessource(String urlRessource) {
		this.urlRessource = urlRessource;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public String getUrlAPIFolder() {
		return urlAPIFolder;
	}

	public void setUrlAPIFolder(String urlAPIFolder) {
		this.urlAPIFolder = urlAPIFolder;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getToken() {
		return this.token;
	}
}
