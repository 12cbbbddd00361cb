/*
 * Drives the main camera screen. A CameraPreview fills the window, an inflated control layer sits
 * on top of it, and the activity connects those controls to the back camera through
 * Camera.Parameters. Lifecycle methods own the camera and sensors: onCreate asks for camera
 * permission and relaunches itself once it is granted, onResume opens the camera and registers the
 * accelerometer and magnetometer, and onWindowFocusChanged finishes per-resume setup such as the
 * ad view and seek bars. Sensor readings become pitch and roll, which rotate the buttons to match
 * how the device is held. A picture picked in the gallery replaces the live feed through
 * preview.bitmap and preview.frameState until clearGalleryPreview or the next pause.
 */
package com.tallavia.LinkCamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered as its own sensor listener in onResume and removed in onPause, so onSensorChanged
 * only runs between those two calls.
 */
public class CameraActivity extends Activity implements SensorEventListener {
	CameraPreview preview;
	Handler handler = new Handler();
	SeekBar zoomBar, exposureBar;
	AdView adView;
	ImageButton galleryButton, flashButton, historyButton;
	ImageButton settingsButton, returnButton;
	TextView settingsLabel;
	FrameLayout settingsFrame;
	ImageView focusIndicator, galleryImage;
	Uri outputUri;
	/**
	 * Milliseconds the focus indicator stays visible after a tap before showFocusIndicator hides
	 * it again.
	 */
	int hideDelay = 1000;
	ListView listView;
	GraphicOverlay graphicOverlay;
	
	ArrayList<LinkItem> items;
	LinkHistoryAdapter itemAdapter;
	GestureDetector gestureDetector;
	
	Camera   camera;
	App app;
	AlertDialog dialog, errorDialog;
	Preferences settings;
	SensorManager sensorManager;
	BroadcastReceiver screenReceiver;
	
	/**
	 * Scratch buffers reused by onSensorChanged on every event; gravity and geomagnetic are
	 * replaced by copies of the latest reading from their sensor.
	 */
	float[] rotationMatrix = new float[9];
	float[] remappedMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] orientation = new float[3];
	
	boolean cameraPermitted, storagePermitted;
	/**
	 * screenOn gates the screen on/off receiver: it is cleared by the back key and by leaving the
	 * activity, and set again in onResume. needsLayout makes onWindowFocusChanged run its setup
	 * once after each resume.
	 */
	boolean screenOn = true, needsLayout = true;
	/**
	 * adLoaded is also set when ads are hidden, and focusAt shows the focus indicator only once it
	 * is true.
	 */
	boolean adLoaded, vibrationEnabled;
	
	/**
	 * 2 makes the volume keys step zoom and 3 makes them step exposure; with any other value a
	 * volume key-down is still consumed but changes nothing.
	 */
	int volumeKeyMode;
	int pitch, roll;
	int zoomLevel, exposureLevel;
	int screenWidth, screenHeight;
	int screenRawHeight, screenRawWidth;

    static final int FLASH_OFF = 0;
    static final int FLASH_ON  = 1;
    
    /**
     * Height of a 16:9 preview at the screen width, recalculated in readDisplayInfo and used to
     * offset the focus indicator vertically.
     */
    int previewHeight = 1920;
    int backCameraId;
    int cameraCount;
    /**
     * Degrees of the current button rotation and of the one chosen from the latest roll;
     * currentRotation may briefly hold -90 or 360 so the animation takes the short way round.
     */
    int currentRotation, targetRotation;
    int displayRotation;
    /**
     * Reset to FLASH_OFF in onPause; refreshControls redraws the icon from it on the next focus
     * gain.
     */
    int flashState;
    
    String deviceModel = "null", language = "N/A";

	/**
	 * Called from onResume, so changes made in SettingsActivity take effect when the user comes
	 * back to this screen.
	 */
	void loadSettings() {
		volumeKeyMode = settings.getInt("volumeKey", 0);
		vibrationEnabled = settings.getBoolean("vibration", false);
		settings.getString("json", SettingsActivity.nullString);
	}
	
	void moveToBackground() {
		moveTaskToBack(true);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down is handled here. Every volume key-down returns true, so the system never
		// receives it whatever the mode, while key-up events fall through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				try {
					if (volumeKeyMode == 2) {
						Camera.Parameters params = camera.getParameters();
						if (params.isZoomSupported()) {
							int maxZoomLevel = params.getMaxZoom();
							int numberOfSteps = 10;
							// Zoom moves a tenth of the maximum per press, rounded down: with a
							// max zoom of 60 each press adds 6, clamped at the max.
							int delta = maxZoomLevel / numberOfSteps;
							
							zoomLevel += delta;
							if (zoomLevel > maxZoomLevel) {
								zoomLevel = maxZoomLevel;
							}
							params.setZoom(zoomLevel);
							camera.setParameters(params);
							
							// Mirrors the new level on the zoom bar: zoom 30 of 60 on a bar with
							// max 100 gives progress 50. When the progress changes, the bar's
							// listener recomputes zoomLevel from it.
							int value = (int)((float)(zoomLevel) / maxZoomLevel * zoomBar.getMax());
							zoomBar.setProgress(value);
						}
					} else if (volumeKeyMode == 3) {
						Camera.Parameters params = camera.getParameters();
						// Auto exposure lock is released first, because the exposure bar's
						// stop-tracking handler may have set it.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (params.isAutoExposureLockSupported()) {
								params.setAutoExposureLock(false);
							}
						}
						int maxExposureLevel = params.getMaxExposureCompensation();
						int minExposureLevel = params.getMinExposureCompensation();
						int numberOfSteps = 10;
						// The step is a tenth of the positive range rounded up, so a max
						// compensation of 12 gives steps of 2 and a max of 3 still gives steps of
						// 1.
						int delta = (int)Math.ceil(maxExposureLevel / (float)numberOfSteps);
						
						exposureLevel += delta;
						if (exposureLevel > maxExposureLevel) {
							exposureLevel = maxExposureLevel;
						}
						params.setExposureCompensation(exposureLevel);
						camera.setParameters(params);

						// Maps the level onto the bar measured from the bottom of the range: level
						// 2 in -12..12 on a 100-step bar is (14 / 24) * 100, truncated to 58.
						int value = (int)((float)(exposureLevel - minExposureLevel) / (maxExposureLevel - minExposureLevel) * exposureBar.getMax());
						exposureBar.setProgress(value);
					}
				} catch (Throwable e) {
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				try {
					// Same steps as volume-up, but the level is clamped at 0 for zoom and at the
					// minimum compensation for exposure.
					if (volumeKeyMode == 2) {
						Camera.Parameters params = camera.getParameters();
						if (params.isZoomSupported()) {
							int maxZoomLevel = params.getMaxZoom();
							int numberOfSteps = 10;
							int delta = maxZoomLevel / numberOfSteps;
							
							zoomLevel -= delta;
							if (zoomLevel < 0) {
								zoomLevel = 0;
							}
							params.setZoom(zoomLevel);
							camera.setParameters(params);
							
							int value = (int)((float)(zoomLevel) / maxZoomLevel * zoomBar.getMax());
							zoomBar.setProgress(value);
						}
					} else if (volumeKeyMode == 3) {
						Camera.Parameters params = camera.getParameters();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (params.isAutoExposureLockSupported()) {
								params.setAutoExposureLock(false);
							}
						}
						int maxExposureLevel = params.getMaxExposureCompensation();
						int minExposureLevel = params.getMinExposureCompensation();
						int numberOfSteps = 10;
						int delta = (int)Math.ceil(maxExposureLevel / (float)numberOfSteps);
						
						exposureLevel -= delta;
						if (exposureLevel < minExposureLevel) {
							exposureLevel = minExposureLevel;
						}
						params.setExposureCompensation(exposureLevel);
						camera.setParameters(params);
						
						int value = (int)((float)(exposureLevel - minExposureLevel) / (maxExposureLevel - minExposureLevel) * exposureBar.getMax());
						exposureBar.setProgress(value);
					}
				} catch (Throwable e) {
				}
				return true;
			case KeyEvent.KEYCODE_BACK:
				// Leaving with back clears screenOn so the screen receiver stops starting or
				// releasing the camera; the event still goes on to super below.
				screenOn = false;
				break;
			}
		}
		// Exceptions from the default dispatch are swallowed, and the key is then reported as
		// unhandled.
		try {
			return super.dispatchKeyEvent(event);
		} catch (Throwable e) {
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	void readDisplayInfo() {
		Display display = getWindowManager().getDefaultDisplay();
    	Point size = new Point(0, 0);
    	
    	// Raw size includes the system bars. From API 17 getRealSize returns it; older platforms
    	// are queried for getRawWidth and getRawHeight by reflection, and a failure leaves both at
    	// 0.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		display.getRealSize(size);
    		screenRawWidth  = size.x;
    		screenRawHeight = size.y;
    	} else {
        	try {
    			Method mGetRawW = Display.class.getMethod("getRawWidth");
    			Method mGetRawH = Display.class.getMethod("getRawHeight");
    			screenRawWidth  = (Integer)mGetRawW.invoke(display);
    			screenRawHeight = (Integer)mGetRawH.invoke(display);
    		} catch (Throwable e) {
        	}
    	}
    	// getSize gives the area the app can use, which is smaller than the raw size when bars
    	// take up space.
    	display.getSize(size);
    	screenWidth  = size.x;
    	screenHeight = size.y;
    	displayRotation = display.getRotation();
    	
    	// Uses the raw width when it is known and the usable width otherwise: a width of 1080
    	// gives 1080 * 16 / 9 = 1920.
    	previewHeight = (int)(((float)(screenRawWidth > 0 ? screenRawWidth : screenWidth) * 16) / 9);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// The framework may reuse an event's values array, so each reading is copied before it
			// is kept.
			gravity = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = event.values.clone();
			break;
		}
		if ((geomagnetic != null) && (gravity != null)) {
			SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
			// Remapping X and Z measures pitch and roll from the device held upright rather than
			// lying flat.
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
			SensorManager.getOrientation(remappedMatrix, orientation);
			// Orientation angles come back in radians and are floored to whole degrees.
			pitch = (int)Math.floor(Math.toDegrees(orientation[1]));
			roll  = (int)Math.floor(Math.toDegrees(orientation[2]));
	    	
			// Roll is shifted by the display rotation so it stays relative to the screen's natural
			// upright, and results past ±180 wrap around: roll 120 with ROTATION_90 becomes 210,
			// then -150.
			if (displayRotation == Surface.ROTATION_270) {
				roll -= 90;
				if (roll < -180) {
					roll += 360;
				}
			} else if (displayRotation == Surface.ROTATION_90) {
				roll += 90;
				if (roll > 180) {
					roll -= 360;
				}
			}else if (displayRotation == Surface.ROTATION_180) {
				roll += 180;
				if (roll > 180) {
					roll -= 360;
				}
			}
			// Runs the button rotation on every reading from either sensor.
			updateRotation();
		}
	}

	/**
	 * Called before handleIntentActions in onCreate, which subscribes to a topic named after
	 * language; if reading fails, the defaults stay in place.
	 */
	void readDeviceInfo() {
		try {
			deviceModel = Build.DEVICE;
			language = Locale.getDefault().getLanguage();
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	void setStateIdle() {
		preview.frameState = 0;
	}

	/**
	 * Type 0 asks for the camera and type 1 for reading external storage, and the request code
	 * equals the type. When the permission is already held, the matching flag is set at once so
	 * the caller can continue in the same call. Before API 23 permissions come with the install,
	 * so both flags are set.
	 */
	void requestPermission(int permissionType) {
		try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if (permissionType == 0) {
	                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
	                } else {
	            		cameraPermitted = true;
	                }
	            } else if (permissionType == 1) {
	                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
	                } else {
	                	storagePermitted = true;
	                }
	            }
	        } else {
	        	cameraPermitted = true;
	        	storagePermitted = true;
	        }
		} catch (Throwable e) {
		}
	}

    @Override
    public void onRequestPermissionsResult(int permissionType, String permissions[], int[] grantResults) {
        // A granted camera permission restarts the activity: a new instance is started and this
        // one finishes, so onCreate runs again with the camera available.
        if (permissionType == 0) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermitted = true;
            	Intent intent = new Intent();
        		intent.setClass(this, getClass());
        		startActivity(intent);
        		finish();
            } else {
                // On denial, if the system still allows a rationale the request is simply
                // repeated; otherwise a dialog points the user to the app's settings page.
                cameraPermitted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    	requestPermission(0);
                    } else {
                    	showPermissionDialog(0);
                    }
                }
            }
        } else if (permissionType == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermitted = true;
                // Granting storage continues the gallery click that asked for it, using request
                // code 1 so that onActivityResult loads the chosen picture.
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivityForResult(intent, 1);
            } else {
                storagePermitted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A denial that can still be asked again does nothing here; only a permanent
                    // one shows the settings dialog.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    	showPermissionDialog(1);
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(permissionType, permissions, grantResults);
        }
	}
	
	/**
	 * Reads the MediaStore.EXTRA_OUTPUT URI from the launching intent into outputUri and logs it;
	 * a missing bundle leaves outputUri null.
	 */
	void readIntentExtras() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				outputUri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
				if (outputUri != null) {
					Log.d("DEBUG", outputUri.toString());
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The OK button sends the task to the background rather than finishing the activity.
	 */
	public void showCameraOpenError(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.camera_open_error));
		builder.setMessage(getString(R.string.camera_open_error_message));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				moveToBackground();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The camera variant cannot be cancelled and adds a finish button, so the user must either
	 * leave or go to settings. The storage variant can be dismissed. Both variants open this app's
	 * details page in system settings.
	 */
	void showPermissionDialog(int permissionType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permission_title));

		if (permissionType == 0) {
			builder.setMessage(String.format(getString(R.string.permission_message_camera), getString(R.string.app_name)));
			builder.setNeutralButton(R.string.permission_finish, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
		} else if (permissionType == 1) {
			builder.setMessage(String.format(getString(R.string.permission_message_storage), getString(R.string.app_name)));
		}
		builder.setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package: URI selects this app's details page in system settings.
				Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the gallery, started either from galleryButton or from the storage
		// permission grant.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				// Missing extras or a failed image load throw here and are swallowed before frameState
				// becomes 2.
				try {
					// getLong returns a primitive long, which is boxed here so that toString can
					// append the ID to the media content URI.
					Long imageID = data.getExtras().getLong("imageID");
					Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID.toString());
					preview.bitmap = preview.scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), 1200);
					preview.frameState = 2;

					galleryImage = findViewById(R.id.imageViewGallery);
					galleryImage.setImageBitmap(preview.bitmap);
					galleryImage.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = galleryImage.getLayoutParams();
					// The image spans the screen width, with its height scaled to keep the aspect
					// ratio: a 1200 x 900 bitmap on a 1080-wide screen gives 810. A taller image
					// is stretched to that exact size; a shorter one gets the full screen height
					// and is drawn at the bottom with FIT_END.
					params.width  = screenWidth;
					int height = (params.width * preview.bitmap.getHeight()) / preview.bitmap.getWidth();
					if (height >= screenHeight) {
						params.height = height;
						galleryImage.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						params.height = screenHeight;
						galleryImage.setScaleType(ImageView.ScaleType.FIT_END);
					}
					galleryImage.setLayoutParams(params);
					// galleryImage and returnButton are only looked up here, and
					// clearGalleryPreview depends on them.
					returnButton = findViewById(R.id.imageButtonReturn);
					returnButton.setVisibility(View.VISIBLE);
					returnButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearGalleryPreview();
						}
					});
					// Text detection runs on the loaded bitmap while frameState is 2.
					preview.detectText();
				} catch (Throwable e) {
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (App)getApplication();
		settings = app.prefs;

		// The preview is the content view, and the control layer is added over it at full size, so
		// the controls draw on top of the camera feed.
		preview = new CameraPreview(this);
		preview.setBackgroundColor(Color.BLACK);

		setContentView(preview);
		
		RelativeLayout ui = (RelativeLayout)getLayoutInflater().inflate(R.layout.activity_camera, null);
		addContentView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		graphicOverlay = findViewById(R.id.graphic_overlay);
		
		listView = findViewById(R.id.listView);
		items = new ArrayList<LinkItem>();
		// items starts empty, and the adapter is bound to this same list.
		itemAdapter = new LinkHistoryAdapter(this, items);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (vibrationEnabled) {
					preview.vibrateTwice();
				}
				LinkItem item = (LinkItem)parent.getItemAtPosition(position);
				int type = item.getType();
				String text = item.getText();
				
				// 2: URL, 1: e-mail address, 3: phone number
				try {
				// When no app can handle the link, the ActivityNotFoundException is swallowed
				// below and the tap does nothing.
				if (type == 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
					startActivity(intent);
				} else if (type == 1) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + text));
					startActivity(intent);
				} else if (type == 3) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
					startActivity(intent);
				}
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		preview.setActivity(this);
		// The listener reads gestureDetector at touch time, so creating the detector after this
		// point still works.
		preview.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
		
		// onDown returns true so the detector keeps receiving the rest of the gesture; otherwise
		// taps and flings would never be recognised.
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        		float dx = (e2.getX() - e1.getX());
        		float dy = (e2.getY() - e1.getY());
        		// A fling counts as a tap unless it moves at least 200 px along both axes and
        		// faster than 100 px/s horizontally. When it counts, focus goes to where it
        		// started.
        		if ((Math.abs(dy) < 200) || (Math.abs(dx) < 200) || (Math.abs(velocityX) < 100)) {
        			focusAt(e1);
        		}
                return false;
            }
            @Override
            public void onLongPress(MotionEvent event) {
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent event) {
            }
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
        		focusAt(event);
                return false;
            }
        });
		
		readIntentExtras();

		try {
			cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// Keeps the last back-facing index found; with no back camera, or on an exception, the
			// ID is 0.
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = i;
				}
			}
		} catch (Exception e) {
			backCameraId = 0;
		}

        flashButton = findViewById(R.id.imageButtonFlash);
        flashButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
	    		try {
	    			Camera.Parameters params = camera.getParameters();
	    			List<String> modes = params.getSupportedFlashModes();
	    			// No flash modes means the flash is off: the state is forced to off and the
	    			// user is told the feature does not apply. The torch is used only when both
	    			// torch and off modes exist, so switching back to off is supported.
	    			if (modes == null) {
	    				flashState = FLASH_OFF;
	    				flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
	    				Toast.makeText(CameraActivity.this, R.string.not_applicable, Toast.LENGTH_SHORT).show();
	    			} else if ((modes.indexOf(Camera.Parameters.FLASH_MODE_TORCH) == -1) || (modes.indexOf(Camera.Parameters.FLASH_MODE_OFF) == -1)) {
	        			Toast.makeText(CameraActivity.this, R.string.not_applicable, Toast.LENGTH_SHORT).show();
	    			} else {
		        		if (flashState == FLASH_OFF) {
		        			flashState = FLASH_ON;
		    				flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
		    				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		    				camera.setParameters(params);
		        		} else {
		        			flashState = FLASH_OFF;
		    				flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
		    				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		    				camera.setParameters(params);
		        		}
	    			}
	    		} catch (Exception e) {
	    		}
        	}
        });
	    
        historyButton = findViewById(R.id.imageButtonHistory);
        historyButton.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraActivity.this, HistoryActivity.class);
				startActivity(intent);
	        }
	    });

        galleryButton = findViewById(R.id.imageButtonGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// When storage is already granted, requestPermission sets storagePermitted at once
        		// and the gallery opens here; otherwise the permission result opens it later.
        		requestPermission(1);
        		if (storagePermitted) {
        			Intent intent = new Intent(CameraActivity.this, GalleryActivity.class);
        			startActivityForResult(intent, 1);
        		}
        	}
        });
        
        settingsLabel = findViewById(R.id.textViewNewLabelSettings);
        settingsFrame = findViewById(R.id.frameLayoutSettings);
	    settingsButton = findViewById(R.id.imageButtonSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Intent intent = new Intent(CameraActivity.this, SettingsActivity.class);
        		startActivity(intent);
        	}
        });
        
        zoomBar = findViewById(R.id.seekBar1);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
			    try {
					int maxSeekValue = seekBar.getMax();
					Camera.Parameters params = camera.getParameters();
					if (params.isZoomSupported()) {
						int maxZoomLevel = params.getMaxZoom();
						// Integer math scales progress into zoom steps: progress 50 of 100 with a
						// max zoom of 60 gives 30.
						zoomLevel = (maxZoomLevel * progress) / maxSeekValue;
						params.setZoom(zoomLevel);
						camera.setParameters(params);
					}
			    } catch (Exception e) {
			    }
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
        
        exposureBar = findViewById(R.id.seekBar2);
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
			    try {
					Camera.Parameters params = camera.getParameters();
					int maxValue = seekBar.getMax();
					int maxExposureLevel = camera.getParameters().getMaxExposureCompensation();
					int minExposureLevel = camera.getParameters().getMinExposureCompensation();
					float valueDelta = (float)(maxExposureLevel - minExposureLevel);
					// Progress maps linearly onto min..max and is rounded up: with a range of
					// -12..12, progress 50 of 100 gives ceil(0) = 0 and progress 51 gives
					// ceil(0.24) = 1.
					exposureLevel = (int)Math.ceil(valueDelta * progress / maxValue + minExposureLevel);
					params.setExposureCompensation(exposureLevel);
					camera.setParameters(params);
			    } catch (Exception e) {
			    }
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			    try {
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Camera.Parameters params = camera.getParameters();
						if (params.isAutoExposureLockSupported()) {
							params.setAutoExposureLock(false);
							camera.setParameters(params);
						}
			    	}
			    } catch (Exception e) {
			    }
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			    try {
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Camera.Parameters params = camera.getParameters();
						if (params.isAutoExposureLockSupported()) {
							params.setAutoExposureLock(true);
							camera.setParameters(params);
						}
			    	}
			    } catch (Exception e) {
			    }
			}
		});
        
        // Order matters here. The sensor manager must exist before onResume registers listeners,
        // display info feeds previewHeight, and device info supplies the language that
        // handleIntentActions subscribes to.
        initSensors();
        readDisplayInfo();
        readDeviceInfo();
        
        requestPermission(0);
        handleIntentActions();
        registerScreenReceiver();
        
        focusIndicator = findViewById(R.id.imageViewFocusArea);
	}
	
	void focusAt(MotionEvent event) {
		try {
	    	// Only down or up events are used: onSingleTapUp passes the up event and onFling
	    	// passes the initial down event.
	    	if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_DOWN)) {
				Camera.Parameters params = camera.getParameters();
				if (params.getMaxNumFocusAreas() > 0) {
					int evX = (int)event.getX();
					int evY = (int)event.getY();
					int w = preview.surfaceView.getWidth();
					int h = preview.surfaceView.getHeight();
			        // Maps the touch into the camera's -1000..1000 focus space with the axes
			        // swapped: screen y becomes focus x, and screen x, inverted, becomes focus y.
			        // A tap at (540, 1440) on a 1080 x 1920 view gives (500, 0).
			        int focusX = (evY - (h / 2)) * 1000 / (h / 2);
			        int focusY = ((w / 2) - evX) * 1000 / (w / 2);
			        // Clamping to ±950 keeps the 100-wide focus area inside ±1000.
			        if (focusX < -950) focusX = -950;
			        else if (focusX > 950) focusX = 950;
			        if (focusY < -950) focusY = -950;
			        else if (focusY > 950) focusY = 950;
					Rect rect = new Rect(focusX - 50, focusY - 50, focusX + 50, focusY + 50);
					List<Camera.Area> areas = new ArrayList<Camera.Area>();
					areas.add(new Camera.Area(rect, 1));
					params.setFocusAreas(areas);
					camera.setParameters(params);
	    			// Autofocus is started only when preview.focusing shows that none is already
	    			// running.
	    			preview.setFocusMode("auto");
					if (!preview.focusing) {
						preview.focusing = true;
						camera.autoFocus(preview.autoFocusCallback);
					}
					// The indicator waits on adLoaded, which is also set when ads are turned off.
					if (adLoaded) {
						showFocusIndicator(evX, evY);
					}
				}
	    	}
		} catch (Throwable e) {
		}
	}
	
	protected void initSensors() {
	    sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}
	
	void refreshControls() {
		updateFlashIcon();
		updateAppPromotion();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// onResume sets needsLayout, so this block runs on the first focus gain after each resume,
		// not on every focus change.
		if (needsLayout) {
			if (adView == null) {
		        adView = findViewById(R.id.adView);
		        // With ads disabled or no camera permission, the ad view is hidden and dropped,
		        // and adLoaded is set so tap-to-focus still shows its indicator.
		        if (app.isAdsDisabled() || !cameraPermitted) {
					adView.setVisibility(View.GONE);
					adView = null;
					adLoaded = true;
		        } else {
			        adView.setAdListener(new AdListener() {
			        	@Override
			        	public void onAdLoaded() {
			        		super.onAdLoaded();
			        		adLoaded = true;
			        	}
			        });
			        // adView stays non-null after the first setup, so later resumes skip this load
			        // and only resume the view below.
			        adView.loadAd(new NativeAdLoader().adRequest);
		        }
			}
			refreshControls();
			recordActivity();
	        if (adView != null) {
		        adView.setVisibility(View.VISIBLE);
				adView.resume();
	        }
			// The seek bars return to their defaults after each resume, which pushes zoom and
			// exposure through the bar listeners.
			resetSeekBars();
			
			needsLayout = false;
		}
	}
	
	/**
	 * Screen off releases the camera and screen on starts it again, but only while screenOn is
	 * set, meaning the user has not left with back or by leaving the activity.
	 */
	void registerScreenReceiver() {
		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!screenOn) {
					return;
				}
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(Intent.ACTION_SCREEN_ON)) {
						preview.startCamera();
					} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						preview.releaseCamera();
					}
				}
			}
		};
		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	/**
	 * Runs on each resume's first focus gain. The first call stores both the first and last active
	 * times and a count of 1; later calls refresh the last time and add one, capped at
	 * Integer.MAX_VALUE.
	 */
	void recordActivity() {
		try {
			int count = settings.getInt("activeCount", 0);
			if (count == 0) {
				settings.putLong("firstActiveDate", System.currentTimeMillis());
				settings.putLong("lastActiveDate",  System.currentTimeMillis());
				settings.putInt("activeCount", ++count);
			} else {
				settings.putLong("lastActiveDate", System.currentTimeMillis());
				if (count < Integer.MAX_VALUE) {
					settings.putInt("activeCount", ++count);
				}
			}
		} catch (Throwable e) {
		}
	}
	
	// Counts opened links, and also counts them toward the rate dialog until the app has been rated.
	public void incrementLinkCount() {
		int linkCount = settings.getInt("linkCount", 0);
		if (linkCount < Integer.MAX_VALUE) {
			settings.putInt("linkCount", ++linkCount);
		}
		// isRate stops only the rate-dialog counter; linkCount keeps counting up to its cap either
		// way.
		if (!settings.getBoolean("isRate", false)) {
			int rateCount = settings.getInt("linkCountForRateDialog", 0);
			if (rateCount < Integer.MAX_VALUE) {
				settings.putInt("linkCountForRateDialog", ++rateCount);
			}
		}
	}
	
	/**
	 * The settings label is shown while any of four other packages has no launch intent and its
	 * stored version code is below 13. Once each is installed or recorded at 13 or above, the
	 * label is hidden.
	 */
	void updateAppPromotion() {
		boolean silentCameraToOpen = (getPackageManager().getLaunchIntentForPackage("com.tallavia.SilentCamera") == null) &&
				settings.getInt("versionCodeOfOpenSilentCamera", 0) < 13;
		boolean qrCodeReaderToOpen = (getPackageManager().getLaunchIntentForPackage("com.tallavia.QRcodeReader") == null) &&
				settings.getInt("versionCodeOfOpenQrCodeReader", 0) < 13;
		boolean artFilterToOpen = (getPackageManager().getLaunchIntentForPackage("com.tallavia.ArtFilter") == null) &&
				settings.getInt("versionCodeOfOpenArtFilter", 0) < 13;
		boolean silentVideoToOpen = (getPackageManager().getLaunchIntentForPackage("com.tallavia.SilentVideo") == null) &&
				settings.getInt("versionCodeOfOpenSilentVideo", 0) < 13;
		if (silentCameraToOpen || qrCodeReaderToOpen || artFilterToOpen || silentVideoToOpen) {
			settingsLabel.setVisibility(View.VISIBLE);
		} else {
			settingsLabel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called only from onCreate. The extras are removed after reading, so later reads of this
	 * intent find them gone.
	 */
	void handleIntentActions() {
		try {
			// The topic is the language code from readDeviceInfo, or "N/A" if that read failed.
			FirebaseMessaging.getInstance().subscribeToTopic(language); 
			Intent intent = getIntent();
			String action = intent.getStringExtra("action");
			String from   = intent.getStringExtra("from");
			intent.removeExtra("action");
			intent.removeExtra("from");
			if (action != null) {
				// An "update" action opens the store page, and a "notification" source logs an
				// open event.
				if (action.equals("update")) {
					openPlayStore();
				}
			}
			if (from != null) {
				if (from.equals("notification")) {
					app.logEvent("notification", "action", "open");
				}
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * The page URL is a string resource followed by this package name. setPackage limits the
	 * intent to the store app, and if that app is missing the failure is swallowed.
	 */
	void openPlayStore() {
		try {
			String url = getString(R.string.play_store_url) + getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage("com.android.vending");
			startActivity(intent);
		} catch (Throwable e) {
		}
	}
	
	void updateFlashIcon() {
		if (flashState == FLASH_OFF) {
			flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
		} else {
			flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The releases share one try, so an exception in one silently skips the ones after it.
		try {
		    if (dialog != null && dialog.isShowing()) {
		        dialog.dismiss();
		    }
			if (adView != null) {
				adView.destroy();
			}
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This sets frameState to 0, but showLivePreview below then sets it to 1. onResume resets
		// it to 0 unless a picture came back from the gallery meanwhile.
		setStateIdle();
		// Sensor listeners are removed here and registered again in onResume.
		sensorManager.unregisterListener(this);
		if (adView != null) {
			adView.pause();
		}
		// Flash is recorded as off; the icon is refreshed on the next focus gain.
		flashState = FLASH_OFF;
		showLivePreview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The camera is kept across resumes unless it is null. An open failure shows the error
		// only when permission is held, because without permission the permission flow is already
		// handling the user.
		if (camera == null) {
			try {
				camera = Camera.open(backCameraId);
				preview.setCamera(camera);
			} catch (Exception e) {
				if (cameraPermitted) {
					showCameraOpenError(this);
				}
			}
		}
		// Both sensors feed onSensorChanged at game rate.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		loadSettings();
		screenOn = true;
		// A picture handed back from the gallery just before this keeps its state.
		if (preview.frameState != 2) {
			preview.frameState = 0;
		}
		// Makes the next focus gain repeat the setup in onWindowFocusChanged.
		needsLayout = true;
	}
	
	void updateRotation() {
		try {
			// A pitch from 75 to 104 degrees leaves the rotation unchanged.
			if (75 <= pitch && pitch < 105) {
				return;
			}
			// Roll bands pick the button angle: roll -90 gives 90 and roll 90 gives 270. Angles in
			// the gaps between bands, such as 45, keep the current rotation.
			if (-30 <= roll && roll <= 30) {
				targetRotation = 0;
			} else if (150 <= roll || roll <= -150) {
				targetRotation = 180;
			} else if (-120 <= roll && roll <= -60) {
				targetRotation = 90;
			} else if (60 <= roll && roll <= 120) {
				targetRotation = 270;
			} else {
				return;
			}
			// Crossing between 270 and 0 moves the start angle to -90 or 360, so the animation
			// turns 90 degrees instead of 270.
			if ((currentRotation == 270) && (targetRotation == 0)) {
				currentRotation = -90;
			} else if ((currentRotation == 0) && (targetRotation == 270)) {
				currentRotation = 360;
			}
			// One animation, pivoted at half the flash button's size, runs on all four controls
			// over one second, and fillAfter holds the end angle.
			RotateAnimation anim = new RotateAnimation(currentRotation, targetRotation, flashButton.getWidth() * 0.5f, flashButton.getHeight() * 0.5f);
			anim.setDuration(1000);
			anim.setFillAfter(true);
			if (currentRotation != targetRotation) {
				flashButton.startAnimation(anim);
				galleryButton.startAnimation(anim);
				historyButton.startAnimation(anim);
				settingsFrame.startAnimation(anim);
			}
			// The new angle is stored even when no animation ran.
			currentRotation = targetRotation;
		} catch (Throwable e) {
		}
	}

	public void showStopError(int errorCode) {
		// errorDialog is shared with showNoTextError, so only one of the two dialogs shows at a
		// time; error code 102 picks the overheat message.
		if (errorDialog != null && errorDialog.isShowing()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.camera_stop_error);
		if (errorCode == 102) {
			builder.setMessage(R.string.camera_stop_error_message_overheat);
		} else {
			builder.setMessage(R.string.camera_stop_error_message);
		}
		builder.setNeutralButton(R.string.ok, null);
		errorDialog = builder.create();
		errorDialog.show();
	}
	
	void showNoTextError() {
		if (errorDialog != null && errorDialog.isShowing()) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error_title);
		builder.setMessage(R.string.error_message_no_text);
		// OK leaves the picked picture and returns to the live camera through clearGalleryPreview.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearGalleryPreview();
			}
		});
		errorDialog = builder.create();
		errorDialog.show();
	}
	
	@Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
		// Leaving the activity clears screenOn, just as the back key does.
		screenOn = false;
    }
	
	void clearGalleryPreview() {
		// Requires galleryImage and returnButton, which are assigned only in onActivityResult.
		galleryImage.setVisibility(View.GONE);
		returnButton.setVisibility(View.GONE);
		preview.bitmap = null;
		graphicOverlay.clearGraphics();
		// Resets preview.frameState to 0 and zeroes preview.successCount along with it.
		preview.frameState = 0;
		preview.successCount = 0;
	}
	
	void showLivePreview() {
		// Unlike clearGalleryPreview, this sets frameState to 1 and leaves the views and
		// successCount as they are.
		preview.bitmap = null;
		graphicOverlay.clearGraphics();
		preview.frameState = 1;
	}
	
	void showFocusIndicator(int x, int y) {
		try {
			// Shifts the touch y by half the difference between the 16:9 preview height and the
			// raw screen height: a 1920 preview on a raw height of 2340 moves the point down 210
			// px.
			y = y - ((previewHeight - screenRawHeight) / 2);
			focusIndicator.setVisibility(View.VISIBLE);
			focusIndicator.layout(
					x - focusIndicator.getWidth()  / 2, y - focusIndicator.getHeight() / 2,
					x + focusIndicator.getWidth()  / 2, y + focusIndicator.getHeight() / 2);
			// Grows from 1 to 1.2 about the view's centre over 500 ms, and the view is then hidden
			// after hideDelay.
			ScaleAnimation anim = new ScaleAnimation(
					1f, 1.2f, 1f, 1.2f, 
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setFillBefore(true);
			anim.setDuration(500);
			focusIndicator.startAnimation(anim);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						focusIndicator.setVisibility(View.INVISIBLE);
					} catch (Throwable e) {
					}
				}
			}, hideDelay);
		} catch (Throwable e) {
		}
	}
	
	void resetSeekBars() {
		try {
			// setProgress notifies the bar listeners only when the value changes, and those
			// listeners apply it to the camera. For example, on a 100-step exposure bar with a
			// symmetric range, 50 maps to 0 compensation.
			zoomBar.setProgress(0);
			exposureBar.setProgress(50);
		} catch (Throwable e) {
		}
	}
}
