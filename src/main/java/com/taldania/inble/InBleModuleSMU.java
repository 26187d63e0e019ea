/*
 * Weex module that gives scripts init, open, scan and setting calls. It forwards each call to
 * InBleHandlerX and, acting as its OnOpenListener, turns the results into Result or Device objects
 * passed to stored JSCallbacks. init must be called first, because the other methods use
 * inBleHandlerX without a null check. Open and setting share mJsCallback, while scans use
 * mScanCallback. A non-null callback replaces the stored one, and a null one keeps the previous
 * callback. Open results reach the script as Result.toString(), while setting results are passed
 * as the Result object.
 */
package com.taldania.inble;

import android.app.Activity;
import android.util.Log;

import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.constant.ScanConfig;
import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.entity.Device;
import com.taldania.inble.entity.Result;
import com.taldania.inble.ext.OnOpenListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙 --- 开门  手机房门直开流程
 * 兼容 UNENCRYPTED、SMU、ENCRYPTED 三种协议：开门 / 配置 / 扫描
 */
public class InBleModuleSMU extends WXSDKEngine.DestroyableModule implements OnOpenListener{

	/**
	 * Set only by init, and only when the instance context is an Activity.
	 */
	public InBleHandlerX inBleHandlerX;
	@Override
	public void destroy() {
		
	}
	/**
	 * When true, a successful scan returns only the first device instead of the whole list.
	 */
	public boolean onlyNeedOne = false;
	
	@JSMethod(uiThread = true)
	public void init() {
		Log.e("Ins","----init---test-----");
		// A context that is not an Activity does nothing, so inBleHandlerX stays null.
		if (mWXSDKInstance.getContext() instanceof Activity) {
			inBleHandlerX = InBleHandlerX.getInstance(mWXSDKInstance.getContext());
			inBleHandlerX.init();
			inBleHandlerX.setOnOpenListener(this);
		}
	}

	public JSCallback mJsCallback;
	
	@JSMethod(uiThread = true)
	public void doOpenByDeviceID(String deviceId,String mac,String number,JSCallback callback) {
		if(callback!=null) {
			this.mJsCallback = callback;
		}
		Log.e("Ins","----doOpenByDeviceID-----");
		if(mWXSDKInstance.getContext() instanceof Activity){
			inBleHandlerX.doOpenByMac(deviceId,mac,number);
		}
	}

	
	public JSCallback mScanCallback;

	@JSMethod(uiThread = true)
	public void doScan(Long timeout,JSCallback callback) {
		this.onlyNeedOne = false;
		if (callback != null) {
			this.mScanCallback = callback;
		}
		Log.e("Ins","----doScan-----");
		if (mWXSDKInstance.getContext() instanceof Activity) {
			// 未指定时使用默认扫描超时时间
			if (timeout==null) {
				timeout=ScanConfig.DEFAULT_TIMEOUT;
			}
			inBleHandlerX.doScan(timeout);
		}
	}
	@JSMethod(uiThread = true)
	public void doScanOne(boolean onlyOne,Long timeout,JSCallback callback) {
		this.onlyNeedOne = onlyOne;
		if (callback != null) {
			this.mScanCallback = callback;
		}
		Log.e("Ins","----doScan-----");
		if (mWXSDKInstance.getContext() instanceof Activity) {
			inBleHandlerX.doScan(timeout);
		}
	}
	
	// 下发配置，role："1" 安保，"2" 管理员
	@JSMethod(uiThread = true)
	public void doSetting(String id, String mac, String role, JSCallback jsCallback) {
		if(jsCallback!=null) {
			this.mJsCallback = jsCallback;
		}
		Log.e("Ins","----doSetting-----");
		// 进行校验工作。
		if (mWXSDKInstance.getContext() instanceof Activity) {
			if (role != null ) {
				switch (role) {
				case "1":
					if (id != null && id.length()>0) {
						inBleHandlerX.doSetting(id.toUpperCase(), RoleEnum.SECURITY,"",mac);
					}else{
					    Result result = new Result( 20002, "当前角色下，ID输入不能为空");
					    mJsCallback.invoke(result);
					}
					break;
				case "2":
                    if (id != null && id.length()>0) {
                        inBleHandlerX.doSetting(id.toUpperCase(), RoleEnum.MANAGER,"",mac);
                    }else{
                        Result result = new Result( 20002, "当前角色下，ID输入不能为空");
                        mJsCallback.invoke(result);
                    }
					break;
				default:
                    Result result = new Result( 20002, "下发配置失败（暂无权限）");
                    mJsCallback.invoke(result);
					break;
				}
			}
		}
	}

	@Override
	public void onSettingSuccess(String msg) {
		if (mJsCallback != null) {
		    Result result = new Result(20001, msg);
		    mJsCallback.invoke(result);
		}
		Log.e("Ins","--onSettingSuccess--"+msg);
	}

	@Override
	public void onSettingFailed(int code, String msg) {
		if (mJsCallback != null) {
            Result result = new Result(code, msg);
            mJsCallback.invoke(result);
        }
		Log.e("Ins","--onSettingFailed--"+msg);
	}
	
	@Override
	public void onOpenSuccess(String msg) {
		if (mJsCallback != null) {
            Result result = new Result(ResultCode.OPEN_SUCCESS.code, ResultCode.OPEN_SUCCESS.msg, msg);
            mJsCallback.invoke(result.toString());
        }
		Log.e("Ins","--onOpenSuccess--"+msg);
	}

	@Override
	public void onOpenFailed(int code, String msg) {
		if (mJsCallback != null) {
		    Result result = new Result(code, msg);
		    mJsCallback.invoke(result.toString());
		}
		Log.e("Ins","--onOpenFailed--"+msg);
	}

	@Override
	public void onOpenInfo(int code,String msg) {
		Log.e("Ins","--onOpenInfo--"+code+"--onOpenInfo--"+msg);
	}

	@Override
	public void onScanSuccess(List<BleDevice> deviceList) {
		// A null or empty list sends an empty list. In single mode only the first device is sent,
		// which after InBleHandlerX's sort is the first in RssiComparator order.
		if(deviceList != null && deviceList.size() > 0){
		    List<Device> resultList = new ArrayList<>();
	        for (BleDevice bleDevice : deviceList) {
	            resultList.add(new Device(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi(),bleDevice.getAID(), bleDevice.getPID()));
	        }
			if (mScanCallback != null) {
	            if (onlyNeedOne) {
	                mScanCallback.invoke(resultList.get(0));
	            }else {
	                // 回调多个
	                mScanCallback.invoke(resultList);
	            }
	            Log.e("Ins","---onScanSuccess---"+resultList.toString());
	        }
		}else{
		    if (mScanCallback != null) {
                List<Device> resultList = new ArrayList<>();
                mScanCallback.invoke(resultList);
            }
		}
	}

	@Override
	public void onScanFailed(int code, String msg) {
		if (mScanCallback != null) {
            Result result = new Result( code, msg);
            List<Result> resultList = new ArrayList<>();
            resultList.add(result);
            mScanCallback.invoke(resultList);
        }
		Log.e("Ins","--onScanFailed--"+msg);
	}

	
}
