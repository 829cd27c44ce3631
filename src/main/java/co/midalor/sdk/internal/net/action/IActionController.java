package co.midalor.sdk.internal.net.action;

import android.content.Intent;

/**
 * Sends the action carried in an Intent's extras to the server.
 */
public interface IActionController {

	/**
	 * Sends the action held in the intent's extras.
	 *
	 * @param id      operation id of the action, -1 for a replayed pending action
	 * @param intent  carries the action and what is needed to find its controller
	 * @param timeout connect and read timeout in milliseconds, 0 for the default
	 */
	void sendAction(int id, Intent intent, int timeout);
}
