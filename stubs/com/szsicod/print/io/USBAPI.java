// Stand-in for the Rockchip printer SDK's USBAPI (a device): the built-in printer's USB port, always present.
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI implements InterfaceAPI {
	public USBAPI(Context context) {
	}
}
