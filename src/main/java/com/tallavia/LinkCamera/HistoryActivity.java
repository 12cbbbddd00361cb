/*
 * Shows saved link entries (LinkItem) as a list and lets the user open, delete or clear them. The
 * list lives in Preferences under "json" as a Gson array. onResume reloads it and builds a fresh
 * adapter each time, and every delete rewrites the whole array. Edit mode reveals a delete button
 * on each row; it is entered from the options dialog and left through the edit button, a delete
 * that empties the list, or clearing. A rate prompt and a native ad are set up in onCreate.
 */
package com.tallavia.LinkCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryActivity extends Activity {
	Preferences prefs;
	App app;
	ListView listView;
	HistoryAdapter adapter;
	/**
	 * editMode decides whether rows show delete buttons and ignore taps; firstLoad keeps the
	 * one-time setup in onResume from repeating.
	 */
	boolean editMode=false,firstLoad=true;
	String  json=null;
	ArrayList<LinkItem> entries;
	AlertDialog dialog;
	RateDialog rateDialog;
	NativeAdLoader nativeAd;
	
	 class HistoryAdapter extends ArrayAdapter<LinkItem> {
		private LayoutInflater inflater;
		public HistoryAdapter(Context context, int textViewResourceId, List<LinkItem> objects) {
			super(context, textViewResourceId, objects);
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reads the activity's entries, which is the same list handed to the adapter in
			// onResume.
			LinkItem entry=entries.get(position);
			String text=entry.getText(),url=entry.getUrl();
			// Longer texts are cut to 50 chars plus five dots, so a 60-char text shows its first
			// 50.
			if(text.length()>50)
				text=text.substring(0, 50)+".....";
			if (view == null) {
				view = inflater.inflate(R.layout.custom_list_history, null);
			}
			int type=entry.getType();
			ImageView imageView=view.findViewById(R.id.imageViewIcon);
			// Type codes are 1 mail, 2 web and 3 phone, the same codes the item click uses to pick
			// an intent; the row's second line shows the url field.
			if(type==1)
				imageView.setImageResource(R.drawable.ic_mail_black_24dp);
			else if(type==2)
				imageView.setImageResource(R.drawable.ic_public_black_24dp);
			else if(type==3)
				imageView.setImageResource(R.drawable.ic_phone_in_talk_black_24dp);
			((TextView) view.findViewById(R.id.textViewHistoryContent)).setText(text);
			((TextView) view.findViewById(R.id.textViewHistoryDate)).setText(url);
			ImageButton imageButton = view.findViewById(R.id.ImageButtonDelete);
			// The listener is set with the row's current position on every bind, so recycled rows
			// delete the right entry.
			if(editMode){
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteEntry(position);
					}
				});
			}else
				imageButton.setVisibility(View.GONE);
			return view;
		}
	}
	 
	 void clearHistory(){
				 entries.clear();
				 listView.invalidateViews();
				 // Saves null rather than an empty array; onResume copes by swapping a null parse
				 // result for an empty list.
				 prefs.putString("json",null);
				 findViewById(R.id.textViewNoneHistory).setVisibility(View.VISIBLE);
				 exitEditMode();
	 }

	void deleteEntry(int pos){
		// Removes by index, then serializes and saves the whole remaining list, so the stored
		// array matches what is shown.
		entries.remove(pos);
		Gson gson=new Gson();
		json=gson.toJson(entries);
		prefs.putString("json",json);
		// When the last entry goes, exitEditMode also refreshes the list, so only the non-empty
		// case needs invalidateViews here.
		if(entries.size()==0){
			findViewById(R.id.textViewNoneHistory).setVisibility(View.VISIBLE);
			exitEditMode();
		}else
			listView.invalidateViews();

	}

	void exitEditMode(){
		editMode=false;
		listView.invalidateViews();
		((ImageButton)findViewById(R.id.imageButtonEditHistory)).setImageResource(R.drawable.ic_edit_white_24dp);
	}

	void confirmClearAll(){
		AlertDialog.Builder	builder=new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_all_history_alert));
		builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					clearHistory();
				}
			});
		builder.setNegativeButton(R.string.no,null);
		dialog=builder.create();
		dialog.show();
	}

	void showOptionsDialog(){
		// Stops a second options dialog opening over one that is showing; dialog also holds the
		// confirm dialog, so that blocks it too.
		if(dialog!=null&&dialog.isShowing())
			return;
		AlertDialog.Builder	builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_history));
		builder.setItems(new String[]{getString(R.string.delete_all_history),getString(R.string.delete_select_history),getString(R.string.cancel)},
			new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,int which){
					// 0 asks to clear all, 1 toggles edit mode when entries exist, and 2 (cancel)
					// does nothing beyond the list dialog closing itself.
					if(which==0){
						confirmClearAll();
					}else if(which==1){
						if(entries.size()>0)
							if(!editMode)
								enterEditMode();
							else
								exitEditMode();
					}
				}
			});
		dialog=builder.create();
		dialog.show();
	}

	void enterEditMode(){
		editMode=true;
		listView.invalidateViews();
		((ImageButton)findViewById(R.id.imageButtonEditHistory)).setImageResource(R.drawable.ic_check_circle_white_24dp);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(App)getApplication();
		prefs=app.prefs;
		setContentView(R.layout.activity_history);
		findViewById(R.id.imageButtonReturn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					finish();
				}
		  });
			rateDialog=new RateDialog(this,dialog);
			if(rateDialog.shouldShowRateDialog())
				rateDialog.show();
		if(!app.isAdsDisabled()){
			nativeAd = new NativeAdLoader(this, R.id.frameLayoutNativeAd);
			nativeAd.loadAd();
		}else
			findViewById(R.id.frameLayoutNativeAd).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(nativeAd!=null)
			nativeAd.destroyNativeAd();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloaded on every resume so that changes made elsewhere appear. Gson returns null for
		// missing or empty JSON, hence the fallback below.
		json=prefs.getString("json",SettingsActivity.nullString);
		Gson gson=new Gson();
		Type type=new TypeToken<Collection<LinkItem>>(){}.getType();
		entries=gson.fromJson(json, type);
		if(entries==null)
			entries=new ArrayList<>();
		// Empty-text visibility and the edit button listener are set only once; later resumes just
		// rebuild the adapter.
		if(firstLoad){
			firstLoad=false;
			TextView textView=findViewById(R.id.textViewNoneHistory);
			if(entries.size()==0)
				textView.setVisibility(View.VISIBLE);
			else
				textView.setVisibility(View.INVISIBLE);
			ImageButton imageButton=findViewById(R.id.imageButtonEditHistory);
			imageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// With nothing listed the button does nothing, and in edit mode it acts as
						// done.
						if(entries.size()>0)
							if(!editMode)
								showOptionsDialog();
							else
								exitEditMode();
					}
				});
		}

		listView=findViewById(R.id.listViewHistory);
		adapter=new HistoryAdapter(this,0,entries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,final int position,final long id){
				// Taps are ignored in edit mode. The text serves as the web URI, mail address or
				// phone number, and the catch swallows the case where no app can handle the
				// intent.
				if(!editMode){
				LinkItem entry=entries.get(position);
				int type=entry.getType();
				String content=entry.getText();
				try{
				if(type==2){
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(content));
				startActivity(intent);
				}else if(type==1){
				Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+content));
				startActivity(intent);
				}else if(type==3){
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+content));
				startActivity(intent);
				}
				}catch(ActivityNotFoundException e){
				}
				}
				}
        });
	}
}
