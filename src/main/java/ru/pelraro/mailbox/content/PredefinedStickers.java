/*
 * Supplies a built-in set of sticker packs by parsing JSON text embedded in the class itself, with
 * no file or network read in this code. getStickers turns CONFIGURATION_CONTENT_WITH_STICKERS into
 * a JSONObject, takes its top-level "stickers" array, and passes that array to
 * ConfigParser.parseStickers, whose list of v it returns. A JSONException on that path is absorbed
 * and replaced by an empty list, so a caller gets a list instead of a checked exception. Apart
 * from the constant string, this class holds no state, parses the text again on every call, and
 * needs no call order or setup.
 */
package ru.pelraro.mailbox.content;

import github.ankushsachdeva.emojicon.v;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.parser.ConfigParser;

/**
 * Only static members are declared, so callers use the class name directly and never need an
 * instance. The constant is the data and getStickers is the one entry point that converts it into
 * v objects.
 */
public class PredefinedStickers {

    /**
     * Returns the parsed predefined packs, or an empty list if the embedded JSON cannot be read as
     * expected. For example, with the text as it stands, the root object has one key, "stickers",
     * whose array holds eight pack objects (pack_5 first, agent_124 last), and that whole array is
     * what reaches the parser. Because nothing is cached here, each call repeats the parse and the
     * lookup. A caller that needs the list often may want to keep the result, rather than paying
     * for a full JSON parse every time.
     */
    public static List<v> getStickers() {
        // Declared without a value because each exit of the try/catch below assigns it before the
        // return. The compiler's definite-assignment check therefore catches any new branch that
        // forgets to set it. The variable is typed as List<v> so that it can hold either the
        // parser's list or the empty list from Collections.
        List<v> stickers;
        // The try covers three steps: building the JSONObject, looking up the array, and calling
        // the parser. A JSONException from any of them ends up in the same fallback. Other
        // exception types are not caught here and still reach the caller of getStickers.
        try {
            // Parsing the constant again each time gives a fresh JSONObject tree on every call, so
            // no parsed JSON is shared between callers. The "\n" breaks and the indentation inside
            // the string are ordinary JSON whitespace and do not change the result. If the text
            // were edited into invalid JSON, for example by dropping a comma between two pack
            // objects, the JSONObject constructor would throw JSONException, and the method would
            // quietly return the empty list instead of failing.
            JSONObject jsonObject = new JSONObject(CONFIGURATION_CONTENT_WITH_STICKERS);
            // The key "stickers" appears at two levels of the text: on the root it names the array
            // of packs, and inside each pack it names that pack's list of image objects.
            // getJSONArray here is called on the root, so it receives the outer array of pack
            // objects, each with "name", "thumbnailUrl" and its own inner "stickers" array.
            // Reading the inner arrays is left to ConfigParser. If the root key were renamed or
            // turned into a non-array value, getJSONArray would throw JSONException and the
            // fallback would apply.
            stickers = ConfigParser.parseStickers(jsonObject.getJSONArray("stickers"));
        } catch (JSONException e) {
            // Collections.emptyList() gives a shared immutable list, so a caller that tries to add
            // to or remove from the result on this path gets UnsupportedOperationException. A
            // caller that changes the returned list must therefore copy it first. The failure is
            // not logged or passed on: an empty result looks exactly like a configuration with no
            // packs.
            stickers = Collections.emptyList();
        }
        // The result is either the parser's list as it came back, or the empty list from the
        // catch. This method does no copying, sorting or filtering in between, so whatever order
        // and mutability the parser's list has is what the caller receives.
        return stickers;
    }

    /**
     * Embedded JSON configuration read only through getStickers in this code, though being public
     * it is also visible to other classes. Its shape is a root object with one "stickers" array.
     * Each entry in that array is a pack with string fields "name" and "thumbnailUrl" and an inner
     * "stickers" array whose objects carry a single "imageUrl" string; the first pack, pack_5, has
     * twelve such image entries. Edits must keep every inner quote escaped as \" and keep the
     * concatenated pieces valid JSON, because a syntax slip is caught in getStickers and surfaces
     * only as an empty list. The field appears below the method that uses it, which Java allows,
     * since a method body may refer to a static field declared later in the class.
     */
    public static final String CONFIGURATION_CONTENT_WITH_STICKERS = "{\n" +
            "   \"stickers\": [{\n" +
            "                        \"name\": \"pack_5\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/53/0D98B2.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/3A/28F1C0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/E4/6C2BE3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/CD/EF5D42.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/18/E4B583.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/2D/FA3DF9.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/97/542B15.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/2C/F09A02.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F4/E05999.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B6/CD2C0B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/DD/38F339.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/65/211FF1.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BD/766279.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_1\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/77/E8540C.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/CE/047730.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/EB/FC0FF0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/09/E90EED.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/E9/928D42.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/6E/C5AF6F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/76/5A2CDE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/66/1304D7.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A7/89E112.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_2\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/EF/AB0059.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/07/A47D53.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/73/FADC52.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A6/31727E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/EB/682B1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/61/E497E1.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/4B/72F4BB.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_3\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/7D/5CA6E8.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/43/47F56F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C0/583132.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/70/512113.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A5/6683BB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/94/9CA6EF.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/43/49CEC6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B7/54014D.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"pack_4\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/48/8E35EB.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/6A/29641D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/67/AD7FF0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/E4/848A1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/08/04DE3E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/CA/036C64.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1F/639666.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BC/95BA2B.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_95\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/A5/DC3118.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/34/B01EB5.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/06/AEBF82.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/3D/B1A777.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C8/0DE327.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B0/C54D69.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/5D/DA7569.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/4C/DAC879.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/22/C507F8.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BF/34D008.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/64/774B2A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/99/72DA6A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/2E/94E766.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/59/D95C8E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1D/334E9E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/FC/FBB100.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F6/672034.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/67/DB852A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/4E/43975C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/44/BB5948.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/EE/847B01.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/90/41D6AA.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/11/A8837F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/7A/BE6413.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/54/DB3E0C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/63/2BAEA7.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_157\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/2B/6A1979.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/4B/2F1FCE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BE/DA6C7B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/9F/6C41A5.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1D/98E6B9.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/FE/B9E771.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/8B/2BB7C7.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/71/21B638.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/97/942772.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D2/F36CC8.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F2/FD0445.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/FA/97DA9C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/65/CC1C85.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C7/E77D4B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/60/E41191.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/79/B3451D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BF/5EE092.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/37/DA2E56.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1F/F56CBB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/19/A6B478.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/8C/A1A35B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/15/968B1C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/9B/B3682C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B7/E1B492.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BF/52430C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/38/76524C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F0/C62D9E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/19/5A945B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/70/3B4DC6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C2/35DAC3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/89/D32098.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/7E/BD083E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D5/E6D3E0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/95/54940C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/18/884F88.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/17/5FA2D6.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/03/40D842.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/4D/8FCA1A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D3/FDDF3F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C5/3DC22F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1E/E64BB0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/EE/8067FE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/68/51F20F.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D1/882735.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/32/316431.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/EA/B95D5D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A8/99FDDF.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D2/9B7E0B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/DB/984D14.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/C5/6DF9A3.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/E7/AD757B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A9/3DCA3E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/BF/23633D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/59/1CF43B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/E3/810B7A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B4/CAD466.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/48/687E4B.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B9/4A8B45.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/46/4EF001.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/4C/CD41BA.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/CB/DCE33F.png\"\n" +
            "                        }]\n" +
            "                }, {\n" +
            "                        \"name\": \"agent_124\",\n" +
            "                        \"thumbnailUrl\": \"https://static.example/img/84/C9F4AA.png\",\n" +
            "                        \"stickers\": [{\n" +
            "                                \"imageUrl\": \"https://static.example/img/89/5CB0C4.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/AA/98E0C2.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/90/58B491.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/0B/808D0E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A9/1CF1DB.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/A6/A79B57.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/79/45FE92.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/36/87B629.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/50/CD93A0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/2B/1FD6ED.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/DD/72E75D.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/29/307A82.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/88/C73A7C.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/1B/FC7499.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/B5/620A5A.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F8/3A9000.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/09/EE87C0.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/33/5A4927.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/D6/541580.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/94/048D0E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/88/35A491.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/AF/417E1E.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/F0/1C7CAE.png\"\n" +
            "                        }, {\n" +
            "                                \"imageUrl\": \"https://static.example/img/20/6D8774.png\"\n" +
            "                        }]\n" +
            "                }]}";
}
