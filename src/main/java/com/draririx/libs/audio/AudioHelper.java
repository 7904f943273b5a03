package com.draririx.libs.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * This object is needed to play an audio through STREAM_NOTIFICATION when headset is not connected and through STREAM_MUSIC if headset is connected.
 */
public class AudioHelper {
    public static int STREAM_TYPE = AudioManager.STREAM_NOTIFICATION;
    public static final IntentFilter audioHeadsetChangedFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    /**
     * One shared receiver for all activities; on each plug or unplug it re-picks the volume stream
     * of the activity it was given.
     */
    private static final BroadcastReceiver audioHeadsetChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context instanceof Activity) ((Activity) context).setVolumeControlStream(getProperAudioStream(context));
        }
    };

    /**
     * Be sure to registerAudioHeadsetReceiver for listening of changing headset state (plug / unplug) for changing the stream
     */
    public static void registerAudioHeadsetReceiver(Activity activity) {
        activity.registerReceiver(audioHeadsetChangedReceiver, audioHeadsetChangedFilter);
        // Applies the stream right away instead of waiting for a plug event.
        activity.setVolumeControlStream(getProperAudioStream(activity));
    }

    public static void unregisterAudioHeadsetReceiver(Activity activity) {
        // Exceptions are swallowed so unregistering without a prior register does not throw.
        try {
            activity.unregisterReceiver(audioHeadsetChangedReceiver);
        } catch (Exception e) {
        }
    }

    public static int getProperAudioStream(Context context) {
        // The music stream is used only when a headset is on and loud playback is off; otherwise
        // STREAM_TYPE is used, which callers may reassign.
        return isHeadsetConnected(context) && !shouldPlayLoudIfHeadsetConnected ? AudioManager.STREAM_MUSIC : STREAM_TYPE; // Use the default STREAM_TYPE if headset isn't connected
    }

    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both wired headsets and Bluetooth A2DP output count as a headset.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    private static boolean shouldPlayLoudIfHeadsetConnected = false;
    public static void setShouldPlayIfHeadsetConnected(boolean play) {
        shouldPlayLoudIfHeadsetConnected = play;
    }
}
