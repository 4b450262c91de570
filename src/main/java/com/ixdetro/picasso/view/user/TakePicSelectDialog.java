/*
 * Lets the user pick a new avatar from the camera or the gallery, crop it, and upload it, all from
 * a small dialog-style activity. After the needed permissions are granted, the chosen source is
 * launched. Its result goes to the system crop screen, which writes a square JPEG to a fixed file,
 * and that file is then uploaded for mUserId. The three request codes chain these steps through
 * onActivityResult. A successful upload sends a broadcast, sets two static flags and finishes the
 * activity, and any step that returns without RESULT_OK finishes it too.
 */
package com.ixdetro.picasso.view.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.task.common.UploadUserHeadTask;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileProvider7;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.quarivik.utils.permissions.PermissionChecker;
import com.quarivik.utils.permissions.PermissionItem;
import com.quarivik.utils.permissions.PermissionSimpleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TakePicSelectDialog extends GeneralActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
     * and gallery results both lead into cropping, and the crop result leads into the upload.
     */
    private static final int TAKE_PIC_CAMERA = 1;
    private static final int TAKE_PIC_GALLERY = 2;
    private static final int CROP_IMAGE = 3;

    /**
     * Action of the broadcast sent through the application context after a successful upload;
     * receivers must register for exactly this string.
     */
    public static final String User_Change_Avatar_BoardCast = "user.change.avatar.success";

    private TextView mTakePicGallery;
    private TextView mTakePicByCamera;
    private View rootView;

    /**
     * Read from the "show_title" extra with default false; when true, initView shows the title and
     * its divider line and sets the root height to 160 converted by DeviceUtil.dip2px.
     */
    private boolean mShowTitle;

    /**
     * Taken from the "UserId" extra and passed unchanged to UploadUserHeadTask; getStringExtra
     * gives null when the extra is absent.
     */
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; a failure here is only logged, so
        // the layout is still set.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layout's two option views are relabelled in initView as the camera and gallery
        // choices.
        setContentView(R.layout.user_gender_select);
        mUserId = getIntent().getStringExtra("UserId");
        mShowTitle = getIntent().getBooleanExtra("show_title", false);
        initView();
        initViewListener();
    }

    private void initView() {
        // The "boy" view becomes the camera option and the "girl" view the gallery option; onClick
        // dispatches on these same ids.
        mTakePicByCamera = (TextView) findViewById(R.id.gender_select_boy);
        mTakePicGallery = (TextView) findViewById(R.id.gender_select_girl);
        rootView = findViewById(R.id.gender_select_root);
        mTakePicByCamera.setText(R.string.camera);
        mTakePicGallery.setText(R.string.gallery);
        if (mShowTitle) {
            // The params start from the root's current layout params, so only the height changes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rootView.getLayoutParams());
            params.height = DeviceUtil.dip2px(rootView.getContext(), 160f);
            rootView.setLayoutParams(params);
            findViewById(R.id.gender_title).setVisibility(View.VISIBLE);
            findViewById(R.id.gender_title_line).setVisibility(View.VISIBLE);
        }
    }

    private void initViewListener() {
        mTakePicByCamera.setOnClickListener(this);
        mTakePicGallery.setOnClickListener(this);
    }

    /**
     * Storage permission is always requested, camera permission only for the camera path; onFinish
     * continues with the chosen source, while onClose just shows a toast and leaves the dialog
     * open.
     */
    private void checkPermissions(final boolean camera) {
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"));
        if (camera) {
            permissions.add(new PermissionItem(Manifest.permission.CAMERA, "相机"));
        }
        PermissionChecker permissionChecker = PermissionChecker.create(this);
        permissionChecker.permissions(permissions).checkMultiPermission(new PermissionSimpleCallback() {
            @Override
            public void onClose() {
                Toast.makeText(TakePicSelectDialog.this, "权限被禁用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                if (camera) {
                    openCamera();
                } else {
                    try {
                        // The picked image comes back under TAKE_PIC_GALLERY with its Uri in the
                        // result Intent's data; if no app can handle the pick, the catch shows a
                        // toast instead.
                        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            choosePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivityForResult(choosePictureIntent, TAKE_PIC_GALLERY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(TakePicSelectDialog.this, R.string.cannot_open_photos);
                    }
                }
            }
        });
    }

    private void openCamera() {
        // The camera is launched only when DeviceUtil reports external storage mounted; otherwise
        // only a toast is shown.
        if (DeviceUtil.isSDCardMounted()) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageFile = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
                // The directory is created and any old file is deleted, so the existence check in
                // onActivityResult can only see the new capture.
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdirs();
                }
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // EXTRA_OUTPUT tells the camera app to write the photo to the fixed capture file,
                // using a Uri from FileProvider7; on Android N and later the read grant flag goes
                // along with it.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(TakePicSelectDialog.this, imageFile));
                startActivityForResult(takePictureIntent, TAKE_PIC_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(TakePicSelectDialog.this, R.string.cannot_open_camera);
            }
        } else {
            ToastUtil.showToast(this, R.string.sdcard_no_mount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_select_boy:
                checkPermissions(true);
                break;
            case R.id.gender_select_girl:
                checkPermissions(false);
                break;

            default:
                break;
        }
    }

    /**
     * Asks the system crop screen for a 1:1 crop scaled to 400 by 400, with return-data false so
     * the image is written as JPEG to USER_HEAD_CROP_IMAGE instead of coming back inside the
     * Intent; if no app handles the action, a toast is shown.
     */
    private void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);
            File fileTemp = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
            if (!fileTemp.getParentFile().exists()) {
                fileTemp.getParentFile().mkdirs();
            }
            // Deleting the old crop first means a file found in the CROP_IMAGE branch was produced
            // by this crop.
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.system_no_image_crop);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or failure from any of the three steps finishes the dialog.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PIC_CAMERA:
                    // The capture is looked up at the fixed path rather than in data, since the
                    // camera was told to write it there.
                    File captureImage = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
                    if (captureImage.exists()) {
                        startPhotoZoom(FileProvider7.getUriForFile(this, captureImage));
                    } else {
                        ToastUtil.showToast(this, R.string.image_not_exists);
                    }
                    break;

                case TAKE_PIC_GALLERY:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    } else {
                        ToastUtil.showToast(this, R.string.image_not_exists);
                    }
                    break;

                case CROP_IMAGE:
                    // Both a non-null result Intent and an existing crop file are required; a
                    // missing file shows the crop-failed toast, and a null Intent shows
                    // image-not-exists.
                    if (data != null) {
                        File file = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
                        if (file.exists()) {
                            // The options are hidden while the upload runs; either listener
                            // callback then finishes the activity.
                            rootView.setVisibility(View.GONE);
                            UploadUserHeadTask uploadUserHeadTask = new UploadUserHeadTask(this, null, Const.Dir.USER_HEAD_CROP_IMAGE, mUserId);
                            uploadUserHeadTask.setUploadListener(new UploadUserHeadTask.UploadListener() {

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    if (getApplicationContext() == null) {
                                        return;
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction(User_Change_Avatar_BoardCast);
                                    getApplicationContext().sendBroadcast(intent);
                                    ToastUtil.showToast(getApplicationContext(), R.string.avatar_image_upload_successed);
                                    // Both static flags are set so the home and account screens
                                    // can tell that the avatar changed.
                                    Const.PARAMS.IS_CHANGED_AVASTAR_HOME = true;
                                    Const.PARAMS.IS_CHANGED_AVASTAR_ACCOUNT = true;
                                    if (TakePicSelectDialog.this != null && !TakePicSelectDialog.this.isFinishing()) {
                                        finish();
                                    }

                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    if (getApplicationContext() == null) {
                                        return;
                                    }
                                    ToastUtil.showToast(getApplicationContext(), R.string.avatar_image_upload_failed);
                                    if (TakePicSelectDialog.this != null && !TakePicSelectDialog.this.isFinishing()) {
                                        finish();
                                    }

                                }

                            });
                            // The upload reads the crop file path given to the constructor and
                            // reports through the listener set above.
                            uploadUserHeadTask.execute();
                        } else {
                            ToastUtil.showToast(this, R.string.image_crop_failed);
                        }
                    } else {
                        ToastUtil.showToast(this, R.string.image_not_exists);
                    }
                    break;

                default:
                    break;
            }
        } else {
            finish();
        }
    }

}
