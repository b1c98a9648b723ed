/*
 * Lets the Unity scripts pick an image from the gallery and receive its file path. onCreate stores
 * the instance in a static field, getGalleryPath starts a pick on the external image store, and
 * onActivityResult looks up the chosen row's DATA column and sends that path to the "CameraPlugin"
 * object's OnGalleryPath.
 */
package com.quabevel.armiku;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MikuActivity extends UnityPlayerActivity {
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static MikuActivity _mikuActivity;
	private static final int REQUEST_GALLERY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_mikuActivity = this;
	}

	public void getGalleryPath() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any other request code, sends nothing to Unity.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			String[] columns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
			cursor.moveToFirst();
			String path = cursor.getString(0);
			cursor.close();
			UnityPlayer.UnitySendMessage("CameraPlugin", "OnGalleryPath", path);
		}
	}
}
