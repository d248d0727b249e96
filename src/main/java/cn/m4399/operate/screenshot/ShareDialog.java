/*
 * A dialog that previews an image and shares it through a grid of target channels. Given a
 * screenshot path, it shows that file. Given an empty path, it shows a tip, masks the channels and
 * lets the user open the gallery from the picture. showPreview then takes the picked Uri, stores
 * it in pickedImageUri and removes the mask. Channel clicks are matched by label text. Each one
 * either opens a helper app through RouterHelper or starts an ACTION_SEND intent whose stream is
 * pickedImageUri when set, and otherwise a media-store content Uri looked up or inserted for the
 * screenshot file.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ToastUtils2;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.ViewHolderFactory;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.ActivityStateHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享截屏图。
 */
public class ShareDialog extends Dialog {

    /**
     * The pick is started from the host Activity, so its result arrives in that Activity's
     * onActivityResult, not in this dialog.
     */
    private static final int REQUEST_PICK_IMAGE = 8888;
    private final ImageView picView;
    private final TextView tipView;
    private final View channelMask;
    /**
     * Set only by showPreview; once set, it takes precedence over screenshotPath in every
     * ACTION_SEND intent.
     */
    private Uri pickedImageUri;

    /**
     * Built with the host Activity as context and not cancelled by outside touches; only the close
     * icon dismisses it from within this class.
     */
    public ShareDialog(final Activity host, final String screenshotPath) {
        super(host, ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base"));
        setCanceledOnTouchOutside(false);
        View view =
                LayoutInflater.from(host)
                        .inflate(ResourceUtil.getLayoutRes("m4399_ope_share_dialog"), null, false);
        setContentView(view);

        ImageView iconImageView = view.findViewById(ResourceUtil.getIdRes("m4399_ope_share_iv_close"));
        picView = view.findViewById(ResourceUtil.getIdRes("m4399_ope_share_iv_pic"));
        tipView = view.findViewById(ResourceUtil.getIdRes("m4399_ope_share_tv_tip"));
        // The tip shows only when there is no screenshot path, which is pick mode.
        tipView.setVisibility(TextUtils.isEmpty(screenshotPath) ? View.VISIBLE : View.GONE);
        GridView shareChannelsView =
                view.findViewById(ResourceUtil.getIdRes("m4399_ope_share_gv_channel"));
        channelMask = view.findViewById(ResourceUtil.getIdRes("m4399_ope_share_view_channel_mask"));

        iconImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        // Both helpers receive the same path; an empty one puts the picture and the channels into
        // pick mode.
        setupPicture(host, screenshotPath);

        setupChannels(host, screenshotPath, shareChannelsView);
    }

    private void setupPicture(final Activity host, final String screenshotPath) {
        // Pick mode: tapping the picture opens the gallery, and the channel mask covers the grid
        // until showPreview hides it.
        if (TextUtils.isEmpty(screenshotPath)) {
            picView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =
                                    new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            host.startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                    });
            channelMask.setVisibility(View.VISIBLE);
        } else {
            // The preview loads the file through a file Uri; sharing converts the path to a
            // content Uri separately.
            picView.setImageURI(Uri.fromFile(new File(screenshotPath)));
        }
    }

    private void setupChannels(
            final Activity host, final String screenshotPath, GridView shareChannelsView) {
        // The first entry is always added and the others only when their package is installed, so
        // the list holds one to four channels.
        final List<ShareChannel> shareChannels = new ArrayList<>();
        shareChannels.add(
                new ShareChannel(
                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_game_store")),
                        ResourceUtil.getDrawableId("m4399_ope_share_gamebox_icon")));
        if (AppInfo.isPackageInstalled("com.tencent.mobileqq")) {
            shareChannels.add(
                    new ShareChannel(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_share_qq")),
                            ResourceUtil.getDrawableId("m4399_ope_share_qq_icon")));
        }
        if (AppInfo.isPackageInstalled("com.sina.weibo")) {
            shareChannels.add(
                    new ShareChannel(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_share_weibo")),
                            ResourceUtil.getDrawableId("m4399_ope_share_weibo_icon")));
        }
        if (AppInfo.isPackageInstalled("com.tencent.mm")) {
            shareChannels.add(
                    new ShareChannel(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_share_wechat")),
                            ResourceUtil.getDrawableId("m4399_ope_share_weixin")));
        }
        // 每个渠道占一列
        shareChannelsView.setNumColumns(shareChannels.size());
        // The adapter receives ChannelViewHolder by class together with the item layout used for
        // each grid cell.
        shareChannelsView.setAdapter(
                new CheckableListAdapter(
                        shareChannelsView,
                        shareChannels,
                        ChannelViewHolder.class,
                        ResourceUtil.getLayoutRes("m4399_ope_share_item_channel")));

        // Channels are told apart by their label text, so each label resource must be distinct.
        // The game store label also drives the new flag in ChannelViewHolder.bindItem.
        shareChannelsView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The clicked item comes from the adapter and is compared with each label
                        // in turn; a label that matches none does nothing.
                        ShareChannel shareChannel = (ShareChannel) parent.getAdapter().getItem(position);
                        if (shareChannel
                                .label
                                .equals(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_game_store")))) {
                            // Installation is checked again at click time through
                            // ActivityStateHelper, separate from the AppInfo checks used to build
                            // the list; this branch passes screenshotPath, not pickedImageUri.
                            if (ActivityStateHelper.isGameBoxInstalled()) {
                                RouterHelper.openGameBox(host, screenshotPath);
                            } else {
                                ToastUtils2.openGameDownload(
                                        host, ResourceUtil.getStringRes("m4399_ope_box_down_msg_ask"));
                            }
                        } else if (shareChannel
                                .label
                                .equals(
                                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_share_qq")))) {
                            if (ActivityStateHelper.isQqInstalled()) {
                                // This branch and the last use an explicit component, so the
                                // intent targets one Activity; the middle branch only restricts
                                // the package.
                                shareToComponent(
                                        host,
                                        "com.tencent.mobileqq",
                                        QQ_JUMP_ACTIVITY,
                                        screenshotPath);
                            } else {
                                NoticeToast.show(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_install_qq_worn")));
                            }
                        } else if (shareChannel
                                .label
                                .equals(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_share_weibo")))) {
                            if (ActivityStateHelper.isWeiboInstalled()) {
                                host.startActivity(
                                        buildShareIntent(host, screenshotPath)
                                                .setPackage("com.sina.weibo"));
                            } else {
                                NoticeToast.show(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_install_sina_worn")));
                            }
                        } else if (shareChannel
                                .label
                                .equals(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_share_wechat")))) {
                            if (ActivityStateHelper.isWechatInstalled()) {
                                shareToComponent(
                                        host,
                                        "com.tencent.mm",
                                        WECHAT_SHARE_ACTIVITY,
                                        screenshotPath);
                            } else {
                                NoticeToast.show(
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_install_wechat_worn")));
                            }
                        }
                    }
                });
    }

    /**
     * Puts an explicit component on the shared intent, using the class-name constants at the end
     * of this class.
     */
    private void shareToComponent(Activity host, String pkgName, String componentClz, String path) {
        Intent intent = buildShareIntent(host, path);
        intent.setComponent(new ComponentName(pkgName, componentClz));
        host.startActivity(intent);
    }

    /**
     * pickedImageUri is used when set; otherwise the file is resolved to a content Uri, which can
     * insert a row into the media store.
     */
    private Intent buildShareIntent(Activity host, String screenshotPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(
                Intent.EXTRA_STREAM,
                pickedImageUri != null
                        ? pickedImageUri
                        : queryOrInsertImageUri(host, new File(screenshotPath)));
        return intent;
    }

    private Uri queryOrInsertImageUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor =
                context.getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absolutePath},
                                null);
        Uri queryUri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                queryUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        if (queryUri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            queryUri =
                    context
                            .getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return queryUri;
    }

    /**
     * 显示所选图片的预览。
     *
     * @param imageUri 所选图片的 Uri
     */
    public void showPreview(Uri imageUri) {

        // Two passes: the first reads only the bounds to choose a sample size, and the second
        // decodes the scaled bitmap.
        InputStream fis = null;
        try {
            fis = AppContext.getAppContext().getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);
            int tempDimension;
            int screenWidth = ResourceUtil.getScreenWidth();
            // tempDimension is the integer ratio of image width to screen width, taking whichever
            // is larger over the smaller. The sample size is four times it: a 4320-pixel image on
            // a 1080 screen gives 4, so 16; a 540-pixel image gives 2, so 8.
            if (options.outWidth > screenWidth)
                tempDimension = options.outWidth / screenWidth;
            else
                tempDimension = screenWidth / options.outWidth;
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = false;
            options2.inSampleSize = 4 * tempDimension;
            // The bounds pass used up the stream, so the sampled image is read from a new one.
            fis.close();
            fis = AppContext.getAppContext().getContentResolver().openInputStream(imageUri);
            picView.setImageBitmap(BitmapFactory.decodeStream(fis, null, options2));
            // These steps run only after both decodes finish without IOException; on failure the
            // dialog stays in pick mode.
            pickedImageUri = imageUri;
            // Turning off clicks ends pick mode for the picture, so it cannot start another
            // gallery pick.
            picView.setClickable(false);
            tipView.setVisibility(View.GONE);
            channelMask.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and the IOException paths.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds one channel cell: views are looked up once in initViews and refilled in bindItem.
     */
    private static class ChannelViewHolder extends ViewHolderFactory<ShareChannel> {
        private ImageView iconView;
        private TextView labelView;
        private TextView newFlagView;

        @Override
        protected void initViews(View itemView) {
            iconView = itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_share_item_iv"));
            labelView = itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_share_item_tv"));
            newFlagView = itemView.findViewById(ResourceUtil.getIdRes("m4399_ope_share_item_tv_label"));
        }

        @Override
        protected void bindItem(int position, ShareChannel data) {
            iconView.setImageResource(data.iconRes);
            labelView.setText(data.label);
            // The new flag shows only on the cell whose label equals the game store string.
            newFlagView.setVisibility(
                    data.label.equals(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_game_store")))
                            ? View.VISIBLE
                            : View.GONE);
        }
    }

    /**
     * Explicit Activity class names that shareToComponent pairs with the package names given in
     * the click handler.
     */
    private static final String QQ_JUMP_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String WECHAT_SHARE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
}
