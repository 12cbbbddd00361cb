/*
 * Shows one detected link as a tappable row inflated into this LinearLayout, with the URL as its
 * text and an icon and background chosen by type code. A tap counts the link on the owning
 * CameraActivity and vibrates when that activity has vibration on. It then starts an intent by
 * type: 2 views the URL, 1 sends mail and 3 opens the dialer. Any other type gets no icon,
 * background or intent.
 */
package com.tallavia.LinkCamera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinkView extends LinearLayout {

    String url;
    int type;
    CameraActivity activity;
    View view;
    ImageView icon;
    TextView linkText;

    public LinkView(Context context, int type, String url)
    {
        super(context);
        // The context must be a CameraActivity, or this cast throws ClassCastException.
        activity = (CameraActivity)context;
        // With this as root the layout is attached here and inflate returns this, so view is this
        // same object and the click listener covers the whole row.
        view = LinearLayout.inflate(activity, R.layout.link_text, this);
        icon = findViewById(R.id.icon);
        linkText = findViewById(R.id.textViewLink);
        // type and url are set before the three calls below because each of them reads these
        // fields.
        this.type = type;
        this.url = url;

        applyIcon();
        setupClickListener();
        applyBackground();
    }

    public void applyBackground()
    {
        if(type == 2)
        {
           view.setBackgroundResource(R.drawable.link_background_web);
        }
        else if(type == 1)
        {
            view.setBackgroundResource(R.drawable.link_background_mail);
        }
        else if(type == 3)
        {
            view.setBackgroundResource(R.drawable.link_background_tel);
        }
    }

    public void applyIcon()
    {
        if(type == 2)
        {
            icon.setImageResource(R.drawable.ic_public_black_24dp);
        }
        else if(type == 1)
        {
            icon.setImageResource(R.drawable.ic_mail_black_24dp);
        }
        else if(type == 3)
        {
            icon.setImageResource(R.drawable.ic_phone_in_talk_black_24dp);
        }
    }

    public void setupClickListener()
    {
        linkText.setText(url);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            // Counting and vibrating come before the intent, so a tap is counted even when no app
            // handles it.
            activity.incrementLinkCount();
            if(activity.vibrationEnabled)
            {
                activity.preview.vibrate();
            }
            try
            {
            if (type == 2)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            else if (type == 1)
            {
                // The address gets a mailto: prefix and the number a tel: prefix, while a web URL
                // is parsed as given.
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + url)));
            }
            else if (type == 3)
            {
                try
                {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url)));
                }
                catch(Throwable th)
                {

                }
            }
            }
            catch(ActivityNotFoundException e)
            {

            }
            }
        });
    }
}
