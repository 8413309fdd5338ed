package ru.pelraro.mailbox.cmd.server.parser;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.AttachCloud;
import ru.pelraro.mailbox.content.AttachLink;
import ru.pelraro.util.JsonUtils;
import ru.pelraro.util.TimeFormatter;

public interface CloudAttachParser<T> {

    @NonNull
    T parse(JSONObject jsonObject) throws JSONException;

    final class AttachLinkParser implements CloudAttachParser<AttachLink> {

        @NonNull
        @Override
        public AttachLink parse(JSONObject jsonObject) throws JSONException {
            return parseLink(jsonObject);
        }

        @NonNull
        public AttachLink parseLink(JSONObject linkJson) throws JSONException {
            // Links never carry a file id or static file, so both are set to null explicitly.
            final AttachLink link = new AttachLink();
            link.setFileId(null);
            link.setStaticFile(null);
            link.setName(JsonUtils.optString(linkJson, "name", null));
            link.setContentType(JsonUtils.optString(linkJson, "content_type", null));
            link.setSize(JsonUtils.optLong(linkJson, "size", 0L));
            link.setDueDate(parseDueDate(linkJson));
            final JSONObject jsonRef = linkJson.optJSONObject("href");
            link.setDownloadLink(JsonUtils.optString(jsonRef, "download", null));

            return link;
        }

        /**
         * getLong throws JSONException when duedate is missing or not numeric.
         * Seconds are scaled to milliseconds, for example 1500000000 becomes 1500000000000. Only
         * the segment between the first and second comma is returned, leading space included, so
         * "a, b, c" gives " b". If there is no comma, index 1 throws.
         */
        private String parseDueDate(JSONObject linkJson) throws JSONException {
            // due date comes in seconds; the part after the first comma is kept
            final long dueDate = linkJson.getLong("duedate");
            final String dateString = TimeFormatter.formatDateTime(dueDate * 1000L);
            return dateString.split(",")[1];
        }
    }

    final class AttachCloudParser implements CloudAttachParser<AttachCloud> {

        @NonNull
        @Override
        public AttachCloud parse(JSONObject jsonObject) throws JSONException {
            return parseCloud(jsonObject);
        }

        @NonNull
        public AttachCloud parseCloud(JSONObject cloudJson) throws JSONException {
            final AttachCloud cloud = new AttachCloud();
            cloud.setName(JsonUtils.optString(cloudJson, "name", null));
            cloud.setContentType(JsonUtils.optString(cloudJson, "content_type", null));
            cloud.setSize(JsonUtils.optLong(cloudJson, "size", 0L));
            // With the "" default, a missing download value becomes an empty link rather than
            // null.
            String download = JsonUtils.optString(cloudJson.optJSONObject("href"), "download", "");
            // Only a single leading prefix is stripped, for example "/public/abc/f.txt" becomes
            // "abc/f.txt".
            if(download.startsWith("/public/")) {
                download = download.substring("/public/".length());
            }
            cloud.setDownloadLink(download);
            return cloud;
        }
    }

}
