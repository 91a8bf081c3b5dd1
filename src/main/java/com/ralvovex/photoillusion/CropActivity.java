/*
 * Lets the user choose a rectangular region of an image file by dragging a screen-space rectangle
 * drawn by a CropOverlayView, then crop, rotate or save it on background threads. onCreate stores
 * the screen size in AppConfig and resolves the image path, or after a configuration change takes
 * the path and bitmap from the retained BitmapEntry. It then calls loadImage, which fits the image
 * on screen and places the starting rectangle. onTouchEvent resizes or moves cropView.cropRect
 * inside the fitted image bounds, and the Crop item converts that rectangle into image pixels in
 * cropRect before starting CropRunnable. The busy flag is set before any worker starts; while it
 * is set, touches and the crop and rotate items are ignored, and the screen orientation stays
 * pinned.
 */
package com.ralvovex.photoillusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvovex.photoillusion.view.CropOverlayView;
import com.ralvovex.photoillusion.config.BitmapEntry;
import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.util.FileUtils;

public class CropActivity extends Activity {
	// Member variables
	public CropOverlayView cropView;
    boolean busy, // True while a crop, rotation or save is running
            destroyed; // True if activity instance terminated
    ImageView imageView; // ImageView which displays picture
    public View progressView; // Progress indicator
    /**
     * The two dimensions come from the file header in loadImage, so they are the full source size,
     * not the size of the downscaled bitmap. The bound fields are the screen coordinates of the
     * fitted image.
     */
    int imageWidth, imageHeight, // Original image dimensions
            boundLeft, boundTop, // ImageView bounds
            boundRight, boundBottom;

    Toast toast;
    
    /**
     * A touch picks a corner only if its squared distance to it is at most 2*25*25 = 1250, which
     * is within about 35 pixels. Otherwise the whole rectangle moves.
     */
    int handleRadius = 25; // Radius of cropping handles
    /**
     * 0 to 3 are the top-left, top-right, bottom-left and bottom-right corners, and 4 means the
     * whole rectangle moves. It is set on ACTION_DOWN and read on ACTION_MOVE.
     */
    public int activeHandle = 0; // The currently active cropping handle
    /**
     * Finger and rectangle positions at the start of a move. They are rebased whenever the
     * rectangle hits an image edge.
     */
    int touchStartX, touchStartY, // Original touch start point
        touchStartLeft, touchStartTop; // Crop window when touch started
    /**
     * Crop region in source-image pixels. The Crop menu item fills it from the on-screen
     * cropView.cropRect and makes its width and height even.
     */
    int[]	cropRect = new int[4]; // left, top, right, bottom

    Bitmap bitmap; // Bitmap being cropped

    /**
     * Created on the main thread in onCreate, so messages that worker threads send to it run on
     * the UI thread.
     */
    Handler handler;

    /**
     * Both paths live in AppConfig.cropCacheDir, which onCreate empties on a fresh start. Save
     * goes ahead only when tmpPath exists.
     */
    String imagePath,
           rawPath = AppConfig.cropCacheDir + "crop.raw",
           tmpPath = AppConfig.cropCacheDir + "crop.tmp";

    /**
     * Smallest width and height, in screen pixels, that a corner drag may leave the rectangle.
     */
    public static int minCropSize = 48;
    
    Intent resultIntent = new Intent();
    
    /**
     * Reuses the single centered Toast made in onCreate, so a new message replaces the text of the
     * current one. It must not be called before onCreate.
     */
    public final void showToast(String text) {
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setText(text);
    	toast.show();
    }

    /**
     * Recomputes the fitted image bounds and resets the crop rectangle. With restore false it also
     * decodes the bitmap again; with restore true it shows the bitmap retained across the
     * configuration change. imageView and cropView must already exist.
     */
    final void loadImage(boolean restore) {

    	BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
   	
    	// Bounds-only decoding fills outWidth and outHeight from the header without allocating
    	// pixels, so even a very large file is measured cheaply.
    	optionsBounds.inJustDecodeBounds = true; // First we ask what is the size...
    	BitmapFactory.decodeFile(imagePath, optionsBounds);
    	
    	imageWidth = optionsBounds.outWidth;
    	imageHeight = optionsBounds.outHeight;

        // See if we're restoring from a configuration change
        if(!restore) {
        	// The view drops the old bitmap before it is recycled, so the view never draws a
        	// recycled bitmap.
        	if(bitmap != null) {
        		// Clear the image view to free up some memory
        		imageView.setImageBitmap(null);
        		
        		// Free the bitmap
        		bitmap.recycle();
        		bitmap = null;
        		System.gc();
        	}

        	bitmap = FileUtils.decodeScaledBitmap(imagePath, Math.max(AppConfig.screenWidth, AppConfig.screenHeight), 1.0f, false); // Decode it to screen resolution
        } // Otherwise, the bitmap was already retained

        // Decoding may give null; the view is then left as it was, but the bounds are still
        // computed from the header size.
        if(bitmap != null)
            imageView.setImageBitmap(bitmap);

        // Compute image boundaries on screen
        double widthRatio = (double)imageWidth/AppConfig.screenWidth;
        double heightRatio = (double)imageHeight/AppConfig.screenHeight;
        
        int imageViewWidth;
        int imageViewHeight;
        
        // The larger ratio decides which screen side the image fills. For a 480x800 screen and a
        // 2000x1000 image, widthRatio is about 4.17 and heightRatio 1.25, so the view is 480 wide
        // and (int)(1000/4.17) = 240 high.
        if(widthRatio > heightRatio) {
        	imageViewWidth = AppConfig.screenWidth;
            imageViewHeight = (int)(imageHeight / widthRatio);
        } else {
            imageViewWidth = (int)(imageWidth / heightRatio);
            imageViewHeight = AppConfig.screenHeight;
        }

        // Centers the fitted image. In that example boundLeft is 0, boundTop is (800-240)/2 = 280,
        // boundRight is 480 and boundBottom is 520.
        boundLeft = (AppConfig.screenWidth - imageViewWidth)/2;
        boundTop = (AppConfig.screenHeight - imageViewHeight)/2;
        boundRight = boundLeft + imageViewWidth;
        boundBottom = boundTop + imageViewHeight;
        
        // Create a crop rectangle inset by a sixth of the image size on each side
        cropView.cropRect.set(   (int)(boundLeft + imageViewWidth * 0.16666667F),
                (int)(boundTop + imageViewHeight * 0.16666667F),
                (int)(boundRight - imageViewWidth * 0.16666667F),
                (int)(boundBottom - imageViewHeight * 0.16666667F));
        
        // In the example the insets are 80 and 40 pixels, giving the rectangle 80,320,400,480. A
        // redraw is requested so the overlay shows it.
        cropView.postInvalidate();
    }
    
    /**
     * The order of steps matters: loadImage reads the AppConfig screen size and the views set up
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // The screen size follows the current orientation whatever order the display reports it
        // in. For a 480x800 display, portrait gives width 480 and height 800, and landscape gives
        // 800 and 480.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppConfig.screenWidth = Math.min(display.getWidth(), display.getHeight());
            AppConfig.screenHeight = Math.max(display.getWidth(), display.getHeight());
        } else {
    	    AppConfig.screenWidth = Math.max(display.getWidth(), display.getHeight());
            AppConfig.screenHeight = Math.min(display.getWidth(), display.getHeight());
        }
        
        busy = false;
        destroyed = false;
        
        toast = Toast.makeText(CropActivity.this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        
        // Associate our handler with this thread
        handler = new CropHandler(this);

        // Created before the layout so it exists when loadImage sets its rectangle.
        cropView = new CropOverlayView(this);

        String imageUri = null;
        
        // Non-null only when the activity is recreated after a configuration change. It then holds
        // the path and bitmap returned by onRetainNonConfigurationInstance.
        BitmapEntry storedEntry = (BitmapEntry)getLastNonConfigurationInstance();
        
        if(storedEntry == null) {
            // A fresh start takes the path from the String extra "uri".
            Bundle myExtras = getIntent().getExtras();

            if(myExtras != null)
                imageUri = myExtras.getString("uri");
            
            Log.i(AppConfig.photoFolderName, "uri: " + imageUri);

           	// A media-store path is resolved to a file path through the DATA column; with no row
           	// the path stays as given and opens nothing.
           	if (imageUri.startsWith("/external/images/media")) {
        		
           		// Let's map this to a real file

        		String mediaPath = FileUtils.getPathFromUri(this, Uri.parse(imageUri));
        		// Only a resolved path replaces the URI string.
        		if (mediaPath != null)
        			imageUri = mediaPath;
            }
            // Clean path
            if (imageUri.startsWith ("/mnt/sdcard/"))
            	imageUri = imageUri.substring(4);
        }
        else {
	   		// After a rotation the stored path is already resolved, so no media-store lookup is
	   		// repeated. The retained bitmap is reused instead of being decoded again.
	   		imageUri = storedEntry.name;
	   		Log.i(AppConfig.photoFolderName, "Orientation change");
	   		bitmap = storedEntry.bitmap;
        }

        // A leading "/mnt/sdcard/" has been cut to "/sdcard/", so "/mnt/sdcard/a.jpg" becomes
        // "/sdcard/a.jpg".
        imagePath = imageUri;

        // The later addContentView calls stack views above this layout in the order they are
        // added: the crop overlay draws over the image, and the progress view over both.
        setContentView(R.layout.crop);
        
        addContentView(  cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                ViewGroup.LayoutParams.FILL_PARENT));

        LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and hidden until a crop, rotation or save starts.
        progressView = inflate.inflate(R.layout.progress, null);
     	progressView.setVisibility(View.INVISIBLE);

        addContentView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                  ViewGroup.LayoutParams.FILL_PARENT));

        imageView = (ImageView)findViewById(R.id.imagefull2);

        // Both directories are made before the cache is cleared or any worker writes into them.
        FileUtils.createDirectory(AppConfig.cropCacheDir);
        FileUtils.createDirectory(AppConfig.photoIllusionDir);
        
        if(storedEntry == null) { // Only clear the cached crops if this isn't an orientation change
        	Log.i(AppConfig.photoFolderName, "Delete cache folder");
            FileUtils.clearDir(AppConfig.cropCacheDir);
            // Clearing first means a tmpPath left by an earlier run does not count as a pending
            // crop for Save.
            loadImage(false);
        } else {
            loadImage(true);
        }
    }

    /**
     * Item ids drive onOptionsItemSelected: 1 crop, 2 rotate left, 3 rotate right, 4 save, 5
     * discard. All share order 0, so they appear in the order added, with Save first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 4, 0, getString(R.string.imagecrop_save)).setIcon(R.drawable.ic_menu_save);
        menu.add(0, 1, 0, getString(R.string.imagecrop_crop)).setIcon(R.drawable.ic_menu_crop);
        menu.add(0, 2, 0, getString(R.string.imagecrop_rotate_left)).setIcon(R.drawable.ic_menu_rotate_left);
        menu.add(0, 3, 0, getString(R.string.imagecrop_rotate_right)).setIcon(R.drawable.ic_menu_rotate_right);
        menu.add(0, 5, 0, getString(R.string.imagecrop_discard)).setIcon(R.drawable.ic_menu_close_clear_cancel);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true; // Note the activity is destroyed
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back reports RESULT_OK with no data, then the default handling closes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(RESULT_OK, null);
        }
        
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Always returns true, so every selection counts as handled, including unknown ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case 1: { // Crop
                // While busy, a second crop does not start.
                if(!busy) {
                    busy = true;

                    progressView.setVisibility(View.VISIBLE);
                    // Keeps the screen on, and the switch below pins the current orientation so
                    // the activity is not recreated while the worker runs.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                       break;
                    }

                    int w, h;

                    // Uses the header size and the same fit as loadImage, so the screen rectangle
                    // maps back onto the source image.
                    w = imageWidth;
                    h = imageHeight;
                
                    Rect r = cropView.cropRect;

                    // Compute image boundaries on screen
                    double widthRatio = (double)w/AppConfig.screenWidth;
                    double heightRatio = (double)h/AppConfig.screenHeight;

                    int imageViewWidth;
                    int imageViewHeight;
                    
                    if(widthRatio > heightRatio) {
                    	imageViewWidth = AppConfig.screenWidth;
                        imageViewHeight = (int)(h / widthRatio);
                    } else {
                        imageViewWidth = (int)(w / heightRatio);
                        imageViewHeight = AppConfig.screenHeight;
                    }

                    // Calculate crop rectangle in image dimensions
                    int left = (r.left - ((AppConfig.screenWidth - imageViewWidth)/2));
                    int top = (r.top - ((AppConfig.screenHeight - imageViewHeight)/2));
                    int right = (r.right - ((AppConfig.screenWidth - imageViewWidth)/2));
                    int bottom = (r.bottom - ((AppConfig.screenHeight - imageViewHeight)/2));

                    // Crop rectangle in image pixels, with even width and height
                    cropRect[0] = (left*w/imageViewWidth);
                    cropRect[1] = (top*h/imageViewHeight);
                    cropRect[2] = (right*w/imageViewWidth);
                    cropRect[3] = (bottom*h/imageViewHeight);
                    
                    // Continuing the loadImage example with the rectangle 80,320,400,480,
                    // subtracting the offsets gives 80,40,400,200. Scaling by 2000/480 and
                    // 1000/240 gives 333,166,1666,833. The height 667 is odd, so bottom becomes
                    // 832; the width 1333 is odd, so right becomes 1665.
                    if((cropRect[3]-cropRect[1])%2 != 0)
                        cropRect[3]--;
                    
                    if((cropRect[2]-cropRect[0])%2 != 0)
                        cropRect[2]--;

                    // The worker starts only once cropRect holds the final even-sized rectangle.
                    new Thread(new CropRunnable(this)).start();
                }
            } break;
            case 2: { // Rotate left
                // rotateImage sets busy itself.
                if(!busy)
                    rotateImage(true);
            } break;
            case 3: { // Rotate right
                if(!busy)
                    rotateImage(false);
            } break;
            case 4: { // Save
                
            	// Pressing Save while a task runs, or before any crop has written tmpPath,
            	// finishes at once with RESULT_OK and no data.
            	if(busy || !FileUtils.fileExists(tmpPath)) { // Nothing to save, just close
                	setResult(RESULT_OK, null);
                	finish();
                } else {
                    // Same busy, progress, keep-on and orientation steps as Crop, done before
                    // SaveCroppedRunnable starts.
                    busy = true;

                    progressView.setVisibility(View.VISIBLE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                       break;
                    }

                	new Thread(new SaveCroppedRunnable(this)).start();
                }
            } break;
            // Discard gives the same result as Back.
            case 5: { // Discard
            	setResult(RESULT_OK, null);
            	finish();
            }
        }
        
        return true;
    }

    // Keep the image path and the current bitmap across configuration changes
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The next instance reads this from getLastNonConfigurationInstance in onCreate. The
        // bitmap is handed over, not recycled, so loadImage(true) can show it.
        return new BitmapEntry(imagePath, bitmap);
    }

    /**
     * Edits cropView.cropRect in raw screen coordinates, the same space as the bounds from
     * loadImage. DOWN picks a corner or move mode, MOVE applies it, and UP sets activeCorner to
     * -1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Block touch events while a background task runs
        if(busy)
            return true;

        // Else handle cropping
        if(event.getAction() == MotionEvent.ACTION_DOWN) { // Start touching
            float x = event.getRawX();
            float y = event.getRawY();

            // Saved so that move mode can add the finger's travel to the rectangle's starting
            // corner.
            touchStartX = (int)x;
            touchStartY = (int)y;
            touchStartLeft = cropView.cropRect.left;
            touchStartTop = cropView.cropRect.top;

            // Figure out which handle we're closest to (if any)
            activeHandle = 0;

            // Corner indices match activeHandle: 0 top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right.
            int[][] cornerLoc = new int[4][2];
            
            cornerLoc[0][0] = cropView.cropRect.left;
            cornerLoc[0][1] = cropView.cropRect.top;
            cornerLoc[1][0] = cropView.cropRect.right;
            cornerLoc[1][1] = cropView.cropRect.top;
            cornerLoc[2][0] = cropView.cropRect.left;
            cornerLoc[2][1] = cropView.cropRect.bottom;
            cornerLoc[3][0] = cropView.cropRect.right;
            cornerLoc[3][1] = cropView.cropRect.bottom;

            // Squared distances avoid a square root. On a tie the lower index wins, because only a
            // strictly smaller distance replaces the best one.
            int smallDist = (int)((x-cornerLoc[0][0])*(x-cornerLoc[0][0])+
                 (y-cornerLoc[0][1])*(y-cornerLoc[0][1]));
                  
            for(int k = 1; k < 4; k++) {
            	
                int distCur = (int)((x-cornerLoc[k][0])*(x-cornerLoc[k][0])+
                                  (y-cornerLoc[k][1])*(y-cornerLoc[k][1]));

                if(distCur < smallDist) {
                    smallDist = distCur;
                    activeHandle = k;
                }
            }

            // With handleRadius 25 the limit is 1250. A touch 30 px right of and 20 px below a
            // corner (900+400 = 1300) starts a move, while 25 and 20 (1025) picks the corner.
            if(smallDist > handleRadius*2*handleRadius) { // Too far away -- move instead
                activeHandle = 4;
                // On DOWN only move mode updates the overlay's activeCorner; a dragged corner is
                // reported to it on the first MOVE.
                cropView.activeCorner = activeHandle;
            }
            
            // Trigger a paint
            cropView.postInvalidate();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) { // Currently moving cropper
            float x = event.getRawX();
            float y = event.getRawY();

            // Keep it in bounds
            if(activeHandle != 4) {
                // Corner drags clamp the finger to the fitted image bounds. Move mode clamps the
                // rectangle's position further down instead.
                if(y < boundTop)
                    y = boundTop;

                if(y > boundBottom)
                    y = boundBottom;

                if(x < boundLeft)
                    x = boundLeft;

                if(x > boundRight)
                    x = boundRight;
            }

            switch(activeHandle) { // Crop window based on active handle
                case 0: { // Top left
                	cropView.cropRect.left = (int)x;
                    cropView.cropRect.top = (int)y;

                    // If the drag leaves the rectangle narrower than minCropSize, including a drag
                    // past the opposite edge, the dragged edge is set back from the fixed edge.
                    // With right at 300, dragging left to 270 gives width 30, so left becomes 252.
                    if(cropView.cropRect.width() < minCropSize)
                    	cropView.cropRect.left = cropView.cropRect.right - minCropSize;

                    if(cropView.cropRect.height() < minCropSize)
                    	cropView.cropRect.top = cropView.cropRect.bottom - minCropSize;
                    
                	cropView.activeCorner = activeHandle;
                } break;
                case 1: { // Top right                              
                	cropView.cropRect.right = (int)x;
                	cropView.cropRect.top = (int)y;

                    // The same rule holds here: the dragged edge is measured from the edge that
                    // stays put.
                    if(cropView.cropRect.width() < minCropSize)
                    	cropView.cropRect.right = cropView.cropRect.left + minCropSize;

                    if(cropView.cropRect.height() < minCropSize)
                    	cropView.cropRect.top = cropView.cropRect.bottom - minCropSize;
                    
                	cropView.activeCorner = activeHandle;
                } break;
                case 2: { // Bottom left
                	cropView.cropRect.left = (int)x;
                	cropView.cropRect.bottom = (int)y;

                    if(cropView.cropRect.width() < minCropSize)
                    	cropView.cropRect.left = cropView.cropRect.right - minCropSize;

                    if(cropView.cropRect.height() < minCropSize)
                    	cropView.cropRect.bottom = cropView.cropRect.top + minCropSize;
                    
                	cropView.activeCorner = activeHandle;
                } break;
                case 3: { // Bottom right
                	cropView.cropRect.right = (int)x;
                	cropView.cropRect.bottom = (int)y;

                    if(cropView.cropRect.width() < minCropSize)
                    	cropView.cropRect.right = cropView.cropRect.left + minCropSize;

                    if(cropView.cropRect.height() < minCropSize)
                    	cropView.cropRect.bottom = cropView.cropRect.top + minCropSize;
                    
                	cropView.activeCorner = activeHandle;
                } break;
                case 4: { // Whole thing
                
                	// Translate to new point
                    int nX = touchStartLeft+(int)x-touchStartX;
                    // The new corner is the starting corner plus the finger's travel since the
                    // start point.
                    int nY = touchStartTop+(int)y-touchStartY;

                    // Each axis is clamped so the rectangle stays inside the image bounds, and
                    // each clamp is recorded for rebasing.
                    boolean clampX = false, clampY = false;

                    // Clamp to top
                    if(nY < boundTop) {
                        nY = boundTop;
                        clampY = true;
                    }

                    // Clamp to bottom
                    if(nY > (boundBottom-cropView.cropRect.height())) {
                        nY = (boundBottom-cropView.cropRect.height());
                        clampY = true;
                    }

                    // Clamp to left
                    if(nX < boundLeft) {
                        nX = boundLeft;
                        clampX = true;
                    }

                    // Clamp to right
                    if(nX > (boundRight-cropView.cropRect.width())) {
                        nX = (boundRight-cropView.cropRect.width());
                        clampX = true;
                    }

                    // Actually translate
                    cropView.cropRect.offsetTo(nX, nY);

                    // Reset touch points to clamp behavior
                    if(clampX) {
                        // After a clamp, the start point is rebased to the current finger and
                        // rectangle, so reversing direction moves the rectangle at once. For
                        // example, from left 100 with boundLeft 0, a 150 px drag left clamps at 0.
                        // Moving back 10 px then gives left 10, rather than first making up the
                        // extra 50 px.
                        touchStartX = (int)x;
                        touchStartLeft = cropView.cropRect.left;
                    }

                    if(clampY) {
                        touchStartY = (int)y;
                        touchStartTop = cropView.cropRect.top;
                    }

                    cropView.activeCorner = activeHandle;
                } break;
            }

            // Trigger a paint
            cropView.postInvalidate();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // -1 matches none of the handle indices.
            cropView.activeCorner = -1;
        	cropView.postInvalidate();
        }

        // Always consume the event
        return true;
    }

    /**
     * Marks busy, shows progress, keeps the screen on and pins the orientation, as the Crop and
     * Save items do, then runs RotateRunnable on a new thread. left is true for the Rotate left
     * item.
     */
    private void rotateImage(boolean left) {

        busy = true;

        progressView.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
           break;
        }

        new Thread(new RotateRunnable(this, left)).start();
    }
}
