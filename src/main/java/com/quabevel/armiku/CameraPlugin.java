/*
 * Camera helpers that play a shutter sound from an app asset, register a saved image in the media
 * store, write EXIF date and id tags, pass images to share targets, and find storage paths.
 * getFilapath returns either the primary external storage root or a removable card path from
 * getMount_sd. getMount_sd collects mount points from vold.fstab, drops the non-removable primary
 * storage, and keeps only paths that isMounted finds in /proc/mounts. The only shared state is the
 * sound pool and sample id kept between ShutterSound calls.
 */
package com.quabevel.armiku;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CameraPlugin {
	private Uri uriData;
	private static final String AUDIO = "shutter_sound.mp3";
	private int mId = -1;
	private SoundPool mPool;

	public void ShutterSound(Context context) {
		// 7 is the value of AudioSystem.STREAM_SYSTEM_ENFORCED, used if the lookup fails
		int iAudioStream = 7;
		try {
			// 設定ポイント:AudioSystemクラスのSTREAM_SYSTEM_ENFORCEDフィールドを取得
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Field streamField = audioSystemClass.getDeclaredField("STREAM_SYSTEM_ENFORCED");
			iAudioStream = streamField.getInt(null);
		} catch (Exception e) {
		}
		// The stream type comes from the reflected field or the default above; 10 is the most
		// sounds this pool plays at once. The previous shot's pool is released first.
		if (mPool != null)
			mPool.release();
		SoundPool sp = new SoundPool(10, iAudioStream, 0);
		mPool = sp;
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Plays at 0.2 volume on both channels, priority 0, no loop and normal rate; the
				// load status is not checked before playing.
				soundPool.play(sampleId, 0.2f, 0.2f, 0, 0, 1.0f);
			}
		});
		AssetManager am = context.getAssets();
		try {
			AssetFileDescriptor afd = am.openFd(AUDIO);
			// An IOException from openFd or close is swallowed, leaving mId as it was.
			mId = sp.load(afd, 1);
			afd.close();
		} catch (IOException e) {
		}

		// load() is asynchronous, so the sample is played by the listener above once it is
		// loaded; when the asset fails to open, nothing plays.
	}

	public void getGalleryPath(){
		// Delegates to the activity's static instance, which must already be set when this is
		// called.
		MikuActivity._mikuActivity.getGalleryPath();
	}

	/**
	 * Adds an external image row that points at filepath and returns the Uri from insert; the
	 * title also fills description, and datetaken is the current time in milliseconds.
	 */
	public Uri ContentResolver(Context context, String title, String filepath, String mime_type, float width, float height) {
		ContentResolver contentresolver = context.getContentResolver();
		Time mTime = new Time();
		mTime.setToNow();
		ContentValues contentvalues = new ContentValues(6);
		contentvalues.put("_data", filepath);
		contentvalues.put("mime_type", mime_type);
		contentvalues.put("title", title);
		contentvalues.put("datetaken", mTime.toMillis(false));
		contentvalues.put("description", title);
		contentvalues.put("width", width);
		contentvalues.put("height", height);
		return contentresolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
	}

	/**
	 * saveAttributes rewrites the file with the new DateTime and UserComment tags; on an
	 * IOException the trace is printed and the caller is not told.
	 */
	public void SecurityAdd(String filepath, String UUID, String DateTime){
		try {
			ExifInterface ex = new ExifInterface(filepath);
			ex.setAttribute(ExifInterface.TAG_DATETIME, DateTime);
			ex.setAttribute(ExifInterface.TAG_USER_COMMENT, UUID);
			ex.saveAttributes();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public void Share(Context context, Uri _uri, String text, String tag) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK lets a Context that is not an Activity start the chooser; the grant flags let
		// the chosen app open _uri.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The type is always image/png, whatever the file behind _uri holds.
		shareIntent.setType("image/png");

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
		shareIntent.putExtra(Intent.EXTRA_TEXT, tag);
		shareIntent.putExtra(Intent.EXTRA_STREAM, _uri);

	    Intent box  = Intent.createChooser(shareIntent, "Share");
	    // setFlags replaces the chooser's flags, so NEW_TASK is needed again here.
	    box.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(box);
	}

	public void makeDirectory(String dirpath, String DirName) {
		File makeDir = new File(dirpath, DirName);
		if (!makeDir.exists()) {
			// mkdirs also creates missing parents; its result is ignored, so a failed create goes
			// unnoticed.
			makeDir.mkdirs();
		}
	}

	public boolean checkFile(String filepath){
		File file = new File(filepath);
		return file.exists();
	}

	/**
	 * With isSD false, the parent of the public DCIM folder is returned, e.g.
	 * /storage/emulated/0/DCIM gives /storage/emulated/0; with isSD true, "" is returned when no
	 * mounted card is found.
	 */
	public String getFilapath(boolean isSD){
		File getDir = null;
		String getPath = "";

		if (isSD == false){
			getDir = Environment
	        		.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			getPath = getDir.getParent();
		}
		else {
			if( getMount_sd() != null ){
				getDir = new File(getMount_sd());
				getPath = getDir.getPath();
			}
		}
		return getPath;
	}

	private String getMount_sd() {
		List<String> mountList = new ArrayList<String>();
		String mount_sdcard = null;

		Scanner inFile = null;
		try {
			File file = new File("/system/etc/vold.fstab");
			inFile = new Scanner(new FileInputStream(file));
			while( inFile != null && inFile.hasNextLine() ){
				String tocken = inFile.nextLine();

				if( tocken.startsWith("dev_mount") || tocken.startsWith("fuse_mount") ) {
					String buf = tocken.replaceAll("\t", " ");

					String[] data = buf.split(" +");
					// Each dev_mount or fuse_mount line is split on runs of spaces after tabs
					// become spaces, and the third field is taken as the mount path; a line with
					// fewer than three fields is skipped.
					if( data.length < 3 )
						continue;
					// For a line like "dev_mount sdcard /mnt/sdcard auto ...", the path is
					// /mnt/sdcard; a path repeated on later lines is kept once.
					String path=data[2];

					if( mountList.contains(path) == false )
						mountList.add(path);
				}
			}
		} catch (FileNotFoundException e) {
		}
		finally{
			if( inFile != null )
				inFile.close();
		}

		//for API Level 9
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ){
			boolean isExternalStorageRemovable = Environment.isExternalStorageRemovable();
			// Primary storage that is not removable is built in, so its path is dropped from the
			// card candidates.
			if( isExternalStorageRemovable != true ) { //not SDCard
				File dir = Environment.getExternalStorageDirectory();
				String sdCardPath = dir.getPath();
				mountList.remove(sdCardPath);
			}
		}

		for(int i=0; i<mountList.size(); i++){
			String sdpath = mountList.get(i);
			// remove(i--) moves the index back, so the entry that shifts into slot i is still
			// checked.
			boolean isMounted = isMounted(sdpath);
			if( isMounted != true )
				mountList.remove(i--);
		}

		if( mountList.size() > 0 )
			mount_sdcard = mountList.get(0);

		return mount_sdcard;
	}

	public boolean isMounted(String path) {
		boolean isMount = false;

		Scanner inFile = null;
		try {
			File file = new File("/proc/mounts");
			// Each /proc/mounts line reads "device mountpoint type options ...", so the mount
			// point sits between spaces; a missing file gives false.
			inFile = new Scanner(new FileInputStream(file));
			while (inFile != null && inFile.hasNextLine()) {
				String tocken = inFile.nextLine();

				// The path must stand as a whole space-separated field of the /proc/mounts line,
				// so a path that is only a prefix of another mount point does not count.
				if (tocken.contains(" " + path + " ")) {
					isMount = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (inFile != null)
				inFile.close();
		}
		return isMount;
	}
		
	public void ThetaShare(Context context, Uri uri) {
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Targets one fixed external activity; when it is not installed, startActivity throws,
			// and the catch logs and shows a short toast.
			intent.setClassName("com.theta360", "com.theta360.activity.ExternalAppShareActivity");
			intent.putExtra(Intent.EXTRA_STREAM, uri);	//Uri paths
			context.startActivity(intent);
		} catch (Exception e) {
 			Log.e("MikuTheta01",e.getMessage());
	        Toast.makeText(context, "対象のアプリがありません",Toast.LENGTH_SHORT).show();
		}
	}	

	public void ThetaShare(Context context, String path) {

		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.theta360", "com.theta360.activity.ExternalAppShareActivity");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));  //String paths
			context.startActivity(intent);
		} catch (Exception e) {
 			Log.e("MikuTheta02",e.getMessage());
	        Toast.makeText(context, "対象のアプリがありません",Toast.LENGTH_SHORT).show();
		}
	}
	
}
