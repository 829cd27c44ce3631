/*
 * Reports whether the device configuration, read from the current Unity activity, lists a hardware
 * keyboard.
 */
package com.galvarex;

import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

class FacebookUtils
{
	public boolean IsPhysicalKeyboardAttached()
	{
		return UnityPlayer.currentActivity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}
}
