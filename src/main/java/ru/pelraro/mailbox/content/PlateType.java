package ru.pelraro.mailbox.content;

/**
 * The kind of a promo plate; a name that matches no kind gives UNKNOWN.
 */
public enum PlateType {
    CUSTOM,
    UNKNOWN;

    public static PlateType create(String name) {
        for (PlateType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
