package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition of a variable event: comparisons of variables and values, such as
 * "#{STATUS} == ok &amp;&amp; (#{COUNT} &gt; 3 || #{FORCE} == yes)".
 *
 * <p>A comparison is an operand, one of the operators ==, !=, &lt;, &lt;=, &gt; and &gt;=, and
 * another operand. An operand is a variable reference "#{NAME}", a quoted string, or a word
 * such as a name or a number. Comparisons join with &amp;&amp; and ||, may be negated with !
 * and grouped with parentheses.</p>
 */
public class JFVariableExpression {

    private static final String[] OPERATORS = { "==", "!=", "<=", ">=", "<", ">" };

    private String m_expression;

    /** Tokens of the expression being validated, and the position of the next one. */
    private List<String> m_tokens;
    private int m_pos;

    /**
     * @param expression the condition text.
     */
    public JFVariableExpression(String expression) {
        m_expression = expression;
    }

    public String getExpression() {
        return m_expression;
    }

    public void setExpression(String expression) {
        m_expression = expression;
    }

    /**
     * Checks that the expression is a well-formed condition.
     * @throws JFException if it is empty or not well-formed.
     */
    public void validate() throws JFException {
        if (m_expression == null || m_expression.trim().length() == 0 || !isWellFormed()) {
            throw new JFException(JFResource.getString("INVALID_VAR_DEFINITION") + " " + m_expression);
        }
    }

    private boolean isWellFormed() {
        m_tokens = tokenize(m_expression);
        m_pos = 0;
        if (m_tokens == null) {
            return false;
        }
        boolean ok = parseOr() && m_pos == m_tokens.size();
        m_tokens = null;
        return ok;
    }

    // or := and ( "||" and )*
    private boolean parseOr() {
        if (!parseAnd()) {
            return false;
        }
        while (accept("||")) {
            if (!parseAnd()) {
                return false;
            }
        }
        return true;
    }

    // and := unary ( "&&" unary )*
    private boolean parseAnd() {
        if (!parseUnary()) {
            return false;
        }
        while (accept("&&")) {
            if (!parseUnary()) {
                return false;
            }
        }
        return true;
    }

    // unary := "!" unary | "(" or ")" | operand operator operand
    private boolean parseUnary() {
        if (accept("!")) {
            return parseUnary();
        }
        if (accept("(")) {
            return parseOr() && accept(")");
        }
        if (!acceptOperand()) {
            return false;
        }
        for (int i = 0; i < OPERATORS.length; i++) {
            if (accept(OPERATORS[i])) {
                return acceptOperand();
            }
        }
        return false;
    }

    private boolean accept(String symbol) {
        if (m_pos < m_tokens.size() && symbol.equals(m_tokens.get(m_pos))) {
            m_pos++;
            return true;
        }
        return false;
    }

    private boolean acceptOperand() {
        if (m_pos < m_tokens.size() && !isSymbol(m_tokens.get(m_pos))) {
            m_pos++;
            return true;
        }
        return false;
    }

    private static boolean isSymbol(String token) {
        if (token.equals("(") || token.equals(")") || token.equals("!")
            || token.equals("&&") || token.equals("||")) {
            return true;
        }
        for (int i = 0; i < OPERATORS.length; i++) {
            if (token.equals(OPERATORS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the text into symbols and operands.
     * @return the tokens, or null if a quote, a variable reference or a symbol is not complete.
     */
    private static List<String> tokenize(String text) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        int len = text.length();
        while (i < len) {
            char ch = text.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '(' || ch == ')') {
                tokens.add(String.valueOf(ch));
                i++;
            } else if (ch == '&' || ch == '|') {
                if (i + 1 >= len || text.charAt(i + 1) != ch) {
                    return null;
                }
                tokens.add(text.substring(i, i + 2));
                i += 2;
            } else if (ch == '=' || ch == '!' || ch == '<' || ch == '>') {
                boolean withEq = i + 1 < len && text.charAt(i + 1) == '=';
                if (ch == '=' && !withEq) {
                    return null;
                }
                tokens.add(text.substring(i, withEq ? i + 2 : i + 1));
                i += withEq ? 2 : 1;
            } else if (ch == '"' || ch == '\'') {
                int end = text.indexOf(ch, i + 1);
                if (end < 0) {
                    return null;
                }
                tokens.add(text.substring(i, end + 1));
                i = end + 1;
            } else if (ch == '#' && i + 1 < len && text.charAt(i + 1) == '{') {
                int end = text.indexOf('}', i);
                if (end < 0 || !JFCommon.containsValidVarRef(text.substring(i, end + 1))) {
                    return null;
                }
                tokens.add(text.substring(i, end + 1));
                i = end + 1;
            } else {
                int start = i;
                while (i < len && "()&|=!<>\"'".indexOf(text.charAt(i)) < 0
                       && !Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                tokens.add(text.substring(start, i));
            }
        }
        return tokens;
    }
}
