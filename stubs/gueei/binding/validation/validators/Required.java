// Stand-in for gueei Android-Binding's @Required validation: the field must hold a value (non-empty text).
package gueei.binding.validation.validators;

import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
    String ErrorMessage() default "%fieldname% is required";

    Class<?> Validator() default RequiredValidator.class;

    class RequiredValidator extends ValidatorBase<Required> {
        @Override
        public Class<Required> getAcceptedAnnotation() {
            return Required.class;
        }

        @Override
        protected String doFormatErrorMessage(Required parameters, String fieldName) {
            return parameters.ErrorMessage().replace("%fieldname%", fieldName);
        }

        @Override
        protected boolean doValidate(Object value, Required parameters, Object model) {
            if (value == null) {
                return false;
            }
            if (value instanceof CharSequence) {
                return ((CharSequence) value).length() > 0;
            }
            return true;
        }
    }
}
