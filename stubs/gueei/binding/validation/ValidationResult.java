// Stand-in for gueei Android-Binding's ValidationResult: the error messages of the fields that failed.
package gueei.binding.validation;

import java.util.ArrayList;

public class ValidationResult {
    private final ArrayList<String> errors = new ArrayList<String>();

    public void putValidationError(String fieldName, String errorMessage) {
        errors.add(errorMessage);
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public String[] getValidationErrors() {
        return errors.toArray(new String[errors.size()]);
    }
}
