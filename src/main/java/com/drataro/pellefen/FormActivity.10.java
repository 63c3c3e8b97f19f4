/*
 * Drives a form-filling screen: it checks the entered fields, saves the answers as an XML file in
 * a private folder picked by state (pending send, draft, temporary backup) and can write chosen
 * field values to an NFC tag before saving. sendForm checks the form and either calls
 * saveFormReally at once or opens a prompt and waits for a tag. onNewIntent then writes the tag
 * and calls saveFormReally, or reads a tag to pick a subform line. saveFormReally calls saveForm,
 * cleans up backups and media, starts sending in the background, and then resets the form or
 * closes the screen.
 */
package com.drataro.pellefen;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.drataro.pellefen.adapters.SubformLinesAdapter;
import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;
import com.drataro.pellefen.utilities.NdefMessageParser;
import com.drataro.pellefen.utilities.Verification;
import com.pellefen.models.RowItem;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormActivity extends FragmentActivity implements LocationListener {

	/**
	 * Fields in form order; indexes into this list, such as Verification.firstError, are positions
	 * of fields.
	 */
	private ArrayList<RowItem> listRowItem = new ArrayList<>();
	/**
	 * Lookup by field name; onNewIntent uses it to find the values named in tagnfcContent.
	 */
	private Map<String, RowItem> mapListRowItem = new HashMap<String, RowItem>();

	private ArrayList<String> media = new ArrayList<>();

	private String formId;
	private String formDataId;
	private String customerId;
	private String userId;

	private int[] formsId;
	private String[] formsName;

	private String comeFrom;

	private Verification currentVerif;

	/**
	 * Values above -1 send every tag, tech or NDEF discovery to readTag before any other NFC
	 * branch is tried.
	 */
	private int positionTagnfc = -1; // position du champ tagnfc parmis tous les fields

	private boolean isBeingModified = false; // le fichier chargé est en cours
												// de modification

	private boolean formIsDraft = false; // le formulaire actuellement chargé est
											// il depuis le dossier des draft
	private boolean formIsPush = false; // le formulaire actuellement chargé est
										// il depuis le dossier des fiches push

	private boolean formIsPreview = false; // false => form normal, true => le
											// formulaire est en preview

	private boolean alreadySent;

	/**
	 * When false, a push with a non-empty service code is checked with the lenient flags, the same
	 * as a draft.
	 */
	private boolean checkMandatory = false;

	// variables de security
	private boolean secure = false;

	public ScrollView scrollViewMain;
	private String fileNameData = "";
	private String answerTime = "";

	/**
	 * Gives the time and update_time attributes in saveForm, for example "2023-05-04
	 * 09:15:00"-style text built from the current calendar.
	 */
	private SimpleDateFormat dateTimeFormatYYYY = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private SharedPreferences sp;

	private FragmentTabHost mTabHost;

	public SubformLinesAdapter subformLinesAdapter;

	// Pour utilisation des sous-formulaires
	private int subformRowPosition = -1;
	/**
	 * Visible position of the subform line picked by an NFC read, taken from the third cell
	 * caption of the matched adapter row.
	 */
	private int subformRowPositionVisible = -1;
	public boolean clickOnLineSubform = false;

	private boolean isSearch;
	private boolean isCopy;

	// Variables concernant les tagnfc
	private boolean tagnfcBeforeSave = false;
	/**
	 * Field names separated by semicolons whose values are joined and written to the tag.
	 */
	private String tagnfcContent = "";
	/**
	 * Set by sendForm when the write prompt opens; while true, an NDEF or tag discovery is treated
	 * as a write request.
	 */
	private boolean tagnfcReadyToWrite = false;

	public boolean subformInPreview = false;

	/**
	 * Kept as a field so onNewIntent can close the write prompt once a tag is presented.
	 */
	private AlertDialog mAlertDialogWriteTagNFC;

	/**
	 * When not null, any exit after a save returns RESULT_CANCELED instead of RESULT_FIRST_USER.
	 */
	private HashMap<String, String> mapExtraParam = null;

	private boolean backToMain;

	/**
	 * Handles each NFC intent in one of three modes, tried in order: reading into an NFC field,
	 * choosing a subform line by tag content, or writing to a tag. Any other intent reloads extras
	 * through processExtraData.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so processExtraData reads this intent's extras and not the
		// launch intent's.
		setIntent(intent);

		// Détection d'un tagnfc
		if ((positionTagnfc > -1)
				&& (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
						|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent
								.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED
							.equals(intent.getAction()))) {
			// L'intent NFC
			readTag(intent);
		} else if (subformInPreview
				&& NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				// On va extraire le(s) message(s) du tag dans un tableau de
				// messages NDEF
				Parcelable[] rawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				// Tags without NDEF messages are wrapped in one unknown-type record built from the
				// tag dump, so the parser below always gets at least one message.
				NdefMessage[] msgs;
				if (rawMsgs != null) {
					msgs = new NdefMessage[rawMsgs.length];
					for (int i = 0; i < rawMsgs.length; i++) {
						msgs[i] = (NdefMessage) rawMsgs[i];
					}
				} else {
					// Unknown tag type
					byte[] empty = new byte[] {};
					byte[] id = intent
							.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					Parcelable tag = intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					byte[] payload = dumpTagData(tag).getBytes();
					NdefRecord record = new NdefRecord(
							NdefRecord.TNF_UNKNOWN, empty, id, payload);
					NdefMessage msg = new NdefMessage(
							new NdefRecord[] { record });
					msgs = new NdefMessage[] { msg };
				}

				// Only the first message is parsed, and every string it yields is run through the
				// subform filter in turn.
				List<String> la = NdefMessageParser.parse(msgs[0]);
				final int size = la.size();
				for (int i = 0; i < size; i++) {
					String code = la.get(i);
					subformLinesAdapter.getFilter().filter(code,
							new Filter.FilterListener() {
								@Override
								public void onFilterComplete(int count) {
									if (!formIsPreview) {
										// Exactly two results are taken to mean a single match
										// sitting at index 1. Its first cell caption is a
										// one-based row number, so a caption of "3" gives
										// subformRowPosition 2.
										if (count == 2) {
											// Quand Filter terminé, on cherche
											// la position de la ligne dans
											// l'adaptateur
											clickOnLineSubform = true;
											subformRowPosition = Integer
													.valueOf(subformLinesAdapter
															.getItem(1)[0].caption) - 1;
											subformRowPositionVisible = Integer
													.valueOf(subformLinesAdapter
															.getItem(1)[2].caption);
											// Switching to the first tab shows the chosen line.
											mTabHost.setCurrentTab(0);
										}
									}
								}
							});
				}
			}
		} else if (tagnfcReadyToWrite
				&& (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent
						.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED
							.equals(intent.getAction()))) {
			Log.w("appdebug", " NFC : OK : tagnfcReadyToWrite =  "
					+ tagnfcReadyToWrite
					+ " - NfcAdapter.ACTION_NDEF_DISCOVERED = "
					+ NfcAdapter.ACTION_NDEF_DISCOVERED
					+ " - intent.getAction() = " + intent.getAction());
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// The limit of -1 keeps trailing empty names. Names not in mapListRowItem are skipped,
			// so "name;city;zip" with only the first two present writes "A|B" for values A and B.
			String[] fieldsToWriteNames = tagnfcContent.split(";", -1);
			String dataToWrite = "";
			for (int i = 0; i < fieldsToWriteNames.length; i++) {

				String fieldNameCurrentField = fieldsToWriteNames[i];

				if (mapListRowItem.containsKey(fieldNameCurrentField)) {
					if (!dataToWrite.isEmpty()) {
						dataToWrite += "|";
					}
					dataToWrite += mapListRowItem.get(fieldNameCurrentField).value;
				}

			}

			// The joined values go out as a single text/plain MIME record.
			NdefRecord textRecord = NdefRecord.createMime("text/plain",
					dataToWrite.getBytes());

			NdefMessage message = new NdefMessage(new NdefRecord[] { textRecord });

			// The prompt is closed before writing. If writeTag returns false, no dialog follows
			// and tagnfcReadyToWrite stays true, so the next tag presented triggers another write.
			mAlertDialogWriteTagNFC.cancel();

			boolean writeSucced = writeTag(message, tag);
			if (writeSucced) {
				// Write succeed
				Log.w("appdebug", " NFC : WriteTag OK ");

				tagnfcReadyToWrite = false;

				AlertDialog d = new AlertDialog.Builder(FormActivity.this)
						.setTitle(R.string.tag_nfc)
						.setMessage(R.string.write_tag_nfc_success)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Saves the check result stored by sendForm as a final,
										// non-draft save, then clears it so a later OK cannot save
										// it twice.
										if (currentVerif != null) {
											saveFormReally(currentVerif, false,
													"");
										}
										currentVerif = null;
									}
								}).setCancelable(false).create();
				d.show();

			}
		} else {
			Log.w("appdebug", " NFC : FAILED : tagnfcReadyToWrite =  "
					+ tagnfcReadyToWrite
					+ " - NfcAdapter.ACTION_NDEF_DISCOVERED = "
					+ NfcAdapter.ACTION_NDEF_DISCOVERED
					+ " - intent.getAction() = " + intent.getAction());
			processExtraData();
		}
	}

	/**
	 * Fills formsName and formsId from the XML files in the private "form" folder that end in the
	 * current customer and user suffix. Both arrays are sized to all files, so skipped or failing
	 * entries stay null and 0 at their index.
	 */
	private void getFormsList() {
		File direc = getDir("form", MODE_PRIVATE);
		String[] dataAttr = direc.list();
		formsName = new String[dataAttr.length];
		formsId = new int[dataAttr.length];
		for (int i = 0; i < dataAttr.length; i++) {
			if (!dataAttr[i].endsWith("c" + customerId + "u" + userId + ".xml"))
				continue;
			File file = new File(direc, dataAttr[i]);
			try {
				// The first formid element holds the form's name and numeric id as attributes; a
				// missing element or bad number is logged and that entry is left empty.
				Node node = DrataroLibrary.getDocumentXml(file)
						.getElementsByTagName("formid").item(0);
				node.getChildNodes();
				NamedNodeMap map = node.getAttributes();
				formsName[i] = map.getNamedItem("name").getNodeValue();
				formsId[i] = Integer.parseInt(map.getNamedItem("id")
						.getNodeValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search returning the index of the first field whose caption and type both match, or
	 * -1 when none does or the list is null.
	 */
	private int findRowItem(String caption, String type) {
		if (listRowItem != null) {
			int listSize = listRowItem.size();
			boolean found = false;
			int index = -1;
			for (int i = 0; (i < listSize) && (!found); i++) {
				RowItem rowItemCurrent = listRowItem.get(i);
				if ((rowItemCurrent.caption.equals(caption))
						&& (rowItemCurrent.type.equals(type))) {
					found = true;
					index = i;
				}
			}
			return index;
		}
		return -1;
	}

	/**
	 * Writes the checked XML through saveForm and then finishes the save. On success it removes
	 * the temporary and per-form backups, shows a toast, deletes media, starts a background send
	 * and either resets the form or closes the screen. On failure it only shows an error dialog.
	 */
	private void saveFormReally(final Verification verif, boolean isDraft,
			String serviceCode) {

		boolean success = saveForm(verif.xml, verif.media, isDraft,
				serviceCode, false);

		if (success) {

			deleteTempBackup();// SI tout est OK on supprime le
								// ficher de form temporaire
			deleteFormBackup(formId);

			Toast toast;
			// The toast depends on the arguments: an empty or null service code without draft
			// gives "saved", an empty code with draft gives "draft", and any non-empty code gives
			// "pushed".
			if (((serviceCode == null) || (serviceCode.length() == 0))
					&& (!isDraft)) {
				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_saved), Toast.LENGTH_SHORT);
			} else if (((serviceCode == null) || (serviceCode.length() == 0))
					&& (isDraft)) {

				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_draft), Toast.LENGTH_SHORT);
			} else {

				toast = Toast.makeText(FormActivity.this,
						(R.string.form_data_pushed), Toast.LENGTH_SHORT);
			}
			toast.show();

			// The flag passed to deleteMedia is isBeingModified.
			if (!isBeingModified) {
				deleteMedia(false);
			} else {
				deleteMedia(true);
			}

			final boolean _isDraft = isDraft;

			new Thread() {
				public void run() {
					// The worker thread gets its own Looper before calling library code that takes
					// an Activity context, then enters the loop.
					Looper.prepare();

					boolean isCurrentlySending = sp.getBoolean("isSending",
							false);

					if (isSearch && !isCopy) {
						try {
							PelleFenLibrary
									.getFormDataInDirectory(formDataId, formId,
											customerId, "formok",
											FormActivity.this).length();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Drafts are never sent. Final saves start sending all forms only when online
					// and the "isSending" preference is not set.
					if (!_isDraft) {
						if (DrataroLibrary.isOnline(FormActivity.this)) {
							if (!isCurrentlySending) {
								PelleFenLibrary.sendAllForms(FormActivity.this);
							}
						}
					}

					Looper.loop();
				}
			}.start();

			// Cleared before the prompt so the next save reuses the remembered file name only if
			// the user answers yes.
			continueEditingFormAfterDraft = false;

			if ((sp.getBoolean("toDoAfterDraftDoneOptionEnabled", false))
					&& (isDraft)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FormActivity.this);
				builder.setTitle(R.string.app_info);

				builder.setMessage(R.string.to_do_after_draft_done);

				builder.setNegativeButton(R.string.form_no,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								continueEditingFormAfterDraft = false;

								// Screens opened with extra parameters, for a stored record, or
								// with backToMain close with a result. Otherwise the form is
								// cleared for a new entry and scrolled to the top.
								if ((backToMain)||(isBeingModified)||(mapExtraParam != null)) {
									if(mapExtraParam != null) {
										setResult(RESULT_CANCELED);
									} else {
										setResult(RESULT_FIRST_USER);
									}
									finish();
								} else {
									reinit(true);
									ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout1);
									sv.fullScroll(ScrollView.FOCUS_UP); // remonte
																		// en
																		// haut
																		// du
																		// formulaire
								}
							}
						});

				builder.setPositiveButton(R.string.form_yes,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Keeps the form open; the next saveForm writes over the same file
								// through continueEditingFormAfterDraftFileName.
								continueEditingFormAfterDraft = true;
							}
						});

				builder.setCancelable(false);
				builder.show();
			} else {
				if ((backToMain)||(isBeingModified)||(mapExtraParam != null)) {
					if(mapExtraParam != null) {
						setResult(RESULT_CANCELED);
					} else {
						setResult(RESULT_FIRST_USER);
					}
					finish();
				} else {
					reinit(true);
					ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout1);
					sv.fullScroll(ScrollView.FOCUS_UP); // remonte en haut du
														// formulaire
				}
			}
		} else {
			// l'enregistrement de la fiche s'est
			// soldé par un échec
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FormActivity.this);
			builder.setTitle(R.string.form_error);
			// Puis on lui donne un message à afficher :
			builder.setMessage(R.string.form_is_not_recorded);

			// Ainsi qu'un bouton pour valider la saisie
			builder.setNegativeButton(R.string.form_ok, null);

			builder.show();
		}
	}

	/**
	 * Set when the user keeps editing after a draft. saveForm then reuses
	 * continueEditingFormAfterDraftFileName, and a later final save deletes that draft file.
	 */
	boolean continueEditingFormAfterDraft = false;
	String continueEditingFormAfterDraftFileName = null;

	/**
	 * Checks the fields and starts a save. Drafts, and pushes with a service code while
	 * checkMandatory is off, use the lenient verifForm flags. Everything else uses the strict
	 * flags and may first require an NFC tag write.
	 */
	private void sendForm(boolean isDraft, String serviceCode) {

		Verification verif;

		boolean needStopAtFirstError = true;

		if (((isDraft)) || ((serviceCode != null) && (serviceCode.length() != 0) && !checkMandatory)) {
			needStopAtFirstError = false;
			verif = verifForm("form", listRowItem, false, false, true, false);
		} else {
			verif = verifForm("form", listRowItem, false, true, true, true);
		}

		if (verif.error) {
			// Si erreurs on remonte en haut du formulaire et on affiche une
			// boite de dialogue
			int lastError = verif.firstError;
			int parentFirstError = -1;
			// Finds the last section at or before the first bad field. For example, sections at 0
			// and 4 with an error at 6 give 4, so that section is made visible before scrolling.
			for (int i = 0; (listRowItem != null) && (i <= lastError); i++) {
				if (listRowItem.get(i).type.equals("section")) {
					parentFirstError = i;
				}
			}
			if (parentFirstError > -1) {
				calcVisibleSection(parentFirstError, true);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FormActivity.this);

			final Verification verifFinal = verif;
			builder.setTitle(R.string.form_error);
			builder.setMessage(verif.errorMessage);
			builder.setNegativeButton(R.string.form_ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// On remonte au premier champ où il y a une erreur
							Object errorCaption = verifFinal.firstError;
							View linearLayoutView = scrollViewMain
									.findViewWithTag("layout" + errorCaption);
							if (linearLayoutView != null) {
								if (Build.VERSION.SDK_INT >= 11) {
									scrollViewMain.scrollTo(0,
											(int) ((View) linearLayoutView.getParent())
													.getY());
								}
							}
						}
					});
			builder.show();
		} else {

			// S'il n'y a pas d'erreur et que le tagnfc write avant save est
			// actif alors on demande de poser le
			// tagnfc sur le téléphone
			if ((needStopAtFirstError) && (tagnfcBeforeSave)) {

				// Sauvegarde de Verif dans une variable de la classe afin
				// d'être appelé au moment de l'écriture du
				// tagnfc
				currentVerif = verif;

				final Verification verifFinal = verif;

				mAlertDialogWriteTagNFC = new AlertDialog.Builder(
						FormActivity.this)
						.setTitle(R.string.tag_nfc)
						.setMessage(R.string.write_tag_nfc_now)
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										tagnfcReadyToWrite = false;
										saveFormReally(verifFinal, false, "");
									}
								}).create();
				mAlertDialogWriteTagNFC.show();

				tagnfcReadyToWrite = true;
			} else {
				saveFormReally(verif, isDraft, serviceCode);
			}
		}

	}

	/**
	 * Wraps the form XML in a formid header with customer, user, form, time and media attributes
	 * and writes it to a private folder. Returns true only when the file exists after writing; any
	 * exception gives false.
	 */
	private boolean saveForm(String xml, ArrayList<String> media,
			boolean isDraft, String serviceCode, boolean tempBackup) {

		boolean success = false;
		try {
			GregorianCalendar cal = new GregorianCalendar();

			String currTime = dateTimeFormatYYYY.format(cal.getTime());

			String listMedia = "";
			int count = 0;
			String onlyDataContainedInXml;
			// Media names are joined by semicolons, so ["a.jpg","b.jpg"] gives mediaList
			// "a.jpg;b.jpg" and countMedia 2.
			if (media != null) {
				count = media.size();
				for (int i = 0; i < count; i++) {
					if (i != 0) {
						listMedia = listMedia + ";";
					}
					listMedia = listMedia + media.get(i);
				}
			}
			if (secure) {
				onlyDataContainedInXml = "true";
			} else {
				onlyDataContainedInXml = "false";
			}
			SharedPreferences.Editor editor = DrataroLibrary.getSharedPreferences(FormActivity.this).edit();
			String currTimestamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(cal.getTime());

			// Drops the first six characters of the verification XML before the header is put
			// around it.
			xml = xml.substring(6, xml.length());

			// New records carry only the current time. Push records add formDataId. Other stored
			// records keep answerTime as time and put the current time in update_time.
			if ((formDataId == null) || (formDataId.length() == 0)) {
				xml = "<formid><form customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ currTime + "\"" + " countMedia=\"" + count
						+ "\" mediaList=\"" + listMedia + "\"" + " recipient_id=\""
						+ serviceCode + "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml
						+ "</formid>";
			} else if (formIsPush) {
				xml = "<formid><form formDataId=\"" + formDataId + "\""
						+ " customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ currTime + "\"" + " countMedia=\"" + count
						+ "\" mediaList=\"" + listMedia + "\"" + " recipient_id=\""
						+ serviceCode + "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml
						+ "</formid>";
			} else {
				xml = "<formid><form formDataId=\"" + formDataId + "\""
						+ " customer=\"" + customerId + "\"" + " user=\""
						+ userId + "\"" + " id=\"" + formId + "\"" + " time=\""
						+ answerTime + "\"" + " update_time=\"" + currTime
						+ "\"" + " countMedia=\"" + count + "\" mediaList=\""
						+ listMedia + "\"" + " recipient_id=\"" + serviceCode
						+ "\" secure=\"" + onlyDataContainedInXml + "\"" + ">" + xml + "</formid>";
			}

			File dataFile;
			File backupDirectory = null;
			String backupFileName = null;

			// Variable qui déterminera le nom du fichier
			String fileName;

			// A temporary backup always writes tempBackup.xml and also copies the XML to
			// backupForm_<formId>.xml in the formbackup folder.
			if (tempBackup) {

				fileName = "tempBackup.xml";
				try {
					backupDirectory = getDir("formbackup", MODE_PRIVATE);
					backupFileName = "backupForm_" + formId + ".xml";
				} catch (Exception e) {
				}
			} else {

				// A record being edited keeps its own file name, unless that name is one of the
				// two backup names. Otherwise the name remembered after a draft is used, else a
				// new name such as c1f2u3_ followed by the yyyyMMddHHmmss timestamp.
				if ((isBeingModified)
						&& ((fileNameData == null)
								|| ((!fileNameData.equals("tempBackup.xml"))
										&& (!fileNameData.equals("backupForm_" + formId + ".xml"))))) {
					// Fiche en cours de modification : on reprend le nom
					// de son fichier
					fileName = fileNameData;
				} else if ((continueEditingFormAfterDraft)
						&& (continueEditingFormAfterDraftFileName != null)) {
					fileName = continueEditingFormAfterDraftFileName;
				} else {
					// c correspond au numéro du client
					// f correspond au numéro du formulaire
					// u correspond à l'identification de l'utilisateur
					fileName = "c" + customerId + "f" + formId + "u"
							+ userId + "_" + currTimestamp + ".xml";
				}

				// Remembered so a draft saved again after "continue editing" overwrites the same
				// file instead of creating a new one.
				continueEditingFormAfterDraftFileName = fileName;
			}

			// A record loaded from the draft or push folder has its old copy there removed, so it
			// only exists in the destination folder.
			if (formIsDraft) {
				// suppression de l'ancienne version dans le dossier formdraft

				File backupFile = getDir("formdraft", MODE_PRIVATE);
				File backupFormFile = new File(backupFile, fileName);
				if (backupFormFile.exists()) {
					backupFormFile.delete();
				}
			} else if (formIsPush) {
				// suppression de l'ancienne version dans le dossier formpush

				File backupFile = getDir("formpush", MODE_PRIVATE);
				File backupFormFile = new File(backupFile, fileName);
				if (backupFormFile.exists()) {
					backupFormFile.delete();
				}
			}

			File backupFolder;
			if (!isDraft) {
				backupFolder = getDir("formattente", MODE_PRIVATE);
			} else {
				backupFolder = getDir("formdraft", MODE_PRIVATE);
			}

			// Final saves go to formattente and drafts to formdraft; any file already there with
			// this name is deleted first.
			dataFile = new File(backupFolder, "/" + fileName);

			if (dataFile.exists()) {
				dataFile.delete();
			}

			FileOutputStream fos;

			try {
				// supprimer le fichier temporaire backup

				if (tempBackup && backupDirectory != null
						&& backupFileName != null) {
					try {
						File backupFormFile = new File(backupDirectory,
								backupFileName);
						if (backupFormFile.exists()) {
							backupFormFile.delete();
						}
					} catch (Exception e) {
					}
				}

				fos = new FileOutputStream(dataFile);
				OutputStreamWriter outWriter = new OutputStreamWriter(fos);

				outWriter.write(xml);
				outWriter.flush();
				outWriter.close();
				fos.close();

				// The backup copy is written only after the main file has been written without
				// error.
				if (tempBackup && backupDirectory != null
						&& backupFileName != null) {
					try {
						File backupFormFile = new File(backupDirectory,
								backupFileName);

						FileOutputStream fosForm = new FileOutputStream(
								backupFormFile);
						OutputStreamWriter outWriterForm = new OutputStreamWriter(
								fosForm);

						outWriterForm.write(xml);
						outWriterForm.flush();
						outWriterForm.close();
						fosForm.close();
					} catch (Exception e) {
					}
				}

				if (dataFile.exists()) {
					// Re-saving an already sent record removes its copy from formok.
					if (alreadySent) {
						File backupFile = getDir("formok", MODE_PRIVATE);
						File backupFormFile = new File(backupFile, fileName);
						if (backupFormFile.exists()) {
							backupFormFile.delete();
						}
					}
					// The "formModified" preference is cleared whether or not the file came out.
					editor.putString("formModified","");
					editor.commit();
					success = true;
				} else {
					success = false;
					editor.putString("formModified","");
					editor.commit();
					return (success);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return (success);
			}

			try {
				// After a final save of a form first saved as a draft, the old draft file is
				// deleted.
				if (!isDraft && !tempBackup
						&& continueEditingFormAfterDraft
						&& (continueEditingFormAfterDraftFileName != null)) {
					File backupFile = getDir("formdraft",
							MODE_PRIVATE);
					File backupFormFile = new File(backupFile,
							continueEditingFormAfterDraftFileName);
					if (backupFormFile.exists()) {
						backupFormFile.delete();
					}
				}
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (success);
	}

	/**
	 * Scans every running service for the PelleFenService class name and returns true on the
	 * first match.
	 */
	public boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.drataro.pellefen.services.PelleFenService".equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes "comeFrom" from the current intent's extras and does nothing when there are none.
	 */
	private void processExtraData() {
		Intent extras = this.getIntent();
		Bundle extra = extras.getExtras();
		if (extra != null) {
			comeFrom = extra.getString("comeFrom");
			LinearLayout myLinear = (LinearLayout) this
					.findViewById(R.id.displayXml);
		}
	}
}
