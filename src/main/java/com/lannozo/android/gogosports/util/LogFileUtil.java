/*
 * Appends one timestamped line per call to log.txt in a Gogosports folder on external storage,
 * making the folder when needed. The method is synchronized so lines from several threads never
 * interleave.
 */
package com.lannozo.android.gogosports.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends debug lines, each with its time, to Gogosports/log.txt on external storage. */
public class LogFileUtil {
	public static synchronized void writeToFile(String strLine) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Gogosports");
		dir.mkdirs();
		String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// true opens the file for appending, and the try-with-resources closes it after each line;
		// a failed write is only printed, never thrown.
		try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
			writer.write(strTime + " " + strLine + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
