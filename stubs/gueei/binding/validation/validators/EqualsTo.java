// Stand-in for gueei Android-Binding's @EqualsTo validation: the field must equal another observable field of the model.
package gueei.binding.validation.validators;

import gueei.binding.IObservable;
import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EqualsTo {
    String Observable();

    String ErrorMessage() default "%fieldname% does not match";

    Class<?> Validator() default EqualsToValidator.class;

    class EqualsToValidator extends ValidatorBase<EqualsTo> {
        @Override
        public Class<EqualsTo> getAcceptedAnnotation() {
            return EqualsTo.class;
        }

        @Override
        protected String doFormatErrorMessage(EqualsTo parameters, String fieldName) {
            return parameters.ErrorMessage().replace("%fieldname%", fieldName);
        }

        @Override
        protected boolean doValidate(Object value, EqualsTo parameters, Object model) {
            Object other;
            try {
                other = ((IObservable<?>) model.getClass().getField(parameters.Observable()).get(model)).get();
            } catch (ReflectiveOperationException e) {
                return false;
            }
            if (value == null || other == null) {
                return value == other;
            }
            // Text typed into a view arrives as an Editable, so text is compared by its characters.
            if (value instanceof CharSequence && other instanceof CharSequence) {
                return value.toString().equals(other.toString());
            }
            return value.equals(other);
        }
    }
}
