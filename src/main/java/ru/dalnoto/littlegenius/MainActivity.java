package ru.dalnoto.littlegenius;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: the main screen's categories, laid out in the layout main.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	// Each category cell is tagged with its data file's name, as SubCatActivity's "file" wants it.
	public void onCatClick(View v) {
		Intent intent = new Intent(MainActivity.this, SubCatActivity.class);
		intent.putExtra("file", v.getTag().toString());
		startActivity(intent);
	}
}
