/*
 * Plays sounds loaded from raw resources through one SoundPool shared by all instances. Each
 * constructor loads its sound; play resumes a paused effect, or else starts playback that loops
 * without end when looping is set.
 */
package com.dalbetro.utils.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.ResourceKind;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.core.Item;

public final class SoundEffect extends Item
{
	private int soundId;
	private boolean paused;
	private boolean looping;
	
	private static SoundPool soundPool = null;
	
	

	public SoundEffect(String resourceName)
	{
		super();
		
		if (soundPool == null)
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
		soundId = soundPool.load(OOActivity.getInstance(), StringCatalog.getResourceId(ResourceKind.OO_RESOURCE_RAW, resourceName), 1);
		
		this.paused = false;
		this.looping = false;
	}
	
	
	public final void play()
	{
		if (this.paused)
		{
			soundPool.resume(this.soundId);
			this.paused = false;
		}
		else
			soundPool.play(this.soundId, 1, 1, 1, this.looping?-1:0, 1.0f);
	}
}
