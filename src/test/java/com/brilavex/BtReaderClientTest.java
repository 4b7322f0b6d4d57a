package com.brilavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import ToBmp.Wlt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import reader.ReaderDevice;

@RunWith(RobolectricTestRunner.class)
public class BtReaderClientTest {
	private static final String MAC = "00:11:22:33:44:55";
	// Fields, little-endian: 5, 1, 20190624, 1234567890.
	private static final byte[] SAM = {5, 0, 1, 0, (byte) 0xA0, 0x15, 0x34, 0x01, (byte) 0xD2, 0x02,
			(byte) 0x96, 0x49, 0, 0, 0, 0};
	private static final byte[] TEXT = ReaderDevice.cardText("张三", "1", "01", "19900307",
			"北京市东城区景山前街4号", "110101199003071234", "北京市公安局东城分局", "20200307", "长期");

	private Activity activity;
	private BluetoothSocket bluetoothSocket;
	private ShadowBluetoothSocket socket;
	private BtReaderClient client;

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		bluetoothSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		socket = shadowOf(bluetoothSocket);
		client = new BtReaderClient(activity);
	}

	@After
	public void tearDown() {
		client.Destroy();
	}

	/** Puts the card (null for none) on a reader and links to it. */
	private void linkReader(ReaderDevice.Card card) {
		new ReaderDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), SAM, card).start();
		assertTrue(client.connectBt(MAC));
	}

	private static ReaderDevice.Card card(byte[] finger, byte[] newAddress) {
		return new ReaderDevice.Card(TEXT, filled(1024, 7), finger, newAddress);
	}

	private static byte[] filled(int len, int value) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) (value + i);
		}
		return bytes;
	}

	private void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aclBroadcastsReachTheCallbackUntilDestroy() throws IOException {
		List<Boolean> states = new ArrayList<>();
		client.setCallBack(states::add);
		// Another device links before the reader is connected: no status query, no crash.
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals(List.of(true), states);
		states.clear();
		assertTrue(client.connectBt(MAC));

		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		byte[] query = new byte[10];
		assertEquals(10, socket.getOutputStreamSink().read(query));
		assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 3, 0x11,
				(byte) 0xFF, (byte) 0xED}, query);
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertEquals(List.of(true, false), states);

		client.Destroy();
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		client.Destroy();
		assertEquals(List.of(true, false), states);
	}

	@Test
	public void connectBtOpensTheLinkAndIsFalseWhenTheSocketCannotConnect() {
		assertTrue(client.connectBt(MAC));
		assertTrue(bluetoothSocket.isConnected());
		assertTrue(client.disconnectBt());
		assertFalse(bluetoothSocket.isConnected());

		// The shadow throws the set exception from connect on a closed socket.
		socket.setConnectException(new IOException("refused"));
		assertFalse(client.connectBt(MAC));
	}

	@Test
	public void samCommandsAnswerFromTheReader() {
		linkReader(null);
		assertTrue(client.ResetSam());
		assertTrue(client.GetSamStatus());
		assertEquals("05.01-20190624-1234567890", client.GetPNO());
		assertEquals(20190624L, client.gRq);
		assertEquals(1234567890L, client.gBh);
	}

	@Test
	public void aSilentReaderGivesFalseAndEmpty() {
		assertTrue(client.connectBt(MAC));
		assertFalse(client.ResetSam());
		assertFalse(client.GetSamStatus());
		assertEquals("", client.GetPNO());
	}

	@Test
	public void cardIsFoundSelectedAndReadIntoFields() throws IOException {
		linkReader(card(null, null));
		assertTrue(client.SearchCard());
		assertTrue(client.SelectCard());
		assertTrue(client.ReadCard());
		assertEquals("姓名：张三 性别：男 民族：汉族 出生日期：1990年03月07日 住址：北京市东城区景山前街4号"
				+ " 身份证号：110101199003071234 签发机关：北京市公安局东城分局 有效期：2020年03月07日-长期",
				client.ReadCardInfo().replaceAll(" +", " "));
		assertEquals("读取身份证信息文件失败！", client.ReadCardInfo());

		assertTrue(client.ReadCard());
		assertArrayEquals(TEXT, client.GetCardInfoBytes());
	}

	@Test
	public void fieldRulesForGenderNationAndDates() throws IOException {
		byte[] text = ReaderDevice.cardText("李四", "2", "97", "20010911", "", "", "", "20150101", "20250101");
		assertEquals("女", client.GetGender(text));
		assertEquals("其他", client.GetNational(text));
		assertEquals("2025年01月01日", client.GetEndDate(text));
	}

	@Test
	public void fingerDataIsYieldedOnceAfterReadCardWithFinger() throws IOException {
		byte[] finger = filled(1024, 3);
		linkReader(card(finger, null));
		assertTrue(client.ReadCardWithFinger());
		assertArrayEquals(TEXT, client.wzTxt);
		byte[] got = new byte[1024];
		assertTrue(client.GetFingerData(got));
		assertArrayEquals(finger, got);
		assertFalse(client.GetFingerData(got));
	}

	@Test
	public void aCardWithoutFingerDataStillReads() throws IOException {
		linkReader(card(null, null));
		assertTrue(client.ReadCardWithFinger());
		assertFalse(client.GetFingerData(new byte[1024]));
		assertEquals(256, client.GetCardInfoBytes().length);
	}

	@Test
	public void readNewAddrCopiesTheSeventyBytes() {
		byte[] newAddress = filled(70, 40);
		linkReader(card(null, newAddress));
		byte[] got = new byte[70];
		assertTrue(client.ReadNewAddr(got));
		assertArrayEquals(newAddress, got);
	}

	@Test
	public void getPicHandsThePhotoToTheDecoder() throws IOException {
		linkReader(card(null, null));
		assertTrue(client.ReadCard());
		String files = activity.getFilesDir().getPath() + "/";
		assertEquals(Wlt.LICENCE_REFUSED, client.GetPic(files, files));
		assertEquals(Wlt.FILE_UNREADABLE, client.GetPic(activity.getCacheDir().getPath() + "/", files));
	}

	@Test
	public void failureStatusesLeaveNoCardData() throws IOException {
		linkReader(null);
		assertFalse(client.SearchCard());
		assertFalse(client.SelectCard());
		assertFalse(client.ReadCard());
		assertFalse(client.ReadCardWithFinger());
		assertFalse(client.ReadNewAddr(new byte[70]));
		assertEquals("读取身份证信息文件失败！", client.ReadCardInfo());
		assertEquals(0, client.GetCardInfoBytes().length);
		assertFalse(client.GetFingerData(new byte[1024]));
	}

	@Test
	public void sidAndCode() throws IOException {
		byte[] sid = {1, 2, 0, 0, (byte) 0xD2, 0x04, 0, 0};
		assertArrayEquals(sid, BtReaderClient.GetSID(513, 1234));
		assertArrayEquals(sid, BtReaderClient.GetSID("0501000005130000001234"));

		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(1709642096000L); // 2024-03-05 12:34:56
		assertEquals("D6364038D305E2B1", BtReaderClient.MakeCode(sid));
	}
}
