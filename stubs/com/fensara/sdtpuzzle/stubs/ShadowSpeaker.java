package com.fensara.sdtpuzzle.stubs;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's speaker: a SoundPool shadow, registered in robolectric.properties.
 * Robolectric plays nothing and leaves load(AssetFileDescriptor) at sound id 0, so this shadow
 * finds which asset of sounds/ each loaded descriptor is and notes the asset of each sound played.
 */
@Implements(SoundPool.class)
public class ShadowSpeaker {
    private static final List<String> sPlayed = new ArrayList<>();
    private final List<String> mLoaded = new ArrayList<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) throws IOException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String name : assets.list("sounds")) {
            try (AssetFileDescriptor known = assets.openFd("sounds/" + name)) {
                if (known.getStartOffset() == afd.getStartOffset() && known.getLength() == afd.getLength()) {
                    mLoaded.add("sounds/" + name);
                    // sound ids start at 1
                    return mLoaded.size();
                }
            }
        }
        return 0;
    }

    @Implementation
    protected int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        if (soundId < 1 || soundId > mLoaded.size()) {
            return 0;
        }
        sPlayed.add(mLoaded.get(soundId - 1));
        return sPlayed.size();
    }

    /**
     * The assets played since the last call, oldest first.
     */
    public static List<String> takePlayed() {
        List<String> played = new ArrayList<>(sPlayed);
        sPlayed.clear();
        return played;
    }

    @Resetter
    public static void reset() {
        sPlayed.clear();
    }
}
