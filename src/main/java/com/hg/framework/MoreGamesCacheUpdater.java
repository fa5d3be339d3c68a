/*
 * Runs on a low-priority thread and refreshes an on-disk copy of a zipped web package. It fetches
 * a hash file next to the zip and compares it with the hash saved by the last successful run. Only
 * when they differ does it download the zip, check its MD5, clear the cache directory, unpack the
 * entries and finally write the new hash file. Download, hash and storage failures are logged and
 * end the run, while a failing zip entry is only skipped.
 */
package com.hg.framework;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGamesCacheUpdater extends Thread {

    private final String url;
    private File mCacheDirectory;
    private String mModuleIdentifier;
    private boolean mEnableDebugLogs;

    public MoreGamesCacheUpdater(String moduleIdentifier, boolean enableDebugLogs, String url, File cacheDirectory) {
        super();
        setPriority(MIN_PRIORITY);
        this.url = url;
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = enableDebugLogs;
        mCacheDirectory = cacheDirectory;
    }

    /**
     * Returns the digest as lowercase hex with two characters per byte, for example byte 0x0A as
     * "0a" and -1 as "ff", giving 32 characters; if MD5 is unavailable, it returns an empty
     * string.
     */
    private String computeMd5(byte[] dataBytes) {
    	String digestStr = "";
        try {
             MessageDigest messageDigest = MessageDigest.getInstance("MD5");
             messageDigest.update(dataBytes);
             StringBuilder hexString = new StringBuilder();
             byte[] digest = messageDigest.digest();
             for (byte element : digest) {
                hexString.append(String.format("%02x", element));
             }
             digestStr = hexString.toString();
        }
        catch (NoSuchAlgorithmException e) {
        	Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "compute MD5 Hash", e);
        }
        return digestStr;
    }

    /**
     * Returns the whole response body, or null on any IOException; the connection is disconnected
     * in every case.
     */
    private byte[] download(String url) {
		byte[] requestContent = null;
		HttpURLConnection connection = null;
    	try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			try (InputStream input = connection.getInputStream()) {
				requestContent = readFromStream(input);
			}
		} catch (IOException e) {
			Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "MoreGames WebActivity: download " + url, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return requestContent;
    }

	/**
	 * Normalized the same way as the downloaded hash in run, lower case and trimmed; a missing md5
	 * file, as on a first run, is logged and leaves the result empty.
	 */
	private String getCachedHash() {
    	String md5 = "";
    	try {
			FileInputStream cacheStream = new FileInputStream(new File(mCacheDirectory, "md5"));
			byte[] content = readFromStream(cacheStream);
			cacheStream.close();
			md5 = new String(content).toLowerCase(Locale.US).trim();
		} catch (IOException e) {
			Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "get cached hash", e);
		}
		return md5;
    }

    private byte[] readFromStream(InputStream input) throws IOException {
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count;
		// Collects the stream in chunks of 1024 bytes until the end of the stream.
		while ((count = input.read(data)) > 0) {
			outputBuffer.write(data, 0, count);
		}
		byte[] content = outputBuffer.toByteArray();
		outputBuffer.close();
		return content;
	}

    @Override
	public void run() {
    	if (mEnableDebugLogs) {
    		Log.i(MoreGamesBackendRichMoreGames.LOG_TAG, "start downloading " + url);
    	}

    	// The hash URL is the zip URL in lower case with ".zip" replaced by ".md5", so
    	// .../Android.zip becomes .../android.md5; replace changes every occurrence in the string.
    	byte[] content = download(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
    	if (content == null) {
    		Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "failed to load moregames md5 hash.");
    		return;
    	}
		// Compared next with getCachedHash; equal hashes mean the cached package is current and
		// the zip is not downloaded.
		String md5 = new String(content).toLowerCase(Locale.US).trim();

		// already up-to-date?
		if (md5.equals(getCachedHash())) {
			if (mEnableDebugLogs) {
				Log.i(MoreGamesBackendRichMoreGames.LOG_TAG, "moregames hash is up to date.");
			}
			return;
		}

		// download new data
		byte[] zipContent = download(url);
		if (zipContent == null) {
    		Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "failed to load moregames cache.");
    		return;
    	}

		// check md5
		String realHash = computeMd5(zipContent).toLowerCase(Locale.US).trim();
		// A mismatch stops the run before the old cache is touched, so the previous content stays
		// in place.
		if (!md5.equals(realHash)) {
    		Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "md5 hash failed. " +
    				"Has " + realHash + ", expected: " + md5);
    		return;
    	}

		// delete old cache
		if (mCacheDirectory.exists()) {
			// Only direct children are deleted, and File.delete removes a directory only when it
			// is empty.
			for (File file : mCacheDirectory.listFiles()) {
				file.delete();
			}
			mCacheDirectory.delete();
		}

		// make cache dir
		mCacheDirectory.mkdirs();

		try {
			ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(zipContent));
			ZipEntry zipEntry;

			byte[] data = new byte[1024];
			while ((zipEntry = zipInput.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					// do nothing
				} else {
					// A failed entry is logged and extraction continues with the next entry.
					try {
						File file = new File(mCacheDirectory, zipEntry.getName());
						// skip entries that would end up outside the cache directory
						if (file.getCanonicalPath().startsWith(mCacheDirectory.getCanonicalPath() + File.separator)) {
							// Files in subfolders need their parent directories created here,
							// since directory entries themselves are skipped.
							file.getParentFile().mkdirs();
							FileOutputStream dataStream = new FileOutputStream(file);
							int count;
							// Reading from the ZipInputStream stops at the end of the current
							// entry, so each file receives only its own bytes.
							while ((count = zipInput.read(data)) > 0) {
								dataStream.write(data, 0, count);
							}
							dataStream.close();
						} else {
							Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "store moregames zip #" + zipEntry.getName());
						}
					} catch (IllegalArgumentException e) {
						Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "store moregames zip #" + zipEntry.getName(), e);
					} catch (IOException e) {
						Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "store moregames zip #" + zipEntry.getName(), e);
					}
				}
				zipInput.closeEntry();
			}
		} catch (IOException e) {
			Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "store moregames zip", e);
			return;
		}

		// finally store hash
		try {
			// Written last, so a run that fails after clearing the cache leaves no md5 file and
			// the next run downloads again; the raw downloaded bytes are stored, and getCachedHash
			// normalizes them on reading.
			FileOutputStream outputHash = new FileOutputStream(new File(mCacheDirectory, "md5"));
			outputHash.write(content);
			outputHash.close();
		} catch (IOException e) {
			Log.e(MoreGamesBackendRichMoreGames.LOG_TAG, "store moregames md5", e);
			return;
		}

		if (mEnableDebugLogs) {
			Log.i(MoreGamesBackendRichMoreGames.LOG_TAG, "stored moregames cache. hash=" + realHash + ", size=" + zipContent.length);
		}
	}
}
