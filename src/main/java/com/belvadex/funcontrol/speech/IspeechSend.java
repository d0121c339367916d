/*
 * Declares a one-method contract that takes a single string to send.
 */
package com.belvadex.funcontrol.speech;

public interface IspeechSend {
	public void sendStr(String sendInfo);
}
