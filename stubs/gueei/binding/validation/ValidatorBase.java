// Stand-in for gueei Android-Binding's ValidatorBase: checks one field against the annotation that names it.
package gueei.binding.validation;

import java.lang.annotation.Annotation;

public abstract class ValidatorBase<T extends Annotation> {
    public abstract Class<T> getAcceptedAnnotation();

    protected abstract String doFormatErrorMessage(T parameters, String fieldName);

    protected abstract boolean doValidate(Object value, T parameters, Object model);

    public final String formatErrorMessage(Annotation parameters, String fieldName) {
        return doFormatErrorMessage(getAcceptedAnnotation().cast(parameters), fieldName);
    }

    public final boolean Validate(Object value, Annotation parameters, Object model) {
        return doValidate(value, getAcceptedAnnotation().cast(parameters), model);
    }
}
