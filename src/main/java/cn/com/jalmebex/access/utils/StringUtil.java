/*
 * Static helpers for a null-or-empty check and for XORing two hex strings byte by byte via
 * HexUtil.
 */
package cn.com.jalmebex.access.utils;

public class StringUtil {
	  public static boolean isEmpty(String str) {
	        if (str == null || str.length() == 0)
	            return true;
	        return false;
	    }
	  
	  /**
	   * @description 将两个16位进制的字符串异或，并返回异或结果
	   * @param strHex_X 十六进制字符串1
	   * @param strHex_Y	十六进制字符串2
	   * @return 两个十六进制字符串异或结果 
	   */
	  public static String twoStringXor(String strHex_X,String strHex_Y){  
	     	byte[] ba1 = HexUtil.hexStrToByte(strHex_X);
	    	byte[] ba2 = HexUtil.hexStrToByte(strHex_Y);
	    
	    	byte[] bt = new byte[ba1.length];
	    	for(int i = 0; i < ba1.length; i++) {
	    		// The result length follows the first operand and the second repeats: 3 bytes
	    		// against 1 XOR each with that byte; an empty second with a non-empty first throws
	    		// on the modulo.
	    		bt[i]=(byte) (ba1[i] ^ ba2[i % ba2.length]);
	    	}
	    return HexUtil.byteToHexStr(bt);
	    
	    }

}
