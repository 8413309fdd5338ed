package ru.pelraro.mailapp.service.profilesharing;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Profile data of a user shared between the apps of one account.
 */
@DatabaseTable(tableName = "user_profile_data")
public class UserProfileData {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer mGeneratedId;

    public UserProfileData() {
    }
}
