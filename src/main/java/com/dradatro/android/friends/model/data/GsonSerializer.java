/*
 * Holds Gson serializers. AttributesSerializer writes an Attributes object as a JSON object with
 * snake_case keys and leaves out every null field, so a body carries only what the caller set: an
 * Attributes with only status 2 becomes {"status":2}.
 */
package com.dradatro.android.friends.model.data;

import com.dradatro.android.friends.model.data.communication.Attributes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class GsonSerializer {

    /**
     * Only a holder for the nested serializer; no instances.
     */
    private GsonSerializer() {
    }

    /**
     * Writes only the attributes that are set, in snake_case.
     */
    public static final class AttributesSerializer implements JsonSerializer<Attributes> {

        @Override
        public JsonElement serialize(Attributes src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            if (src.firstName != null) json.addProperty("first_name", src.firstName);
            if (src.lastName != null) json.addProperty("last_name", src.lastName);
            if (src.avatarUrl != null) json.addProperty("avatar_url", src.avatarUrl);
            if (src.countryCode != null) json.addProperty("country_code", src.countryCode);
            if (src.cityName != null) json.addProperty("city_name", src.cityName);
            // The boxed fields make null mean unset, while 0 and false are still written: status 0
            // gives "status":0.
            if (src.status != null) json.addProperty("status", src.status);
            if (src.initiator != null) json.addProperty("initiator", src.initiator);
            if (src.createdAt != null) json.addProperty("created_at", src.createdAt);
            if (src.updatedAt != null) json.addProperty("updated_at", src.updatedAt);
            return json;
        }
    }
}
