/*
 * Holds the layout of a custom plate: image URL, type, whether a close button shows, text blocks
 * and buttons. Each button has a payload that opens a URL or describes an Intent. Every nested
 * class is Serializable too, so a whole plate can be serialized with its parts. The class takes
 * values only through setters and does no checking.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The server-defined layout of a custom plate: its image, texts and buttons.
 */
public class CustomPlateInfo implements Serializable {
    private String mImageUrl;
    private String mType;
    /**
     * False unless setVisibleCloseButton is called.
     */
    private boolean mVisibleCloseButton;
    /**
     * The lists are stored as given, not copied, so later changes by the caller show through.
     */
    private List<TextInfo> mTexts;
    private List<Button> mButtons;

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setVisibleCloseButton(boolean visibleCloseButton) {
        mVisibleCloseButton = visibleCloseButton;
    }

    public void setTexts(List<TextInfo> texts) {
        mTexts = texts;
    }

    public void setButtons(List<Button> buttons) {
        mButtons = buttons;
    }

    public static class TextInfo implements Serializable {
        private int mAlignment;
        private int mSize;
        /**
         * A color held as text; nothing in this class parses it.
         */
        private String mTextColor;
        private String mText;

        /** A Gravity value. */
        public void setAlignment(int alignment) {
            mAlignment = alignment;
        }

        /** -1 when not given. */
        public void setSize(int size) {
            mSize = size;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public void setText(String text) {
            mText = text;
        }
    }

    public static class Button implements Serializable {
        /**
         * The fill, text and stroke colors are kept as text and left unparsed.
         */
        private String mFillColor;
        private String mTextColor;
        private String mStrokeColor;
        private String mTitle;
        private ButtonPayload mPayload;

        public void setFillColor(String fillColor) {
            mFillColor = fillColor;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public void setStrokeColor(String strokeColor) {
            mStrokeColor = strokeColor;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setPayload(ButtonPayload payload) {
            mPayload = payload;
        }
    }

    /**
     * What a button does: open a URL or start an Intent.
     */
    public static class ButtonPayload implements Serializable {
        /**
         * Both the Intent description and the URL can be set; this class does not choose between
         * them.
         */
        private IntentInfo mIntentInfo;
        private String mUrl;

        public void setIntentInfo(IntentInfo intentInfo) {
            mIntentInfo = intentInfo;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public static class IntentInfo implements Serializable {
            private String mAction;
            /**
             * Held as plain strings rather than as an Intent, which keeps the class Serializable
             * without Android types.
             */
            private String mUri;
            private String mCategory;
            private String mType;
            private String mComponentClassName;
            private String mComponentPackage;
            /**
             * Extra values are strings only. The map is kept as passed in, and it must itself be
             * serializable for the plate to serialize.
             */
            private Map<String, String> mExtras;

            public void setAction(String action) {
                mAction = action;
            }

            public void setUri(String uri) {
                mUri = uri;
            }

            public void setCategory(String category) {
                mCategory = category;
            }

            public void setType(String type) {
                mType = type;
            }

            public void setComponentClassName(String componentClassName) {
                mComponentClassName = componentClassName;
            }

            public void setComponentPackage(String componentPackage) {
                mComponentPackage = componentPackage;
            }

            public void setExtras(Map<String, String> extras) {
                mExtras = extras;
            }
        }
    }
}
