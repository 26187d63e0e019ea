/*
 * Lists the doors the user may open and opens them over Bluetooth when the bottom bar is tapped.
 * onCreate sets up the SGC BLE manager, asks for location and Bluetooth permissions, and builds
 * the views and adapter. It then shows the door codes and names cached by LocalSaveUtils and asks
 * the server for fresh ones, which replace both and are cached again. A tap checks permissions and
 * the adapter, joins the door codes into one string and passes it to SGCBleManager. Its callbacks
 * dismiss the progress dialog and report the outcome as toasts, and a BleHelper callback maps its
 * own error codes to toasts the same way.
 */
package cn.com.jalmebex.ui.control;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.jalmebex.BaseActivity;
import cn.com.jalmebex.R;
import cn.com.jalmebex.access.ble.BleCallback;
import cn.com.jalmebex.access.ble.BleErrorCode;
import cn.com.jalmebex.access.ble.BleHelper;
import cn.com.jalmebex.request.VerifyIdentidyRequest;
import cn.com.jalmebex.request.resp.VerifyIdentidyResp;
import cn.com.jalmebex.utils.LocalSaveUtils;
import cn.elviren.lib.app.http.HttpEventListener;
import cn.elviren.lib.app.ptr.util.PtrLocalDisplay;

import com.vv.sgclibrary.ble.SGCBleManager;
import com.vv.sgclibrary.ble.sgc.SgcBleScanCallback;
import com.youth.xframe.utils.permission.XPermission;

public class ControlActivity extends BaseActivity {

    private ListView mListView;

    private ControlAdapter mAdapter;

    LinearLayout llButtom;

    private SGCBleManager sgcBleManager;

    /**
     * Door codes from the cached or fetched response. They stay null until one is available, and
     * while null, taps on the bottom bar do nothing.
     */
    private String[] doorCodes;

    private BluetoothAdapter bluetoothAdapter;

    private BleHelper bleHelper;

    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        sgcBleManager = SGCBleManager.getInstance()
                .init(this.getApplication())
                .enableLog(true);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        sendPermission();
        PtrLocalDisplay.init(this);
        // initView must run before the cached data is applied, because mAdapter is only created
        // there and setList would otherwise be called on null.
        initView();
        // This is the cached response from an earlier successful fetch. On first launch it is
        // null, and the list stays empty until fetchData succeeds.
        if (LocalSaveUtils.fetchControCode(this) != null){
            doorCodes = LocalSaveUtils.fetchControCode(this).getData().getCode();
            mAdapter.setList(LocalSaveUtils.fetchControCode(this).getData().getName());
        }

        // Runs even when a cache was applied, so server data replaces the cached codes and names
        // once it arrives.
        fetchData();
        // This only warns, since the tap handler switches Bluetooth on itself. A device with no
        // adapter gets no warning here.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            toastWarning("请先打开蓝牙");
        }
    }

    protected void initView() {

        // A 30 s countdown ticking every second; when it finishes it dismisses the dialog and
        // shows a timeout error.
        time = new TimeCount(30000, 1000);//构造CountDownTimer对象
        mListView = findViewById(R.id.list_view);
        llButtom = findViewById(R.id.ll_buttom);
        // The shared BleHelper instance gets a callback that dismisses the dialog and turns each
        // BleErrorCode into an error or success toast.
        bleHelper = BleHelper.getInstance(getApplicationContext(), new BleCallback() {
            @Override
            public void onResult(String result, int errorCode) throws InterruptedException {
                Thread.sleep(10000);
                disMissDLG();
                switch (errorCode) {
                    case BleErrorCode.ERROR_CONNECT_TIMEOUT:
                        toastError("连接蓝牙失败");
                        break;
                    case BleErrorCode.ERROR_NOPERMISSION:
                        toastError("您没有匹配的设备号，请联系管理员添加");
                        break;
                    case BleErrorCode.ERROR_CMD_TIMEOUT:
                        toastError("发送命令超时时间");
                        break;
                    case BleErrorCode.ERROR_NODEVICE:
                        toastError("设备连接失败，请靠近设备后再次尝试连接");
                        break;
                    case BleErrorCode.ERROR_FAIL:
                        toastError("操作失败");
                        break;
                    case BleErrorCode.ERROR_SUCCESS:
                        toastSuccess("欢迎回家！");
                        break;
                    case 5:
                        toastError("如果硬件出现问题,例如硬件死机.那么在1.5秒后会返回");
                        break;

                }
            }
        });
        llButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without any codes the tap is ignored and no message is shown.
                if (doorCodes != null && doorCodes.length > 0) {
                    // 判断用户是否是否有权限
                    if (ContextCompat.checkSelfPermission(ControlActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        toastWarning("请在设置里面打开蓝牙权限！");
                        return;
                    } else if (ContextCompat.checkSelfPermission(ControlActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        toastWarning("请在设置里面打定位权限！");
                        return;
                    } else if (bluetoothAdapter == null) {
                        // 手机不支持蓝牙
                        toastError("本地蓝牙不可用");
                        return;
                    } else {
                        // enable() returns before the radio is on, so the open below can start
                        // while Bluetooth is still switching on.
                        if (!bluetoothAdapter.isEnabled()) {
                            // 没有打开,打开蓝牙
                            bluetoothAdapter.enable();
                        }
                        // The dialog stays up until one of the SGC callbacks below dismisses it.
                        showDlgWithMsg("正在开门");
                        // Every code is joined with a trailing comma, so {"A1","B2"} gives
                        // "A1,B2,", the single string doOpenByAllAuthority takes.
                        String codes="";
                        for (String code:doorCodes){
                            codes = codes+code+",";
                        }
                        if(TextUtils.isEmpty(codes)){
                            toastWarning("没有设备");
                        }else {
                            sgcBleManager.setOpenType(2);
                            // Every callback except onScanStart dismisses the dialog. Numeric
                            // codes not matched by a branch dismiss it without any message.
                            sgcBleManager.doOpenByAllAuthority(new SgcBleScanCallback() {
                                @Override
                                public void onBleInfo(int code, String msg) {
                                    disMissDLG();
                                    if (code == 101) {
                                        toastWarning("设备连接失败，请靠近设备后再次尝试连接");
                                    } else if (code == 102) {
                                        toastWarning("未开启蓝牙权限");
                                    }
                                }

                                @Override
                                public void onScanStart() {
                                }

                                @Override
                                public void onScanFinish(int code, String msg) {
                                    disMissDLG();
                                    toastWarning("您没有匹配的设备号，请联系管理员添加");
                                }

                                @Override
                                public void onScanFailed(int code, String msg) {
                                    disMissDLG();
                                    if (code == 103) {
                                        toastWarning("正在扫描");
                                    } else if (code == 104) {
                                        toastWarning("连接不到蓝牙");
                                    } else if (code == 105) {
                                        toastWarning("连接蓝牙失败");
                                    } else if (code == 106) {
                                        toastWarning("如果硬件出现问题,例如硬件死机.那么在1.5秒后会返回");
                                    } else if (code == 107) {
                                        toastWarning("操作过快");
                                    }
                                }

                                @Override
                                public void onOpenSuccess(String mac) {
                                    disMissDLG();
                                    toastSuccess("欢迎回家！");
                                }

                                @Override
                                public void onDisConnected(String msg) {
                                    disMissDLG();
                                }

                                @Override
                                public void onOpenFailed(int code, String msg) {
                                    disMissDLG();
                                    if (code == 109) {
                                        toastWarning("设备连接失败，请靠近设备后再次尝试");
                                    } else if (code == 110) {
                                        toastWarning("未接收到门禁信息");
                                    } else if (code == 111) {
                                        toastWarning("开门失败，请重试!");
                                    }
                                }
                            }, codes);
                        }
                    }
                }
            }
        });

        // Created after the listeners are set up, and before onCreate uses it for the cached
        // names.
        mAdapter = new ControlAdapter(ControlActivity.this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * On success it caches the response and replaces both the codes and the names. Errors are
     * shown, and the cached values remain in use.
     */
    public void fetchData() {
        // This listener is the only place doorCodes and the list change after onCreate.
        VerifyIdentidyRequest mRequest = new VerifyIdentidyRequest(ControlActivity.this, new HttpEventListener<VerifyIdentidyResp>() {
            @Override
            public void onRequestFinish(VerifyIdentidyResp resp) {
                // Saved first, so the next onCreate can show these codes and names without waiting
                // for the network.
                LocalSaveUtils.saveControCode(ControlActivity.this,resp);
                doorCodes = resp.getData().getCode();
                mAdapter.setList(resp.getData().getName());
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                showHttpResponseError(errorCode, errorMessage);
            }
        });
        mRequest.fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void sendPermission(){
        // Request code 102 covers both permissions. The outcome arrives through
        // onRequestPermissionsResult, which hands it to XPermission.
        XPermission.requestPermissions(ControlActivity.this, 102, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH

        }, new XPermission.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

                // Granted permissions are not enough on a device without a Bluetooth adapter, so
                // this still reports it.
                if (bluetoothAdapter == null) {
                    // 手机不支持蓝牙
                    toastError("本地蓝牙不可用");
                }
            }

            @Override
            public void onPermissionDenied() {
                // Denial shows XPermission's tips dialog, and the tap handler checks both
                // permissions again before each open.
                XPermission.showTipsDialog(getApplicationContext());
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the results lets XPermission call the listener registered in sendPermission.
        XPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Takes the total length and the tick interval in milliseconds. onTick does nothing, so
         * only onFinish has an effect.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            disMissDLG();
            toastError("超时，请重试！");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

        }
    }
}
