// Stand-in for the Google Now API model: a marker location on a card's map.
package com.google.api.services.now.model;

import com.google.api.client.json.GenericJson;

public final class Location extends GenericJson {
}
