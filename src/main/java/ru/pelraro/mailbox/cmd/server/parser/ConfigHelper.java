/*
 * Converts a JSON array of names into transaction category constants.
 */
package ru.pelraro.mailbox.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class ConfigHelper {

    /**
     * Maps each name to the category of that name, whatever its case; unknown names are skipped.
     */
    public List<MailItemTransactionCategory> parseTransactionCategories(JSONArray names) throws JSONException {
        List<MailItemTransactionCategory> categories = new ArrayList<>();
        // Results follow the array's order. A name repeated in any case adds its category again,
        // so ["a", "A"] gives two entries. A null array throws NullPointerException.
        for (int i = 0; i < names.length(); i++) {
            for (MailItemTransactionCategory category : MailItemTransactionCategory.values()) {
                if (category.name().equalsIgnoreCase(names.getString(i))) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }
}
