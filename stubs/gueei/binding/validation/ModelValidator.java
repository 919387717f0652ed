// Stand-in for gueei Android-Binding's ModelValidator: runs the validator each public field's annotations name.
package gueei.binding.validation;

import gueei.binding.IObservable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ModelValidator {
    private ModelValidator() {
    }

    public static ValidationResult ValidateModel(Object model) {
        ValidationResult result = new ValidationResult();
        for (Field field : model.getClass().getFields()) {
            for (Annotation annotation : field.getAnnotations()) {
                ValidatorBase<?> validator = validatorFor(annotation);
                if (validator == null) {
                    continue;
                }
                Object value;
                try {
                    value = field.get(model);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value instanceof IObservable) {
                    value = ((IObservable<?>) value).get();
                }
                if (!validator.Validate(value, annotation, model)) {
                    result.putValidationError(field.getName(), validator.formatErrorMessage(annotation, field.getName()));
                }
            }
        }
        return result;
    }

    /** The annotation names its validator class in its Validator() member; other annotations have none. */
    private static ValidatorBase<?> validatorFor(Annotation annotation) {
        try {
            Method member = annotation.annotationType().getMethod("Validator");
            Class<?> validatorClass = (Class<?>) member.invoke(annotation);
            Constructor<?> constructor = validatorClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (ValidatorBase<?>) constructor.newInstance();
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the validator of " + annotation, e);
        }
    }
}
