/*
 * Plays background music and one-shot sounds through a libGDX AssetManager, loading each file
 * synchronously the first time it is asked for and reusing it afterwards. UIConfig decides whether
 * music or sounds play and at what volume, and updateMusicVolume re-reads it so switching music
 * off stops the current track. Only one Music is tracked at a time, and dispose releases
 * everything the AssetManager has loaded.
 */
package mm.adventuro.ui.audio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import mm.adventuro.ui.config.UIConfig;

public class AudioManager {

    private Music music;

    private AssetManager assetManager = new AssetManager();

    private UIConfig config;

    public AudioManager(UIConfig config) {
        super();
        this.config = config;
    }

    public void updateMusicVolume() {
        if (!config.isMusica()) {
            stopMusic();
        } else if (music != null) {
            music.setVolume(config.getVolumeMusica());
        }
    }

    public void playMusic(String rs) {
        if (config.isMusica()) {
            if (!assetManager.containsAsset(rs)) {
                assetManager.load(rs, Music.class);
                assetManager.finishLoading();
            }
            // The previous track is stopped and cleared before the new one is fetched, so starting
            // a track twice never leaves two playing.
            stopMusic();
            music = assetManager.get(rs, Music.class);
            music.setVolume(config.getVolumeMusica());
            if (music != null) {
                music.play();
            }
        }
    }

    /**
     * Queues every file first and then blocks once, so later playMusic or playSound calls find
     * them through containsAsset and skip loading.
     */
    public void preloadAssets(String[] assets, Class cls) {
        for (String fileName : assets) {
            assetManager.load(fileName, cls);
        }
        assetManager.finishLoading();
    }

    public void stopMusic() {
        if (music != null) {
            music.stop();
            // Cleared so that a second stopMusic call or updateMusicVolume does nothing until
            // playMusic sets a new track.
            music = null;
        }
    }

    public void playSound(String rs) {
        if (config.isSuoni()) {
            if (!assetManager.containsAsset(rs)) {
                assetManager.load(rs, Sound.class);
                assetManager.finishLoading();
            }
            Sound sound = assetManager.get(rs, Sound.class);

            sound.play(config.getVolumeSuoni());
        }
    }

    public void dispose() {
        assetManager.dispose();
    }

}
