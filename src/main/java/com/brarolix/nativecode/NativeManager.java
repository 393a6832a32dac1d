/*
 * Bridges Unity calls to EltetecTracking through a singleton that keeps one Context in a static
 * field. Callers must run SetContext, then InitTracking, before ExecuteTracking or EventTracking,
 * because the static tracking reference stays null until InitTracking sets it. Results return to
 * the Unity object "NativeManager" through UnitySendMessage: OnSucessTrackingMsg with an empty
 * string, or OnErrorTrackingMsg with the error code as text.
 */
package com.brarolix.nativecode;

import android.content.Context;

import com.eltetec.tracking.EltetecTracking;
import com.eltetec.tracking.EltetecTrackingListener;
import com.unity3d.player.UnityPlayer;

public class NativeManager {

    static private NativeManager m_instance = null;

    private static Context m_context = null;

    static public NativeManager instance() {

		if (m_instance == null) {
			m_instance = new NativeManager();
		}

        return m_instance;
    }

	/**
	 * The context is static, so it is shared by every caller of this class, not only the
	 * singleton.
	 */
	public void SetContext(Context context) { m_context = context; }

	static EltetecTracking tracking;
	/**
	 * m_context must already be set here, since it is passed straight to init.
	 */
	public void InitTracking(String api_Key)
	{
		tracking = EltetecTracking.getInstance();
		tracking.init(m_context, api_Key);
	}

	public void ExecuteTracking() {
		tracking.execute(m_context, new EltetecTrackingListener() {
			@Override
			public void onSuccess() {
				UnityPlayer.UnitySendMessage("NativeManager", "OnSucessTrackingMsg", "");
			}
			@Override
			public void onError(int code)	{
				// UnitySendMessage takes a string, so the integer error code is sent as its
				// decimal text.
				UnityPlayer.UnitySendMessage("NativeManager", "OnErrorTrackingMsg", Integer.toString(code));
			}
		});
	}

	public void EventTracking(String event_Code, String eventData) {
		tracking.inappevent(m_context, event_Code, eventData, new EltetecTrackingListener() {
			@Override
			public void onSuccess() {
				UnityPlayer.UnitySendMessage("NativeManager", "OnSucessTrackingMsg", "");
			}
			@Override
			public void onError(int code)	{
				UnityPlayer.UnitySendMessage("NativeManager", "OnErrorTrackingMsg", Integer.toString(code));
			}
		});
	}

	public String GetPinKey() {
		String pinKey = EltetecTracking.getInstance().getPinKey(m_context);
		if (null != pinKey)
		{
			return pinKey;
		}

		// A null key becomes an empty string, so Unity never receives null.
		return "";
	}
}
