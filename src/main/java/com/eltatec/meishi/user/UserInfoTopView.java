/*
 * Header view for a user profile that shows the avatar, nickname and mood and turns its buttons
 * into actions for that user. After inflation, initViews must run to look up the child views and
 * make this view every button's listener. setUserInfo then supplies the holder whose user the
 * labels and actions use. Avatar loading goes through the ImageLoadable methods, and the follow
 * and message buttons start FollowUserTask and SendMessageTask, which read the user and context
 * back from this view.
 */
package com.eltatec.meishi.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatec.meishi.FoodListUI;
import com.eltatec.meishi.FriendTabUI;
import com.eltatec.meishi.LoginUI;
import com.eltatec.meishi.LoveRestUI;
import com.eltatec.meishi.R;
import com.eltatec.meishi.data.User;
import com.eltatec.meishi.params.CacheConfig;
import com.eltatec.meishi.view.ImageLoadable;

public class UserInfoTopView extends LinearLayout implements View.OnClickListener, ImageLoadable {

    private ImageView      pictureView;     //头像
    private TextView       nicknameView;    //昵称
    private TextView       moodView;        //心情          

    private UserInfoHolder infoHolder;      
    private boolean        avatarLoaded;    
    /**
     * Package-visible so the two tasks can read the target username and nickname; stays null until
     * setUserInfo receives a holder.
     */
    User                   user;            //用户
    /**
     * Stays -1 until setPosition is called; the adapter sets 0 for the header row.
     */
    private int            position;

    public UserInfoTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarLoaded = false;
        user = null;
        position = -1;
    }

    private void openFriendList(int type) {
        // The follow button passes type 0 and the fans button passes 1.
        Intent intent = FriendTabUI.createIntent(getContext(), type, user.getUsername());
        getContext().startActivity(intent);
    }

    public final void initViews() {
        pictureView = (ImageView) findViewById(R.id.userpic);
        nicknameView = (TextView) findViewById(R.id.usernick);
        moodView = (TextView) findViewById(R.id.mood);
        ((Button) findViewById(R.id.btnSendMsg)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAddFollow)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnfollow)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnfans)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnlovefood)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnsharefood)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnrestaurant)).setOnClickListener(this);
    }

    public final void setPosition(int i) {
        position = i;
    }

    public final void setUserInfo(UserInfoHolder holder) {
        if (holder == null) {
            user = null;
            infoHolder = null;
        } else {
            user = holder.getUser();
            infoHolder = holder;
        }
        // refreshInfo dereferences user, so this call needs a non-null holder and initViews
        // already done.
        refreshInfo();
    }

    @Override
    public final boolean matchesPicture(String url, int quality) {
        // True only when a user is set, the quality equals the current CacheConfig quality, and
        // the URL equals the user's picture string.
        return user != null && quality == CacheConfig.getInstance().getQuality() && url.equals(user.getPicture());
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final void loadImage() {
        // The flag is set before loading, so isImageLoaded reports true even when no holder was
        // set and nothing was drawn.
        avatarLoaded = true;
        if (infoHolder != null) {
            infoHolder.loadBitmap();
            Bitmap bitmap = infoHolder.getBitmap();
            if (bitmap != null) {
                pictureView.setImageBitmap(bitmap);
                return;
            }
            // Reached when the holder has no bitmap, so the avatar falls back to the default
            // drawable.
            pictureView.setImageResource(R.drawable.boy);
        }
    }

    @Override
    public final boolean isImageLoaded() {
        return avatarLoaded;
    }

    public final void refreshInfo() {
        nicknameView.setText(user.getNickname());
        moodView.setText(user.getMood());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        default:
            break;

        case R.id.btnlovefood: {
            Intent intent = new Intent(getContext(), FoodListUI.class);
            Bundle bundle = new Bundle();
            bundle.putString("target_username", user.getUsername());
            // The two food-list buttons build the same intent and differ only in the "do" extra: 1
            // here and 2 for the shared-food button.
            bundle.putInt("do", 1);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
            break;
        }

        case R.id.btnsharefood: {
            Intent intent = new Intent(getContext(), FoodListUI.class);
            Bundle bundle = new Bundle();
            bundle.putString("target_username", user.getUsername());
            bundle.putInt("do", 2);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
            break;
        }

        case R.id.btnrestaurant:
            getContext().startActivity(LoveRestUI.createIntent(getContext(), user.getUsername()));
            break;

        case R.id.btnfollow:
            openFriendList(0);
            break;

        case R.id.btnfans:
            openFriendList(1);
            break;

        case R.id.btnAddFollow:
            // Following needs a login; without one, the login screen opens instead and no request
            // is sent.
            if (CacheConfig.getInstance().isLoggedIn()) {
                (new FollowUserTask(this)).execute(new String[] {
                        "/user-addfollow.html"
                });
            } else {
                Intent intent = LoginUI.createIntent(getContext(), 14);
                getContext().startActivity(intent);
            }
            break;

        case R.id.btnSendMsg: {
            // Kept final so the Send handler can find the message field inside this layout.
            final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.msgdialog, null);
            android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(getContext())).setView(dialogView);
            builder.setPositiveButton(getContext().getString(R.string.send), new android.content.DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The text is read when Send is pressed, not when the dialog opens, and
                    // nothing here rejects an empty message.
                    String content = ((EditText) dialogView.findViewById(R.id.msgContent)).getText().toString();
                    (new SendMessageTask(UserInfoTopView.this)).execute(new String[] {
                            "/message-send.html", content
                    });
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
            break;
        }
        }
    }
}
