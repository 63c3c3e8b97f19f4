/*
 * Manages the files attached to one form field. Existing attachments are listed from the
 * semicolon-joined "value" and "originalName" extras. The pick button copies a chosen file into
 * the app's private "medias" directory under a generated name, and tapping a row offers to delete
 * it or open a copy of it. listFile, listOriginalName and the row counter nbImage grow and shrink
 * together, so index n-1 of each list belongs to row n. sendMyData joins both lists back into
 * semicolon strings and also returns the stored names removed during this session.
 */
package com.drataro.pellefen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class AttachedActivity extends Activity {
	/**
	 * Request code for the file picker; onActivityResult handles only this code.
	 */
	protected static final int CHOOSE_FILE = 1;
	protected static final int SEE_PHOTO = 2;
	protected PelleFenApplication app;

	private SharedPreferences sp;
	private String customerId;
	private String userId;
	private String formId;

	private String caption;
	private int position;
	private String value;
	private LayoutInflater inflater;
	private LinearLayout ll;
	private String pathImage;
	/**
	 * Stored names inside the medias directory, parallel to listOriginalName; each row's layout is
	 * tagged with its entry.
	 */
	private ArrayList<String> listFile = new ArrayList<>();
	private ArrayList<String> listOriginalName = new ArrayList<>();
	/**
	 * Stored names whose rows were deleted. The files themselves are left in place here, and the
	 * list goes back in the result.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<>();
	private String originalName;

	/**
	 * addImageInLayout increments this and then reads both lists at nbImage - 1, so an entry must
	 * be appended to each list before every call.
	 */
	private int nbImage = 0;
	private boolean formIsPreview = false;

	int REQUIRED_SIZE = 70;
	int scale = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (PelleFenApplication)getApplication();
		REQUIRED_SIZE = (int) getResources().getDimension(R.dimen.photoMultipleSize);

		sp = DrataroLibrary.getSharedPreferences(this);
		// Stored ids default to 0 when absent and become part of generated file names.
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));

		Bundle extras = getIntent().getExtras();
		caption = extras.getString("caption");
		position = extras.getInt("position");
		value = extras.getString("value");
		originalName = extras.getString("originalName");
		formId = extras.getString("formId");
		formIsPreview = extras.getBoolean("formIsPreview");

		PelleFenLibrary.setContentViewBarColorsAndTitle(AttachedActivity.this, R.layout.attachedmultiple, caption);

		ll = (LinearLayout) findViewById(R.id.container);

		inflater = LayoutInflater.from(this);

		Button bValid = (Button) findViewById(R.id.button1);
		Button bFile = (Button) findViewById(R.id.choose_file);

		((RelativeLayout) bValid.getParent().getParent()).setBackgroundColor(FormActivity.backgroundColor);

		// An empty value means nothing is attached yet. Otherwise originalName must split into at
		// least as many parts as value, and the parts are read pairwise.
		if (value.length() > 0) {
			String[] listTmp = value.split(";");
			String[] listOTmp = originalName.split(";");

			// getDir creates the private medias directory if it does not exist.
			getDir("medias", MODE_PRIVATE);

			for (int i = 0; i < listTmp.length; i++) {
				listFile.add(listTmp[i]);
				listOriginalName.add(listOTmp[i]);
				addImageInLayout();
			}
		}

		bFile.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onClick(View v) {
				// From API 23 storage permission is granted at run time. When it is missing, it is
				// requested and this click ends, so a later tap opens the picker.
				if (Build.VERSION.SDK_INT >= 23) {
					String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
					if (!PelleFenLibrary.hasPermissions(getApplicationContext(), PERMISSIONS)) {
						ActivityCompat.requestPermissions(AttachedActivity.this, PERMISSIONS, 1);
						return ;
					}
				}
				try {
					// The picker's answer arrives in onActivityResult under CHOOSE_FILE.
					startActivityForResult(DrataroLibrary.getIntentFormPickFile(), CHOOSE_FILE);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});

		bValid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sendMyData();
				finish();
			}
		});

		if (formIsPreview) {
			bFile.setVisibility(View.INVISIBLE);
			bValid.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Appends one row for the newest list entry. The label comes from its original name, and the
	 * tag comes from its stored name, which removeFile reads back from the tapped view.
	 */
	private void addImageInLayout() {
		ll = (LinearLayout) findViewById(R.id.container);

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.attachedmultipleimage, ll, false);
		ll.addView(layout);
		nbImage++;

		ImageView iv = (ImageView) layout.findViewById(R.id.imageView1);
		iv.setTag("iv" + String.valueOf(nbImage));
		iv.setImageResource(R.drawable.ic_menu_attachment);

		TextView tv = (TextView) layout.findViewById(R.id.textView1);
		tv.setTag("tv" + String.valueOf(nbImage));
		tv.setText(listOriginalName.get(nbImage - 1));

		layout.setTag(listFile.get(nbImage - 1));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFile(v);
			}
		});
	}

	/**
	 * Only a successful pick is processed; cancelling the picker changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == CHOOSE_FILE) {
			if (resultCode == RESULT_OK) {
				try {
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage(getText(R.string.form_is_recording));
					pd.show();
					// Copying can take time, so it runs on a worker thread while a progress dialog
					// is shown.
					Thread thread = new Thread() {
						@Override
						public void run() {
							// Needed so the Toast and dialog calls made on this worker thread have
							// a Looper; the Looper.loop() call further down returns once the UI
							// thread quits this Looper.
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							try {
								Uri uri = intent.getData();

								String pathImage = DrataroLibrary.getPath(uri, AttachedActivity.this);

								GregorianCalendar calFileName = new GregorianCalendar();
								SimpleDateFormat sdfA = new SimpleDateFormat("yyyyMMddHHmmss");

								String extension = "";
								if (pathImage != null && pathImage.indexOf(".") > -1) {
									// The extension keeps its dot and starts at the last dot, so
									// "/x/scan.pdf" gives ".pdf", and a path without a dot gives
									// no extension.
									extension = pathImage.substring(pathImage.lastIndexOf("."));
								}

								// Example: customerId 12, formId "7", userId 3 and ".pdf" give
								// "c12f7fu3_", then the 14-digit yyyyMMddHHmmss time, then ".pdf".
								final String fileName = "c" + customerId
										+ "f" + formId
										+ "fu" + userId
										+ "_" + sdfA.format(calFileName.getTime()) + extension;

								File destination = getDir("medias", MODE_PRIVATE);
								File destinationFile = new File(destination,fileName);
								// Without a path, the name is the last segment of the Uri.
								File fileSource = new File(pathImage == null ? uri.getPath() : pathImage);
								final String originalName = fileSource.getName();

								// A content URI, or a path that is missing or not absolute, has to
								// be read through the ContentResolver because there is no usable
								// file path.
								final boolean copied;
								if(DrataroLibrary.isExternalStorageDocument(uri) || pathImage == null || !pathImage.substring(0,1).equals("/")) {
									InputStream iStream = getContentResolver().openInputStream(uri);
									try {
										// Each stream is closed in a finally block, so a failed
										// read or write still releases both.
										OutputStream outputStream = new FileOutputStream(destinationFile);
										try {
											byte[] buffer = new byte[8192];
											int read;
											while ((read = iStream.read(buffer)) != -1) {
												outputStream.write(buffer, 0, read);
											}
										} finally {
											outputStream.close();
										}
									} finally {
										iStream.close();
									}

									// The lists are changed on the UI thread below.
									copied = true;
								} else {
									copied = DrataroLibrary.copyFile(fileSource, destinationFile);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The row is added only when the file was copied.
										if (copied) {
											listFile.add(fileName);
											listOriginalName.add(originalName);
											addImageInLayout();
										}
										looper.quit();
										pd.dismiss();
									}
								});

								Looper.loop(); // Loop in the message queue
							} catch (Exception e) {
								// On failure only the dialog is closed; no list entry or row is
								// added.
								e.printStackTrace();
								pd.dismiss();
							}
						}
					};

					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!formIsPreview) {
			sendMyData();
		}
		finish();
	}

	/**
	 * Joins both lists in the same order with ";", so the n-th stored name pairs with the n-th
	 * original name. With no files, both strings are empty.
	 */
	public void sendMyData() {
		Intent intent = new Intent();
		String vl = "";
		String on = "";
		intent.putExtra("position", this.position);

		for (int i = 0; i < listFile.size(); i++) {
			if (vl.length() == 0) {
				vl = listFile.get(i);
				on = listOriginalName.get(i);
			} else {
				vl += ";" + listFile.get(i);
				on += ";" + listOriginalName.get(i);
			}
		}

		intent.putExtra("value", vl);
		intent.putExtra("originalName", on);
		intent.putExtra("mediaToDelete", mediaToDelete);
		this.setResult(1, intent);
	}

	/**
	 * Opens a dialog for the tapped row, whose tag is its stored name.
	 */
	private void removeFile(final View v) {
		final String filename = (String) v.getTag();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(caption);
		dialog.setMessage(R.string.form_dialog_title);
		if (!formIsPreview) {
			dialog.setPositiveButton(R.string.button_delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LinearLayout ll = (LinearLayout) v.getParent();
							// The index is looked up by name because earlier deletions shift the
							// positions of the remaining entries.
							int posFile = listFile.indexOf(filename);
							ll.removeView(v);
							listFile.remove(posFile);
							listOriginalName.remove(posFile);
							// Only the name is recorded; the file stays in medias.
							mediaToDelete.add(filename);
							nbImage--;
						}
					});
		}
		// Viewing is offered in preview too. It copies the stored file under the same name to a
		// PelleFenApp folder in external storage, unless a copy is already there, and opens that
		// copy.
		dialog.setNegativeButton(R.string.see_data,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						File fileSource = getDir("medias", MODE_PRIVATE);
						fileSource = new File(fileSource,filename);
						fileSource = new File(fileSource.getAbsolutePath());
						if (fileSource.exists()) {
							File sdCard = new File(Environment.getExternalStorageDirectory(), "PelleFenApp");
							sdCard = new File(sdCard, filename);
							File destinationFile = new File(sdCard.getAbsolutePath());
							try {
								if (!destinationFile.exists()) {
									if (DrataroLibrary.copyFile(fileSource, destinationFile)){
										DrataroLibrary.openFile(AttachedActivity.this, destinationFile);
									}
								} else {
									DrataroLibrary.openFile(AttachedActivity.this, destinationFile);
								}
							} catch (IOException e){
								e.printStackTrace();
							}
						}
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Strips drawable callbacks and child views starting from the screen's root view, then clears
	 * field references before requesting garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		View view =  findViewById(R.id.scrollView1);

		this.unbindDrawables((View)view.getParent());

		value = null;
		caption = null;
		listFile = null;
		listOriginalName = null;
		mediaToDelete = null;
		pathImage = null;
		sp = null;
		customerId = null;
		userId = null;
		formId = null;
		System.gc();
	}

	/**
	 * Works depth-first: each child is cleared before its parent's removeAllViews, so every view
	 * in the tree has its background callback removed.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
