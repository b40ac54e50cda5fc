package utils;

import android.media.AudioManager;

/**
 * The volume slider runs from 0 to 100; a stream's volume from 0 to its maximum.
 */
public class VolumeHelper {

    public static int toSliderValue(AudioManager audioManager, int volume, int stream) {
        return Math.round(volume * 100f / audioManager.getStreamMaxVolume(stream));
    }

    public static int toStreamVolume(AudioManager audioManager, int sliderValue, int stream) {
        return Math.round(sliderValue * audioManager.getStreamMaxVolume(stream) / 100f);
    }
}
