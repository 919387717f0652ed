package com.dradatro.android.data;

import java.util.List;

/**
 * One story run of the catalogue; dates are "yyyy-MM-dd", duration in seconds. Absent fields are
 * null.
 */
public class JsonStoryRun {
    public String storyRunKey;
    public String genreKey;
    public String soundProducer;
    public String storyWriter;
    public Integer duration;
    public Integer sortOrder;
    public Boolean purchasable;
    public Boolean isNew;
    public String availableUntil;
    public String releaseDate;
    public List<JsonStoryRunItem> items;
}
