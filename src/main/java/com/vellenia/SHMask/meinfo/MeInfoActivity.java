/*
 * Screen for editing the signed-in user's profile. It shows cached SPUtils values, edits nickname
 * and phone through InputInfoActivity, and edits sex, skin and birth date through dialogs and a
 * time picker. A new portrait is picked from the album and cropped. Portrait changes are uploaded
 * as soon as cropping succeeds; the other fields are sent only when saveInfo is tapped, which
 * rebuilds a UserInfoBean from the current TextView texts. A photo tap passes a permission check
 * on API 23 and up, then posts ENTRANCE to the main handler, which calls getPhoto. Sub-screens and
 * pickers report back through onActivityResult, keyed by request code.
 */
package com.vellenia.SHMask.meinfo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.inputinfo.InputInfoActivity;
import com.vellenia.SHMask.meinfo.bean.UserInfoBean;
import com.vellenia.SHMask.meinfo.dialog.SexSelectDialog;
import com.vellenia.SHMask.meinfo.dialog.SkinSelectDialog;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.TimeUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MeInfoActivity extends BaseActivity<MeInfoContract.View, MeInfoPresenter> implements MeInfoContract.View, View.OnClickListener, EasyPermissions.PermissionCallbacks {


    /**
     * Handles only ENTRANCE, by calling getPhoto, which checks the permissions once more before
     * opening the album.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ENTRANCE:
                    getPhoto();
            }
        }
    };
    /**
     * Set by cropPhoto before the crop screen starts and read back in the CROP_REQUEST_CODE
     * result, so that result assumes cropPhoto ran in this same activity instance.
     */
    private Uri fileUri;
    private static final int CROP_REQUEST_CODE = 3;
    private static final int ENTRANCE = 1;
    private TextView nickNameTv, phoneTv, sexTv, saveInfo, timeTv, skinTv;
    private ImageView finishIv;
    private CircleImageView photoIv;
    private RelativeLayout nickName, phoneRl, sexRl, photoRl, timeRl, skinRl;
    private static final int ALBUM_REQUEST_CODE = 2;

    private static final int REQUEST_ENABLE_BT = 5;
    private LinearLayout mainLL;
    private LoadDialog loadDialog;

    @Override
    protected int getLayOutId() {
        return R.layout.activity_meinfo;
    }

    @Override
    protected void init() {
        // checkPermissionAllGranted iterates this array, so init must run before any photo tap
        // reaches openPermission.
        requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The dialog is shown and then dismissed right away by setUserInfo. setUserInfo uses the
        // views found in initView, so initView must already have run.
        loadDialog = new LoadDialog(this);
        loadDialog.show();
        setUserInfo();

    }

    @Override
    protected void initView() {
        saveInfo = (TextView) findViewById(R.id.saveInfo);
        saveInfo.setOnClickListener(this);
        nickName = (RelativeLayout) findViewById(R.id.nickName);
        nickName.setOnClickListener(this);
        phoneRl = (RelativeLayout) findViewById(R.id.phoneRl);
        phoneRl.setOnClickListener(this);
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        sexRl = (RelativeLayout) findViewById(R.id.sexRl);
        sexRl.setOnClickListener(this);
        sexTv = (TextView) findViewById(R.id.sexTv);
        photoRl = (RelativeLayout) findViewById(R.id.photoRl);
        photoRl.setOnClickListener(this);
        photoIv = (CircleImageView) findViewById(R.id.photoIv);
        timeRl = (RelativeLayout) findViewById(R.id.timeRl);
        timeRl.setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.timeTv);
        finishIv = (ImageView) findViewById(R.id.finishIv);
        finishIv.setOnClickListener(this);
        skinRl = (RelativeLayout) findViewById(R.id.skinRl);
        skinRl.setOnClickListener(this);
        skinTv = (TextView) findViewById(R.id.skinTv);

        mainLL = (LinearLayout) findViewById(R.id.mainLL);
        // Hidden until setUserInfo fills the fields and makes it visible.
        mainLL.setVisibility(View.GONE);

    }

    @Override
    public void showToast(String message) {
        // Also dismisses the loading dialog, so each presenter result both shows its message and
        // ends the spinner started by saveInfo.
        loadDialog.dismiss();
        ToastUtil.showShortToast(message);
    }

    /**
     * If either permission is missing, EasyPermissions requests them with request code 0. Nothing
     * in this class acts on that code, so the album opens only on a later tap once both
     * permissions are granted.
     */
    private void getPhoto() {
        String[] permissions = new String[]{  //需要动态申请的权限
                Manifest.permission.CAMERA, //相机权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, permissions)) {  //判断是否授权
            EasyPermissions.requestPermissions(this, "申请权限", 0, permissions);  //请求授权
        } else {
            getPicFromAlbm();
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Sends the current nickname as "nameStr". The result comes back under request code 0
            // with the extra "nickName".
            case R.id.nickName:
                Intent intentName = new Intent(this, InputInfoActivity.class);
                intentName.putExtra("position", "nickName");
                intentName.putExtra("nameStr", nickNameTv.getText().toString().trim());
                startActivityForResult(intentName, 0);
                break;

            // The result comes back under request code 1 with the extra "upDatePhone".
            case R.id.phoneRl:
                Intent intentPhone = new Intent(this, InputInfoActivity.class);
                intentPhone.putExtra("position", "upDatePhone");
                startActivityForResult(intentPhone, 1);
                break;

            case R.id.photoRl:
                openPermissions();
                break;


            case R.id.timeRl:

                // The picked Date is converted from its millisecond value by
                // TimeUtils.timeStampToTime. Only timeTv changes; nothing is saved until saveInfo
                // is tapped.
                new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        timeTv.setText(TimeUtils.timeStampToTime(date.getTime() + ""));

                    }
                })
                        .setBgColor(getResources().getColor(R.color.title_bar))
                        .setCancelColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setTextColorCenter(Color.WHITE)
                        .setTitleBgColor(getResources().getColor(R.color.title_bar))
                        .build().show();

                break;

            case R.id.saveInfo:
                // Built purely from the displayed texts. A field that was never edited still holds
                // the default text from setUserInfo, and that text is what gets sent.
                final UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setUsername(nickNameTv.getText().toString());
                userInfoBean.setPhone(phoneTv.getText().toString());
                // productId is always 1 for this request.
                userInfoBean.setProductId(1);

                UserInfoBean.ClientUserInfoBean clientUserInfoBean = new UserInfoBean.ClientUserInfoBean();
                // Skin and birthday are serialized into one JSON object string, e.g.
                // {"skin":"…","birthday":"…"}, and stored as extJson. MePresenter reads the same
                // keys back.
                Map<String, String> map = new HashMap<>();
                map.put("skin", skinTv.getText().toString().trim());
                map.put("birthday", timeTv.getText().toString().trim());
                String mapJson = new Gson().toJson(map);
                clientUserInfoBean.setExtJson(mapJson);
                userInfoBean.setClientUserInfo(clientUserInfoBean);
                String sexStr = sexTv.getText().toString();
                // Only the exact text "男" maps to 1; "女", the default text or anything else maps
                // to 0.
                if (sexStr.equals("男")) {
                    userInfoBean.setSex(1);
                } else {
                    userInfoBean.setSex(0);
                }
                // The spinner is shown first, and the update is posted after MvpApp.DELAY_NUM
                // milliseconds on a Handler bound to the calling thread's looper. The cookie is
                // read from SPUtils when the delayed task runs. The presenter's toast dismisses
                // the spinner.
                loadDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.UpDataInfo(userInfoBean, SPUtils.get("Cookie", ""));

                    }
                }, MvpApp.DELAY_NUM);
                break;

            case R.id.sexRl:
                // The selected value only updates sexTv; it is sent later by saveInfo.
                final SexSelectDialog sexSelectDialog = new SexSelectDialog(this);
                sexSelectDialog.setSexSelectListener(new SexSelectDialog.SexSelectListener() {
                    @Override
                    public void sexSelect(String sex) {
                        sexTv.setText(sex);
                        sexSelectDialog.dismiss();
                    }
                });
                sexSelectDialog.show();

                break;

            case R.id.skinRl:
                // Like the sex dialog, the selected skin only updates skinTv until saveInfo is
                // tapped.
                final SkinSelectDialog skinSelectDialog = new SkinSelectDialog(this);
                skinSelectDialog.setSkinSelectListener(new SkinSelectDialog.SkinSelectListener() {
                    @Override
                    public void skinSelect(String skinStr) {
                        skinTv.setText(skinStr);
                        skinSelectDialog.dismiss();
                    }
                });
                skinSelectDialog.show();

                break;

            case R.id.finishIv:
                finish();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With no result data, for example when the sub-screen returns without one, the
            // nickname text is left unchanged.
            case 0:
                if (data != null) {

                    nickNameTv.setText(data.getStringExtra("nickName"));

                }
                break;

            case 1:
                // The same rule applies to the phone result: the text changes only when result
                // data is present.
                if (data != null) {
                    phoneTv.setText(data.getStringExtra("upDatePhone"));

                }
                break;

            case ALBUM_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    /**
                     * 选择图片之后进行裁剪
                     */
                    cropPhoto(data.getData());

                }
                break;

            // fileUri must have been set by cropPhoto. The upload starts only when cropping
            // succeeded and the output file exists.
            case CROP_REQUEST_CODE:
                File file = new File(fileUri.getPath());
                if (resultCode == RESULT_OK && file.exists()) {
                    // Glide shows the local cropped file at once, before the upload result
                    // arrives. The presenter deletes the file after a parseable response.
                    Glide.with(this).load(fileUri.getPath()).into(photoIv);
                    /**
                     * 上传图片至服务器
                     */
                    mPresenter.upLoadImage("https://app.example/api/app/clientUser/updatePortrait", fileUri.getPath(), SPUtils.get("Cookie", ""));
                }
                break;
            // Goes through the same API-level check as openPermissions.
            case REQUEST_ENABLE_BT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                    openPermission();
                } else {
                    handler.sendEmptyMessage(ENTRANCE);
                }
                break;
        }
    }

    /**
     * 从相册选择图片
     */
    private void getPicFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        //打开相册
        intent.setType("image/*");
        // The picked image comes back under ALBUM_REQUEST_CODE and is passed to cropPhoto.
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * 裁剪图片
     */

    private void cropPhoto(Uri uri) {

        // Needs an activity that handles the com.android.camera.action.CROP action. The output
        // location is stored in fileUri before starting, so onActivityResult can find the written
        // file.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");  //开启裁剪
        cropIntent.putExtra("aspectX", 1);  //宽高比
        cropIntent.putExtra("aspectY", 1);  //宽高比
        cropIntent.putExtra("outputX", 1000);  //裁剪成最终图片的宽高
        cropIntent.putExtra("outputY", 1000);   //裁剪成最终图片的宽高
        fileUri = Uri.parse(MvpApp.PHONE_IMAGE);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); //裁剪结果的保存位置
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropIntent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(cropIntent, CROP_REQUEST_CODE);
    }

    /**
     * Reads the values that MePresenter cached in SPUtils. Missing keys show "请填写", and a missing
     * or unloadable portrait falls back to head_photo through Glide's error image. It also
     * dismisses the loading dialog and reveals mainLL.
     */
    public void setUserInfo() {
        loadDialog.dismiss();
        mainLL.setVisibility(View.VISIBLE);
        String headAddress = SPUtils.get("headAddress", "");
        String nickName = SPUtils.get("nickName", "请填写");
        String phoneNumber = SPUtils.get("phoneNumber", "请填写");
        String sex = SPUtils.get("sex", "请填写");
        String dateOfBirth = SPUtils.get("dateOfBirth", "请填写");
        String skinTexture = SPUtils.get("skinTexture", "请填写");

        Glide.with(this).load(headAddress).error(R.mipmap.head_photo).into(photoIv);
        nickNameTv.setText(nickName);
        phoneTv.setText(phoneNumber);
        sexTv.setText(sex);
        timeTv.setText(dateOfBirth);
        skinTv.setText(skinTexture);


    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Filled in init and used by both checkPermissionAllGranted and the runtime request.
     */
    private String[] requiredPermissions;
    /**
     * Matched in onRequestPermissionsResult to recognize the ActivityCompat request made in
     * openPermission.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * 6.0以上先检查权限，否则直接选择图片
     */
    private void openPermissions() {
        // Below API 23, permissions are granted at install time, so the flow goes straight to
        // ENTRANCE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            openPermission();
        } else {
            handler.sendEmptyMessage(ENTRANCE);
        }
    }

    /**
     * 判断是否允许权限提示
     */
    private void openPermission() {
        // When everything is already granted, ENTRANCE is posted immediately. Otherwise the grant
        // result arrives in onRequestPermissionsResult.
        if (checkPermissionAllGranted()) {
            handler.sendEmptyMessage(ENTRANCE);
        } else {
            //请求权限回调
            ActivityCompat.requestPermissions(this, requiredPermissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 权限判断
     *
     * @return 全部已授权时为 true
     */
    public boolean checkPermissionAllGranted() {
        // Stops at the first permission that is not granted. An empty array yields true.
        boolean isAllGranted = true;
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // Starts as true only for a non-empty result, so an interrupted request with empty
            // grantResults counts as not granted. For example, [PERMISSION_GRANTED,
            // PERMISSION_DENIED] gives false.
            boolean hasAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                Log.d("结果", grantResult + "");
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false;
                }
            }
            // Only a full grant continues to the photo picker; any denial ends the flow silently.
            if (hasAllGranted) {
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }
}
