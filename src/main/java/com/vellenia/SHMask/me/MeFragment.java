/*
 * Shows the profile tab: user name, signature, avatar and three point figures, refreshed from the
 * presenter on every resume, plus two clickable agreement links. Changing the avatar runs as a
 * chain. A tap checks camera and storage permissions, and any granted path posts ENTRANCE to the
 * main-thread handler, which opens the bottom dialog. The album or camera result goes to the
 * system crop activity, and its square output is compressed and uploaded through the presenter.
 * tempFile and fileUri carry the image location from each launch to its result, and loadDialog
 * stays up from the upload until showToast dismisses it.
 */
package com.vellenia.SHMask.me;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.agreement.AgreementActivity;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.dialog.BottomDialog;
import com.vellenia.SHMask.editsignature.EditSignatureActivity;
import com.vellenia.SHMask.meinfo.MeInfoActivity;
import com.vellenia.SHMask.meinfo.bean.GetUserInfo;
import com.vellenia.SHMask.mvp.BaseFragment;
import com.vellenia.SHMask.pigmentindex.PigmentIndexActivity;
import com.vellenia.SHMask.problem.ProblemActivity;
import com.vellenia.SHMask.setting.SettingActivity;
import com.vellenia.SHMask.skincareindex.SkinCareIndexActivity;
import com.vellenia.SHMask.utils.BitmapUtil;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.view.MyClickSpan;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class MeFragment extends BaseFragment<MeContract.View, MePresenter> implements MeContract.View, View.OnClickListener, BottomDialog.SetOnClickListen {
    private ImageView settingBtn;
    private CircleImageView headPhoto;
    private TextView signatureTv;
    private RelativeLayout meInfoRl, skinIndexRl, settingRl, problemRl, pigmentRl;
    private TextView userAgreement;
    private LinearLayout editInfoLL;
    private TextView nameTv, topsTv, rankSelfTv, integralSelf;
    //调用照相机返回图片文件
    private File tempFile;
    /**
     * Request codes for the album, camera and crop launches. onActivityResult tells the three
     * results apart by them, so they must stay distinct from each other and from
     * REQUEST_ENABLE_BT.
     */
    private static final int TOP_BG_ALBUM_REQUEST_CODE = 1;
    private static final int TOP_BG_CAMERA_REQUEST_CODE = 2;
    private static final int TOP_BG_CROP_REQUEST_CODE = 3;//剪切照片
    // 通过Uri传递裁剪图片
    private Uri fileUri;
    private BottomDialog dialog;
    /**
     * A result with this code re-runs the permission check, whatever its result code.
     */
    private static final int REQUEST_ENABLE_BT = 5;
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * A handler message code, not a request code, so sharing the value 1 with the album request
     * causes no clash.
     */
    private static final int ENTRANCE = 1;
    private LoadDialog loadDialog;
    /**
     * Both camera and storage must be granted before the photo dialog opens.
     */
    private String[] requiredPermissions;

    @Override
    protected int getLayOutId() {
        return R.layout.fragment_me;
    }

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        loadDialog = new LoadDialog(getActivity());
        loadDialog.setText("正在上传，请耐心等待");
        loadDialog.isLoadTvShow(true);
        dialog = new BottomDialog();
        dialog.setListen(this);
        // Uses userAgreement, which initView looks up, so that view must already be bound when
        // this runs.
        initSpanPolicy("《隐私政策》和《用户协议》", userAgreement);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        settingBtn = (ImageView) view.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);
        meInfoRl = (RelativeLayout) view.findViewById(R.id.meInfoRl);
        meInfoRl.setOnClickListener(this);
        pigmentRl = (RelativeLayout) view.findViewById(R.id.pigmentRl);
        pigmentRl.setOnClickListener(this);
        headPhoto = (CircleImageView) view.findViewById(R.id.headPhoto);
        headPhoto.setOnClickListener(this);
        skinIndexRl = (RelativeLayout) view.findViewById(R.id.skinIndexRl);
        skinIndexRl.setOnClickListener(this);
        problemRl = (RelativeLayout) view.findViewById(R.id.problemRl);
        problemRl.setOnClickListener(this);
        integralSelf = (TextView) view.findViewById(R.id.integralSelf);
        settingRl = (RelativeLayout) view.findViewById(R.id.settingRl);
        settingRl.setOnClickListener(this);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        editInfoLL = (LinearLayout) view.findViewById(R.id.editInfoLL);
        editInfoLL.setOnClickListener(this);
        topsTv = (TextView) view.findViewById(R.id.topsTv);
        rankSelfTv = (TextView) view.findViewById(R.id.rankSelfTv);
        signatureTv = (TextView) view.findViewById(R.id.signatureTv);
        userAgreement = (TextView) view.findViewById(R.id.userAgreement);
    }

    /**
     * Makes the two bracketed titles in the text tappable, each opening AgreementActivity with its
     * own position extra, "1" or "2". The offsets are fixed: characters 1 to 4 for the first
     * title, and 8 up to the last character (excluded) for the second. With this 13-character text
     * the second span covers 8 to 11, so a new text needs new offsets.
     */
    private void initSpanPolicy(String text, TextView textView) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position", "1"));
            }
        }, 1, 1 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new MyClickSpan(getActivity(), Color.parseColor("#3588A6"), false) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                startActivity(new Intent(getActivity(), AgreementActivity.class).putExtra("position", "2"));
            }
        }, 8, text.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the spans; without it their onClick would
        // not fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from leaving a coloured background.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ss);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingBtn:
            // The gear button and the settings row lead to the same screen.
            case R.id.settingRl:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.meInfoRl:
                startActivity(new Intent(getActivity(), MeInfoActivity.class));
                break;
            case R.id.headPhoto:
                // The avatar opens the photo dialog only once the permission path below allows it.
                openPermissions();
                break;
            case R.id.skinIndexRl:
                startActivity(new Intent(getActivity(), SkinCareIndexActivity.class));
                break;
            case R.id.editInfoLL:
                // Passes the text on screen, which may be the placeholder shown when no signature
                // is set.
                startActivity(new Intent(getActivity(), EditSignatureActivity.class).putExtra("Signature", signatureTv.getText().toString()));
                break;
            case R.id.problemRl:
                startActivity(new Intent(getActivity(), ProblemActivity.class));
                break;
            case R.id.pigmentRl:
                startActivity(new Intent(getActivity(), PigmentIndexActivity.class));
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both requests run each time the fragment resumes, so edits made in screens opened from
        // here show on return. Hiding and showing this fragment as a tab does not change its
        // lifecycle state, so a plain tab switch does not refresh it.
        mPresenter.getIntegralSelf();
        mPresenter.getUserInfo(SPUtils.get("Cookie", ""));
    }

    /**
     * The dialog stays open until a photo actually comes back. onActivityResult dismisses it only
     * on RESULT_OK, so backing out of the album or camera returns to it.
     */
    @Override
    public void choosePhoto(Dialog dialog) {
        //调用相册
        getPicFromAlbm();
    }

    @Override
    public void takePhoto(Dialog dialog) {
        //调用相机
        getPicFromCamera();
    }

    @Override
    public void cancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For an avatar change, results arrive in launch order: album or camera first, then crop,
        // which starts the upload.
        switch (requestCode) {
            //调用相册后返回
            case TOP_BG_ALBUM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    dialog.dismiss();
                    // The album returns a content Uri in data, which goes straight to cropping.
                    cropPhoto(data.getData());// 裁剪图片
                }
                break;
            //调用相机后返回
            case TOP_BG_CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri mPhotoUri01 = FileProvider.getUriForFile(getActivity(), "com.vellenia.facialmask.fileprovider", tempFile);
                        cropPhoto(mPhotoUri01);
                    } else {
                        cropPhoto(Uri.fromFile(tempFile));// 裁剪图片
                    }
                }
                break;
            case TOP_BG_CROP_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Shown before compressing so it covers both compression and upload; showToast
                    // is where it gets dismissed.
                    loadDialog.show();
                    // compressImage returns the path of the compressed image, and the upload is
                    // started only if a file exists at that path.
                    String filrPath=BitmapUtil.compressImage(fileUri.getPath());
                    File file=new File(filrPath);
                    if (file.exists()){
                        mPresenter.upLoadImage("https://app.vendor.example/api/app/clientUser/updatePortrait", fileUri.getPath(), SPUtils.get("Cookie",""));
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // Returning from a Bluetooth enable request runs the same permission-to-dialog
                // path as tapping the avatar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    openPermission();
                } else {
                    handler.sendEmptyMessage(ENTRANCE);
                }
                break;
        }
    }

    /**
     * 调用系统拍照
     */
    private void getPicFromCamera() {
        // A timestamp name gives each shot its own file in external storage, so an earlier photo
        // is not overwritten.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.vellenia.facialmask.fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, TOP_BG_CAMERA_REQUEST_CODE);
    }

    /**
     * 调用系统相册选择图片
     */
    private void getPicFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, TOP_BG_ALBUM_REQUEST_CODE);
    }

    /**
     * 调用系统裁剪
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Both grants are needed: the crop app reads the source, which may be a FileProvider Uri,
        // and writes its result to fileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1000);
        intent.putExtra("outputY", 1000);
        //裁剪完图片保存的地方
        fileUri = Uri.parse(MvpApp.PHONE_IMAGE);
        // The cropped image is written to fileUri rather than returned in the Intent, which is why
        // the crop result handler reads fileUri and not data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, TOP_BG_CROP_REQUEST_CODE);
    }


    @Override
    public void showToast(String msg) {
        // Any message shown here also closes the loading dialog; this is the only place it is
        // dismissed after an upload starts.
        loadDialog.dismiss();
        ToastUtil.showShortToast(msg);
    }

    @Override
    public void setUserInfo(GetUserInfo getUserInfo) {
        // getData() is used without a null check, so the info passed in must carry its data.
        nameTv.setText(getUserInfo.getData().getUsername());
        // A null autograph, an empty one and the literal text "null" all show the placeholder
        // instead.
        if (getUserInfo.getData().getAutograph()!=null&&!getUserInfo.getData().getAutograph().equals("")&&!getUserInfo.getData().getAutograph().equals("null"))
            signatureTv.setText(getUserInfo.getData().getAutograph());
        else
            signatureTv.setText("说点什么吧");
        // If loading the portrait fails, Glide shows the bundled default head image.
        Glide.with(getActivity()).load(getUserInfo.getData().getPortrait()).error(R.mipmap.head_photo).into(headPhoto);
    }

    @Override
    public void setIntegral(String myInteger, String topInteger, String rankInteger) {
        // Concatenating with "" turns a null figure into the text "null".
        integralSelf.setText("" + myInteger);
        rankSelfTv.setText("" + rankInteger);
        topsTv.setText("" + topInteger);
    }


    /**
     * Runtime permissions start at Android M; below it they are granted at install time, so the
     * dialog opens straight away.
     */
    private void openPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openPermission();
        } else {
            handler.sendEmptyMessage(ENTRANCE);
        }
    }

    private void openPermission() {
        if (checkPermissionAllGranted()) { // 如果都开启权限
            handler.sendEmptyMessage(ENTRANCE);
        } else {
            // The answer arrives in onRequestPermissionsResult under MY_PERMISSION_REQUEST_CODE.
            requestPermissions(requiredPermissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Stops at the first permission not granted; an empty list would count as all granted.
     */
    public boolean checkPermissionAllGranted() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // Any single denial keeps the dialog closed, and so does an empty grantResults from an
            // interrupted request.
            boolean isAllGranted = grantResults.length > 0;
            for (int result : grantResults) {
                // Logs each result code as it is checked.
                Log.d("结果", "" + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                handler.sendEmptyMessage(ENTRANCE);
            }
        }
    }

    /**
     * Bound to the main looper, so dialog.show runs on the UI thread. Every path that opens the
     * photo dialog goes through ENTRANCE here, and other message codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ENTRANCE:
                    dialog.show(getActivity());
                    break;
            }
        }
    };
}
