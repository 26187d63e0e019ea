// Stand-in for blankapp validation's Rule (org.blankapp.validation): the checks for one text field,
// chained from Rule.with(field).
package org.blankapp.validation;

import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects one field's checks; for blank text check() tests only required, skips the length
 * limits, and -1 means a limit is not set.
 */
public class Rule {
    private final TextView mView;
    private boolean mRequired;
    private int mMinLength = -1;
    private int mMaxLength = -1;

    private Rule(TextView view) {
        mView = view;
    }

    public static Rule with(TextView view) {
        return new Rule(view);
    }

    public Rule required() {
        mRequired = true;
        return this;
    }

    public Rule minLength(int min) {
        mMinLength = min;
        return this;
    }

    public Rule maxLength(int max) {
        mMaxLength = max;
        return this;
    }

    TextView view() {
        return mView;
    }

    /** Checks the field's current text; null when it passes, else the failed checks' messages. */
    ValidationError check() {
        String text = mView.getText() == null ? "" : mView.getText().toString();
        Map<String, String> messages = new LinkedHashMap<>();
        if (text.trim().isEmpty()) {
            if (mRequired) {
                messages.put("required", "不能为空");
            }
        } else {
            if (mMinLength >= 0 && text.length() < mMinLength) {
                messages.put("minLength", "长度不能少于" + mMinLength + "个字符");
            }
            if (mMaxLength >= 0 && text.length() > mMaxLength) {
                messages.put("maxLength", "长度不能超过" + mMaxLength + "个字符");
            }
        }
        return messages.isEmpty() ? null : new ValidationError(this, messages);
    }
}
