// Stand-in for blankapp validation's ValidationError (org.blankapp.validation): the failed checks of
// one field, keyed by check name (required, minLength, maxLength).
package org.blankapp.validation;

import android.widget.TextView;

import java.util.Map;

public class ValidationError {
    private final Rule mRule;
    private final Map<String, String> mMessages;

    ValidationError(Rule rule, Map<String, String> messages) {
        mRule = rule;
        mMessages = messages;
    }

    public TextView view() {
        return mRule.view();
    }

    public Map<String, String> errorMessages() {
        return mMessages;
    }
}
