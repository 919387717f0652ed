package com.dradatro.android.data;

import java.io.Serializable;

/**
 * A training plan as the app stores it: a plan of the shop (referenceId 0) or a bought plan, whose
 * referenceId names that purchase on the server.
 */
public class TrainingPlan implements Serializable {

    /**
     * The widths, in pixels, a plan image is requested in.
     */
    public enum TrainingPlanImageSize {
        IMAGE_SIZE_60PX(60), IMAGE_SIZE_150PX(150);

        public final int pixels;

        TrainingPlanImageSize(int pixels) {
            this.pixels = pixels;
        }
    }

    public int trainingPlanId;
    public int referenceId;
    public String category;
    public String name;
    public String description;
    public String author;
    public int sportTypeId;
    public String imageUrl;
    public String inAppPurchaseKey;
    public int sumTrainingDays;
    public int SumTrainingWeeks;
    public int currentWeek;

    public String getInAppPurchaseKey() {
        return inAppPurchaseKey;
    }

    /**
     * The image URL with the requested width, or null when the plan has no image.
     */
    public String getResizedImagerUrl(TrainingPlanImageSize size) {
        if (imageUrl == null) {
            return null;
        }
        return imageUrl + (imageUrl.contains("?") ? "&" : "?") + "width=" + size.pixels;
    }
}
