/*
 * Loads the native library "megjb" when the application process starts.
 */
package melvorio.game.android;

import android.app.Application;

public class ZwApplication extends Application{
	@Override
	public void onCreate() {
		System.loadLibrary("megjb");
	}
}
