/*
 * Copies one file byte for byte through an 8 KiB buffer.
 */
package com.dalritra.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具。
 */
public class FileUtil {

	/**
	 * 复制文件，目标已存在时覆盖。
	 */
	public static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// Opened inside the outer try, so the input stream is still closed when creating dest
			// fails.
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
