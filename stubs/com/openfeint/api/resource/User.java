/*
 * Stand-in for the OpenFeint social and achievement service's SDK (com.openfeint.api), which no
 * registry serves: a user of the service. No picture can be downloaded here, so the profile
 * picture is a plain placeholder.
 */
package com.openfeint.api.resource;

import android.graphics.Bitmap;
import android.graphics.Color;

public class User
{
	public static abstract class DownloadProfilePictureCB
	{
		public abstract void onSuccess(Bitmap icon);
	}
	
	public String name;
	
	public User(String name)
	{
		this.name = name;
	}
	
	public void downloadProfilePicture(DownloadProfilePictureCB cb)
	{
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(70, 130, 180));
		cb.onSuccess(picture);
	}
}
