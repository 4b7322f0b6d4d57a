/*
 * Drives a Bluetooth identity-card reader. connectBt opens a Communication link. After that, each
 * command method frames a request with sendCommand, waits on cc.ReceiveMessage for a reply of a
 * known length and timeout, and judges success by the byte at offset 9. Card reads save a 256-byte
 * text block to wz.txt and a 1024-byte photo block to zp.wlt through Files; the fingerprint read
 * also saves zw.txt. ReadCardInfo or GetCardInfoBytes later consume wz.txt and rebuild tmpStr from
 * gRq and gBh (set by GetPNO) through GetSID and MakeCode, and GetPic hands tmpStr to the native
 * Wlt decoder. A broadcast receiver registered in the constructor reports link changes to the
 * callback until Destroy unregisters it.
 */
package com.brilavex;

import ToBmp.Wlt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class BtReaderClient {
	private BluetoothDevice mDevice;
	private Context context;
	private boolean bInit = false;
	private byte[] pNo = new byte[32];
	public byte[] samid = new byte[8]; 
	/**
	 * Static, so it is shared by every instance; ReadCardInfo and GetCardInfoBytes overwrite it
	 * with a fresh MakeCode result, and GetPic reads it through GetTmpStr.
	 */
	public static String tmpStr = "";
	/**
	 * Static and replaced by each constructor call; only ReadCard uses it, while the other file
	 * methods build their own Files.
	 */
	private static Files ioFile;
	private Communication cc;
	private Activity activity;
	/**
	 * Set only by GetPNO, from reply bytes 14..17 (gRq) and 18..21 (gBh), each read little-endian
	 * as unsigned values.
	 */
	public long gRq;
	public long gBh;
	public boolean bShellOk = false;
	private static int maxRecvBuffLen = 5120;
	private static byte sendBuff[] = new byte[1024];
	private static HashMap<String, Object> returnvalue = new HashMap<String, Object>();
	/**
	 * Filled only by ReadCardWithFinger, with the same 256 bytes that are written to wz.txt.
	 */
	public byte[] wzTxt = new byte[256];  

	public boolean bHaveRegReceiver = false;
	private String gparam = "111111111111111111111111";
	private byte[] mac = new byte[6];
	private byte[] ssn = new byte[16];
	private String strMac = "";
	public String tStr = ""; 
	private IClientCallBack mBtStateCallback;
	static {

		try {
			System.loadLibrary("Wlt");
			System.out.println("load wlt ok");// 提示 加载成功
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files is created before the receiver is registered. If either step throws, the exception is
	 * only printed and bHaveRegReceiver stays false, so Destroy then skips unregistering.
	 */
	public BtReaderClient(Activity theThis) {
		activity = theThis;
		context = activity.getApplicationContext();
		try {
			ioFile = new Files(context);
			bInit = true;
			mBtStateCallback = null;

			IntentFilter intent = new IntentFilter();
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			activity.registerReceiver(connectDevices,
					intent);
			bHaveRegReceiver = true;
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The flag is cleared before unregistering, so repeated calls unregister only once.
	 */
	public void Destroy(){
		if(bHaveRegReceiver)
		{
			bHaveRegReceiver = false;
			activity.unregisterReceiver(connectDevices);
		}
	}

	/**
	 * Any earlier link is released first. The result mirrors cc.bCcOk, and an IOException from the
	 * Communication constructor yields false.
	 */
	public boolean connectBt(String bt_mac) {
		try {
			disconnectBt();
			cc = new Communication(bt_mac);
			bShellOk = cc.bCcOk;
			return bShellOk;

		} catch (IOException e) {
			bShellOk = false;
			disconnectBt();
			e.printStackTrace();
		}
		return bShellOk;
	}

	public void Start() {

	}

	/**
	 * Returns true whether or not a link existed; cc keeps its reference after Destroy.
	 */
	public boolean disconnectBt() {

		if (cc != null)
			cc.Destroy(); // 用这个方法来释放端口(interface)
		return true;
	}

	public void setCallBack(IClientCallBack callback) {
		mBtStateCallback = callback;
	}

	private BroadcastReceiver connectDevices = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On connect, the callback fires before the status query, which is only sent once
			// connectBt has made the link. That query waits up to 1000 ms on the receiver's thread.
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				if (mBtStateCallback != null)
					mBtStateCallback.onBtState(true);
				if (cc != null)
					GetSamStatus();
			} else if (action
					.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				if (mBtStateCallback != null)
					mBtStateCallback.onBtState(false);
			}
		}
	};
	
	/**
	 * Holds the latest reply map. Every command clears it and then replaces it with the map
	 * returned by ReceiveMessage, so only the most recent reply is kept.
	 */
	private HashMap<String, Object> hashData = new HashMap<String, Object>();
	/**
	 * Frame layout: bytes 0..4 are a fixed header, 5..6 hold a big-endian length of 3 (two command
	 * bytes plus parity), 7..8 hold the command, and 9 holds parity. The loop XORs bytes 6..9
	 * while byte 9 is still zero. For CMD 0x2001 this gives 0x03^0x20^0x01 = 0x22. Only len bytes
	 * are sent, so callers passing 10 never send the trailing zero. Send failures are only logged,
	 * and the return value is always 0.
	 */
	private int sendCommand(int CMD, int len) {
		int nRet = 0;
		byte[] senddd = new byte[256];
		int nSize = 0;
		// 报文头
		senddd[0] = (byte) 0xaa;
		senddd[1] = (byte) 0xaa;
		senddd[2] = (byte) 0xaa;
		senddd[3] = (byte) 0x96;
		senddd[4] = (byte) 0x69;
		// 命令
		senddd[7] = (byte) ((CMD >> 8) & 0xff);
		senddd[8] = (byte) (CMD & 0xff);

		nSize += 3;
		senddd[5] = (byte) (nSize / 256);
		senddd[6] = (byte) (nSize % 256);
		byte byParity = 0;
		for (int i = 0; i < nSize + 1; i++) {
			byParity ^= senddd[6 + i];
		}
		nSize += 7;
		senddd[nSize - 1] = byParity;
		senddd[nSize] = '\0';
		try {
			cc.SendMessage(senddd,len);
		} catch (IOException e) {
			Log.w("ComShell", "sendCommand SendMessage error:" + e);
			e.printStackTrace();
		}

		return nRet;
	}
    /**
     * Waits up to 1000 ms for an 11-byte reply. On a 0x90 status it sleeps one more second before
     * returning true, so a successful call blocks the caller for about two seconds.
     */
    public boolean ResetSam(){
    	byte[] data = new byte[256];
    	sendCommand(0x10ff,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(10+1,1000);
    	if(hashData.size()==0){
    		return false;
    	}
		if(GetDataFromHash(hashData).length>0){
			data = GetDataFromHash(hashData);
			Log.w("ComShell", "ResetSam return buf is:"+Util.toHexStringWithSpace(data, GetDataFromHash(hashData).length));
			if(data[9] == (byte) 0x90){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return true;
			}
				
		}
		
		return false;
    }
    
    /**
     * Same exchange as ResetSam with command 0x11ff, minus the logging and the pause. The
     * broadcast receiver also calls it on its own thread.
     */
    public boolean GetSamStatus(){
    	byte[] data = new byte[256];
    	sendCommand(0x11ff,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(10+1,1000);
    	if(hashData.size()==0){
    		return false;
    	}
		if(GetDataFromHash(hashData).length>0){
			data = GetDataFromHash(hashData);
			if(data[9] == (byte) 0x90){
				return true;
			}
			
		}
		
		return false;
    }
    
	/**
	 * Waits up to 3000 ms for 27 bytes. Reply bytes 10..25 become unsigned values in PNO, which
	 * are then combined little-endian: head1 from PNO[0..1], head2 from [2..3], data1 from [4..7]
	 * and data2 from [8..11], while data3 is not used. For example, PNO[0]=5 and PNO[1]=0 give
	 * head1=5, and PNO[4..7]=0x40,0x42,0x0F,0x00 give data1=1000000, formatted as
	 * "05.xx-01000000-…".
	 */
	public String GetPNO() {
		short PNO[] = new short[16];
		byte[] strNo = new byte[32];
		byte[] data = new byte[27];
		String strPNO = "";
		sendCommand(0x12FF,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(17+10,3000);
    	if(hashData.size()==0){
    		return strPNO;
    	}
		 data = GetDataFromHash(hashData);
			
			int len = data.length;
			if(len > 0){
				if(data[9] != (byte) 0x90)
				{
					return strPNO;
				}
				Log.w("ComShell", "macno data is:"+Util.toHexStringWithSpace(data, len));
				
				for(int j=0;j<16;j++){
		    		if(data[10+j] < 0)
		    			PNO[j] = (short)(256 + (short)data[10+j]);
		    		else
		    			PNO[j] = (short)data[10+j];
		    		}
		        short head1 = (short)(PNO[1]*256 + PNO[0]);
				short head2 = (short)(PNO[3]*256 + PNO[2]);
				long  data1 = (long)(PNO[4] + PNO[5]*256L + PNO[6]*256L*256L + PNO[7]*256L*256L*256L);
				long  data2 = (long)(PNO[8] + PNO[9]*256L + PNO[10]*256L*256L + PNO[11]*256L*256L*256L);
				long  data3 = (long)(PNO[12] + PNO[13]*256L + PNO[14]*256L*256L + PNO[15]*256L*256L*256L);
					
				gRq = data1;
				gBh = data2;
				strPNO = String.format("%1$02d.%2$02d-%3$08d-%4$010d",head1,head2,data1,data2);			
				
				return strPNO;
			}
		
		return strPNO;
	}
    /**
     * Empties the receive buffer first, so leftover bytes cannot be read as this reply. Unlike the
     * other commands, success here is 0x9F at offset 9. Both failure paths write a marker line
     * through Util.writeLogToSD.
     */
    public boolean SearchCard(){
    	byte[] data = new byte[15];
    	cc.ClearBuff();
    	sendCommand(0x2001,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(14+1,600);
    	if(hashData.size()==0){
    		return false;
    	}			
		 data = GetDataFromHash(hashData);
			
			int len = data.length;
			if(len > 0){
				if(data[9] == (byte) 0x9F)
				{
					return true;
				}
				Util.writeLogToSD("SearchCard 33");
				return false;
				
			}
			Util.writeLogToSD("SearchCard 44");
		return false;
    	
    }
    
	/**
	 * Waits up to 600 ms for a 19-byte reply and returns true only on 0x90.
	 */
	public boolean SelectCard() {
		byte[] data = new byte[19];
		
		sendCommand(0x2002,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(18+1,600);
    	if(hashData.size()==0){
    		return false;
    	}
		if(GetDataFromHash(hashData).length>0){
			data = GetDataFromHash(hashData);
			if(data[9] == (byte) 0x90){
				return true;
			}
			
		}
		
		return false;
	}

	/**
	 * newAddr must hold at least 70 bytes, or arraycopy throws IndexOutOfBoundsException. The 70
	 * bytes start right after the status byte.
	 */
	public boolean ReadNewAddr(byte[] newAddr){
		byte[] data = new byte[256];
		sendCommand(0x3003,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(80+1,500);
    	if(hashData.size()==0){
    		return false;
    	}
		if(GetDataFromHash(hashData).length>0){
			data = GetDataFromHash(hashData);
			Log.w("ComShell", "ReadNewAddr return buf is:"+Util.toHexStringWithSpace(data, GetDataFromHash(hashData).length));
			if(data[9] == (byte) 0x90){
				System.arraycopy(data, 10, newAddr, 0, 70);	//数据部分
				return true;
			}
			
			
		}
		
		return false;
	}

	/**
	 * Expects 1295 bytes within 3000 ms. The text block starts at offset 14 and the photo block at
	 * 14+256=270. Both files are written only after a 0x90 status, and a write IOException turns
	 * into false.
	 */
	public boolean ReadCard() {
		byte[] data = new byte[1295];
		byte[] txt = new byte[256];
		byte[] BMPDATA = new byte[1024];
		sendCommand(0x3001,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(1294+1,3000);
    	if(hashData.size()==0){
    		return false;
    	}

		 data = GetDataFromHash(hashData);
			
			if(GetDataFromHash(hashData).length>0){
				if(data[9] == (byte) 0x90)	//判断成功获取到信息
				{
					System.arraycopy(data, 14, txt, 0, 256);	//数据部分
					System.arraycopy(data, 14+256, BMPDATA, 0, 1024);	//数据部分
				}else 
				{
					Log.w("ComShell", "ReadCard error 00");
			
					return false;
				}
				try {
					ioFile.WriteByteToFile("wz.txt", txt, 0, 256, false);
					ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024,
							false);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}else 
			{
				Log.w("ComShell", "ReadCard error 11");
				return false;
			}
		
		
		return true;
	}
	
	/**
	 * Deletes zw.txt first, so a read that carries no fingerprint cannot leave an earlier one for
	 * GetFingerData. Here the text block sits at offset 16 and the photo at 272. The fingerprint
	 * block at 1296 is copied and saved only when exactly 2321 bytes arrived; shorter successful
	 * replies save only wz.txt and zp.wlt.
	 */
	public boolean ReadCardWithFinger() {
		byte[] data = new byte[4096];
		byte[] txt = new byte[256];
		byte[] BMPDATA = new byte[1024];
		byte[] fingerData = new byte[1024];
		Files ioFile = new Files(context);
		ioFile.DeleteFile("zw.txt");
		sendCommand(0x3010,10);
    	hashData.clear();
    	hashData = cc.ReceiveMessage(2320+1,2700);
    	if(hashData.size()==0){
    		return false;
    	}

		 data = GetDataFromHash(hashData);		
			
			int len = GetDataFromHash(hashData).length;
			Log.w("ComShell", "ReadALL len:"+len);
			if(len > 0){
				if(data[9] == (byte) 0x90)	//判断成功获取到信息
				{
					System.arraycopy(data, 16, txt, 0, 256);	//数据部分
					System.arraycopy(data, 16, wzTxt, 0, 256);	//数据部分
					
					System.arraycopy(data, 16+256, BMPDATA, 0, 1024);	//数据部分
					if(len==2321) System.arraycopy(data, 16+256+1024, fingerData, 0, 1024);	//数据部分
				}else 
				{
					Log.w("ComShell", "ReadCard error 00");
			
					return false;
				}
				try {
					ioFile.WriteByteToFile("wz.txt", txt, 0, 256, false);
					ioFile.WriteByteToFile("zp.wlt", BMPDATA, 0, 1024,
							false);
					if(len==2321) ioFile.WriteByteToFile("zw.txt", fingerData, 0, 1024,
							false);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}else 
			{
				Log.w("ComShell", "ReadCard error 11");
				return false;
			}
			
			Log.w("ComShell", "ReadCard ok");

		return true;
	}
	
	/**
	 * Deletes zw.txt after a read that returns more than zero bytes, so the same data can be
	 * fetched only once. A second call returns false.
	 */
	public boolean GetFingerData(byte[] fingerData) throws IOException{
		Files ioFile = new Files(context);
		if(!ioFile.IsExist("zw.txt")) return false; 
		int nlen = ioFile.ReadByteToBuf("zw.txt", fingerData);
		if(nlen > 0)
		{
			ioFile.DeleteFile("zw.txt");
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Consumes wz.txt, which is deleted after a read of more than zero bytes, and refreshes tmpStr
	 * from gRq and gBh, so GetPNO should have run earlier. The field getters throw if a numeric
	 * field is not numeric, and the fixed message is returned when nothing was read.
	 */
	public String ReadCardInfo() throws IOException
	{
		
		Files ioFile = new Files(context);
		
		byte[] cardInfo = new byte[256];
		
		int nlen = ioFile.ReadByteToBuf("wz.txt", cardInfo);
		if(nlen > 0)
		{
			ioFile.DeleteFile("wz.txt");
			if (pNo != null) {

				tmpStr = new String(pNo);
			
				tmpStr = MakeCode(GetSID(gRq, gBh));
			}
			
			return String.format("姓名：%s 性别：%s 民族：%s 出生日期：%s 住址：%s 身份证号：%s 签发机关：%s 有效期：%s-%s",
					GetName(cardInfo),GetGender(cardInfo),GetNational(cardInfo),GetBirthday(cardInfo),
					GetAddress(cardInfo),GetIndentityCard(cardInfo),GetIssued(cardInfo),GetStartDate(cardInfo),
					GetEndDate(cardInfo));
		}
		
		return "读取身份证信息文件失败！";
	}
	
	/**
	 * Both paths are plain prefixes joined with the file names, so they need a trailing separator.
	 * The native result code is returned unchanged, and tmpStr must already be set for the decoder
	 * to receive a code.
	 */
	public int GetPic(String wltPath,String termBPath){
		Wlt w = new Wlt();
		String s = "";
		String filename ="";
		String sq = "";
		
		
		
		filename=""+wltPath+"zp.wlt";
		sq = ""+termBPath+"Termb.Lic";
		
		
			try {
				s = GetTmpStr();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.w("ComShell", "filename is:"+filename);
			Log.w("ComShell", "sq is:"+sq);
			Log.w("ComShell", "TmpStr is:"+s);
			int nRet = w.GetBmp(filename, s, sq);
			return nRet;
	}
	private String GetTmpStr()throws IOException {		
		String s="";
			s = tmpStr; 
		
		return s;
	}
	
	/**
	 * Same consume-and-refresh step as ReadCardInfo, but it returns the raw 256 bytes, or an empty
	 * array when nothing was read.
	 */
	public byte[] GetCardInfoBytes()throws IOException
	{
		Files ioFile = new Files(context);
		
		byte[] cardInfo = new byte[256];
		
		int nlen = ioFile.ReadByteToBuf("wz.txt", cardInfo);
		if(nlen > 0)
		{
			ioFile.DeleteFile("wz.txt");
			if (pNo != null) {

				tmpStr = new String(pNo);
			
				tmpStr = MakeCode(GetSID(gRq, gBh));
			}			
			return cardInfo;
		}
		
		return new byte[0];
	}
	/**
	 * The text block holds fixed UTF-16LE fields, two bytes per character, at offsets 0 (name),
	 * 30, 32, 36, 52, 122, 158, 188 and 204. No getter trims padding.
	 */
	public String GetName(byte[] data) throws UnsupportedEncodingException {
		byte[] name = new byte[30];
		Util.memcpy(name, 0, data, 0, 30);
		return new String(name, "UTF-16LE");
	}

	public String GetGender(byte[] data) throws UnsupportedEncodingException {
		byte[] gender = new byte[2];
		Util.memcpy(gender, 0, data, 30, 2);
		String sGender = new String(gender, "UTF-16LE");
		// A single character is parsed: "1" selects the first label, any other digit the second,
		// and a non-digit throws NumberFormatException.
		return (Integer.valueOf(sGender) == 1) ? "男" : "女";
	}

	public String GetNational(byte[] data) throws UnsupportedEncodingException {
		byte[] national = new byte[4];
		Util.memcpy(national, 0, data, 32, 4);
		return GetNationalFromCode(new String(national, "UTF-16LE"));
	}

	public String GetBirthday(byte[] data) throws UnsupportedEncodingException {
		byte[] birthday = new byte[16];
		Util.memcpy(birthday, 0, data, 36, 16);
		String sBirthday = new String(birthday, "UTF-16LE");
		// Expects eight digits in year, month, day order. For example, "19900101" becomes
		// 1990年01月01日.
		return String.format("%s年%s月%s日", sBirthday.substring(0, 4), sBirthday
				.substring(4, 6), sBirthday.substring(6, 8));
	}

	public String GetAddress(byte[] data) throws UnsupportedEncodingException {
		byte[] address = new byte[70];
		Util.memcpy(address, 0, data, 52, 70);
		return new String(address, "UTF-16LE");
	}

	public String GetIndentityCard(byte[] data)
			throws UnsupportedEncodingException {
		byte[] identity = new byte[36];
		Util.memcpy(identity, 0, data, 122, 36);
		return new String(identity, "UTF-16LE");
	}

	public String GetIssued(byte[] data) throws UnsupportedEncodingException {
		byte[] issued = new byte[30];
		Util.memcpy(issued, 0, data, 158, 30);
		return new String(issued, "UTF-16LE");
	}

	public String GetStartDate(byte[] data) throws UnsupportedEncodingException {
		byte[] start = new byte[16];
		Util.memcpy(start, 0, data, 188, 16);
		String sStart = new String(start, "UTF-16LE");
		return String.format("%s年%s月%s日", sStart.substring(0, 4), sStart
				.substring(4, 6), sStart.substring(6, 8));
	}

	public String GetEndDate(byte[] data) throws UnsupportedEncodingException {
		byte[] end = new byte[16];
		Util.memcpy(end, 0, data, 204, 16);
		String sEnd = new String(end, "UTF-16LE");
		String mEnd = "";
		String strTem;
		strTem = sEnd.substring(0, 4);
		strTem = strTem.trim();
		// When the first four characters, trimmed, equal the fixed marker text, that text is
		// returned alone instead of a date.
		if(strTem.equalsIgnoreCase("长期")){
			mEnd = strTem;
		} else {
			mEnd = String.format("%s年%s月%s日", sEnd.substring(0, 4), sEnd
					.substring(4, 6), sEnd.substring(6, 8));
		}
		return mEnd;
	}

	private String GetNationalFromCode(String nationalCode) {

		// The two-character code is parsed as decimal, so "01" maps to case 1. Numbers outside
		// 1..56 fall to the default, and a non-numeric code throws NumberFormatException.
		int n = Integer.valueOf(nationalCode);
		switch (n) {
		case 1:
			return "汉族";
		case 2:
			return "蒙古族";
		case 3:
			return "回族";
		case 4:
			return "藏族";
		case 5:
			return "维吾尔族";
		case 6:
			return "苗族";
		case 7:
			return "彝族";
		case 8:
			return "壮族";
		case 9:
			return "布依族";
		case 10:
			return "朝鲜族";
		case 11:
			return "满族";
		case 12:
			return "侗族";
		case 13:
			return "瑶族";
		case 14:
			return "白族";
		case 15:
			return "土家族";
		case 16:
			return "哈尼族";
		case 17:
			return "哈萨克族";
		case 18:
			return "傣族";
		case 19:
			return "黎族";
		case 20:
			return "傈僳族";
		case 21:
			return "佤族";
		case 22:
			return "畲族";
		case 23:
			return "高山族";
		case 24:
			return "拉祜族";
		case 25:
			return "水族";
		case 26:
			return "东乡族";
		case 27:
			return "纳西族";
		case 28:
			return "景颇族";
		case 29:
			return "柯尔克孜族";
		case 30:
			return "土族";
		case 31:
			return "达斡尔族";
		case 32:
			return "仫佬族";
		case 33:
			return "羌族";
		case 34:
			return "布朗族";
		case 35:
			return "撒拉族";
		case 36:
			return "毛难族";
		case 37:
			return "仡佬族";
		case 38:
			return "锡伯族";
		case 39:
			return "阿昌族";
		case 40:
			return "普米族";
		case 41:
			return "塔吉克族";
		case 42:
			return "怒族";
		case 43:
			return "乌孜别克族";
		case 44:
			return "俄罗斯族";
		case 45:
			return "鄂温克族";
		case 46:
			return "崩龙族";
		case 47:
			return "保安族";
		case 48:
			return "裕固族";
		case 49:
			return "京族";
		case 50:
			return "塔塔尔族";
		case 51:
			return "独龙族";
		case 52:
			return "鄂伦春族";
		case 53:
			return "赫哲族";
		case 54:
			return "门巴族";
		case 55:
			return "珞巴族";
		case 56:
			return "基诺族";
		default:
			return "其他";
		}

	}
	
	
	/**
	 * XORs the first len-1 bytes and compares the result with the last byte. len must be at least
	 * 1 and no more than data.length.
	 */
	private boolean checkId2Data(byte[] data,int len){
		byte byParity = 0;
		for (int i = 0; i < len - 1; i++) {
			byParity ^= data[i];
		}
		if (data[len - 1] == byParity) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * Result codes are -1 from the header test, -2 on a length mismatch, -3 on a parity mismatch,
	 * -4 when the status bytes at 7..8 are not 0x90 0x00, and 0 on success. The length rule is
	 * rLen = 8 + byte5*256 + byte6, so rLen 11 needs a length field of 3. Parity covers bytes 5
	 * through rLen-2.
	 */
	private static int recvTelcomCheck(byte[] rData, int rLen) {
		byte[] chkBuff = new byte[4196];
		if (rData[0] != (byte) 'S' && rData[1] != (byte) 'D' && rData[2] != (byte) 's'
				&& rData[3] != (byte) 'E' && rData[4] != (byte) 's') {
			return -1;
		}
		
		if (rLen != 8 + rData[5] * 256 + rData[6]) {
			return -2;
		}
		byte byParity = 0;
		for (int i = 0; i < rLen - 6; i++) {
			byParity ^= rData[5 + i];
		}
		if (rData[rLen - 1] == byParity) {
			if (rData[7] == (byte) 0x90 && rData[8] == 0x00) {
				return 0;
			}
			return -4;
		}
		return -3;
	}
	
	@SuppressLint("SdCardPath")
	private void writeWltFile(byte[] wltBuff)
	{
		// Writes the whole buffer to this fixed path, replacing any earlier content. Failures are
		// only printed.
		String wltFilename = "/mnt/sdcard/zp.wlt";
		File file = new File(wltFilename);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		try {
			FileOutputStream fos = new FileOutputStream(wltFilename);
			fos.write(wltBuff);
			fos.flush();
			fos.close();				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Produces two lowercase hex digits, high nibble first, so 0xA5 gives "a5".
	 */
	static String toHexStringNoSpace(byte b) {  
      char[] buffer = new char[2];  
      buffer[0] = Character.forDigit((b>>4) & 0x0f, 16);  
        buffer[1] = Character.forDigit(b & 0x0f, 16);  
        return new String(buffer);  
    }  
public static String HexToString(byte[] b, int len) {  
      StringBuffer buffer = new StringBuffer();  
        for (int i=0; i<len; i++) {  
            buffer.append(toHexStringNoSpace(b[i]));  
        }  
        // Uppercased at the end, so {0xA5, 0x0F} with len 2 gives "A50F".
        return buffer.toString().toUpperCase();  
    } 

/**
 * Reads characters 4..11 and 12..21 as decimal ints. A ten-digit part above 2147483647 throws
 * NumberFormatException.
 */
public static byte[] GetSID(String instr) {
	byte[] brq = new byte[4];
	byte[] bbh = new byte[4];
	byte[] pNo = new byte[32];
	byte[] sid = new byte[8];
 	String text = instr;	
	String srq = text.substring(4, 12);
	String sbh = text.substring(12, 22);
	
 	int rq = Integer.parseInt(srq);
	int bh = Integer.parseInt(sbh);

	brq = intToByte(rq);
	bbh = intToByte(bh);

	System.arraycopy(brq, 0, sid, 0, 4);	//数据部分
	System.arraycopy(bbh, 0, sid, 4, 4);

 	return sid;
}
/**
 * Packs the low 32 bits of each value little-endian, rq into sid[0..3] and bh into sid[4..7]. For
 * example, rq=0x01020304 gives 04 03 02 01.
 */
public static byte[] GetSID(long rq,long bh) {
	byte[] brq = new byte[4];
	byte[] bbh = new byte[4];
	byte[] sid = new byte[8];
 	

	brq = intToByte(rq);
	bbh = intToByte(bh);

	System.arraycopy(brq, 0, sid, 0, 4);	//数据部分
	System.arraycopy(bbh, 0, sid, 4, 4);

 	return sid;
}

// 每秒对应的一行：SID 各字节与时间标记字节的对应顺序
private static byte lxTable[][] =
{
		{1, 2, 4, 3, 6, 5, 0, 7},
		{4, 2, 1, 6, 5, 0, 3, 7},
		{2, 5, 4, 6, 0, 3, 1, 7},
		{5, 1, 0, 4, 2, 6, 3, 7},
		{3, 5, 1, 0, 6, 2, 4, 7},
		{5, 0, 2, 3, 4, 6, 1, 7},
		{6, 3, 5, 2, 1, 4, 0, 7}
			
};
/**
 * Changes buf in place and returns it as 16 uppercase hex characters. The date digits yyyyMMdd
 * become mark[0..3] and the time digits HHmmss become mark[4..6], both little-endian. For
 * 13:45:30, ntime=134530=0x20D82, so mark[4..6]=0x82,0x0D,0x02. buf[3] gets the seconds added (30)
 * and is never XORed. Row 30%7=2 of lxTable is chosen, and its first seven entries select the mark
 * bytes XORed into buf[0..2] and buf[4..7].
 */
public static String MakeCode(byte[] buf) throws IOException{
	 


    byte[] mark = new byte[8];
    
    Time t=new Time();
    t.setToNow();
    int y = t.year;
    // Time months count from 0, so one is added to get a calendar month.
    int mon = t.month + 1;
    int d = t.monthDay;
    int h = t.hour;
    int min = t.minute;
    int s = t.second;
    
    int nday = (((y * 100) + mon) * 100) + d;
    int ntime = (((h * 100) + min) * 100) + s;
    int nsec = s;

    mark[0] = (byte)(nday&0x000000ff);
    mark[1] = (byte)((nday>>8)&0x000000ff);
    mark[2] = (byte)((nday>>16)&0x000000ff);
    mark[3] = (byte)((nday>>24)&0x000000ff);

    mark[4] = (byte)(ntime&0x000000ff);
    mark[5] = (byte)((ntime>>8)&0x000000ff);
    mark[6] = (byte)((ntime>>16)&0x000000ff);
    mark[7] =0;

    buf[3] += nsec;
    
    int n = nsec%7;

    for(int i=0; i<7; i++){
        if(i < 3)
            buf[i] ^= mark[lxTable[n][i]];
        else
            buf[i+1] ^= mark[lxTable[n][i]];
    }

    String str = HexToString(buf, 8);
    return str;
}

//把返回数据{"outData", byte[]  , "nReadBytes"} 第一个返回的是纯数据（长度可变）第二参数是有多少字节数
private byte[] GetDataFromHash(HashMap<String, Object> hashData){
	// The copy length comes from nReadBytes. If that key is missing, parseInt("null") throws
	// NumberFormatException. If the copy fails, the exception is printed and a zero-filled array
	// of that length is returned.
	byte[] tmpData = new byte[GetBytesFromHash(hashData)];
	try {
		Util.memcpy(tmpData, 0, (byte[]) hashData.get("outData"), 0, GetBytesFromHash(hashData));
	} catch (Exception e) {
		e.printStackTrace();
	}
	return tmpData;
}

private int GetBytesFromHash(HashMap<String, Object> hashData){
	return Integer.parseInt(String.valueOf(hashData.get("nReadBytes")));
}


	/**
	 * Keeps only the low 32 bits, little-endian; higher bits are dropped.
	 */
	private static byte[] intToByte(long i) {  
	    byte[] result = new byte[4];  
	    result[0] = (byte)( (0xff&i));  
	    result[1] = (byte)((0xff00&i) >> 8);  
	    result[2] = (byte)((0xff0000&i) >> 16);  
	    result[3] = (byte)((0xff000000&i) >> 24);  
	    return result;  
	} 
	
	
}
