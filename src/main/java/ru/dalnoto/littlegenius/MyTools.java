package ru.dalnoto.littlegenius;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: the assets' JSON data and drawables looked up by name.
 */
public class MyTools {

	Context context;

	public MyTools(Context context) {
		this.context = context;
	}

	/**
	 * Reads an asset as UTF-8 JSON. A missing or unreadable file is logged and gives an empty
	 * object, so the callers' JSONException paths handle it.
	 */
	public JSONObject loadJsonFile(String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e("MyTools", "cannot load " + path, e);
			return new JSONObject();
		}
	}

	/** Closes a sound's descriptor that a failed start left open; null is one never opened. */
	public static void closeQuietly(AssetFileDescriptor descriptor) {
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException e) {
				Log.e("MyTools", "cannot close a sound", e);
			}
		}
	}

	/** The id of this app's drawable of that name, 0 where there is none. */
	public int getResourcesIdByName(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
