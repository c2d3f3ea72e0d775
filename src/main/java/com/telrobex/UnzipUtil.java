package com.telrobex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Takes single files out of a zip, such as the native library out of the apk.
 */
public class UnzipUtil {

	/**
	 * Writes the entry into destDir under the entry's own file name. Throws IOException when the
	 * zip or the entry is missing.
	 */
	public static void extractFile(String zipPath, String entryName, String destDir) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				throw new IOException(entryName + " not found in " + zipPath);

			File dest = new File(destDir, new File(entryName).getName());
			try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
		}
	}
}
