// Stand-in for blankapp validation's Validator (org.blankapp.validation): checks every added Rule,
// lets the error handler mark each field, then tells the listener.
package org.blankapp.validation;

import org.blankapp.validation.handlers.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks rules in order, reports each field to the error handler, then calls the listener once; an
 * unset handler or listener is skipped.
 */
public class Validator {
    private final List<Rule> mRules = new ArrayList<>();
    private ErrorHandler mErrorHandler;
    private ValidationListener mListener;

    public void add(Rule rule) {
        mRules.add(rule);
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    public void setValidatorListener(ValidationListener listener) {
        mListener = listener;
    }

    public void validate() {
        List<ValidationError> errors = new ArrayList<>();
        for (Rule rule : mRules) {
            ValidationError error = rule.check();
            if (error != null) {
                errors.add(error);
            }
            if (mErrorHandler != null) {
                if (error == null) {
                    mErrorHandler.onValid(rule.view());
                } else {
                    mErrorHandler.onInValid(error);
                }
            }
        }
        if (mListener != null) {
            if (errors.isEmpty()) {
                mListener.onValid();
            } else {
                mListener.onInValid(errors);
            }
        }
    }
}
