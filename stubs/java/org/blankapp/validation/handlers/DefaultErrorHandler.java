// Stand-in for blankapp validation's DefaultErrorHandler (org.blankapp.validation.handlers): shows a
// failed field's first message as the field's error (TextView.setError) and clears it once it passes.
package org.blankapp.validation.handlers;

import android.widget.TextView;

import org.blankapp.validation.ValidationError;

public class DefaultErrorHandler implements ErrorHandler {
    @Override
    public void onValid(TextView view) {
        view.setError(null);
    }

    @Override
    public void onInValid(ValidationError error) {
        error.view().setError(error.errorMessages().values().iterator().next());
    }
}
