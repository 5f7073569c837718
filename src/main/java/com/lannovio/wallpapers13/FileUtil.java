package com.lannovio.wallpapers13;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {
	private Context context = null;
	FileUtil(Context context){
		this.context = context;
	}	
	/**
	 * Writes drawable pic_<ID> as a JPEG at quality 90 to saveDir on external storage, named
	 * savePrefix + ID + ".jpg". Returns false when the picture could not be written; the error is
	 * printed.
	 */
	public boolean saveImageToSD(int ID) {
		try {
				String path = Environment.getExternalStorageDirectory().toString();
				File File_dir = new File(path+"/"+context.getString(R.string.saveDir));
				if (!File_dir.exists()) {
					// mkdir creates only this last folder level, and its result is not checked.
					File_dir.mkdir();
				}
				File file = new File(path+"/"+context.getString(R.string.saveDir)+"/"+context.getString(R.string.savePrefix)+ID+".jpg");
				FileOutputStream fOut = new FileOutputStream(file);
				String pic = "pic_"+ID;
				int picID = context.getResources().getIdentifier(pic, "drawable", context.getString(R.string.mypackage));
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), picID);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				fOut.flush();
				fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
