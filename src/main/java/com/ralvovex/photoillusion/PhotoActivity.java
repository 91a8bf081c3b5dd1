/*
 * Hosts the whole photo-editing screen: it loads a picture, scales it down to fit the display,
 * previews filter and effect choices on an in-memory pixel copy, and saves the result. The screen
 * is built from several full-screen layers stacked over one image view, and viewState records
 * which of the three overlay layers is showing. The preview works on int pixel arrays held in
 * fields and in ImageProccesing.filterBuffer; these are allocated by setupBitmap and dropped by
 * freeWorkBuffers, so they must be rebuilt before previewFilters runs again. A screen-quality save
 * compresses the preview bitmap directly. An HD save re-reads the source JPEG and runs it through
 * raw files in the edit cache, stage by stage, with a cancel check between stages. Choices are
 * written to shared preferences on pause, and the decoded pixels are carried across configuration
 * changes through SessionState.
 */
package com.ralvovex.photoillusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovex.cameraillusion.algorithm.ImageProccesing;
import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.config.SessionState;
import com.ralvovex.photoillusion.util.FileUtils;
import com.umeng.example.analytics.MyUm;
import com.wemmph.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import sdk.boot.core.SdkBootstrap;

public class PhotoActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult by listeners; onActivityResult branches on
	 * them, so each value must stay distinct.
	 */
	protected static final int SELECT_PICTURE_BACK = 2;
	protected static final int CROP_BACK = 3;
	protected static final int DELETE_THUMB_BACK = 4;

	/**
	 * Values of viewState. They name which overlay layer is visible, and the back key uses them to
	 * step from sliders to illusion to camera.
	 */
	private static final int VIEW_CAMERA = 0;
	private static final int VIEW_ILLUSION = 1;
	private static final int VIEW_SLIDERS = 2;
	
	/**
	 * Points at this same instance. It is set first thing in onCreate and used where the activity
	 * itself must be passed as a Context.
	 */
	PhotoActivity activityRef;
	
	public boolean showResolution;
	boolean paused;
	/**
	 * Set when the user asks to stop a save. saveHdImage checks it between stages, and
	 * requestHdSave refuses to start a new save while it is set; onRestart and onResume clear it.
	 */
	boolean cancelRequested;
	/**
	 * Guards the preview and the saves so that only one of them touches the bitmap and pixel
	 * buffers at a time. onStop clears it.
	 */
	public boolean busy;
	/**
	 * versionCode seen on the previous run. onCreate compares it with the installed version, and
	 * onPause persists it.
	 */
	public int lastVersion;
	
	public static boolean showAds = true;

	int bitmapWidth;
	int bitmapHeight;
	/**
	 * Untouched scaled pixels of the loaded picture. Every preview starts from a copy of this
	 * array, so filters never stack on each other.
	 */
	public int[] originalPixels;
	/**
	 * Scratch copy that the filter and effect overwrite in place before it is pushed into bitmap.
	 * Its length is bitmapWidth*bitmapHeight.
	 */
	public int[] workPixels;
	public Bitmap bitmap;

	long startTime;
	/**
	 * Carried in SessionState across configuration changes; it is restored in onStart.
	 */
	public long savedElapsed = 0;
	
	String imagePath;
	Uri savedUri;
	String outputPath;
	/**
	 * Wait shown before a free HD save starts. The dialog text rounds it up to whole seconds:
	 * 9500/1000 + 1 = 10.
	 */
	long freeDelayMillis = 9500;
	
	/**
	 * Intermediate raw files of the HD pipeline: the decoded source goes to level1, and the
	 * filtered result goes to level2. saveHdImage clears the cache directory before writing them.
	 */
	String level1Path = AppConfig.editCacheDir +"level1.raw";
	String level2Path = AppConfig.editCacheDir +"level2.raw";
	
	boolean isJpeg;

    Toast toast;
    Toast errorToast;
    
	/**
	 * Map a spinner position, counting from 0, to the id of the radio button at that position in
	 * the filters or effects layout. The ids are what selectedFilter and selectedEffect store.
	 */
	public Hashtable<Integer,Integer> filterIds = new Hashtable<Integer,Integer>(); 
	public Hashtable<Integer,Integer> effectIds = new Hashtable<Integer,Integer>();
	
	/**
	 * Gains passed to the custom filter in both the preview and the HD path. The slider listeners
	 * are expected to update them.
	 */
	public float brightnessGain = 1.0f;
	public float contrastGain = 1.0f;
	public float saturationGain = 1.0f;
	public boolean inBackground = false;
	
	/**
	 * Posted once a second to run the wait dialog of the free version. requestHdSave removes any
	 * pending copy before it posts again.
	 */
	Runnable countdownTask = new CountdownRunnable(this);
	
	/**
	 * Counts wait dialogs shown. Taken modulo 3, it rotates among three description texts.
	 */
	public int countdownIndex;

	public Handler handler;
	public Spinner filterSpinner;
	public Spinner effectSpinner;
	public ImageView previewImage; 
	public Button shotButton;
	public Button cancelButton; 
	public Button screenQualityButton;
	public Button hdQualityButton;
	public Button freeButton;
	public Button loadButton;
	public Button diceButton;
	public Button editButton;
	public Button plusButton;
	public ProgressBar progressBar; 
	public TextView freeWaitText;
	public TextView freeDescription;
	public TextView selectPictureText;
	TextView screenResText;
	TextView hdResText;
	public TextView resolutionText;
	
	public View cameraView;
	public View filtersView;
	public View effectsView;
	public View illusionView;
	public View slidersView;
	
	public SeekBar saturationBar;
	public SeekBar brightnessBar;
	public SeekBar contrastBar;
	
	String [] filterNames;
	String [] effectNames;
	
	public Dialog processingDialog;
	public Dialog qualityDialog;
	public Dialog freeWaitDialog;
	
	View qualityView;

	int selectedFilter;
	int selectedEffect;
	
	public int viewState;
	public int progress;

	public RadioGroup effectGroup;

	public RadioGroup filterGroup;

	public ImageButton thumbButton;

	
	/**
	 * Option menu item ids. They are checked in onOptionsItemSelected and must not clash with each
	 * other.
	 */
	private static final int SETTINGS 	= 10;
	private static final int MORE		= 11;
	private static final int HELP		= 12;
	private static final int QUIT		= 13;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		activityRef = this;
		showResolution = true;
		paused = false;
		viewState = VIEW_CAMERA;
		countdownIndex = 0;
		handler = new PhotoSaveHandler(this);
		
		// requestWindowFeature only takes effect before any content is set, so this must stay
		// ahead of setContentView below.
		if (!AppConfig.enableLogging)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		errorToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		// Loads the settings defaults without overwriting stored values. The four static flags
		// below are then read from the default preference file.
		PreferenceManager.setDefaultValues(this, R.layout.settings,false);
		SharedPreferences sharedData = PreferenceManager.getDefaultSharedPreferences(this);
		AppConfig.rememberChoices = sharedData.getBoolean("remember", false);
		AppConfig.hideStatusBar = sharedData.getBoolean("statusbar", false);
		AppConfig.saveAscii = sharedData.getBoolean("ascii", false);
		AppConfig.saveQuality = sharedData.getString("qualityquestion", "ask");
		if(AppConfig.hideStatusBar){
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// This file name must match the one written in onPause, or saved choices and lastVersion
		// are lost.
		SharedPreferences preferences = getSharedPreferences("MyPrefsPhotoillusion1.1",MODE_PRIVATE);
		// Without "remember", the first filter and effect are used whatever was stored.
		if(AppConfig.rememberChoices){
			selectedFilter = preferences.getInt("SELECTED_FILTER", R.id.filter1);
			selectedEffect = preferences.getInt("SELECTED_EFFECT", R.id.effect1);
		}else{
			selectedFilter = R.id.filter1;
			selectedEffect = R.id.effect1;
		}
		lastVersion = preferences.getInt("LAST_VERSION", 0);        

		// Stores the screen size so that width follows the current orientation. On a 480x800
		// display in portrait, width is 480 and height is 800; in landscape they swap.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			AppConfig.screenWidth = Math.min(display.getWidth(), display.getHeight());
			AppConfig.screenHeight = Math.max(display.getWidth(), display.getHeight());
		}else{
			AppConfig.screenWidth = Math.max(display.getWidth(), display.getHeight());
			AppConfig.screenHeight = Math.min(display.getWidth(), display.getHeight());
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Both output directories are created before anything reads or writes them.
		FileUtils.createDirectory(AppConfig.photoIllusionDir);
		FileUtils.createDirectory(AppConfig.editCacheDir);

		// Each radio button's label becomes a spinner entry, and its id is recorded under the same
		// position. Spinner position i and button i must therefore refer to the same choice.
		filtersView = inflater.inflate(R.layout.filters, null);
		filterGroup = ((RadioGroup)filtersView.findViewById(R.id.groupA));
		int filterCount = filterGroup.getChildCount();
		filterNames = new String[filterCount];
		for(int i=0; i<filterCount; i++){
			filterNames[i] = ((RadioButton)filterGroup.getChildAt(i)).getText().toString();
			filterIds.put(i, filterGroup.getChildAt(i).getId());
		}
		effectsView = inflater.inflate(R.layout.effects, null);
		effectGroup = ((RadioGroup)effectsView.findViewById(R.id.groupB));
		int effectCount = effectGroup.getChildCount();
		effectNames = new String[effectCount];
		for(int i=0; i<effectCount; i++){
			effectNames[i] = ((RadioButton)effectGroup.getChildAt(i)).getText().toString();
			effectIds.put(i, effectGroup.getChildAt(i).getId());
		}
			
		// The non-debug layout also drives the wait dialog built further down. freeButton,
		// freeDescription and freeWaitText exist only in that case.
		if(AppConfig.enableDebugView)
			cameraView = inflater.inflate(R.layout.camera, null);
		else
			cameraView = inflater.inflate(R.layout.camera_free, null);
		
		shotButton = ((Button)cameraView.findViewById(R.id.shot)); 
		shotButton.setOnClickListener(new QualityInfoClickListener(this));
		illusionView = inflater.inflate(R.layout.illusion, null);
		
		slidersView = inflater.inflate(R.layout.sliders, null);
		brightnessBar = ((SeekBar)slidersView.findViewById(R.id.SeekBar01));
		brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));
		contrastBar = ((SeekBar)slidersView.findViewById(R.id.SeekBar02));
		contrastBar.setOnSeekBarChangeListener(new ContrastSeekBarListener(this));
		saturationBar = ((SeekBar)slidersView.findViewById(R.id.SeekBar03));
		saturationBar.setOnSeekBarChangeListener(new SaturationSeekBarListener(this));
		// The keys are crossed: the saturation bar reads "CONTRAST", the brightness bar
		// "SATURATION" and the contrast bar "BRIGHTNESS". onPause writes them the same crossed
		// way, so the bars round-trip correctly. Changing one side alone would mix up the values.
		if(AppConfig.rememberChoices){
			saturationBar.setProgress(preferences.getInt("CONTRAST", 50));
			brightnessBar.setProgress(preferences.getInt("SATURATION", 50));
			contrastBar.setProgress(preferences.getInt("BRIGHTNESS", 50));
		}
		Button applyButton = ((Button)slidersView.findViewById(R.id.ok));
		applyButton.setOnClickListener(new SlidersOkClickListener(this));
		
		Button resetButton = ((Button)slidersView.findViewById(R.id.reseteo));
		resetButton.setOnClickListener(new ResetSlidersClickListener(this));
		
		Button okButton = ((Button)illusionView.findViewById(R.id.ok));
		okButton.setOnClickListener(new IllusionOkClickListener(this));
		plusButton = ((Button)illusionView.findViewById(R.id.plus));
		plusButton.setOnClickListener(new PlusClickListener(this));
		plusButton.setVisibility(View.INVISIBLE);
		Button menuButton = ((Button)cameraView.findViewById(R.id.illusion_id));
		menuButton.setOnClickListener(new IllusionMenuClickListener(this));
		
		// Until a picture is loaded, only the prompt is visible. previewFilters hides it and shows
		// the shot button, the resolution and the edit button.
		selectPictureText = ((TextView) cameraView.findViewById(R.id.select_picture_text));		
		selectPictureText.setVisibility(View.VISIBLE);
		
		shotButton.setVisibility(View.INVISIBLE);
		
		loadButton = ((Button)cameraView.findViewById(R.id.load_image));
		resolutionText = ((TextView) cameraView.findViewById(R.id.resolution));		
		resolutionText.setVisibility(View.INVISIBLE);
		
		loadButton.setOnClickListener(new LoadImageClickListener(this));
		View mainImageview = inflater.inflate(R.layout.main_image, null);
		previewImage = (ImageView)mainImageview.findViewById(R.id.imagefull5);
		
		editButton = ((Button)cameraView.findViewById(R.id.edit));
		editButton.setOnClickListener(new CropLaunchClickListener(this));
		editButton.setVisibility(View.INVISIBLE);
		
		diceButton = ((Button)cameraView.findViewById(R.id.dices));
		diceButton.setOnClickListener(new RandomizeClickListener(this));

		thumbButton = ((ImageButton)cameraView.findViewById(R.id.thumb));
		thumbButton.setOnClickListener(new ViewerLaunchClickListener(this));
		thumbButton.setVisibility(View.INVISIBLE);
		
		// The quality and processing dialogs are built once here and shown or cancelled later.
		// screenResText and hdResText are kept so that their texts can be filled before the dialog
		// is shown.
		qualityView = inflater.inflate(R.layout.select_quality, (ViewGroup) findViewById(R.id.select));

		qualityDialog = new Dialog(this, R.style.SelectDialog);
		qualityDialog.setTitle(getString(R.string.quality_select_resolution));
		
		screenResText = ((TextView)qualityView.findViewById(R.id.scr_res_screen));
		
		hdResText = ((TextView)qualityView.findViewById(R.id.scr_res_hd));
		
		qualityDialog.setContentView(qualityView);

		View processingView = inflater.inflate(R.layout.processing, (ViewGroup) findViewById(R.id.processing_layout));

		processingDialog = new Dialog(this, R.style.SelectDialog);

		processingDialog.setTitle(getString(R.string.quality_processing));

		processingDialog.setContentView(processingView);

		if (!AppConfig.enableDebugView) {

			View freeWaitView = inflater.inflate(R.layout.wait_free, (ViewGroup) findViewById(R.id.waitting_free));
	
			freeWaitDialog = new Dialog(this, R.style.SelectDialog);
	
			freeWaitDialog.setTitle(getString(R.string.app_name) + " Pro");
	
			freeWaitDialog.setContentView(freeWaitView);
	
			freeWaitView.setOnClickListener(new MarketClickListener(this));
			freeButton = (Button) freeWaitView.findViewById(R.id.free);
			freeDescription = (TextView) freeWaitView.findViewById(R.id.description);
			freeWaitText = (TextView) freeWaitView.findViewById(R.id.waittingText);
			freeButton.setOnClickListener(new FreeButtonClickListener(this));
		}
		
		// Cancelling the processing dialog, by the user or through cancel() in onPause and
		// cancelProcessingDialog, runs this listener.
		processingDialog.setOnCancelListener(new CancelDialogListener(this));
		cancelButton = (Button)processingView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new RestoreOrientationClickListener(this));

		progressBar = (ProgressBar)processingView.findViewById(R.id.progressbar_Horizontal);
		
		hdQualityButton = (Button)qualityView.findViewById(R.id.hd_quality);
		hdQualityButton.setOnClickListener(new HdQualityClickListener(this));
		
		screenQualityButton = (Button)qualityView.findViewById(R.id.screen_quality);
		screenQualityButton.setOnClickListener(new ScreenQualityClickListener(this));

		// Layers are stacked in the order they are added: the preview image at the bottom, then
		// the camera, illusion and slider overlays, with the ad view on top. The show*View methods
		// switch overlay visibility rather than swapping views.
		setContentView(R.layout.empty);
		addContentView(mainImageview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(illusionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(slidersView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		AdView ad = new AdView(this, com.wemmph.ads.f.a, "YOUR_AD_UNIT_ID");
		
		ad.setGravity(Gravity.TOP|Gravity.CENTER);
		
		ad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
		ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(ad,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		ad.a(new com.wemmph.ads.c());
				

		// The spinners are looked up through the activity only after the layers are attached,
		// because they live inside the added layouts. The adapter is set before selectFilterById
		// so that setSelection has positions to pick from.
		filterSpinner = (Spinner)this.findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, filterNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterSpinner.setAdapter(adapter);
		filterSpinner.setOnItemSelectedListener(new FilterSelectedListener(this));
		selectFilterById(selectedFilter);

		effectSpinner = (Spinner)this.findViewById(R.id.spinner2);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, effectNames);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		effectSpinner.setAdapter(adapter2);
		effectSpinner.setOnItemSelectedListener(new EffectSelectedListener(this));
		selectEffectById(selectedEffect);

		showCameraView();
		
        // newVersion stays 0 if the package cannot be found, and then the what's-new dialog is not
        // shown.
        PackageManager manager = getPackageManager();
        int newVersion = 0;
        try {
            PackageInfo info = manager.getPackageInfo("com.ralvovex.photoillusion", 0);
            newVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
        }
        
        // The what's-new dialog appears only when the installed versionCode is higher than the
        // stored one, so it shows once per upgrade. The new value is saved by onPause.
        if(newVersion > lastVersion){
        	
        	View layout = inflater.inflate(R.layout.initial_dialog, (ViewGroup) findViewById(R.id.dialog));
        	int imageViewId = AppConfig.enableDebugView ? R.drawable.icon_photo_illusion_pro : R.drawable.icon_photo_illusion;        	
        	new AlertDialog.Builder(this).setIcon(imageViewId).setTitle(R.string.add_new_title).setView(layout).setPositiveButton(android.R.string.ok, null).show();
			
        }
        lastVersion = newVersion;
        
        SdkBootstrap.init(this);
        SdkBootstrap.start(this);
        SdkBootstrap.attach(this);
        MyUm.ac(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled picker or crop leaves the current picture and
		// buffers untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE_BACK) {
				Log.i(AppConfig.photoFolderName, "onActivityResult:SELECT_PICTURE_BACK");
				if (data == null) {
					Log.i(AppConfig.photoFolderName, "ERROR SELECT_PICTURE DATA NULL");
				} else {
					// Buffers of the old picture are freed before the new one is decoded, so both
					// are not held in memory at once.
					Uri pictureUri = data.getData();
					releaseAllMemory();
					loadPicture(pictureUri, null);
				}
			} else if (requestCode == CROP_BACK) {
				Log.i(AppConfig.photoFolderName, "onActivityResult:CROP BACK");
				// The crop result returns a file path under the "uri" extra. A missing intent,
				// missing extras or missing path keep the current picture.
				Bundle extras = data != null ? data.getExtras() : null;
				String croppedPath = extras != null ? extras.getString("uri") : null;
				if (croppedPath != null) {
					releaseAllMemory();
					loadPicture(null, croppedPath);
				}
			} else if (requestCode == DELETE_THUMB_BACK) {
				Log.i(AppConfig.photoFolderName, "onActivityResult:DELETE_THUMB_BACK");
				// The saved image was deleted from the viewer, so the thumbnail and its uri no
				// longer point to anything.
				thumbButton.setVisibility(View.INVISIBLE);
				savedUri = null;
			}
		} else {
			Log.i(AppConfig.photoFolderName, "onActivityResult:RESULT_NOK");
		}
	}

	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(0, SETTINGS, 0, getString(R.string.menuSettings)).setIcon(android.R.drawable.ic_menu_preferences); 
		menu.add(0, HELP, 0, getString(R.string.menuHelp)).setIcon(android.R.drawable.ic_menu_help); 
		menu.add(0, MORE, 0, getString(R.string.menuMore)).setIcon(android.R.drawable.ic_menu_add); 
		menu.add(0, QUIT, 0, getString(R.string.menuExit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true; 
	} 	

	@Override 
	protected void onDestroy(){
		
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			switch(viewState){
				case VIEW_ILLUSION:
					showCameraView();
					break;
				case VIEW_SLIDERS:
					showIllusionView();
					break;
				default:
					result = super.onKeyDown(keyCode, event); 
					break;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		viewState = VIEW_CAMERA;
		cameraView.setVisibility(View.INVISIBLE);
		illusionView.setVisibility(View.INVISIBLE);
		slidersView.setVisibility(View.INVISIBLE);
		return super.onMenuOpened(featureId, menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch(item.getItemId()) {
		case SETTINGS: 
			startActivity(new Intent(this, SettingsActivity.class));
			return true; 
		case MORE:
			startActivity(new Intent(this, PromoActivity.class));
			return true; 
		case HELP: 
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case QUIT:
			finish();
			return true;
		}
		return false; 
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		if(viewState == VIEW_CAMERA)
			showCameraView();
	}

	@Override 
	protected void onPause() { 
		super.onPause(); 
		
		// Cancelling here also runs the cancel listener registered in onCreate.
		processingDialog.cancel();
		freeWorkBuffers();
		 // Writes the same preference file onCreate reads: choices, slider positions under their
		 // crossed keys, and the version last seen.
		 SharedPreferences prefer = getSharedPreferences("MyPrefsPhotoillusion1.1", MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefer.edit();
		 editor.putInt("SELECTED_FILTER", selectedFilter); // value to store
		 editor.putInt("SELECTED_EFFECT", selectedEffect); // value to store
    	 editor.putInt("CONTRAST", saturationBar.getProgress());
    	 editor.putInt("SATURATION", brightnessBar.getProgress());
    	 editor.putInt("BRIGHTNESS", contrastBar.getProgress());
		 editor.putInt("LAST_VERSION", lastVersion);
		 editor.commit();
		 inBackground = true;
	} 
	
	@Override
	protected void onRestart() {
		super.onRestart();
		cancelRequested = false;
	}
	
	@Override 
	protected void onResume() { 
		cancelRequested = false;
		super.onResume(); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setupBitmap(null);
		if (AppConfig.enableLogging) {
			// The native heap size is divided by 1048576 (1024*1024) to give whole megabytes;
			// 25165824 bytes shows as 24 MB.
			String message = String.format(
					"TEST VERSION - Memory Used: %d MB",
					(int) (Debug.getNativeHeapAllocatedSize() / 1048576L));
			setTitle(message);
		}
		inBackground = false;
	} 


	@Override
	protected void onStart() {
		super.onStart();
		Object existingState = getLastNonConfigurationInstance();
		if (existingState != null) {
			SessionState savedState = (SessionState) existingState;
			// Restore the state kept across the configuration change
			savedElapsed = savedState.elapsed;
			selectedFilter = savedState.selectedFilter;
			selectedEffect = savedState.selectedEffect;
			showResolution = savedState.showResolution;
			imagePath = savedState.imagePath;
			
			// There are three outcomes. If pixels were carried over, they are reused, the bitmap
			// is rebuilt, and the preview is redrawn without decoding. If only a path was carried
			// over, the file is decoded again. With no path, the screen stays empty.
			if(imagePath!=null && savedState.originalPixels != null){
				freeWorkBuffers();
				Log.i(AppConfig.photoFolderName, "BITMAP Recovered");

				originalPixels = savedState.originalPixels;
				bitmapWidth = savedState.bitmapWidth;
				bitmapHeight = savedState.bitmapHeight;
				// isJpeg is a field, so it is recomputed from the extension for the new instance.
				// HD saves and the edit button depend on it.
				if(imagePath.toLowerCase().endsWith(".jpg")||imagePath.toLowerCase().endsWith(".jpeg"))
					isJpeg = true;
				else
					isJpeg = false;
				
				if(originalPixels != null){
					setupBitmap(null);
					previewFilters();
				}
			}else if(imagePath!=null){
				loadPicture(null, imagePath);
			}
			// The thumbnail of the last saved image is restored from its gallery uri.
			if(savedState.savedUri != null){
				savedUri = savedState.savedUri;
				loadThumbnail(FileUtils.getPathFromUri(activityRef,savedUri));
			}
		}

	}

	
	@Override
	protected void onStop() {
		super.onStop();
		busy = false;
		System.gc();
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
	     return new SessionState(
	    		 savedElapsed, 
	    		 selectedFilter, 
	    		 selectedEffect,
	    		 imagePath,
	    		 savedUri,
	    		 originalPixels,
	    		 bitmapWidth,
	    		 bitmapHeight,
	    		 showResolution);
	}

	
	/**
	 * Drops everything tied to the current picture. The image view is cleared before recycle so it
	 * never draws a recycled bitmap.
	 */
	private void releaseAllMemory() {
		Log.i(AppConfig.photoFolderName, "freeAllMem");

		if (bitmap != null) {
			previewImage.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
		originalPixels = null;
		freeWorkBuffers();
	}
	
	/**
	 * Drops only the scratch arrays. originalPixels and bitmap survive, and setupBitmap(null)
	 * rebuilds the rest.
	 */
	private void freeWorkBuffers(){

		Log.i(AppConfig.photoFolderName, "freeBitmapsMem");
		workPixels = null;
		ImageProccesing.filterBuffer = null;
		System.gc();

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN ){
			showResolution = !showResolution;
			if(imagePath!=null&&showResolution)
				resolutionText.setVisibility(View.VISIBLE);
			else
				resolutionText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	/**
	 * Checks whether an HD save can run, and in the free version starts the wait dialog instead of
	 * processing. saveScreenOnError makes the refused cases fall back to a screen-quality save.
	 */
	final void requestHdSave(boolean saveScreenOnError){
		if(!cancelRequested){
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Free space is the number of available blocks times the block size; the cast to long
			// keeps the product from overflowing int on large cards.
			long availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
			int[] imageSize = FileUtils.getImageSize(imagePath);
			// room needed for the raw working files of the full-size image
			long requiredBytes = (long) imageSize[0] * imageSize[1] * 3L * 3L;
			if(availableBytes < requiredBytes){
				showErrorToast(getString(R.string.error_no_space) + ": " + (requiredBytes / 1000000L) + " MB " + getString(R.string.error_required));
			}else if(!isJpeg){
				showErrorToast(getString(R.string.error_only_jpg));
				if(saveScreenOnError)
					saveScreenImage();
			}else if(selectedEffect == R.id.effect9
					|| selectedEffect == R.id.effect11
					|| selectedEffect == R.id.effect12
					|| selectedEffect == R.id.effect13
					|| selectedEffect == R.id.effect15){
				showErrorToast(getString(R.string.error_not_available) + " " + effectSpinner.getSelectedItem().toString() + " " + getString(R.string.error_effect));
				if(saveScreenOnError)
					saveScreenImage();
			}else if(selectedFilter == R.id.filter16){
				showErrorToast(getString(R.string.error_not_available) + " " + filterSpinner.getSelectedItem().toString() + " " + getString(R.string.error_filter));
				if(saveScreenOnError)
					saveScreenImage();
			}else{
				qualityDialog.cancel();
				if(!AppConfig.enableDebugView){
					// Rotates the three descriptions: 0, 3 and 6 give the first, 1 and 4 the
					// second, 2 and 5 the third.
					if(countdownIndex % 3 == 0)
						freeDescription.setText(getString(R.string.free_description1));
					else if(countdownIndex % 3 == 1)
						freeDescription.setText(getString(R.string.free_description2));
					else if(countdownIndex % 3 == 2)
						freeDescription.setText(getString(R.string.free_description3));
					countdownIndex++;
					freeButton.setVisibility(View.INVISIBLE);
					freeWaitText.setText(getString(R.string.free_please_wait) + " " + (int) (freeDelayMillis / 1000L + 1L) + " " + getString(R.string.free_seconds) + "...");
					freeWaitDialog.show();
					// Removing the pending task first keeps repeated requests from running two
					// countdowns. startTime is taken just before the first post, 1000 ms out.
					handler.removeCallbacks(countdownTask);
					startTime = System.currentTimeMillis();
					handler.postDelayed(countdownTask, 1000);
				}else{
					startProcessing();
				}
			}
		}else{
			showMessage(getString(R.string.error_canceling_task));
		}
	}

	final void cancelProcessingDialog(){
		processingDialog.cancel();
	}
	
	/**
	 * Resets the progress bar and shows the processing dialog. It then keeps the screen on and
	 * locks the current orientation, so a rotation does not recreate the activity while the worker
	 * thread runs. onResume returns orientation to the sensor.
	 */
	final void startProcessing(){
		progress = 0;
		progressBar.setProgress(progress);
		processingDialog.show();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		Thread thread = new Thread(new ThreadPriorityRunnable(this));
		thread.start();
	}
	
	/**
	 * Writes the preview bitmap as JPEG at quality 95 under a fresh name. It does nothing while
	 * busy or before a picture is loaded. On any exception, it closes the stream, reports the path
	 * and clears busy before returning, so later saves are not blocked.
	 */
	protected final void saveScreenImage(){
		Log.i(AppConfig.photoFolderName, "Save screen quality");
		if(!busy && bitmap!=null){
			busy = true;
			if (FileUtils.isSdAvailable()) {
				Log.i(AppConfig.photoFolderName, "SD available");
				if(!FileUtils.dirExists(AppConfig.photoIllusionDir)){
					FileUtils.createDirectory(AppConfig.photoIllusionDir);
					Log.i(AppConfig.photoFolderName, "Creating dir: "+AppConfig.photoIllusionDir);
				}
				String imageName = FileUtils.newImageName();
		        FileOutputStream strOut = null;
		        File imageFile = new File(AppConfig.photoIllusionDir, imageName);
		        try {
		            if (!imageFile.exists()) {
		                imageFile.createNewFile();
		            }
		            if (imageFile.canWrite()) {
		                strOut = new FileOutputStream(imageFile);
		            }
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, strOut);
		            strOut.flush();
		            strOut.close();
		        } catch (Exception e) {
		            Log.i(AppConfig.photoFolderName, "saveFile exception " + e);
		            if (strOut != null)
		                try { strOut.close(); } catch (Exception ignored) { }
		            showMessage(getString(R.string.error_file) + " " + AppConfig.photoIllusionDir + imageName + " " + getString(R.string.error_not_saved));
		            busy = false;
		            return;
		        }
	        	// Registering with the gallery gives the uri that the thumbnail and the viewer
	        	// use. The ASCII rows written next are the ones previewFilters built for the
	        	// current screen image.
	        	savedUri = FileUtils.addToGallery(getBaseContext(), AppConfig.photoIllusionDir + imageName, "", imageName, System.currentTimeMillis());
	        	if(selectedFilter == R.id.filter16 && AppConfig.saveAscii)
	        		FileUtils.saveAsciiText(imageName, AppConfig.photoIllusionDir, ImageProccesing.asciiRows);
	        	
				Log.i(AppConfig.photoFolderName, "Saving: "+AppConfig.photoIllusionDir+imageName);
				showMessage(getString(R.string.imagecrop_finish_saved) + " " + AppConfig.photoIllusionDir + imageName);
				loadThumbnail(AppConfig.photoIllusionDir + imageName);
			}else{
				Log.i(AppConfig.photoFolderName, "SD not found");
				showMessage(getString(R.string.fileSDNotFound));
			}
			busy = false;
		}
		
	}
	
	/**
	 * Rebuilds the picture at full size through raw files: decode to level1, filter to level2,
	 * effect to outputPath, then encode the JPEG into the output directory. After each of the
	 * first three stages, cancelRequested is checked; a cancel clears both flags and skips the
	 * remaining stages. Completion is signalled by sending message 0 to handler.
	 */
	protected final void saveHdImage(){
		busy = true;
		FileUtils.clearDir(AppConfig.editCacheDir);
		// This local shadows the field of the same name, so timing the save does not disturb the
		// countdown's startTime.
		long startTime = System.currentTimeMillis();
        Log.i(AppConfig.photoFolderName, "Starting HD recording");

        // Decoding only the bounds reads the full width and height without allocating pixels;
        // these sizes drive every raw stage.
        BitmapFactory.Options bmpOptBound = new BitmapFactory.Options();
        bmpOptBound.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmpOptBound.inDither = true;
        bmpOptBound.inJustDecodeBounds = true;
        bmpOptBound.inSampleSize = 1;
		BitmapFactory.decodeFile(imagePath,bmpOptBound);
        int imageWidth = bmpOptBound.outWidth;
        int imageHeight = bmpOptBound.outHeight;

		Log.i(AppConfig.photoFolderName, imagePath + "- SIZE: "+imageWidth+"x"+imageHeight);
        
        ImageProccesing.JpegToRawFile(imagePath,level1Path);

		String imageName = FileUtils.newImageName();
        
		// The intermediate file takes the base name of the final JPEG with a .raw extension,
		// inside the edit cache.
		outputPath = AppConfig.editCacheDir + FileUtils.getBaseName(AppConfig.photoIllusionDir + imageName)+".raw";

        if(cancelRequested){
        	Log.i(AppConfig.photoFolderName, "Force exit "+progress);
        	cancelRequested = false;
        	busy = false;
        }else{

		progress = 25;
		progressBar.setProgress(progress);
		
		
		switch(selectedFilter){
			// With no filter, renaming level1 to level2 passes the data on without copying it.
			case R.id.filter1:
				File level1 = new File(level1Path);
				File level2 = new File(level2Path);
				level1.renameTo(level2);
				break;
			case R.id.filter20:
		        ImageProccesing.NDKFilterCustomRaw(level1Path, level2Path, imageWidth, imageHeight, contrastGain,saturationGain, brightnessGain);
			    break;
			case R.id.filter2:
		        ImageProccesing.NDKFilterMonoRaw(level1Path, level2Path, imageWidth, imageHeight);
				break;
			case R.id.filter3:
		        ImageProccesing.NDKFilterNegativeRaw(level1Path, level2Path, imageWidth, imageHeight);
				break;
			case R.id.filter4:	
		        ImageProccesing.NDKFilterColorRaw(level1Path, level2Path, imageWidth, imageHeight, 0x00BF905F);
				break;
			case R.id.filter5:	
		        ImageProccesing.NDKFilterColorRaw(level1Path, level2Path, imageWidth, imageHeight, 0x0000FFFF);
				break;
			case R.id.filter6:
		        ImageProccesing.NDKFilterOldPhotoRaw(level1Path, level2Path, imageWidth, imageHeight);
				break;
			case R.id.filter12:
				ImageProccesing.NDKFilterPencilRaw(level1Path, level2Path, imageWidth, imageHeight,true);
				break;
			case R.id.filter13:
				ImageProccesing.NDKFilterPencilRaw(level1Path, level2Path, imageWidth, imageHeight,false);
				break;
			case R.id.filter18:
			    ImageProccesing.NDKFilterEmbossRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter19:
			    ImageProccesing.NDKFilterLomoRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter14:
			    ImageProccesing.NDKFilterThermalRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter17:
			    ImageProccesing.NDKFilterComicRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter15:
			    ImageProccesing.NDKFilterXrayRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter7:
			    ImageProccesing.NDKFilterOilRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter8:
			    ImageProccesing.NDKFilterBWRaw(level1Path, level2Path, imageWidth, imageHeight);
			    break;
			case R.id.filter9:				
		        ImageProccesing.NDKFilterColorRaw(level1Path, level2Path, imageWidth, imageHeight, 0x00FF0000);
			    break;
			case R.id.filter10:
		        ImageProccesing.NDKFilterColorRaw(level1Path, level2Path, imageWidth, imageHeight, 0x0000FF00);
			    break;
			case R.id.filter11:
		        ImageProccesing.NDKFilterColorRaw(level1Path, level2Path, imageWidth, imageHeight, 0x000000FF);
			    break;
			default:
				break;
    	}
        
        if(cancelRequested){
        	Log.i(AppConfig.photoFolderName, "Force exit "+progress);
        	cancelRequested = false;
        	busy = false;
        }else{

		progress = 50;
		progressBar.setProgress(progress);
		
		
		switch(selectedEffect){
			// With no effect, or any effect not listed, the filtered file is renamed to the output
			// name. The level2 and out variables declared here are reused by the default case,
			// because a switch shares one scope.
			case R.id.effect1:
				File level2 = new File(level2Path);
				File out = new File(outputPath);
				level2.renameTo(out);
				break;
			case R.id.effect2:
		        // The last float is the ratio of full width to preview width; for 3000 and 1000 it
		        // is 3.0. This scales the effect to match what the preview showed.
		        ImageProccesing.NDKEffectHorizontalMagicRaw(level2Path, outputPath, imageWidth, imageHeight,(float)imageWidth/bitmapWidth,1);
				break;
			case R.id.effect3:
		        ImageProccesing.NDKEffectHorizontalMagicRaw(level2Path, outputPath, imageWidth, imageHeight,(float)imageWidth/bitmapWidth,2);
				break;
			case R.id.effect4:
				ImageProccesing.NDKEffectVerticalMagicRaw(level2Path, outputPath, imageWidth, imageHeight,(float)imageWidth/bitmapWidth,3);
				break;
			case R.id.effect5:
				ImageProccesing.NDKEffectVerticalMagicRaw(level2Path, outputPath, imageWidth, imageHeight,(float)imageWidth/bitmapWidth,4);
				break;
			case R.id.effect6:
		        ImageProccesing.NDKEffectMirrorRaw(level2Path, outputPath, imageWidth, imageHeight, 1);
				break;
			case R.id.effect7:
		        ImageProccesing.NDKEffectMirrorRaw(level2Path, outputPath, imageWidth, imageHeight, 2);
				break;
			case R.id.effect8:
		        // Block size is scaled by the same ratio in integer math: 3000*4/1000 gives 12.
		        ImageProccesing.NDKEffectPixelationRaw(level2Path, outputPath, imageWidth, imageHeight, imageWidth*4/bitmapWidth);
				break;
			case R.id.effect10:
		        ImageProccesing.NDKEffectMosaicRaw(level2Path, outputPath, imageWidth, imageHeight);
				break;
			case R.id.effect11:
				break;
			default:
				level2 = new File(level2Path);
				out = new File(outputPath);
				level2.renameTo(out);
				break;
    	}
    	
        if(cancelRequested){
        	Log.i(AppConfig.photoFolderName, "Force exit "+progress);
        	cancelRequested = false;
        	busy = false;
        }else{

		progress = 75;
		progressBar.setProgress(progress);
        // The raw output is encoded to the final JPEG, and the result is added to the gallery. The
        // handler message then tells the UI side that the save finished.
        ImageProccesing.RawToJpegFile(outputPath, AppConfig.photoIllusionDir + imageName, imageWidth,imageHeight);
        savedUri = FileUtils.addToGallery(getBaseContext(), AppConfig.photoIllusionDir + imageName, "", imageName, System.currentTimeMillis());
		progress = 100;
		progressBar.setProgress(progress);
      
        final long elapsedMillis = System.currentTimeMillis() - startTime;
        Log.i(AppConfig.photoFolderName, "time: " + elapsedMillis);
        
		Log.i(AppConfig.photoFolderName, "Saving: "+AppConfig.photoIllusionDir+imageName);
		busy = false;
    	cancelRequested = false;
        Message msg = new Message();
        msg.setTarget(handler);
        msg.what = 0;
        msg.sendToTarget();

        }
        }
        }
	}
	
	/**
	 * Reuses the one toast built in onCreate, so a new message replaces its text instead of
	 * queuing another toast.
	 */
	public final void showMessage(String message){
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(message);
		toast.show();
	}
	
	final void  showErrorToast(String message){
		errorToast.setDuration(Toast.LENGTH_SHORT);
		errorToast.setText(message);
		errorToast.show();
	}
	
	/**
	 * Hashtable.contains tests values, so this checks that id belongs to some radio button before
	 * searching the positions 0 to size-1 for it. An unknown id leaves both the selection and the
	 * spinner unchanged.
	 */
	final void selectFilterById(int id){
		if(filterIds.contains(id)){
			selectedFilter = id;
			for(int i=0; i<filterIds.size(); i++){
				if(filterIds.get(i)==id){
					filterSpinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	final void selectEffectById(int id){
		if(effectIds.contains(id)){
			selectedEffect = id;
			for(int i=0; i<effectIds.size(); i++){
				if(effectIds.get(i)==id){
					effectSpinner.setSelection(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Each show method sets viewState together with visibility; onKeyDown and onOptionsMenuClosed
	 * rely on the two agreeing.
	 */
	final void showCameraView(){
		viewState = VIEW_CAMERA;
		cameraView.setVisibility(View.VISIBLE);
		illusionView.setVisibility(View.INVISIBLE);
		slidersView.setVisibility(View.INVISIBLE);
	}
	
	final void showIllusionView(){
		viewState = VIEW_ILLUSION;
		cameraView.setVisibility(View.INVISIBLE);
		illusionView.setVisibility(View.VISIBLE);
		slidersView.setVisibility(View.INVISIBLE);
	}
	
	final void showSlidersView(){
		viewState = VIEW_SLIDERS;
		cameraView.setVisibility(View.INVISIBLE);
		illusionView.setVisibility(View.INVISIBLE);
		slidersView.setVisibility(View.VISIBLE);
	}

	/**
	 * Allocates the pixel buffers for one of three situations. With a new bitmap, it copies it and
	 * captures its pixels. With pixels but no bitmap, after a configuration change, it creates an
	 * empty RGB_565 bitmap. With a bitmap still held, after a pause, it only reallocates the
	 * scratch arrays.
	 */
	private void setupBitmap(Bitmap argBmp) {

		if(argBmp != null){
			Log.i(AppConfig.photoFolderName, "FIRST TIME");
			// A mutable copy is kept because the caller recycles argBmp right after this returns,
			// and previewFilters later writes pixels into bitmap.
			bitmap = argBmp.copy(argBmp.getConfig(), true);
			bitmapWidth = argBmp.getWidth();
			bitmapHeight = argBmp.getHeight();
			// The old arrays are released and collected before the new ones are allocated, to keep
			// peak memory near one image's worth.
			originalPixels = null;
			workPixels = null;
			ImageProccesing.filterBuffer = null;
			System.gc();
			originalPixels = new int[bitmapWidth * bitmapHeight];
			workPixels = new int[bitmapWidth * bitmapHeight];
			argBmp.getPixels(originalPixels, 0, bitmapWidth, 0, 0, bitmapWidth,bitmapHeight);
			ImageProccesing.filterBuffer = new int[bitmapWidth * bitmapHeight];
		}else if(originalPixels != null  && bitmap == null){//when Free memory from pause/stop
			Log.i(AppConfig.photoFolderName, "BACK FROM PAUSE");
			workPixels = new int[bitmapWidth * bitmapHeight];
			// Left blank here; previewFilters fills it from workPixels on the next redraw.
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
			ImageProccesing.filterBuffer = new int[bitmapWidth * bitmapHeight];
		}else if (bitmap != null){//when execution remains in the same activity
			Log.i(AppConfig.photoFolderName, "BACK FROM HOME");
	        workPixels = new int[bitmapWidth * bitmapHeight];
			ImageProccesing.filterBuffer = new int[bitmapWidth * bitmapHeight];

		}
	}

	/**
	 * The thumbnail is decoded from the saved file at a size tied to the shorter screen side and
	 * the factor 5.5.
	 */
	public final void loadThumbnail(String path) {
		Log.i(AppConfig.photoFolderName, "Loading thumbnail "+path);
		thumbButton.setImageBitmap(FileUtils.decodeScaledBitmap(path, Math.min(AppConfig.screenWidth,AppConfig.screenHeight), 5.5f, false));
		thumbButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resolves a picker uri or a plain path to a file path, decodes a screen-sized copy, and
	 * redraws the preview. The uri's path is preferred when present; otherwise the path argument
	 * is used.
	 */
	private void loadPicture(Uri data, String path){
        
		if(data != null && data.getPath()!=null)
			imagePath = data.getPath();
		else 
			imagePath = path;
        Log.i(AppConfig.photoFolderName, "SELECT PICTURE URI " + imagePath);

		// A media-store path is not a file path, so it is resolved through FileUtils. If that
		// fails, the load stops with an error message and nothing is decoded.
		if(imagePath.contains("/external/images/media")){
			
	        String mediaPath = FileUtils.getPathFromUri(this, data);
	        if (mediaPath == null) {
	        	showMessage(this.getString(R.string.error_file) + " " + imagePath + " " + this.getString(R.string.error_not_supported));
	        	return;
	        }
	        imagePath = mediaPath;
	
		}
		
		// Strips the leading "/mnt": "/mnt/sdcard/a.jpg" becomes "/sdcard/a.jpg".
		if (imagePath.startsWith("/mnt/sdcard/")) {
			imagePath = imagePath.substring(4);
		}
        Log.i(AppConfig.photoFolderName, "SELECT PICTURE FINAL PATH" + imagePath);

		if(imagePath.toLowerCase().endsWith(".jpg")||imagePath.toLowerCase().endsWith(".jpeg"))
			isJpeg = true;
		else
			isJpeg = false;
        
        // Decodes to fit the longer screen side, so the preview arrays are bounded by the display
        // rather than by the photo.
        Bitmap argBmp = FileUtils.decodeScaledBitmap(imagePath, Math.max(AppConfig.screenWidth, AppConfig.screenHeight), 1, true);

		// argBmp is recycled only after setupBitmap has copied it and read its pixels. An
		// undecodable file leaves the previous state and shows an error.
		if (argBmp != null) {
			setupBitmap(argBmp);
			
	        argBmp.recycle();
	        previewFilters();
		}else{
	        showMessage(this.getString(R.string.error_file) + " " + imagePath + " " + this.getString(R.string.error_not_supported));
		}	

		if (AppConfig.enableLogging) {
			String message = String.format(
					"TEST VERSION - Memory Used: %d MB",
					(int) (Debug.getNativeHeapAllocatedSize() / 1048576L));
			setTitle(message);
		}
	}
	
	/**
	 * Redraws the preview for the current filter and effect. It starts from a fresh copy of
	 * originalPixels, applies the filter and then the effect in place on workPixels, and pushes
	 * the result into bitmap. It needs workPixels and filterBuffer allocated, which setupBitmap
	 * does after any freeWorkBuffers. It does nothing while busy or before a picture is loaded.
	 */
	public final void previewFilters() {
		if(!busy && bitmap!=null){
			busy = true;
			// filterBuffer is shared scratch for the native filters, so it is zeroed before every
			// run.
			Arrays.fill(ImageProccesing.filterBuffer,0);
	        System.arraycopy(originalPixels, 0, workPixels, 0, originalPixels.length);
	        Log.i(AppConfig.photoFolderName, "Running processImageRealTime");
	        switch(selectedFilter){
				case R.id.filter20:
					ImageProccesing.NDKFilterCustomizedRGB(workPixels, bitmapWidth,bitmapHeight, contrastGain, saturationGain, brightnessGain);
					break;
	            case R.id.filter2:
					ImageProccesing.NDKFilterMonoRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter3:
					ImageProccesing.NDKFilterNegativeRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter4:
					ImageProccesing.NDKFilterColorUVRGB(workPixels, bitmapWidth,bitmapHeight, 0x00BF905F);
					break;
				case R.id.filter5:
					ImageProccesing.NDKFilterColorUVRGB(workPixels, bitmapWidth,bitmapHeight, 0x0000FFFF);
					break;
				case R.id.filter6:
					ImageProccesing.NDKFilterOldPhotoRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter12:
					// Some filters take a fresh byte array of one entry per pixel as extra
					// scratch; it is allocated per call.
					ImageProccesing.NDKFilterPencilRGB(workPixels, new byte[bitmapWidth*bitmapHeight], bitmapWidth,bitmapHeight, true);
					break;
				case R.id.filter13:
					ImageProccesing.NDKFilterPencilRGB(workPixels, new byte[bitmapWidth*bitmapHeight], bitmapWidth,bitmapHeight, false);
					break;
				case R.id.filter18:
					ImageProccesing.NDKFilterEmbossRGB(workPixels, new byte[bitmapWidth*bitmapHeight], bitmapWidth,bitmapHeight);
					break;
				case R.id.filter19:
					ImageProccesing.NDKFilterLomoRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter14:
					ImageProccesing.NDKFilterThermalRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter16:
					ImageProccesing.NDKFilterAsciiRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter17:
					ImageProccesing.NDKFilterComicRGB(workPixels, new byte[bitmapWidth*bitmapHeight], bitmapWidth,bitmapHeight);
					break;
				case R.id.filter15:
					ImageProccesing.NDKFilterXrayRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter7:
					ImageProccesing.NDKFilterOilRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter8:
					ImageProccesing.NDKFilterBWRGB(workPixels, bitmapWidth,bitmapHeight);
					break;
				case R.id.filter9:
					ImageProccesing.NDKFilterColorUVRGB(workPixels, bitmapWidth,bitmapHeight, 0x00FF0000);
					break;
				case R.id.filter10:
					ImageProccesing.NDKFilterColorUVRGB(workPixels, bitmapWidth,bitmapHeight, 0X0000FF00);
					break;
				case R.id.filter11:
					ImageProccesing.NDKFilterColorUVRGB(workPixels, bitmapWidth,bitmapHeight, 0X000000FF);
					break;
				 default:
					 break;
	        }
			
			// The effect runs on the already filtered pixels, so the order of the two switches
			// decides the result.
			switch(selectedEffect){
				case R.id.effect2:
					ImageProccesing.magic(workPixels, bitmapWidth, bitmapHeight, 1);
					break;
				case R.id.effect3:
					ImageProccesing.magic(workPixels,bitmapWidth, bitmapHeight, 2);
					break;
				case R.id.effect4:
					ImageProccesing.magic(workPixels,bitmapWidth, bitmapHeight, 3);
					break;
				case R.id.effect5:
					ImageProccesing.magic(workPixels, bitmapWidth,bitmapHeight, 4);
					break;
				case R.id.effect6:
					ImageProccesing.NDKEffectMirror(workPixels, bitmapWidth, bitmapHeight, 2, 1);
					break;
				case R.id.effect7:
					ImageProccesing.NDKEffectMirror(workPixels, bitmapWidth, bitmapHeight, 2, 2);
					break;
				case R.id.effect8:
					ImageProccesing.NDKEffectPixelization(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect10:
					ImageProccesing.mosaic(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect9:
					ImageProccesing.bubble(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect11:
					ImageProccesing.tunnel(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect12:
					ImageProccesing.pinch(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect13:
					ImageProccesing.twirl(workPixels, bitmapWidth, bitmapHeight);
					break;
				case R.id.effect15:
					ImageProccesing.noiseWarp(workPixels, bitmapWidth, bitmapHeight);
					break;
				default:
					break;
			}
			
			// ASCII rows are rebuilt after the effect so they match the picture on screen;
			// saveScreenImage writes them out when saveAscii is set.
			if(selectedFilter == R.id.filter16)
				ImageProccesing.asciiRows = ImageProccesing.asciiArt(this.getBaseContext(),workPixels, bitmapWidth, bitmapHeight);

			// Copies the finished pixels into the bitmap row by row, with stride bitmapWidth, then
			// hands the bitmap to the image view.
			bitmap.setPixels(workPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
			
			previewImage.setImageBitmap(bitmap);
			previewImage.postInvalidate();

			selectPictureText.setVisibility(View.INVISIBLE);

			shotButton.setVisibility(View.VISIBLE);
			
			// The resolution text comes from the source file, not the scaled bitmap. It is shown
			// only if the touch toggle is on.
			resolutionText.setText(FileUtils.getResolutionText(imagePath));
			if(showResolution)
				resolutionText.setVisibility(View.VISIBLE);
			// The edit (crop) button is offered only for JPEG sources.
			if (isJpeg)
				editButton.setVisibility(View.VISIBLE);
			else
				editButton.setVisibility(View.INVISIBLE);
			busy = false;
		}
		
		
	}
	
}
