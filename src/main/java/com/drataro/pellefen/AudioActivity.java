/*
 * Records and plays back a single voice memo for one form field, then returns the field position,
 * the memo's base name and a list of replaced file names to the calling activity as its result.
 * Recordings are saved as 3GP/AMR files in the app's private "medias" directory. Their names are
 * built from the customer, form and user ids plus a timestamp. A timestamped copy is placed on
 * external storage, and the player reads that copy. The flags isRecording and isReading gate the
 * record and play buttons so that only one of them runs at a time.
 */
package com.drataro.pellefen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.pellefen.utilities.PelleFenLibrary;
import com.drataro.pellefen.utilities.DrataroLibrary;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * L'activité de prise de mémo vocal
 */
public class AudioActivity extends Activity
{
	/**
	 * value holds the memo's base name without extension; an empty string means there is no memo.
	 */
	private String caption, customerId, userId, formId;
	/**
	 * mFileName is the absolute path of the private recording; mFileNameReading is the external
	 * copy that playback reads.
	 */
	private String mFileName,mFileNameReading;
	private int position;
	private SharedPreferences sp;
	private String value;
	/**
	 * Names (with extension) of private files that were erased or replaced; they are not deleted
	 * here but handed back to the caller in sendMyData.
	 */
	private ArrayList<String> mediaToDelete = new ArrayList<String>();
	private MediaRecorder mRecorder;
	private boolean isRecording = false, isReading = false;
	/**
	 * readingButtonExists keeps createReadingButton from attaching its listener twice; erasing
	 * resets it.
	 */
	private boolean readingButtonExists = false,formIsPreview = false;
	private MediaPlayer mPlayer = null;
	Typeface fontAwesome;
	TextView recordIcon,readIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fontAwesome = Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf");
		sp = DrataroLibrary.getSharedPreferences(this);
		// Missing ids default to 0, so they appear as "0" in new file names.
		customerId = String.valueOf(sp.getLong("customerId", 0));
		userId = String.valueOf(sp.getLong("userId", 0));
		
	        
		//récupération des paramètres transmis par l'activité précédente
		Bundle b = getIntent().getExtras();
		caption = b.getString("caption");
		position = b.getInt("position");
		// The "value" extra must be present (empty when there is no memo), since value.length() is
		// called on it below.
		value = b.getString("value");
		formId = b.getString("formId");
		formIsPreview = b.getBoolean("formIsPreview");
		
		PelleFenLibrary.setContentViewBarColorsAndTitle(this, R.layout.audio, caption);

		Button record = (Button)findViewById(R.id.record);
		Button erase = (Button)findViewById(R.id.erase);
		Button ok = (Button)findViewById(R.id.ok);
		// The ok button's grandparent must be a RelativeLayout; its background comes from
		// FormActivity's static colour.
		RelativeLayout rL = (RelativeLayout)ok.getParent().getParent();
		rL.setBackgroundColor(FormActivity.backgroundColor);			
		
		recordIcon = (TextView)findViewById(R.id.recordIcon);
		readIcon = (TextView)findViewById(R.id.readIcon);
		
		recordIcon.setTypeface(fontAwesome);
		readIcon.setTypeface(fontAwesome);
		
		// Icon glyphs are looked up by resource name at runtime and drawn with the FontAwesome
		// typeface.
		int resId = this.getResources().getIdentifier("fa_microphone", "string", this.getPackageName());
		recordIcon.setText(this.getString(resId));
		
		//on ajoute le bouton de lecture si le fichier existe deja (et on affiche ce bouton)
		if (value.length() > 0)
		{
			try
			{
				File file = null;
				// Extensions are tried in order and the first existing file wins; for value "abc"
				// it checks abc.3gp, then abc.wav, then abc.mp3.
				String []dataExtension = new String[]{".3gp",".wav",".mp3"};
				boolean fileExists = false;
				File app_tmpDir = getDir("medias", MODE_PRIVATE);
				for (int i = 0; i < dataExtension.length && !fileExists; i++)
				{
					file = new File(app_tmpDir,value+dataExtension[i]);
					if (file.exists())
						fileExists = true;
				}
				if (fileExists)
				{
					mFileName = file.getAbsolutePath();
					// The copy is named from the current time to the second, for example AUDIO_
					// followed by 14 digits and .3gp.
					String mediaFileName = "AUDIO_" + 
							new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + 
							".3gp";
					//on duplique le fichier dans le stockage externe pour la lecture
					File dataPath= new File(Environment.getExternalStorageDirectory(),"PelleFenApp"); 
					if(! dataPath.exists()) {
						dataPath.mkdirs();
					}
					File pathToStore = new File(dataPath,mediaFileName);
					pathToStore.createNewFile();
					
					DrataroLibrary.copyFile(file, pathToStore);

					mFileNameReading = pathToStore.getAbsolutePath();
					createReadingButton();
				}
			}
			catch (Exception e) {}
		}
		
		//listener de l'enregistrement
		record.setOnClickListener(new View.OnClickListener() {    
			@Override    
			public void onClick(View v) {

				// From API 23 on, if any of the three permissions is missing they are requested
				// with code 1 and this tap does nothing else; recording starts on a later tap.
				if (Build.VERSION.SDK_INT >= 23) {
					String[] PERMISSIONS = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO,
					};
					
					if (!PelleFenLibrary.hasPermissions(getApplicationContext(), PERMISSIONS)) {
						ActivityCompat.requestPermissions(AudioActivity.this, PERMISSIONS, 1);
						return;
					}
				}

				
				Button bt = (Button) v; 
			    // Idle starts a recording and recording stops it; while playback runs, a tap does
			    // nothing.
			    if (!isRecording && !isReading)
			    { 
			    	//start recording
			    	bt.setText(R.string.button_stop_record);
					int resId = AudioActivity.this.getResources().getIdentifier("fa_stop", "string", AudioActivity.this.getPackageName());
			    	recordIcon.setText(AudioActivity.this.getString(resId));
			    	startRecording();
			    }
			    else if (isRecording && !isReading)
			    {
			    	//stop recording
			    	createReadingButton();
			    	bt.setText(R.string.button_start_record);
			    	int resId = AudioActivity.this.getResources().getIdentifier("fa_microphone", "string", AudioActivity.this.getPackageName());
			    	recordIcon.setText(AudioActivity.this.getString(resId));
			    	stopRecording();
			    }
			  }
			});		
		
		//listener d'effacement
		erase.setOnClickListener(new View.OnClickListener() {    
			@Override    
			public void onClick(View v)
			{
				//si on est en cours d'enregistrement vocal
				Button bt = (Button) findViewById(R.id.record);
				// An active recording is stopped first so the recorder is released before the file
				// is queued.
				if (isRecording)
				{
			    	//stop recording
					stopRecording();
			    	bt.setText(R.string.button_start_record);
			    	int resId = AudioActivity.this.getResources().getIdentifier("fa_microphone", "string", AudioActivity.this.getPackageName());
			    	recordIcon.setText(AudioActivity.this.getString(resId));
				}
				//si on est en cours de lecture
				if (isReading)
				{
					stopPlaying();
				}
				//bouton delete
				if (value.length() > 0)
				{
					// mFileName is null here when no file was found after a load, and
					// mFileNameReading also when the copy for playback failed.
					File file = mFileName != null ? new File(mFileName) : null;
					File fileReading = mFileNameReading != null ? new File(mFileNameReading) : null;
					if (file != null && file.exists())
					{
						mediaToDelete.add(file.getName());
					}
					value = "";
					if (fileReading != null && fileReading.exists())
					{
						fileReading.delete();
					}
					View vMediaPlayer = findViewById(R.id.read);
					readIcon.setVisibility(View.INVISIBLE);
					vMediaPlayer.setVisibility(View.INVISIBLE);
					readingButtonExists = false;
				}				
			}
		});		
		
		ok.setOnClickListener(new View.OnClickListener() {    
			@Override    
			public void onClick(View v)
			{
				//si on est en cours d'enregistrement vocal
				if (isRecording)
				{
					stopRecording();
				}
				//si on est en cours de lecture
				if (isReading)
				{
					stopPlaying();
				}
				// The result is set before finish() so the caller receives it.
				sendMyData();
				finish();
			}
		});

		// Preview mode hides every editing control; the play button still appears if an existing
		// file was found.
		if (formIsPreview) {
			record.setVisibility(View.INVISIBLE);
			recordIcon.setVisibility(View.INVISIBLE);
			erase.setVisibility(View.INVISIBLE);
			ok.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// In preview, back finishes without setting a result.
		if(!formIsPreview) {
			if (isRecording) {
				stopRecording();
			}
			//si on est en cours de lecture
			if (isReading) {
				stopPlaying();
			}
			sendMyData();
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Cleanup only; no result is sent from here. mPlayer is checked because stopPlaying needs
		// a non-null player.
		if (isRecording)
		{
			stopRecording();
		}
		if (mPlayer != null)
		{
			stopPlaying();
		}
		super.onDestroy();
	}


	//permet d'envoyer les données de l'activité vers l'activité principale
    public void sendMyData()
    {
        Intent myIntent = new Intent();
        myIntent.putExtra("position",position);
        myIntent.putExtra("value",value);
        myIntent.putExtra("mediaToDelete",mediaToDelete);
        // The result code is 1, not RESULT_OK, so the caller has to match on 1.
        setResult(1, myIntent);
    }
    

	private void startRecording()
	{
		GregorianCalendar gc = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		isRecording = true;
		// The previous name, path and queue size are saved so that a failed start can roll
		// everything back.
		String oldValue = value, oldFileName = mFileName;
		int oldDeleteCount = mediaToDelete.size();
		try
		{
			//On marque l'ancien fichier à supprimer avant d'en créer un autre
			if (value.length() > 0)
			{
				// The old private file is queued before the new one exists; its path comes from
				// mFileName, or else from value plus ".3gp" in medias.
				String tmpValue = value;
				File app_tmpDir = getDir("medias", MODE_PRIVATE);
				File file = mFileName != null ? new File(mFileName) : new File(app_tmpDir,tmpValue+".3gp");
				if (file.exists())
				{
					mediaToDelete.add(file.getName());
				}
			}
			// This local value shadows the field and is stored only after the file is created.
			// With customerId 12, formId "7" and userId 5, it reads "c12f7au5_" followed by a
			// 14-digit timestamp.
			String value = "c"+customerId+"f"+formId+"au"+userId+"_"+sdf.format(gc.getTime());
			File app_tmpDir = getDir("medias", MODE_PRIVATE);
			File file = new File(app_tmpDir,value+".3gp");
			file.createNewFile();
			mFileName = file.getAbsolutePath();
			this.value = value;
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			mRecorder.prepare();
			mRecorder.start();
		}
		catch (IOException e)
		{
			// Rollback: the recorder is released, the new empty file is deleted only if mFileName
			// had already changed, and mediaToDelete is trimmed back to its earlier size.
			isRecording = false;
			if (mRecorder != null)
			{
				mRecorder.release();
				mRecorder = null;
			}
			if (mFileName != null && !mFileName.equals(oldFileName))
			{
				new File(mFileName).delete();
			}
			mFileName = oldFileName;
			value = oldValue;
			while (mediaToDelete.size() > oldDeleteCount)
			{
				mediaToDelete.remove(mediaToDelete.size() - 1);
			}
		}
	}
	private void stopRecording()
	{
		isRecording = false;
		try
		{
			// MediaRecorder.stop throws a RuntimeException when no valid data was captured;
			// catching it lets release still run.
			mRecorder.stop();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
		//on realise le fichier audio pour la lecture
		try
		{
			// Each stop makes a fresh external copy with a new timestamped name, and that copy
			// becomes what the play button reads.
			File file = new File(mFileName);
			if (file.exists())
			{
				
				String mediaFileName = "AUDIO_" + 
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + 
						".3gp";
				File dataPath = new File(Environment.getExternalStorageDirectory(),"PelleFenApp");

				// As in onCreate, the PelleFenApp folder is created when it is missing.
				if(! dataPath.exists()) {
					dataPath.mkdirs();
				}

				File pathToStore= new File(dataPath,mediaFileName);
				pathToStore.createNewFile();

				DrataroLibrary.copyFile(file, pathToStore);
				
				mFileNameReading = pathToStore.getAbsolutePath();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void startPlaying()
	{
		isReading = true;
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setDataSource(mFileNameReading);
			mPlayer.prepare();
			mPlayer.start();
			
			// When playback ends on its own, the button and icon go back to the play state and
			// isReading is cleared; the finished player is released here.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								
								// The play button is found again by the tag set in
								// createReadingButton, inside recordLayout.
								RelativeLayout rL = (RelativeLayout) findViewById(R.id.recordLayout);
								Button bt = (Button)rL.findViewWithTag("ReadingButton");
								bt.setText(R.string.button_start_play);
						    	int resId = AudioActivity.this.getResources().getIdentifier("fa_play", "string", AudioActivity.this.getPackageName());
						    	readIcon.setText(AudioActivity.this.getString(resId));
								isReading = false;
								mp.release();
								mPlayer = null;
							}
						});
		}
		catch (IOException e)
		{
			isReading = false;
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void stopPlaying()
	{
		isReading = false;
		// Needs a non-null mPlayer; callers only call it while isReading is set or mPlayer exists.
		mPlayer.release();
		mPlayer = null;
	} 


	/**
	 * Shows the layout's existing read button and attaches its play/stop listener once, until
	 * erasing resets readingButtonExists.
	 */
	private void createReadingButton()
	{
		if (!readingButtonExists)
		{
			//on cree le bouton d'ecoute (pour la creation et la modif du formulaire)
			View vMediaPlayer = findViewById(R.id.read);
			vMediaPlayer.setVisibility(View.VISIBLE);
			readIcon.setVisibility(View.VISIBLE);

			Button bt = (Button)vMediaPlayer;
			bt.setText(R.string.button_start_play);
			bt.setTag("ReadingButton");
	    	int resId = AudioActivity.this.getResources().getIdentifier("fa_play", "string", AudioActivity.this.getPackageName());
	    	readIcon.setText(AudioActivity.this.getString(resId));
			bt.setOnClickListener(new View.OnClickListener() {    
				@Override    
				public void onClick(View v) {
					Button bt = (Button) v; 
				    // Play toggles only when no recording is running: idle starts playback and
				    // playing stops it.
				    if (!isReading && !isRecording)
				    { 
				    	//start playing
				    	startPlaying();
				    	// If startPlaying failed, the button and icon are left in their play
				    	// state.
				    	if (!isReading)
				    	{
				    		return;
				    	}
				    	bt.setText(R.string.button_stop_play);
				    	int resId = AudioActivity.this.getResources().getIdentifier("fa_stop", "string", AudioActivity.this.getPackageName());
				    	readIcon.setText(AudioActivity.this.getString(resId));
				    }
				    else if (isReading && !isRecording)
				    {
				    	//stop playing
				    	stopPlaying();
				    	bt.setText(R.string.button_start_play);
				    	int resId = AudioActivity.this.getResources().getIdentifier("fa_play", "string", AudioActivity.this.getPackageName());
				    	readIcon.setText(AudioActivity.this.getString(resId));
				    }
				  }
				});
			readingButtonExists = true;
		}
	}
}
