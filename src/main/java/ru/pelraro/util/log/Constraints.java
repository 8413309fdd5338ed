/*
 * Factory for the two masking rules used by the sensitive-data log filter. One replaces every
 * literal occurrence of a string with "***", and the other runs a regular expression and
 * substitutes a caller-given replacement. Both share a base class that stores the pattern, and the
 * filter uses that pattern as the constraint's identity.
 */
package ru.pelraro.util.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constraints {

    public static FilteringStrategy.Constraint newTextConstraint(String pattern) {
        return new TextConstraint(pattern);
    }

    public static FilteringStrategy.Constraint newRegexpConstraint(String pattern, String replacement) {
        return new RegexpConstraint(pattern, replacement);
    }

    private static class TextConstraint extends BaseConstraint {

        TextConstraint(String pattern) {
            super(pattern);
        }

        @Override
        public String apply(String message) {
            return message.replace(getPattern(), getReplacement());
        }
    }

    private static class RegexpConstraint extends BaseConstraint {
        /**
         * Compiled once and reset to each message, so one Matcher instance is reused across calls
         * to apply.
         */
        private final Matcher mMatcher;

        RegexpConstraint(String pattern, String replacement) {
            super(pattern, replacement);
            mMatcher = Pattern.compile(pattern).matcher("");
        }

        @Override
        public String apply(String message) {
            mMatcher.reset(message);
            if (mMatcher.find()) {
                // The replacement may use group references such as $1, as Matcher.replaceAll
                // allows; without a match the message is returned unchanged.
                message = mMatcher.replaceAll(getReplacement());
            }
            return message;
        }
    }

    abstract static class BaseConstraint implements FilteringStrategy.Constraint {

        private final String mPattern;
        private final String mReplacement;

        BaseConstraint(String pattern) {
            this(pattern, "***");
        }

        BaseConstraint(String pattern, String replacement) {
            mPattern = pattern;
            mReplacement = replacement;
        }

        @Override
        public String getPattern() {
            return mPattern;
        }

        String getReplacement() {
            return mReplacement;
        }
    }
}
