/*
 * Maps bound values to an Android View visibility constant, checking the number of arguments
 * before their type. Two Integers hide the view when they are equal. A Float hides it when NaN, or
 * when equal to a second number. A String is searched for visibility keywords. A Boolean or
 * another Number either sets visibility directly or chooses between two further arguments, which
 * are resolved by a recursive call. Shapes outside these cases return null.
 */
package com.dradatro.android.viewmodel.converter;

import android.view.View;

import gueei.binding.Converter;
import gueei.binding.IObservable;

public class VISIBILITYCONVERTER extends Converter<Integer> {

    public VISIBILITYCONVERTER(IObservable<?>[] dependencies) {
        super(Integer.class, dependencies);
    }

    @Override
    public Integer calculateValue(Object... args) throws Exception {
        if (args == null || args.length == 0) {
            return View.GONE;
        }
        if (args.length == 2) {
            if (args[0] instanceof Integer && args[1] instanceof Integer) {
                Integer v1 = (Integer)args[0];
                Integer v2 = (Integer)args[1];
                // Compared by int value, since comparing the boxed Integers by identity fails for
                // values outside the small cache.
                if (v1.intValue() == v2.intValue()) {
                    return View.GONE;
                } else {
                    return View.VISIBLE;
                }
            }
        }
        if (args[0] instanceof Float) {
            Float value = (Float)args[0];
            if (args.length == 1) {
                if (value.isNaN()) {
                    return View.GONE;
                }
                return View.VISIBLE;
            } else if (args.length == 2) {
                // The second argument may be any Number. Its float value is boxed and compared
                // with Float.equals, so 2.0f against Integer 2 matches and hides the view.
                if (value.equals(((Number)args[1]).floatValue())) {
                    return View.GONE;
                }
                return View.VISIBLE;
            }

        } else if (args[0] instanceof String) {
            String s = (String)args[0];
            if (s == null || s.equals("")) {
                return View.GONE;
            }
            // The order of the tests matters: "invisible" contains "visible", so it must be
            // checked first. A string with none of the keywords still shows the view.
            String sLowerCase = s.toLowerCase();
            if (sLowerCase.contains("gone")) {
                return View.GONE;
            } else if (sLowerCase.contains("invisible")) {
                return View.INVISIBLE;
            } else if (sLowerCase.contains("visible")) {
                return View.VISIBLE;
            } else {
                return View.VISIBLE;
            }
        } else if (args[0] instanceof Boolean) {
            if (args.length > 2 && args[1] != null && args[2] != null) {
                // With three arguments, the Boolean chooses args[1] or args[2], and that value is
                // converted again by this method. For example, (true, "invisible", "gone") gives
                // INVISIBLE.
                return ((Boolean)args[0]).booleanValue() ? this.calculateValue(args[1]) : this.calculateValue(args[2]);
            }
            if (args.length == 1) {
                return ((Boolean)args[0]).booleanValue() ? View.VISIBLE : View.GONE;
            }
        } else if (args[0] instanceof Number) {
            if (args.length > 2 && args[1] != null && args[2] != null) {
                // Only strictly positive int values choose args[1]; zero and negatives choose
                // args[2]. A Float never reaches here, but a Double 0.7 truncates to 0 and picks
                // args[2].
                return ((Number)args[0]).intValue() > 0 ? this.calculateValue(args[1]) : this.calculateValue(args[2]);
            }
            if (args.length == 1) {
                // Zero still counts as visible; only negative values hide the view.
                return ((Number)args[0]).intValue() < 0 ? View.GONE : View.VISIBLE;
            }
        }
        return null;
    }
}
