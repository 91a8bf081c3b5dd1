/*
 * Shows one image full screen with close, share, delete and HD-viewer controls. onCreate resolves
 * the Parcelable "uri" extra to a file path and decodes that file to the longest screen side, or
 * takes the bitmap retained across a configuration change. It then attaches click listeners to the
 * buttons, their labels, the image and the top bar. confirmDelete passes the uri and path to
 * DeleteConfirmClickListener, and deleteImage removes the file and its content-provider row and
 * returns a "delete" result. launchGalleryIllusionHD opens another package only when it is
 * installed and the image is large enough.
 */
package com.ralvovex.photoillusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.util.FileUtils;

import java.io.File;
import java.util.List;

public class ImageViewerActivity extends Activity {

    Toast toast;
    /**
     * Kept across configuration changes by onRetainNonConfigurationInstance.
     */
    Bitmap bitmap; // Cached bitmap backing
	String imagePath; 
	Uri imageUri;

	TableLayout topBar;
    TableLayout bottomBar;

    /**
     * Offers the image through a chooser to any app that accepts ACTION_SEND of image/jpeg. If
     * none can start, the exception is swallowed and nothing happens.
     */
    void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.image_share_title)));
        } catch (ActivityNotFoundException e) {
            // No application can share the image
        }
    }

    /**
     * The OK button gets a DeleteConfirmClickListener built with the same uri and path, while
     * Cancel just dismisses the dialog.
     */
    void confirmDelete(Uri uri, String path) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.image_dialog_summary))
                .setTitle(getString(R.string.image_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DeleteConfirmClickListener(this, uri, path))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    /**
     * True only when the package has a launcher activity, since only ACTION_MAIN and
     * CATEGORY_LAUNCHER activities are searched. The loop stops at the first exact name match.
     */
    final boolean isPackageInstalled(String packagename) {
        boolean found = false;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities( mainIntent, 0);
  
        for(int k = 0; k < pkgAppsList.size(); k++) {
        	
            if(packagename.compareTo(pkgAppsList.get(k).activityInfo.packageName) == 0) {
                found = true;
                break;
            }
        }
        
        return found;
    }

    /**
     * The file deletion and the content-resolver deletion are tried separately, so a failure in
     * one is logged and the other still runs. The activity then finishes with RESULT_OK and
     * "delete" set to true, whether or not either removal succeeded.
     */
    void deleteImage(Uri uri, String path) {
        File file = new File(path);

        try {
            if (file.exists()) {
                file.delete();
                Log.i(AppConfig.photoFolderName, "Delete " + path);
            }
        } catch (Exception e) {
            Log.i(AppConfig.photoFolderName, "Delete error");
        }

        try {
            getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            Log.i(AppConfig.photoFolderName, "Excepcion ContentResolver " + e.getMessage());
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("delete", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    void launchGalleryIllusionHD() {
        Intent intent = new Intent();

        try {
            if (isPackageInstalled("com.ralvovex.galleryillusionHD")) {
                // On a 480x800 screen, a 1000x900 image has a smaller side of 900, which exceeds
                // 800, so it opens in the HD viewer. A 1000x700 image instead shows the toast
                // ending in "800x800".
                int[] size = FileUtils.getImageSize(imagePath);

                // Only images larger than the screen are opened in the HD viewer
                if (Math.min(size[0], size[1]) > Math.max(AppConfig.screenWidth, AppConfig.screenHeight)) {
                    Log.i(AppConfig.photoFolderName, "Launching Gallery illusion HD");
                    intent.setClassName("com.ralvovex.galleryillusionHD",
                            "com.ralvovex.galleryillusionHD.FullImageActivity");
                    intent.putExtra("uri", imagePath);
                    // Built the same way as in hasRawFile: editCacheDir, then the image's base
                    // name, then ".raw".
                    intent.putExtra("raw", AppConfig.editCacheDir + FileUtils.getBaseName(imagePath) + ".raw");
                    startActivity(intent);
                } else {
                    int max = Math.max(AppConfig.screenWidth, AppConfig.screenHeight);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText(getString(R.string.error_no_gallery_hd) + " " + max + "x" + max);
                    toast.show();
                }
            } else {
                // With the package missing, a dialog from gallery_illusion_hd_dialog is shown
                // whose OK button uses GalleryHDDialogClickListener.
                View dialogView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.gallery_illusion_hd_dialog, (ViewGroup)findViewById(R.id.dialog));

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon_gallery_illusion_hd)
                        .setTitle("Gallery illusion HD")
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, new GalleryHDDialogClickListener(this))
                        .setNegativeButton(android.R.string.no, null)
                        .show();

                Log.i(AppConfig.photoFolderName, "Gallery illusion not available, launch popup");
            }
        } catch (Exception e) {
            // Any failure, such as startActivity finding no matching activity, is only logged.
            Log.i(AppConfig.photoFolderName, "Exception launching Gallery illusion HD " + e);
        }
    }

    public final boolean hasRawFile() {
        return FileUtils.fileExists(AppConfig.editCacheDir + FileUtils.getBaseName(imagePath) + ".raw");
    }
    
    /**
     * Reads the screen size into AppConfig the same way CropActivity does, so the decode size and
     * the HD size check follow the current orientation.
     */
    @Override
        protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppConfig.screenWidth = Math.min(display.getWidth(), display.getHeight());
            AppConfig.screenHeight = Math.max(display.getWidth(), display.getHeight());
        } else {
    	    AppConfig.screenWidth = Math.max(display.getWidth(), display.getHeight());
            AppConfig.screenHeight = Math.min(display.getWidth(), display.getHeight());
        }

        toast = Toast.makeText(ImageViewerActivity.this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        Bundle myExtras = this.getIntent().getExtras();
        // The extra is read as a Uri; with no extras, imageUri is null.
        imageUri = (Uri)((myExtras != null) ? myExtras.getParcelable("uri") : null);
 
        imagePath = FileUtils.getPathFromUri(ImageViewerActivity.this, imageUri);
        
        setContentView(R.layout.image);

        topBar = (TableLayout)findViewById(R.id.top_bar);
        bottomBar = (TableLayout)findViewById(R.id.TableLayout01);

        ImageView view = (ImageView)findViewById(R.id.imagefull);

        // After a configuration change the retained bitmap is reused instead of being decoded
        // again.
        Object lastStored = getLastNonConfigurationInstance();
        
        if(lastStored != null)
            bitmap = (Bitmap)lastStored;
        else {
        	// Decode it to screen resolution
        	bitmap = FileUtils.decodeScaledBitmap(imagePath, Math.max(AppConfig.screenWidth, AppConfig.screenHeight), 1.0f, false);
        }
        
        if(bitmap != null)
            view.setImageBitmap(bitmap);

        view.setOnClickListener(new ToggleControlsClickListener(ImageViewerActivity.this));

        // Each action has a button and a text label, each with its own listener class.
        Button v = (Button)findViewById(R.id.ok);
        TextView p = (TextView)findViewById(R.id.TextView01);

        v.setOnClickListener(new CloseClickListener(this));
        p.setOnClickListener(new ExitClickListener(this));
  
        v = (Button)findViewById(R.id.share);
        p = (TextView)findViewById(R.id.TextView02);
        
        v.setOnClickListener(new ShareClickListener(this));
        p.setOnClickListener(new ShareLabelClickListener(this));
        
        v = (Button)findViewById(R.id.delete);
        p = (TextView)findViewById(R.id.TextView03);

        v.setOnClickListener(new DeleteClickListener(this));
        p.setOnClickListener(new DeleteLabelClickListener(this));
        
        v = (Button)findViewById(R.id.gallery_illusion_hd);
        p = (TextView)findViewById(R.id.TextView013);

        // The HD button and its label are hidden when editCacheDir holds no raw file for this
        // image; the button's listener is still attached below.
        if(this.hasRawFile() == false) { // There are no cached raw files
        	v.setVisibility(Button.INVISIBLE);
            p.setVisibility(TextView.INVISIBLE);
        }
        
        v.setOnClickListener(new GalleryHDClickListener(this));

        topBar.setOnClickListener(new ConditionalGalleryHDClickListener(this));

        ((TextView)findViewById(R.id.resolution)).setText(FileUtils.getResolutionText(imagePath));
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the decoded bitmap to the next instance.
        return bitmap;
    }
}
