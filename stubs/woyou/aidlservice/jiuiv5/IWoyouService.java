// Stand-in for the Sunmi built-in printer service (a device), AIDL style: Stub.asInterface gives a printer that is
// present and appends what it prints (text, line feeds, raw bytes) to impresoras.PrinterFile. The customer LCD
// calls are accepted and show nothing.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import impresoras.PrinterFile;

/**
 * Text, line feeds and raw bytes go to PrinterFile; font, alignment, bitmap and LCD calls do
 * nothing, and callbacks are never called.
 */
public interface IWoyouService extends IInterface {
	void printText(String text, ICallback callback) throws RemoteException;

	void lineWrap(int n, ICallback callback) throws RemoteException;

	void setFontSize(float fontsize, ICallback callback) throws RemoteException;

	void setAlignment(int alignment, ICallback callback) throws RemoteException;

	void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

	void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

	void sendLCDCommand(int flag) throws RemoteException;

	void sendLCDString(String string, ICallback callback) throws RemoteException;

	void sendLCDDoubleString(String topText, String bottomText, ICallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IWoyouService {
		public static IWoyouService asInterface(IBinder obj) {
			// A null binder yields an Impresora here; generated AIDL code returns null.
			return obj instanceof IWoyouService ? (IWoyouService) obj : new Impresora();
		}

		public IBinder asBinder() {
			return this;
		}
	}

	class Impresora extends Stub {
		public void printText(String text, ICallback callback) {
			PrinterFile.escribir(text);
		}

		public void lineWrap(int n, ICallback callback) {
			for (int i = 0; i < n; i++)
				PrinterFile.escribir("\n");
		}

		public void setFontSize(float fontsize, ICallback callback) {
		}

		public void setAlignment(int alignment, ICallback callback) {
		}

		public void printBitmap(Bitmap bitmap, ICallback callback) {
		}

		public void sendRAWData(byte[] data, ICallback callback) {
			PrinterFile.escribir(data);
		}

		public void sendLCDCommand(int flag) {
		}

		public void sendLCDString(String string, ICallback callback) {
		}

		public void sendLCDDoubleString(String topText, String bottomText, ICallback callback) {
		}
	}
}
