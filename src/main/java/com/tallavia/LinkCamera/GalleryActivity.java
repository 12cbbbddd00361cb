/*
 * Full-screen picker that shows the device's MediaStore images in a grid, newest first. The tapped
 * image's MediaStore id goes back to the caller as the long extra "imageID" with RESULT_OK.
 * queryImageIds supplies the id list, and GalleryImageAdapter loads each cell with Picasso at a
 * square size taken from the screen width. A native ad loads below the grid unless App reports ads
 * disabled, in which case its frame is hidden.
 */
package com.tallavia.LinkCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class GalleryActivity extends Activity{
	App app;
	NativeAdLoader nativeAd;
	int columnCount=3;
	/**
	 * Starting width assumes a 1080 px screen, giving 360 px per cell; updateImageSize replaces it
	 * with the real width before any cell is built.
	 */
	int imageSize=1080/columnCount;



    private ArrayList<Long> queryImageIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rows are sorted oldest first and walked backwards from the last one, giving newest-first
        // ids. On an empty result moveToLast fails and the loop never runs.
        Cursor cursor=getContentResolver().query(uri, null, null, null, "date_added ASC");
        if (cursor != null) {
            cursor.moveToLast();
            for (int i=0; i<cursor.getCount(); i++) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)));
                cursor.moveToPrevious();
            }
            cursor.close();
        }
        return ids;
    }

	void initViews(){
		setContentView(R.layout.activity_gallery);
		ArrayList<Long> ids=queryImageIds();
		GridView gridView=findViewById(R.id.gridView);

		gridView.setAdapter(new GalleryImageAdapter(getApplicationContext(),R.layout.grid_item,ids));
		gridView.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,View view,int position,long id){
						// id comes from the adapter's getItemId, so it is the MediaStore _ID, not
						// the grid position.
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putLong("imageID",id);
						intent.putExtras(bundle);
						setResult(RESULT_OK,intent);
						finish();
					}
				});

		findViewById(R.id.imageButtonReturn).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						finish();
					}
				});
		// Runs after setAdapter but before the grid lays out, so the first getView calls already
		// see the screen-based size.
		updateImageSize();
		if(!app.isAdsDisabled()){
			nativeAd=new NativeAdLoader(this,R.id.frameLayoutNativeAd);
			nativeAd.loadAd();
		}else
			findViewById(R.id.frameLayoutNativeAd).setVisibility(View.GONE);
	}

	void updateImageSize(){
		WindowManager window=getWindowManager();
		Display display=window.getDefaultDisplay();
		Point size=new Point();
		display.getSize(size);
		// For example, a 720 px wide display gives 240 px square cells with three columns.
		imageSize=size.x/columnCount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app=(App)getApplication();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(nativeAd!=null)
			nativeAd.destroyNativeAd();
	}

	private class GalleryImageAdapter extends BaseAdapter{
		Context context;
		ArrayList<Long> imageIds;
		LayoutInflater inflater;
		int layoutResId;
		GalleryImageAdapter(Context context,int layoutResId,ArrayList<Long> imageIds){
	        this.layoutResId=layoutResId;
			this.imageIds=imageIds;
			this.context=context;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount(){
			return imageIds.size();
		}

		@Override
		public Object getItem(int position){
			return imageIds.get(position);
		}

		@Override
		public long getItemId(int position){
			return imageIds.get(position);
		}

		class ImageHolder{
			ImageView imageView;
		}

		@Override
		public View getView(int position,View view,ViewGroup parent){
			Long id=imageIds.get(position);
			ImageHolder holder;
			// Size is applied only when a cell is inflated; recycled views keep those params, and
			// the holder avoids repeated findViewById calls.
			if(view==null){
				view=inflater.inflate(layoutResId,parent,false);
				holder=new ImageHolder();
				holder.imageView=view.findViewById(R.id.imageView);
				ViewGroup.LayoutParams params=holder.imageView.getLayoutParams();
				params.width=imageSize;
				params.height=imageSize;
				holder.imageView.setLayoutParams(params);
				view.setTag(holder);
			}else
				holder=(ImageHolder)view.getTag();
			Uri uri=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,id.toString());
			RequestCreator request=Picasso.get().load(uri);
			// resize plus centerCrop decodes a square thumbnail matching the cell instead of the
			// full image.
			request.resize(imageSize,imageSize);
			request.centerCrop();
			request.into(holder.imageView);
			return view;
		}
	}
}
