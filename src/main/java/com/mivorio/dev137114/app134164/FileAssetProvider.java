/*
 * Serves files from the app's assets through content URIs, taking the URI path without its leading
 * slash as the asset name. openAssetFile and openTypedAssetFile open that asset with AssetManager,
 * and query reports its name, size and a fixed JPEG MIME type in a one-row cursor. The write
 * operations change nothing and report zero rows or null. The AssetManager is captured in
 * onCreate, so every read depends on it having run first.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;
	
	// routine to return user-friendly error message
	private static String getOpenErrorMessage(Uri uri) {
		// Formats the unable_to_open_file string with the URI, giving the text carried by the
		// FileNotFoundException.
		final Context c = MivorioAcraApplication.a();
		final String s = c.getString(R.string.unable_to_open_file, uri);
		return s;
	}

	@Override
	public int delete(Uri uri, String f2, String[] f3) {
		return 0;
	}

	@Override
	public String getType(Uri arg0) {
		// Every URI is reported as JPEG, whatever the asset actually holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		assetManager = context.getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String f2)
			throws FileNotFoundException {
		// Strips the leading slash, so a URI with path "/img/photo.jpg" opens the asset
		// "img/photo.jpg".
		final String filename = uri.getPath().substring(1);
		AssetFileDescriptor assetFile = null;
		if (filename != null) {
			try {
				// AssetManager.openFd fails with IOException for assets stored compressed; that
				// failure is reported as FileNotFoundException.
				assetFile = assetManager.openFd(filename);
			} catch (IOException e) {
				throw new FileNotFoundException(getOpenErrorMessage(uri));
			}
		} else {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
		return assetFile;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String f2) {
		// Descriptors are served only through openAssetFile and openTypedAssetFile.
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
			Bundle opts) throws FileNotFoundException {
		// The MIME filter and options are ignored; the lookup matches openAssetFile.
		final String filename = uri.getPath().substring(1);
		AssetFileDescriptor assetFile = null;
		if (filename != null) {
			try {
				assetFile = assetManager.openFd(filename);
			} catch (IOException e) {
				throw new FileNotFoundException(getOpenErrorMessage(uri));
			}
		} else {
			throw new FileNotFoundException(getOpenErrorMessage(uri));
		}
		return assetFile;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String f3, String[] f4,
			String f5) {
		// Projection, selection and sort order are ignored; the cursor always holds one row for
		// the named asset.
		final String filename = uri.getPath().substring(1);
		long fileLength = 0;
		if (filename != null) {
			try {
				AssetFileDescriptor assetFile = assetManager.openFd(filename);
				if (assetFile != null) {
					fileLength = assetFile.getLength();
					// The descriptor is only needed for its length, so it is closed straight away.
					assetFile.close();
				}
			} catch (IOException e) {
			}
		}
		// the size column is only reported when the length is known
		final String[] columns = fileLength == 0
			? new String[] { 
				"_display_name",
				"mime_type",
				"_data" 
			}
			: new String[] { 
				"_display_name",
				"_size",
				"mime_type",
				"_data" 
			};
		final MatrixCursor cursor = new MatrixCursor(columns);
		// With length 0 (unknown or unopenable) the row has three values and no size; otherwise
		// the size sits second, and _data holds the last path segment rather than a full path.
		if (fileLength == 0) {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });			
		} else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment() });			
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String f3, String[] f4) {
		// Updates are accepted but change nothing, reporting zero rows.
		return 0;
	}
}
