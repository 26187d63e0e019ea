/*
 * Holds the scan configuration shared by scanning code: two scan filters, low-latency settings
 * that report every matching result, and a default timeout.
 */
package com.taldania.inble.constant;

import android.os.ParcelUuid;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.UUID;

public class ScanConfig {

  // 0x6e400001, 0xb5a3, 0xf393, <0xe0a9, 0xe5, 0xe, 0x24, 0xdc, 0xca, 0x9e>
  public static final ScanFilter SERVICE_FILTER = new ScanFilter.Builder().setServiceUuid(
      new ParcelUuid(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))).build();

  /**
   * Filters on manufacturer id 0xF0FF and passes no data to match against.
   */
  public static final ScanFilter MANUFACTURER_FILTER = new ScanFilter.Builder().setManufacturerData(
      0xF0FF, null).build();

  // 扫描设置：低延迟 + 回调所有匹配结果
  public static final ScanSettings SCAN_SETTINGS = new ScanSettings.Builder().setScanMode(
      ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
      .build();

  public static final Long DEFAULT_TIMEOUT = 1000L;
  /**
   * Refers to the same boxed value as DEFAULT_TIMEOUT, so both names give 1000.
   */
  public static final Long DEFAULT_TIMEOUT_MS = DEFAULT_TIMEOUT;

}
