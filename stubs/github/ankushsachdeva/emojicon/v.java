package github.ankushsachdeva.emojicon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the emojicon library's sticker pack (an obfuscated name no served artifact has):
 * its name, thumbnail URL and stickers.
 */
public class v implements Serializable {
    final String name;
    final String thumbnailUrl;
    final ArrayList<t> stickers;

    public v(String name, String thumbnailUrl, ArrayList<t> stickers) {
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.stickers = stickers;
    }
}
