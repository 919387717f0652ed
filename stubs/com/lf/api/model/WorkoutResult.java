// Stand-in for the Life Fitness SDK: the result file of a finished workout (XML).
package com.lf.api.model;

public class WorkoutResult {
    private final int type;
    private String xml;

    public WorkoutResult() {
        this(1);
    }

    /**
     * @param type 1 for a result built by the SDK, 2 for one uploaded by the console
     */
    public WorkoutResult(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return "WorkoutResult [type=" + type + ", xml length=" + (xml == null ? 0 : xml.length()) + "]";
    }
}
