/*
 * A Script driven by game time: Update runs it once when time enters the start/end window, then
 * again every PeriodTime; Reset rearms it.
 */
package com.melvezo.darkmaze.script;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root( name = "TimeScript" )
public class TimeScript extends Script {
	public enum TimeScriptTypes {
		Absolute,
		Relative
	}

	@Attribute(name = "EndTime")
	public float EndTime;
	@Attribute(name = "PeriodTime")
	public float PeriodTime;
	@Attribute(name = "StartTime")
	public float StartTime;
	@Attribute(name = "Type")
	public TimeScriptTypes Type;
	
	private float lastPerfomedTime;
	private boolean isPerformed;
		
	public TimeScript( @Attribute(name = "StartTime") float startTime, @Attribute(name = "EndTime") float endTime, @Attribute(name = "PeriodTime") float periodTime, @Attribute(name = "Type") TimeScriptTypes type ) {
		this.EndTime = endTime;
		this.PeriodTime = periodTime;
		this.StartTime = startTime;
		this.Type = type;
		this.lastPerfomedTime = -1.0f;
		this.isPerformed = false;
	}

	public void Reset() {
		this.lastPerfomedTime = -1.0f;
		this.isPerformed = false;
	}

	public void Update( float gameTime ) {
		// A negative EndTime leaves the window open with no end. E.g. StartTime 2, EndTime -1,
		// PeriodTime 3: runs at 2, then at the first update at or after 5, then at or after 8,
		// each gap measured from the actual last run.
		if( gameTime >= this.StartTime && (gameTime <= this.EndTime || this.EndTime < 0) ) {
			if( !this.isPerformed ) {
				this.isPerformed = true;
				this.lastPerfomedTime = gameTime;
				this.Run();
			}
			else {
				// A PeriodTime of zero or less makes the script one-shot until Reset.
				if( this.PeriodTime > 0 && gameTime - this.lastPerfomedTime >= this.PeriodTime ) {
					this.lastPerfomedTime = gameTime;
					this.Run();
				}
			}
		}
	}
}
