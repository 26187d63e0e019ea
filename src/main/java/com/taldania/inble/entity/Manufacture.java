/*
 * Parses manufacturer data from a ScanRecord. The 0xF0FF entry is split at fixed byte offsets into
 * hex (and text) fields. The 0xF1FF entry is kept raw, and getPid and getAid read it. All fields
 * are filled once, in the constructor.
 */
package com.taldania.inble.entity;

import com.taldania.inble.comparator.HexUtil;
import com.polidea.rxandroidble2.scan.ScanRecord;

import java.nio.charset.Charset;

/**
 * Description : ManufactureData
 */
public class Manufacture {

  public String company;
  public String companyHex;
  public String deviceName;
  public String type;
  public String hardware;
  public String software;
  public byte[] specialData;


  public Manufacture(ScanRecord scanRecord) {
    // The two entries are looked up by id, and either may be absent.
    byte[] commonData = scanRecord.getManufacturerSpecificData(0xF0FF);
    byte[] specialData = scanRecord.getManufacturerSpecificData(0xF1FF);
    // When the common entry is missing or shorter than 18 bytes, every field becomes empty, except
    // deviceName, which comes from the advertised name. specialData then stays null even if an
    // 0xF1FF entry exists, so getPid and getAid return empty strings.
    if (commonData == null || commonData.length < 18) {
      resetValue(scanRecord);
    } else {

      // Layout: bytes 0–5 are the company, 6–7 the type, 8–13 the device name, 14–15 the hardware
      // and 16–17 the software. Any bytes after 17 are ignored.
      byte[] company = new byte[6];
      System.arraycopy(commonData, 0, company, 0, 6);
      // The company bytes are kept twice: decoded as text and as hex.
      this.company = new String(company, Charset.forName("Unicode"));
      this.companyHex = HexUtil.toHex(company);

      byte[] type = new byte[2];
      System.arraycopy(commonData, 6, type, 0, 2);
      this.type = HexUtil.toHex(type);

      byte[] deviceName = new byte[6];
      System.arraycopy(commonData, 8, deviceName, 0, 6);
      this.deviceName = HexUtil.toHex(deviceName);

      byte[] hardware = new byte[2];
      System.arraycopy(commonData, 14, hardware, 0, 2);
      this.hardware = HexUtil.toHex(hardware);

      byte[] software = new byte[2];
      System.arraycopy(commonData, 16, software, 0, 2);
      this.software = HexUtil.toHex(software);

      this.specialData = specialData;
    }
  }


  private void resetValue(ScanRecord scanRecord) {
    company = "";
    companyHex = "";
    deviceName = scanRecord.getDeviceName();
    type = "";
    hardware = "";
    software = "";
    specialData = null;
  }


  public String getAid() {
    // Needs at least 8 special bytes and returns bytes 4–7 as hex.
    if (specialData != null && specialData.length >= 8) {
      byte[] aid = new byte[4];
      System.arraycopy(specialData, 4, aid, 0, 4);
      return HexUtil.toHex(aid);
    }
    return "";
  }

  public String getCompany() {
    return company;
  }

  public String getCompanyHex() {
    return companyHex;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public String getHardware() {
    return hardware;
  }

  public String getPid() {
    // Needs at least 8 special bytes like getAid, but returns bytes 0–3.
    if (specialData != null && specialData.length >= 8) {
      byte[] pid = new byte[4];
      System.arraycopy(specialData, 0, pid, 0, 4);
      return HexUtil.toHex(pid);
    }
    return "";
  }

  public String getSoftware() {
    return software;
  }

  public byte[] getSpecialData() {
    return specialData;
  }

  public String getType() {
    return type;
  }
}
