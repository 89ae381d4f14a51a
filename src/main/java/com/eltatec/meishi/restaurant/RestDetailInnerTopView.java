/*
 * Shows a restaurant's praise count, address, phone and route, and places a phone call when the
 * phone text or icon is tapped. bindViews looks up the children and wires both click targets, so
 * it must come before bindRestaurant. A phone text that contains commas is treated as several
 * numbers and offered in a single-choice dialog; otherwise the text is dialed directly. The
 * ImageLoadable methods have no effect, since this header has no picture.
 */
package com.eltatec.meishi.restaurant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.R;
import com.eltatec.meishi.data.Restaurant;
import com.eltatec.meishi.view.ImageLoadable;

public class RestDetailInnerTopView extends LinearLayout implements android.view.View.OnClickListener, ImageLoadable
{
    private int position = -1;
    private TextView fanNumView;
    private TextView addressView;
    private TextView phoneView;
    private TextView routeView;
    private ImageView telIcon;

    public RestDetailInnerTopView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void bindViews()
    {
        this.fanNumView = (TextView) findViewById(R.id.txtFanNum);
        this.addressView = (TextView) findViewById(R.id.txtAddress);
        this.phoneView = (TextView) findViewById(R.id.txtPhone);
        // The phone text and the icon share one handler, so either one starts a call.
        this.phoneView.setOnClickListener(this);

        this.routeView = (TextView) findViewById(R.id.txtRoute);

        this.telIcon = (ImageView) findViewById(R.id.imgtel);
        this.telIcon.setOnClickListener(this);
    }

    public final void setPosition(final int position)
    {
        this.position = position;
    }

    final public void bindRestaurant(final Restaurant restaurant)
    {
        // A null restaurant leaves all fields as they were.
        if (restaurant != null)
        {
            // A missing praise count is shown as "0".
            if (restaurant.getPraise() == null)
            {
                fanNumView.setText("0");
            }
            else
            {
                fanNumView.setText(restaurant.getPraise());
            }

            addressView.setText(restaurant.getAddress());
            phoneView.setText(restaurant.getPhone());
            routeView.setText(restaurant.getRoute());
        }
    }

    @Override
    public final boolean matchesPicture(final String url, final int quality)
    {
        return false;
    }

    @Override
    public final int getPosition()
    {
        return position;
    }

    @Override
    public final void loadImage()
    {
    }

    @Override
    public final boolean isImageLoaded()
    {
        return false;
    }

    @Override
    public void onClick(final View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.imgtel:
            // Both ids share the dialing branch.
            case R.id.txtPhone:
                // The number is read back from the displayed text, so it reflects whatever
                // bindRestaurant last set.
                if (phoneView.getText() != null)
                {
                    final String phoneLabels = phoneView.getText().toString();
                    if (!phoneLabels.contains(","))
                    {
                        // ACTION_CALL dials without a confirm screen and needs the CALL_PHONE
                        // permission.
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneLabels));
                        getContext().startActivity(intent);
                    }
                    else
                    {
                        // several numbers: let the user pick one
                        final ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_Light);
                        // Splits on commas with no trimming, so "1234,5678" gives two entries and
                        // any spaces around a comma stay in the entries.
                        final String[] phoneStrings = phoneView.getText().toString().split(",");
                        // The light-themed wrapper styles both the list items and the dialog.
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapper, android.R.layout.simple_list_item_1, phoneStrings);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                        builder.setTitle(R.string.select_tel_dialog);
                        // -1 means no item starts checked; tapping one dismisses the dialog and
                        // dials that number.
                        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                dialog.dismiss();
                                // which is the tapped index, so in the example above index 1 dials
                                // "5678".
                                final Intent subIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStrings[which]));
                                getContext().startActivity(subIntent);
                            }
                        });
                        // Closes the dialog without calling.
                        builder.setNegativeButton(R.string.go_back, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                break;
        }
    }

}
