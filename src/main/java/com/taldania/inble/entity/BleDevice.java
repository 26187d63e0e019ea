/*
 * Holds one scan result (name, mac, rssi, time and the raw ScanRecord). It derives device fields
 * by hex-encoding each manufacturer-specific data entry and cutting fixed character ranges out of
 * the text. getManufacture instead hands the record to Manufacture, which parses it by byte
 * offsets.
 */
package com.taldania.inble.entity;

import android.util.SparseArray;

import com.taldania.inble.comparator.HexUtil;
import com.polidea.rxandroidble2.scan.ScanRecord;

/**
 * Description : BleDevice
 */
public class BleDevice {

  public String name;

  public String mac;

  public int rssi;

  public int time;

  public ScanRecord scanRecord;

  public BleDevice(String name, String mac, int rssi, int time, ScanRecord scanRecord){
    this.name = name;
    this.mac = mac;
    this.rssi = rssi;
    this.time = time;
    this.scanRecord = scanRecord;
  }

  /**
   * Loops over every manufacturer entry, and each entry long enough overwrites the last result, so
   * the last qualifying entry wins. Returns an empty string when there is no record, no data or no
   * long enough entry.
   */
  public String getAID(){
    String aid = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<manufacturerData.size(); i++){
        String data = HexUtil.toHex(manufacturerData.valueAt(i));
        if (data.length()>=16){
          // Takes hex characters 8–15. For a 20-character string such as "0011223344556677889A"
          // this gives "44556677".
          aid = data.substring(8, 16);
        }
      }
    }
    return aid;
  }

  public String getMac(){
    return mac;
  }

  /**
   * Builds a new Manufacture on each call, and returns null when no scan record was kept.
   */
  public Manufacture getManufacture(){
    if (scanRecord!=null){
      return new Manufacture(scanRecord);
    }
    return null;
  }

  public  String getName(){
    return name;
  }

  /**
   * Same last-entry-wins loop as getAID, but it only needs 8 hex characters and takes characters
   * 0–7.
   */
  public String getPID(){
    String pid = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<manufacturerData.size(); i++){
        String data = HexUtil.toHex(manufacturerData.valueAt(i));
        if (data.length()>=8){
          pid = data.substring(0, 8);
        }
      }
    }
    return pid;
  }

  public int getRssi(){
    return rssi;
  }

  public ScanRecord getScanRecord(){
    return scanRecord;
  }

  public int getTime(){
    return time;
  }

  /**
   * Takes hex characters 16–17, so an entry must give at least 18 characters. In the 20-character
   * example above, this gives "88".
   */
  public String getType(){
    String type = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<manufacturerData.size(); i++){
        String data = HexUtil.toHex(manufacturerData.valueAt(i));
        if (data.length()>=18){
          type = data.substring(16, 18);
        }
      }
    }
    return type;
  }

  /**
   * Takes hex characters 18–19 and needs 20 characters, giving "9A" in the example above.
   */
  public String getVersion(){
    String version = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> manufacturerData = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<manufacturerData.size(); i++){
        String data = HexUtil.toHex(manufacturerData.valueAt(i));
        if (data.length()>=20){
          version = data.substring(18, 20);
        }
      }
    }
    return version;
  }


  /**
   * Leaves out time and scanRecord.
   */
  @Override
  public String toString() {
    return "BleDevice{" +
        "name='" + name + '\'' +
        ", mac='" + mac + '\'' +
        ", rssi=" + rssi +
        '}';
  }

}
