// Stand-in for the Sunmi printer service's AIDL callback interface (a device): the results the service reports.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {
	void onRunResult(boolean isSuccess) throws RemoteException;

	void onReturnString(String result) throws RemoteException;

	void onRaiseException(int code, String msg) throws RemoteException;

	void onPrintResult(int code, String msg) throws RemoteException;

	abstract class Stub extends Binder implements ICallback {
		public IBinder asBinder() {
			return this;
		}
	}
}
