package com.brilavex;

/**
 * Told of the reader's Bluetooth link state; the app hands it in through
 * BtReaderClient.setCallBack.
 */
public interface IClientCallBack {
	void onBtState(boolean connected);
}
