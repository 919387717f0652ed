/*
 * Static tables keyed by integer sport type ids, with no instance state. They hold ordered id
 * lists for selection (primary 43, secondary 17, extra 6, base 14), an exclusion list, lookups
 * from an id to a name or string resource, a per-type maximum speed, a per-type coefficient that
 * can depend on speed, and a flag saying whether distance applies. getTypesForMode and
 * getFilteredTypes both lay out the primary, secondary and extra lists in one 66-slot array using
 * fixed offsets. Each list getter builds a new array, so a caller's changes do not affect later
 * calls.
 */
package com.dradatro.android.common.data;

import android.content.Context;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.util.LocationDistanceUtil;

import java.util.Arrays;
import java.util.List;

public final class SportTypes {

    /**
     * Ids that getFilteredTypes drops and that isExcluded reports; several of them also appear in
     * the primary, secondary or extra lists.
     */
    private static final List<Integer> EXCLUDED_TYPES = Arrays.asList(23, 24, 25, 26, 27, 28, 31, 32, 33, 34, 35, 38, 45, 46, 50, 51, 52, 58, 67, 68, 69, 70, 71, 73, 74, 75, 63, 64, 66, 65, 77, 78, 80, 81);

    public static int[] getPrimaryTypes() {
        // Holds 43 ids in display order, not numeric order; this length is the hard-coded offset
        // 43 used below.
        return new int[]{1, 3, 4, 22, 2, 6, 7, 19, 20, 29, 42, 30, 43, 48, 44, 36, 37, 9, 10, 13, 8, 53, 21, 47, 54, 55, 60, 61, 67, 68, 71, 72, 75, 76, 5, 17, 32, 33, 38, 70, 52, 45, 23};
    }

    public static int[] getSecondaryTypes() {
        // Holds 17 ids; 43 + 17 = 60 is where the extra list starts in the combined arrays.
        return new int[]{14, 15, 16, 34, 46, 51, 24, 25, 26, 27, 28, 31, 73, 74, 69, 58, 18};
    }

    private static int[] getExtraTypes() {
        // Holds six ids for slots 60 to 65. Ids 5, 58 and 23 also appear in other lists, so the
        // combined arrays contain duplicates.
        return new int[]{5, 58, 35, 23, 50, 11};
    }

    public static int[] getBaseTypes() {
        // Stands apart from the other lists and takes no part in the 66-slot layout.
        return new int[]{1, 2, 3, 4, 6, 7, 8, 9, 10, 18, 13, 22, 29, 53};
    }

    public static boolean isExcluded(int type) {
        // Boxing lets the list's Integer.equals match by value.
        return EXCLUDED_TYPES.contains(Integer.valueOf(type));
    }

    /**
     * Mode 1 puts primary first, and mode 2 puts secondary at 0 to 16 and primary at 17 to 59. Any
     * other mode leaves slots 0 to 59 at 0 and fills only the extras.
     */
    public static int[] getTypesForMode(int athleteMode) {
        int[] primaryTypes = getPrimaryTypes();
        int[] secondaryTypes = getSecondaryTypes();
        int[] extraTypes = getExtraTypes();
        // The sizes 66, 43, 17 and 60 must match the list lengths. A longer list overruns in
        // copyInto, and a shorter one leaves zero gaps.
        int[] types = new int[66];
        if (athleteMode == 1) {
            copyInto(types, primaryTypes, 0);
            copyInto(types, secondaryTypes, 43);
        } else if (athleteMode == 2) {
            copyInto(types, secondaryTypes, 0);
            copyInto(types, primaryTypes, 17);
        }
        // Done in every mode, so slots 60 to 65 always hold the extra ids.
        copyInto(types, extraTypes, 60);
        return types;
    }

    public static int[] getFilteredTypes() {
        int index = 0;
        int[] primaryTypes = getPrimaryTypes();
        int[] secondaryTypes = getSecondaryTypes();
        int[] extraTypes = getExtraTypes();
        int[] types = new int[66];
        copyInto(types, primaryTypes, 0);
        copyInto(types, secondaryTypes, 43);
        copyInto(types, extraTypes, 60);
        // Kept types are packed to the front, and index counts them; Arrays.copyOf then cuts off
        // the unused tail.
        int[] result = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            // Example: 23 is dropped from both the primary and extra slots, while 5 is kept twice
            // because duplicates are not removed.
            if (!isExcluded(types[i])) {
                result[index] = types[i];
                index++;
            }
        }
        return Arrays.copyOf(result, index);
    }

    /**
     * Copies from[i] into into[intoStart + i] and returns the same array. It throws
     * ArrayIndexOutOfBoundsException when from does not fit.
     */
    private static int[] copyInto(int[] into, int[] from, int intoStart) {
        for (int i = 0; i < from.length; i++) {
            into[i + intoStart] = from[i];
        }
        return into;
    }

    public static String getTypeName(Context context, int type) {
        // Ids are 1-based into the sport_types array, so type 1 reads names[0]. Type 0, negative
        // ids or ids past the end give "".
        int index = type - 1;
        String[] names = context.getResources().getStringArray(AppResources.ARRAY.sport_types);
        if (index < 0 || index >= names.length) {
            return "";
        }
        return names[index];
    }

    public static int getTypeNameResId(int type) {
        // Ids without a case, such as 12, 49, 63 or 77, fall through to the type 5 string instead
        // of failing.
        switch (type) {
            case 1:
                return AppResources.STRING.sport_type_name_1;
            case 2:
                return AppResources.STRING.sport_type_name_2;
            case 3:
                return AppResources.STRING.sport_type_name_3;
            case 4:
                return AppResources.STRING.sport_type_name_4;
            case 5:
                return AppResources.STRING.sport_type_name_5;
            case 6:
                return AppResources.STRING.sport_type_name_6;
            case 7:
                return AppResources.STRING.sport_type_name_7;
            case 8:
                return AppResources.STRING.sport_type_name_8;
            case 9:
                return AppResources.STRING.sport_type_name_9;
            case 10:
                return AppResources.STRING.sport_type_name_10;
            case 11:
                return AppResources.STRING.sport_type_name_11;
            case 13:
                return AppResources.STRING.sport_type_name_13;
            case 14:
                return AppResources.STRING.sport_type_name_14;
            case 15:
                return AppResources.STRING.sport_type_name_15;
            case 16:
                return AppResources.STRING.sport_type_name_16;
            case 17:
                return AppResources.STRING.sport_type_name_17;
            case 18:
                return AppResources.STRING.sport_type_name_18;
            case 19:
                return AppResources.STRING.sport_type_name_19;
            case 20:
                return AppResources.STRING.sport_type_name_20;
            case 21:
                return AppResources.STRING.sport_type_name_21;
            case 22:
                return AppResources.STRING.sport_type_name_22;
            case 23:
                return AppResources.STRING.sport_type_name_23;
            case 24:
                return AppResources.STRING.sport_type_name_24;
            case 25:
                return AppResources.STRING.sport_type_name_25;
            case 26:
                return AppResources.STRING.sport_type_name_26;
            case 27:
                return AppResources.STRING.sport_type_name_27;
            case 28:
                return AppResources.STRING.sport_type_name_28;
            case 29:
                return AppResources.STRING.sport_type_name_29;
            case 30:
                return AppResources.STRING.sport_type_name_30;
            case 31:
                return AppResources.STRING.sport_type_name_31;
            case 32:
                return AppResources.STRING.sport_type_name_32;
            case 33:
                return AppResources.STRING.sport_type_name_33;
            case 34:
                return AppResources.STRING.sport_type_name_34;
            case 35:
                return AppResources.STRING.sport_type_name_35;
            case 36:
                return AppResources.STRING.sport_type_name_36;
            case 37:
                return AppResources.STRING.sport_type_name_37;
            case 38:
                return AppResources.STRING.sport_type_name_38;
            case 42:
                return AppResources.STRING.sport_type_name_42;
            case 43:
                return AppResources.STRING.sport_type_name_43;
            case 44:
                return AppResources.STRING.sport_type_name_44;
            case 45:
                return AppResources.STRING.sport_type_name_45;
            case 46:
                return AppResources.STRING.sport_type_name_46;
            case 47:
                return AppResources.STRING.sport_type_name_47;
            case 48:
                return AppResources.STRING.sport_type_name_48;
            case 50:
                return AppResources.STRING.sport_type_name_50;
            case 51:
                return AppResources.STRING.sport_type_name_51;
            case 52:
                return AppResources.STRING.sport_type_name_52;
            case 53:
                return AppResources.STRING.sport_type_name_53;
            case 54:
                return AppResources.STRING.sport_type_name_54;
            case 55:
                return AppResources.STRING.sport_type_name_55;
            case 58:
                return AppResources.STRING.sport_type_name_58;
            case 60:
                return AppResources.STRING.sport_type_name_60;
            case 61:
                return AppResources.STRING.sport_type_name_61;
            case 67:
                return AppResources.STRING.sport_type_name_67;
            case 68:
                return AppResources.STRING.sport_type_name_68;
            case 69:
                return AppResources.STRING.sport_type_name_69;
            case 70:
                return AppResources.STRING.sport_type_name_70;
            case 71:
                return AppResources.STRING.sport_type_name_71;
            case 72:
                return AppResources.STRING.sport_type_name_72;
            case 73:
                return AppResources.STRING.sport_type_name_73;
            case 74:
                return AppResources.STRING.sport_type_name_74;
            case 75:
                return AppResources.STRING.sport_type_name_75;
            case 76:
                return AppResources.STRING.sport_type_name_76;
            default:
                return AppResources.STRING.sport_type_name_5;
        }
    }

    public static String getTypeNameText(Context context, int type) {
        int resId = getTypeNameResId(type);
        // Because unknown ids map to the type 5 string, null comes back only when the looked-up
        // constant is 0.
        if (resId == 0) {
            return null;
        }
        return context.getResources().getText(resId).toString();
    }

    public static float getMaxSpeed(int type) {
        // Unlisted ids, including unknown ones, get the highest value, 360; for example type 3
        // gives 120 and type 12 gives 360.
        switch (type) {
            case 1:
            case 2:
            case 7:
            case 13:
            case 18:
            case 19:
            case 21:
            case 23:
            case 32:
            case 33:
            case 35:
            case 38:
            case 45:
            case 51:
            case 52:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
                return 50.0f;
            case 3:
            case 4:
            case 22:
            case 29:
            case 36:
                return 120.0f;
            case 6:
            case 8:
            case 20:
            case 37:
            case 53:
            case 54:
            case 60:
                return 65.0f;
            case 9:
            case 10:
            case 55:
            case 61:
                return 160.0f;
            case 11:
                return 300.0f;
            case 17:
            case 30:
            case 42:
            case 43:
            case 44:
            case 48:
                return 80.0f;
            default:
                return 360.0f;
        }
    }

    /**
     * Most branches compute in float and widen to double at the end, so the result carries float
     * precision; types 19, 58, 20 and 21 return double constants directly. withPower only matters
     * for type 11.
     */
    public static double getCoefficient(int sportType, double speedInKmh, boolean withPower) {
        float coefficient;
        switch (sportType) {
            case 1:
            case 14:
                // Quadratic in speed; at 10: 0.24 - 0.104 + 0.1408 = 0.2768.
                coefficient = (float) (0.0024d * speedInKmh * speedInKmh - 0.0104d * speedInKmh + 0.1408d);
                break;
            case 3:
            case 15:
                // Exponential in speed, shared by types 3, 15 and 36; at 8: e^1 * 0.0207 ≈ 0.0563.
                coefficient = (float) (Math.exp(0.125d * speedInKmh) * 0.0207d);
                break;
            case 4:
                coefficient = (float) (Math.exp(0.144d * speedInKmh) * 0.0216d);
                break;
            case 6:
            case 54:
                coefficient = (float) (0.0116734d * speedInKmh + 0.04d);
                break;
            case 7:
                coefficient = 0.07f;
                break;
            case 8:
            case 53:
            case 60:
                coefficient = (float) (0.0153d * speedInKmh + 0.0619d);
                break;
            case 9:
            case 10:
            case 43:
            case 61:
                coefficient = 0.106f;
                break;
            case 11:
                coefficient = withPower ? 0.0166667f : 0.015000029f;
                break;
            case 13:
                coefficient = 0.166f;
                break;
            case 16:
                // 0.9 times the type 1 curve; at 10: 0.2768 * 0.9 = 0.24912.
                coefficient = (float) ((0.0024d * speedInKmh * speedInKmh - 0.0104d * speedInKmh + 0.1408d) * 0.9d);
                break;
            case 17:
                coefficient = (float) (0.0329d * speedInKmh + 0.0338d);
                break;
            case 18:
                // The speed is first passed through LocationDistanceUtil.convertSpeed and then
                // divided by 3.6 before the linear formula is applied.
                float speed = LocationDistanceUtil.convertSpeed((float) speedInKmh) / 3.6f;
                // A positive speed s gives s * 0.24278 - 0.0006, for example 0.24218 when s is 1.
                // Zero or negative falls back to the constant 0.232.
                coefficient = speed > 0.0f ? speed * 65.6168f * 0.0037f - 0.0006f : 0.232f;
                break;
            case 19:
            case 58:
                return 0.06044439971446991d;
            case 20:
                return 0.1368888020515442d;
            case 21:
                return 0.08622200042009354d;
            case 22:
                coefficient = (float) (Math.exp(0.107d * speedInKmh) * 0.0201d);
                break;
            case 23:
            case 24:
                coefficient = 0.1151f;
                break;
            case 25:
                coefficient = 0.152f;
                break;
            case 26:
                coefficient = 0.0578f;
                break;
            case 27:
                coefficient = 0.1154f;
                break;
            case 28:
                coefficient = 0.108f;
                break;
            case 29:
                coefficient = 0.0467f;
                break;
            case 30:
                coefficient = 0.0507f;
                break;
            case 31:
                coefficient = 0.0542f;
                break;
            case 32:
                coefficient = 0.183f;
                break;
            case 33:
                coefficient = 0.053f;
                break;
            case 34:
                coefficient = 0.0926f;
                break;
            case 35:
                coefficient = 0.0588f;
                break;
            case 36:
                coefficient = (float) (Math.exp(0.125d * speedInKmh) * 0.0207d);
                break;
            case 37:
                coefficient = (float) (0.0153d * speedInKmh + 0.0619d);
                break;
            case 38:
                coefficient = 0.1402f;
                break;
            case 42:
                coefficient = 0.0507f;
                break;
            case 44:
                coefficient = 0.0992f;
                break;
            case 45:
                coefficient = 0.194f;
                break;
            case 46:
                coefficient = 0.1168f;
                break;
            case 47:
                coefficient = 0.0467f;
                break;
            case 48:
                coefficient = 0.1058f;
                break;
            case 50:
                coefficient = 0.15067f;
                break;
            case 51:
                coefficient = 0.070667f;
                break;
            case 52:
                coefficient = 0.1719f;
                break;
            case 55:
                coefficient = 0.1168f;
                break;
            case 67:
                coefficient = 0.1342f;
                break;
            case 68:
                coefficient = 0.08598f;
                break;
            case 69:
                coefficient = 0.0926f;
                break;
            case 70:
                coefficient = 0.08378f;
                break;
            case 71:
                coefficient = 0.11464f;
                break;
            case 72:
                coefficient = 0.084f;
                break;
            case 73:
                coefficient = 0.08378f;
                break;
            case 74:
                coefficient = 0.06667f;
                break;
            case 75:
                coefficient = 0.16755f;
                break;
            case 76:
                coefficient = 0.0992f;
                break;
            default:
                // Used by every id without a case, such as 2 and 5; at 10: 0.8 - 0.301 + 0.0822 =
                // 0.5812.
                coefficient = (float) (0.008d * speedInKmh * speedInKmh - 0.0301d * speedInKmh + 0.0822d);
                break;
        }
        return (double) coefficient;
    }

    public static boolean isDistanceType(int sportId) {
        // Only the listed ids return false, so any other id, including an unknown one, counts as a
        // distance type.
        switch (sportId) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 33:
            case 34:
            case 35:
            case 45:
            case 46:
            case 51:
            case 52:
            case 58:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
                return false;
            default:
                return true;
        }
    }

    /**
     * Linear scan of a fresh copy of the secondary list; a null type throws NullPointerException
     * on intValue().
     */
    public static boolean isSecondaryType(Integer type) {
        int[] secondaryTypes = getSecondaryTypes();
        for (int secondaryType : secondaryTypes) {
            if (secondaryType == type.intValue()) {
                return true;
            }
        }
        return false;
    }
}
