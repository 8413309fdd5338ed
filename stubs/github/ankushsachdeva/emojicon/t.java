package github.ankushsachdeva.emojicon;

import java.io.Serializable;

/**
 * Stand-in for the emojicon library's sticker (an obfuscated name no served artifact has): it
 * keeps the sticker's image URL.
 */
public class t implements Serializable {
    final String imageUrl;

    public t(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
