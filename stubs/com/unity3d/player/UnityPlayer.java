// Stand-in for the Unity player's Java class (not the engine): UnitySendMessage hands each message,
// which Unity would deliver to a GameObject's method, to the listener the host sets.
package com.unity3d.player;

public class UnityPlayer {

	/** What the host hears of UnitySendMessage. */
	public interface MessageListener {
		void onMessage(String gameObject, String method, String message);
	}

	private static MessageListener sListener;

	public static void setMessageListener(MessageListener listener) {
		sListener = listener;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		if (sListener != null) {
			sListener.onMessage(gameObject, method, message);
		}
	}
}
