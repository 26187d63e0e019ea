// Stand-in for blankapp validation's error handler type (org.blankapp.validation.handlers): shows or
// clears a field's errors after each check.
package org.blankapp.validation.handlers;

import android.widget.TextView;

import org.blankapp.validation.ValidationError;

public interface ErrorHandler {
    void onValid(TextView view);

    void onInValid(ValidationError error);
}
