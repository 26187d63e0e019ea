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

  public String getAID(){
    String am = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> md = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<md.size(); i++){
        String data = HexUtil.toHex(md.valueAt(i));
        if (data.length()>=16){
          am = data.substring(8, 16);
        }
      }
    }
    return am;
  }

  public String getMac(){
    return mac;
  }

  public Manufacture getManufacture(){
    if (scanRecord!=null){
      return new Manufacture(scanRecord);
    }
    return null;
  }

  public  String getName(){
    return name;
  }

  public String getPID(){
    String am = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> md = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<md.size(); i++){
        String data = HexUtil.toHex(md.valueAt(i));
        if (data.length()>=8){
          am = data.substring(0, 8);
        }
      }
    }
    return am;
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

  public String getType(){
    String am = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> md = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<md.size(); i++){
        String data = HexUtil.toHex(md.valueAt(i));
        if (data.length()>=18){
          am = data.substring(16, 18);
        }
      }
    }
    return am;
  }

  public String getVersion(){
    String am = "";
    if (scanRecord != null && scanRecord.getManufacturerSpecificData() != null){
      SparseArray<byte[]> md = scanRecord.getManufacturerSpecificData();
      for (int i=0; i<md.size(); i++){
        String data = HexUtil.toHex(md.valueAt(i));
        if (data.length()>=20){
          am = data.substring(18, 20);
        }
      }
    }
    return am;
  }


  @Override
  public String toString() {
    return "BleDevice{" +
        "name='" + name + '\'' +
        ", mac='" + mac + '\'' +
        ", rssi=" + rssi +
        '}';
  }

}
