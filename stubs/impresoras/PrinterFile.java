// Stand-in helper shared by every printer stand-in: the one text file all of them append what they print to,
// System.getProperty("orderlan.printer.file", "target/printer.txt").
package impresoras;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class PrinterFile {
	public static void escribir(String texto) {
		escribir(texto.getBytes(StandardCharsets.UTF_8));
	}

	public static synchronized void escribir(byte[] bytes) {
		File file = new File(System.getProperty("orderlan.printer.file", "target/printer.txt")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
