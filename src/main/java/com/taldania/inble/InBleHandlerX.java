/*
 * Drives Bluetooth LE door opening, scanning and configuration writing. The public do* methods set
 * the mode and protocol state, then call connect or scan on the IOperation proxy. The operation
 * layer reports back through the OnOperationListener methods, which step through the protocol's
 * handshake and pass outcomes to the OnOpenListener. getInstance must run first to create the
 * client and proxy, then init to register this object as the callback, and setOnOpenListener must
 * run before any callback fires, because getOperation and getOpenListener throw
 * NullPointerException otherwise. settingMode, protocol, door and the keys live on the shared
 * singleton, so each new request overwrites the previous request's state.
 */
package com.taldania.inble;

import android.content.Context;
import android.util.Log;

import com.taldania.inble.comparator.HexUtil;
import com.taldania.inble.comparator.RssiComparator;
import com.taldania.inble.connect.BleOperation;
import com.taldania.inble.constant.CommandCode;
import com.taldania.inble.constant.ResultCode;
import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.util.CryptoUtils;
import com.taldania.inble.util.DelegatingHandler;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.entity.Door;
import com.taldania.inble.ext.IOperation;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.ext.OnOperationListener;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * InBle 开门操作处理
 * 
 */
public class InBleHandlerX implements OnOperationListener{

	/**
	 * Lazy holder: the single handler is created the first time Holder is touched, which happens
	 * in getInstance's return.
	 */
	public static class Holder {
		public static InBleHandlerX instance = new InBleHandlerX();
	}
	/**
	 * Creates the RxBleClient only once, in BleOperation's static field, but builds a new dynamic
	 * proxy on every call and replaces the static operation with it. Calls on the proxy go through
	 * DelegatingHandler to the BleOperation singleton. The proxy implements only the interfaces
	 * BleOperation declares directly, because getInterfaces does not include those inherited from
	 * superclasses.
	 */
	public static InBleHandlerX getInstance(Context context) {
		if (BleOperation.bleClient == null) {
			BleOperation.bleClient = RxBleClient.create(context);
		}
		Log.e("Ins","---- InBleManager init success -----");
		
		// 创建被代理的对象
        BleOperation instance = BleOperation.SingletonHolder.instance;
        // 代理类对象
        DelegatingHandler delegatingHandler = new DelegatingHandler(instance);
        // 通过动态代理创建操作类对象
        operation = (IOperation) Proxy.newProxyInstance(instance.getClass().getClassLoader(),
                BleOperation.class.getInterfaces(), delegatingHandler);
        
        Log.e("Ins","----inBle instance success-----");
        return Holder.instance;
	}

	/**
	 * Static, so it is shared by every handler instance and set only by getInstance.
	 */
	public static IOperation operation; 
	public final IOperation getOperation() {
		if (operation == null) {
			throw new NullPointerException("Please init the InBleHandler first");
		}
		return operation;
	}
	
	public OnOpenListener openListener;
	public final OnOpenListener getOpenListener() {
		if (openListener == null) {
			throw new NullPointerException("Please set OnOpenListener first");
		}
		return openListener;
	}

	/**
	 * True from doSetting until the next doOpenByMac. It sends callback outcomes to the setting
	 * result methods instead of the open result methods, and it makes onNotificationSuccess ignore
	 * incoming data.
	 */
	public boolean settingMode = false;
	/**
	 * Chooses the handshake in onConnectSuccess and onNotificationSuccess. Only doOpenByMac sets
	 * it, so a configuration run leaves the last opening protocol in place.
	 */
	public String protocol = "DEFAULT";
	/**
	 * The id passed to onOpenSuccess in the UNENCRYPTED and SMU flows.
	 */
	public String pendingId;
	
	// 根据MAC地址开门
	public void doOpenByMac(String deviceId, String physicalAddress, String version) {
		settingMode = false;
		// A null version fails at once without connecting and leaves protocol unchanged.
		if (version == null) {
			getOpenListener().onOpenFailed(ResultCode.WRONG_VERSION.code, ResultCode.WRONG_VERSION.msg);
		}else {
			// Stored before the switch, so an unknown version still overwrites protocol even
			// though the request fails.
			this.protocol = version;
			switch (version) {
			case "ENCRYPTED":
				// The empty id and the NORMAL role make buildOpenCommand later use the serial
				// number branch.
				door = new Door("", deviceId, physicalAddress, false, RoleEnum.NORMAL);
				Log.e("Ins","new----try Open-----serialNo "+deviceId+" mac"+physicalAddress);
				// With a null deviceId, serialKey keeps whatever value an earlier call left in it.
				if (deviceId != null) {// 若deviceId不空设置serialNo并生成key
					door.setSerialNo(deviceId);
					serialKey = CryptoUtils.md5Hex(deviceId);
				}
				Log.e("Ins","O_key---------[***] ["+deviceId+"]");
				getOperation().connect(physicalAddress);
				break;

			case "UNENCRYPTED":
			case "SMU":
				// A null id becomes "", so success reports an empty string rather than null.
				pendingId = deviceId == null ? "" : deviceId;
				Log.e("Ins","old----try Open-----"+physicalAddress);
				getOperation().connect(physicalAddress);
				break;

			default:
				getOpenListener().onOpenFailed(ResultCode.WRONG_VERSION.code, ResultCode.WRONG_VERSION.msg);
				break;
			}
		}
		
	}

	// 扫描设备
	public void doScan(Long timeoutMs) {
		getOperation().scan(true, timeoutMs);
	}

	// 按照不同角色下发配置
	public void doSetting(String area, RoleEnum role,String protocol, String mac) {
		Log.e("Ins","----doSetting-----"+mac+"---"+area);
		// settingCommand is reset first, so a role other than SECURITY or MANAGER leaves it null,
		// and onConnectSuccess then reports INVALID_INPUT instead of writing. For example, area
		// "A1" with SECURITY gives "set@areaid@A1".
		settingMode = true;
		settingCommand = null;
		if (role == RoleEnum.SECURITY) {
			settingCommand = "set@areaid@"+area;
		}else if (role == RoleEnum.MANAGER) {
			settingCommand = "set@propid@"+area;
		}
		// 连接设备
		getOperation().connect(mac);
	}
	
	// 储存设备信息 
	public Door door;
	
	// 连接建立后写入的指令。
	public String settingCommand;
	
	// 初始化监听
	public void init() {
		// Registers this handler for connection, write, notification and scan results. It must run
		// before any connect or scan, or those results have no receiver.
		getOperation().callback(this);
	}
	@Override
	public void onConnectFailed(Throwable throwable) {
		// In both modes a disconnection is reported only as info. Other errors become a setting
		// failure or an open failure, depending on the mode.
		if (settingMode) {
			if (throwable instanceof BleDisconnectedException) {
				getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接："+throwable.getMessage());
			}else {
				getOpenListener().onSettingFailed(ResultCode.CONNECT_FAILED.code, "连接失败："+throwable.getMessage());
			}
		}else {
			if (throwable instanceof BleDisconnectedException) {
				getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接："+throwable.getMessage());
			}else {
				getOpenListener().onOpenFailed(ResultCode.CONNECT_FAILED.code, "连接失败："+throwable.getMessage());
			}
		}
	
	}

	@Override
	public void onConnectSuccess(RxBleDevice device) {
		Log.e("Ins","---连接成功");
		// Reported before the name check, so an illegal device still produces a connect success
		// info first.
		getOpenListener().onOpenInfo(ResultCode.CONNECT_SUCCESS.code, device.getName()+"已连接成功");
		// 连接成功后根据不同流程工作状态进行处理
		if (device.getName() != null) {
			if (!device.getName().isEmpty()) {
				if (settingMode) {
					if (settingCommand != null) {
						Log.e("Ins","---开始写入");
						getOperation().write(settingCommand);
					}else {
						getOpenListener().onSettingFailed(ResultCode.INVALID_INPUT.code, ResultCode.INVALID_INPUT.msg);
					}
				}else {
					// UNENCRYPTED writes "open@" plus the upper-cased name, so name "ab12" gives
					// "open@AB12". SMU asks for a key and waits for a notification. ENCRYPTED
					// starts a key exchange.
					switch (protocol) {
					case "UNENCRYPTED":
						// 开始发送数据
						getOperation().write("open@" + device.getName().toUpperCase());
						break;
					case "SMU":
						getOperation().write("getinfo@key");
						break;
					case "ENCRYPTED":
						// 生成会话key
						newKey = CryptoUtils.randomHexString();
						sessionKey = CryptoUtils.md5Hex(newKey);
						try {
							// 指令类型 + payload，用序列号key加密后写入
							byte[] data = CryptoUtils.prependType(CommandCode.SET_NEWKEY.command,newKey.getBytes());
							getOperation().write(CryptoUtils.encryptAes(data,serialKey));
						} catch (Exception e) {
							// An encryption failure is reported and the connection is released, so
							// the flow does not hang waiting for a reply.
							Log.e("Ins","异常"+e.getMessage());
							getOpenListener().onOpenFailed(ResultCode.EXCEPTIONS.code, e.getMessage()== null ? ResultCode.EXCEPTIONS.msg : e.getMessage());
							getOperation().release();
						}
						break;
					default:
						getOpenListener().onOpenFailed(ResultCode.WRONG_VERSION.code, ResultCode.WRONG_VERSION.msg);
						break;
					}
				}
			}else {
				// 不做操作，关闭连接 
				Log.e("Ins","----非法开启");
				getOpenListener().onOpenInfo(ResultCode.ILLEGAL.code, "非法开启 "+device.getMacAddress()+" 设备");
				getOperation().release();
			}
		}else {
			Log.e("Ins","----非法开启");
			getOpenListener().onOpenInfo(ResultCode.ILLEGAL.code, "非法开启 "+device.getMacAddress()+" 设备");
			getOperation().release();
		}
	}

	@Override
	public void onConnectionStateChanged(RxBleConnection.RxBleConnectionState connectionState) {
		getOpenListener().onOpenInfo(ResultCode.CONNECT_STATE.code, "连接状态："+connectionState.name());
		if (settingMode) {
			// 写入完成后断开连接；配置结果已由 onWriteSuccess / onWriteFailed 上报
			if (connectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
				getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
			}
		}
		Log.e("Ins",connectionState.toString());
	}

	@Override
	public void onNotificationFailed(Throwable throwable) {
		// A disconnection during notifications is treated as info, not as a failed opening.
		if (throwable instanceof BleDisconnectedException) {
			// 断开连接异常
			getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
		}else {
			getOpenListener().onOpenFailed(ResultCode.EXCEPTIONS.code, throwable.getMessage()== null ? ResultCode.EXCEPTIONS.msg : throwable.getMessage());
		}
		
	}

	@Override
	public void onNotificationSuccess(byte[] bytes) {
		// Empty payloads are ignored, and so is all data in setting mode, where the write result
		// alone decides the outcome.
		if (bytes != null && bytes.length > 0 && !settingMode) {
			switch (protocol) {
			case "SMU":
				String value = new String(bytes);
				// A reply with ";" is read as a hex "key;mask" pair. Each key byte is XORed with a
				// mask byte, and the mask repeats through i % mask length. For example, key 12 34
				// with mask 0F gives 1D 3B, which is sent as "open@" plus its hex. The connection
				// stays open for the device's final reply.
				if (value.contains(";")) {
					String key = value.split(";")[0];
					String mask = value.split(";")[1];
					// 两段16进制数据按位异或
					byte[] keyBytes = HexUtil.toBytes(key);
					byte[] maskBytes = HexUtil.toBytes(mask);
					
					byte[] result = new byte[keyBytes.length];
					for (int i = 0; i < keyBytes.length; i++) {
						result[i] = (byte) (keyBytes[i] ^ maskBytes[i % maskBytes.length]);
					}
					String resultString = HexUtil.toHex(result);
					if (!resultString.isEmpty()) {
						getOperation().write("open@" + resultString);
					}
				}else {
					// A reply without ";" ends the SMU flow: "OK" is success, anything else is a
					// failure, and the connection is released either way.
					if ("OK".equals(value)) {
						getOpenListener().onOpenSuccess(pendingId);
					}else {
						getOpenListener().onOpenFailed(ResultCode.ILLEGAL.code, "开门失败，收到返回值："+value);
					}
					getOperation().release();
				}
				break;
			// One reply ends the UNENCRYPTED flow, and the connection is released whatever the
			// reply is.
			case "UNENCRYPTED":
				String msg = new String(bytes);
				if ("OK".equals(msg)) {
					getOpenListener().onOpenSuccess(pendingId);
				} else {
					getOpenListener().onOpenFailed(ResultCode.ILLEGAL.code, "开门失败" + msg);
				}
				getOperation().release();
				break;
			// The reply is decrypted with sessionKey. If it equals the door's serial number, the
			// device has accepted the new key, so the open command is sent encrypted with the same
			// key and the connection stays open. Any other reply ends the flow: "OK" is success,
			// "FALSE" is a refused opening, anything else is illegal, and the connection is then
			// released.
			case "ENCRYPTED":
				// 解密bytes
				try {
					byte[] decryptBytes = CryptoUtils.decryptAes(bytes, sessionKey);
					String reply = new String(decryptBytes);
					Log.e("Ins","---->> "+reply+"-----");
					Log.e("Ins","----receive---"+reply );
					if (reply.equals(door.getSerialNo())) {
						// 返回指令签名
						byte[] writeBytes = buildOpenCommand(door);
						getOperation().write(CryptoUtils.encryptAes(writeBytes,sessionKey));
					}else {
						if ("OK".equals(reply)) {
							getOpenListener().onOpenSuccess(door.getSerialNo() == null ? "" : door.getSerialNo());
						}else if("FALSE".equals(reply)){
							getOpenListener().onOpenFailed(ResultCode.ILLEGAL.code,"开门失败");
						}else {
							Log.e("Ins","----msg---"+reply);
							getOpenListener().onOpenFailed(ResultCode.ILLEGAL.code, "非法开门");
						}
						getOperation().release();
					}
				} catch (Exception e) {
					e.printStackTrace();
					getOpenListener().onOpenFailed(ResultCode.ILLEGAL.code, "开门失败: "+e.getMessage());
					getOperation().release();
				}
				break;
			default:
				getOpenListener().onOpenFailed(ResultCode.WRONG_VERSION.code, ResultCode.WRONG_VERSION.msg);
			}
		}
	}
	
	/**
	 * The three key fields are set during the ENCRYPTED handshake and persist on the singleton
	 * between requests.
	 */
	public String sessionKey;
	public String serialKey;
	public String newKey;
	@Override
	public void onScanFailed(BleScanException bleScanException) {
		getOpenListener().onScanFailed(ResultCode.EXCEPTIONS.code, bleScanException.getMessage()== null ? ResultCode.EXCEPTIONS.msg : bleScanException.getMessage());
	}

	@Override
	public void onScanSuccess(List<BleDevice> bleDeviceList) {
		// Sorts the caller's list in place using RssiComparator. Unnamed and empty-named devices
		// are then dropped, and the sorted order is kept.
		Collections.sort(bleDeviceList, new RssiComparator());
			List<BleDevice> resultList = new ArrayList<>();
			for (BleDevice bleDevice : bleDeviceList) {
				if (bleDevice.getName() != null ) {
					if (!bleDevice.getName().isEmpty()) {
							resultList.add(bleDevice);
					}
				}
			}
			getOpenListener().onScanSuccess(resultList);
	}

	@Override
	public void onWriteFailed(Throwable throwable) {
		if (settingMode) {
			if (throwable instanceof BleDisconnectedException) {
				getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
			}else {
				getOpenListener().onSettingFailed(ResultCode.EXCEPTIONS.code,throwable.getMessage()== null ? ResultCode.EXCEPTIONS.msg : throwable.getMessage());
			}
		}else {
			if (throwable instanceof BleDisconnectedException) {
				getOpenListener().onOpenInfo(ResultCode.DISCONNECTED.code, "断开连接");
			}else {
				getOpenListener().onOpenFailed(ResultCode.EXCEPTIONS.code,throwable.getMessage()== null ? ResultCode.EXCEPTIONS.msg : throwable.getMessage());
			}
		}
	}

	@Override
	public void onWriteSuccess(byte[] bytes) {
		// In setting mode, one successful write completes the configuration: the handler
		// disconnects, then reports success. When opening, a write is only info, and the outcome
		// waits for the device's notification.
		if (settingMode) {
			getOperation().disconnect();
			getOpenListener().onSettingSuccess("配置成功");
		}else {
			getOpenListener().onOpenInfo(ResultCode.WRITE_SUCCESS.code, "数据写入成功");
		}
	}
	
	// 设置开门监听 
	public void setOnOpenListener(OnOpenListener listener){
		this.openListener = listener;
	}

	// 封装组合开门指令  内容：指令类型 ：写入的ID：
	public final byte[] buildOpenCommand(Door door) {
		// MANAGER and SECURITY send the door id, and NORMAL sends the serial number, each prefixed
		// by its command type. Any other role returns the bytes of "empty". Doors built by
		// doOpenByMac are always NORMAL.
		if (door.getRole().equals(RoleEnum.MANAGER)) {
			return CryptoUtils.prependType(CommandCode.OPEN_PROPID.command,door.getId().getBytes());
		}else if (door.getRole().equals(RoleEnum.SECURITY)) {
			return CryptoUtils.prependType(CommandCode.OPEN_AREAID.command,door.getId().getBytes());
		}else if (door.getRole().equals(RoleEnum.NORMAL)) {
			return CryptoUtils.prependType(CommandCode.OPEN_MAC.command,door.getSerialNo().getBytes());
		}
		return "empty".getBytes();
	}
}
