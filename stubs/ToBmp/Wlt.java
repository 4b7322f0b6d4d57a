/*
 * Stand-in for the vendor's photo decoder (the class ToBmp.Wlt and its native library Wlt),
 * which no registry serves. It decodes nothing and writes no bitmap. Its licence check never
 * passes: every photo file that can be read is answered with LICENCE_REFUSED.
 */
package ToBmp;

import java.io.FileInputStream;
import java.io.IOException;

public class Wlt {
	/** The .wlt photo file can't be read. */
	public static final int FILE_UNREADABLE = -1;
	/** The licence file does not licence this reader. */
	public static final int LICENCE_REFUSED = -2;

	public int GetBmp(String wltFile, String code, String licFile) {
		try (FileInputStream in = new FileInputStream(wltFile)) {
			in.read();
		} catch (IOException e) {
			return FILE_UNREADABLE;
		}
		return LICENCE_REFUSED;
	}
}
