// Stand-in for the MiniTemplator template engine (biz.source_code.miniTemplator), which is not
// available as a build dependency. It supports only ${name} variables, which is all the app's
// templates use; blocks and other commands are not supported.
package biz.source_code.miniTemplator;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills ${name} variables of a template text.
 */
public class MiniTemplator {

    /**
     * Describes the template to parse.
     */
    public static class TemplateSpecification {

        /** The template text. */
        public String templateText;
    }

    /**
     * Thrown when the template text is malformed, such as an unclosed "${".
     */
    public static class TemplateSyntaxException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public TemplateSyntaxException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by setVariable for a name the template does not contain.
     */
    public static class VariableNotDefinedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public VariableNotDefinedException(String variableName) {
            super("Variable \"" + variableName + "\" not defined in template.");
        }
    }

    /** Template text split into literal parts; parts[i] is followed by variable names[i]. */
    private final List<String> parts = new ArrayList<String>();

    private final List<String> names = new ArrayList<String>();

    private final Map<String, String> values = new HashMap<String, String>();

    public MiniTemplator(TemplateSpecification templateSpec) throws TemplateSyntaxException {
        String text = templateSpec.templateText != null ? templateSpec.templateText : "";
        int pos = 0;
        // Text outside ${...}, including $beginBlock and $endBlock commands, is copied literally
        // here, whereas MiniTemplator interprets those commands.
        while (true) {
            int start = text.indexOf("${", pos);
            if (start < 0) {
                parts.add(text.substring(pos));
                break;
            }
            int end = text.indexOf('}', start + 2);
            if (end < 0) {
                throw new TemplateSyntaxException("Unclosed \"${\" at position " + start + ".");
            }
            parts.add(text.substring(pos, start));
            names.add(text.substring(start + 2, end).trim());
            pos = end + 1;
        }
    }

    /**
     * Sets the value of a variable.
     *
     * @throws VariableNotDefinedException when the template has no ${variableName}
     */
    public void setVariable(String variableName, String variableValue) {
        if (!names.contains(variableName)) {
            throw new VariableNotDefinedException(variableName);
        }
        values.put(variableName, variableValue);
    }

    /**
     * Writes the template with each variable replaced by its value; unset variables are empty.
     */
    public void generateOutput(Writer outputWriter) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            outputWriter.write(parts.get(i));
            if (i < names.size()) {
                String value = values.get(names.get(i));
                if (value != null) {
                    outputWriter.write(value);
                }
            }
        }
    }
}
