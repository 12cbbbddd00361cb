/*
 * Turns camera preview frames, or a still picture, into frames drawn on screen, a row of link
 * views and saved history entries. setCamera and surfaceCreated may come in either order, and
 * whichever comes second starts the preview. A preview frame that arrives while frameState is 0
 * sets it to 1, becomes an upright grey bitmap and is read by the recognizer on a new thread; the
 * result goes back to the UI thread into showLinks. A still picture goes through detectText on the
 * calling thread instead. showLinks maps each block's box to the screen, adds a view and a frame
 * per link, and saves links not yet listed.
 */
package com.tallavia.LinkCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The camera preview behind CameraActivity's controls. It reads the text of preview frames and of
 * a picked picture, and shows, lists and saves the web (type 2), mail (1) and phone (3) links in it.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Set through setActivity. onMeasure and every camera and link path read it, so it must be set
     * before the view is first measured.
     */
    CameraActivity activity;
    SurfaceView surfaceView;
    /**
     * Same object as activity.camera while open; releaseCamera clears both so startCamera can open
     * a new one.
     */
    Camera camera;
    /**
     * The still picture shown while frameState is 2.
     */
    Bitmap bitmap;
    /**
     * 0 reads the next preview frame, 1 reads no frame (busy or paused), 2 shows a still picture.
     */
    volatile int frameState;
    /**
     * Goes up by one for each showLinks call that found at least one link, however many links that
     * call held.
     */
    int successCount;
    /**
     * focusing is cleared only by autoFocusCallback; surfaceReady is true between surfaceCreated
     * and surfaceDestroyed and lets setCamera start the preview at once.
     */
    boolean focusing, surfaceReady;
    /**
     * One recognizer serves both the worker threads of onPreviewFrame and detectText.
     */
    TextRecognizer recognizer;
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Runs whether focusing succeeded or not, so a failed focus still ends the focusing
            // state.
            focusing = false;
        }
    };

    /**
     * Draws a frame around the text block that held a link, mapped from the picture to the screen.
     */
    static class LinkGraphic extends GraphicOverlay.OverlayGraphic {
        /**
         * Mapped to screen coordinates once, in the constructor, so later changes to the matrix do
         * not move a frame already added.
         */
        private RectF box;
        private Paint paint = new Paint();

        LinkGraphic(GraphicOverlay overlay, Rect block, Matrix toScreen) {
            super(overlay);
            box = new RectF(block);
            // mapRect rewrites box in place with the matrix's scale and offset.
            toScreen.mapRect(box);
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(box, paint);
        }

        @Override
        public void release() {
        }
    }

    public CameraPreview(Context context) {
        super(context);
        // The surface fills this layout, and registering this view as the holder's callback lets
        // surface creation start the preview and surface loss release the camera.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Built once and reused for every frame and picture.
        recognizer = new TextRecognizer.Builder(context).build();
    }

    void setActivity(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 9:16 preview is taller than most screens and stays centred on them.
        surfaceView.getLayoutParams().height = activity.previewHeight;
        // The height is set before super.onMeasure so this same measure pass lays the surface out
        // at previewHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void setCamera(Camera camera) {
        this.camera = camera;
        // From here on each preview frame comes to onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                activity.showStopError(error);
            }
        });
        // A 90-degree display turn matches the portrait screen, the same turn uprightLuminance
        // gives each frame before it is read.
        camera.setDisplayOrientation(90);
        // Without a surface yet, surfaceCreated starts the preview once it exists.
        if (surfaceReady)
            startPreview();
    }

    void startPreview() {
        try {
            // The display must be attached before startPreview, or the preview has nowhere to
            // draw.
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    void startCamera() {
        // Opening only when the activity holds no camera keeps repeated calls from opening it
        // twice.
        if (activity.camera == null) {
            try {
                activity.camera = Camera.open(activity.backCameraId);
                setCamera(activity.camera);
            } catch (Exception e) {
            }
        }
    }

    void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping and releasing so no frame reaches
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            activity.camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // With its surface gone the preview cannot run, so the camera is given up; surfaceCreated
        // alone does not reopen it, startCamera must.
        releaseCamera();
    }

    void setFocusMode(String mode) {
        // Reads the full current parameters and writes them all back; an unsupported mode leaves
        // the camera as it is.
        Camera.Parameters params = camera.getParameters();
        if (params.getSupportedFocusModes().contains(mode)) {
            params.setFocusMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while one is being read, or while a still picture is shown, are
        // dropped.
        if (frameState != 0)
            return;
        // Set on the camera's callback thread before the worker starts, so no second frame starts
        // reading in the meantime.
        frameState = 1;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The grey bitmap is made here, before the worker thread starts, at the preview size the
        // camera reports.
        final Bitmap frame = uprightLuminance(data, size.width, size.height);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading runs on its own thread, off the thread that delivers frames.
                final SparseArray<TextBlock> blocks = recognizer.detect(new Frame.Builder().setBitmap(frame).build());
                // showLinks changes views, so it runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A picture picked meanwhile keeps the screen and the state.
                        if (frameState == 2)
                            return;
                        showLinks(frame, blocks);
                        activity.setStateIdle();
                    }
                });
            }
        }).start();
    }

    /**
     * An NV21 frame's first width*height bytes are its luminance, one grey pixel each; the
     * portrait screen shows the frame turned 90 degrees clockwise.
     */
    static Bitmap uprightLuminance(byte[] data, int width, int height) {
        // The output is height pixels wide and width pixels tall: the frame turned upright.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // The mask turns the signed byte into a grey level from 0 to 255.
                int grey = data[y * width + x] & 0xFF;
                // Source pixel (x, y) goes to row x, column height - 1 - y. With width 4 and
                // height 2, source (0, 0) lands at index 1, the right end of the top row, and
                // source (0, 1) at index 0, so the frame's left column becomes the top row.
                pixels[x * height + (height - 1 - y)] = Color.rgb(grey, grey, grey);
            }
        return Bitmap.createBitmap(pixels, height, width, Bitmap.Config.ARGB_8888);
    }

    Bitmap scaleBitmap(Bitmap picture, int max) {
        // Keeps the aspect ratio and brings the longer side down to max: a 4000 by 3000 picture
        // with max 1000 becomes 1000 by 750. A picture already within max is returned as the same
        // object.
        int longer = Math.max(picture.getWidth(), picture.getHeight());
        if (longer <= max)
            return picture;
        return Bitmap.createScaledBitmap(picture, picture.getWidth() * max / longer, picture.getHeight() * max / longer, true);
    }

    void detectText() {
        // Reads the still bitmap on the calling thread; with no text at all the overlay and link
        // row stay as they were and only the error shows.
        SparseArray<TextBlock> blocks = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
        if (blocks.size() == 0)
            activity.showNoTextError();
        else
            showLinks(bitmap, blocks);
    }

    void showLinks(Bitmap picture, SparseArray<TextBlock> blocks) {
        GraphicOverlay overlay = activity.graphicOverlay;
        // Graphics and link views are cleared first, so the screen holds only the links of this
        // picture.
        overlay.clearGraphics();
        LinearLayout linkViews = activity.findViewById(R.id.linearLayoutLinks);
        linkViews.removeAllViews();
        // One timestamp per call, so every link saved from the same picture carries the same date.
        String date = DateFormat.getDateTimeInstance().format(new Date());
        Matrix toScreen = new Matrix();
        if (frameState == 2) {
            // The still picture is scaled to imageViewGallery's width and, when shorter, sits at its bottom.
            ViewGroup.LayoutParams params = activity.galleryImage.getLayoutParams();
            // Example: a 540-pixel-wide picture in a 1080-wide view scales by 2; at 800 pixels
            // tall it becomes 1600, and in a 1920-tall view it moves down by 320. A picture taller
            // than the view gets no offset.
            float scale = params.width / (float) picture.getWidth();
            toScreen.setScale(scale, scale);
            toScreen.postTranslate(0, Math.max(0, params.height - picture.getHeight() * scale));
        } else {
            // The surface shows the frame stretched over it.
            toScreen.setScale(surfaceView.getWidth() / (float) picture.getWidth(), surfaceView.getHeight() / (float) picture.getHeight());
            // The offset places boxes where the surface sits inside this layout.
            toScreen.postTranslate(surfaceView.getLeft(), surfaceView.getTop());
        }
        boolean found = false;
        for (int i = 0; i < blocks.size(); i++) {
            TextBlock block = blocks.valueAt(i);
            SpannableString text = new SpannableString(block.getValue());
            // Linkify adds a URLSpan per web address, mail address and phone number, each URL with
            // its scheme in front.
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
            for (URLSpan span : spans) {
                String link = span.getURL();
                // Any span that is neither mail nor phone counts as a web link.
                int type = 2;
                if (link.startsWith("mailto:")) {
                    type = 1;
                    link = link.substring(7);
                } else if (link.startsWith("tel:")) {
                    type = 3;
                    link = link.substring(4);
                }
                linkViews.addView(new LinkView(activity, type, link));
                // The frame is the whole block's box, added once per link, so a block with two
                // links gets two frames in the same place.
                overlay.addGraphic(new LinkGraphic(overlay, block.getBoundingBox(), toScreen));
                // A link already listed is still shown but not saved a second time; the check
                // compares the bare text exactly.
                if (!isListed(link))
                    saveLink(new LinkItem(type, link, date));
            }
            // A block without links leaves found as it was.
            found |= spans.length > 0;
        }
        if (found)
            successCount++;
    }

    boolean isListed(String link) {
        // A linear scan over the listed items using exact, case-sensitive string equality.
        for (LinkItem item : activity.items)
            if (item.getText().equals(link))
                return true;
        return false;
    }

    /**
     * Lists the link first on the camera screen and saves it first in the history JSON.
     */
    void saveLink(LinkItem item) {
        // The on-screen list is updated before the stored history.
        activity.itemAdapter.addLink(item);
        activity.itemAdapter.notifyDataSetChanged();
        Gson gson = new Gson();
        // The whole history is parsed from JSON, changed and written back on each save, so each
        // call costs a full parse and write.
        ArrayList<LinkItem> history = gson.fromJson(activity.settings.getString("json", SettingsActivity.nullString), new TypeToken<ArrayList<LinkItem>>(){}.getType());
        // When the stored text yields no list, the history starts empty.
        if (history == null)
            history = new ArrayList<>();
        history.add(0, item);
        activity.settings.putString("json", gson.toJson(history));
    }

    /**
     * One 50 ms pulse.
     */
    @SuppressWarnings("deprecation")
    void vibrate() {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }

    /**
     * Pattern: no delay, 50 ms on, 100 ms off, 50 ms on; -1 plays it once without repeating.
     */
    @SuppressWarnings("deprecation")
    void vibrateTwice() {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 50, 100, 50}, -1);
    }
}
