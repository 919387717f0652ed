// Stand-in for gueei Android-Binding's @RegexMatch validation: the field's text must match the pattern as a whole.
package gueei.binding.validation.validators;

import gueei.binding.validation.ValidatorBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.regex.Pattern;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RegexMatch {
    String Pattern();

    String ErrorMessage() default "%fieldname% is not in the right format";

    Class<?> Validator() default RegexMatchValidator.class;

    class RegexMatchValidator extends ValidatorBase<RegexMatch> {
        @Override
        public Class<RegexMatch> getAcceptedAnnotation() {
            return RegexMatch.class;
        }

        @Override
        protected String doFormatErrorMessage(RegexMatch parameters, String fieldName) {
            return parameters.ErrorMessage().replace("%fieldname%", fieldName);
        }

        @Override
        protected boolean doValidate(Object value, RegexMatch parameters, Object model) {
            return value != null && Pattern.matches(parameters.Pattern(), value.toString());
        }
    }
}
