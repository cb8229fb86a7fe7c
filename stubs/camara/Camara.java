// Stand-in for the device camera: it hands over one frame, decoded from the image file whose path
// is the system property "orderlan.camera.image" (property unset or file unreadable = no frame).
package camara;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Camara {

	public static Bitmap capturarFrame() {
		String ruta = System.getProperty("orderlan.camera.image");
		return ruta == null ? null : BitmapFactory.decodeFile(ruta);
	}
}
