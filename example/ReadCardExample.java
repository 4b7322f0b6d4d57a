/*
 * An app reading an ID card through BtReaderClient. It runs under Robolectric, with the reader
 * stand-in from stubs/ holding one sample card: mvn -q test -Dtest=ReadCardExample
 * It prints each result and asserts nothing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.brilavex.BtReaderClient;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reader.ReaderDevice;

@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {
	private static final String MAC = "00:11:22:33:44:55";

	@Test
	public void readCard() throws Exception {
		// The host's part: an activity, the Bluetooth grant, and the reader with a card on it.
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(
						UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		byte[] samNumber = {5, 0, 1, 0, (byte) 0xA0, 0x15, 0x34, 0x01, (byte) 0xD2, 0x02, (byte) 0x96, 0x49,
				0, 0, 0, 0};
		byte[] text = ReaderDevice.cardText("张三", "1", "01", "19900307", "北京市东城区景山前街4号",
				"110101199003071234", "北京市公安局东城分局", "20200307", "长期");
		new ReaderDevice(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
				samNumber, new ReaderDevice.Card(text, new byte[1024], null, null)).start();

		// The app's part.
		BtReaderClient client = new BtReaderClient(activity);
		client.setCallBack(linked -> System.out.println("Bluetooth link: " + linked));
		System.out.println("connectBt: " + client.connectBt(MAC));
		System.out.println("GetSamStatus: " + client.GetSamStatus());
		System.out.println("GetPNO: " + client.GetPNO());
		System.out.println("SearchCard: " + client.SearchCard());
		System.out.println("SelectCard: " + client.SelectCard());
		System.out.println("ReadCard: " + client.ReadCard());
		System.out.println("ReadCardInfo: " + client.ReadCardInfo());
		String files = activity.getFilesDir().getPath() + "/";
		System.out.println("GetPic: " + client.GetPic(files, files));
		client.disconnectBt();
		client.Destroy();
	}
}
