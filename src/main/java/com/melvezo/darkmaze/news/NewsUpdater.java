/*
 * Checks a remote text resource for news newer than the last version shown, and keeps that version
 * number in a private file. Initialize must run first: it stores the context, reads the URL from
 * resources and loads the saved version that Update compares against. Update fetches on a new
 * thread. The first token of the response is an integer version and the next line is the message.
 * If the version is higher, the listener is called on that thread and the version is saved.
 * Network and parse failures end the check silently.
 */
package com.melvezo.darkmaze.news;

import android.content.Context;

import com.melvezo.darkmaze.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class NewsUpdater
{
	protected static String NewsURL;
	protected static Context context;
	/**
	 * -1 means no saved state, so any fetched version of 0 or more counts as new.
	 */
	protected static int CurrentNewsVersion = -1;
	protected static final String NewsStateFileName = "newsupdater.state";
	
	public static void Initialize( Context app )
	{
		context = app;
		NewsURL = context.getResources().getString( R.string.news_url );
		LoadNewsState();
	}
	
	public static void LoadNewsState()
	{
		try
		{
			FileInputStream in = context.openFileInput( NewsStateFileName );
			ObjectInputStream oin = new ObjectInputStream( in );
			// Reads the single int written by SaveNewsState; a missing or unreadable file lands in
			// the catch and resets to -1.
			CurrentNewsVersion = oin.readInt();
			oin.close();
			in.close();
		}
		catch( IOException e )
		{
			CurrentNewsVersion = -1;
		}		
	}
	
	public static void SaveNewsState()
	{
		try
		{
			// MODE_PRIVATE replaces the file's contents on each save.
			FileOutputStream out = context.openFileOutput( NewsStateFileName, Context.MODE_PRIVATE );
			ObjectOutputStream oout = new ObjectOutputStream( out );
			oout.writeInt( CurrentNewsVersion );
			oout.close();
			out.close();
		}
		catch( IOException e )
		{;}
	}
	
	public static void Update( final RecieveNewsEventListener listener )
	{
		Thread asyncRun = new Thread( new Runnable()
		{
			public void run()
			{
				URL url;
				try
				{
					url = new URL( NewsURL );
					URLConnection ucon = url.openConnection();
					ucon.setUseCaches( false );
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream( is );
	
					String result = new String();
					byte[] inbuf = new byte[512];
					while( true )
					{
						int length = bis.read( inbuf, 0, inbuf.length );
						if( length == -1 )
							break;
						// Each chunk decodes the whole 512-byte buffer and keeps the first length
						// characters; CP1251 is single-byte, so characters match bytes one to one.
						result = result + new String( inbuf, "CP1251" ).substring( 0, length );
					}
					
					if( result.length() > 0 )
					{
						Scanner scan = new Scanner( result );
						try
						{
							int newsVersion = scan.nextInt();
							// Skips the rest of the version line, so the next read returns the
							// second line.
							scan.nextLine();
							String newsString = scan.nextLine();
							
							// Example: stored 3, fetched 4 raises the event and saves 4; fetched 3
							// does nothing.
							if( newsVersion > CurrentNewsVersion )
							{
								// The event source is the anonymous Runnable, and the listener
								// runs on this background thread before the new version is stored.
								listener.Raise( new RecieveNewsEvent( this, newsString ) );
								CurrentNewsVersion = newsVersion;
								SaveNewsState();
							}
						}
						catch( NoSuchElementException mismatch )
						{
							// Also catches InputMismatchException, which covers a non-numeric
							// first token; a missing message line lands here too.
							return;
						}
					}
				}
				catch( MalformedURLException e )
				{;}
				catch( IOException e )
				{;}
			}
		}
		);
		asyncRun.start();
	}
}
