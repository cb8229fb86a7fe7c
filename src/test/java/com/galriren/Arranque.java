package com.galriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.galriren.utils.ScanActivity;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import javax.imageio.ImageIO;
import licencias.ServidorLicencias;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import servidor.Servidor;

/**
 * The program's start here: Robolectric plays Android. Starts the server stand-ins (back office, licences) on
 * 127.0.0.1, points the app's settings at them, then runs the app from its launcher activity (or the one named by -Dactividad),
 * follows each activity that the app starts and draws each screen (and a dialog on it) to target/pantallas.
 * ScanActivity gets the camera's frame from -Dorderlan.camera.image.
 * Run: mvn -B test -Dtest=Arranque [-Dactividad=Login] [-Dpuerto=8083]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Servidor servidor = Servidor.iniciar(Integer.getInteger("puerto", 8083));
		HttpServer licencias = ServidorLicencias.start(0);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("host_orderlan_server", "127.0.0.1")
				.putString("port_orderlan_server", String.valueOf(servidor.getPort()))
				.putString("url_servidor_licencias", "http://127.0.0.1:" + licencias.getAddress().getPort() + "/").commit();
		String nombre = System.getProperty("actividad", "Splash");
		Intent intent = new Intent(app, Class.forName(nombre.contains(".") ? nombre : "com.galriren.orderlan." + nombre));
		File carpeta = new File("target/pantallas");
		carpeta.mkdirs();
		try {
			for (int i = 1; intent != null && i <= 10; i++) {
				Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
				if (activity instanceof ScanActivity) fotograma(activity);
				esperar();
				String base = carpeta + "/" + i + "_" + activity.getClass().getSimpleName();
				dibujar(activity.getWindow().getDecorView(), base + ".png");
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) dibujar(dialog.getWindow().getDecorView(), base + "_dialogo.png");
				System.out.println("Pantalla: " + base + ".png");
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			servidor.parar();
			licencias.stop(0);
		}
	}

	/** Lets the app's background work end and the main looper run what it posts, a few seconds at most. */
	private static void esperar() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
		}
	}

	/**
	 * The camera's preview frame for the screen that opened it (ScanActivity's camara): the image of -Dorderlan.camera.image
	 * (if given) on white, as its Y plane (luminance bytes).
	 */
	public static void fotograma(Activity pantalla) throws Exception {
		Camera camara = ReflectionHelpers.getField(pantalla, "camara");
		Camera.Size tam = camara.getParameters().getPreviewSize();
		BufferedImage frame = new BufferedImage(tam.width, tam.height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = frame.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, tam.width, tam.height);
		String ruta = System.getProperty("orderlan.camera.image");
		if (ruta != null) g.drawImage(ImageIO.read(new File(ruta)), 0, 0, null);
		shadowOf(camara).invokePreviewCallback(((DataBufferByte) frame.getRaster().getDataBuffer()).getData());
	}

	private static void dibujar(View v, String fichero) throws Exception {
		if (v.getWidth() == 0 || v.getHeight() == 0) return;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(fichero)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
