/*
 * Writes a file or a whole directory tree into a ZIP archive. The public entry points check that
 * the source lies under a root and open the ZipOutputStream. They then pass a name offset to the
 * recursive worker, which walks directories and stores each regular file under a path relative to
 * the root, using forward slashes.
 */
package com.norteto.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class Zipper {
	public static void zip(File src, File zipf) throws FileNotFoundException,
			IOException {
		// a single file is named relative to its folder
		try (OutputStream out = new FileOutputStream(zipf)) {
			zip(src, src.isDirectory() ? src : src.getAbsoluteFile().getParentFile(), out);
		}
	}

	public static void zip(File src, File root, OutputStream out)
			throws IOException {
		if (!src.getAbsolutePath().startsWith(root.getAbsolutePath())) {
			throw new IllegalArgumentException("Not parent!");
		}
		try (ZipOutputStream zipo = new ZipOutputStream(out)) {
			zip(src.getAbsoluteFile(), root.getAbsolutePath().length() + 1, zipo);
		}
	}

	static void zip(File src, int nameOffset, ZipOutputStream zipout)
			throws IOException {
		if (src.isDirectory()) {
			// An empty directory adds no entry, so it does not appear in the archive.
			for (File f : src.listFiles()) {
				zip(f, nameOffset, zipout);
			}
		} else {
			// nameOffset skips the root path and the separator after it,
			// leaving the entry name relative to the root
			String relPath = src.getPath().substring(nameOffset)
					.replace('\\', '/');

			zipout.putNextEntry(new ZipEntry(relPath));

			try (InputStream is = new FileInputStream(src)) {
				// Copies the file's bytes into the current entry; the try closes only the input
				// stream, leaving zipout open for later entries.
				IOUtils.copy(is, zipout);
			}
			zipout.closeEntry();
		}
	}

	private Zipper() {
	}
}
