/*
 * Decides whether the app can start, based on external storage permission. onCreate checks write
 * access and either starts at once or asks for write and read access through EasyPermissions. The
 * system result is forwarded to EasyPermissions, which calls back onPermissionsGranted or
 * onPermissionsDenied. A grant starts the app; a denial shows the body layout, whose button opens
 * the app settings dialog. Returning from settings with request code 10001 checks the permission
 * again and starts if it is now held.
 */
package com.selritia;

import air.com.selritia.ydt.MyApplication;
import air.com.selritia.ydt.R;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.bridge.BridgeActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Made visible in onPermissionsDenied so the user can reach mBtn and retry through settings.
     */
    private LinearLayout mLlBody;
    private TextView     mTv;
    private Button       mBtn;

    /**
     * Request code shared by the single write-plus-read request, and checked again in
     * onPermissionsDenied.
     */
    private static final int   READ_EXTERNAL_STORAGE = 0x66;
    private static final String TAG                  = "pemission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_acitvity);
        initView();
        // Returns false once the request dialog is shown, so start runs later from a permission or
        // settings callback instead.
        if (requestPermissions()) {
            start();
        }
    }

    /**
     * 初始化环境  读取本地存储后
     */
    private void start() {
        MyApplication.init();
        startActivity(new Intent(MainActivity.this, BridgeActivity.class));
        // Finishing removes this screen from the back stack, so back from BridgeActivity does not
        // return here.
        finish();
    }

    /**
     * 验证 读取/写入 内存卡权限
     */
    private boolean requestPermissions() {
        // Only write access is checked; if it is held, the caller starts immediately without
        // asking.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            Log.e(TAG, "requestPermissions:");
            EasyPermissions.requestPermissions(this, "当前需要将配置写入内存卡，因此需要获取读写内卡权限。\n使用范围：访问设备上的图库、媒体内容、读取缓存在手机中的图片。", READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        // Forwarding lets EasyPermissions map the grant array to the onPermissionsGranted and
        // onPermissionsDenied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e(TAG, "onCreate:～onPermissionsGranted！");
        start();// 权限获取成功
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.e(TAG, "onCreate:～onPermissionsDenied！");
        mLlBody.setVisibility(View.VISIBLE);
        // The settings dialog opens automatically only for this request code and only when the
        // system will no longer prompt; otherwise the visible body and its button remain the way
        // to retry.
        if (requestCode == READ_EXTERNAL_STORAGE && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // User denied with "Never ask again"
            new AppSettingsDialog.Builder(this).setTitle("权限已经被您拒绝").setRationale("如果不打开权限则无法使用该功能,点击确定前往设置启动存储空间权限。\n操作方法：设置-->应用管理-->存储空间").setRequestCode(10001).build().show();
        }
    }

    /**
     * 从应用“权限设置”返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult:" + requestCode + "||||||" + resultCode);
        // 10001 is the code given to both settings dialogs; since this branch runs on
        // RESULT_CANCELED, the permission is read again rather than relying on the result code.
        if (requestCode == 10001 && resultCode == RESULT_CANCELED) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                start();
            }
        }
    }

    private void initView() {
        mLlBody = findViewById(R.id.ll_body);
        mTv = findViewById(R.id.tv_);
        mBtn = findViewById(R.id.btn_);
        // Opens app settings on demand after a denial; the result comes back through
        // onActivityResult with code 10001.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppSettingsDialog.Builder(MainActivity.this).setTitle("权限已经被您拒绝").setRationale("如果不打开权限则无法使用该功能,点击确定前往设置启动存储空间权限。\n操作方法：设置-->应用管理-->存储空间").setRequestCode(10001).build().show();
            }
        });
    }
}
