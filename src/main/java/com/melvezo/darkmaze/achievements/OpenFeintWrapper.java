package com.melvezo.darkmaze.achievements;

import android.content.Context;
import android.graphics.Bitmap;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.melvezo.darkmaze.ServiceLocator;
import com.melvezo.darkmaze.render.GameResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/* Responsible for:
 * - Authorizing user on open feint servers
 * - Storing open feint data during the session
 * - Providing open feint data to display for the indie corner
 * 
 * Handles events
 * - Log In
 * - Log Out
 */
public class OpenFeintWrapper {

	public static List<Achievement> Achievements = null;
	
	public enum OFStatus
	{
		Downloading,	///< Downloading all the assets (initial)
		Success,		///< Achievement data is loaded and ready to display
		Offline,
		Failed			
	};
	
	public static OFStatus Status = OFStatus.Offline;
	
	// Set when the user logs in, cleared when the user logs out.
	public static CurrentUser OFCurrentUser = null;
	public static Bitmap CurrentUserBitmap = null;
	public static int CurrentUserTexture = -1;
	
	
	// Context can be obtained from main game Activity object
	public static void Initialize(Context context)
	{
		// Prepare open feint settings
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
		options.put("RequestedOrientation", 0);
		OpenFeintSettings settings = new OpenFeintSettings("DarkMaze", 
				                                           "YOUR_PRODUCT_KEY", 
				                                           "YOUR_PRODUCT_SECRET", 
				                                           "YOUR_CLIENT_APP_ID", 
				                                           options);
	
		// Set before initialize so the first achievement request is not reported as Offline while
		// it is pending.
		Status = OFStatus.Downloading;

		// Initialize the OpenFeint library
		OpenFeint.initialize(context, settings, new OpenFeintDelegate() {
			@Override
			public void userLoggedIn(CurrentUser user) {
				OFCurrentUser = user;
				// A new login releases the previous picture and resets the texture cache, so the
				// next GetUserIconTexture builds from the new user's picture. Until that download
				// finishes it returns -1.
				if(CurrentUserBitmap != null) CurrentUserBitmap.recycle();
				CurrentUserBitmap = null;
				CurrentUserTexture = -1;
				
				// Refresh the achievement data for better display
				RefreshAchievements();
				
				// Download user bitmap
  			    OFCurrentUser.downloadProfilePicture(new User.DownloadProfilePictureCB() {
				    public void onSuccess (Bitmap icon) {
				    	CurrentUserBitmap = icon;
				    }
				});
			}
			
			@Override
			public void userLoggedOut(User user) {
				// Only the user is cleared; the picture and texture stay until the next login
				// resets them.
				OFCurrentUser = null;
			}
		});
		
		// Get the achievements
		RefreshAchievements();
	}
	
	public static void RefreshAchievements()
	{
		Achievement.list(new Achievement.ListCB()
	    {
	        public void onSuccess(List<Achievement> _achievements)
	        {
	            OpenFeintWrapper.Achievements = _achievements;
	            // Status changes only after the new list is stored.
	            Status = OFStatus.Success;
	            // Open feint is ready. Sync achievements.
	            ServiceLocator.AchievementManager.SyncEverythingWithOpenFeint(false);
	        }
	        
	        @Override
	        public void onFailure(String exceptionMessage)
	        {
	        	// On failure, any previously loaded list is kept.
	        	Status = OFStatus.Failed;
	        }
	    });
	}
	
	public static Achievement GetAchievement(int uid)
	{
		if(Achievements == null) return null;
		
		// Resource IDs are compared as decimal strings, so uid 42 matches "42". Returns null while
		// no list is loaded or when nothing matches.
		String tmp = Integer.toString(uid);
		
		for(Achievement ach : Achievements)
		{
			if(ach.resourceID().equals(tmp)) return ach;
		}
		
		return null;
	}
	
	// User loaded bitmap is scaled down to 128 x 128 before building the texture
	public static int GetUserIconTexture(GL10 gl)
	{
		if(CurrentUserBitmap == null) return -1;
		
		// Built once on the GL thread and then cached; -1 means no texture yet. The scaled copy is
		// recycled after upload, but the original bitmap is kept.
		if(CurrentUserTexture == -1)
		{
			Bitmap tmp = Bitmap.createScaledBitmap(CurrentUserBitmap, 128, 128, false);
			CurrentUserTexture = GameResources.BuildTexture(gl, tmp, true, true);
			tmp.recycle();
		}
		
		return CurrentUserTexture;
	}
	
	public static boolean IsLoadingReady()
	{
		// True once achievements are loaded and either nobody is logged in, or the library's login
		// has reached userLoggedIn and set OFCurrentUser.
		return Status == OFStatus.Success && ((OFCurrentUser != null && OpenFeint.isUserLoggedIn()) || !OpenFeint.isUserLoggedIn());
	}
	
	public static boolean IsNotLoggedIn()
	{
		// Both the local user and the library must agree that nobody is logged in.
		return Status == OFStatus.Success && OFCurrentUser == null && !OpenFeint.isUserLoggedIn();
	}
	
	public static boolean IsError()
	{
		return Status == OFStatus.Failed;
	}
	
	public static void OpenDashboard()
	{
		Dashboard.open();
	}
	
	// Forward activity lifecycle events to the open feint library
	public static void OnPause()
	{
	    OpenFeint.onPause();
	}
	
	public static void OnResume()
	{
		OpenFeint.onResume();
	}
	
	public static void OnExit()
	{
		OpenFeint.onExit();
	}
}
