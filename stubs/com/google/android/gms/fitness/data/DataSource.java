// Stand-in for Google Play services' fitness DataSource: who produced a data set, and of which type.
package com.google.android.gms.fitness.data;

import android.content.Context;

import java.io.Serializable;

public final class DataSource implements Serializable {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType dataType;
    private final String name;
    private final int type;
    private final String appPackageName;

    private DataSource(Builder builder) {
        this.dataType = builder.dataType;
        this.name = builder.name;
        this.type = builder.type;
        this.appPackageName = builder.appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + ":" + name + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private String name = "";
        private int type = -1;
        private String appPackageName;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            this.appPackageName = packageName;
            return this;
        }

        public Builder setAppPackageName(Context context) {
            return setAppPackageName(context.getPackageName());
        }

        public DataSource build() {
            if (dataType == null || type < 0) {
                throw new IllegalStateException("Must set data type and type");
            }
            return new DataSource(this);
        }
    }
}
