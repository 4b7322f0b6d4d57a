package com.brilavex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

/** The RFCOMM link to the reader, over the serial-port profile. */
public class Communication {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int POLL_MS = 5;

	public boolean bCcOk = false;
	private final BluetoothSocket socket;
	private final InputStream in;
	private final OutputStream out;

	public Communication(String mac) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IOException("no Bluetooth adapter");
		}
		BluetoothDevice device;
		try {
			device = adapter.getRemoteDevice(mac);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad MAC address " + mac, e);
		}
		socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		socket.connect();
		in = socket.getInputStream();
		out = socket.getOutputStream();
		bCcOk = true;
	}

	public void SendMessage(byte[] buf, int len) throws IOException {
		out.write(buf, 0, len);
		out.flush();
	}

	/**
	 * Reads until len bytes have come or timeoutMs has passed. The map holds "outData" (the bytes)
	 * and "nReadBytes" (their count), and is empty when nothing came.
	 */
	public HashMap<String, Object> ReceiveMessage(int len, int timeoutMs) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		byte[] buf = new byte[len];
		int n = 0;
		// Time is counted in the waits themselves, so a test's paused clock does not stop it.
		int waited = 0;
		try {
			while (n < len && waited < timeoutMs) {
				int available = in.available();
				if (available > 0) {
					n += in.read(buf, n, Math.min(available, len - n));
				} else {
					Thread.sleep(POLL_MS);
					waited += POLL_MS;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (n > 0) {
			result.put("outData", buf);
			result.put("nReadBytes", n);
		}
		return result;
	}

	/** Drops the bytes waiting unread. */
	public void ClearBuff() {
		try {
			while (in.available() > 0) {
				in.skip(in.available());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Destroy() {
		bCcOk = false;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
